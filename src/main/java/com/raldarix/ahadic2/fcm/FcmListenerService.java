/*
 * Handles incoming push data messages and token refreshes. Each message carries title, message and
 * kind strings plus a JSON object in extra. A NOTIFY message is dropped unless its member number
 * matches the one saved in preferences. A BATTLE message opens the battle dialog directly while
 * the main screen is in front. Otherwise the message becomes a system notification that reopens
 * the main screen with the payload's extras, and a refreshed token is passed to the live main
 * activity, if any, and then saved.
 */
package com.raldarix.ahadic2.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.raldarix.ahadic2.BattleDialogActivity;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import app.util.Preferences;

public class FcmListenerService extends FirebaseMessagingService {

	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String Title = data.get("title");
        String Message = data.get("message");
        String Kind = data.get("kind");
        
        JsonParser parser = new JsonParser();
		// The extra field must hold a JSON object, and which of its members are read depends on
		// the kind: MemNo, BtNo and OppNo for BATTLE, or MemNo and WordCnt for NOTIFY.
		JsonObject jObj = parser.parse(remoteMessage.getData().get("extra")).getAsJsonObject();
        
        Preferences pref = new Preferences(getApplicationContext());
        // The MemNo saved in preferences identifies the member on this device, and a NOTIFY push
        // addressed to a different member stops below with nothing shown.
        String MemNo = pref.getString("MemNo");

        if(Kind.equals("NOTIFY")){
        	if(!MemNo.equals(jObj.get("MemNo").getAsString())) return;
        }

        if(MainActivity.IsFront==true && Kind.equals("BATTLE")) {
            String btNo =jObj.get("BtNo").getAsString();
            String otherNo = jObj.get("OppNo").getAsString();
            String memNo = jObj.get("MemNo").getAsString();

            Intent intent = new Intent(MainActivity.activity, BattleDialogActivity.class);
            // startActivity is called on the service context, not on an activity, so the new-task
            // flag is required to launch the dialog from here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Case", 8);
            intent.putExtra("BtNo", btNo);
            intent.putExtra("MemNo", memNo);
            intent.putExtra("OppNo", otherNo);

            startActivity(intent);
            return;
        }

        // 단말에 알림을 등록하는 처리 부분
        int icon = R.drawable.ic_aha;
        // The id doubles as the PendingIntent request code: 10012 for NOTIFY, 10011 for BATTLE and
        // 0 for any other kind, so a newer message of the same kind replaces the notification
        // already shown and its pending intent.
        int notificationId = 0;

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Kind", Kind);

        if (Kind.equals("NOTIFY")) {
			intent.putExtra("WordCnt", jObj.get("WordCnt").getAsInt());
            notificationId = 10012;
        } else if (Kind.equals("BATTLE")) {
            String btNo =jObj.get("BtNo").getAsString();
            String otherNo = jObj.get("OppNo").getAsString();
            String memNo = jObj.get("MemNo").getAsString();
            intent.putExtra("BtNo", btNo);
            intent.putExtra("OppNo", otherNo);
            intent.putExtra("MemNo", memNo);
            notificationId = 10011;
        }

        PendingIntent appIntent;
        // From M on the intent is immutable. Every version cancels any pending intent with the
        // same request code so the new extras are used.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			appIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);  
		} else {
			appIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);  
		}
        
        Notification notification = null;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // The channel must be registered before posting on O and later. Registering it again
            // with the same id does not create a duplicate, and its importance stays as it was
            // first created.
            NotificationChannel channel = new NotificationChannel("AHA_PUSH","아하영어 알림서비스", NotificationManager.IMPORTANCE_HIGH);
	        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(this,"AHA_PUSH")
        			.setContentTitle(Title)
        			.setContentText(Message)
        			.setSmallIcon(icon)
        			.setTicker(Title)
        			.setContentIntent(appIntent)
	        		.build();
        } else {
	        Notification.Builder locBuilder = new Notification.Builder(getApplicationContext());
	        locBuilder
			        .setContentTitle(Title)
			        .setContentText(Message)
			        .setSmallIcon(icon)
			        .setTicker(Title)
			        .setContentIntent(appIntent);
	        notification = locBuilder.build();
        }
        
		// These assignments overwrite the defaults and flags the builder set. Only sound is kept,
		// re-posting under the same id does not alert again, and a tap dismisses the notification.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId,notification);
    }

    @Override
    public void onNewToken(String token) {
        Context context = getApplicationContext();
        Preferences pref = new Preferences(context);

        // The static main activity is null when no screen is alive, and in that case the token is
        // only saved.
        MainActivity act = MainActivity.activity;
        if(act!=null){
            act.syncToken(token);
        }
        // Stored after the sync, which compares the new token with the stored one.
        pref.putString("Token", token);
    }
}
