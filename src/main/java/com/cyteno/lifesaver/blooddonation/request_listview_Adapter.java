/*
 * Shows blood requests in the same listview_item row as donors by reusing
 * donor_listview_Adapter.fillRow. Unlike the donor rows, city and country are shown exactly as
 * stored, without capitalization.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Request;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row a blood request: name, blood group, phone, city and country.
 */
public class request_listview_Adapter extends ArrayAdapter<tbl_Request> {

    private Activity context;
    private List<tbl_Request> requests_list;

    public request_listview_Adapter(Activity cont, List<tbl_Request> requests_list) {
        super(cont, R.layout.listview_item, requests_list);
        this.context = cont;
        this.requests_list = requests_list;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is ignored.
        View listViewItem = context.getLayoutInflater().inflate(R.layout.listview_item, null, true);
        tbl_Request request = requests_list.get(position);
        return donor_listview_Adapter.fillRow(listViewItem, request.getName(), request.getBlood_group(),
                request.getPh_no(), request.getCity(), request.getCountry());
    }
}
