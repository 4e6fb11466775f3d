/*
 * Wires each home button to its target screen through setEntry. Three entries, history, settings
 * and change location, are flagged as needing a signed-in user. The sign-in state is read on each
 * click, not when the screen is built, so signing in or out later changes where those buttons lead
 * without recreating this activity.
 */
package com.cyteno.lifesaver.blooddonation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The home screen: one entry to each screen of the app and one to login.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Search, request, donate and login pass false, so they open their screen whether or not
        // anyone is signed in.
        setEntry(R.id.btn_search, SearchDonorActivity.class, false);
        setEntry(R.id.btn_request, RequestActivity.class, false);
        setEntry(R.id.btn_donate, DonateActivity.class, false);
        setEntry(R.id.btn_history, HistoryActivity.class, true);
        setEntry(R.id.btn_setting, SettingActivity.class, true);
        setEntry(R.id.btn_change_location, ChangeLocationActivity.class, true);
        setEntry(R.id.btn_login, LoginActivity.class, false);
    }

    /**
     * Screens that read the signed-in donor open LoginActivity instead while nobody is signed in.
     */
    private void setEntry(int buttonId, final Class<?> screen, final boolean needsUser) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so the result reflects any sign-in or sign-out since
                // onCreate.
                boolean signedOut = FirebaseAuth.getInstance().getCurrentUser() == null;
                // Example: with nobody signed in, btn_history opens LoginActivity; after a sign-in
                // the same button opens HistoryActivity.
                Intent intent = new Intent(getApplicationContext(), needsUser && signedOut ? LoginActivity.class : screen);
                startActivity(intent);
            }
        });
    }
}
