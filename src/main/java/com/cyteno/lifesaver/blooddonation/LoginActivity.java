/*
 * Builds the stored form of the donor's phone number from the chosen country's dialing code and
 * the typed digits, and matches it exactly against ph_no in tbl_donors. It then signs in to
 * Firebase Auth with the matched donor's username as the email. Control runs from the listeners
 * set in onCreate to login_clicked, which validates the form and starts the query, then to the
 * query callback, then to the sign-in callback. That last callback either opens MainActivity or
 * calls login_failed. From the query's start until one of those outcomes, the progress bar shows
 * and the login button stays disabled.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;
import Database.tbl_Donor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Signs a donor in by country, phone number and password: the donor is looked up in tbl_donors
 * by the full number, and the account is that donor's username.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Free text with autocomplete, so it can hold text that is not a country; login_clicked checks
     * it with isCountryAvailable before using it.
     */
    AutoCompleteTextView editText_country;
    TextView country_code;
    EditText editText_phNo, editText_password;
    ProgressBar progress_undergoing;
    Button btn_login;
    /**
     * Matches country names ignoring case, and gives an empty dialing code for an unknown country,
     * as DataTest checks.
     */
    CountriesCodesCities countriesCodesCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must exist before the dropdown adapter below reads its country list and before any
        // listener calls fill_code.
        countriesCodesCities = new CountriesCodesCities(LoginActivity.this);

        editText_country = findViewById(R.id.editText_country);
        country_code = findViewById(R.id.country_code);
        editText_phNo = findViewById(R.id.editText_phNo);
        editText_password = findViewById(R.id.editText_password);
        progress_undergoing = findViewById(R.id.progress_undergoing);
        btn_login = findViewById(R.id.btn_login);
        // Stays hidden until a login request is in flight.
        progress_undergoing.setVisibility(View.GONE);

        //Filling Country Dropdown
        editText_country.setAdapter(new ArrayAdapter<>(this, R.layout.dropdown, countriesCodesCities.GetAllCountries()));
        editText_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a country or moving focus off the field shows its dialing code.
                fill_code();
            }
        });
        // Fires when the field gains focus and when it loses it, so the code label follows the
        // text either way; unknown text leaves the label empty.
        editText_country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                fill_code();
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_clicked();
            }
        });
        // This activity is not finished here, so Back returns to the login form.
        findViewById(R.id.textView_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
            }
        });
        findViewById(R.id.textView_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgetPasswordActivity.class));
            }
        });
    }

    /**
     * Runs on each button press; every validation failure only shows a toast and starts no
     * request.
     */
    private void login_clicked() {
        String country = editText_country.getText().toString();
        final String password = editText_password.getText().toString();
        // Checks run in order and only the first failing one is reported.
        if (country.isEmpty())
            Toast.makeText(this, "Select Country", Toast.LENGTH_LONG).show();
        else if (!countriesCodesCities.isCountryAvailable(country))
            Toast.makeText(this, "Invalid Country", Toast.LENGTH_LONG).show();
        else if (editText_phNo.getText().toString().isEmpty())
            Toast.makeText(this, "Enter Phone no.", Toast.LENGTH_LONG).show();
        else if (password.isEmpty())
            Toast.makeText(this, "Enter Password", Toast.LENGTH_LONG).show();
        else {
            // Leading zeros are dropped and the dialing code put in front, the form the number is
            // stored in.
            final String phoneNo = countriesCodesCities.GetDialingCode(country) + editText_phNo.getText().toString().replaceFirst("^0+", "");
            // Example: United Kingdom with "077001" becomes "+44" + "77001" = "+4477001", the
            // number AccountTest stores and then logs in with.
            Log.d("MyTag", "Phone is : " + phoneNo);
            progress_undergoing.setVisibility(View.VISIBLE);
            // The disabled button blocks a second query while one is pending; only login_failed
            // enables it again, and success leaves the screen instead.
            btn_login.setEnabled(false);

            // whereEqualTo compares whole strings, so the number matches only if it equals the
            // stored ph_no exactly, prefix included.
            FirebaseFirestore.getInstance().collection("tbl_donors")
                    .whereEqualTo("ph_no", phoneNo)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // Stays null when the query fails or matches nothing; if several
                            // documents match, the loop keeps the last one.
                            tbl_Donor donor = null;
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot document : task.getResult()) {
                                    donor = document.toObject(tbl_Donor.class);
                                }
                            }
                            // A failed query and an unknown number give the same message.
                            if (donor == null) {
                                login_failed("Invalid Phone no.");
                                return;
                            }
                            Log.d("MyTag", "Signing in " + donor.getUsername());
                            // The donor's username is the account email, which
                            // VerificationActivity writes at sign-up.
                            FirebaseAuth.getInstance().signInWithEmailAndPassword(donor.getUsername(), password)
                                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                                // Finishing removes the login screen, so Back from
                                                // MainActivity does not return here.
                                                finish();
                                            } else {
                                                // Every sign-in failure, whatever its cause, shows
                                                // this message.
                                                login_failed("Wrong Password");
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Passes the field's current text as it stands; partial or unknown text gives the empty code.
     */
    private void fill_code() {
        country_code.setText(countriesCodesCities.GetDialingCode(editText_country.getText().toString()));
    }

    /**
     * Puts the form back into a state that accepts another attempt.
     */
    private void login_failed(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        progress_undergoing.setVisibility(View.GONE);
        btn_login.setEnabled(true);
    }
}
