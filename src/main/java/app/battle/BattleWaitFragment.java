/*
 * Waits about 60 seconds for a requested battle and routes to the next screen from the server's
 * answer. onCreateView sends the battle request, noting whether the viewer is the opponent, and on
 * success Wait starts a one-second Timer. Each tick updates the countdown on the UI thread and,
 * unless a status request is still out, calls checkBattleStatus. Its reply either replaces this
 * fragment with the result or start screen, or stops the timer and opens BattleDialogActivity with
 * a case number. Going back sends one more request and leaves the container only after it
 * succeeds.
 */
package app.battle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldarix.ahadic2.BattleDialogActivity;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Timer;
import java.util.TimerTask;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.HttpTask;
import app.util.UserSession;

public class BattleWaitFragment extends BaseFragment {
    public View mView;
    public static BattleWaitFragment fragment;
    /**
     * True while a status request is out; checkBattleStatus sets it and its callback clears it, so
     * at most one request is in flight.
     */
    public boolean mLockWait = false;

    private UserSession user;

    private String battleNo;
    private String memNo;
    private String oppNo;
    /**
     * "Y" when the viewer's member number equals the OppNo argument, otherwise "N"; it is sent
     * with the battle request and tested in the status branches.
     */
    private String isOpp;

    /**
     * Starts at 60 and falls by one per unpaused tick; it can go below zero, and the display
     * clamps that to 0.
     */
    private int remainingSeconds;

    /**
     * Set in onPause and cleared in onResume; the Timer thread reads it on every tick.
     */
    private boolean paused = false;

    private Timer waitTimer;

    /**
     * Bundle(1) only sets the initial capacity; all three values are stored.
     */
    public static BattleWaitFragment newInstance(String btNo, String memNo, String oppNo) {
        BattleWaitFragment fragment = new BattleWaitFragment();
        Bundle args = new Bundle(1);

        args.putString("BtNo", btNo);
        args.putString("MemNo", memNo);
        args.putString("OppNo", oppNo);
        fragment.setArguments(args);

        return fragment;
    }

    private void checkBattleStatus() {
        // Locked before the request is sent, so the tick one second later does not start a second
        // one.
        mLockWait = true;

        Callback cb = new Callback() {
            @Override
            public void done(Object... objects) {
                if ((Boolean) objects[0] && fragment != null) {
                    // An empty body stops the timer and opens the dialog with case 4.
                    if (((String) objects[1]).isEmpty()) {
                        cancelTimer();

                        Intent intent = new Intent(MainActivity.activity, BattleDialogActivity.class);

                        intent.putExtra("Case", 4);
                        activity.startActivity(intent);
                    } else {
                        JsonParser parser = new JsonParser();
                        JsonObject json = parser.parse((String)objects[1]).getAsJsonObject();

                        String battleOppNo = json.get("OppNo").getAsString();
                        String battleMemNo = json.get("MemNo").getAsString();
                        String isPlay = json.get("IsPlay").getAsString();
                        int winner = json.get("Winner").getAsInt();
                        BaseFragment parentFragment;

                        // Branches are tried in order and the first match wins: a Winner of 0 or
                        // more opens the result screen, and a started battle the viewer takes part
                        // in opens the start screen.
                        if (winner > -1) {
                            //  결과 화면으로
                            parentFragment = (BaseFragment) getParentFragment();
                            parentFragment.ReplaceFragment(BattleResultFragment.newInstance(battleNo));
                        } else if (isPlay.equals("Y") && (user.getMemNo().equals(battleOppNo) || user.getMemNo().equals(battleMemNo))) {
                            parentFragment = (BaseFragment) getParentFragment();
                            parentFragment.ReplaceFragment(BattleStartFragment.newInstance(battleNo));
                        } else if (isOpp.equals("Y") && isPlay.equals("N") && user.getMemNo().equals(battleMemNo)) {
                            cancelTimer();
                            Intent intent = new Intent(activity, BattleDialogActivity.class);

                            intent.putExtra("Case", 5);
                            activity.startActivity(intent);
                        } else if (isPlay.equals("Y")) {
                            cancelTimer();
                            Intent intent = new Intent(activity, BattleDialogActivity.class);

                            intent.putExtra("Case", 6);
                            activity.startActivity(intent);
                        } else if (remainingSeconds <= 0) {
                            //  시간 초과
                            cancelTimer();
                            // Timeout is judged against the count when the reply arrives. Starting
                            // from 60, the tick that shows 1 leaves 0, so that tick's reply opens
                            // case 7 if no earlier branch matched.
                            Intent intent = new Intent(activity, BattleDialogActivity.class);

                            intent.putExtra("Case", 7);
                            activity.startActivity(intent);
                        }
                    }
                }
                // Released after every reply, a failed one too, so the next tick asks again.
                mLockWait = false;
            }
        };

        new HttpTask(cb).setCancel(true).execute("https://www.server.example:441/MyBattle/MyBattleInfo.asp?BtNo=" + battleNo);
    }

    private void cancelTimer() {
        try {
            // waitTimer is null before Wait first runs, and the catch absorbs that.
            // Thread.interrupted clears the calling thread's interrupt flag.
            waitTimer.cancel();
            Thread.interrupted();
        } catch (Exception e) {

        }
    }

    /**
     * The back press is overridden. The container is left only after this request reports success,
     * so a failed request keeps the wait screen.
     */
    @Override
    public void onBack() {
        Callback cb = new Callback() {
            @Override
            public void done(Object... objects) {
                if ((Boolean) objects[0] && fragment != null) {
                    BattleContainerFragment.fragment.setChildBackListener(null);
                    BattleContainerFragment.fragment.onBack();
                }
            }
        };

        new HttpTask(cb).execute("https://www.server.example:441/MyBattle/MyBattleNoWait.asp?BtNo=" + battleNo + "&MemNo=" + memNo + "&OppNo=" + oppNo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        user = new UserSession(activity);

        battleNo = getArguments().getString("BtNo");
        memNo = getArguments().getString("MemNo");
        oppNo = getArguments().getString("OppNo");

        // The viewer counts as the opponent only when their member number matches the OppNo
        // argument.
        if (user.getMemNo().equals(oppNo))
            isOpp = "Y";
        else
            isOpp = "N";

        mView = inflater.inflate(R.layout.fragment_battle_wait, container, false);

        setHasOptionsMenu(false);

        Callback cb = new Callback() {
            @Override
            public void done(Object... objects) {
                // Polling starts only after the battle request succeeds; on failure no timer runs.
                if ((Boolean) objects[0] && fragment != null)
                    Wait();
            }
        };

        new HttpTask(cb).execute("https://www.server.example:441/MyBattle/MyBattleRequest.asp?BtNo=" + battleNo + "&MemNo=" + memNo + "&OppNo=" + oppNo + "&IsOpp=" + isOpp);

        return mView;
    }

    public void Wait() {
        // Resets the countdown and cancels any earlier timer, so a second call restarts the 60
        // seconds instead of adding another timer.
        remainingSeconds = 60;
        cancelTimer();
        waitTimer = new Timer();
        // Runs first after 1 ms and then every 1000 ms on the Timer's own thread.
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A paused tick does nothing, so the count does not fall while the fragment is not
                // resumed.
                if (paused)
                    return;

                // The view update and the status request are posted to the main thread.
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView)mView.findViewById(R.id.tv_timer)).setText(String.format("%d초", remainingSeconds < 0 ? 0 : remainingSeconds));

                        // The count is decremented after it is displayed, so the first tick shows
                        // 60.
                        remainingSeconds--;

                        if (!mLockWait)
                            checkBattleStatus();
                    }
                });
            }
        }, 1, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelTimer();

        fragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Freezes the countdown but keeps the timer running; onResume lets ticks continue from the
        // same count.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }
}
