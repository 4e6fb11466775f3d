/*
 * Puts donors straight into tbl_donors, opens SearchDonorActivity and compares its list with what
 * each choice of blood group, country and city should show, counting only this test's names.
 * Places are stored in lower case but picked or typed capitalised, so matching is expected to
 * ignore case. The first test follows picks made in the filter view. The second runs a table of
 * choices through Filter and ends with a city given without a country.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Donor;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchTest extends Screens {

    private static void store(String name, String blood_group, String country, String city, boolean available) {
        FirebaseFirestore.getInstance().collection("tbl_donors")
                .add(new tbl_Donor(name, "+100" + name, name + "@example.com", blood_group, country, city, available));
    }

    /** The listed donors' names among the given ones. */
    private static List<String> listed(SearchDonorActivity search, List<String> among) {
        // Names not in the given list are skipped, so donors stored by other tests in the same
        // collection do not change the result; the adapter's order is kept.
        ListAdapter adapter = ((ListView) search.findViewById(R.id.donors_listview)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String name = ((tbl_Donor) adapter.getItem(i)).getName();
            if (among.contains(name))
                names.add(name);
        }
        return names;
    }

    private static String message(SearchDonorActivity search) {
        return ((TextView) search.findViewById(R.id.error_message)).getText().toString();
    }

    @Test
    public void searchListsTheAvailableDonorsOfTheChosenGroupCountryAndCity() {
        store("Nora", "A+", "norway", "oslo", true);
        store("Olav", "A+", "norway", "oslo", false);
        store("Per", "B+", "norway", "bergen", true);
        store("Stina", "A+", "sweden", "stockholm", true);
        List<String> ours = Arrays.asList("Nora", "Olav", "Per", "Stina");
        SearchDonorActivity search = open(SearchDonorActivity.class);
        ((Spinner) search.findViewById(R.id.spinner_bloodgroup)).setSelection(1);
        idle();
        click(search, R.id.filter);
        pick(search, R.id.editText_country, "Norway");
        pick(search, R.id.editText_city, "Oslo");
        assertEquals(Arrays.asList("Nora"), listed(search, ours));
        // Two more Filter calls must still leave a single Nora, so filtering replaces the list
        // rather than adding to it.
        search.Filter();
        search.Filter();
        idle();
        assertEquals(Arrays.asList("Nora"), listed(search, ours));

        pick(search, R.id.editText_city, "Drammen");
        assertEquals(Arrays.asList(), listed(search, ours));
        assertEquals("No result found", message(search));

        // Stina is expected even though the city field still reads "Drammen", so a new country
        // pick narrows by country alone.
        pick(search, R.id.editText_country, "Sweden");
        assertEquals(Arrays.asList("Stina"), listed(search, ours));
        pick(search, R.id.editText_city, "Stockholm");
        // A second click on the filter button is expected to show every available donor of the
        // chosen group: Nora and Stina, but not Per, who is B+, or the unavailable Olav.
        click(search, R.id.filter);
        assertEquals(Arrays.asList("Nora", "Stina"), listed(search, ours));
    }

    @Test
    public void filterBuildsOneQueryForEachChoiceAndRefusesACityWithoutCountry() {
        store("Sif", "A-", "iceland", "reykjavík", true);
        store("Gunnar", "A-", "iceland", "akureyri", true);
        store("Helga", "O-", "iceland", "reykjavík", true);
        store("Jon", "A-", "iceland", "reykjavík", false);
        List<String> ours = Arrays.asList("Sif", "Gunnar", "Helga", "Jon");
        SearchDonorActivity search = open(SearchDonorActivity.class);
        // Example: position 2 with "Iceland" and no city gives Sif and Gunnar, the available A-
        // donors. It leaves out Helga, who is O-, and Jon, who is unavailable. Position 0 drops
        // the group condition.
        Object[][] cases = {
                {2, "Iceland", "Reykjavík", "[Sif]"},
                {2, "Iceland", "", "[Sif, Gunnar]"},
                {0, "Iceland", "Reykjavík", "[Sif, Helga]"},
                {0, "Iceland", "", "[Sif, Gunnar, Helga]"},
                {2, "", "", "[Sif, Gunnar]"},
                {0, "", "", "[Sif, Gunnar, Helga]"}};
        for (Object[] choice : cases) {
            ((Spinner) search.findViewById(R.id.spinner_bloodgroup)).setSelection((Integer) choice[0]);
            idle();
            type(search, R.id.editText_country, (String) choice[1]);
            type(search, R.id.editText_city, (String) choice[2]);
            search.Filter();
            idle();
            assertEquals(Arrays.toString(choice), choice[3], listed(search, ours).toString());
        }
        type(search, R.id.editText_city, "Reykjavík");
        search.Filter();
        assertEquals("Oops Something went wrong.!\n Try Again", message(search));
    }
}
