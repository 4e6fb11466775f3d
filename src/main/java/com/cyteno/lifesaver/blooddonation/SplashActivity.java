/*
 * Runs a splash screen that checks connectivity in steps before it opens MainActivity. After a 1 s
 * delay, CheckNetwork asks ConnectivityManager whether a network is connected. After another 0.5
 * s, CheckInternet opens a TCP connection to test real reachability. On success it starts
 * MyService and MainActivity and finishes the splash; any failure leaves a status message on
 * screen, and nothing here tries again.
 */
package com.cyteno.lifesaver.blooddonation;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SplashActivity extends AppCompatActivity {

    TextView message;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Setting up of texView
        message=findViewById(R.id.splash_message);
        message.setText("Checking Network Availability");

        //test
        Log.d("MyTag","Inside Splash");

        //calling Network method
        CheckNetworkAndInternet();

        //test
        Log.d("MyTag","Done");

    }
    private void CheckNetworkAndInternet(){
        Handler handler=new Handler();
        // The Handler posts to the main thread's looper, and AsyncTask.execute must be called from
        // that thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckNetwork task=new CheckNetwork();
                task.execute();
            }
        },1000);
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as unavailable, just like a network
        // that is present but not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    //Checking if network is available or not
    private class CheckNetwork extends AsyncTask<String,Void,String>{

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        boolean isAvailable;
        CheckNetwork(){
            isAvailable=false;
        }
        @Override
        protected String doInBackground(String... params) {
            //test
            Log.d("MyTag","Inside doInBackground");
            if(isNetworkAvailable()){
                // Only the boolean field carries the result; the returned "ok" is not used.
                isAvailable=true;
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {

            //test
            Log.d("MyTag","Inside onPostExecute");
            if(isAvailable){
                message.setText("Checking Internet Services");
                Handler handler=new Handler();
                // The socket check starts only after a network was found, 500 ms after the status
                // text changes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CheckInternet task=new CheckInternet();
                        task.execute();
                    }
                },500);
            }
            else{
                message.setText("No network available");
            }
        }
    }

    //Checking is internet is available or not... if network is available
    private class  CheckInternet extends AsyncTask<String,Void,String>{
        /**
         * Stays null unless the connection test succeeds; onPostExecute uses null to mean failure.
         */
        Intent intent;

        CheckInternet(){
            intent=null;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The service is started from the background thread as soon as the check passes,
            // before the activity intent is built.
            if(isInternetAvailable()){
                //starting services
                startService(new Intent(getBaseContext(), MyService.class));
                //intent for next activity
                intent =new Intent(getApplicationContext(),MainActivity.class);
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
            // finish() removes the splash after MainActivity starts, so the back action does not
            // return to it.
            if(intent!=null){
                startActivity(intent);
                finish();
            }
            else{
                message.setText("Poor internet connection");
            }
        }
    }


    public boolean isInternetAvailable() {
        try {
            // The TCP connect to the address and port (system properties internet.check.host and
            // internet.check.port, by default 8.8.8.8 and 53) waits at most 3000 ms; a timeout or
            // any other exception is treated as no internet.
            int timeoutMs = 3000;
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress(System.getProperty("internet.check.host", "8.8.8.8"), Integer.getInteger("internet.check.port", 53));
            sock.connect(sockaddr,timeoutMs);
            sock.close();
            return true;

        } catch(Exception e){
            return false;
        }
    }
}
