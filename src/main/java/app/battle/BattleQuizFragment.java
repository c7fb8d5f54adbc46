/*
 * Runs one question of a ten-question vocabulary battle and chains to the next one. On creation it
 * fetches the battle's progress, which can send the screen straight to the result, and the
 * question, which fills the choices and starts a ten-second countdown. Whichever comes first, an
 * answer tap or the countdown reaching zero, decides a result (1 correct, 2 wrong, 3 timeout),
 * reports it and shows the word details. After three seconds or an OK tap, proceed replaces this
 * screen with the next question, or after question 10 asks the server to score and opens the
 * result screen. The finished flag lets only one outcome through, and paused freezes the countdown
 * and holds back the delayed step while the screen is not resumed.
 */
package app.battle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.BattleDialogActivity;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Timer;
import java.util.TimerTask;

import app.base.BaseFragment;
import app.util.ActivityHelper;
import app.util.AccentUtil;
import app.util.Callback;
import app.util.HttpTask;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;

public class BattleQuizFragment extends BaseFragment {
    /**
     * Set in onCreateView and cleared in onDestroy; server callbacks check it for null so replies
     * that arrive after destruction are ignored.
     */
    public static BattleQuizFragment fragment;
    private View rootView;
    /**
     * True between onPause and onResume; timer ticks and the progress reply return early while it
     * is set.
     */
    private boolean paused = false;
    private UserSession userInfo;
    /**
     * Becomes true on the first answer, on a timeout or when a winner is decided, after which
     * checkAnswer ignores further calls.
     */
    private boolean finished = false;
    /**
     * Seconds shown on the countdown; each timer tick displays the value and then decrements it.
     */
    private int timeLeft = 10;
    private String battleNo;
    private int number;
    /**
     * "N" when the signed-in member is the bundle's MemNo member and "Y" otherwise; it is sent as
     * IsOpp when a result is reported.
     */
    private String isOpponent;
    private Bundle memberBundle;
    private Timer timer;
    private Handler handler;
    private ProgressBar memProgress;
    private ProgressBar oppProgress;
    private String word;
    private String answer;
    private String phonetic;
    private String phoneticUk;
    private String phoneticKor;
    private String meanSimple;

    /**
     * Sets the fields directly and also stores the values in the arguments, which onCreateView
     * reads back, so an instance the framework recreates gets the same values.
     */
    public static BattleQuizFragment newInstance(String battleNo, int number, Bundle memberBundle) {
        BattleQuizFragment fragment = new BattleQuizFragment();
        fragment.battleNo = battleNo;
        fragment.number = number;
        fragment.memberBundle = memberBundle;

        final Bundle args = new Bundle(3);
        args.putString("BtNo", battleNo);
        args.putInt("Number", number);
        args.putBundle("MemberBundle", memberBundle);

        fragment.setArguments(args);
        return fragment;
    }

    private void recordResult(String isCorrect) {
        // Reports Y or N for this member's side; the reply is not used, so the quiz goes on
        // whatever the report returns.
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0]) {
                }
            }
        }).setContext(activity).execute("https://www.vocabserver.example:441/MyBattle/MyBattleUpdate.asp?BtNo=" + battleNo + "&IsOpp=" + isOpponent + "&IsCorrect=" + isCorrect);
    }

    private void proceed(final int result) {
        // All three result codes advance; any other value does nothing.
        if (result == 1 || result == 2 || result == 3) {
            // Questions run up to 10: question 7, for example, is replaced by a new instance for
            // question 8 that carries the same battle number and member bundle.
            if (number < 10) {
                BattleContainerFragment.fragment.ReplaceFragment(BattleQuizFragment.newInstance(battleNo, number + 1, memberBundle));
            } else {
                // After question 10 the battle is scored on the server first, and the result
                // screen opens only when that call succeeds and this screen is still alive.
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... params) {
                        if ((boolean) params[0] && fragment != null) {
                            BattleContainerFragment.fragment.ReplaceFragment(BattleResultFragment.newInstance(battleNo));
                        }
                    }
                }).setContext(activity).execute("https://www.vocabserver.example:441/MyBattle/MyBattleScoring.asp?BtNo=" + battleNo);
            }
        }
    }

    private void showResult(final int result, Bundle data) {
        // Hides the question area before the answer area is filled and shown.
        rootView.findViewById(R.id.layout_battle).setVisibility(View.GONE);

        // Each outcome reports Y or N once; only a wrong answer also calls ActivityHelper.tiny,
        // and the messages for a wrong answer and a timeout turn red.
        switch (result) {
            case 1:
                recordResult("Y");
                ((TextView) rootView.findViewById(R.id.tv_msg)).setText("정답입니다");
                break;
            case 2:
                recordResult("N");
                ((TextView) rootView.findViewById(R.id.tv_msg)).setText("틀렸습니다");
                ((TextView) rootView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorRed));
                ActivityHelper.tiny(activity);
                break;
            case 3:
                recordResult("N");
                ((TextView) rootView.findViewById(R.id.tv_msg)).setText("시간이 초과되었어요");
                ((TextView) rootView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorRed));
                break;
        }

        ((TextView) rootView.findViewById(R.id.tv_word_result)).setText(word);
        ((TextView) rootView.findViewById(R.id.tv_meansimple_result)).setText(meanSimple);
        ((TextView) rootView.findViewById(R.id.tv_answer)).setText(answer);
        // Each pronunciation line is filled only when the question supplied one; an empty string
        // leaves that view as it was.
        if (!phonetic.isEmpty()) ((TextView) rootView.findViewById(R.id.tv_phonetic_result)).setText("미 [" + phonetic + "]");
        if (!phoneticUk.isEmpty()) ((TextView) rootView.findViewById(R.id.tv_phonetic_uk_result)).setText("영 [" + phoneticUk + "]");
        if (!phoneticKor.isEmpty()) ((TextView) rootView.findViewById(R.id.tv_phonetic_kor_result)).setText(TextUtil.fromHtml(AccentUtil.SetAccent(phoneticKor)));

        rootView.findViewById(R.id.layout_word).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_result).setVisibility(View.VISIBLE);

        // The auto-advance uses message code 0, the same code that stopTimer and onPause remove
        // and onResume sends again, so pausing during the three-second wait cancels it and
        // resuming schedules it again with a 1.5-second delay.
        handler = new Handler() {
            public void handleMessage (Message msg) {
                proceed(result);
            }
        };
        handler.sendEmptyMessageDelayed(0, 3000);

        // The OK button skips the wait by calling proceed directly.
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                proceed(result);
            }
        });
    }

    private void stopTimer() {
        // Each cleanup step has its own try, so a missing timer (no question loaded yet) or a
        // missing handler (no result shown yet) does not skip the other step; Thread.interrupted
        // clears the calling thread's interrupt flag.
        try {
            timer.cancel();
            Thread.interrupted();
        } catch (Exception ignored) {

        }

        try {
            handler.removeMessages(0);
        } catch (Exception ignored) {

        }
    }

    private void checkAnswer(String no) {
        // Only the first call gets through; a tap after a timeout, a second tap or a tap after a
        // decided winner is ignored.
        if (finished) return;
        finished = true;

        stopTimer();

        int result;
        // An empty choice is the timeout signal from the countdown; otherwise the choice digit is
        // compared with the answer text, so an answer of "3" and a tap on the second option give
        // result 2.
        if (no.equals("")) {
            result = 3; // 시간초과
        } else {
            if (answer.equals(no)) {
                result = 1; // 정답
            } else {
                result = 2; // 오답
            }
        }

        showResult(result, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        fragment = this;
        userInfo = new UserSession(activity);

        battleNo = getArguments().getString("BtNo");
        number = getArguments().getInt("Number");
        memberBundle = getArguments().getBundle("MemberBundle");

        rootView = inflater.inflate(R.layout.fragment_battle_quiz, container, false);
        memProgress = rootView.findViewById(R.id.pb_mem);
        oppProgress = rootView.findViewById(R.id.pb_opp);

        isOpponent = userInfo.getMemNo().equals(memberBundle.getString("MemNo")) ? "N" : "Y";

        String memProfile = memberBundle.getString("Profile");
        String memNick = memberBundle.getString("MemNick");
        String oppProfile = memberBundle.getString("OppProfile");
        String oppNick = memberBundle.getString("OppNick");

        // A profile image is requested only for a non-empty file name, and a failed load shows the
        // default profile drawable.
        if (!memProfile.isEmpty()) {
            Glide.with(fragment)
                    .load("https://www.vocabserver.example:441/member/profile/" + memProfile)
                    .error(R.drawable.img_profile_default)
                    .into((ImageView) rootView.findViewById(R.id.civ_battle_quiz_mem_profile));
        }
        ((TextView)rootView.findViewById(R.id.et_mem_nick)).setText(memNick);

        if (!oppProfile.isEmpty()) {
            Glide.with(fragment)
                    .load("https://www.vocabserver.example:441/member/profile/" + oppProfile)
                    .error(R.drawable.img_profile_default)
                    .into((ImageView) rootView.findViewById(R.id.civ_battle_quiz_opp_profile));
        }
        ((TextView)rootView.findViewById(R.id.tv_opp_nick)).setText(oppNick);

        // Progress request for the whole battle, made once for each question screen.
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0] && fragment != null) {
                    if (paused) return;

                    // An empty body stops any countdown and opens the battle dialog activity with
                    // Case 4 instead of updating the screen.
                    if (((String) params[1]).isEmpty()) {
                        stopTimer();
                        Intent intent = new Intent(MainActivity.activity, BattleDialogActivity.class);
                        intent.putExtra("Case", 4);
                        activity.startActivity(intent);
                    } else {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject item = jsonParser.parse((String) params[1]).getAsJsonObject();
                        String memNumber = item.get("MemNumber").getAsString();
                        String oppNumber = item.get("OppNumber").getAsString();
                        int winner = item.get("Winner").getAsInt();
                        // A Winner of 0 or more means the battle is already decided: finished
                        // blocks any later answer and the parent container swaps in the result
                        // screen, unless the screen was paused in the meantime.
                        if (winner > -1) {
                            if (!paused) {
                                finished = true;
                                ((BaseFragment) getParentFragment()).ReplaceFragment(BattleResultFragment.newInstance(battleNo));
                            }
                        }
                        ((TextView)rootView.findViewById(R.id.tv_mem_number)).setText(String.format("%s/10", memNumber));
                        ((TextView)rootView.findViewById(R.id.tv_opp_number)).setText(String.format("%s/10", oppNumber));
                        // Counts are out of 10 and scaled by 10, so a count of "4" shows as 4/10
                        // with progress 40.
                        memProgress.setProgress(Integer.parseInt(memNumber) * 10);
                        oppProgress.setProgress(Integer.parseInt(oppNumber) * 10);
                    }
                }
            }
        }).execute("https://www.vocabserver.example:441/MyBattle/MyBattleInfo.asp?BtNo=" + battleNo);

        // Question request for this number; it fills the choices and is the only place that starts
        // the countdown.
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0] && fragment != null) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject item = jsonParser.parse((String) params[1]).getAsJsonObject();
                    word = item.get("Word").getAsString();
                    String kind = item.get("Kind").getAsString();
                    String question = item.get("Question").getAsString();
                    answer = item.get("Answer").getAsString();
                    String no1 = item.get("No1").getAsString();
                    String no2 = item.get("No2").getAsString();
                    String no3 = item.get("No3").getAsString();
                    String no4 = item.get("No4").getAsString();
                    phonetic = item.get("Phonetic").getAsString();
                    phoneticUk = item.get("PhoneticUk").getAsString();
                    phoneticKor = item.get("PhoneticKor").getAsString();
                    meanSimple = item.get("MeanSimple").getAsString();
                    TextView tvQuestion = rootView.findViewById(R.id.tv_question);
                    tvQuestion.setText(question);
                    ((TextView) rootView.findViewById(R.id.tv_no1)).setText(no1);
                    ((TextView) rootView.findViewById(R.id.tv_no2)).setText(no2);
                    ((TextView) rootView.findViewById(R.id.tv_no3)).setText(no3);
                    ((TextView) rootView.findViewById(R.id.tv_no4)).setText(no4);

                    // Kind "A" asks for the meaning of the shown word and shows its
                    // pronunciations; any other kind shows a meaning and asks for the word, with
                    // larger question text and the pronunciation views hidden.
                    if (kind.equals("A")) {
                        ((TextView) rootView.findViewById(R.id.tv_comment)).setText("※ 다음 단어의 뜻을 맞춰보세요");
                        if (!phonetic.isEmpty()) ((TextView) rootView.findViewById(R.id.tv_phonetic)).setText("미 [" + phonetic + "]");
                        if (!phoneticUk.isEmpty()) ((TextView) rootView.findViewById(R.id.tv_phonetic_uk)).setText("영 [" + phoneticUk + "]");
                        if (!phoneticKor.isEmpty()) ((TextView) rootView.findViewById(R.id.tv_phonetic_kor)).setText(TextUtil.fromHtml(AccentUtil.SetAccent(phoneticKor)));
                    } else {
                        ((TextView) rootView.findViewById(R.id.tv_comment)).setText("※ 다음 뜻을 가진 단어를 맞춰보세요");
                        tvQuestion.setTextSize(30);
                        rootView.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_phonetic).setVisibility(View.GONE);
                    }

                    rootView.findViewById(R.id.layout_question).setVisibility(View.VISIBLE);

                    // A fresh timer fires at once and then every second; its thread only checks
                    // paused, and the UI work runs on the main thread through
                    // MainActivity.activity.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (paused) return;

                            MainActivity.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Ticks show 10, 9 and so on down to 1; on the eleventh tick,
                                    // about ten seconds in, timeLeft is 0 and the timeout result
                                    // is decided through checkAnswer.
                                    if (timeLeft == 0) { // 시간초과
                                        checkAnswer("");
                                    }
                                    ((TextView) rootView.findViewById(R.id.tv_timer)).setText(String.format("%d",timeLeft));
                                    timeLeft--;
                                }
                            });
                        }
                    }, 0, 1000);

                    // The battle area appears only after the question has loaded.
                    rootView.findViewById(R.id.layout_battle).setVisibility(View.VISIBLE);
                }
            }
        }).execute("https://www.vocabserver.example:441/MyBattle/MyBattleQuizView.asp?BtNo=" + battleNo + "&Number=" + number);

        // Options one to four each pass their digit as a string, which checkAnswer matches against
        // the answer text.
        rootView.findViewById(R.id.layout_no1).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                checkAnswer("1");
            }
        });

        rootView.findViewById(R.id.layout_no2).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                checkAnswer("2");
            }
        });

        rootView.findViewById(R.id.layout_no3).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                checkAnswer("3");
            }
        });

        rootView.findViewById(R.id.layout_no4).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                checkAnswer("4");
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown and any pending auto-advance before the static reference is
        // cleared.
        stopTimer();
        fragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown stops advancing because ticks return early, and a pending auto-advance is
        // dropped; the try covers a handler that was never created.
        paused = true;
        try {
            handler.removeMessages(0);
        } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A handler exists only once a result has been shown, so resuming earlier just lets the
        // countdown continue; after that it schedules the auto-advance again with a 1.5-second
        // delay.
        if (handler != null) handler.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar's back arrow forwards to the activity's back handling while the fragment is
        // attached.
        Toolbar toolbar = view.findViewById(R.id.toolbar_battle_quiz);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setTitle("배틀");
    }
}
