/*
 * Shows a city picker for the country named in the "Country" intent extra. onCreate wires the
 * views and starts a background task that resolves the country's ISO code and reads that country's
 * cities from the asset files. The task's onPostExecute then fills the auto-complete suggestions
 * and hides the progress bar. Save shows a prompt when the field is empty, and cancel or back
 * leaves with a slide animation.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class ChangeCityActivity extends AppCompatActivity {

    Button btn_save,btn_cancel;
    AutoCompleteTextView editText_city;
    ProgressBar city_progressBar;
    FirebaseUser user;
    CountriesCodesCities countriesCodesCities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);

        Log.d("MyTag", "OnCreate");
        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        editText_city = findViewById(R.id.editText_city);
        user = FirebaseAuth.getInstance().getCurrentUser();
        countriesCodesCities=new CountriesCodesCities(ChangeCityActivity.this);
        city_progressBar = findViewById(R.id.city_progressBar);

        String country = getIntent().getStringExtra("Country");
        Log.d("MyTag",country);

        // The lookup parses asset files, so it runs off the main thread. The result reaches the
        // view only in onPostExecute, which runs on the main thread.
        fillCityAdapter_Async task_cities = new fillCityAdapter_Async() ;
        task_cities.execute(country);

        Log.d("MyTag","Inside setting onClicks");
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {btn_save_clicked(v);}
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
    }

    private void btn_save_clicked (View v){
        String city=editText_city.getText().toString();

        if(TextUtils.isEmpty(city))
        {
            Snackbar.make(v, "Please Enter City", Snackbar.LENGTH_LONG).show();
        }
    }


    private class fillCityAdapter_Async extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {
            // An unknown country yields an empty ISO code, so GetCities returns an empty list and
            // the dropdown gets no entries.
            String CountryIso=countriesCodesCities.GetCountryISO(params[0]);
            Log.d("MyTag","Country ISo GetCities params " +params[0]);
            return countriesCodesCities.GetCities(CountryIso);
        }

        @Override
        protected void onPostExecute(List<String> strings) {

            // The progress bar is hidden even when the list is empty, so an unknown country looks
            // the same as a loaded one with no suggestions.
            ArrayAdapter adapter=new ArrayAdapter(getApplicationContext(), android.R.layout.simple_dropdown_item_1line,strings);
            editText_city.setAdapter(adapter);
            city_progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so this transition replaces the default one for the
        // closing screen.
        overridePendingTransition(R.anim.enter_right_to_left,R.anim.exit_right_to_left);
    }
}
