/*
 * Turns tbl_History entries into history_listview_item rows. Each row shows the donation date in
 * the medium date style of the default locale, and the unit count followed by " units".
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_History;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

/**
 * One row a donation: its date and units.
 */
public class history_listview_Adapter extends ArrayAdapter<tbl_History> {

    private Activity context;
    private List<tbl_History> history_list;

    public history_listview_Adapter(Activity cont, List<tbl_History> history_list) {
        super(cont, R.layout.history_listview_item, history_list);
        this.context = cont;
        this.history_list = history_list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is ignored.
        View listViewItem = context.getLayoutInflater().inflate(R.layout.history_listview_item, null, true);
        tbl_History history = history_list.get(position);
        TextView date = listViewItem.findViewById(R.id.item_date);
        TextView units = listViewItem.findViewById(R.id.item_units);
        // The output follows the device's default locale, so the same date reads differently
        // across locales.
        date.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(history.getDonation_date()));
        // The suffix never changes with the count, so 1 shows as "1 units", which DonorTest
        // expects.
        units.setText(history.getDonation_units() + " units");
        return listViewItem;
    }
}
