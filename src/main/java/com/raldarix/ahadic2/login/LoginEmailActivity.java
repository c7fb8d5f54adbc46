/*
 * Email and password login screen that also links to sign-up and password recovery. The login
 * button validates both fields, sends them with the session token through HttpTask, and parses the
 * reply into UserProfile. A positive Error shows a dialog; otherwise the profile is stored with
 * UserSession.login. The sign-up button opens a WebActivity agreement page for request 10019, and
 * an OK result from that page starts SignUpActivity. IsFront is true between onResume and onPause,
 * and the static activity field is cleared in onDestroy so that late callbacks do nothing.
 */
package com.raldarix.ahadic2.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.WebActivity;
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

public class LoginEmailActivity extends AppCompatActivity {
  // Whether this screen is currently in the foreground
  public static boolean IsFront = false;
  public static Activity activity = null;
  private UserSession sessionManager;
  private EditText emailInput;
  private EditText passwordInput;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A non-OK result returns before reaching super, so the superclass never sees it.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // 10019: the sign-up agreement page was accepted
    if(requestCode == 10019) {
      Intent intent = new Intent(activity, SignUpActivity.class);
      startActivity(intent);
    }
    super.onActivityResult(requestCode, resultCode, data);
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

    setContentView(R.layout.activity_login_email);

    sessionManager = new UserSession(this);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setElevation(0f);
    }

    findViewById(R.id.btn_email_login).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View view) {

        KeyboardUtil.Hide(activity);

        // Checks run in this order: email empty, email format, password empty. The first failure
        // shows a toast, focuses that field and stops the request.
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
        if (EditTextUtil.IsEmpty(passwordInput)) {
          ToastUtil.Red(getApplicationContext(), "비밀번호를 넣어주세요");
          passwordInput.requestFocus();
          return;
        }

        new HttpTask(new Callback() {
          @Override
          public void done(Object... objects) {
            if ((Boolean) objects[0]) {
              if (activity != null) {
                String strResult = (String) objects[1];
                Gson gson = new Gson();
                UserProfile profile = gson.fromJson(strResult, UserProfile.class);
                // Error 1 means an unknown email and 2 a wrong password; any other positive value
                // opens the dialog with an empty message. Zero or a negative value counts as
                // success, and the screen stays open after login.
                if (profile.Error > 0) {
                  String message = "";
                  switch (profile.Error) {
                    case 1: {
                      message = "등록되지 않은 이메일이에요\r\n다시 확인해주세요";
                      break;
                    }
                    case 2: {
                      message = "비밀번호가 일치하지 않아요\r\n다시 확인해주세요";
                      break;
                    }
                  }
                  new ConfirmDialog(activity)
                    .setMessage(message)
                    .alert();
                } else sessionManager.login(profile);
              }
            }
          }
        }).setContext(activity)
          .execute(String.format("%s?MemEmail=%s&MemPwd=%s&Token=%s", "https://www.service.example:441/member/login.asp", TextUtil.Encode(EditTextUtil.Text(emailInput)), TextUtil.Encode(EditTextUtil.Text(passwordInput)), sessionManager.getToken()));
      }
    });

    findViewById(R.id.btn_signup).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View view) {
        Intent intent = new Intent(view.getContext(), WebActivity.class);
        intent.putExtra("Title", "회원가입");
        intent.putExtra("Url", "https://www.service.example:441/Member/Agreement.asp");
        // Unlike the flow in LoginActivity, no Params extra is attached, and an OK result leads to
        // SignUpActivity instead of an SNS login.
        startActivityForResult(intent, 10019);
        overridePendingTransition(R.anim.leftin, R.anim.leftout);
      }
    });

    findViewById(R.id.tv_find_pwd).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View view) {
        // Password recovery opens FindPwdActivity on top, keeping this screen beneath it.
        startActivity(new Intent(view.getContext(), FindPwdActivity.class));
        overridePendingTransition(R.anim.leftin, R.anim.leftout);
      }
    });

    // The fields are assigned after the listeners are attached; this works because the listeners
    // read them only when a click arrives.
    emailInput = findViewById(R.id.et_mem_email);
    passwordInput = findViewById(R.id.et_mem_pwd);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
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
