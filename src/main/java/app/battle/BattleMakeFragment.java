/*
 * Lets the user pick a battle difficulty and create a battle on the server, then updates whichever
 * battle-list and profile screens are alive. A dialog maps the picked item to a difficulty code
 * stored in a field, and the submit button sends nothing until that field is set; it then sends
 * the member number and the difficulty. The battle number from the reply goes to the list screen,
 * which either requests that battle or refreshes depending on the newInstance flag, and to the
 * profile screen, each reached through its static instance field.
 */
package app.battle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.base.BaseFragment;
import app.base.ProfileFragment;

import app.util.ToastUtil;
import app.util.Callback;
import app.util.HttpTask;
import app.util.ThrottledClickListener;
import app.util.UserSession;

public class BattleMakeFragment extends BaseFragment {
    /**
     * Points at the live instance from onCreateView until onDestroy; the server callback checks it
     * for null so a reply that arrives after the screen is destroyed is dropped.
     */
    public static BattleMakeFragment fragment;
    public View mView;
    private UserSession userInfo;
    /**
     * -1 means nothing has been picked yet and blocks submit; otherwise it holds 1, 2 or 3 from
     * the dialog.
     */
    private int difficulty = -1;
    /**
     * Read back from the arguments in onCreateView; it decides whether a successful create
     * requests the new battle on the list screen or only refreshes it.
     */
    private boolean hasNextJob;
    private String battleNo;

    public static BattleMakeFragment newInstance(boolean hasNextJob) {
        // The new instance is held in a local variable; the static field is set later, in
        // onCreateView.
        BattleMakeFragment fragment = new BattleMakeFragment();
        final Bundle args = new Bundle();
        args.putBoolean("HasNextJob", hasNextJob);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragment = this;
        userInfo = new UserSession(activity);
        mView = inflater.inflate(R.layout.fragment_battle_make, container, false);

        // The key is present whenever the fragment was built through newInstance.
        hasNextJob = getArguments().getBoolean("HasNextJob");

        mView.findViewById(R.id.layout_difficulty).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                String[] difficulties = {"초급", "중급", "고급"};
                builder.setTitle("난이도선택");
                builder.setItems(difficulties, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        TextView tv_difficulty_name;
                        // The 0-based list position becomes a 1-based difficulty code and the
                        // label is copied to the screen; picking the second item, for example,
                        // stores 2 and shows its label.
                        switch (which) {
                            case 0:
                                difficulty = 1;
                                tv_difficulty_name = mView.findViewById(R.id.tv_diffculty_name);
                                tv_difficulty_name.setText("초급");
                                break;
                            case 1:
                                difficulty = 2;
                                tv_difficulty_name = mView.findViewById(R.id.tv_diffculty_name);
                                tv_difficulty_name.setText("중급");
                                break;
                            case 2:
                                difficulty = 3;
                                tv_difficulty_name = mView.findViewById(R.id.tv_diffculty_name);
                                tv_difficulty_name.setText("고급");
                                break;
                            // A position outside the three items only closes the dialog and leaves
                            // the difficulty unchanged.
                            default:
                                dialog.dismiss();
                        }
                    }

                });
                // The cancel button does nothing itself; the dialog closes on the button press and
                // keeps the previous difficulty.
                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }
        });

        mView.findViewById(R.id.btn_battle_submit).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Until a difficulty is chosen, only a warning toast is shown and no request is
                // sent.
                if (difficulty == -1) {
                    ToastUtil.Red(activity, "난이도를 선택해주세요");
                } else {
                    new HttpTask(new Callback() {
                        @Override
                        public void done(Object... params) {
                            // params[0] is the success flag and params[1] the response body; the
                            // body is parsed only on success and while this screen is still alive.
                            if ((boolean) params[0] && fragment != null) {
                                JsonParser jsonParser = new JsonParser();
                                JsonObject item = jsonParser.parse((String) params[1]).getAsJsonObject();
                                int ret = item.get("Ret").getAsInt();
                                battleNo = item.get("BtNo").getAsString();
                                // A Ret of 1 means the server refused because this member already
                                // has a battle; any other value counts as created.
                                if (ret == 1) {
                                    ToastUtil.Red(activity,  "배틀은 1개만 만들수 있어요");
                                } else {
                                    // Each screen is updated only if its static instance is set,
                                    // so creating a battle works with either screen, both or
                                    // neither open.
                                    if (BattleListFragment.fragment != null) {
                                        BattleListFragment.fragment.ShowMyBattle();
                                        // With hasNextJob the list goes straight to the new battle
                                        // by its number; otherwise it only reloads.
                                        if (hasNextJob) {
                                            BattleListFragment.fragment.RequestBattle(battleNo);
                                        } else {
                                            BattleListFragment.fragment.Refresh(true);
                                        }
                                    }
                                    if (ProfileFragment.fragment != null) {
                                        ProfileFragment.fragment.RequestBattle(battleNo);
                                    }
                                }
                            }
                        }
                    }).setProgress(true).execute("https://www.vocabserver.example:441/MyBattle/MyBattleInsert.asp?MemNo=" + userInfo.getMemNo() + "&Difficulty=" + difficulty);
                }
            }
        });
        return mView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar's back arrow forwards to the host activity's back handling, guarded for a
        // detached fragment that has no activity.
        Toolbar toolbar = view.findViewById(R.id.toolbar_battle_make);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setTitle("배틀 만들기");
    }
}
