/*
 * Drives the registration, verification, login and forgotten-password screens through helpers
 * inherited from Screens. It checks the toast shown, the activity started and the donor documents
 * stored. The tests pin the order in which each form reports missing fields. They also pin the
 * stored phone format: leading zeros are dropped from the typed digits and the dialing code is put
 * in front. Each helper signs out or opens a fresh screen, so the tests do not depend on one
 * another.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Donor;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends Screens {

    /**
     * Signs out first so registration starts with no user; a null country leaves the country field
     * untouched, to test that message.
     */
    private static RegistrationActivity register(String name, String country, String phone) throws Exception {
        signOut();
        RegistrationActivity registration = open(RegistrationActivity.class);
        type(registration, R.id.editText_name, name);
        if (country != null)
            pick(registration, R.id.editText_country, country);
        type(registration, R.id.editText_phNo, phone);
        click(registration, R.id.btn_continue);
        return registration;
    }

    @Test
    public void signUpStoresTheDonorUnderTheNewAccount() throws Exception {
        // Pakistan with "003001234567" should become "+92" + "3001234567"; the verification screen
        // below shows that number.
        RegistrationActivity registration = register("Ayesha", "Pakistan", "003001234567");
        assertEquals("VerificationActivity", started());
        assertTrue(registration.findViewById(R.id.btn_continue).isEnabled());

        VerificationActivity verification = open(VerificationActivity.class);
        assertEquals("+923001234567", ((TextView) verification.findViewById(R.id.textView_phNo)).getText().toString());
        type(verification, R.id.editText_email, "ayesha@example.com");
        type(verification, R.id.editText_password, "secret1");
        ((Spinner) verification.findViewById(R.id.bloodgroup_spinner)).setSelection(3);
        click(verification, R.id.btn_register);
        assertEquals("MainActivity", started());

        tbl_Donor donor = donor(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Ayesha", donor.getName());
        assertEquals("+923001234567", donor.getPh_no());
        assertEquals("ayesha@example.com", donor.getUsername());
        assertEquals("B-", donor.getBlood_group());
        // A new sign-up stores an empty country until the donor sets a location.
        assertEquals("", donor.getCountry());
        assertTrue(donor.getAvailable());

        // "3001234567" has no leading zeros but builds the same "+923001234567", so registration
        // refuses it and starts nothing.
        register("Other", "Pakistan", "3001234567");
        assertEquals("Phone no already exist", toast());
        assertNull(started());
    }

    @Test
    public void registrationReportsTheFirstMissingField() throws Exception {
        // Each call gets only the first missing field's message, in the order name, country,
        // phone.
        register("", "Pakistan", "300");
        assertEquals("Please Enter Name", toast());
        register("Name", null, "300");
        assertEquals("Enter Country.", toast());
        register("Name", "Pakistan", "");
        assertEquals("Please Enter Phone no.", toast());
        assertNull(started());
    }

    @Test
    public void verificationReportsMissingFieldsAndATakenEmail() throws Exception {
        // The stored account makes the email taken, so the last click reaches Firebase and fails
        // there.
        signUp("taken@example.com", new tbl_Donor("Taken", "+1555001", "taken@example.com", "O+", "", "", true));
        VerificationActivity verification = open(VerificationActivity.class);
        click(verification, R.id.btn_register);
        assertEquals("Enter Email", toast());
        type(verification, R.id.editText_email, "taken@example.com");
        click(verification, R.id.btn_register);
        assertEquals("Enter Password", toast());
        type(verification, R.id.editText_password, "other");
        click(verification, R.id.btn_register);
        assertEquals("The email address is already in use by another account.", toast());
        assertNull(started());
    }

    /**
     * A null country leaves the field empty, to test the "Select Country" message.
     */
    private static void login(String country, String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        if (country != null)
            pick(login, R.id.editText_country, country);
        type(login, R.id.editText_phNo, phone);
        type(login, R.id.editText_password, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void loginSignsADonorInByCountryPhoneAndPassword() throws Exception {
        String uid = signUp("bilal@example.com", new tbl_Donor("Bilal", "+4477001", "bilal@example.com", "A+", "", "", true));
        signOut();
        // "077001" loses its leading zero and gains "+44", matching the stored "+4477001".
        login("United Kingdom", "077001", "secret1");
        assertEquals("MainActivity", started());
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());

        signOut();
        // Without the zero the number still matches, so only the password is at fault.
        login("United Kingdom", "77001", "wrong");
        assertEquals("Wrong Password", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginReportsTheFirstThingWrong() {
        login(null, "1", "p");
        assertEquals("Select Country", toast());
        login("Atlantis", "1", "p");
        assertEquals("Invalid Country", toast());
        login("France", "", "p");
        assertEquals("Enter Phone no.", toast());
        login("France", "1", "");
        assertEquals("Enter Password", toast());
        // France with "999999" passes every form check but matches no stored number.
        login("France", "999999", "p");
        assertEquals("Invalid Phone no.", toast());
        assertNull(started());
    }

    private static ForgetPasswordActivity forget(String country, String phone) {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        if (country != null)
            pick(forget, R.id.editText_country, country);
        type(forget, R.id.editText_phNo, phone);
        click(forget, R.id.btn_reset);
        return forget;
    }

    @Test
    public void forgottenPasswordMailsAKnownDonorOnly() {
        signUp("carla.m@example.com", new tbl_Donor("Carla", "+39333111", "carla.m@example.com", "A-", "", "", true));
        // Italy with "0333111" builds "+39333111", the stored number; the dialog shows the account
        // email partly masked.
        forget("Italy", "0333111");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Password Reset Email sent to : car**.m@example.com",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // One digit off, so no donor matches.
        forget("Italy", "333112");
        assertEquals("Invalid Phone no.", toast());
    }

    @Test
    public void forgottenPasswordReportsTheFirstMissingField() {
        // Messages come in the order country, known country, phone, one per attempt.
        forget(null, "1");
        assertEquals("Select Country", toast());
        forget("Atlantis", "1");
        assertEquals("Invalid Country", toast());
        forget("Italy", "");
        assertEquals("Enter Phone no.", toast());
    }
}
