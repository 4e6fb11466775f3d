/*
 * Stand-in for the support library's ActionBarActivity, the old name of AppCompatActivity that
 * RegistrationActivity extends. The support library that still holds it (25.3.1) lacks the
 * generic findViewById that the other screens use; 26 and later have that and dropped this class.
 */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
