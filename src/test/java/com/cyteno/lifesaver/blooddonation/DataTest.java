/*
 * Checks the CountriesCodesCities lookups, the city lists, Custom_Dropdown filtering and Utilities
 * capitalization against the app's own data. It uses the Robolectric application as its context.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.CountriesCodesCities;
import Database.Utilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DataTest extends Screens {

    private final CountriesCodesCities data = new CountriesCodesCities(RuntimeEnvironment.getApplication());

    @Test
    public void countriesAreMatchedIgnoringCaseAndUnknownOnesGiveNothing() {
        List<String> countries = data.GetAllCountries();
        assertEquals("Afghanistan", countries.get(0));
        // The country and dialing-code lists run in parallel: they have the same size, and index 0
        // pairs Afghanistan with "+93".
        assertEquals(countries.size(), data.GetDialingCodes().size());
        assertEquals("+93", data.GetDialingCodes().get(0));
        // Lookups ignore case; an unknown country gives empty strings and false, not null.
        assertEquals("PK", data.GetCountryISO("pAKISTAN"));
        assertEquals("+92", data.GetDialingCode("pakistan"));
        assertTrue(data.isCountryAvailable("PAKISTAN"));
        assertEquals("", data.GetCountryISO("Atlantis"));
        assertEquals("", data.GetDialingCode("Atlantis"));
        assertFalse(data.isCountryAvailable("Atlantis"));
    }

    @Test
    public void citiesComeFromTheFileOfTheCodesFirstLetter() {
        assertTrue(data.GetCities("PK").contains("Lahore"));
        assertTrue(data.GetCities("LB").contains("Beirut"));
        // City matching ignores case; a city of another country, or any city of an unknown
        // country, is refused.
        assertTrue(data.isCityAvailable("Pakistan", "lahore"));
        assertFalse(data.isCityAvailable("Pakistan", "Beirut"));
        assertFalse(data.isCityAvailable("Atlantis", "Lahore"));
    }

    @Test
    public void dropdownKeepsTheItemsThatStartWithTheTypedTextIgnoringCase() {
        // A mutable list is needed, because filtering rewrites this same list, as the assertions
        // on items show.
        List<String> items = new ArrayList<>(Arrays.asList("Canada", "Cameroon", "Africa"));
        Custom_Dropdown dropdown = new Custom_Dropdown(open(MainActivity.class), items);
        // "cA" keeps Canada and Cameroon and drops Africa, even though Africa contains "ca":
        // matching is only at the start of each item, and case is ignored.
        dropdown.getFilter().filter("cA");
        // Lets the filter's asynchronous result publish before checking.
        idle();
        assertEquals(Arrays.asList("Canada", "Cameroon"), items);
        // Nothing starts with "x", yet the count stays 2: an empty result leaves the previous
        // items in place.
        dropdown.getFilter().filter("x");
        idle();
        assertEquals(2, dropdown.getCount());
        // Africa, dropped by the first filter, comes back, so filtering runs over the original
        // items rather than the current list.
        dropdown.getFilter().filter("a");
        idle();
        assertEquals(Arrays.asList("Africa"), items);
        assertEquals("Lahore", new Utilities().makeFirstLatterUpperCase("lahore"));
    }
}
