/*
 * Shows one multiple-choice vocabulary question fetched from the server, runs a countdown, reports
 * the outcome and then moves to the next question or to a summary screen. Each static newInstance
 * overload builds the arguments and request URI for one quiz mode. onCreateView reads them back,
 * and loadQuestion fills the view from the JSON reply and starts the countdown. The four choice
 * handlers and the countdown all lead into checkAnswer and then showResult. showResult renders one
 * of nine numbered outcomes and binds the OK button to the request or navigation that follows,
 * while level progress is shared through the static QuizStartFragment.fragment and screen swaps go
 * through QuizContainerFragment.fragment.
 */
package app.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseFragment;
import app.util.AccentUtil;
import app.util.ActivityHelper;
import app.util.AudioPlayer;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.LevelIcons;
import app.util.Preferences;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * An instance handles exactly one question. Advancing always replaces it with a fresh instance
 * built by newInstance with the next number or row, so question state lives in plain fields and is
 * never reset in place.
 */
public class QuizFragment extends BaseFragment {

    /**
     * These four fields are filled in onCreateView from the arguments bundle. Keys an overload
     * does not set read back as 0, so level is 0 for instances built by the overloads that take no
     * level.
     */
    private int difficulty;
    private String type;
    private int level;
    private int number;

    /**
     * mcNo is null unless the word-list overload built this instance. row is used by the review
     * overload and quizUri by all of them.
     */
    private String mcNo;
    private int row;
    private String quizUri;
    private String word;
    /**
     * Holds the number of the correct option as a string, compared with "1" to "4" in checkAnswer.
     */
    private String answer;
    /**
     * The phonetic, meaning and pronunciation fields are copied from the question JSON in
     * loadQuestion. showResult and the pronunciation button read them again later.
     */
    private String phonetic;
    private String phoneticUk;
    private String phoneticKor;
    private String meanSimple;
    private String pronUs;
    private String pronUk;

    private UserSession user;
    private Preferences prefs;

    /**
     * Points at the fragment whose view was created most recently and is set to null in onDestroy.
     * The load callback checks it for null so that a reply arriving after destruction does not
     * touch the view.
     */
    public static QuizFragment fragment;

    /**
     * Root view inflated in onCreateView; every later lookup, including those from timer ticks and
     * HTTP callbacks, goes through it.
     */
    public View mView;
    /**
     * Created in loadQuestion only for question kinds other than C, so it stays null for listening
     * questions and before the question has loaded.
     */
    private Timer timer;
    private ProgressBar progressBar;

    public QuizFragment() {

    }

    /**
     * Level-mode factory whose URI carries difficulty, level and question number; the OK handler
     * calls it with number + 1 while number is below 5.
     */
    public static QuizFragment newInstance(int difficulty, String type, int level, int number) {
        QuizFragment fragment = new QuizFragment();
        // The capacity given to Bundle is only a size hint; this overload stores five keys
        // including QuizUri.
        Bundle args = new Bundle(5);
        args.putInt("Difficulty", difficulty);
        args.putString("Type", type);
        args.putInt("Level", level);
        args.putInt("Number", number);

        String quizUri = "https://www.dictapp.example:441/MyQuiz/QuizView.asp?Difficulty=" +
                difficulty +
                "&Level=" + level +
                "&Number=" + number;
        args.putString("QuizUri", quizUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Review-list factory, used for type X by the OK handler: questions are addressed by member
     * and row instead of level, and each reported answer leads to row + 1.
     */
    public static QuizFragment newInstance(int difficulty, String type, int row, String memNo) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle(5);
        args.putInt("Difficulty", difficulty);
        args.putString("Type", type);
        args.putInt("Row", row);

        String quizUri = "https://www.dictapp.example:441/MyQuiz/MyQuizXView2.asp?MemNo=" + memNo +
                "&Difficulty=" + difficulty +
                "&Row=" + row;
        args.putString("QuizUri", quizUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Smart-quiz factory, used for type M, addressed by member and question number only. No
     * difficulty or level is stored, so both read back as 0.
     */
    public static QuizFragment newInstance(String type, int number, String memNo) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle(4);
        args.putString("Type", type);
        args.putInt("Number", number);

        String quizUri = "https://www.dictapp.example:441/MySmart/MySmartQuizView.asp?MemNo=" + memNo +
                "&Number=" + number;
        args.putString("QuizUri", quizUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Word-list factory, used for type W: mcNo selects the list and number the question in it. The
     * OK handler calls it with number + 1 until the server reports the list is finished.
     */
    public static QuizFragment newInstance(String mcNo, String type, int number, String memNo) {
        QuizFragment fragment = new QuizFragment();
        Bundle args = new Bundle(4);
        args.putString("McNo", mcNo);
        args.putString("Type", type);
        args.putInt("Number", number);

        String quizUri = "https://www.dictapp.example:441/MyCard/MyCardQuizView.asp?MemNo=" + memNo +
                "&McNo=" + mcNo +
                "&Number=" + number;
        args.putString("QuizUri", quizUri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request code 10017 with RESULT_OK makes the main activity start its video ad. Other codes
     * and cancelled results only reach the base implementation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10017:
                    MainActivity.activity.playVideoAd();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the load starts so that the load callback's null check passes for this
        // instance.
        fragment = this;

        // Every overload stores Type and QuizUri. The other keys exist only for some modes, and
        // missing ones default to 0 or null.
        if (getArguments() != null) {
            mcNo = getArguments().getString("McNo");
            difficulty = getArguments().getInt("Difficulty");
            type = getArguments().getString("Type");
            level = getArguments().getInt("Level");
            number = getArguments().getInt("Number");
            row = getArguments().getInt("Row");
            quizUri = getArguments().getString("QuizUri");
        }

        user = new UserSession(activity);
        prefs = new Preferences(activity);

        mView = inflater.inflate(R.layout.fragment_quiz, container, false);
        // The load runs asynchronously, so mView must be inflated before this call because the
        // callback fills it.
        loadQuestion();

        // A tap on option n calls checkAnswer with "n". For example, the second option sends "2",
        // which is then compared with the server's Answer value.
        mView.findViewById(R.id.layout_no1).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                checkAnswer("1");
            }
        });

        mView.findViewById(R.id.layout_no2).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                checkAnswer("2");
            }
        });

        mView.findViewById(R.id.layout_no3).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                checkAnswer("3");
            }
        });

        mView.findViewById(R.id.layout_no4).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                checkAnswer("4");
            }
        });

        // The speaker area is made visible only for kind C questions, and it always plays the US
        // recording named by pronUs.
        mView.findViewById(R.id.layout_question_pron).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                playPronunciation(pronUs);
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick runs checkAnswer against a destroyed view, then clears
        // the static reference that pending load callbacks test.
        stopTimer();
        fragment = null;
    }

    /**
     * Sets up the back arrow, which defers to the activity's back handling, and picks the toolbar
     * title from the mode letter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar tb = view.findViewById(R.id.toolbar_quiz);
        tb.setNavigationIcon(R.drawable.ic_back);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // Types S and C show the level number, and X, W and M get fixed mode titles. Any other
        // letter leaves the title empty.
        String title = "";
        switch (type) {
            case "S":
            case "C":
                title = "Level " + level;
                break;
            case "X":
                title = "틀린문제 다시풀기";
                break;
            case "W":
                title = "단어장 퀴즈";
                break;
            case "M":
                title = "스마트암기";
                break;
        }

        tb.setTitle(title);
    }

    /**
     * Requests the question from quizUri and, on success, fills the question, the four options and
     * the phonetic lines according to the question kind. It then starts the countdown and reveals
     * the quiz layout; after a failed request nothing is revealed.
     */
    private void loadQuestion() {
        /* Load Quiz Question */
        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                // args[0] is the success flag and args[1] the response body. The fragment check
                // drops replies that arrive after onDestroy has cleared the static reference.
                if ((boolean) args[0] && fragment != null) {
                    // Every listed key is read with getAsString, so the reply has to carry all of
                    // them as non-null values.
                    JsonObject rec = new JsonParser().parse((String) args[1]).getAsJsonObject();
                    word = rec.get("Word").getAsString();
                    String kind = rec.get("Kind").getAsString();
                    String question = rec.get("Question").getAsString();
                    answer = rec.get("Answer").getAsString();
                    String no1 = rec.get("No1").getAsString();
                    String no2 = rec.get("No2").getAsString();
                    String no3 = rec.get("No3").getAsString();
                    String no4 = rec.get("No4").getAsString();
                    phonetic = rec.get("Phonetic").getAsString();
                    phoneticUk = rec.get("PhoneticUk").getAsString();
                    phoneticKor = rec.get("PhoneticKor").getAsString();
                    meanSimple = rec.get("MeanSimple").getAsString();
                    pronUs = rec.get("PronUs").getAsString();
                    pronUk = rec.get("PronUk").getAsString();

                    TextView tvQuestion = mView.findViewById(R.id.tv_question);
                    tvQuestion.setText(question);

                    ((TextView) mView.findViewById(R.id.tv_no1)).setText(no1);
                    ((TextView) mView.findViewById(R.id.tv_no2)).setText(no2);
                    ((TextView) mView.findViewById(R.id.tv_no3)).setText(no3);
                    ((TextView) mView.findViewById(R.id.tv_no4)).setText(no4);

                    // Kind A shows a word and asks for its meaning, with whichever US, UK and
                    // Korean phonetic lines are non-empty. An empty phonetic hides its line
                    // instead of showing empty brackets.
                    if (kind.equals("A")) {
                        ((TextView) mView.findViewById(R.id.tv_comment)).setText("※ 다음 단어의 뜻을 맞춰보세요");
                        if (!phonetic.isEmpty()) {
                            ((TextView) mView.findViewById(R.id.tv_phonetic)).setText("미 [" + phonetic + "]");
                        } else {
                            mView.findViewById(R.id.tv_phonetic).setVisibility(View.GONE);
                        }
                        if (!phoneticUk.isEmpty()) {
                            ((TextView) mView.findViewById(R.id.tv_phonetic_uk)).setText("영 [" + phoneticUk + "]");
                        } else {
                            mView.findViewById(R.id.tv_phonetic_uk).setVisibility(View.GONE);
                        }
                        // The Korean reading is passed through AccentUtil.SetAccent and rendered
                        // as HTML, so it may carry markup.
                        if (!phoneticKor.isEmpty()) {
                            ((TextView) mView.findViewById(R.id.tv_phonetic_kor))
                                    .setText(TextUtil.fromHtml(AccentUtil.SetAccent(phoneticKor)));
                        } else {
                            mView.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);
                        }
                    } else if (kind.equals("B")) {
                        ((TextView) mView.findViewById(R.id.tv_comment)).setText("※ 다음 뜻을 가진 단어를 맞춰보세요");
                        ((TextView) mView.findViewById(R.id.tv_question)).setTextSize(30);
                        // Kind B shows a meaning and asks for the word. All phonetic lines are
                        // hidden and the question text size is raised to 30.
                        mView.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_phonetic).setVisibility(View.GONE);
                    } else if (kind.equals("C")) {
                        ((TextView) mView.findViewById(R.id.tv_comment)).setText("※ 다음 발음을 듣고 뜻을 맞춰보세요");
                        // Kind C is a listening question: the question text is hidden and the
                        // play-pronunciation area is shown in its place.
                        mView.findViewById(R.id.tv_question).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_question_pron).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_phonetic).setVisibility(View.GONE);
                    }

                    // The bar starts full at 100 and loses 10 per tick, which gives ten steps.
                    progressBar = mView.findViewById(R.id.progress);
                    progressBar.setProgress(100);

                    // Listening questions run without a countdown, so they end only when an option
                    // is tapped.
                    if (!kind.equals("C")) {
                        timer = new Timer();
                        // With delay 0 and period 1000 ms, the first tick fires at once: progress
                        // goes from 100 to 90 and the label shows 9. The tenth tick, about nine
                        // seconds later, reaches 0 and times the question out.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer ticks run on the timer's own thread, so view updates are
                                // posted to the UI thread through the main activity.
                                MainActivity.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int progress = progressBar.getProgress();
                                        progress = progress - 10;
                                        progressBar.setProgress(progress);
                                        ((TextView) mView.findViewById(R.id.tv_timer)).setText(String.format("%d초", progress / 10));
                                        // progress / 10 gives whole seconds left; for example, 40
                                        // shows 4. At exactly 0 the timer is cancelled and an
                                        // empty choice is submitted, which checkAnswer turns into
                                        // the timeout result.
                                        if (progress == 0) {
                                            timer.cancel();
                                            Thread.interrupted();
                                            checkAnswer("");
                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                    }
                    // Only a successful load reaches this line, so the quiz layout stays hidden
                    // when the request fails.
                    mView.findViewById(R.id.layout_quiz).setVisibility(View.VISIBLE);
                }
            }
        }).execute(quizUri);
    }

    /**
     * timer is null for kind C questions and before the load completes. The empty catch lets
     * checkAnswer and onDestroy call this in any state without a check.
     */
    private void stopTimer() {
        try {
            timer.cancel();
            Thread.interrupted();
        } catch (Exception e) {
        }
    }

    /**
     * Maps a choice to a result code: 1 when it equals answer, 2 when it differs, and 3 for the
     * empty string sent by the countdown. For example, answer "3" with a tap on option 2 gives 2.
     */
    private void checkAnswer(String no) {
        // Stopped first so that a pending tick cannot submit a timeout after the tap has already
        // been scored.
        stopTimer();
        int result;
        if (!no.equals("")) {
            result = answer.equals(no) ? 1 : 2;
        }
        else {
            result = 3;
        }
        showResult(result, null);
    }

    /**
     * Shows the outcome screen for a result code and binds btn_ok to what follows it. Codes 1 to 3
     * come from checkAnswer. Codes 4 to 9 are summary screens reached from the OK handler after
     * server replies: 4 level passed with rank data in callbackArgs, 5 level failed, 6 last level
     * passed, 7 review list done, 8 word list done, 9 smart round scored.
     */
    private void showResult(final int result, final Bundle callbackArgs) {
        // The question is hidden first, and the same fragment becomes the result screen. A later
        // call with a summary code reuses this screen.
        mView.findViewById(R.id.layout_quiz).setVisibility(View.GONE);

        switch (result) {
            case 1:
                // In level modes each answer is recorded on the shared QuizStartFragment, wrong
                // ones with their question number, so the pass decision after question five can be
                // made there.
                if (type.equals("S") || type.equals("C")) {
                    QuizStartFragment.fragment.setCorrect();
                }
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("정답입니다");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                break;

            case 2:
                if (type.equals("S") || type.equals("C")) {
                    QuizStartFragment.fragment.setUnCorrect(String.valueOf(number));
                }
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("틀렸습니다");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorRed));
                ActivityHelper.more(activity);
                break;

            // Code 3 comes only from the countdown. It records nothing on QuizStartFragment, so a
            // timed-out question counts as neither right nor wrong there.
            case 3:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("시간이 초과되었어요");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorRed));
                break;

            // Code 4 fills the rank panel from the bundle built in the level-update reply. The
            // profile picture is loaded only when a non-empty Profile name was sent, with a
            // default image on error. Point arrives as a numeric string and is grouped, so
            // "1234567" shows as 1,234,567.
            case 4:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("레벨을 통과했어요!");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                if (callbackArgs != null && !callbackArgs.getString("Profile").isEmpty()) {
                    Glide.with(activity)
                            .load("https://www.dictapp.example:441/member/profile/" +
                                    callbackArgs.getString("Profile"))
                            .error(R.drawable.img_profile_default)
                            .into((ImageView) mView.findViewById(R.id.civ_quiz_profile));
                }
                ((ImageView) mView.findViewById(R.id.iv_level))
                        .setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(callbackArgs.getInt("MemLevel", 1))));

                ((TextView) mView.findViewById(R.id.tv_nick)).setText(callbackArgs.getString("MemNick"));
                ((TextView) mView.findViewById(R.id.tv_rank))
                        .setText(String.format("순위 - %s위", callbackArgs.getString("Rank")));
                ((TextView) mView.findViewById(R.id.tv_point)).setText(String.format("포인트 - %s",
                        new DecimalFormat("#,###,###").format(Integer.parseInt(callbackArgs.getString("Point")))));
                mView.findViewById(R.id.iv_pass).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.layout_rank).setVisibility(View.VISIBLE);
                break;

            case 5:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("레벨 통과에 실패했어요 ㅠ");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorRed));
                mView.findViewById(R.id.iv_not_pass).setVisibility(View.VISIBLE);
                break;

            case 6:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("와우 전체레벨을 모두 통과했어요!");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                mView.findViewById(R.id.iv_success).setVisibility(View.VISIBLE);
                break;

            case 7:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("틀린 문제를 모두 풀었어요");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                mView.findViewById(R.id.iv_quix_x_end).setVisibility(View.VISIBLE);
                break;

            case 8:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("단어장의 문제를 모두 풀었어요");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                mView.findViewById(R.id.iv_quix_x_end).setVisibility(View.VISIBLE);
                break;

            case 9:
                ((TextView) mView.findViewById(R.id.tv_msg)).setText("스마트엔진에 반영되었어요\n다시 스마트암기를 해보세요");
                ((TextView) mView.findViewById(R.id.tv_msg)).setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                mView.findViewById(R.id.iv_quix_x_end).setVisibility(View.VISIBLE);
                break;
        }

        // Codes 1 to 3 belong to a single question, so the word, its short meaning, the correct
        // option number and the non-empty phonetic lines are shown. Summary codes hide that panel.
        if (result <= 3) {
            ((TextView) mView.findViewById(R.id.tv_word_result)).setText(word);
            ((TextView) mView.findViewById(R.id.tv_meansimple_result)).setText(meanSimple);
            ((TextView) mView.findViewById(R.id.tv_answer)).setText(answer);
            if (!phonetic.isEmpty()) {
                ((TextView) mView.findViewById(R.id.tv_phonetic_result)).setText("미 [" + phonetic + "]");
            } else {
                mView.findViewById(R.id.tv_phonetic_result).setVisibility(View.GONE);
            }
            if (!phoneticUk.isEmpty()) {
                ((TextView) mView.findViewById(R.id.tv_phonetic_uk_result)).setText("영 [" + phoneticUk + "]");
            } else {
                mView.findViewById(R.id.tv_phonetic_uk_result).setVisibility(View.GONE);
            }
            if (!phoneticKor.isEmpty()) {
                ((TextView) mView.findViewById(R.id.tv_phonetic_kor_result))
                        .setText(TextUtil.fromHtml(AccentUtil.SetAccent(phoneticKor)));
            } else {
                mView.findViewById(R.id.tv_phonetic_kor_result).setVisibility(View.GONE);
            }
            mView.findViewById(R.id.layout_word).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.layout_word).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.layout_result).setVisibility(View.VISIBLE);

        /* AD */
        Long adDate = MainActivity.activity.getAdDate();
        // Five candies are granted on codes 3 to 6 when level is at least 3 and adDate is 0 or at
        // least ten whole hours old. Because level is 0 outside the level overload, other modes
        // never qualify. For example, an adDate eleven hours back gives toHours 11 and grants,
        // while 9 h 59 min gives 9 and does not.
        if (level >= 3 && result >= 3 && result <= 6 &&
                (adDate == 0 || TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - adDate) >= 10)) {
            MainActivity.activity.setAdDate();
            MainActivity.activity.updateCandy(5, "열공 캔디 5개");
            new ConfirmDialog(activity)
                    .setTitle("축하합니다").setMessage("캔디 5개가 지급됐어요").alert();
        }

        // Rebound on every showResult call, so the button always acts on the latest code. For
        // codes 1 and 2 it reports the answer and advances; for summary codes it opens the next
        // level or closes the quiz.
        mView.findViewById(R.id.btn_ok).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                switch (result) {
                    case 1:
                    case 2:
                        if (type.equals("S") || type.equals("C")) {
                            // Level modes step through questions by number + 1 while number is
                            // below 5. After question five the level is judged by
                            // QuizStartFragment.isPass.
                            if (number < 5) {
                                QuizContainerFragment.fragment.ReplaceFragment(
                                        newInstance(difficulty, type, level, number + 1));
                            } else {
                                // On a pass the server receives level + 1 and the correct count. A
                                // Ret of "N" means another level follows (code 4 with rank data),
                                // and any other value means the last level was cleared (code 6).
                                if (QuizStartFragment.fragment.isPass()) {
                                    new HttpTask(new Callback() {
                                        @Override
                                        public void done(Object... args) {
                                            if ((boolean) args[0] && activity != null) {
                                                JsonObject rec = new JsonParser().parse((String) args[1]).getAsJsonObject();
                                                final String isLastLevel = rec.get("Ret").getAsString();
                                                final String rank = rec.get("Rank").getAsString();
                                                final String memNick = rec.get("MemNick").getAsString();
                                                final String profile = rec.get("Profile").getAsString();
                                                final String point = rec.get("Point").getAsString();
                                                final int memLevel = rec.get("Level").getAsInt();

                                                // Refreshes the stored user session once the server
                                                // has accepted the level update.
                                                user.sync();

                                                final Bundle bundle = new Bundle();
                                                Callback callback;
                                                if (isLastLevel.equals("N")) {
                                                    bundle.putString("IsLastLevel", isLastLevel);
                                                    bundle.putString("Rank", rank);
                                                    bundle.putString("MemNick", memNick);
                                                    bundle.putString("Profile", profile);
                                                    bundle.putString("Point", point);
                                                    bundle.putInt("MemLevel", memLevel);
                                                    callback = new Callback() {
                                                        @Override
                                                        public void done(Object... args) {
                                                            showResult(4, bundle);
                                                        }
                                                    };
                                                } else {
                                                    bundle.putString("IsLastLevel", isLastLevel);
                                                    callback = new Callback() {
                                                        @Override
                                                        public void done(Object... args) {
                                                            showResult(6, null);
                                                        }
                                                    };
                                                }
                                                // Wrong answers are uploaded before either summary
                                                // screen appears, because the chosen callback runs
                                                // only from saveUnCorrect's reply.
                                                saveUnCorrect(callback);
                                            }
                                        }
                                    }).setContext(activity).execute("https://www.dictapp.example:441/MyQuiz/MyQuizUpdate.asp?MemNo=" +
                                            user.getMemNo() +
                                            "&Difficulty=" + difficulty +
                                            "&Level=" + (level+1) +
                                            "&CorrectCnt=" + QuizStartFragment.fragment.getCorrectCnt());
                                } else {
                                    // On a failed level the wrong answers are still saved, and
                                    // code 5 is shown once that request returns.
                                    saveUnCorrect(new Callback() {
                                        @Override
                                        public void done(Object... args) {
                                            showResult(5, null);
                                        }
                                    });
                                }
                            }
                        } else {
                            // The remaining modes report each answer as IsCorrect Y for result 1
                            // or N for result 2 and let the reply's Ret decide. A Ret of -1 means
                            // the list is exhausted and a summary code is shown; any other value
                            // opens the next question.
                            if (type.equals("X")) {
                                final String isCorrect = (result == 1) ? "Y" : "N";
                                new HttpTask(new Callback() {
                                    @Override
                                    public void done(Object... args) {
                                        if ((boolean) args[0] && activity != null) {
                                            JsonObject rec = new JsonParser().parse((String) args[1]).getAsJsonObject();
                                            if (rec.get("Ret").getAsInt() == -1) {
                                                showResult(7, null);
                                            } else {
                                                // For X, the next question is the next row of the
                                                // review list.
                                                QuizContainerFragment.fragment.ReplaceFragment(
                                                        newInstance(difficulty, type, row + 1, user.getMemNo()));
                                            }
                                        }
                                    }
                                }).execute("https://www.dictapp.example:441/MyQuiz/MyQuizXUpdate.asp?" +
                                        "MemNo=" + user.getMemNo() +
                                        "&Difficulty=" + difficulty +
                                        "&Row=" + row +
                                        "&IsCorrect=" + isCorrect);
                            } else if (type.equals("W")) {
                                final String isCorrect = (result == 1) ? "Y" : "N";
                                new HttpTask(new Callback() {
                                    @Override
                                    public void done(Object... args) {
                                        // An empty body is skipped before parsing, so neither the
                                        // summary nor the next question appears in that case.
                                        if ((boolean) args[0] && activity != null && !((String) args[1]).isEmpty()) {
                                            JsonObject rec = new JsonParser().parse((String) args[1]).getAsJsonObject();
                                            if (rec.get("Ret").getAsInt() == -1) {
                                                showResult(8, null);
                                            } else {
                                                QuizContainerFragment.fragment.ReplaceFragment(
                                                        newInstance(mcNo, type, number + 1, user.getMemNo()));
                                            }
                                        }
                                    }
                                }).execute("https://www.dictapp.example:441/MyCard/MyCardQuizUpdate.asp?" +
                                        "MemNo=" + user.getMemNo() +
                                        "&McNo=" + mcNo +
                                        "&Number=" + number +
                                        "&IsCorrect=" + isCorrect);
                            } else if (type.equals("M")) {
                                final String isCorrect = (result == 1) ? "Y" : "N";
                                new HttpTask(new Callback() {
                                    @Override
                                    public void done(Object... args) {
                                        if ((boolean) args[0] && activity != null && !((String) args[1]).isEmpty()) {
                                            JsonObject rec = new JsonParser().parse((String) args[1]).getAsJsonObject();
                                            int ret = rec.get("Ret").getAsInt();
                                            // The SmartQuizNotify preference is forwarded as
                                            // IsNotify Y or N with the scoring request.
                                            boolean isNotify = prefs.getBoolean("SmartQuizNotify");
                                            // When the smart round ends, a scoring request is
                                            // made, and code 9 is shown from its reply whatever
                                            // that reply contains.
                                            if (ret == -1) {
                                                new HttpTask(new Callback() {
                                                    @Override
                                                    public void done(Object... args) {
                                                        showResult(9, null);
                                                    }
                                                }).execute("https://www.dictapp.example:441/MySmart/MySmartQuizScoring.asp?" +
                                                        "MemNo=" + user.getMemNo() +
                                                        "&IsNotify=" + (isNotify ? "Y" : "N"));
                                            } else {
                                                QuizContainerFragment.fragment.ReplaceFragment(
                                                        newInstance(type, number + 1, user.getMemNo()));
                                            }
                                        }
                                    }
                                }).execute("https://www.dictapp.example:441/MySmart/MySmartQuizUpdate.asp?" +
                                        "MemNo=" + user.getMemNo() +
                                        "&Number=" + number +
                                        "&IsCorrect=" + isCorrect);
                            }
                        }
                        break;

                    // A timeout closes the quiz instead of moving on to the next question.
                    case 3:
                        QuizContainerFragment.fragment.onBack();
                        break;

                    // Passing a level resets the shared correct count before the waiting screen
                    // for level + 1 replaces this one.
                    case 4:
                        QuizStartFragment.fragment.initCorrectCnt();
                        QuizContainerFragment.fragment.ReplaceFragment(
                                QuizWaitFragment.newInstance(difficulty, type, level+1));
                        break;

                    case 6:
                        // Clearing the last level first opens the level-reset dialog on
                        // QuizStartFragment, then takes the same close path as codes 5, 7, 8 and
                        // 9.
                        QuizStartFragment.fragment.MyQuizLevelInitDialog(difficulty);
                        // falls through to close the quiz
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        QuizContainerFragment.fragment.onBack();
                        break;
                }
            }
        });
    }

    /**
     * Uploads the level's wrong-answer list from QuizStartFragment together with the notify
     * preference. It then calls callback with no arguments once the request finishes, whether or
     * not that request succeeded.
     */
    private void saveUnCorrect(final Callback callback) {
        final boolean isNotify = prefs.getBoolean("SmartQuizNotify");
        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                callback.done();
            }
        }).execute("https://www.dictapp.example:441/MyQuiz/MyQuizUnCorrectInsert.asp?" +
                "MemNo=" + user.getMemNo() +
                "&Difficulty=" + difficulty +
                "&Level=" + level +
                "&UnCorrectList=" + QuizStartFragment.fragment.getUnCorrectList() +
                "&IsNotify=" + (isNotify ? "Y" : "N"));
    }

    /**
     * Plays a US pronunciation file by name from the server's mp3 folder through AudioPlayer.
     */
    private void playPronunciation(String file) {
        String uri = "https://www.dictapp.example:441/mp3/us/" + file;
        AudioPlayer.playUrl(activity, uri);
    }
}
