/*
 * Runs SplashActivity with its internet check aimed, through two system properties, at a port on
 * this machine, and checks the screen and service it starts or the message it shows. Then it
 * clicks each entry of MainActivity, first signed out and then signed in. A listening port is
 * expected to lead on to MainActivity and MyService, a closed port to a connection message, and no
 * active network to a network message.
 */
package com.cyteno.lifesaver.blooddonation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Screens {

    /** Runs the splash screen with its internet check pointed at a port of this machine. */
    private static String splash(int port) {
        System.setProperty("internet.check.host", "127.0.0.1");
        System.setProperty("internet.check.port", String.valueOf(port));
        SplashActivity splash = open(SplashActivity.class);
        // The clock goes forward in two one-second steps, each followed by idling, so work posted
        // during the first step runs in the second before the message is read.
        wait(1);
        wait(1);
        return ((TextView) splash.findViewById(R.id.splash_message)).getText().toString();
    }

    @Test
    public void splashStartsServiceAndHomeWhenTheInternetAnswers() throws Exception {
        // Port 0 makes the system choose a free port; the socket keeps listening for the whole
        // splash run and is closed afterwards.
        try (ServerSocket listener = new ServerSocket(0)) {
            splash(listener.getLocalPort());
        }
        assertEquals("MainActivity", started());
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void splashReportsNoInternetAndNoNetwork() throws Exception {
        int closedPort;
        // The port is closed again before use, so a connection to it is refused.
        try (ServerSocket listener = new ServerSocket(0)) {
            closedPort = listener.getLocalPort();
        }
        assertEquals("Poor internet connection", splash(closedPort));
        assertNull(started());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same closed port is used again, so only the missing network changes the message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("No network available", splash(closedPort));
    }

    @Test
    public void homeOpensEachScreenAndLoginForDonorScreensWhenSignedOut() throws Exception {
        signOut();
        MainActivity home = open(MainActivity.class);
        int[] entries = {R.id.btn_search, R.id.btn_request, R.id.btn_donate, R.id.btn_login,
                R.id.btn_history, R.id.btn_setting, R.id.btn_change_location};
        String[] screens = {"SearchDonorActivity", "RequestActivity", "DonateActivity", "LoginActivity",
                "LoginActivity", "LoginActivity", "LoginActivity"};
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            assertEquals(screens[i], started());
        }
        signUp("home@example.com", new Database.tbl_Donor("Home", "+1555000", "home@example.com", "A+", "", "", true));
        click(home, R.id.btn_history);
        assertEquals("HistoryActivity", started());
        click(home, R.id.btn_setting);
        assertEquals("SettingActivity", started());
        click(home, R.id.btn_change_location);
        assertEquals("ChangeLocationActivity", started());
    }
}
