/*
 * After the device finishes booting, restarts the clipboard pop-up dictionary service and the lock
 * screen service when the user's stored settings enable them. Both settings come from the private
 * "setting" preferences, where the clipboard option defaults to on and the lock screen option to
 * off.
 */
package com.raldarix.ahadic2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

            SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            boolean isClipboard = pref.getBoolean("Clipboard", true);
            boolean isLockScreen = pref.getBoolean("LockScreen", false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // From Android 6.0 the clipboard service also needs overlay permission; if that
                // permission was revoked, the service is not started even with the setting on.
                isClipboard &= Settings.canDrawOverlays(context);
            }

            Log.d("Watch", "isClipboard : " + isClipboard);
            Log.d("Watch", "isLockScreen : " + isLockScreen);

            if(isClipboard){
                Intent it;
                ComponentName pk = new ComponentName(context.getPackageName(),
                        PopDicService.class.getName());
                it= new Intent().setComponent(pk);
                it.setAction("start_service");
                // From Android 8.0 the service is started as a foreground service, which the
                // platform then requires to call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(it);
                } else {
                    context.startService(it); }
            }
            if(isLockScreen){
                Intent it;
                ComponentName pk = new ComponentName(context.getPackageName(),
                        LockScreenService.class.getName());
                it= new Intent().setComponent(pk);
                it.setAction("start_service");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(it);
                } else {
                    context.startService(it);}
            }
        }
    }
}
