/*
 * Runs the phone-number sign-up screen: the user gives a name, picks a country from a suggestion
 * list and types a phone number, then the number is checked against stored donors before moving to
 * verification. When the location client connects, or the location permission is granted, the last
 * known location is read, turned into a country name and used to fill and preselect the country
 * list. The country checks in the listeners drive the valid and invalid marks, and the continue
 * handler reads the valid mark as its "country accepted" flag. The name, the full number and the
 * coordinates are saved as strings in the "RegistrationData" preferences through one shared
 * editor.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;
import Database.tbl_Donor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;
import java.util.Locale;

public class RegistrationActivity extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    TextView Login_textview;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    /**
     * Boxed so they stay null until GetLatLong reads a location; passing them while null to
     * getCountryName throws on unboxing.
     */
    Double Latitude, Longitude;
    CountriesCodesCities countriesCodesCities;
    TextView country_dialing_code;
    ProgressBar progress_undergoing;
    EditText phoneNo_editText;
    AutoCompleteTextView country_spinner;
    ImageView country_valid, country_invalid;
    String country_detected;
    Button btn_continue;
    List<String> country_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView backBtn = findViewById(R.id.back_btn);
        Login_textview = findViewById(R.id.textView_login);

        // The "RegistrationData" preferences receive name, phoneNo, Latitude and Longitude, all as
        // strings, each write followed by commit().
        sharedPreferences = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        country_dialing_code = findViewById(R.id.country_code);
        progress_undergoing = findViewById(R.id.progress_undergoing);
        countriesCodesCities = new CountriesCodesCities(this);
        progress_undergoing.setVisibility(View.GONE);

        phoneNo_editText = findViewById(R.id.editText_phNo);
        country_valid = findViewById(R.id.country_valid);
        country_invalid = findViewById(R.id.country_invalid);
        country_detected = "";

        country_spinner = findViewById(R.id.editText_country);

        // Choosing a suggestion checks the field text: if isCountryAvailable accepts it, its
        // dialing code fills the code view, the valid mark is shown and focus moves to the phone
        // field; otherwise only the invalid mark is shown.
        country_spinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                country_invalid.setVisibility(View.GONE);
                country_valid.setVisibility(View.GONE);

                String country = country_spinner.getText().toString();
                countriesCodesCities = new CountriesCodesCities(getApplicationContext());
                if (countriesCodesCities.isCountryAvailable(country)) {
                    String code = countriesCodesCities.GetDialingCode(country);
                    country_dialing_code.setText(code);
                    country_valid.setVisibility(View.VISIBLE);
                    phoneNo_editText.requestFocus();
                } else {
                    country_invalid.setVisibility(View.VISIBLE);
                }
            }
        });

        // Runs the same check when the country field loses focus; while it has focus both marks
        // are hidden, so the country counts as unchecked until focus leaves or a suggestion is
        // picked.
        country_spinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    country_invalid.setVisibility(View.GONE);
                    country_valid.setVisibility(View.GONE);

                    String country = country_spinner.getText().toString();
                    countriesCodesCities = new CountriesCodesCities(getApplicationContext());
                    if (countriesCodesCities.isCountryAvailable(country)) {
                        String code = countriesCodesCities.GetDialingCode(country);
                        country_dialing_code.setText(code);
                        phoneNo_editText.requestFocus();
                        country_valid.setVisibility(View.VISIBLE);
                    } else {
                        country_invalid.setVisibility(View.VISIBLE);
                    }
                } else {
                    country_invalid.setVisibility(View.GONE);
                    country_valid.setVisibility(View.GONE);
                }
            }
        });

        // The client reports through this activity's onConnected and onConnectionFailed; it is
        // connected in onStart and disconnected in onStop, so each start repeats the location
        // lookup.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        Login_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_continue = findViewById(R.id.btn_continue);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the continue handler is reported with a retry prompt.
                try {
                    Continue_btn_clicked();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Oops Something went wrong.!\n Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both marks start hidden, so Continue refuses until a country has passed a check.
        country_valid.setVisibility(View.GONE);
        country_invalid.setVisibility(View.GONE);
    }

    /**
     * Checks run in order and stop at the first failure: name, then country, then phone number;
     * only a number with some digit after its leading zeros reaches the lookup.
     */
    private void Continue_btn_clicked() {
        EditText name_editText = findViewById(R.id.editText_name);
        String name = name_editText.getText().toString();
        String phoneNo = phoneNo_editText.getText().toString();

        String c_code = country_dialing_code.getText().toString();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();
        } else if (country_valid.getVisibility() == View.GONE) {
            Toast.makeText(getApplicationContext(), "Enter Country.", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(phoneNo.replaceFirst("^0+", ""))) {
            // Strip leading zeros before prefixing the dialing code
            while (true) {
                Log.d("MyTag", "While");
                if (phoneNo.charAt(0) == '0') {
                    Log.d("MyTag", "0 Detected");
                    phoneNo = phoneNo.substring(1, phoneNo.length());
                    Log.d("MyTag", "Phone is : " + phoneNo);
                } else {
                    break;
                }
            }
            Log.d("MyTag", "No Zero Detected");
            // For example a code text of "+44" and an input of "007700" give "+447700"; the code
            // text is used exactly as shown in the view.
            phoneNo = c_code + phoneNo;
            // A final copy, because the listener below cannot read the reassigned phoneNo.
            final String ph = phoneNo;
            progress_undergoing.setVisibility(View.VISIBLE);
            // The button stays disabled while the lookup runs, so a second tap cannot start
            // another query. It is enabled again when the lookup ends.
            btn_continue.setEnabled(false);


            FirebaseFirestore db = FirebaseFirestore.getInstance();


            CollectionReference userRef = db.collection("tbl_donors");

            Query userQuery;
            // Looks for donors whose ph_no equals the full number with its dialing code.
            userQuery = userRef.whereEqualTo("ph_no", phoneNo);

            userQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {

                    Log.d("MyTag", "Task Completed");
                    // A failed query shows its error message and unlocks the button without
                    // leaving the screen.
                    if (!task.isSuccessful()) {
                        Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        progress_undergoing.setVisibility(View.GONE);
                        btn_continue.setEnabled(true);
                        return;
                    }
                    // Any returned document whose number equals ph stops here with a "already
                    // exist" message; an empty result skips the loop and goes on to verification.
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        tbl_Donor tbl_donor = documentSnapshot.toObject(tbl_Donor.class);
                        Log.d("MyTag", tbl_donor.getPh_no());
                        if (tbl_donor.getPh_no().equals(ph)) {
                            Log.d("MyTag", "Inside If");
                            Toast.makeText(getApplicationContext(), "Phone no already exist", Toast.LENGTH_SHORT).show();
                            progress_undergoing.setVisibility(View.GONE);
                            btn_continue.setEnabled(true);
                            return;
                        }
                    }
                    Log.d("MyTag", "Inside Else");
                    Intent intent = new Intent(getApplicationContext(), VerificationActivity.class);
                    // The name and full number are stored for VerificationActivity, which this
                    // handler starts without putting extras on the intent.
                    editor.putString("name", name);
                    editor.putString("phoneNo", ph);
                    editor.commit();
                    // Ready again for when the user comes back from verification.
                    progress_undergoing.setVisibility(View.GONE);
                    btn_continue.setEnabled(true);
                    startActivity(intent);
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "Please Enter Phone no.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the last known location and saves it; if neither fine nor coarse location is granted
     * it asks for fine location with request code 1, which onRequestPermissionsResult handles.
     * Below Android M nothing is requested and the fields stay unset.
     */
    private void GetLatLong() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            } else {
                Log.d("MyTag", "Getting Location");
                // Returns the cached last fix through the connected client, which can be null when
                // no fix exists yet.
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                if (mLastLocation == null) {
                    // Thrown only to reach the catch below, which logs it; Latitude and Longitude
                    // then keep their earlier values, null on a first run.
                    throw new Exception("Location Detection Failed");
                }

                Log.d("MyTag", "Location Got");

                Latitude = mLastLocation.getLatitude();
                Longitude = mLastLocation.getLongitude();

                editor.putString("Latitude", Latitude.toString());
                editor.putString("Longitude", Longitude.toString());
                editor.commit();
                Log.d("MyTag", "Saving Lat:" + Latitude);
                Log.d("MyTag", "Saving Long:" + Longitude);
            }
        } catch (Exception e) {
            Log.e("MyTag", "Exception : " + e.getMessage());
        }
    }

    /**
     * Returns the country name of the first address at the coordinates, the form fillSpinner looks
     * up, or null when nothing is found or the lookup fails.
     */
    private String getCountryName(double lati, double lngi) {

        String countryName = null;
        try {
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            List<Address> addresses;
            // Asks for at most one address; an IOException from the geocoder or an empty list is
            // logged by the catch and leaves the result null.
            addresses = gcd.getFromLocation(lati, lngi, 1);
            if (addresses.size() > 0)
                countryName = addresses.get(0).getCountryName();
            else {
                throw new Exception("No Address Found By Given Coordinates");
            }
        } catch (Exception e) {
            Log.d("MyTag", "Exception : " + e.getMessage());
        }
        return countryName;
    }

    /**
     * Builds a fresh adapter from GetAllCountries on every call, replacing any earlier one; a
     * detected country is written into the field only when it matches an entry in that list
     * exactly.
     */
    private void fillSpinner() {
        Log.d("MyTag", "fillSpinner");
        CountriesCodesCities countriesCodesCities = new CountriesCodesCities(getApplicationContext());
        List<String> countryList = countriesCodesCities.GetAllCountries();
        Log.d("MyTag", "Countries Fetched");

        Boolean isCountryDetected = false;
        if (!(country_detected == null || country_detected.isEmpty())) {
            isCountryDetected = true;
        }

        Log.d("MyTag", "Country detection done");

        ArrayAdapter<String> country_adapter =
                new ArrayAdapter<>(getApplicationContext(), R.layout.dropdown, countryList);

        country_spinner.setAdapter(country_adapter);
        if (isCountryDetected)
            if (countryList.contains(country_detected)) {
                // Setting the text does not trigger the item-click check, so the valid mark stays
                // hidden until the user picks a suggestion or leaves the field.
                country_spinner.setText(country_detected);
            }
        Log.d("MyTag", "fillSpinner ended");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the code passed by GetLatLong; a denied or empty result does nothing, so the
        // spinner is not filled on that path.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same chain as onConnected: location, then country name, then list. If
                    // Latitude is still null the unboxing in getCountryName's call throws and the
                    // catch fills the list without a detected country.
                    try {
                        GetLatLong();
                        country_detected = getCountryName(Latitude, Longitude);
                        fillSpinner();
                    } catch (Exception e) {
                        fillSpinner();
                    }
                }
        }
    }

    /**
     * Entry point of the location chain once the client connects; on a first run without
     * permission GetLatLong only requests it and the null coordinates send control to the catch.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            GetLatLong();
            country_detected = getCountryName(Latitude, Longitude);
            fillSpinner();
        } catch (Exception e) {
            fillSpinner();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Connects before the sign-in check; when a user is already signed in, onBackPressed leaves
     * this screen.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            onBackPressed();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Paired with connect() in onStart so the client is only connected while the activity is
        // started.
        mGoogleApiClient.disconnect();
        super.onStop();
    }
}
