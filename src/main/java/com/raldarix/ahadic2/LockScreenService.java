/*
 * Keeps a LockScreenReceiver registered for screen-on broadcasts while it runs, and drops it in
 * onDestroy. The "start_service" and "stop_service" actions control foreground status and
 * shutdown.
 */
package com.raldarix.ahadic2;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import app.util.NotificationFactory;

public class LockScreenService extends Service {

    private LockScreenReceiver receiver = null;

    public LockScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        receiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Registered at runtime, since screen-on broadcasts are delivered only to receivers
        // registered from code.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            if (intent.getAction().equals("start_service")) {
                // From Android O onward the service goes foreground with this notification ID.
                // stopForeground(true) later removes that notification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(10018, NotificationFactory.getNotification(this));
                }
                if (receiver == null) {
                    receiver = new LockScreenReceiver();
                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    registerReceiver(receiver, filter);
                }
            } else if (intent.getAction().equals("stop_service")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                }
                stopSelf();
            }
        }

        // Asks the system to restart the service after it is killed and to deliver the last intent
        // again.
        return START_REDELIVER_INTENT;
    }
}
