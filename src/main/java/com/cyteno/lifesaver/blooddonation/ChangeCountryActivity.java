/*
 * Shows a country picker whose suggestions come from every country name in the asset file.
 * onCreate wires the buttons and then starts a background task that reads the names. The task's
 * onPostExecute sets them as the auto-complete adapter and hides the progress bar. Save shows a
 * prompt when the field is empty, and cancel or back leaves with a slide animation.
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

import java.util.ArrayList;
import java.util.List;

public class ChangeCountryActivity extends AppCompatActivity {

    Button btn_save,btn_cancel;
    AutoCompleteTextView editText_country;
    FirebaseUser user;
    List<String> country_list;
    CountriesCodesCities countriesCodesCities;
    ProgressBar country_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_country);

        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        editText_country = findViewById(R.id.editText_country);
        user = FirebaseAuth.getInstance().getCurrentUser();
        country_list=new ArrayList<>();
        countriesCodesCities=new CountriesCodesCities(ChangeCountryActivity.this);
        country_progressBar = findViewById(R.id.country_progressBar);

        Log.d("MyTag","Inside setting onClicks");
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {btn_save_clicked(v);}
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });

        // The task starts after the listeners are set. Until it finishes, the field has no
        // suggestions and the progress bar stays as the layout set it.
        fillCountryAdapter_Async task_country = new fillCountryAdapter_Async();
        task_country.execute();
    }

    private void btn_save_clicked (View v){
        String country=editText_country.getText().toString();

        if(TextUtils.isEmpty(country))
        {
            Snackbar.make(v, "Please Enter Country", Snackbar.LENGTH_LONG).show();
        }
    }


    private class fillCountryAdapter_Async extends AsyncTask<String, Void, List<String>>{

        @Override
        protected List<String> doInBackground(String... params) {
            // The clear empties the list created in onCreate. The field then points at the new
            // list that GetAllCountries builds, so later reads see only the fresh names.
            country_list.clear();
            country_list=countriesCodesCities.GetAllCountries();
            return country_list;
        }

        @Override
        protected void onPostExecute(List<String> strings) {

            // The adapter wraps the same list the field now holds, in file order.
            ArrayAdapter adapter=new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1,strings);
            editText_country.setAdapter(adapter);
            country_progressBar.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the screen finishes so its exit uses these animations.
        overridePendingTransition(R.anim.enter_right_to_left,R.anim.exit_right_to_left);
    }
}
