/*
 * Adapts a list of strings for a dropdown, showing each item in the custom_dropdown row layout and
 * narrowing the shown items to those starting with the typed text. The filter searches the
 * all_items copy taken at construction and then, on the UI thread, replaces the adapter's contents
 * with the matches. getView reads items_list, which is the same list handed to ArrayAdapter, so it
 * shows what clear() and add() leave there.
 */
package com.cyteno.lifesaver.blooddonation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Custom_Dropdown extends ArrayAdapter<String> {

    private Activity context;
    /**
     * items_list is the list the adapter displays and edits, suggestions holds the latest filter
     * pass, and all_items is not changed after construction.
     */
    private List<String> items_list,suggestions,all_items;

    public Custom_Dropdown(Activity cont, List<String> items_list) {
        super(cont, R.layout.custom_dropdown,items_list);
        this.context = cont;
        this.items_list = items_list;
        // The shown list narrows as the user types, so the filter searches this copy of all items.
        this.all_items = new ArrayList<>(items_list);

        this.suggestions = new ArrayList<>();
    }

    @NonNull
    @Override
    public View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent){
        LayoutInflater inflater = context.getLayoutInflater();
        // Each call inflates a new row and fills its text from items_list at this position.
        View listViewItem = inflater.inflate(R.layout.custom_dropdown, null, true);

        TextView item_text = listViewItem.findViewById(R.id.item_text);
        item_text.setText(items_list.get(position));
        return  listViewItem;
    }

    @NonNull
    @Override
    public Filter getFilter() {return itemFilter;}
    Filter itemFilter = new Filter(){
        @Override
        public String convertResultToString(Object resultValue) {
            // The chosen item's string becomes the field's text.
            return (String) resultValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            if (constraint != null) {
                // Each filter pass, on the filter's own thread, fills a new suggestions list, so
                // it never changes the list that the last pass published.
                suggestions = new ArrayList<>();

                for (String item : all_items) {
                    // Matching is a case-insensitive prefix test: typing "ca" keeps "Canada" but
                    // not "Africa".
                    if (item.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(item);
                    }
                }

                results = new FilterResults();
                results.values = suggestions;
                results.count = suggestions.size();
            } else {
                results = new FilterResults();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filteredList = (ArrayList<String>) results.values;
            // A pass with no matches, or with a null constraint, leaves the shown list as it was
            // instead of emptying the dropdown.
            if (results != null && results.count > 0) {
                clear();
                for (String c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
