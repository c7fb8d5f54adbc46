/*
 * Offers three ways to sign in: a button that opens the email login screen, Kakao login and
 * Facebook login. Both social paths collect an id, profile image, email and nickname into a Bundle
 * and ask the server whether that account exists. If it exists, requestSnsLogin sends the Bundle
 * to the login endpoint, stores the returned profile in UserSession and closes the screen.
 * Otherwise a WebActivity sign-up agreement page is started for request 10019 with the Bundle
 * attached, and onActivityResult takes the Bundle back out and logs in. The static activity field
 * is non-null only between onCreate and onDestroy, and every HTTP callback checks it first.
 */
package com.raldarix.ahadic2.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.WebActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.user.UserApiClient;
import com.kakao.sdk.user.model.User;

import app.model.UserProfile;
import app.util.Callback;
import app.util.HttpTask;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;

import kotlin.Unit;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
  /**
   * Points at the live instance so that callbacks can use it; the HTTP callbacks skip their work
   * once onDestroy has cleared it.
   */
  public static Activity activity = null;
  private UserSession sessionManager;
  /**
   * Receives Facebook login results; onActivityResult forwards every OK result other than request
   * 10019 to it.
   */
  private CallbackManager callbackManager;
  private AccessToken accessToken = null;
  /**
   * Handles the Graph me response for both the already-signed-in path and the login button path.
   */
  GraphRequest.GraphJSONObjectCallback profileCallback = new GraphRequest.GraphJSONObjectCallback() {
    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
      if (response.getError() == null) {
        String snsId = "";
        String profileUri = "";
        String memEmail = "";
        String memNick = "";
        // Fields are read in order and any failure is swallowed, so the fields after the failure
        // keep their empty default. For example, a reply without email keeps the id and picture
        // URL but leaves both email and name empty.
        try {
          snsId = jsonObject.getString("id");
          // The picture URL is built from the id rather than taken from the response.
          profileUri = String.format("http://graph.facebook.com/%s/picture?type=large", snsId);
          memEmail = jsonObject.getString("email");
          memNick = jsonObject.getString("name");
        } catch (Exception ignored) {
        }

        Bundle params = new Bundle();
        params.putString("Ref", "Facebook");
        params.putString("SnsId", snsId);
        params.putString("ProfileUri", profileUri);
        params.putString("MemEmail", memEmail);
        params.putString("MemNick", memNick);

        new HttpTask(new Callback() {
          @Override
          public void done(Object... objects) {
            if ((Boolean) objects[0]) {
              if (activity != null) {
                // 회원가입
                String strResult = (String) objects[1];
                JsonObject jsonObject = new JsonParser().parse(strResult).getAsJsonObject();
                String exist = jsonObject.get("Exist").getAsString();
                // Only the exact string Y counts as an existing account; any other value goes to
                // sign-up.
                if (exist.equals("Y")) {
                  requestSnsLogin(params);
                } else {
                  Intent intent = new Intent(activity, WebActivity.class);
                  intent.putExtra("Title", "회원가입");
                  intent.putExtra("Url", "https://www.service.example:441/Member/Agreement.asp");
                  intent.putExtra("Params", params);
                  // Request code 10019 ties the result back to onActivityResult, which reads the
                  // same Params bundle.
                  startActivityForResult(intent, 10019);
                  overridePendingTransition(R.anim.leftin, R.anim.leftout);
                }
              }
            }
          }
        }).setContext(activity)
          .execute(String.format("%s?Ref=%s&SnsId=%s", "https://www.service.example:441/Member/Login_Sns_Exist.asp", "Facebook", snsId));
      }
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result other than OK, from the agreement page or from Facebook login, closes this
    // screen, and in that case super is not called.
    if (resultCode != Activity.RESULT_OK) {
      finish();
      return;
    }

    // 10019: returned from the sign-up agreement page with the SNS parameters
    if(requestCode == 10019) {
      // data must be non-null and carry Params, because requestSnsLogin reads from the bundle
      // right away.
      Bundle params = data.getBundleExtra("Params");
      requestSnsLogin(params);
    } else {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Callback for the Kakao profile request. On success it builds the same five-field Bundle as the
   * Facebook path, with Ref set to Kakao and the numeric user id as a string, then runs the
   * existence check; on error it does nothing. It returns Unit so that it fits the Kotlin
   * callback, and null is returned on every path.
   */
  private Unit onKakaoUserResult(User user, Throwable throwable) {
    if (throwable == null) {
      String snsId = Long.toString(user.getId());
      // Each nested getter is called without a null check, so the account and profile objects must
      // be present.
      String profileUri = user.getKakaoAccount().getProfile().getProfileImageUrl();
      String memEmail = user.getKakaoAccount().getEmail();
      String memNick = user.getKakaoAccount().getProfile().getNickname();


      Bundle params = new Bundle();
      params.putString("Ref", "Kakao");
      params.putString("SnsId", snsId);
      params.putString("ProfileUri", profileUri);
      params.putString("MemEmail", memEmail);
      params.putString("MemNick", memNick);

      new HttpTask(new Callback() {
        @Override
        public void done(Object... objects) {
          if ((Boolean) objects[0]) {
            if (activity != null) {
              // 회원가입
              String strResult = (String) objects[1];
              JsonObject jsonObject = new JsonParser().parse(strResult).getAsJsonObject();
              String exist = jsonObject.get("Exist").getAsString();
              if (exist.equals("Y")) {
                requestSnsLogin(params);
              } else {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("Title", "회원가입");
                intent.putExtra("Url", "https://www.service.example:441/Member/Agreement.asp");
                intent.putExtra("Params", params);
                startActivityForResult(intent, 10019);
                overridePendingTransition(R.anim.leftin, R.anim.leftout);
              }
            }
          }
        }
      }).setContext(activity)
        .execute(String.format("%s?Ref=%s&SnsId=%s", "https://www.service.example:441/Member/Login_Sns_Exist.asp", "Kakao", snsId));
    }
    return null;
  }

  /**
   * Sends the collected fields to the SNS login endpoint together with the session's token.
   * profileUri, email and nickname are encoded through TextUtil, while Ref and SnsId go in as they
   * are. A reply whose Error is non-zero returns without feedback and leaves this screen open.
   * Error 0 stores the profile in the session and finishes the activity.
   */
  private void requestSnsLogin(Bundle params) {
    String ref = params.getString("Ref");
    String snsId = params.getString("SnsId");
    String profileUri = params.getString("ProfileUri");
    String memEmail = params.getString("MemEmail");
    String memNick = params.getString("MemNick");

    new HttpTask(new Callback() {
      @Override
      public void done(Object... objects) {
        if ((Boolean) objects[0]) {
          if (activity != null) {
            String strResult = (String) objects[1];
            Gson gson = new Gson();
            UserProfile profile = gson.fromJson(strResult, UserProfile.class);
            if (profile.Error != 0) {
              return;
            }
            sessionManager.login(profile);
            finish();
          }
        }
      }
    }).setContext(activity)
      .execute(String.format("%s?Ref=%s&SnsId=%s&ProfileUri=%s&MemEmail=%s&MemNick=%s&Token=%s",
        "https://www.service.example:441/Member/Login_Sns.asp", ref, snsId, TextUtil.Encode(profileUri), TextUtil.Encode(memEmail), TextUtil.Encode(memNick), sessionManager.getToken()));
  }

  /**
   * Asks the Kakao SDK for the signed-in user's profile; both Kakao login callbacks call this once
   * they hold a token.
   */
  public void getKakaoUserInfo() {
    UserApiClient.getInstance().me((user, throwable) -> onKakaoUserResult(user, throwable));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.rightin, R.anim.rightout);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;

    FacebookSdk.sdkInitialize(getApplicationContext());

    setContentView(R.layout.activity_login);

    sessionManager = new UserSession(this);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setElevation(0f);
    }

    // Email login opens as a separate screen, and this one stays on the back stack beneath it.
    findViewById(R.id.btn_email_login).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View view) {
        startActivity(new Intent(view.getContext(), LoginEmailActivity.class));
        overridePendingTransition(R.anim.leftin, R.anim.leftout);
      }
    });

    findViewById(R.id.com_kakao_login).setOnClickListener(new ThrottledClickListener() {
      // For KakaoTalk login, an error is cast to AuthError and its message is logged; a token
      // triggers the profile request.
      private Unit onLoginWithKakaoTalkResult(OAuthToken oAuthToken, Throwable throwable) {
        if (throwable != null) {
          AuthError error = (AuthError) throwable;
          Log.e("Kakao", error.getMsg());
        } else if (oAuthToken != null) {
          getKakaoUserInfo();
        }
        return null;
      }
      // Account login ignores errors and proceeds only when a token is present.
      private Unit onLoginWithKakaoAccountResult(OAuthToken oAuthToken, Throwable throwable) {
        if (throwable == null) {
          if (oAuthToken != null) {
            getKakaoUserInfo();
          }
        }
        return null;
      }

      @Override
      public void onSingleClick(View view) {
        // KakaoTalk login is tried when the SDK reports it available; otherwise Kakao account
        // login is used.
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity)) {
          UserApiClient.getInstance().loginWithKakaoTalk(activity, (kakaoOauthToken, throwable) -> onLoginWithKakaoTalkResult(kakaoOauthToken, throwable));
        } else {
          UserApiClient.getInstance().loginWithKakaoAccount(activity, (kakaoOauthToken, throwable) -> onLoginWithKakaoAccountResult(kakaoOauthToken, throwable));
        }
      }
    });


    // Must exist before the Facebook button below registers its callback with it.
    callbackManager = CallbackManager.Factory.create();

    accessToken = AccessToken.getCurrentAccessToken();

    // Already signed in to Facebook: fetch the profile right away
    if (accessToken != null) {
      GraphRequest request = GraphRequest.newMeRequest(accessToken, profileCallback);
      Bundle parameters = new Bundle();
      // Asks Graph for more fields than profileCallback reads; only id, email and name are used
      // there.
      parameters.putString("fields", "id,name,email,gender,birthday,cover");
      request.setParameters(parameters);
      request.executeAsync();
    } else {
      LoginButton loginButton = findViewById(R.id.facebook_login_button);
      if (loginButton != null) {
        // Read permissions include email so that the Graph reply can carry the address that
        // profileCallback reads.
        loginButton.setReadPermissions("public_profile", "email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // The new token replaces the field and is used for the same profile request as the
            // signed-in path.
            accessToken = loginResult.getAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(accessToken, profileCallback);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,gender,birthday,cover");
            request.setParameters(parameters);
            request.executeAsync();
          }

          @Override
          public void onCancel() {
          }

          @Override
          public void onError(FacebookException e) {
          }
        });
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the static reference makes pending HTTP callbacks drop their results.
    activity = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    if (itemId == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.rightin, R.anim.rightout);
    }

    return false;
  }
}
