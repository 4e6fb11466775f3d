/*
 * Covers the screens that read the signed-in donor: history, setting, change location, and the
 * country and city pickers. Most tests sign up a fresh donor through signedInDonor, open a screen,
 * act on its views, and read Firestore back through donor or stored. idle is called after actions
 * whose results arrive asynchronously, before anything is checked.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Donor;
import Database.tbl_History;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DonorTest extends Screens {

    /**
     * Phone and email are built from the name, so each test's donor is distinct; country and city
     * start empty, as after a real sign-up.
     */
    private static String signedInDonor(String name, boolean available) {
        return signUp(name + "@example.com", new tbl_Donor(name, "+200" + name, name + "@example.com", "O-", "", "", available));
    }

    @Test
    public void historyListsTheDonorsEntriesAndAddsThePickedDateAndUnits() {
        String uid = signedInDonor("Imran", true);
        // Seeds one entry directly in tbl_history, so the screen has something to list on opening.
        FirebaseFirestore.getInstance().collection("tbl_history").add(new tbl_History(uid, new Date(), 1));
        HistoryActivity history = open(HistoryActivity.class);
        ListView list = history.findViewById(R.id.history_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Asks the adapter for the row, and checks the units text that history_listview_Adapter
        // builds.
        TextView units = list.getAdapter().getView(0, null, list).findViewById(R.id.item_units);
        assertEquals("1 units", units.getText().toString());

        click(history, R.id.btn_add_history);
        ((DatePicker) history.dialog.findViewById(R.id.date_picker)).updateDate(2026, Calendar.MARCH, 5);
        ((TextView) history.dialog.findViewById(R.id.units)).setText("2");
        history.dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        // The new entry is expected at index 1, after the seeded one.
        List<tbl_History> stored = stored("tbl_history", "donor_id", uid, tbl_History.class);
        Calendar picked = Calendar.getInstance();
        picked.setTime(stored.get(1).getDonation_date());
        assertEquals(2026, picked.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, picked.get(Calendar.MONTH));
        assertEquals(5, picked.get(Calendar.DAY_OF_MONTH));
        assertEquals(2, stored.get(1).getDonation_units());
    }

    @Test
    public void historyRefusesEmptyOrZeroUnits() {
        String uid = signedInDonor("Javed", true);
        HistoryActivity history = open(HistoryActivity.class);
        click(history, R.id.btn_add_history);
        // Empty and "0" units get the same message; the idle before the second check lets any
        // pending write finish before the store is checked empty.
        history.dialog.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Blood Units", toast());
        ((TextView) history.dialog.findViewById(R.id.units)).setText("0");
        history.dialog.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Enter Blood Units", toast());
        assertTrue(stored("tbl_history", "donor_id", uid, tbl_History.class).isEmpty());
    }

    @Test
    public void settingShowsTheStoredAvailabilityAndWritesAToggleBack() {
        String uid = signedInDonor("Kamal", false);
        SettingActivity setting = open(SettingActivity.class);
        Switch available = setting.findViewById(R.id.availableToDonateSwitch);
        // The donor was stored unavailable, so an unchecked switch shows the screen reads the
        // stored value.
        assertFalse(available.isChecked());
        assertFalse(donor(uid).getAvailable());
        available.performClick();
        idle();
        assertTrue(donor(uid).getAvailable());
    }

    @Test
    public void changeLocationWritesCountryAndCityInLowerCase() {
        String uid = signedInDonor("Laila", true);
        ChangeLocationActivity location = open(ChangeLocationActivity.class);
        pick(location, R.id.editText_country, "Sweden");
        ListAdapter shown = ((AutoCompleteTextView) location.findViewById(R.id.editText_city)).getAdapter();
        int cities = shown.getCount();
        List<Runnable> background = new ArrayList<>();
        // Queues background tasks instead of running them, so the switch to Norway leaves its city
        // load pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        pick(location, R.id.editText_country, "Norway");
        for (Runnable work : background)
            work.run();
        // Running the queued work alone does not change the adapter; the new cities appear only
        // after the main looper idles.
        assertEquals(cities, shown.getCount());
        idle();
        // Restores immediate execution for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pick(location, R.id.editText_city, "Atlantis");
        click(location, R.id.btn_save);
        // The refusal shows as text inside the window, not as a toast, and the stored country
        // stays empty.
        assertTrue(texts(location.getWindow().getDecorView()).contains("Select City"));
        assertEquals("", donor(uid).getCountry());

        pick(location, R.id.editText_city, "Bergen");
        click(location, R.id.btn_save);
        // Saved in lower case, and the screen finishes after saving.
        assertEquals("norway", donor(uid).getCountry());
        assertEquals("bergen", donor(uid).getCity());
        assertTrue(location.isFinishing());
    }

    @Test
    public void changeLocationRefusesAnUnknownCountry() {
        String uid = signedInDonor("Malik", true);
        ChangeLocationActivity location = open(ChangeLocationActivity.class);
        ((TextView) location.findViewById(R.id.editText_country)).setText("Atlantis");
        click(location, R.id.btn_save);
        assertTrue(texts(location.getWindow().getDecorView()).contains("Select Country"));
        assertEquals("", donor(uid).getCountry());
    }

    @Test
    public void changeCountryAndCityLoadTheirListsAndRefuseAnEmptyEntry() {
        ChangeCountryActivity country = open(ChangeCountryActivity.class);
        AutoCompleteTextView countries = country.findViewById(R.id.editText_country);
        assertEquals("Afghanistan", countries.getAdapter().getItem(0));
        click(country, R.id.btn_save);
        assertTrue(texts(country.getWindow().getDecorView()).contains("Please Enter Country"));

        Intent intent = new Intent().putExtra("Country", "France");
        // ChangeCityActivity takes its country from the "Country" extra.
        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, intent).setup().get();
        idle();
        AutoCompleteTextView cities = city.findViewById(R.id.editText_city);
        // Paris is expected first in France's city list once loading has finished.
        assertEquals("Paris", cities.getAdapter().getItem(0));
        click(city, R.id.btn_save);
        assertTrue(texts(city.getWindow().getDecorView()).contains("Please Enter City"));
    }
}
