/*
 * Lists the signed-in donor's donation records from the Firestore tbl_history collection and lets
 * the donor add one through a dialog with a date picker and a blood units field. The dialog is
 * built once in onCreate, opened by the floating button, and closed by Cancel or after a save.
 * populateListView runs on each onStart and again after each save attempt, querying the records
 * whose donor_id is the current user's uid. btn_save_clicked validates the units, builds the date
 * and writes a new tbl_History.
 */
package com.cyteno.lifesaver.blooddonation;

import Database.tbl_History;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    ListView listView_history;
    List<tbl_History> history_list;
    DatePicker datePicker;
    Button btn_save,btn_cancel;
    EditText units;
    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * The user is read once in onCreate, and both the query and each new record use its uid, so a
     * signed-in user is required.
     */
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        View dialogView = getLayoutInflater().inflate(R.layout.history_dialogbox, null);
        dialogBuilder = new AlertDialog.Builder(this);
        btn_save = dialogView.findViewById(R.id.btn_save);
        btn_cancel = dialogView.findViewById(R.id.btn_cancel);
        units = dialogView.findViewById(R.id.units);

        FloatingActionButton fab = findViewById(R.id.btn_add_history);
        user = FirebaseAuth.getInstance().getCurrentUser();

        listView_history = findViewById(R.id.history_listview);
        history_list = new ArrayList<tbl_History>();
        datePicker = dialogView.findViewById(R.id.date_picker);

        dialogBuilder.setView(dialogView);
        // One dialog instance is reused, so the picked date and the units entered are still there
        // the next time it opens.
        dialog = dialogBuilder.create();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_save_clicked();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        populateListView();
    }

    private void populateListView(){

        Log.d("MyTag","populateListView");
        String userID = user.getUid();

        Log.d("MyTag","user got :"+userID);
        // The list is cleared before the query. The success callback then appends the user's
        // records and sets a fresh adapter, even when none were found.
        history_list.clear();

        db.collection("tbl_history").whereEqualTo("donor_id",userID).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        for (DocumentSnapshot data: documentSnapshots){
                            // Each document becomes a tbl_History, mapped by field name.
                            tbl_History History = data.toObject(tbl_History.class);
                            history_list.add(History);
                        }
                        Log.d("MyTag","Outside for");

                        history_listview_Adapter history_adapter;
                        history_adapter = new history_listview_Adapter(HistoryActivity.this, history_list);
                        Log.d("MyTag","Setting Adapter");
                        listView_history.setAdapter(history_adapter);
                    }
                });

    }

    private void btn_save_clicked(){
        // The button stays disabled until the input is rejected or the write completes, so further
        // clicks can't add a duplicate record while one is pending.
        btn_save.setEnabled(false);

        Log.d("MyTag","Save_btn_clicked");
        int day = datePicker.getDayOfMonth();
        Log.d("MyTag","Day: "+day);
        // DatePicker months start at 0, so one is added here for the logs and taken off again when
        // the Date is built.
        int month = datePicker.getMonth()+1;
        Log.d("MyTag","Month: "+month);
        int year = datePicker.getYear();
        Log.d("MyTag","Year: "+year);

        // Empty units and counts below 1 are both rejected with the same message, and the button
        // is enabled again.
        if (TextUtils.isEmpty(units.getText())) {
            Toast.makeText(getApplicationContext(), "Enter Blood Units", Toast.LENGTH_SHORT).show();
            btn_save.setEnabled(true);
        }
        else if (Integer.parseInt(units.getText().toString()) < 1) {
            Toast.makeText(getApplicationContext(), "Enter Blood Units", Toast.LENGTH_SHORT).show();
            btn_save.setEnabled(true);
        }
        else {
            final Date date, current_date;
            current_date = new Date();

            Log.d("MyTag","Current Date : "+current_date);

            // The Date starts from the current moment, so it keeps the current time of day along
            // with the picked day, month and year. For example, 15 March 2020 is set as day 15,
            // month 2 and year 120.
            date = new Date();
            date.setDate(day);
            // java.util.Date counts months from 0 and years from 1900.
            date.setMonth(month - 1);
            date.setYear(year - 1900);

            // The record holds the uid, the date and the parsed unit count.
            tbl_History history = new tbl_History(user.getUid(),date,Integer.parseInt(units.getText().toString()));
            db.collection("tbl_history").add(history)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (!task.isSuccessful())
                                Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            // Runs whether or not the write succeeded, a failure being reported
                            // first: the button is enabled again, the dialog closes and the list
                            // reloads.
                            btn_save.setEnabled(true);
                            dialog.dismiss();
                            populateListView();
                        }
                    });

        }
    }

}
