/*
 * Shows the outcome of one finished battle and then leaves the battle flow without user input.
 * onCreateView requests the battle's user data by battle number. The reply fills both players'
 * nicknames, profile images, level icons and points, and marks the viewer as winner or loser. Once
 * the result is visible, a Handler fires once after 4 seconds to refresh the battle list and
 * counts, sync the session, possibly grant a timed candy reward, and then back out of the battle
 * container. onPause drops the pending message and onResume posts it again, so the closing step
 * does not run while the screen is hidden.
 */
package app.battle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.LevelIcons;
import app.util.ResourceUtil;
import app.util.UserSession;

public class BattleResultFragment extends BaseFragment {

    public View mView;
    /**
     * Set to the live instance in onCreateView and cleared in onDestroy; the response callback
     * checks it, so a reply that arrives after destruction changes nothing.
     */
    public static BattleResultFragment fragment;

    private UserSession user;

    private String battleNo;
    private String memNo, memNick, memProfile;
    private String oppNo, oppNick, oppProfile;
    private String winnerNo;
    private String memPoint, oppPoint;
    private int memLevel, oppLevel;

    /**
     * Null until the battle data has been shown, and null again once the closing step has run;
     * pause, resume and destroy use it to tell whether a closing step is pending.
     */
    private Handler handler;

    /**
     * The battle number travels in the arguments bundle under "BtNo", which onCreateView reads
     * back, so the fragment must be created through this method.
     */
    public static BattleResultFragment newInstance(String btNo) {
        BattleResultFragment fragment = new BattleResultFragment();
        Bundle args = new Bundle(1);

        args.putString("BtNo", btNo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * removeMessages is called on a handler that is still null until the reply arrives; the empty
     * catch lets pause and destroy run in that state.
     */
    private void clearPendingMessages() {
        try {
            handler.removeMessages(0);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Only an OK result with request code 10017 is acted on: it plays a video ad and leaves
        // the battle container; every other result only reaches the superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10017) {
                MainActivity.activity.playVideoAd();

                BattleContainerFragment.fragment.setChildBackListener(null);
                BattleContainerFragment.fragment.onBack();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        user = new UserSession(activity);

        battleNo = getArguments().getString("BtNo");

        mView = inflater.inflate(R.layout.fragment_battle_result, container, false);

        Callback cb = new Callback() {
            @Override
            public void done(Object... objects) {
                // objects[0] is the success flag and objects[1] the body as a JSON object string;
                // Gson's get returns null for a missing key, so each key read below must be
                // present or its getAs call throws.
                if ((Boolean) objects[0] && fragment != null) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse((String) objects[1]).getAsJsonObject();

                    memNo = json.get("MemNo").getAsString();
                    memNick = json.get("MemNick").getAsString();
                    memProfile = json.get("Profile").getAsString();
                    oppNo = json.get("OppNo").getAsString();
                    oppNick = json.get("OppNick").getAsString();
                    oppProfile = json.get("OppProfile").getAsString();
                    winnerNo = json.get("Winner").getAsString();
                    memPoint = json.get("Point").getAsString();
                    oppPoint = json.get("OppPoint").getAsString();
                    memLevel = json.get("MemLevel").getAsInt();
                    oppLevel = json.get("OppLevel").getAsInt();

                    // Only a Winner equal to the session's member number counts as a win; every
                    // other value shows the lost text and icon.
                    if (user.getMemNo().equals(winnerNo)) {
                        ((TextView)mView.findViewById(R.id.tv_win)).setText("You Win");
                        mView.findViewById(R.id.iv_win).setVisibility(View.VISIBLE);
                    } else {
                        ((TextView)mView.findViewById(R.id.tv_win)).setText("You Lost");
                        mView.findViewById(R.id.iv_lost).setVisibility(View.VISIBLE);
                    }

                    // An empty profile name skips the load and keeps the layout's own image; a
                    // failed load falls back to the default profile image.
                    if (!memProfile.isEmpty())
                        Glide.with(fragment)
                                .load("https://www.server.example:441/member/profile/" + memProfile)
                                .error(R.drawable.img_profile_default)
                                .into((ImageView) mView.findViewById(R.id.civ_battler_result_mem_profile));

                    ((ImageView) mView.findViewById(R.id.iv_mem_level)).setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(memLevel)));

                    ((TextView)mView.findViewById(R.id.et_mem_nick)).setText(memNick);

                    if (!oppProfile.isEmpty())
                        Glide.with(fragment)
                                .load("https://www.server.example:441/member/profile/" + oppProfile)
                                .error(R.drawable.img_profile_default)
                                .into((ImageView) mView.findViewById(R.id.civ_battle_result_opp_profile));

                    ((ImageView) mView.findViewById(R.id.iv_opp_level)).setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(oppLevel)));

                    ((TextView)mView.findViewById(R.id.tv_opp_nick)).setText(oppNick);
                    ((TextView)mView.findViewById(R.id.tv_point)).setText(String.format("%s 포인트", new DecimalFormat("#,###,###").format(Integer.parseInt(memPoint))));
                    ((TextView)mView.findViewById(R.id.tv_opp_point)).setText(String.format("%s 포인트", new DecimalFormat("#,###,###").format(Integer.parseInt(oppPoint))));

                    // The point strings above are parsed as int and grouped by DecimalFormat, so
                    // "12500" shows as "12,500" before the label. The layout is revealed only
                    // after every field is filled, so a failed request leaves it hidden.
                    mView.findViewById(R.id.layout_battle_result).setVisibility(View.VISIBLE);

                    // Created only once the data is on screen; its single message carries out the
                    // whole closing step.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            handler = null; // runs once; a later resume schedules nothing
                            // The list fragment may not exist; when it does, it switches to the
                            // viewer's own battles and reloads.
                            if (BattleListFragment.fragment != null) {
                                BattleListFragment.fragment.ShowMyBattle();
                                BattleListFragment.fragment.Refresh(false);
                            }

                            MainActivity.activity.setBattleCnt();
                            user.sync();
                            MainActivity.activity.getBattleCnt();

                            // toHours truncates. A stored time 9 h 59 min ago gives 9 and grants
                            // nothing, one exactly 10 h ago grants the reward, and a stored 0
                            // grants it at once.
                            Long timer = ((MainActivity) MainActivity.activity).getAdDate();

                            // Candy reward is given at most once every 10 hours
                            if (timer == 0 || (TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - timer) >= 10)) {
                                ((MainActivity)MainActivity.activity).setAdDate();
                                ((MainActivity)MainActivity.activity).updateCandy(5, "열공 캔디 5개");

                                // In the reward branch, the container is left only when the
                                // dialog's confirm button is pressed; the else branch leaves at
                                // once.
                                new ConfirmDialog(activity)
                                        .setTitle("캔디 획득")
                                        .setMessage("캔디 5개가 지급됐어요")
                                        .setYes(new app.util.Callback() {
                                            @Override
                                            public void done(Object... objects) {
                                                BattleContainerFragment.fragment.setChildBackListener(null);
                                                BattleContainerFragment.fragment.onBack();
                                            }
                                        }).alert();
                            } else {
                                BattleContainerFragment.fragment.setChildBackListener(null);
                                BattleContainerFragment.fragment.onBack();
                            }
                        }
                    };

                    // The first run comes 4 seconds after the result appears; a pause removes it
                    // and a later resume posts it again with a 1.5 second delay.
                    handler.sendEmptyMessageDelayed(0, 4000);
                }
            }
        };

        new HttpTask(cb).execute("https://www.server.example:441/MyBattle/MyBattleUser.asp?BtNo=" + battleNo);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the pending message keeps the closing step from running for a destroyed
        // fragment.
        clearPendingMessages();

        fragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the message is removed; handler stays set so onResume can post it again.
        clearPendingMessages();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before data arrives, and once the step has run, the handler is null and nothing is
        // scheduled; the response callback schedules the first run itself.
        if (handler != null)
            handler.sendEmptyMessageDelayed(0, 1500);
    }
}
