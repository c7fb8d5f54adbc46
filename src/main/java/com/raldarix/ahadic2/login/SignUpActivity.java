/*
 * Checks the sign-up form on the device, then sends the e-mail, password and nickname to the
 * server in one HTTP request. When the answer carries no error, the returned profile goes to
 * UserSession.login. The static activity field is set in onCreate and cleared in onDestroy, so the
 * request's callback can tell whether the screen still exists before it shows a dialog or logs in.
 * IsFront follows onResume and onPause, which exposes whether this screen is visible as a public
 * static flag.
 */
package com.raldarix.ahadic2.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.ahadic2.R;
import com.google.gson.Gson;

import app.model.UserProfile;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.EditTextUtil;
import app.util.HttpTask;
import app.util.KeyboardUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

/**
 * E-mail sign-up, opened by LoginEmailActivity once the agreement page is accepted.
 *
 * Member/SignUp.asp?MemEmail=&lt;Encode(e-mail)&gt;&amp;MemPwd=&lt;Encode(password)&gt;&amp;MemNick=&lt;Encode(nick)&gt;&amp;Token=&lt;pref Token&gt;
 * creates the member and answers a UserProfile, like member/login.asp: Error 0 with the new MemNo,
 * or Error 1 when the e-mail is already registered. E-mail and password are encoded, as login
 * sends them.
 */
public class SignUpActivity extends AppCompatActivity {
  // Whether this screen is currently in the foreground
  public static boolean IsFront = false;
  /**
   * Points to the live instance and is null after onDestroy. The request callback checks it before
   * it builds a dialog on it.
   */
  public static Activity activity = null;
  private UserSession sessionManager;
  private EditText emailInput;
  private EditText passwordInput;
  private EditText nickInput;

  @Override
  public void onBackPressed() {
    // super finishes the screen first, so the slide animation set next applies to the closing
    // transition. Up in onOptionsItemSelected uses the same animation.
    super.onBackPressed();
    overridePendingTransition(R.anim.rightin, R.anim.rightout);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;

    setContentView(R.layout.activity_signup);

    sessionManager = new UserSession(this);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setElevation(0f);
    }

    emailInput = findViewById(R.id.et_mem_email);
    passwordInput = findViewById(R.id.et_mem_pwd);
    nickInput = findViewById(R.id.et_mem_nick);

    // The checks run in this order: e-mail empty, e-mail format, password rules, nickname empty.
    // The first failure shows a red toast, focuses that field and returns, so each tap shows at
    // most one message and sends no request until every check passes.
    findViewById(R.id.btn_signup).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View view) {

        KeyboardUtil.Hide(activity);

        if (EditTextUtil.IsEmpty(emailInput)) {
          ToastUtil.Red(getApplicationContext(), "이메일을 넣어주세요");
          emailInput.requestFocus();
          return;
        }
        if (!EditTextUtil.IsEmail(emailInput)) {
          ToastUtil.Red(getApplicationContext(), "이메일 형식이 올바르지 않아요");
          emailInput.requestFocus();
          return;
        }
        // The password has no separate empty check; IsValidPassword alone decides whether it is
        // accepted.
        if (!EditTextUtil.IsValidPassword(passwordInput)) {
          ToastUtil.Red(getApplicationContext(), "비밀번호는 영문, 숫자, 특수문자를 넣어 8~15자로 만들어주세요");
          passwordInput.requestFocus();
          return;
        }
        if (EditTextUtil.IsEmpty(nickInput)) {
          ToastUtil.Red(getApplicationContext(), "닉네임을 넣어주세요");
          nickInput.requestFocus();
          return;
        }

        new HttpTask(new Callback() {
          @Override
          public void done(Object... objects) {
            // objects[0] is the success flag and objects[1] the response body. When the request
            // fails, this callback does nothing.
            if ((Boolean) objects[0]) {
              if (activity != null) {
                UserProfile profile = new Gson().fromJson((String) objects[1], UserProfile.class);
                // Any Error above zero is shown as an already-registered e-mail. Zero or a
                // negative value logs in with the new profile.
                if (profile.Error > 0) {
                  new ConfirmDialog(activity)
                    .setMessage("이미 등록된 이메일이에요\r\n다시 확인해주세요")
                    .alert();
                } else sessionManager.login(profile);
              }
            }
          }
        }).setContext(activity)
          .execute(String.format("%s?MemEmail=%s&MemPwd=%s&MemNick=%s&Token=%s", "https://www.service.example:441/Member/SignUp.asp", TextUtil.Encode(EditTextUtil.Text(emailInput)), TextUtil.Encode(EditTextUtil.Text(passwordInput)), TextUtil.Encode(EditTextUtil.Text(nickInput)), sessionManager.getToken()));
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the static reference makes a response that arrives later skip both the dialog and
    // the login, and stops the static field from holding the finished activity.
    activity = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.rightin, R.anim.rightout);
    }

    // Up finishes the screen with the same slide as the back key.
    return false;
  }

  @Override
  public void onPause() {
    super.onPause();
    IsFront = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    IsFront = true;
  }
}
