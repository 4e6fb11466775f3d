package com.cyteno.lifesaver.blooddonation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: SplashActivity under Robolectric, its internet check
 * pointed at a listener on this machine, following each activity that it starts, and prints the
 * screen it ends on. Run it by name: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (ServerSocket listener = new ServerSocket(0)) {
            System.setProperty("internet.check.host", "127.0.0.1");
            System.setProperty("internet.check.port", String.valueOf(listener.getLocalPort()));
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int step = 0; step < 50; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    System.out.println("Started " + next.getComponent().getShortClassName());
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                    screen = controller.setup().get();
                }
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        }
    }
}
