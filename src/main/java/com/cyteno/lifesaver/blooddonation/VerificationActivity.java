/*
 * Takes the name and full phone number that RegistrationActivity saved in the "RegistrationData"
 * preferences, and shows the number. On register it checks the email and password, creates the
 * Firebase Auth account, and then writes the donor document. The Firestore write starts only
 * inside the Auth callback, because the document id is the new account's uid. A failure at either
 * step goes to register_failed, which shows the exception's message and re-enables the form.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Donor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Arrays;

/**
 * Finishes the sign-up that RegistrationActivity begins: creates the account and writes the donor
 * as tbl_donors/uid, with no country or city yet and available to donate.
 */
public class VerificationActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate; phoneNo already holds the dialing code, for example "+923001234567"
     * in AccountTest.
     */
    String name, phoneNo;
    EditText editText_email, editText_password;
    Spinner bloodgroup_spinner;
    ProgressBar progress_undergoing;
    Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences sharedPreferences = getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
        // Missing keys give empty strings, which would then be written into the donor document
        // unchanged.
        name = sharedPreferences.getString("name", "");
        phoneNo = sharedPreferences.getString("phoneNo", "");
        ((TextView) findViewById(R.id.textView_phNo)).setText(phoneNo);

        editText_email = findViewById(R.id.editText_email);
        editText_password = findViewById(R.id.editText_password);
        bloodgroup_spinner = findViewById(R.id.bloodgroup_spinner);
        progress_undergoing = findViewById(R.id.progress_undergoing);
        btn_register = findViewById(R.id.btn_register);
        progress_undergoing.setVisibility(View.GONE);

        // The list order fixes spinner positions: AccountTest selects position 3 and expects "B-"
        // to be stored.
        ArrayAdapter<String> bloodgroup_Adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item,
                Arrays.asList("A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"));
        bloodgroup_spinner.setAdapter(bloodgroup_Adapter);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register_clicked();
            }
        });
    }

    /**
     * Checks only for empty email and password, email first; a badly formed or taken email is
     * reported by Firebase through register_failed.
     */
    private void register_clicked() {
        final String email = editText_email.getText().toString();
        String password = editText_password.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "Enter Email", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_SHORT).show();
        } else {
            progress_undergoing.setVisibility(View.VISIBLE);
            btn_register.setEnabled(false);
            // Read before the asynchronous calls, so the stored group is the one selected at the
            // moment of the click.
            final String blood_group = bloodgroup_spinner.getSelectedItem().toString();
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // A creation failure, such as an email already in use, shows
                            // Firebase's own message; AccountTest expects "The email address is
                            // already in use by another account."
                            if (!task.isSuccessful()) {
                                register_failed(task);
                                return;
                            }
                            // Using the uid as the document id lets screens fetch the signed-in
                            // donor's document directly, as DonorTest does through donor(uid).
                            String uid = task.getResult().getUser().getUid();
                            Log.d("MyTag", "Account created : " + uid);
                            // Country and city stay empty until the donor sets them on Change Location.
                            tbl_Donor donor = new tbl_Donor(name, phoneNo, email, blood_group, "", "", true);
                            // set writes the whole document at that id, creating it or replacing
                            // any existing one.
                            FirebaseFirestore.getInstance().collection("tbl_donors").document(uid).set(donor)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                                finish();
                                            } else {
                                                register_failed(task);
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Shared by both callbacks, so it takes the task as Task<?> and reads the message from its
     * exception.
     */
    private void register_failed(Task<?> task) {
        Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
        progress_undergoing.setVisibility(View.GONE);
        btn_register.setEnabled(true);
    }
}
