/*
 * Shows one vocabulary word over the keyguard, together with a clock and date that update every
 * second. The word is the first entry that the local database returns for the signed-in member.
 * showWord does the loading and binds every view and click listener. Its buttons reveal the
 * meaning, play US or UK audio, toggle a server-side notify flag, move on (saveWord) or
 * re-register the word (registerWord), switch to another card through a server-fetched dialog
 * (showCardPicker), or leave for settings or home. Every change goes through
 * LockScreenController.setLockScreenData with a numeric mode, and the callbacks reload by calling
 * showWord again. The static activity field is set in onCreate and nulled in onDestroy, and the
 * timer task and dialog code check it before touching the UI.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.model.LockScreenEntry;
import app.model.MyCardInfo;
import app.model.VocabDbHelper;
import com.google.gson.reflect.TypeToken;

import app.util.AccentUtil;
import app.util.AudioPlayer;
import app.util.Callback;
import app.util.HttpTask;
import app.util.LockScreenController;
import app.util.Preferences;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

public class LockScreenActivity extends AppCompatActivity {

    /**
     * The live instance. It is read by the clock task, the audio and toast calls and the dialog
     * code, and it is null once onDestroy has run.
     */
    public static LockScreenActivity activity;
    public VocabDbHelper mDbHelper;
    private UserSession member;
    private Preferences preferences;
    LockScreenController lockScreenStore;

    private Timer clockTimer;

    /**
     * Raw list from getLockScreenData. Only element 0 is shown, and onDestroy checks its size
     * before the auto-save.
     */
    private List words;
    private LockScreenEntry currentWord;
    /**
     * Plain copies of the current word and card number, which onDestroy reads for the auto-save.
     */
    private String currentWordText;
    private String currentMcNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        member = new UserSession(this);
        preferences = new Preferences(this);
        mDbHelper = new VocabDbHelper(this);

        // Lets the window appear above the keyguard and dismiss a non-secure keyguard, so the word
        // is visible as soon as the screen turns on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_lock_screen);

        if (!member.isLogin()) {
            finish();
        }

        lockScreenStore = new LockScreenController(this);

        // finish() only schedules the close, so the return is what keeps showWord, the clock timer
        // and the show-time update from running for a signed-out user.
        member = new UserSession(this);
        if (!member.isLogin()) {
            finish();
            return;
        }

        showWord();

        // Hides the ad container on every launch.
        removeAd();

        // 잠금화면 보여준 시간 지금으로 업데이트
        preferences.putLong("LockScreenShowTime", System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer before clearing activity, so no further clock ticks are posted to this
        // instance.
        stopClock();

        activity = null;

        // Save the current word on close when auto-next is enabled
        if (words != null && words.size() > 0) {
            // Runs only with the auto-next preference on and a non-empty word and card number.
            // autoNext is false here, so the save callback never calls showWord on the closing
            // screen.
            if (preferences.getBoolean("LockScreenAutoNext", false) && !currentWordText.isEmpty() && !currentMcNo.isEmpty()) {
                saveWord(currentMcNo, currentWordText, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-queries the database on every call and always displays index 0, so each reload shows
     * whatever the query now returns first. All listeners are rebound on each call.
     */
    private void showWord() {
        words = mDbHelper.getLockScreenData(member.getMemNo());

        // With no entries the screen closes. words is then empty, so onDestroy skips its
        // auto-save.
        if (words.size() == 0) {
            finish();
            return;
        }

        currentWord = (LockScreenEntry) words.get(0);
        currentWordText = currentWord.Word;
        currentMcNo = currentWord.McNo;

        ((TextView) this.findViewById(R.id.tv_title)).setText(currentWord.MyCardName);

        // An empty word leaves tv_word untouched, so the previous word's text stays on screen.
        if (!currentWord.Word.isEmpty()) {
            ((TextView) this.findViewById(R.id.tv_word)).setText(currentWord.Word);
        }

        if (!currentWord.MeanSimple.isEmpty()) {
            this.findViewById(R.id.tv_mean).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.tv_mean)).setText(currentWord.MeanSimple);
        } else {
            this.findViewById(R.id.tv_mean).setVisibility(View.GONE);
        }

        // 한글 발음
        if (!currentWord.PhoneticKor.isEmpty()) {
            ((TextView) this.findViewById(R.id.tv_phonetic_kor)).setText(TextUtil.fromHtml(AccentUtil.SetAccent(currentWord.PhoneticKor)));
            this.findViewById(R.id.tv_phonetic_kor).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);
        }

        // The phonetic row is hidden only when both the US and UK spellings are empty. If either
        // one exists, the row shows and the other line is cleared below.
        if (currentWord.Phonetic.isEmpty() && currentWord.PhoneticUk.isEmpty()) {
            findViewById(R.id.layout_phonetic).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_phonetic).setVisibility(View.VISIBLE);
        }

        // Both phonetics are cleared explicitly because the views keep the previous word's text
        // across reloads.
        if (!currentWord.Phonetic.isEmpty()) {
            ((TextView) this.findViewById(R.id.tv_phonetic)).setText("미 [" + currentWord.Phonetic + "]");
        } else {
            ((TextView) this.findViewById(R.id.tv_phonetic)).setText(null);
        }

        if (!currentWord.PhoneticUk.isEmpty()) {
            ((TextView) this.findViewById(R.id.tv_phonetic_uk)).setText("영 [" + currentWord.PhoneticUk + "]");
        } else {
            ((TextView) this.findViewById(R.id.tv_phonetic_uk)).setText(null);
        }

         // Each speaker icon is visible only when its audio file name is non-empty.
         if (!currentWord.PronUs.isEmpty()) {
            findViewById(R.id.iv_pron_us).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_pron_us).setVisibility(View.GONE);
        }

        if (!currentWord.PronUk.isEmpty()) {
            findViewById(R.id.iv_pron_uk).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_pron_uk).setVisibility(View.GONE);
        }

        ((SwitchCompat) this.findViewById(R.id.sc_isnotify)).setOnCheckedChangeListener(null);

        // The listener was detached just above, so setting the stored state here does not send a
        // server update. Only the exact string "Y" checks the switch; null or any other value
        // leaves it off.
        String isNotify = currentWord.IsNotify;
        if (isNotify != null && isNotify.equals("Y")) {
            ((SwitchCompat) this.findViewById(R.id.sc_isnotify)).setChecked(true);
        } else {
            ((SwitchCompat) this.findViewById(R.id.sc_isnotify)).setChecked(false);
        }

        // Each reload hides the meaning again behind the tap-to-reveal layout.
        this.findViewById(R.id.layout_view_mean).setVisibility(View.VISIBLE);
        this.findViewById(R.id.layout_mean).setVisibility(View.GONE);


        ((SwitchCompat) this.findViewById(R.id.sc_isnotify)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made while the switch is not on screen are ignored.
                if (!buttonView.isShown()) {
                    return;
                }

                String isNotify = "N";
                if (isChecked) {
                    isNotify = "Y";
                }
                // Sends "Y" or "N" with the member number and the URL-encoded word, and shows a
                // progress indicator while the request runs.
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... result) {
                        if (((Boolean) result[0])) {

                        }
                    }
                }).setProgress(true).execute("https://www.vocabserver.example:441/MyWord/MyWordNotifyUpdate.asp?MemNo=" + member.getMemNo() + "&Word=" + TextUtil.Encode(currentWord.Word) + "&IsNotify=" + isNotify);
            }
        });

        // Swaps the reveal prompt for the meaning panel.
        findViewById(R.id.layout_view_mean).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                findViewById(R.id.layout_view_mean).setVisibility(View.GONE);
                findViewById(R.id.layout_mean).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.layout_next).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Saves with autoNext true, so the callback reloads the screen when the store
                // reports back.
                saveWord(currentWord.McNo, currentWord.Word, true);
            }
        });

        findViewById(R.id.layout_prev).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                registerWord(currentWord.McNo, currentWord.Word);
            }
        });

        findViewById(R.id.layout_close).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_close_circle).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_title).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Passes the current card number so the server request can include it.
                showCardPicker(v, currentWord.McNo);
            }
        });

        findViewById(R.id.layout_phonetic_pron_us).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (currentWord.PronUs != null) {
                    // Builds the file address from the stored US file name and plays it with the
                    // static activity as context.
                    String pronUs = "https://www.vocabserver.example:441/mp3/us/" + currentWord.PronUs;
                    AudioPlayer.playUrl(activity, pronUs);
                }
            }
        });

        findViewById(R.id.layout_phonetic_pron_uk).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (currentWord.PronUk != null) {
                    String pronUk = "https://www.vocabserver.example:441/mp3/uk/" + currentWord.PronUk;
                    AudioPlayer.playUrl(activity, pronUk);
                }
            }
        });

        findViewById(R.id.layout_control).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                // Finishing after the launch keeps the lock screen from staying behind the
                // settings screen.
                finish();
            }
        });

        findViewById(R.id.layout_home).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Cancel the previous clock timer before scheduling a new one
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        // The Timer runs on its own thread, first at once and then every 1000 ms. Views can only
        // change on the main thread, hence runOnUiThread.
        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reads the static field once, so onDestroy cannot null it between the check and
                // the call.
                Activity current = activity;
                if (current != null) {
                    current.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateClock();
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Formats the current local time as 24-hour HH:mm and the date as month, day and weekday name.
     * For example, 9:05 on a Saturday in March gives "09:05", and Calendar.MONTH is 2, which
     * becomes 3.
     */
    private void updateClock() {
        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String dayOfWeekString = "";
        // Calendar.DAY_OF_WEEK runs from SUNDAY to SATURDAY, and each value maps to its Korean day
        // name.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeekString = "일요일";
                break;
            case Calendar.MONDAY:
                dayOfWeekString = "월요일";
                break;
            case Calendar.TUESDAY:
                dayOfWeekString = "화요일";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeekString = "수요일";
                break;
            case Calendar.THURSDAY:
                dayOfWeekString = "목요일";
                break;
            case Calendar.FRIDAY:
                dayOfWeekString = "금요일";
                break;
            case Calendar.SATURDAY:
                dayOfWeekString = "토요일";
                break;
        }

        if (activity != null) {
            ((TextView) findViewById(R.id.tv_clock)).setText(String.format("%02d:%02d", hour, minutes));
            ((TextView) findViewById(R.id.tv_date)).setText(String.format("%d월 %d일 %s", month, day, dayOfWeekString));
        }
    }

    /**
     * Fetches the member's card list, parses the "Data" array into MyCardInfo objects and offers
     * the card names in a dialog. Picking one calls setLockScreenData with an empty word and mode
     * -2. Code 0 retitles and reloads the screen, and -2 shows a red toast. An empty list only
     * shows a toast.
     */
    private void showCardPicker(View v, String mcNo) {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... result) {
                if (((Boolean) result[0])) {
                    // Skips the dialog if the screen closed while the request was pending.
                    if (activity != null) {
                        JsonElement je = new JsonParser().parse((String) result[1]);
                        JsonArray jsonMyCardList = je.getAsJsonObject().get("Data").getAsJsonArray();
                        if (jsonMyCardList.size() > 0) {
                            List<MyCardInfo> myCardList = new Gson().fromJson(jsonMyCardList, new TypeToken<List<MyCardInfo>>() {
                            }.getType());
                            // Parallel lists, so the dialog's position index picks both the name
                            // and the card number. For example, which = 1 uses names[1] and
                            // mcNos[1].
                            List<CharSequence> names = new ArrayList<CharSequence>();
                            List<CharSequence> mcNos = new ArrayList<CharSequence>();
                            for (MyCardInfo info : myCardList) {
                                names.add(info.MyCardName);
                                mcNos.add(info.McNo);
                            }
                            CharSequence[] items = names.toArray(new CharSequence[names.size()]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setTitle("단어장 선택");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    lockScreenStore.setLockScreenData(
                                            (String) mcNos.get(which),
                                            "",
                                            -2,
                                            new Callback() {
                                                @Override
                                                public void done(Object... result) {
                                                    int errcode = (int) result[0];

                                                    if (errcode == 0) {
                                                        ((TextView) findViewById(R.id.tv_title)).setText(names.get(which));
                                                        showWord();
                                                    }
                                                    else if (errcode == -2) {
                                                        ToastUtil.Red(LockScreenActivity.activity, "단어장에 단어가 없습니다");
                                                    }
                                                }
                                            }
                                    );
                                }
                            });
                            builder.setNegativeButton(
                                    "취소",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // User cancelled the dialog
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            // The colour is applied in the show listener because getButton returns
                            // the button only once the dialog has been shown.
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface d) {
                                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourceUtil.getColor(LockScreenActivity.activity, R.color.colorBlue));
                                }
                            });
                            dialog.show();
                        } else {
                            ToastUtil.Red(v.getContext(), "새로운 단어장을 만드세요");
                        }
                    }
                }
            }
        }).setContext(v.getContext()).setCancel(true).execute("https://www.vocabserver.example:441/MyCard/MyCardList.asp?MemNo=" + member.getMemNo() + "&Page=-1&McNo=" + mcNo);
    }

    /**
     * True only when the stored string is exactly "Y". With no stored value the default "N" gives
     * false.
     */
    public boolean isBillingRemoveAd() {
        if (preferences.getString("BillingRemoveAd", "N").equals("Y")) {
            return true;
        }

        return false;
    }

    public void playAd() {

    }

    public void removeAd() {
        findViewById(R.id.layout_ad).setVisibility(View.GONE);
    }

    /**
     * Static nested class, so the activity, card number, word and autoNext flag are held as
     * explicit fields.
     */
    static class SaveWordCallback implements Callback {

        final LockScreenActivity activity;
        final String mcNo;
        final String word;
        final boolean autoNext;

        SaveWordCallback(LockScreenActivity activity, String mcNo, String word, boolean autoNext) {
            this.activity = activity;
            this.mcNo = mcNo;
            this.word = word;
            this.autoNext = autoNext;
        }

        public void done(Object... result) {
            // Code -1 triggers a second store call with mode -2 and the re-encoded word, and the
            // reload waits for that call. Any other code reloads at once, but only when autoNext
            // is set.
            int errcode = (int) result[0];

            if (errcode == -1) {
                activity.lockScreenStore.setLockScreenData(mcNo, TextUtil.Encode(word), -2, new RefreshCallback(this));
            } else {
                if (autoNext) {
                    activity.showWord();
                }
            }
        }

        /**
         * Ignores the second call's result and reloads only when the originating save asked for
         * it.
         */
        static class RefreshCallback implements Callback {

            final SaveWordCallback saveCallback;

            RefreshCallback(SaveWordCallback saveCallback) {
                this.saveCallback = saveCallback;
            }

            public void done(Object... result) {
                if (saveCallback.autoNext) {
                    saveCallback.activity.showWord();
                }
            }

        }
    }

    private void saveWord(String mcNo, String word, boolean autoNext) {
        // Mode 1 with the URL-encoded word. The callback keeps the raw word so it can encode it
        // again for its follow-up call.
        lockScreenStore.setLockScreenData(mcNo, TextUtil.Encode(word), 1, new SaveWordCallback(this, mcNo, word, autoNext));
    }

    /**
     * Calls the store with mode -1. On code -1 it issues a mode 2 call whose callback reloads the
     * screen.
     */
    private void registerWord(String mcNo, String word) {
        lockScreenStore.setLockScreenData(
                mcNo,
                TextUtil.Encode(word),
                -1,
                new Callback() {
                    @Override
                    public void done(Object... result) {
                        int errcode = (int) result[0];

                        if (errcode == -1) {
                            lockScreenStore.setLockScreenData(
                                    mcNo,
                                    TextUtil.Encode(word),
                                    2,
                                    new Callback() {
                                        @Override
                                        public void done(Object... result) {
                                            showWord();
                                        }
                                    }
                            );
                        }

                        // Runs for every result code. On -1 the screen therefore reloads now and
                        // again when the mode 2 call completes.
                        showWord();
                    }
                }
        );
    }

    /**
     * Exceptions are swallowed. This covers the case where onCreate finished before showWord ran
     * and clockTimer is still null.
     */
    private void stopClock() {
        try {
            clockTimer.cancel();
            Thread.interrupted();
        } catch (Exception ignored) {

        }
    }

}
