/*
 * Keeps the signed-in member's state in Preferences, with a non-empty MemNo marking a login. login
 * stores the number, finishes any open sign-up and login activities, and calls sync. sync copies
 * the member profile from the server into Preferences and refreshes MainActivity's login view, or
 * shows the logout view when no member is stored. logout clears the stored keys, signs out of the
 * Kakao and Facebook SDKs, runs sync to show the logged-out view and sends MainActivity home.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import app.model.UserProfile;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.login.LoginActivity;
import com.raldarix.ahadic2.login.LoginEmailActivity;
import com.raldarix.ahadic2.login.SignUpActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.kakao.sdk.user.UserApiClient;

import kotlin.Unit;

public class UserSession {

    private Context context;
    private Preferences preferences;

    public UserSession(Context context) {
        this.context = context;
        preferences = new Preferences(context);
    }

    /**
     * Token and Level, both read or written elsewhere in this class, are not among the removed
     * keys.
     */
    public void clear() {
        preferences.remove("MemNo");
        preferences.remove("Ref");
        preferences.remove("Profile");
        preferences.remove("MemNick");
        preferences.remove("Point");
        preferences.remove("Rank");
        preferences.remove("BillingRemoveAd");
        preferences.remove("MemEmail");
        preferences.remove("Candy");
        preferences.remove("WinCnt");
        preferences.remove("LoseCnt");
        preferences.remove("AdDate");
        preferences.remove("AdRewardDate");
        preferences.remove("AdRewardCnt");
        preferences.remove("LockScreen");
        preferences.remove("LockScreenInterval");
        preferences.remove("LockScreenShowTime");
        preferences.remove("LockScreenAutoNext");
        preferences.remove("BattleCnt");
        preferences.remove("ShowType");
    }

    public String getMemNo() {
        return preferences.getString("MemNo");
    }

    public String getProfile() {
        return preferences.getString("Profile", "");
    }

    public String getToken() {
        return preferences.getString("Token");
    }

    /**
     * getString defaults to an empty string, so a missing MemNo reads as logged out.
     */
    public boolean isLogin() {
        return !preferences.getString("MemNo").isEmpty();
    }

    public void login(UserProfile profile) {

        // MemNo is written before sync runs so that isLogin is already true there and the profile
        // request is made.
        setMemNo(profile.MemNo);

        Activity signUpActivity = SignUpActivity.activity;
        if (signUpActivity != null) signUpActivity.finish();
        Activity loginEmailActivity = LoginEmailActivity.activity;
        if (loginEmailActivity != null) loginEmailActivity.finish();
        Activity loginActivity = LoginActivity.activity;
        if (loginActivity != null) loginActivity.finish();

        sync();
    }

    public void logout() {

        // Clearing first makes isLogin false, so the sync below takes the logout-view branch
        // without a network call.
        clear();

        UserApiClient.getInstance().logout(UserSession::onLogoutResult);

        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();

        sync();

        MainActivity mainActivity = MainActivity.activity;
        if (mainActivity != null) {
            mainActivity.goHome();
        }
    }


    public void setMemNo(String memNo) {
        preferences.putString("MemNo", memNo);
    }

    public void sync() {

        if (isLogin()) {

            // Only a successful response with Error 0 overwrites the stored profile fields; any
            // other result leaves Preferences and the view as they were.
            new HttpTask(args -> {

                if ((boolean) args[0]) {

                    if (context != null) {

                        UserProfile serverInfo = new Gson().fromJson((String) args[1], UserProfile.class);

                        if (serverInfo.Error == 0) {

                            preferences.putString("Ref", serverInfo.Ref);
                            preferences.putString("Profile", serverInfo.Profile);
                            preferences.putString("MemNick", serverInfo.MemNick);
                            preferences.putString("Point", serverInfo.Point);
                            preferences.putString("Rank", serverInfo.Rank);
                            preferences.putInt("WinCnt", serverInfo.WinCnt);
                            preferences.putInt("LoseCnt", serverInfo.LoseCnt);
                            preferences.putInt("Level", serverInfo.Level);
                            preferences.putString("BillingRemoveAd", serverInfo.BillingRemoveAd);
                            preferences.putString("MemEmail", serverInfo.MemEmail);
                            preferences.putInt("Candy", serverInfo.Candy);

                            MainActivity mainActivity = MainActivity.activity;
                            if (mainActivity != null) mainActivity.setLoginView();
                        }
                    }
                }
            }).setContext(context).execute("https://api.lexicon.example:441/member/MemberInfo.asp?MemNo=" + getMemNo());

        } else {

            MainActivity mainActivity = MainActivity.activity;
            if (mainActivity != null) mainActivity.setLogoutView();
        }
    }

    // Kakao logout result is ignored
    private static Unit onLogoutResult(Throwable throwable) { return null; }
}
