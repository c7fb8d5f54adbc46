/*
 * Shows the two players of a battle before it begins, then moves on to the quiz screen.
 * loadBattleInfo requests the battle's user data. The reply fills in profiles, nicknames and a
 * head-to-head record seen from the viewer's side, and reveals the start layout. A Handler then
 * waits 2 seconds before asking the parent fragment to replace this one with the quiz fragment.
 * The quiz fragment receives the battle number, the viewer's own number and both players' details.
 * onPause removes the pending message and onResume posts it again after 1.5 seconds.
 */
package app.battle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.HttpTask;
import app.util.UserSession;

public class BattleStartFragment extends BaseFragment {
    public View mView;
    /**
     * Set in onCreateView and cleared in onDestroy; the reply callback checks it, so a reply that
     * arrives after destruction is ignored.
     */
    public static BattleStartFragment fragment;

    private UserSession user;

    private String battleNo;
    private String memNo, memNick, memProfile;
    private String oppNo, oppNick, oppProfile;

    /**
     * Null until the reply has been shown. It is never cleared afterwards, so each resume after
     * that posts the move to the quiz.
     */
    private Handler handler;

    public static BattleStartFragment newInstance(String btNo) {
        BattleStartFragment fragment = new BattleStartFragment();
        Bundle args = new Bundle(1);

        args.putString("BtNo", btNo);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * removeMessages is called on handler, which is null until the reply arrives; the empty catch
     * lets pause and destroy run in that state.
     */
    private void clearPendingMessages() {
        try {
            handler.removeMessages(0);
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        user = new UserSession(activity);

        battleNo = getArguments().getString("BtNo");

        mView = inflater.inflate(R.layout.fragment_battle_start, container, false);

        // onCreateView returns the view at once; the request fills it later when the reply
        // arrives.
        loadBattleInfo();

        return mView;
    }

    private void loadBattleInfo() {
        Callback cb = new Callback() {
            @Override
            public void done(Object... objects) {
                if ((Boolean) objects[0] && fragment != null) {
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse((String) objects[1]).getAsJsonObject();

                    memNo = json.get("MemNo").getAsString();
                    memNick = json.get("MemNick").getAsString();
                    memProfile = json.get("Profile").getAsString();
                    oppNo = json.get("OppNo").getAsString();
                    oppNick = json.get("OppNick").getAsString();
                    oppProfile = json.get("OppProfile").getAsString();
                    // These are final so the Handler below can capture them; each is a player's
                    // number as a string, parsed to int when the quiz starts.
                    final String memNumber = json.get("MemNumber").getAsString();
                    final String oppNumber = json.get("OppNumber").getAsString();

                    // MemWinCnt is credited to the MemNo player and OppWinCnt to the OppNo player
                    // in the record text below.
                    int memWinCnt = json.get("MemWinCnt").getAsInt();
                    int oppWinCnt = json.get("OppWinCnt").getAsInt();

                    if (!memProfile.isEmpty())
                        Glide.with(fragment)
                                .load("https://www.server.example:441/member/profile/" + memProfile)
                                .error(R.drawable.img_profile_default)
                                .into((ImageView) mView.findViewById(R.id.civ_battler_start_mem_profile));

                    ((TextView)mView.findViewById(R.id.et_mem_nick)).setText(memNick);

                    if (!oppProfile.isEmpty())
                        Glide.with(fragment)
                                .load("https://www.server.example:441/member/profile/" + oppProfile)
                                .error(R.drawable.img_profile_default)
                                .into((ImageView) mView.findViewById(R.id.civ_battle_start_opp_profile));

                    ((TextView)mView.findViewById(R.id.tv_opp_nick)).setText(oppNick);

                    // Stays empty when both counts are zero, which clears the record text.
                    String message = "";

                    // When the viewer is the MemNo player, MemWinCnt counts as the viewer's wins
                    // and OppWinCnt as losses, and a count of zero is left out of the text.
                    if (user.getMemNo().equals(memNo)) {
                        if (memWinCnt > 0 && oppWinCnt > 0)
                            message = String.format("상대전적 %d승 %d패", memWinCnt, oppWinCnt);
                        else if (memWinCnt > 0)
                            message = String.format("상대전적 %d승", memWinCnt);
                        else if (oppWinCnt > 0)
                            message = String.format("상대전적 %d패", oppWinCnt);
                    } else {
                        // When the viewer is the other player, the counts swap. Example: MemWinCnt
                        // 3 and OppWinCnt 1 give the viewer 1 win and 3 losses.
                        if (memWinCnt > 0 && oppWinCnt > 0)
                            message = String.format("상대전적 %d승 %d패", oppWinCnt, memWinCnt);
                        else if (oppWinCnt > 0)
                            message = String.format("상대전적 %d승", oppWinCnt);
                        else if (memWinCnt > 0)
                            message = String.format("상대전적 %d패", memWinCnt);
                    }

                    ((TextView)mView.findViewById(R.id.tv_battle_record)).setText(message);

                    mView.findViewById(R.id.layout_battle_start).setVisibility(View.VISIBLE);

                    // Its message builds the bundle of both players' details and hands the battle
                    // over to the quiz fragment through the parent.
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = new Bundle();

                            bundle.putString("MemNo", memNo);
                            bundle.putString("OppNo", oppNo);
                            bundle.putString("MemNick", memNick);
                            bundle.putString("Profile", memProfile);
                            bundle.putString("OppNick", oppNick);
                            bundle.putString("OppProfile", oppProfile);

                            // The quiz gets the number that belongs to the viewer;
                            // Integer.parseInt throws if that field is not a whole number.
                            String number = user.getMemNo().equals(memNo) ? memNumber : oppNumber;

                            ((BaseFragment) getParentFragment()).ReplaceFragment(BattleQuizFragment.newInstance(battleNo, Integer.parseInt(number), bundle));
                        }
                    };

                    // The quiz follows 2 seconds after the start layout appears.
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            }
        };

        new HttpTask(cb).execute("https://www.server.example:441/MyBattle/MyBattleUser.asp?BtNo=" + battleNo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the pending message keeps the move to the quiz from running for a destroyed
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

        if (handler != null)
            handler.sendEmptyMessageDelayed(0, 1500);
    }
}
