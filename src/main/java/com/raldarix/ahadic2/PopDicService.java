/*
 * Watches the clipboard from a service and, when newly copied text made of Latin letters, digits
 * and simple punctuation appears while none of the app's own main, restore, login or sign-up
 * screens is in front, looks it up over HTTP and shows the first match's word and simple meaning
 * in a floating overlay. onStartCommand registers the clipboard listener on the start_service
 * action and removes it on stop_service. The listener starts an HttpTask whose success callback
 * calls showWord, which adds the overlay and starts a one-second timer. dismiss tears all of this
 * down again (timer, overlay view, running task and the searching flag); it runs before each new
 * lookup, on request errors, on either popup button and when the timer reaches seven ticks.
 */
package com.raldarix.ahadic2;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldarix.ahadic2.login.LoginEmailActivity;
import com.raldarix.ahadic2.login.SignUpActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.SearchWord;
import app.util.Callback;
import app.util.HttpTask;
import app.util.NotificationFactory;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;

public class PopDicService extends Service {
    private View popupView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ClipboardManager clipboardManager;
    private Timer timer;
    private Handler handler;
    /**
     * Counts timer ticks since the popup was shown; showWord resets it to 0, and the popup closes
     * once it reaches 7.
     */
    private int elapsedSeconds = 0;

    /**
     * Text being looked up; showWord replaces it with the word the server returned, which the
     * search button then passes on.
     */
    private String word;
    private UserSession memberInfo;
    /**
     * Last clipboard text seen, so copying the same text again does not start another lookup.
     */
    private String lastClip = "";
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    /**
     * True from the moment a new clip is accepted until dismiss runs; it is set before the filter
     * checks, so even text the filter rejects makes the next clip call dismiss first.
     */
    private boolean searching = false;
    /**
     * The lookup in flight, kept so dismiss can cancel it.
     */
    private HttpTask searchTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        memberInfo = new UserSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismiss();
    }

    /**
     * Only the intent action picks the branch; START_REDELIVER_INTENT makes the system redeliver
     * the last intent if the process is killed, so a restarted service runs start_service again
     * and registers its listener again.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent.getAction().equals("start_service")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a service started with startForegroundService must call
                // startForeground, so the notification is posted before the listener is set up.
                startForeground(10018, NotificationFactory.getNotification(this));
            }
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipListener = createClipListener();
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
        else if(intent.getAction().equals("stop_service")) {
            clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Removes the listener that the start branch of this same instance registered.
            clipboardManager.removePrimaryClipChangedListener(clipListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            stopSelf();
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Closes whatever the last lookup left open, and may run when none of it exists: the catch
     * blocks also absorb the exceptions thrown when no timer or task has been created yet, and the
     * null check skips removing a view that was never added.
     */
    private void dismiss() {
        try {
            timer.cancel();
            Thread.interrupted();
        } catch (Exception e) {}
        searching = false;
        if (popupView != null) {
            windowManager.removeView(popupView);
            popupView = null;
        }
        try {
            // Only a running task is cancelled; cancel(true) also interrupts its worker thread.
            if(searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                searchTask.cancel(true);
            }
        } catch (Exception e) {}
        searchTask = null;
    }

    private ClipboardManager.OnPrimaryClipChangedListener createClipListener() {
        return new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Copies made while one of these screens of the app is in the foreground are
                // ignored; each of them exposes an IsFront flag.
                if (MainActivity.IsFront || RestoreActivity.IsFront ||
                    LoginEmailActivity.IsFront || SignUpActivity.IsFront) return;
                // Empty text, or the same text as the previous copy, ends here without touching
                // the current popup.
                String clipText = clipboardManager.getText().toString();
                if(TextUtils.isEmpty(clipText)) return;
                if(clipText.equals(lastClip)) return;
                word = clipText;
                lastClip = clipText;
                // A popup or lookup left from the previous copy is torn down before the new one
                // starts.
                if(searching) {
                    dismiss();
                }
                searching = true;
                // Only look up text made of Latin letters, digits and simple punctuation
                Pattern pattern = Pattern.compile("^[ \\~\\!\\,\\.\\'\\`\\(\\)\\-a-zA-Z0-9\n]*$");
                Matcher matcher = pattern.matcher(word);
                if(!matcher.matches()) return;
                // Long selections are cut to their first 80 characters and then trimmed. For
                // example, a 100-character paragraph is looked up as its first 80 characters, and
                // a clip of only spaces and newlines passes the pattern but becomes empty and is
                // dropped.
                if(word.length() > 80) {
                    word = word.substring(0, 80);
                }

                word = word.trim();
                if(word.isEmpty()) return;

                HttpTask lookupTask = new HttpTask(new Callback() {
                    @Override
                    public void done(Object... items) {
                        // items[0] tells whether the request succeeded and items[1] holds the
                        // response body, a JSON object whose Data array lists the matches; only
                        // the first match is used.
                        if ((boolean)items[0]) {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray rootArray = jsonParser.parse((String) items[1]).getAsJsonObject().get("Data").getAsJsonArray();
                            String word = "";
                            String mean = "";
                            if (rootArray.size() > 0) {
                                Gson gson = new Gson();
                                SearchWord searchWord = gson.fromJson(rootArray.get(0), SearchWord.class);
                                if(!searchWord.Word.isEmpty()) word = searchWord.Word;
                                if(!searchWord.MeanSimple.isEmpty()) mean = searchWord.MeanSimple;
                            }
                            // A popup is shown only when the first match has both a word and a
                            // simple meaning.
                            if(word.isEmpty() || mean.isEmpty()) return;
                            showWord(word, mean);
                        }
                    }
                });
                // Any request error clears the state through onDestroy, which calls dismiss, so
                // searching goes back to false.
                lookupTask.setErrCallback(new Callback() {
                    @Override
                    public void done(Object... items) {
                        onDestroy();
                    }
                });

                // Only the word is passed through TextUtil.Encode; the member number is added
                // exactly as UserSession returns it.
                String query = "?memno=" + memberInfo.getMemNo() +
                        "&word=" + TextUtil.Encode(word) +
                        "&IsSearch=Y&IsPop=Y";

                lookupTask.execute("https://www.vocab-server.example:441/search/word.asp" + query);
                // Stored so that a later dismiss can cancel this lookup.
                searchTask = lookupTask;
            }
        };
    }

    /**
     * Builds the overlay for one result and starts its auto-close timer. It must run on a thread
     * with a Looper, because the Handler created below binds to the calling thread.
     */
    private void showWord(String word, String mean) {
        // Keeps the server's spelling, so the search button sends the matched word rather than the
        // raw clipboard text.
        this.word = word;

        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.layout_pop_dic, null);
        TextView tvWord = popupView.findViewById(R.id.tv_word);
        tvWord.setText(word);
        TextView tvMean = popupView.findViewById(R.id.tv_mean_simple);
        tvMean.setText(mean);

        View btnClose = popupView.findViewById(R.id.popup_close);
        btnClose.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Closing goes through onDestroy, which here only runs dismiss; the clipboard
                // listener stays registered.
                onDestroy();
            }
        });

        View btnSearch = popupView.findViewById(R.id.popup_search);
        btnSearch.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the main screen in a cleared task, with Kind set to CLIPBOARD and the word
                // in ClipboardWord. The intent is sent through a PendingIntent, and
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
                // code so the new extras are used.
                Intent intent = new Intent(PopDicService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("Kind", "CLIPBOARD");
                intent.putExtra("ClipboardWord", PopDicService.this.word);

                PendingIntent pi = PendingIntent.getActivity(
                        PopDicService.this, 10013, intent, Build.VERSION.SDK_INT >=
                        Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);

                try {
                    pi.send();
                } catch(PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }

                onDestroy();
            }
        });

        // Overlays drawn above other apps need TYPE_APPLICATION_OVERLAY from Android O on; older
        // versions use TYPE_SYSTEM_ALERT.
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY:
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // The overlay is full width and as tall as its content, pinned to the top centre;
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath.
        layoutParams.gravity = Gravity.CENTER | Gravity.TOP;

        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        windowManager.addView(popupView, layoutParams);

        // The daemon timer ticks once a second, first after one second. Each tick is posted to the
        // handler, so the counter and onDestroy run on the handler's thread rather than the timer
        // thread; ticks 1 to 6 only count, and tick 7 closes the popup.
        timer = new Timer(true);
        handler = new Handler();
        elapsedSeconds = 0;

        // Close the popup automatically after about 7 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        elapsedSeconds++;
                        if(elapsedSeconds >= 7) onDestroy();
                    }
                });
            }
        }, 1000, 1000);
    }
}
