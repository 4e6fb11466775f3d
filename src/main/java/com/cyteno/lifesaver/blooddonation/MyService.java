package com.cyteno.lifesaver.blooddonation;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SplashActivity once the internet check passes; it does nothing more and binds to
 * nothing.
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
