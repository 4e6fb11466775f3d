/*
 * Lets the signed-in user change the country and city stored in their Firestore donor document. On
 * start a background task loads country suggestions, and a banner ad is requested. Choosing a
 * country, or a focus change while the text names a known country, starts a second task that loads
 * that country's cities and enables the city field. Save checks both values against the asset
 * data, then writes them lower-cased. The write's completion either closes the screen or restores
 * the form.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

public class ChangeLocationActivity extends AppCompatActivity {

    AutoCompleteTextView country,city;
    Button save_btn, cancel_btn ;
    ImageView back_btn_img;
    ProgressBar loadingCity,progress_undergoing;
    List<String> country_list,city_list;
    FirebaseUser user;
    CountriesCodesCities countriesCodesCities;
    /**
     * Set when the activity object is constructed, before onCreate runs.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_location);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        country= findViewById(R.id.editText_country);
        city= findViewById(R.id.editText_city);
        countriesCodesCities= new CountriesCodesCities(ChangeLocationActivity.this);
        user = FirebaseAuth.getInstance().getCurrentUser();
        save_btn=findViewById(R.id.btn_save);
        cancel_btn=findViewById(R.id.btn_cancel);
        loadingCity=findViewById(R.id.loadingCity);
        progress_undergoing=findViewById(R.id.progress_undergoing);
        back_btn_img=findViewById(R.id.back_btn_img);
        country_list=new ArrayList<>();
        city_list=new ArrayList<>();

        // Starts the ads SDK with the app id from string resources before the banner's first
        // request.
        MobileAds.initialize(this, getResources().getString(R.string.AdAppId));
        mAdView=findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { btn_save_clicked(v); }
        });

        back_btn_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The city field stays disabled until a city list has arrived. Both spinners start hidden.
        city.setEnabled(false);
        loadingCity.setVisibility(View.GONE);
        progress_undergoing.setVisibility(View.GONE);

        fillCountryAdapter_Async task =new fillCountryAdapter_Async();
        task.execute();

        country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text now holds the chosen suggestion. This check re-reads the country asset
                // on the main thread and matches the name ignoring case.
                if(countriesCodesCities.isCountryAvailable(country.getText().toString())){
                    fillCities(country.getText().toString());
                }else{Toast.makeText(getApplicationContext(),"Invalid Country",Toast.LENGTH_LONG).show();}
            }
        });

        country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This fires both on gaining and on losing focus, and each time a known country is
                // present it starts a new city load. The invalid-country toast appears only on
                // losing focus, so entering the field shows nothing.
                if(countriesCodesCities.isCountryAvailable(country.getText().toString())){
                    fillCities(country.getText().toString());
                }else  if(!hasFocus){Toast.makeText(getApplicationContext(),"Invalid Country",Toast.LENGTH_LONG).show();}
            }
        });
    }

    /**
     * An AsyncTask can run only once, so each call creates a fresh task.
     */
    private void fillCities (String country){
        fillCityAdapter_Async task = new fillCityAdapter_Async();
        task.execute(country);
    }
    private void btn_save_clicked(View v) {
        // The button is locked and the spinner shown first. Every failing branch below, and a
        // failed write, undoes both, so the form stays locked only while the write is pending.
        save_btn.setEnabled(false);
        progress_undergoing.setVisibility(View.VISIBLE);
        Log.d("MyTag","btn_save_clicked: .");


        // The country is checked first. The city is checked only once the country is non-empty and
        // known, so one prompt appears at a time.
        if(country.getText().toString().isEmpty() || !countriesCodesCities.isCountryAvailable(country.getText().toString())){
            Snackbar.make(v, "Select Country", Snackbar.LENGTH_LONG).show();
            save_btn.setEnabled(true);
            progress_undergoing.setVisibility(View.GONE);
        }
        else if(city.getText().toString().isEmpty() || !countriesCodesCities.isCityAvailable(country.getText().toString(),city.getText().toString())){
            Snackbar.make(v, "Select City", Snackbar.LENGTH_LONG).show();
            save_btn.setEnabled(true);
            progress_undergoing.setVisibility(View.GONE);
        }
        else{
            // This needs a signed-in user for getUid. Firestore's update changes only "country"
            // and "city" and fails if the tbl_donors document does not exist yet.
            db.collection("tbl_donors").document(user.getUid())
                    .update("country",country.getText().toString().toLowerCase(), "city",city.getText().toString().toLowerCase())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // On success the screen closes. On failure the form comes back with the
                            // error's message.
                            if (task.isSuccessful()) {
                                    onBackPressed();
                            } else {
                                Toast.makeText(getApplicationContext(),task.getException().getMessage(),Toast.LENGTH_LONG).show();
                                save_btn.setEnabled(true);
                                progress_undergoing.setVisibility(View.GONE);
                            }
                        }
                    });
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_right_to_left,R.anim.exit_right_to_left);
    }

    private class fillCityAdapter_Async extends AsyncTask<String, Void, List<String>>{
        /**
         * Runs on the main thread before the background read, so the spinner shows during the
         * load.
         */
        @Override
        protected void onPreExecute() {loadingCity.setVisibility(View.VISIBLE); }

        @Override
        protected List<String> doInBackground(String... params) {
            Log.d("MyTag","Country ISo GetCities params " +params[0]);
            String ISO=countriesCodesCities.GetCountryISO(params[0]);
            // city_list is shared with the main thread and the old list still backs the city
            // adapter, so it is replaced by the list from GetCities, not cleared.
            city_list=countriesCodesCities.GetCities(ISO);
            return city_list;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            ArrayAdapter<String> city_adapter =
                    new ArrayAdapter<String>(
                            getApplicationContext(),
                            R.layout.dropdown,
                            strings);
            city.setAdapter(city_adapter);
            // The field is enabled even for an empty list, so a country without cities still
            // leaves it editable.
            city.setEnabled(true);
            loadingCity.setVisibility(View.GONE);
        }
    }

    private class fillCountryAdapter_Async extends AsyncTask<String, Void, List<String>>{

        @Override
        protected List<String> doInBackground(String... params) {
            // This clears and replaces the list the same way the city task replaces city_list.
            country_list.clear();
            country_list=countriesCodesCities.GetAllCountries();
            return country_list;
        }

        @Override
        protected void onPostExecute(List<String> countries) {
            // Unlike the city task, this task has no spinner to hide; the country field is usable
            // before suggestions arrive.
            ArrayAdapter<String> country_adapter =
                    new ArrayAdapter<String>(
                            getApplicationContext(),
                            R.layout.dropdown,
                            countries);
            country.setAdapter(country_adapter);
        }
    }
}
