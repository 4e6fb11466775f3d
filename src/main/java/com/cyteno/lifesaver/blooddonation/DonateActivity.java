/*
 * Shows blood requests read from the Firestore tbl_requests collection in a list, with a banner ad
 * under it. onCreate builds the views, the ad and a login dialog from login_dialogbox, and it
 * schedules a prompt to log in when nobody is signed in. onStart then calls populateListView, so
 * the list is fetched again each time the screen becomes visible. The query finishes
 * asynchronously, and its callback fills requests_list, sets the adapter and hides the loading
 * bar.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class DonateActivity extends AppCompatActivity {

    ListView requestsListView;
    List<tbl_Request> requests_list;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    AlertDialog loginDialog;
    Button login_btn,later_btn;
    ImageView close_btn;
    ProgressBar loading_bar;
    FirebaseUser user;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dialogView = getLayoutInflater().inflate(R.layout.login_dialogbox, null);
        dialogBuilder = new AlertDialog.Builder(this);

        login_btn = dialogView.findViewById(R.id.btn_login);
        later_btn = dialogView.findViewById(R.id.btn_later);
        close_btn = dialogView.findViewById(R.id.imageView_close);

        loading_bar = findViewById(R.id.progressBar_loading);
        requestsListView = findViewById(R.id.request_listview);
        requests_list = new ArrayList<tbl_Request>();
        // This is null when no one is signed in, and that decides below whether the login prompt
        // is scheduled.
        user = FirebaseAuth.getInstance().getCurrentUser();

        // The ads SDK is set up with the app id from resources before the banner requests an ad.
        MobileAds.initialize(this,
                getResources().getString(R.string.AdAppId));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        dialogBuilder.setView(dialogView);
        loginDialog = dialogBuilder.create();
        // Signed-out users can still browse the list. After 10000 ms a Snackbar offers a Login
        // action that opens LoginActivity and finishes this screen, so going back from login does
        // not return here.
        if(user == null) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(findViewById(R.id.request_listview),"Please Login",Snackbar.LENGTH_SHORT)
                    .setAction("Login",new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent login_intent = new Intent(getApplicationContext(),LoginActivity.class);
                            startActivity(login_intent);
                            finish();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.btn_green))
                    .show();
                }
            };
            handler.postDelayed(runnable,10000);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate refreshes the list after returning from another
        // screen.
        populateListView();
    }

    public void populateListView(){
        Log.d("MyTag","PopulateListView ");
        db.collection("tbl_requests").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // The list is cleared only on success, so a failed fetch keeps the
                            // requests loaded before.
                            requests_list.clear();
                            for (DocumentSnapshot document : task.getResult()) {
                                Log.d("MyTag", "Value Got ");
                                // Each document is mapped onto tbl_Request by field name.
                                tbl_Request request = document.toObject(tbl_Request.class);
                                requests_list.add(request);
                            }

                            // With no requests, no adapter is set.
                            if(!requests_list.isEmpty()) {

                                request_listview_Adapter request_adapter;
                                // A new adapter is made for each successful fetch, built from the
                                // same requests_list.
                                request_adapter = new request_listview_Adapter(DonateActivity.this, requests_list);
                                requestsListView.setAdapter(request_adapter);
                            }
                        } else
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        // The loading bar goes whatever the result.
                        loading_bar.setVisibility(View.GONE);
                    }});
    }

}
