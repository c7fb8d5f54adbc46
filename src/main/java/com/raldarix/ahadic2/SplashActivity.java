/*
 * Shows the splash layout for 1.5 seconds, then starts the clipboard popup service and the
 * lock-screen service according to the saved Clipboard and LockScreen preferences, and closes
 * itself. Both services get the start_service action and are started as foreground services on
 * Android O and later, where each must then call startForeground.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.Preferences;

public class SplashActivity extends Activity {
    /**
     * Static handle set in onCreate; the delayed callback reaches the activity through it.
     */
    public static SplashActivity activity;
    private Preferences preferences;

    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Back does nothing while the splash is shown, so the delayed start-up always gets to run.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        preferences = new Preferences(activity);
        // Both preferences are read once, before the delay; LockScreen counts as off when it was
        // never saved.
        final boolean clipboardOn = preferences.getBoolean("Clipboard");
        final boolean lockScreenOn = preferences.getBoolean("LockScreen", false);

        // The handler is created on the main thread and gets the empty message after 1500 ms, so
        // its handleMessage already runs on the UI thread.
        new Handler() {
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(clipboardOn) {
                            Intent intent = new Intent(activity, PopDicService.class);
                            intent.setAction("start_service");
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                        }

                        if(lockScreenOn) {
                            Intent intent = new Intent(activity, LockScreenService.class);
                            intent.setAction("start_service");
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }
                        }

                        // The splash closes whether or not either service was started.
                        activity.finish();
                    }
                });
            }
        }.sendEmptyMessageDelayed(0, 1500);
    }
}
