/*
 * Fills in and submits RequestActivity through the Screens helpers, then reads back the
 * tbl_requests collection, the latest toast and the last started screen. One test expects a
 * complete request to be stored with its phone number rewritten and DonateActivity opened. One
 * expects each missing or unknown field to stop the request with its own toast. One expects
 * DonateActivity to list a stored request and, when nobody is signed in, to offer a login after
 * ten seconds.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Request;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RequestTest extends Screens {

    /**
     * Each call opens a fresh screen, so a toast or stored row can only come from this submission;
     * a null country or city leaves that dropdown untouched.
     */
    private static RequestActivity request(String name, String country, String city, String phone) {
        RequestActivity request = open(RequestActivity.class);
        type(request, R.id.editText_name, name);
        ((Spinner) request.findViewById(R.id.bloodgroup_spinner)).setSelection(6);
        if (country != null)
            pick(request, R.id.editText_country, country);
        if (city != null)
            pick(request, R.id.editText_city, city);
        type(request, R.id.editText_phNo, phone);
        click(request, R.id.btn_request);
        return request;
    }

    @Test
    public void requestIsStoredWithTheFullNumberAndOpensTheRequests() {
        request("Farid", "Afghanistan", "Kabul", "00701234");
        assertEquals("DonateActivity", started());
        List<tbl_Request> stored = stored("tbl_requests", "name", "Farid", tbl_Request.class);
        assertEquals(1, stored.size());
        // The number typed as "00701234" is expected back as "+93701234": the leading zeros give
        // way to Afghanistan's dialling code.
        assertEquals("+93701234", stored.get(0).getPh_no());
        assertEquals("O+", stored.get(0).getBlood_group());
        assertEquals("Afghanistan", stored.get(0).getCountry());
        assertEquals("Kabul", stored.get(0).getCity());
    }

    @Test
    public void requestReportsTheFirstMissingField() {
        request("", "Afghanistan", "Kabul", "1");
        assertEquals("Enter name", toast());
        request("Gul", null, null, "1");
        assertEquals("Enter Country", toast());
        request("Gul", "Afghanistan", null, "1");
        assertEquals("Enter City", toast());
        // A city outside the chosen country counts as missing.
        request("Gul", "Afghanistan", "Paris", "1");
        assertEquals("Enter City", toast());
        request("Gul", "Afghanistan", "Kabul", "");
        assertEquals("Enter Phone no", toast());
        assertNull(started());
        assertTrue(stored("tbl_requests", "name", "Gul", tbl_Request.class).isEmpty());
    }

    @Test
    public void requestsAreListedAndASignedOutUserIsAskedToLogin() throws Exception {
        signOut();
        FirebaseFirestore.getInstance().collection("tbl_requests")
                .add(new tbl_Request("Hamid", "+93700", "Afghanistan", "Herat", "AB+"));
        DonateActivity donate = open(DonateActivity.class);
        ListAdapter adapter = ((ListView) donate.findViewById(R.id.request_listview)).getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getCount(); i++)
            listed |= ((tbl_Request) adapter.getItem(i)).getName().equals("Hamid");
        assertTrue(listed);

        View root = donate.getWindow().getDecorView();
        // The prompt must be absent after nine seconds and shown after ten.
        wait(9);
        assertFalse(texts(root).contains("Please Login"));
        wait(1);
        assertTrue(texts(root).contains("Please Login"));
        root.findViewById(R.id.snackbar_action).performClick();
        assertEquals("LoginActivity", started());
    }
}
