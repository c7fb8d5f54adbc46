/*
 * Lets a user request a password reset by email. The button handler hides the keyboard, checks
 * that the field is filled and well formed, and then sends the address to the server through
 * HttpTask. The callback reads the integer Ret from the JSON reply and shows the matching message
 * in a dialog. The static activity field is set in onCreate and cleared in onDestroy. The callback
 * does nothing once that field is null, so a reply arriving after the screen has closed is
 * dropped.
 */
package com.raldarix.ahadic2.login;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.EditTextUtil;
import app.util.HttpTask;
import app.util.KeyboardUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;

public class FindPwdActivity extends AppCompatActivity {

  /**
   * Shared reference used by the click handler and the HTTP callback; a null value means the
   * screen has already been destroyed.
   */
  public static Activity activity = null;
  private EditText emailInput;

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

    setContentView(R.layout.activity_find_pwd);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setElevation(0f);
    }

    emailInput = findViewById(R.id.et_mem_email);

    findViewById(R.id.btn_findpwd).setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View view) {
        KeyboardUtil.Hide(activity);

        // The empty check runs before the format check so that an empty field gets its own
        // message. Either failure refocuses the field and sends nothing.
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

        new HttpTask(new Callback() {
          @Override
          public void done(Object... objects) {
            // objects[0] is the success flag and objects[1] the response body; when the request
            // fails, no dialog is shown.
            if ((Boolean) objects[0]) {
              if (activity != null) {
                String strResult = (String) objects[1];
                JsonObject jsonObject = new JsonParser().parse(strResult).getAsJsonObject();
                int ret = jsonObject.get("Ret").getAsInt();
                String message = "";
                // Ret -1 means the email is not registered and 0 means the password was sent. Any
                // other value leaves message empty, and the dialog still opens.
                switch (ret) {
                  case -1: {
                    message = "등록되지 않은 이메일이에요\r\n다시 확인해주세요";
                    break;
                  }
                  case 0: {
                    message = "이메일로 비밀번호를 전송했습니다";
                    break;
                  }
                }
                new ConfirmDialog(activity)
                  .setMessage(message)
                  .alert();
              }
            }
          }
        }).setContext(activity)
          .execute("https://www.service.example:441/Member/FindPwd.asp?MemEmail=" + TextUtil.Encode(EditTextUtil.Text(emailInput)));
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    activity = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    // The Up arrow closes the screen with the same slide-out animation as the back button; false
    // is returned in every case.
    if (itemId == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.rightin, R.anim.rightout);
    }

    return false;
  }
}
