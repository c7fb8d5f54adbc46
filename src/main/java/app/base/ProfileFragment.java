/*
 * Shows another member's profile and their open cards. onCreateView reads the member number from
 * the arguments and requests that member's info. It then fills in the avatar, level icon,
 * nickname, points, rank, win/loss record and online state. The battle button works only when the
 * member is online and allows battles. Its click looks up the signed-in user's battle note and
 * then either opens battle creation or the battle container. At the same time a posted handler
 * message shows a progress dialog and loads the card list. The static fragment field is set while
 * the view exists, and every callback checks it before touching views.
 */
package app.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.battle.BattleContainerFragment;
import app.battle.BattleMakeFragment;
import app.model.MyCardInfo;
import app.model.UserProfile;
import app.util.Callback;
import app.util.HttpTask;
import app.util.LevelIcons;
import app.util.ResourceUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment {

    /**
     * Set in onCreateView and cleared in onDestroy; each HTTP callback here does nothing when it
     * is null, so responses that arrive after the fragment is destroyed are dropped.
     */
    public static ProfileFragment fragment = null;
    public View mView = null;

    private RecyclerView recyclerView;
    private MemberCardAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so fetchMemberCards only needs to append to
     * it and notify the adapter.
     */
    private ArrayList<MyCardInfo> myCardInfos;
    /**
     * The member being viewed, from the "MemNo" argument; the signed-in user's number comes from
     * session instead.
     */
    private String memberNo;
    private ProgressDialog progressDialog;
    private UserSession session;

    /**
     * Stores the member number under "MemNo", the key onCreateView reads back, so the fragment
     * must be created through this factory.
     */
    public static ProfileFragment newInstance(String memberNo) {
        ProfileFragment f = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("MemNo", memberNo);
        f.setArguments(args);
        return f;
    }

    /**
     * Called from the battle request callback when the server returns 0; the signed-in user is the
     * requester and the viewed member is the target.
     */
    public void RequestBattle(String btNo) {
        String requestMemberNo = session.getMemNo();
        String targetMemberNo = memberNo;

        MainActivity.activity.RemoveFragment();
        MainActivity.activity.AddFragment(BattleContainerFragment.newInstance(btNo, requestMemberNo, targetMemberNo), R.id.container);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        fragment = this;
        session = new UserSession(activity);
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Requires arguments set by newInstance, because getArguments() is dereferenced directly.
        memberNo = getArguments().getString("MemNo");

        new HttpTask(new Callback() {
            @Override
            public void done(final Object... results) {
                // results[0] holds the success flag and results[1] the response body, as read here
                // and in the other callbacks.
                if((boolean)results[0] && ProfileFragment.fragment != null) {
                    UserProfile userProfile = new Gson().fromJson((String)results[1], UserProfile.class);

                    // Views are filled only when Error is 0; any other value leaves the layout as
                    // inflated.
                    if(userProfile.Error == 0) {
                        // A non-empty Profile is treated as a file name under the profile path,
                        // with the default image shown if loading fails; an empty one sets the
                        // default directly.
                        if(!userProfile.Profile.isEmpty()) {
                            Glide.with(activity)
                                    .load("https://www.app-server.example:441/member/profile/" + userProfile.Profile)
                                    .error(R.drawable.img_profile_default)
                                    .into(((ImageView)mView.findViewById(R.id.civ_drawer_profile)));
                        }
                        else {
                            ((ImageView)mView.findViewById(R.id.civ_drawer_profile)).setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
                        }

                        ((ImageView)mView.findViewById(R.id.iv_level)).setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(userProfile.Level)));
                        mView.findViewById(R.id.iv_level).setVisibility(View.VISIBLE);

                        ((TextView)mView.findViewById(R.id.et_mem_nick)).setText(userProfile.MemNick);

                        mView.findViewById(R.id.tv_point).setVisibility(View.VISIBLE);
                        ((TextView)mView.findViewById(R.id.tv_point)).setText(String.format("포인트 - %s점", new DecimalFormat("#,###,###").format(Integer.parseInt(userProfile.Point))));

                        mView.findViewById(R.id.tv_rank).setVisibility(View.VISIBLE);
                        ((TextView)mView.findViewById(R.id.tv_rank)).setText(String.format("순위 - %s위", new DecimalFormat("#,###,###").format(Integer.parseInt(userProfile.Rank))));

                        int win = userProfile.WinCnt;
                        int lose = userProfile.LoseCnt;
                        // Stays empty when both counts are 0, and then the record view is neither
                        // filled nor made visible. For win 3 and lose 0 it becomes "배틀 - 3승" with
                        // no loss part.
                        String battleText = "";

                        if(win > 0 && lose > 0) {
                            battleText = String.format("배틀 - %s승 %s패", new DecimalFormat("#,###,###").format(win), new DecimalFormat("#,###,###").format(lose));
                        } else if(win > 0) {
                            battleText = String.format("배틀 - %s승", new DecimalFormat("#,###,###").format(win));
                        } else if(lose > 0) {
                            battleText = String.format("배틀 - %s패", new DecimalFormat("#,###,###").format(lose));
                        }

                        if(!battleText.isEmpty()) {
                            ((TextView) mView.findViewById(R.id.tv_battle_record)).setText(battleText);
                            mView.findViewById(R.id.tv_battle_record).setVisibility(View.VISIBLE);
                        }

                        // Both flags must be exactly "Y" for the live icon and a working button;
                        // any other pair shows the offline icon and disables the button.
                        if(userProfile.IsOnline.equals("Y") && userProfile.AllowBattle.equals("Y")) {
                            mView.findViewById(R.id.iv_live).setVisibility(View.VISIBLE);

                            mView.findViewById(R.id.btn_battle_request).setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    // This query uses the signed-in user's number, not the viewed
                                    // member's, to fetch the requester's own battle note.
                                    new HttpTask(new Callback() {
                                        @Override
                                        public void done(final Object... results) {
                                            if((boolean)results[0] && ProfileFragment.fragment != null) {
                                                JsonObject res = new JsonParser().parse((String)results[1]).getAsJsonObject();

                                                // BtNo is read before Ret is checked, so the
                                                // response must contain it even when Ret is -1.
                                                int result = res.get("Ret").getAsInt();
                                                String btNo = res.get("BtNo").getAsString();

                                                // Ret -1 opens battle-note creation, Ret 0 starts
                                                // the battle request, and any other value does
                                                // nothing.
                                                if(result == -1) {// 배틀노트가 없어서 배틀노트 만들기
                                                    MainActivity.activity.AddFragment(BattleMakeFragment.newInstance(true), R.id.container);
                                                }
                                                else if(result == 0)
                                                {
                                                    RequestBattle(btNo);
                                                }
                                            }
                                        }
                                    })
                                    .setContext(activity)
                                    .execute("https://www.app-server.example:441/MyBattle/MyBattleBring.asp?MemNo=" + session.getMemNo());
                                }
                            });
                        }
                        else {
                            mView.findViewById(R.id.iv_off).setVisibility(View.VISIBLE);
                            mView.findViewById(R.id.btn_battle_request).setEnabled(false);
                        }
                    }
                }
            }
        })
        .setContext(activity)
        .execute("https://www.app-server.example:441/Member/MemberInfo.asp?MemNo=" + memberNo);

        recyclerView = mView.findViewById(R.id.rv_member_card);
        // Nested scrolling is turned off so the list scrolls with the enclosing layout instead of
        // on its own.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        myCardInfos = new ArrayList<>();

        try {
            adapter = new MemberCardAdapter(myCardInfos);
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e) {
        }

        // The no-argument Handler is bound to the main thread's looper. Posting a message delays
        // the dialog and the card fetch until after onCreateView has returned its view.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                createProgressDialog();
                fetchMemberCards();
            }

        };
        handler.sendEmptyMessage(0);

        return mView;
    }

    /**
     * Loads the viewed member's cards with MyCardIsOpen=Y and Page=-1, and appends them to the
     * shared list. On a non-empty result the dialog is left open; the adapter dismisses it when it
     * binds the last row. An empty result or a failed request dismisses the dialog here.
     */
    private void fetchMemberCards() {
        new HttpTask(new Callback() {
            @Override
            public void done(final Object... results) {
                if((boolean)results[0] && ProfileFragment.fragment != null) {
                    JsonParser jp = new JsonParser();
                    JsonObject res = jp.parse((String)results[1]).getAsJsonObject();
                    JsonArray data = res.get("Data").getAsJsonArray();

                    if(data.size() > 0) {
                        Gson gson = new Gson();
                        // The TypeToken gives Gson the generic element type, so each array entry
                        // becomes a MyCardInfo.
                        ArrayList<MyCardInfo> cards = gson.fromJson(data, new TypeToken<List<MyCardInfo>>(){}.getType());

                        // Each parsed card is copied into a new object; only these twelve fields
                        // carry over, and any other field keeps its default.
                        for(MyCardInfo card : cards) {
                            MyCardInfo myCardInfo = new MyCardInfo();
                            myCardInfo.McNo = card.McNo;
                            myCardInfo.McMemNo = card.McMemNo;
                            myCardInfo.MyCardName = card.MyCardName;
                            myCardInfo.MyCardDescription = card.MyCardDescription;
                            myCardInfo.Profile = card.Profile;
                            myCardInfo.McMemNick = card.McMemNick;
                            myCardInfo.MyCardIsOpen = card.MyCardIsOpen;
                            myCardInfo.Heart = card.Heart;
                            myCardInfo.Follower = card.Follower;
                            myCardInfo.MclNo = card.MclNo;
                            myCardInfo.MclMemNo = card.MclMemNo;
                            myCardInfo.MchNo = card.MchNo;

                            myCardInfos.add(myCardInfo);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // An empty Data array shows the empty-state layout instead of the list.
                        mView.findViewById(R.id.layout_member_card_empty).setVisibility(View.VISIBLE);
                        dismissProgressDialog();
                    }
                }
                else {
                    dismissProgressDialog();
                }
            }
        })
        .setCancel(true)
        .execute("https://www.app-server.example:441/MyCard/MyCardList.asp?MemNo=" + memberNo + "&Page=-1&MyCardIsOpen=Y");
    }

    /**
     * Can be called more than once, and also before createProgressDialog has run, because of the
     * null and isShowing checks.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds an indeterminate spinner that cannot be cancelled by touch or back, with a
     * transparent background and no dimming. setContentView is called after show to replace the
     * default content with the progress layout.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress);
    }

    /**
     * Binds rows from the fragment's shared card list; binding the last position also closes the
     * loading dialog.
     */
    class MemberCardAdapter extends RecyclerView.Adapter<MemberCardAdapter.MemberCardViewHolder> {
        private ArrayList<MyCardInfo> cards;

        public MemberCardAdapter(final ArrayList<MyCardInfo> cards) {
            this.cards = cards;
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        public class MemberCardViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView description;
            TextView heart;
            TextView follower;
            LinearLayout layoutCard;

            // set once the holder has been bound, later binds are skipped
            boolean isBound = false;

            public MemberCardViewHolder(final View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tv_mycard_name);
                description = itemView.findViewById(R.id.tv_mycard_description);
                heart = itemView.findViewById(R.id.tv_heart);
                follower = itemView.findViewById(R.id.tv_follower);
                layoutCard = itemView.findViewById(R.id.layout_member_card_view);
            }
        }

        @Override
        public void onBindViewHolder(MemberCardViewHolder holder, final int position) {
            if(holder.isBound) return;

            holder.isBound = true;

            // Heart and Follower are passed straight to setText, like the name and description.
            final MyCardInfo myCardInfo = cards.get(position);
            holder.name.setText(myCardInfo.MyCardName);
            holder.description.setText(myCardInfo.MyCardDescription);
            holder.heart.setText(myCardInfo.Heart);
            holder.follower.setText(myCardInfo.Follower);

            holder.layoutCard.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The click is posted as a handler message, so the MyWordFragment for this
                    // card's McNo is added on a later main-loop pass.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(final Message msg) {
                            MainActivity.activity.AddFragment(MyWordFragment.newInstance(myCardInfo.McNo), R.id.container, true);
                        }
                    };
                    handler.sendEmptyMessage(0);
                }
            });

            // Binding the final position ends the loading state; with 5 cards, binding position 4
            // dismisses the dialog.
            if((position + 1) == cards.size()) {
                dismissProgressDialog();
            }
        }

        @Override
        public MemberCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the fragment's activity as the inflation context, with attachToRoot false so
            // RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(activity).inflate(R.layout.listview_profile_member_card, parent, false);
            return new MemberCardViewHolder(itemView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the static reference makes any pending HTTP callbacks skip their view updates.
        fragment = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_profile);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Back navigation is delegated to the activity, and only while the fragment still has one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // The title text means "view profile".
        toolbar.setTitle("프로필보기");
    }
}
