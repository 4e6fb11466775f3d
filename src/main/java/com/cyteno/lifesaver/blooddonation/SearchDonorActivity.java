/*
 * Lets the user search Firestore donor records by blood group, country and city, and shows the
 * matches in a list. A spinner picks the blood group, and two autocomplete fields hold the country
 * and city; their lists are loaded off the main thread through CountriesCodesCities. Each
 * selection or filter toggle calls Filter, which builds a query from the current field contents,
 * replaces donor_list with a new list and fills it when the query completes. The city field stays
 * disabled until a valid country is picked and its cities have loaded.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;
import Database.tbl_Donor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class SearchDonorActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{


    CountriesCodesCities countriesCodesCities;
    /**
     * Tracks whether the country and city fields are visible; the filter button's click handler
     * flips it and changes the button text to match.
     */
    boolean isFilterShown;
    ProgressBar loadingCity,progressBar;
    List<String> bloodgroup_list,country_list,city_list;
    /**
     * Result buffer; Filter replaces it for each search and getAll_donor clears it, both refill it
     * inside Firestore completion callbacks, and the list adapter is built over this same list
     * object.
     */
    List<tbl_Donor> donor_list;
    Spinner bloodgroup_spinner;
    AutoCompleteTextView country,city;
    ListView donorListView;
    TextView filter,error_message;


    private AdView mAdView;
    /**
     * The Firestore instance is taken once at construction and reused for every query in this
     * activity.
     */
    FirebaseFirestore db= FirebaseFirestore.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_donor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ad SDK is initialised with the app id from resources before the banner's first
        // request is built and loaded.
        MobileAds.initialize(this,getResources().getString(R.string.AdAppId));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        donorListView=findViewById(R.id.donors_listview);
        country=findViewById(R.id.editText_country);
        city=findViewById(R.id.editText_city);
        bloodgroup_spinner=findViewById(R.id.spinner_bloodgroup);
        error_message=findViewById(R.id.error_message);
        //Setting listeners
        bloodgroup_spinner.setOnItemSelectedListener(this);
        // The activity itself is the selection listener for all three widgets, so any reported
        // selection runs Filter through onItemSelected.
        country.setOnItemSelectedListener(this);
        city.setOnItemSelectedListener(this);
        //Instantiating
        countriesCodesCities=new CountriesCodesCities(this);
        filter=findViewById(R.id.filter);
        isFilterShown=false;
        loadingCity=findViewById(R.id.loadingCity);
        //Setting state all visible gone
        error_message.setVisibility(View.INVISIBLE);
        city.setEnabled(false);
        city.setVisibility(View.GONE);
        country.setVisibility(View.GONE);
        loadingCity.setVisibility(View.GONE);
        //Intializing List
        donor_list=new ArrayList<>();
        // The country list must exist before its task starts, because that task's doInBackground
        // calls clear() on it.
        country_list=new ArrayList<>();
        city_list=new ArrayList<>();

        //filling Country List
        fillCountryAdapter_Async task_country=new fillCountryAdapter_Async();
        // Country names load in the background, so the country field offers no suggestions until
        // this task's onPostExecute attaches the adapter.
        task_country.execute();
        //filling bood_group spinner Adapter
        bloodgroup_list=new ArrayList<>();
        // Index 0 is a placeholder, and Filter compares against this exact text to decide whether
        // a blood group is chosen, so the two strings must stay identical.
        bloodgroup_list.add("Select Blood Group");
        bloodgroup_list.add("A+");
        bloodgroup_list.add("A-");
        bloodgroup_list.add("B+");
        bloodgroup_list.add("B-");
        bloodgroup_list.add("AB+");
        bloodgroup_list.add("AB-");
        bloodgroup_list.add("O+");
        bloodgroup_list.add("O-");
        ArrayAdapter<String> bloodgroup_Adapter=new ArrayAdapter<>(this
                ,R.layout.support_simple_spinner_dropdown_item,bloodgroup_list);
        bloodgroup_Adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        bloodgroup_spinner.setAdapter(bloodgroup_Adapter);

        //finding progressBar
        progressBar=findViewById(R.id.progressBar_loading);

        //Country itemSelected Listener
        country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //disabling until the cities are loaded
                city.setEnabled(false);
                // A city picked for the previous country does not belong to this one.
                city.setText("");
                //hiding Keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is closed through whatever view currently has focus, so that the
                // dropdown results are not hidden behind it.
                inputManager.hideSoftInputFromWindow(SearchDonorActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                //Selected Country
                String countryName=country.getText().toString();

                //Before Filling city spinner check if country exists or not
                if(countriesCodesCities.isCountryAvailable(countryName)){
                    //filling city spinner
                    fillCityAdapter_Async task=new fillCityAdapter_Async();
                    // Cities load only for a country that CountriesCodesCities knows; free text
                    // that matches no country neither loads cities nor triggers a search.
                    task.execute(countryName);
                    //Filtering Request
                    Filter();
                }
            }
        });

        //city ItemSelected Listener
        city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //hiding Keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(SearchDonorActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                //SelectedCountry and City
                String countryName=country.getText().toString();
                String cityName=city.getText().toString();

                // A search runs only when the typed city belongs to the typed country, as checked
                // by CountriesCodesCities.
                if(countriesCodesCities.isCityAvailable(countryName,cityName)){
                    //Filtering data
                    Filter();
                }

            }
        });

        //Filter Button Listener
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If Filter is already shown
                if(isFilterShown){
                    //Hiding filters
                    country.setVisibility(View.GONE);
                    // Their text is cleared too, so the next Filter call no longer applies the
                    // country and city.
                    city.setVisibility(View.GONE);
                    country.setText("");
                    city.setText("");
                    //changing text
                    filter.setText("Filter");
                    //setting boolean filter status
                    isFilterShown=false;
                    //refreshing the results
                    if(bloodgroup_spinner.getSelectedItem().toString().equals("Select Blood Group")){
                        // Both branches make the same call, so the results refresh whatever blood
                        // group is selected.
                        Filter();
                    }
                    else{
                        Filter();
                    }
                }
                //If filter is not shown
                else {
                    //Showing Filter
                    country.setVisibility(View.VISIBLE);
                    // Filter runs before isFilterShown is set, so the order of these two steps
                    // does not affect the query.
                    city.setVisibility(View.VISIBLE);
                    //changing text of filter button
                    filter.setText("Clear");
                    //Calling filtering method
                    Filter();
                    //Setting boolean filter status
                    isFilterShown=true;
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every spinner or field selection runs a new query; the spinner also reports its initial
        // placeholder selection, which yields the "available only" query.
        Filter();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Loads every document in tbl_donors with no availability condition and drops only records
     * whose blood group, country and city all equal the empty string; a record that has just one
     * of them filled is still kept.
     */
    public void getAll_donor(){
        progressBar.setVisibility(View.VISIBLE);
        error_message.setVisibility(View.INVISIBLE);
        Log.d("MyTag","getting all donors ");
        // The list is cleared at once and refilled only in the callback, so until then the list
        // view reads an empty list.
        donor_list.clear();
        db.collection("tbl_donors").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure nothing is added and the progress bar stays visible, but the adapter
                // is still rebuilt over the empty list.
                if(task.isSuccessful()){
                    // Each document is mapped onto tbl_Donor by Firestore's field-to-property
                    // conversion.
                    for(DocumentSnapshot documentSnapshot:task.getResult()){
                        //Converting
                        tbl_Donor Donor=documentSnapshot.toObject(tbl_Donor.class);

                        //Skipping donors without blood group, country and city
                        if("".equals(Donor.getBlood_group()) && "".equals(Donor.getCountry()) && "".equals(Donor.getCity()))
                            continue;
                        //Adding to list
                        donor_list.add(Donor);
                    }
                    //Checking if list is empty
                    if(donor_list.isEmpty()){
                        // An empty result hides the list and shows the message in its place.
                        donorListView.setVisibility(View.GONE);
                        error_message.setText("No result found");
                        error_message.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    //if not empty progress bar
                    else{
                        progressBar.setVisibility(View.GONE);
                        donorListView.setVisibility(View.VISIBLE);
                    }



                }
                //Setting data homepage adapter
                donor_listview_Adapter donor_adapter=new donor_listview_Adapter(SearchDonorActivity.this
                        ,donor_list);
                // Because the adapter is built inside the callback, the list view gets it only
                // after the documents have been added.
                donorListView.setAdapter(donor_adapter);
            }
        });
    }
    //Quering firebase to get Filtered data
    public void Filter(){
        // Builds one of six equality queries from the blood group, country and city, always with
        // available == true. It shows the progress bar while the query runs and a message when
        // there is no match.
        progressBar.setVisibility(View.VISIBLE);
        error_message.setVisibility(View.INVISIBLE);
        Log.d("MyTag","Filtering ");

        //to check the query
        Query query=null;

            //Getting Selected items
        String Country=null;
        // The try blocks only guard the getText calls; an empty field gives an empty string, which
        // the branches below treat as not selected.
        try{
            Country=country.getText().toString();
        }catch (Exception ex){
        }
        String City=null;
        try{
            City=city.getText().toString();
        }catch (Exception ex){
        }
        if (Country == null) {
            Log.d("MyTag","Country Null");
        }
        else if(Country.isEmpty()){
            Log.d("MyTag","Country isEmpty");
        }
        if (City == null) {
            Log.d("MyTag","City Null");
        }
        else if(City.isEmpty()){
            Log.d("MyTag","City isEmpty");
        }

            //Cases
            if(!bloodgroup_spinner.getSelectedItem().equals("Select Blood Group")
                    && !Country.isEmpty()
                    && !City.isEmpty()){

                //Blood Group, Country and City
                Log.d("MyTag","Blood Country and City Selected");
                // Country and city are lower-cased before matching, so the stored values must be
                // lower case, while the blood group is compared exactly as shown in the spinner.
                query=db.collection("tbl_donors").whereEqualTo("available",true)
                        .whereEqualTo("country",Country.toLowerCase())
                        .whereEqualTo("blood_group",bloodgroup_spinner.getSelectedItem())
                        .whereEqualTo("city",City.toLowerCase());

            }
            else if(!bloodgroup_spinner.getSelectedItem().equals("Select Blood Group")
                    && !Country.isEmpty()
                    && City.isEmpty()){
                //Blood Group, Country
                Log.d("MyTag","Blood and Country Selected");
                // Example: "A+" with country "India" and an empty city ends up here, with a query
                // for available == true, blood_group == "A+" and country == "india".
                query=db.collection("tbl_donors").whereEqualTo("available",true)
                        .whereEqualTo("blood_group",bloodgroup_spinner.getSelectedItem())
                        .whereEqualTo("country",Country.toLowerCase());
            }
            else if(bloodgroup_spinner.getSelectedItem().equals("Select Blood Group")
                    && !Country.isEmpty()
                    && !City.isEmpty()){
                //Country, City
                Log.d("MyTag","Country and City Selected");
                // Only the country and city are set: the blood group condition is left out.
                query=db.collection("tbl_donors").whereEqualTo("available",true)
                        .whereEqualTo("country",Country.toLowerCase())
                        .whereEqualTo("city",City.toLowerCase());
            }
            else if(bloodgroup_spinner.getSelectedItem().equals("Select Blood Group")
                    && !Country.isEmpty()
                    && City.isEmpty()){
                //Only Country
                Log.d("MyTag","Only Country Selected");
                // Only the country is set, so the query matches available donors anywhere in that
                // country.
                query=db.collection("tbl_donors").whereEqualTo("available",true)
                        .whereEqualTo("country",Country.toLowerCase());
            }
            else if(!bloodgroup_spinner.getSelectedItem().equals("Select Blood Group")
                    && Country.isEmpty()
                    && City.isEmpty()){
                //Only Blood Group
                Log.d("MyTag","Only Blood Selected :"+bloodgroup_spinner.getSelectedItem());
                // The blood group object from the spinner is passed as is; it is a String from
                // bloodgroup_list.
                query=db.collection("tbl_donors").whereEqualTo("available",true)
                        .whereEqualTo("blood_group",bloodgroup_spinner.getSelectedItem());
            }
            else if(bloodgroup_spinner.getSelectedItem().equals("Select Blood Group")
                    && Country.isEmpty()
                    && City.isEmpty()){
                //Nothing selected
                Log.d("MyTag","Nothing selected :"+bloodgroup_spinner.getSelectedItem());
                // With nothing chosen, the query returns every available donor.
                query=db.collection("tbl_donors").whereEqualTo("available",true);
            }



            //Donors
            // Each search fills a list of its own; a search that a later one has replaced
            // leaves the results alone.
            donor_list=new ArrayList<>();
            final List<tbl_Donor> donors=donor_list;
            // Only the six branches above assign query: a city with an empty country, such as "A+"
            // with city "X", matches none of them and leads to the error branch.
            Log.d("MyTag","Quering");

            // The listener fills donor_list only when the query completes, which is after this
            // method has already bound the adapter below, and then notifies the adapter.
            if(query!=null){
                query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (donors!=donor_list)
                            return;
                        if (task.isSuccessful()) {
                            Log.d("MyTag","Task Successful");
                            for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                //Converting
                                tbl_Donor Donor = documentSnapshot.toObject(tbl_Donor.class);

                                //Adding to list
                                donor_list.add(Donor);
                            }
                            // The adapter was bound over this list before it was filled.
                            ((donor_listview_Adapter) donorListView.getAdapter()).notifyDataSetChanged();

                            //Checking if list is empty
                            if(donor_list.isEmpty()){
                                donorListView.setVisibility(View.GONE);
                                error_message.setText("No result found");
                                error_message.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                            //if not empty progress bar
                            else{
                                progressBar.setVisibility(View.GONE);
                                donorListView.setVisibility(View.VISIBLE);
                            }
                        }
                        // On failure the exception text is shown in place of the list.
                        if (!task.isSuccessful()) {
                            donorListView.setVisibility(View.GONE);
                            error_message.setText(task.getException().getMessage());
                            error_message.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                });

            }
            else{
                // The path taken when no branch built a query: the list is hidden and a retry
                // prompt is shown.
                donorListView.setVisibility(View.GONE);
                error_message.setText("Oops Something went wrong.!\n Try Again");
                error_message.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            //Setting data to listview
            donor_listview_Adapter donor_adapter=new donor_listview_Adapter(SearchDonorActivity.this
                    ,donor_list);
            // The adapter is created right away over the donor_list reference that the callback
            // fills later.
            donorListView.setAdapter(donor_adapter);
        }


    //Filling City Spinner
    private class fillCityAdapter_Async extends AsyncTask<String,Void,List<String>>{

        @Override
        protected void onPreExecute() {
            // The city loading spinner is shown while the city list is looked up.
            loadingCity.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            // The old list still backs the city adapter on the main thread, so city_list is
            // replaced below, not cleared.
            //Getting Iso code of country
            String CountryIso=countriesCodesCities.GetCountryISO(strings[0]);
            // Cities are looked up through the country's ISO code, which is resolved from the
            // displayed name passed in task.execute.
            city_list=countriesCodesCities.GetCities(CountryIso);
            return city_list;
        }

        @Override
        protected void onPostExecute(List<String> strings) {

            // An empty result leaves the city field disabled, because the country click disabled
            // it before this task started.
            if(strings.isEmpty()){
                Log.d("MyTag","List is empty");
            }
            else{
                // The city field gets a new adapter and is enabled only when at least one city was
                // returned.
                city_list=strings;
                //Filling city spinner
                ArrayAdapter cityAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.dropdown,city_list);
                city.setAdapter(cityAdapter);
                // Enabling the city field here is what allows city picks, and through them Filter
                // runs with a city set.
                city.setEnabled(true);
            }
            //Hiding progress_bar
            loadingCity.setVisibility(View.GONE);


        }
    }

    //Filling Countrty spinner
    private class fillCountryAdapter_Async extends AsyncTask<String,Void,List<String>>{

        @Override
        protected List<String> doInBackground(String... strings) {
            // Clears the list built in onCreate, then replaces the field with the list returned by
            // GetAllCountries.
            country_list.clear();
            //Getting Countries
            country_list=countriesCodesCities.GetAllCountries();

            return country_list;
        }


        @Override
        protected void onPostExecute(List<String> s) {
            // The adapter is attached on the main thread in onPostExecute, because views must not
            // be touched from doInBackground.
            ArrayAdapter<String> countryAdapter=new ArrayAdapter<String>(getApplicationContext(),R.layout.dropdown,s);
            country.setAdapter(countryAdapter);
        }
    }


}
