/*
 * Lets the user enter a six-character serial code and sends it, with their member number, to the
 * server's restore endpoint, then reacts to the numeric Ret in the JSON reply. The static activity
 * field points at the live instance for the reply callback and is cleared in onDestroy, so a reply
 * that arrives after the screen is gone is dropped. IsFront is true between onResume and onPause,
 * and PopDicService reads it to skip clipboard popups while this screen is shown. On a Ret of 0
 * the user's confirmation closes both the settings screen and this one.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonParser;

import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.EditTextUtil;
import app.util.HttpTask;
import app.util.KeyboardUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

public class RestoreActivity extends AppCompatActivity {
    /**
     * Static handle on the current instance, used by the click handler and the reply callback; it
     * becomes null once the instance is destroyed.
     */
    public static Activity activity;
    public static boolean IsFront = false;
    private EditText serialInput;
    private UserSession memberInfo = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back slides the screen out with the same animation used by the action-bar home button.
        overridePendingTransition(R.anim.rightin, R.anim.rightout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        memberInfo = new UserSession(this);

        setContentView(R.layout.activity_resotre);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setElevation(0);
        }

        serialInput = findViewById(R.id.et_serial_no);
        // Input is forced to upper case and capped at six characters, so the SerialNo sent is at
        // most six characters long.
        serialInput.setFilters(new InputFilter[] {
            new InputFilter.AllCaps(),
            new InputFilter.LengthFilter(6)
        });

        View btnRestore = findViewById(R.id.btn_restore);
        btnRestore.setOnClickListener(new ThrottledClickListener() {
            public void onSingleClick(View v) {
                KeyboardUtil.Hide(activity);
                // An empty field sends nothing: a red toast asks for the code and focus returns to
                // the field.
                if(EditTextUtil.IsEmpty(serialInput)) {
                    ToastUtil.Red(getApplicationContext(), "코드를 넣어주세요");
                    serialInput.requestFocus();
                    return;
                } else {
                    // The button stays disabled until the reply comes back, so repeated taps send
                    // no duplicate requests.
                    findViewById(R.id.btn_restore).setEnabled(false);
                }
                // MemNo comes from the stored session and SerialNo is the field's current text.
                String uri = "https://www.vocab-server.example:441/Member/Restore.asp?" + "MemNo=" + memberInfo.getMemNo() + "&SerialNo=" + EditTextUtil.Text(serialInput);

                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... items) {
                        // The screen may have been destroyed while the request ran; onDestroy sets
                        // activity to null, so the reply is ignored.
                        if(activity == null) return;
                        if((boolean)items[0]) {
                            JsonParser parser = new JsonParser();
                            // items[1] is the reply body, a JSON object whose Ret field is read as
                            // an int.
                            int ret = parser.parse((String)items[1]).getAsJsonObject().get("Ret").getAsInt();

                            // Only -1 and 0 have a message; any other Ret value, or a failed
                            // request, enables the button again for another try.
                            switch (ret) {
                                case -1:
                                    new ConfirmDialog(activity).setMessage("등록되지 않은 코드입니다\n다시 확인해 주세요").setYes(new Callback() {
                                        @Override
                                        public void done(Object... items) {
                                            // After the code-not-registered message, the user can
                                            // correct the code and try again.
                                            findViewById(R.id.btn_restore).setEnabled(true);
                                        }
                                    }).alert();
                                    break;
                                case 0:
                                    new ConfirmDialog(activity).setMessage("복원이 완료되었습니다\n단어장에서 확인해 보세요").setYes(new Callback() {
                                        @Override
                                        public void done(Object... items) {
                                            // The settings screen is closed too, if it is still
                                            // open, so the user does not return to it after the
                                            // restore.
                                            if(SettingActivity.activity != null) SettingActivity.activity.finish();
                                            finish();
                                        }
                                    }).alert();
                                    break;
                                default:
                                    findViewById(R.id.btn_restore).setEnabled(true);
                            }
                        } else {
                            findViewById(R.id.btn_restore).setEnabled(true);
                        }
                    }
                }).setContext(activity).execute(uri);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static handle stops a late reply from showing dialogs on a dead screen.
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the action-bar home item is handled, finishing with the slide-out animation;
        // returning false for every item leaves the menu event unconsumed.
        if(id == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.rightin, R.anim.rightout);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // PopDicService reads IsFront to skip clipboard lookups while this screen is in front.
        IsFront = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        IsFront = true;
    }

}
