/*
 * Works as both the difficulty picker and the score keeper for the current quiz. Each of the four
 * difficulty layouts adds a QuizMapFragment for its difficulty on top of MainActivity's container.
 * start() disables those layouts, resets the score and adds a QuizContainerFragment.
 * QuizMapFragment.RemoveFragment later calls enable() to undo the disabling. setCorrect,
 * setUnCorrect, isPass and getUnCorrectList track the result. The level-reset path goes from the
 * confirm dialog to MyQuizLevelInit's HTTP call, then restarts at level 1. The static fragment
 * field is set in onCreateView and cleared in onDestroy.
 */
package app.quiz;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.ThrottledClickListener;
import app.util.UserSession;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;

import java.util.ArrayList;
import java.util.List;

public class QuizStartFragment extends BaseFragment {
    public static QuizStartFragment fragment;
    public View mView;
    private UserSession member;

    private int correctCount;
    /**
     * Quiz numbers are kept in the order added, and duplicates are not removed.
     */
    private List<String> unCorrectList = new ArrayList<>();

    private void disableDifficulties() {
        mView.findViewById(R.id.layout_difficulty0).setEnabled(false);
        mView.findViewById(R.id.layout_difficulty1).setEnabled(false);
        mView.findViewById(R.id.layout_difficulty2).setEnabled(false);
        mView.findViewById(R.id.layout_difficulty3).setEnabled(false);
    }

    public static QuizStartFragment newInstance() {
        return new QuizStartFragment();
    }

    public void MyQuizLevelInit(Bundle args) {
        // final so the HTTP callback below can capture it.
        final int difficulty = args.getInt("Difficulty");

        new HttpTask(new Callback() {
            @Override
            public void done(Object... data) {
                // data[0] is the success flag. The static-field check drops responses that arrive
                // after onDestroy.
                if ((boolean) data[0] && fragment != null) {
                    // After the server reset, the stage quiz starts again from level 1 with type
                    // "S".
                    start(difficulty, "S", 1);
                }
            }
        })
                .setProgress(true)
                .execute("https://www.quizserver.example:441/MyQuiz/MyQuizLevelInit.asp?MemNo=" + member.getMemNo() + "&Difficulty=" + difficulty);
    }

    /**
     * Asks for confirmation. Only the yes callback wraps difficulty in a Bundle and runs
     * MyQuizLevelInit.
     */
    public void MyQuizLevelInitDialog(int difficulty){
        ConfirmDialog conf = new ConfirmDialog(activity);
        conf.setMessage("최종레벨을 통과하셨습니다\n다시 레벨1부터 시작하시겠어요?").setYes(new Callback() {
            @Override
            public void done(Object... data) {
                Bundle args = new Bundle();
                args.putInt("Difficulty", difficulty);
                MyQuizLevelInit(args);
            }
        });
        conf.confirm();
    }

    public void enable() {
        mView.findViewById(R.id.layout_difficulty0).setEnabled(true);
        mView.findViewById(R.id.layout_difficulty1).setEnabled(true);
        mView.findViewById(R.id.layout_difficulty2).setEnabled(true);
        mView.findViewById(R.id.layout_difficulty3).setEnabled(true);
    }

    public int getCorrectCnt() {
        return correctCount;
    }

    public String getUnCorrectList() {
        // For example, ["12","40"] becomes "12,40", and an empty list gives an empty string.
        return TextUtils.join(",", unCorrectList);
    }

    public void initCorrectCnt() {
        // Called from start, so each new quiz begins with zero correct answers and no recorded
        // misses.
        correctCount = 0;
        unCorrectList.clear();
    }

    public boolean isPass() {
        // The threshold is three correct answers, whatever the total: 3 or more passes and 2
        // fails.
        return correctCount >= 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        member = new UserSession(activity);

        mView = inflater.inflate(R.layout.fragment_quiz_list, container, false);

        mView.findViewById(R.id.layout_difficulty0).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // AddFragment stacks the map on top in R.id.container rather than replacing this
                // screen.
                MainActivity.activity.AddFragment(QuizMapFragment.newInstance(0), R.id.container);
            }
        });

        mView.findViewById(R.id.layout_difficulty1).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                MainActivity.activity.AddFragment(QuizMapFragment.newInstance(1), R.id.container);
            }
        });

        mView.findViewById(R.id.layout_difficulty2).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                MainActivity.activity.AddFragment(QuizMapFragment.newInstance(2), R.id.container);
            }
        });

        mView.findViewById(R.id.layout_difficulty3).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                MainActivity.activity.AddFragment(QuizMapFragment.newInstance(3), R.id.container);
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field lets pending HTTP callbacks and other fragments see that this screen
        // is gone.
        fragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_quiz_start);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    activity.onBackPressed();
            }
        });

        toolbar.setTitle("영어 퀴즈");
    }

    public void setCorrect() {
        ++correctCount;
    }

    public void setUnCorrect(String quizNo) {
        unCorrectList.add(quizNo);
    }

    public void start(int difficulty, String type, int level) {
        // Disabling stops taps on the difficulty layouts from opening another map while the quiz
        // runs. enable() reverses it.
        disableDifficulties();
        initCorrectCnt();
        // The container is added on top of the map in R.id.container. Its arguments decide which
        // wait fragment it creates.
        MainActivity.activity.AddFragment(QuizContainerFragment.newInstance(difficulty, type, level), R.id.container);
    }
}
