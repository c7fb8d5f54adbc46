// Stand-in for the Kakao SDK's com.kakao.sdk.user.UserApiClient (Kakao sign-in; the SDK is not served and its service is absent here).
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Signs in the Kakao account given by the system properties kakao.id (a number), kakao.email,
 * kakao.nick and kakao.profile (image URL). Without kakao.id every login answers an AuthError.
 * me() answers that account while signed in; logout signs out.
 */
public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();

    private OAuthToken token;

    public static UserApiClient getInstance() {
        return instance;
    }

    /** True when the KakaoTalk app is installed, as the SDK decides. */
    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.kakao.talk", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        String id = System.getProperty("kakao.id");
        if (id == null || id.isEmpty()) {
            callback.invoke(null, new AuthError("No Kakao account is set (kakao.id)"));
            return;
        }
        token = new OAuthToken();
        callback.invoke(token, null);
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        String id = System.getProperty("kakao.id");
        if (token == null || id == null || id.isEmpty()) {
            callback.invoke(null, new AuthError("Not signed in to Kakao"));
            return;
        }
        callback.invoke(new User(Long.parseLong(id), System.getProperty("kakao.email", ""), System.getProperty("kakao.nick", ""), System.getProperty("kakao.profile", "")), null);
    }

    public void logout(Function1<? super Throwable, Unit> callback) {
        token = null;
        callback.invoke(null);
    }
}
