/*
 * Answers country and city lookups from JSON files bundled as app assets. Country lookups read
 * country_codes.json, whose "countryCodes" array holds objects with "country_name", "country_code"
 * and "dialling_code". City lookups read one per-letter cities_*.json file, chosen by the first
 * character of an ISO code, whose "cities" array holds objects with "country" and "name". Every
 * public call opens and parses its file again, so nothing is cached between calls. JSON errors are
 * logged and swallowed, and the caller gets whatever was built before the error: an empty string,
 * a partial list or false.
 */
package Database;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesCodesCities {
    /**
     * Opens the asset files, so it must stay usable for as long as lookups run.
     */
    Context context;
    /**
     * Written and returned by getCity_JsonData. getCountry_JsonData declares a local of the same
     * name and never touches this field.
     */
    String json;


    public CountriesCodesCities(Context con){
        context=con;
    }

    /**
     * Returns every "country_name" in file order. A JSONException part-way through returns the
     * names collected before it, so the list can be partial.
     */
    public List<String> GetAllCountries(){
        List<String> country_list = new ArrayList<>();

        try{
            country_list.clear();
            JSONObject obj=new JSONObject(getCountry_JsonData());

            JSONArray m_jArry = obj.getJSONArray("countryCodes");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String value = jo_inside.getString("country_name");
                country_list.add(value);
            }

        }
        catch (JSONException e) {
            Log.d("MyTag", "Exception : " + e.getMessage() );
        }
        return country_list;
    }

    /**
     * Returns the "country_code" of the first entry whose name equals CountryName ignoring case,
     * or "" when none matches or parsing fails. A null CountryName throws from toLowerCase, and
     * the JSONException handler does not catch that.
     */
    public String GetCountryISO(String CountryName){

        String CountryISO="";
        try{
            JSONObject obj=new JSONObject(getCountry_JsonData());

            JSONArray m_jArry = obj.getJSONArray("countryCodes");
            Log.d("MyTag","Data Count " + m_jArry.length());
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String value = jo_inside.getString("country_name");
                // Both sides are lower-cased with the default locale, so "SPAIN" matches "Spain".
                if(value.toLowerCase().equals(CountryName.toLowerCase())){
                    CountryISO=jo_inside.getString("country_code");
                    // Stopping here keeps the first match when names repeat.
                    break;
                }
            }
        }
        catch (JSONException e) {
            Log.d("MyTag", "Exception : " + e.getMessage() );
        }

        return CountryISO;
    }

    /**
     * Keeps the "name" of every entry whose "country" equals CountryISO, from the file picked by
     * its first character. For example, "DE" selects 'D', reads cities_d.json and keeps only
     * entries with country "DE". Every entry in that file is scanned, and count records how many
     * for the log.
     */
    public List<String> GetCities(String CountryISO){
        Boolean isFound= false;
        int count=0;
        List<String> cities_list= new ArrayList<>();
        try{
            cities_list.clear();
            Log.d("MyTag", "Reading Data" );

            // An empty CountryISO, for example from a failed GetCountryISO, has no city file and
            // gives no cities.
            if(CountryISO.isEmpty()) return cities_list;
            // Only the first character picks the file. The per-letter files exist only for
            // upper-case letters A to Z.
            JSONObject obj=new JSONObject(getCity_JsonData(CountryISO.charAt(0)));
            JSONArray m_jArry = obj.getJSONArray("cities");
            Log.d("MyTag","Entries : " + m_jArry.length());
            for (int i = 0; i < m_jArry.length(); i++) {
                count++;
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                // This is an exact, case-sensitive match on the code, unlike the name lookups in
                // this class.
                if(jo_inside.getString("country").equals(CountryISO)) {
                    String value = jo_inside.getString("name");
                    cities_list.add(value);
                    isFound=true;
                }
                else if(isFound){}

            }
        }
        catch (JSONException e) {
            Log.d("MyTag", "Exception : " + e.getMessage() );
        }
        Log.d("MyTag","Returned after :" + count);
        return cities_list;
    }

    /**
     * Works like GetCountryISO but returns the matched entry's "dialling_code". It gives "" when
     * no name matches or parsing fails.
     */
    public String GetDialingCode(String CountryName){
        String DialingCode="";
        try{
            JSONObject obj=new JSONObject(getCountry_JsonData());

            JSONArray m_jArry = obj.getJSONArray("countryCodes");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String value = jo_inside.getString("country_name");
                if(value.toLowerCase().equals(CountryName.toLowerCase())){
                    DialingCode=jo_inside.getString("dialling_code");
                    break;
                }
            }
        }
        catch (JSONException e) {
            Log.d("MyTag", "Exception : " + e.getMessage());
        }
        return DialingCode;
    }

    /**
     * True only when a name matches CountryName ignoring case and that entry can be read without a
     * JSONException.
     */
    public boolean isCountryAvailable(String CountryName){
        boolean status=false;
        try {
            JSONObject obj = new JSONObject(getCountry_JsonData());

            JSONArray m_jArry = obj.getJSONArray("countryCodes");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String value = jo_inside.getString("country_name");
                if (value.toLowerCase().equals(CountryName.toLowerCase())) {
                    // getString throws JSONException when the matched entry lacks "dialling_code".
                    // That skips status = true, so such a country counts as unavailable.
                    jo_inside.getString("dialling_code");
                    status = true;
                    break;
                }
            }
        } catch (JSONException e) {
            Log.d("MyTag", "Exception : " + e.getMessage());
        }
        return status;
    }

    /**
     * Resolves the country to its ISO code and compares the city case-insensitively against that
     * country's city list. An unknown country gives an empty ISO and so no cities.
     */
    public boolean isCityAvailable(String CountryName, String CityName){
        boolean status=false;
        // Costs two asset reads: the country file to get the ISO code, then the per-letter city
        // file.
        String CountryISO=GetCountryISO(CountryName);
        List<String> cities=GetCities(CountryISO);
        for(String city : cities){
            // Names compare ignoring case, and the first match ends the loop.
            if(city.toLowerCase().equals(CityName.toLowerCase())){
                Log.d("MyTag","Matched : " + city.toLowerCase() + " and " + CityName.toLowerCase() );
                status=true;
                break;
            }
        }

        return status;
    }

    /**
     * Returns every "dialling_code" in file order, partial if a JSONException occurs. When both
     * complete, index i here belongs to the same country as index i in GetAllCountries, because
     * both walk the same array.
     */
    public List<String> GetDialingCodes(){
        List<String> codes_list = new ArrayList<>();

        try{
            codes_list.clear();
            JSONObject obj=new JSONObject(getCountry_JsonData());

            JSONArray m_jArry = obj.getJSONArray("countryCodes");
            Log.d("MyTag","Data Count " + m_jArry.length());
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);

                String value = jo_inside.getString("dialling_code");
                codes_list.add(value);
            }
        }
        catch (JSONException e) {
            Log.d("MyTag", "Exception : " + e.getMessage() );
        }
        return codes_list;
    }

    /**
     * Reads all of country_codes.json into one buffer sized by available() and decodes it as
     * UTF-8. On IOException it prints the stack trace and returns null.
     */
    private String getCountry_JsonData() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("country_codes.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return json;
    }

    /**
     * Maps the first character of an ISO code to one cities_*.json asset per upper-case letter A
     * to Z. It reads and decodes the file the same way as getCountry_JsonData, storing the text in
     * the json field before returning it.
     */
    private String getCity_JsonData(char firstLatter) {
        Log.d("MyTag","First Later : " + firstLatter);
        try {
            InputStream is;
            switch (firstLatter){
                case 'A':{
                        is = context.getAssets().open("cities_a.json");
                            break;
                }
                case 'B':
                {
                    is = context.getAssets().open("cities_b.json");
                        break;
                }
                case 'C':{
                    is = context.getAssets().open("cities_c.json");
                        break;
                }
                case 'D':{
                    is = context.getAssets().open("cities_d.json");
                        break;
                }
                case 'E':{
                    is = context.getAssets().open("cities_e.json");
                        break;
                }
                case 'F':{
                    is = context.getAssets().open("cities_f.json");
                        break;
                }
                case 'G':{
                    is = context.getAssets().open("cities_g.json");
                        break;
                }
                case 'H':{
                    is = context.getAssets().open("cities_h.json");
                        break;
                }
                case 'I':{
                    is = context.getAssets().open("cities_i.json");
                        break;
                }
                case 'J':{
                    is = context.getAssets().open("cities_j.json");
                        break;
                }
                case 'K':{
                    is = context.getAssets().open("cities_k.json");
                        break;
                }
                case 'L':{
                    is = context.getAssets().open("cities_L.json");
                        break;
                }
                case 'M':{
                    is = context.getAssets().open("cities_m.json");
                        break;
                }
                case 'N':{
                    is = context.getAssets().open("cities_n.json");
                        break;
                }
                case 'O':{
                    is = context.getAssets().open("cities_o.json");
                        break;
                }
                case 'P':{
                    is = context.getAssets().open("cities_p.json");
                        break;
                }
                case 'Q':{
                    is = context.getAssets().open("cities_q.json");
                        break;
                }
                case 'R':{
                    is = context.getAssets().open("cities_r.json");
                        break;
                }
                case 'S':{
                    is = context.getAssets().open("cities_s.json");
                        break;
                }
                case 'T':{
                    is = context.getAssets().open("cities_t.json");
                        break;
                }
                case 'U':{
                    is = context.getAssets().open("cities_u.json");
                        break;
                }
                case 'V':{
                    is = context.getAssets().open("cities_v.json");
                        break;
                }
                case 'W':{
                    is = context.getAssets().open("cities_w.json");
                        break;
                }
                case 'X':{
                    is = context.getAssets().open("cities_x.json");
                        break;
                }
                case 'Y':{
                    is = context.getAssets().open("cities_y.json");
                        break;
                }
                case 'Z':{
                    is = context.getAssets().open("cities_z.json");
                        break;
                }
                default:
                    is= null;
                        break;
            }
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();

        }
        return json;
    }
}
