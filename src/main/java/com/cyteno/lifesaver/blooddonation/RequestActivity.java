/*
 * Collects a blood request (name, phone, blood group, country, city) and stores it as a new
 * document in the Firestore "tbl_requests" collection. Country and city are autocomplete fields
 * checked against CountriesCodesCities when an item is picked or the field loses focus. An
 * accepted country fills the read-only dialing code and starts a background load of that country's
 * cities. The valid/invalid icons hold the result of those checks, and the submit handler reads
 * their visibility instead of checking the text again. processOngoing blocks repeat submits while
 * the write is pending; on success the activity opens DonateActivity and finishes.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;
import Database.tbl_Request;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class RequestActivity extends AppCompatActivity {
    EditText name,ph_no;
    Spinner bloodgroup_spinner;
    List<String> bloodgroup_list;
    AutoCompleteTextView country,city;
    ConstraintLayout btn_request_layout;
    Button btn_request;
    EditText country_code;
    ProgressBar progress_undergoing,progressBar_loading_city;
    /**
     * Set true just before the Firestore write starts; only a failed write sets it back to false.
     */
    boolean processOngoing;
    /**
     * The visibility of country_valid and city_valid records whether the last check passed;
     * btn_request_clicked and onStart read it.
     */
    ImageView country_valid,country_invalid,city_valid,city_invalid;
    FirebaseFirestore db= FirebaseFirestore.getInstance();

    // admob //
    AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        name= findViewById(R.id.editText_name);
        ph_no= findViewById(R.id.editText_phNo);
        bloodgroup_spinner= findViewById(R.id.bloodgroup_spinner);
        country= findViewById(R.id.editText_country);
        city= findViewById(R.id.editText_city);
        btn_request_layout= findViewById(R.id.btn_request_layout);
        btn_request= findViewById(R.id.btn_request);
        country_code= findViewById(R.id.country_code_Searchable_spinner);
        progress_undergoing= findViewById(R.id.progress_undergoing);
        progressBar_loading_city= findViewById(R.id.progressBar_loading_city);
        processOngoing=false;//false : when process is not undergoing

        country_valid= findViewById(R.id.country_valid);
        country_invalid= findViewById(R.id.country_invalid);
        city_valid= findViewById(R.id.city_valid);
        city_invalid= findViewById(R.id.city_invalid);

        // for admob initialization //
        MobileAds.initialize(this,getResources().getString(R.string.AdAppId));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The dialing code field cannot be edited; it is filled only from the dialing code of an
        // accepted country.
        country_code.setEnabled(false);
        progress_undergoing.setVisibility(View.GONE);
        progressBar_loading_city.setVisibility(View.GONE);
        fillCountrySpinners();

        // List order is the spinner order, so "A+" is selected by default and the spinner always
        // has a selection.
        bloodgroup_list= new ArrayList<>();
        bloodgroup_list.add("A+");
        bloodgroup_list.add("A-");
        bloodgroup_list.add("B+");
        bloodgroup_list.add("B-");
        bloodgroup_list.add("AB+");
        bloodgroup_list.add("AB-");
        bloodgroup_list.add("O+");
        bloodgroup_list.add("O-");
        // creating adapter
        ArrayAdapter<String>bloodgroup_Adapter= new ArrayAdapter<> (this,R.layout.support_simple_spinner_dropdown_item,bloodgroup_list);
        bloodgroup_Adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        bloodgroup_spinner.setAdapter(bloodgroup_Adapter);

        // setting clicks
        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_request_clicked();
            }
        });
        btn_request_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_request_clicked();
            }
        });

        // Picking a suggestion checks the country at once, without waiting for focus loss. This is
        // the same logic as the focus listener below.
        country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                country_invalid.setVisibility(View.GONE);
                country_valid.setVisibility(View.GONE);
                CountriesCodesCities countriesCodesCities= new CountriesCodesCities(getApplicationContext());
                String Country= country.getText().toString();
                if(countriesCodesCities.isCountryAvailable(Country)){
                    country_valid.setVisibility(View.VISIBLE);
                    // This code becomes the prefix of the stored phone number in
                    // btn_request_clicked.
                    String code= countriesCodesCities.GetDialingCode(Country);
                    country_code.setText(code);
                    fillCitySpinners();
                }else{
                    country_invalid.setVisibility(View.VISIBLE);
                }
            }
        });

        country.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the country, including one made by picking a suggestion, clears the
                // city and its icons, so a city can never stay paired with a different country.
                city.setText("");
                city_valid.setVisibility(View.GONE);
                city_invalid.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the typed text is checked again. An accepted country reloads its
                // city list each time. When the field gains focus, both icons are hidden, so the
                // submit checks read the country as not entered until it is checked again.
                if(hasFocus==false){
                    country_invalid.setVisibility(View.GONE);
                    country_valid.setVisibility(View.GONE);
                    CountriesCodesCities countriesCodesCities= new CountriesCodesCities(getApplicationContext());
                    String Country= country.getText().toString();
                    if(countriesCodesCities.isCountryAvailable(Country)){
                        country_valid.setVisibility(View.VISIBLE);
                        String code= countriesCodesCities.GetDialingCode(Country);
                        country_code.setText(code);
                        fillCitySpinners();
                    }else{
                        country_invalid.setVisibility(View.VISIBLE);
                    }
                }else{
                    country_invalid.setVisibility(View.GONE);
                    country_valid.setVisibility(View.GONE);
                }
            }
        });

        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                city_invalid.setVisibility(View.GONE);
                city_valid.setVisibility(View.GONE);
                CountriesCodesCities countriesCodesCities= new CountriesCodesCities(getApplicationContext());
                String City= city.getText().toString();
                String Country= country.getText().toString();

                // The city is checked against whatever country text is present now, not the one
                // that loaded the city list.
                if(countriesCodesCities.isCityAvailable(Country,City)){
                    city_valid.setVisibility(View.VISIBLE);
                }else{
                    city_invalid.setVisibility(View.VISIBLE);
                }
            }
        });

        city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus==false){
                    city_invalid.setVisibility(View.GONE);
                    city_valid.setVisibility(View.GONE);
                    CountriesCodesCities countriesCodesCities= new CountriesCodesCities(getApplicationContext());
                    String City= city.getText().toString();
                    String Country= country.getText().toString();
                    if(countriesCodesCities.isCityAvailable(Country,City)){
                        city_valid.setVisibility(View.VISIBLE);
                    }else{
                        city_invalid.setVisibility(View.VISIBLE);
                    }
                }else{
                    city_invalid.setVisibility(View.GONE);
                    city_valid.setVisibility(View.GONE);
                }
            }
        });

        // Both fields start unchecked, so a submit before any check stops at "Enter Country".
        country_invalid.setVisibility(View.GONE);
        country_valid.setVisibility(View.GONE);
        city_invalid.setVisibility(View.GONE);
        city_valid.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The city field stays disabled until a country is accepted and its city list has loaded.
        // This runs on every onStart, so returning to the activity keeps it enabled only while
        // the country stands accepted.
        city.setEnabled(country_valid.getVisibility()==View.VISIBLE);
    }



    //  behaviors & methods  //


    private void btn_request_clicked(){
        // While a write is pending, taps do nothing, which prevents duplicate request documents.
        if(!processOngoing) {
            Log.d("MyTag","btn_request_clicked");
            String selectedCountry = country.getText().toString();
            String City = city.getText().toString();
            String selectedBlood = bloodgroup_spinner.getSelectedItem().toString();

            // stringIsNull returns true and shows its message when the text is empty. The checks
            // run in order: name, blood, country, city, phone. Only the first failing one shows a
            // toast.
            if (!stringIsNull(name.getText().toString(),"Enter name")){
                if (selectedBlood == null) {
                    Toast.makeText(getApplicationContext(), "Select Blood", Toast.LENGTH_SHORT).show();
                }else if(country_valid.getVisibility()==View.GONE){
                    Toast.makeText(getApplicationContext(), "Enter Country", Toast.LENGTH_SHORT).show();
                }else if(city_valid.getVisibility()==View.GONE){
                    Toast.makeText(getApplicationContext(), "Enter City", Toast.LENGTH_SHORT).show();
                }else if(!stringIsNull(ph_no.getText().toString(),"Enter Phone no")){
                    // The progress bar and the lock are set before the asynchronous write. The
                    // callback either navigates away or undoes both.
                    progress_undergoing.setVisibility(View.VISIBLE);
                    processOngoing=true;
                    String phoneNo= ph_no.getText().toString();
                    // strip leading zeros before prefixing the dialing code
                    while(true){
                        Log.d("MyTag","While");
                        if(phoneNo.isEmpty()||phoneNo.charAt(0)!='0'){
                            break;
                        }
                        Log.d("MyTag","0 Detected");
                        phoneNo= phoneNo.substring(1,phoneNo.length());
                        Log.d("MyTag","Phone is : "+phoneNo);

                    }
                    Log.d("MyTag","No Zero Detected");
                    String phone_no= country_code.getText().toString()+phoneNo;
                    // Arguments are passed in the order name, full phone, country, city, blood
                    // group.
                    tbl_Request request= new tbl_Request(name.getText().toString(),phone_no,selectedCountry,City,selectedBlood);
                    // add() stores the request as a new document with a generated ID, so two
                    // submits create two documents.
                    db.collection("tbl_requests")
                            .add(request)
                            .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentReference> task) {
                                    // On success the activity moves to DonateActivity and
                                    // finishes, so processOngoing is never reset here. Only the
                                    // failure branch unlocks the button, and it shows the error.
                                    if (task.isSuccessful()){
                                        //request sent
                                        Toast.makeText(getApplicationContext(),"Request Sent",Toast.LENGTH_SHORT).show();
                                        Intent intent= new Intent(getApplicationContext(),DonateActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }else{
                                        // On failure the exception message is shown and the lock
                                        // is cleared, so the user can tap again.
                                        Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                                        progress_undergoing.setVisibility(View.GONE);
                                        processOngoing=false;
                                    }
                                }
                            });

                }
            }
        }

    }
    /**
     * Runs on the main thread during onCreate, loading every country name into the country
     * suggestions.
     */
    private void fillCountrySpinners(){

        List<String>CountryList;
        CountriesCodesCities countriesCodesCities= new CountriesCodesCities(this);
        CountryList=countriesCodesCities.GetAllCountries();
        ArrayAdapter<String>country_adapter= new ArrayAdapter<>(getApplicationContext(),R.layout.dropdown,CountryList);
        country.setAdapter(country_adapter);

    }
    /**
     * Passes the current country text. Both callers run this only after isCountryAvailable
     * accepted that text.
     */
    private void fillCitySpinners(){
        fillCitiesAsync citiesAsync= new fillCitiesAsync();
        String Country= country.getText().toString();
        citiesAsync.execute(Country);
    }
    /**
     * Returns true when the text is empty and shows errorMessage as a toast. Callers treat true as
     * a failed check.
     */
    private boolean stringIsNull(String Text, String errorMessage){
        boolean result=false;
        Log.d("MyTag",Text);
        if(Text.isEmpty()||Text==null){
            Toast.makeText(getApplicationContext(),errorMessage,Toast.LENGTH_SHORT).show();
            result=true;
        }
        return result;
    }
    /**
     * Loads the city list off the main thread. onPreExecute disables the city field and shows the
     * loading bar. doInBackground converts the country name to its ISO code and fetches that
     * country's cities. onPostExecute installs them as suggestions and enables the field again.
     */
    private class fillCitiesAsync extends AsyncTask<String,Void,List<String>> {
        Context context;
        @Override
        protected void onPreExecute() {
            // The context is taken here, on the main thread, so doInBackground can build
            // CountriesCodesCities with it.
            context = getApplicationContext();
            city.setEnabled(false);
            progressBar_loading_city.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<String> s) {
            // If a second load was started, whichever finishes last sets the suggestions, and the
            // field is enabled after each one finishes.
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dropdown, s);
            city.setAdapter(cityAdapter);
            city.setEnabled(true);
            progressBar_loading_city.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... params) {
            List<String>CityList;
            CountriesCodesCities countriesCodesCities= new CountriesCodesCities(context);
            // The city lookup is keyed by ISO code, so the country name from params[0] is
            // converted first.
            String code= countriesCodesCities.GetCountryISO(params[0]);
            CityList= countriesCodesCities.GetCities(code);
            return CityList;
        }
    }
}
