/*
 * Decides, on each screen-on broadcast, whether to launch LockScreenActivity. It compares the time
 * since "LockScreenShowTime", which the activity writes in onCreate, with a threshold chosen by
 * the "LockScreenInterval" preference. It also skips the early-morning window.
 */
package com.raldarix.ahadic2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.util.Preferences;

public class LockScreenReceiver extends BroadcastReceiver {

    private Preferences preferences;
    private boolean isIdle;

    public LockScreenReceiver() {
        new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNo) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        isIdle = true;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        isIdle = false;
                        break;
                }
            }
        };
    }

    public void onReceive(Context context, Intent intent) {
        // Preferences are read fresh on every broadcast, so a change to the interval setting
        // applies at the next screen-on.
        preferences = new Preferences(context);

        int lockScreenInterval = preferences.getInt("LockScreenInterval");
        long lockScreenShowTime = preferences.getLong("LockScreenShowTime");
        long currentTimestamp = System.currentTimeMillis();
        boolean permitShow = true;

        // Interval 0 always shows. Intervals 1 to 5 need 30 minutes, 1, 3 and 6 hours, and 1 day,
        // and any other value leaves permitShow true. A stored show time of 0 passes every
        // interval.
        if (lockScreenInterval == 0) {
            permitShow = true;
        } else if (lockScreenInterval == 1) {
            if (lockScreenShowTime == 0 || TimeUnit.MILLISECONDS.toMinutes(currentTimestamp - lockScreenShowTime) >= 30) {
                permitShow = true;
            } else {
                permitShow = false;
            }
        } else if (lockScreenInterval == 2) {
            // TimeUnit truncates. For example, 59 minutes gives toHours of 0, so interval 2 blocks
            // until a full hour has passed.
            if (lockScreenShowTime == 0 || TimeUnit.MILLISECONDS.toHours(currentTimestamp - lockScreenShowTime) >= 1) {
                permitShow = true;
            } else {
                permitShow = false;
            }
        } else if (lockScreenInterval == 3) {
            if (lockScreenShowTime == 0 || TimeUnit.MILLISECONDS.toHours(currentTimestamp - lockScreenShowTime) >= 3) {
                permitShow = true;
            } else {
                permitShow = false;
            }
        } else if (lockScreenInterval == 4) {
            if (lockScreenShowTime == 0 || TimeUnit.MILLISECONDS.toHours(currentTimestamp - lockScreenShowTime) >= 6) {
                permitShow = true;
            } else {
                permitShow = false;
            }
        } else if (lockScreenInterval == 5) {
            if (lockScreenShowTime == 0 || TimeUnit.MILLISECONDS.toDays(currentTimestamp - lockScreenShowTime) >= 1) {
                permitShow = true;
            } else {
                permitShow = false;
            }
        }

        // Not shown between 05:00 and 07:00
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (permitShow && (hour < 5 || 7 <= hour)) {
            // Only the screen-on action launches. NEW_TASK is required to start an activity from a
            // non-activity context.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Intent i = new Intent(context, LockScreenActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                context.startActivity(i);
            }
        }
    }

}
