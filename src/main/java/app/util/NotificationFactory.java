/*
 * Builds the ongoing-service notification once and caches it, so later calls return the same
 * instance whatever context they pass. On Android O and later it first registers the notification
 * channel, because the builder needs a channel id there. Tapping the notification opens
 * MainActivity, and its one action opens MainActivity with the Kind extra set to SETTING.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;

public class NotificationFactory {

    /**
     * Shared by all callers for the life of the process; nothing here resets it, so changes to the
     * builder code take effect only in a new process.
     */
    private static Notification cachedNotification = null;

    public static Notification getNotification(Context context) {
        if (cachedNotification == null) {
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mNotificationChanal = new NotificationChannel("AHA_ENGLISH_SERVICE", "보카랩 서비스", NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mNotificationChanal);
                builder = new NotificationCompat.Builder(context, "AHA_ENGLISH_SERVICE");
            }
            else {
                builder = new NotificationCompat.Builder(context);
            }
            Intent showIntent = new Intent(context, MainActivity.class);
            showIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingShowIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pendingShowIntent = PendingIntent.getActivity(context, 1, showIntent, PendingIntent.FLAG_IMMUTABLE); else pendingShowIntent = PendingIntent.getActivity(context, 1, showIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Intent settingIntent = new Intent(context, MainActivity.class);
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            settingIntent.putExtra("Kind", "SETTING");
            PendingIntent pendingSettingIntent;
            // Request codes 1 and 2 keep the two PendingIntents apart. Both target MainActivity,
            // and intent matching ignores extras, so with the same code they would resolve to one
            // PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pendingSettingIntent = PendingIntent.getActivity(context, 2, settingIntent, PendingIntent.FLAG_IMMUTABLE); else pendingSettingIntent = PendingIntent.getActivity(context, 2, settingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setSmallIcon(R.drawable.ic_popdic).setContentTitle("보카랩 서비스").setContentText("팝 렉시콘이나 잠금화면 단어장이 실행중입니다.").setContentIntent(pendingShowIntent);
            builder.addAction(0, "설정하기", pendingSettingIntent);
            cachedNotification = builder.build();
        }
        return cachedNotification;
    }
}
