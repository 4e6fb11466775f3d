/*
 * Shows a switch that reads and writes the signed-in user's "available" flag in the donor's
 * Firestore document, keyed by user id. getChecked loads the document, attaches the change
 * listener and sets the switch to the stored value; getCheckChanged then writes each later toggle
 * back. The isCheckSet flag is the state the two methods share: it keeps the programmatic
 * setChecked during loading from being written back. If no user is signed in or the load fails,
 * the activity goes back.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Donor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class SettingActivity extends AppCompatActivity {



    /**
     * False until the loaded value has been applied to the switch; while it is false, toggles are
     * not sent to Firestore.
     */
    Boolean isCheckSet;
    ToggleButton SwitchAvailable;
    FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        db=FirebaseFirestore.getInstance();
        // Must be false before getChecked runs, so the first setChecked in the load callback is
        // ignored by getCheckChanged.
        isCheckSet=false;

        getChecked();
    }

    private void getCheckChanged(boolean isChecked) {
       // Example: the document holds available=true and setChecked(true) fires the listener while
       // the flag is still false, so nothing is written; later user taps pass this check.
       if(isCheckSet==true){
           Log.d("MyTag","CheckChanged");
           try{
               FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
               // With no signed-in user, getCurrentUser gives null and getUid throws, which lands
               // in the catch below and leaves the screen.
               String USER_UID = firebaseUser.getUid();
               DocumentReference doc_ref = db.collection("tbl_donors").document(USER_UID);
               // A failed write is reported and the switch turned back, with the flag down so that
               // turning it back writes nothing.
               OnFailureListener failed = new OnFailureListener() {
                   @Override
                   public void onFailure(@NonNull Exception e) {
                       Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                       isCheckSet=false;
                       ((Switch) findViewById(R.id.availableToDonateSwitch)).setChecked(!isChecked);
                       isCheckSet=true;
                   }
               };
               //checking if switch checked or not
               if (isChecked) {
                   Log.d("MyTag", "isChecked");
                   // Only the "available" field is updated; the success listener just logs, and
                   // a failure goes to failed.
                   doc_ref.update("available", true)
                           .addOnSuccessListener(new OnSuccessListener<Void>() {
                               @Override
                               public void onSuccess(Void aVoid) {
                                   Log.d("MyTag", "Done");
                               }
                           }).addOnFailureListener(failed);
               } else {
                   Log.d("MyTag", "notChecked");
                   doc_ref.update("available", false).addOnSuccessListener(new OnSuccessListener<Void>() {
                       @Override
                       public void onSuccess(Void aVoid) {
                           Log.d("MyTag", "Done");
                       }
                   }).addOnFailureListener(failed);
               }
           }catch (Exception ex){
               // Any exception thrown while building the update closes the settings screen through
               // the back action.
               onBackPressed();
           }
       }
    }

    private void getChecked(){

        try{
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // The document id is the Firebase Auth uid, the same key getCheckChanged writes to.
            String USER_UID = firebaseUser.getUid();

            // If the read fails, its error is shown and the activity goes back, as below.
            db.collection("tbl_donors").document(USER_UID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // A missing document gives a null donor, so donor.getAvailable() throws below
                    // and the catch path runs.
                    tbl_Donor donor=documentSnapshot.toObject(tbl_Donor.class);

                    //Getting Switch
                    Switch SwitchAvailable = findViewById(R.id.availableToDonateSwitch);
                    // The listener is attached before the stored value is applied, so setChecked
                    // does fire it; isCheckSet, which is still false at that point, stops the
                    // write.
                    try{
                        //setting on check listener
                        SwitchAvailable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                getCheckChanged(isChecked);
                            }
                        });

                        //setting if available or not
                        if (donor.getAvailable()) {
                            Log.d("MyTag", "Available");
                            SwitchAvailable.setChecked(true);
                        } else if (!donor.getAvailable()) {
                            Log.d("MyTag", "Not Available");
                            SwitchAvailable.setChecked(false);
                        }
                        //set check isSet flag to true
                        isCheckSet=true;
                    }
                    catch (Exception e){
                        Log.d("MyTag","Exception : "+e.getMessage());
                        // The flag is raised before setChecked(true) here, so if that call changes
                        // the switch, the listener writes available=true to the document.
                        isCheckSet=true;
                        SwitchAvailable.setChecked(true);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            });

        }catch (Exception e){
            Log.d("MyTag",e.getMessage());
            // Reached when there is no signed-in user or the read could not be started: the error
            // is logged and the activity goes back.
            onBackPressed();
        }



    }





}
