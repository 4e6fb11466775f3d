package com.cyteno.lifesaver.blooddonation;

import Database.tbl_Donor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: screens built and run by Robolectric, AsyncTasks run in line, and
 * donors made through the stand-ins. The stand-ins keep their state for the whole run, so each
 * test makes its own data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {

    @Before
    public void runAsyncTasksInLine() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types into a dropdown field and picks the text, as a user picks from its list. */
    static void pick(Activity activity, int id, String text) {
        AutoCompleteTextView field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
        if (field.getOnItemClickListener() != null)
            field.getOnItemClickListener().onItemClick(null, field, 0, 0);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The app screen that was started last, or null when none was. */
    static String started() {
        String screen = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (next.getComponent() != null)
                screen = next.getComponent().getShortClassName().substring(1);
        return screen;
    }

    /** Every visible TextView text under the screen's windows, e.g. a Snackbar's. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Signs a new donor up and in, as VerificationActivity leaves it; returns the uid. */
    static String signUp(String email, tbl_Donor donor) {
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
                .getResult().getUser().getUid();
        FirebaseFirestore.getInstance().collection("tbl_donors").document(uid).set(donor);
        return uid;
    }

    static tbl_Donor donor(String uid) {
        return FirebaseFirestore.getInstance().collection("tbl_donors").document(uid).get()
                .getResult().toObject(tbl_Donor.class);
    }

    static <T> List<T> stored(String collection, String field, Object value, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection(collection)
                .whereEqualTo(field, value).get().getResult())
            found.add(document.toObject(type));
        return found;
    }

    /** Nobody signed in: the sign-in stand-in has no sign-out that the app calls. */
    static void signOut() throws Exception {
        Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
    }
}
