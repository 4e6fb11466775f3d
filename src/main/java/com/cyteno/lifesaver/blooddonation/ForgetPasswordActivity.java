/*
 * Lets a donor ask for a password reset email by choosing a country and entering a phone number.
 * The country field autocompletes from CountriesCodesCities, and fill_code shows that country's
 * dialing code next to the phone field. reset_clicked checks the inputs, strips leading zeros from
 * the number, puts the dialing code in front and looks up donors in tbl_donors whose ph_no equals
 * the result. For each match, Firebase Auth sends a reset email to that donor's username, and a
 * dialog shows the address with part of it masked. The progress bar appears when a lookup starts
 * and is hidden on each outcome.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;
import Database.tbl_Donor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

public class ForgetPasswordActivity extends AppCompatActivity {

    AutoCompleteTextView editText_country;
    List<String> country_list;
    TextView country_code;
    ProgressBar progress_undergoing;
    Button btn_reset;
    EditText editText_phNo;
    CountriesCodesCities countriesCodesCities;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This object supplies the country list, the country check and the dialing codes used
        // below.
        countriesCodesCities = new CountriesCodesCities(ForgetPasswordActivity.this);

        editText_country = findViewById(R.id.editText_country);
        country_code = findViewById(R.id.country_code);
        progress_undergoing = findViewById(R.id.progress_undergoing);
        btn_reset = findViewById(R.id.btn_reset);
        editText_phNo = findViewById(R.id.editText_phNo);

        MobileAds.initialize(this,
                getResources().getString(R.string.AdAppId));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Filling Country Dropdown
        country_list = countriesCodesCities.GetAllCountries();
        ArrayAdapter<String> country_adapter = new ArrayAdapter<>(this
                ,R.layout.dropdown,country_list);
        editText_country.setAdapter(country_adapter);

        // The dialing code is refreshed when a suggestion is picked and on every focus change,
        // whether gaining or losing focus, so a typed country name also gets a code.
        editText_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fill_code();
            }
        });
        editText_country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                fill_code();
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset_clicked(v);
            }
        });
    }

    /**
     * The checks run in order: an empty country, then a country that CountriesCodesCities does not
     * know, then an empty phone number, which falls to the final else. Only input that passes all
     * three reaches Firestore.
     */
    private void reset_clicked(View v) {
        if (editText_country.getText().toString().isEmpty())
            Toast.makeText(this, "Select Country", Toast.LENGTH_LONG).show();
        else if (!countriesCodesCities.isCountryAvailable(editText_country.getText().toString()))
            Toast.makeText(this, "Invalid Country", Toast.LENGTH_LONG).show();
        else if(!editText_phNo.getText().toString().isEmpty()) {
            // fill_code is called again here so the code shown matches the country even if the
            // field never lost focus after typing.
            fill_code();

            progress_undergoing.setVisibility(ProgressBar.VISIBLE);

            //Removing leading zeros
            String phoneNo = editText_phNo.getText().toString();
            // Zeros are dropped from the front one at a time, stopping at the first other
            // character or when nothing is left: "00555" becomes "555", and "000" becomes empty.
            while (true) {
                Log.d("MyTag", "While");
                if (phoneNo.isEmpty() || phoneNo.charAt(0) != '0')
                    break;
                Log.d("MyTag", "0 Detected");
                phoneNo = phoneNo.substring(1, phoneNo.length());
            }
            Log.d("MyTag", "No Zero Detected");
            //Setting Phone no.
            final String newPhoneNo = country_code.getText().toString() + phoneNo;
            Log.d("MyTag", "Phone is : " + newPhoneNo);

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection("tbl_donors")
                    .whereEqualTo("ph_no",newPhoneNo)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            Log.d("MyTag","fetched");
                            boolean isUserFound = false;
                            // A failed query is reported with its error.
                            if (!task.isSuccessful()) {
                                Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                progress_undergoing.setVisibility(ProgressBar.GONE);
                                return;
                            }
                            // Each returned donor is compared again, and every match starts its
                            // own reset email. isUserFound is set at once, before any email
                            // finishes.
                            for (DocumentSnapshot document : task.getResult()){
                                Log.d("MyTag","for");
                                final tbl_Donor donor = document.toObject(tbl_Donor.class);
                                Log.d("MyTag","donor :" + donor.getPh_no());

                                if (donor.getPh_no().equals(newPhoneNo)) {
                                    isUserFound = true;
                                    Log.d("MyTag", "Sending code to " + donor.getUsername());
                                    FirebaseAuth.getInstance().sendPasswordResetEmail(donor.getUsername())
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Log.d("MyTag", "onSuccess");

                                                    //Keeping Part of Email Secret
                                                    StringBuilder email = new StringBuilder(donor.getUsername());
                                                    for (int i = 2; i < email.length(); i++) {
                                                        if (i + 3 >= email.indexOf("@"))
                                                            break;
                                                        email.setCharAt(i + 1, '*');
                                                    }
                                                    //Showing Dialog
                                                    AlertDialog.Builder notificationBuilder = new AlertDialog.Builder(ForgetPasswordActivity.this);
                                                    notificationBuilder.setTitle("Email Sent");
                                                    // The dialog is not cancelable, so it closes only
                                                    // through Done.
                                                    notificationBuilder.setCancelable(false);
                                                    notificationBuilder.setMessage("Password Reset Email sent to : " + email);
                                                    notificationBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            onBackPressed();
                                                            onBackPressed();
                                                        }
                                                    });
                                                    AlertDialog notification = notificationBuilder.create();
                                                    notification.show();

                                                    // The progress bar is hidden here on success, and
                                                    // by the failure listener on a failed send.
                                                    progress_undergoing.setVisibility(ProgressBar.GONE);

                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                                                    progress_undergoing.setVisibility(ProgressBar.GONE);
                                                }
                                            });
                                }
                            }

                            // This is checked right after the loop, so it reflects only whether a
                            // matching donor was found, not whether an email was sent.
                            if (!isUserFound){
                                Toast.makeText(getApplicationContext(),"Invalid Phone no.",Toast.LENGTH_LONG).show();
                                progress_undergoing.setVisibility(ProgressBar.GONE);
                            }
                        }
                    });

        }
        else
            Toast.makeText(this,"Enter Phone no.",Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the country field's current text and writes its dialing code into country_code, which
     * reset_clicked then puts in front of the phone number.
     */
    private void fill_code() {
        String country = editText_country.getText().toString();
        String code = countriesCodesCities.GetDialingCode(country);
        if (code == "")
            code = "+1";

        country_code.setText(code);
    }
}
