/*
 * Turns a list of tbl_Donor into listview_item rows. getView inflates a new row for each call,
 * takes the donor at that position, and hands its fields to fillRow. request_listview_Adapter also
 * uses fillRow, so donor rows and request rows share one layout and the same field order: name,
 * blood group, phone, city, country.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.Utilities;
import Database.tbl_Donor;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row a donor: name, blood group, phone, city and country.
 */
public class donor_listview_Adapter extends ArrayAdapter<tbl_Donor> {

    private Activity context;
    /**
     * The same list object is given to super, so the row count and the rows drawn come from one
     * list.
     */
    private List<tbl_Donor> donor_list;

    public donor_listview_Adapter(Activity cont, List<tbl_Donor> donor_list) {
        super(cont, R.layout.listview_item, donor_list);
        this.context = cont;
        this.donor_list = donor_list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // convertView is never reused; with a null root the attach flag has no effect, and the
        // unattached row is returned for the ListView to add.
        View listViewItem = inflater.inflate(R.layout.listview_item, null, true);
        tbl_Donor donor = donor_list.get(position);
        // Country and city are stored in lower case; they are shown with a capital first letter.
        return fillRow(listViewItem, donor.getName(), donor.getBlood_group(), donor.getPh_no(),
                capitalized(donor.getCity()), capitalized(donor.getCountry()));
    }

    private static String capitalized(String text) {
        // Null and empty values pass through untouched, so new donors with empty city and country
        // show blanks; "lahore" becomes "Lahore", as DataTest checks.
        return text == null || text.isEmpty() ? text : new Utilities().makeFirstLatterUpperCase(text);
    }

    /**
     * Fills a listview_item row; request_listview_Adapter shares it.
     */
    static View fillRow(View listViewItem, String name, String blood_group, String ph_no, String city, String country) {
        ((TextView) listViewItem.findViewById(R.id.item_name)).setText(name);
        ((TextView) listViewItem.findViewById(R.id.item_blood_group)).setText(blood_group);
        ((TextView) listViewItem.findViewById(R.id.item_ph_no)).setText(ph_no);
        ((TextView) listViewItem.findViewById(R.id.item_city)).setText(city);
        ((TextView) listViewItem.findViewById(R.id.item_country)).setText(country);
        return listViewItem;
    }
}
