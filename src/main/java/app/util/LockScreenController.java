/*
 * Keeps the current member's lock-screen word in the local vocabulary database and requests a new
 * one from the server. Every database call is keyed by the member number that UserSession reads
 * from preferences. setLockScreenData sends the card number, word and direction over HTTP. When
 * the server's Ret code is zero, it turns the LockScreen preference on, starts LockScreenService
 * if it is not already running, stores the parsed entry and zeroes the show time. It then hands
 * the code to the callback.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.model.LockScreenEntry;
import app.model.VocabDbHelper;

import com.raldarix.ahadic2.LockScreenService;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

public class LockScreenController {

    private Context context;
    private UserSession userSession;
    private Preferences preferences;
    private VocabDbHelper lockScreenDb;

    public LockScreenController(Context context) {
        this.context = context;
        lockScreenDb = new VocabDbHelper(context);
        userSession = new UserSession(context);
        preferences = new Preferences(context);
    }

    /**
     * Walks ActivityManager's running-service list and compares each entry's fully qualified class
     * name with the given class, returning false when none match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }

    public void delLockScreenData() {
        lockScreenDb.delLockScreenData(userSession.getMemNo());
    }

    public String getLockScreenMcNo() {
        return lockScreenDb.getLockScreenMcNo(userSession.getMemNo());
    }

    public String getLockScreenWord() {
        return lockScreenDb.getLockScreenWord(userSession.getMemNo());
    }

    /**
     * The callback gets only the Ret code, and only when the HTTP call succeeded and the context
     * is set, so a network failure never reaches it.
     */
    public void setLockScreenData(String mcNo, String word, int direction, Callback callback) {

        new HttpTask(args -> {

            if ((boolean) args[0]) {

                if (context != null) {

                    int ret = new JsonParser().parse((String) args[1]).getAsJsonObject().get("Ret").getAsInt();  // 서버정보 추출

                    if (ret == 0) {

                        preferences.putBoolean("LockScreen", true);

                        if (!isServiceRunning(LockScreenService.class)) {

                            Intent service = new Intent(context, LockScreenService.class);
                            service.setAction("start_service");

                            // From Android O on, a service started while the app may be in the
                            // background must go through startForegroundService; older versions
                            // use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                context.startForegroundService(service);
                            }
                            else {
                                context.startService(service);
                            }
                        }

                        // The same response body is parsed a second time, now into a full entry,
                        // and saved under the current member number.
                        LockScreenEntry entry = new Gson().fromJson((String) args[1], LockScreenEntry.class);
                        lockScreenDb.addLockScreenData(entry.McNo, userSession.getMemNo(), entry.Word, entry.Phonetic, entry.PhoneticUk, entry.PhoneticKor, entry.Mean, entry.MeanSimple, entry.PronUs, entry.PronUk, entry.Memo, entry.Example, entry.IsNotify, entry.NotifyDate, entry.RegDate, entry.MyCardName);
                        preferences.putLong("LockScreenShowTime", 0L);
                    }
                    if (callback != null) {
                        callback.done(ret);
                    }
                }
            }
        }).execute("https://api.lexicon.example:441/mycard/lockscreenwordview.asp?MemNo=" + userSession.getMemNo() + "&McNo=" + mcNo + "&Word=" + word + "&Direction=" + direction);
    }

    public void setLockScreenMyCardName(String myCardName) {
        lockScreenDb.setLockScreenMyCardName(userSession.getMemNo(), myCardName);
    }
}
