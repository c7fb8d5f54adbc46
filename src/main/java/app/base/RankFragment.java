/*
 * Shows a member ranking screen: a header card for the logged-in member, built from values stored
 * in Preferences, above a list of ranked members loaded page by page from the server. onCreateView
 * builds the header, wires the RecyclerView to the shared members list and starts the first
 * request. A scroll listener asks for further pages through loadMore, and mLockMemberRankCardList
 * keeps only one request in flight at a time. The progress dialog is shown before each request. It
 * is closed either when the last row is bound or when a page comes back empty or fails.
 */
package app.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.model.UserProfile;
import app.util.ActivityHelper;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.LevelIcons;
import app.util.Preferences;
import app.util.ResourceUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;

public class RankFragment extends BaseFragment {
    /**
     * Set to the live fragment in onCreateView and cleared in onDestroy. loadMore's callback drops
     * any response that arrives after the fragment is destroyed.
     */
    public static RankFragment fragment;

    private Preferences preferences;
    private UserSession session;

    public View mView;

    private RecyclerView rankList;
    private RankAdapter adapter;
    private ArrayList<UserProfile> members;
    private NestedScrollView scrollView;

    /**
     * True while a page request is running, or after an empty page has ended paging. The scroll
     * listener only starts a request while this is false.
     */
    public boolean mLockMemberRankCardList = false;
    /**
     * One-based number of the next page to request. It only goes up after a page with rows, so a
     * failed page is asked for again on the next scroll.
     */
    public int Page = 1;
    
    public static RankFragment newInstance () { return new RankFragment(); }

    @Override
    public void onDestroy () {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the loaded rows, Page and the lock when the view is
        // created again, and skips a second first-page request.
        if (mView != null) return mView;

        fragment = this;
        session = new UserSession(activity);
        preferences = new Preferences(activity);

        mView = inflater.inflate(R.layout.fragment_rank, container, false);
        
        if (session.isLogin()) {
            mView.findViewById(R.id.layout_rank_1).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_rank_2).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_rank_3).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_rank_rest).setVisibility(View.GONE);

            // Ranks 1 to 3 show their own badge layouts. Any other value is shown as a grouped
            // number, so "12345" becomes "12,345". All four layouts are hidden first, so only one
            // stays visible.
            switch (preferences.getString("Rank")) {
                case "1": mView.findViewById(R.id.layout_rank_1).setVisibility(View.VISIBLE); break;
                case "2": mView.findViewById(R.id.layout_rank_2).setVisibility(View.VISIBLE); break;
                case "3": mView.findViewById(R.id.layout_rank_3).setVisibility(View.VISIBLE); break;
                default:
                    ((TextView)mView.findViewById(R.id.tv_rank)).setText(new DecimalFormat("#,###,###").format(Integer.parseInt(preferences.getString("Rank", "0"))));
                    mView.findViewById(R.id.layout_rank_rest).setVisibility(View.VISIBLE); break;
            }
            ((TextView)mView.findViewById(R.id.tv_point)).setText("포인트 " + new DecimalFormat("#,###,###").format(Integer.parseInt(preferences.getString("Point", "0"))));
            ((ImageView)mView.findViewById(R.id.iv_level)).setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(preferences.getInt("Level", 1))));
            ((TextView)mView.findViewById(R.id.et_mem_nick)).setText(preferences.getString("MemNick"));

            int win = preferences.getInt("WinCnt");
            int lose = preferences.getInt("LoseCnt");

            String battleText = "";
            // Empty counts are left out of the text. For example, win 3 and lose 0 gives "배틀 -
            // 3승". When both counts are 0 the text stays empty and the record view keeps its
            // layout visibility.
            if (win > 0 && lose > 0)
                battleText = String.format("배틀 - %s승 %s패", (new DecimalFormat("#,###,###")).format(win), (new DecimalFormat("#,###,###")).format(lose));
            else if (win > 0)
                battleText = String.format("배틀 - %s승", (new DecimalFormat("#,###,###")).format(win));
            else if (lose > 0)
                battleText = String.format("배틀 - %s패", (new DecimalFormat("#,###,###")).format(lose));

            if (!battleText.isEmpty()) {
                ((TextView)mView.findViewById(R.id.tv_battle_record)).setText(battleText);
                mView.findViewById(R.id.tv_battle_record).setVisibility(View.VISIBLE);
            }
            
            // An empty profile name shows the default image directly. A failed Glide load falls
            // back to the same image.
            if (!session.getProfile().isEmpty()) {
                Glide.with(fragment)
                .load("https://www.app-server.example:441/Member/Profile/" + session.getProfile())
                .priority(Priority.LOW)
                .error(R.drawable.img_profile_default).into((CircleImageView)mView.findViewById(R.id.civ_main_rank_profile));
            } else {
                ((CircleImageView)mView.findViewById(R.id.civ_main_rank_profile)).setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
            }

            mView.findViewById(R.id.layout_my_rank).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ActivityHelper.tiny(activity);
                    // Posting an empty message runs AddFragment on a later pass of this thread's
                    // message loop, after ActivityHelper.tiny and the click handling have
                    // returned.
                    new Handler() {
                        public void handleMessage(Message msg) {
                            MainActivity.activity.AddFragment(ProfileFragment.newInstance(session.getMemNo()), R.id.container, true);
                        }
                    }.sendEmptyMessage(0);
                }
            });

            mView.findViewById(R.id.layout_my_rank).setVisibility(View.VISIBLE);
        }

        scrollView = mView.findViewById(R.id.sv_container);
        rankList = mView.findViewById(R.id.rv_member_rank_card);
        rankList.setHasFixedSize(true);
        rankList.setItemViewCacheSize(20);
        rankList.setDrawingCacheEnabled(true);
        rankList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // With nested scrolling off, the outer NestedScrollView does all the scrolling. This is
        // why paging watches that view rather than the list.
        rankList.setNestedScrollingEnabled(false);
        rankList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        members = new ArrayList<UserProfile>();

        try {
            // adapter holds the same list object as members, so rows that loadMore appends show up
            // once notifyDataSetChanged runs.
            adapter = new RankAdapter(members);
            adapter.setHasStableIds(true);
            rankList.setAdapter(adapter);
        }
        catch (Exception e) {}

        // Locking before the first request is posted stops the scroll listener from starting a
        // duplicate request for page 1.
        mLockMemberRankCardList = true;
        new Handler() {
            public void handleMessage(Message msg) { showProgressDialog(); loadMore(); }
        }.sendEmptyMessage(0);

        // load the next page once the scroll view reaches its bottom
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the child's height minus the viewport
                // height. For example, content 3000 tall in a 1200 viewport reaches it at scrollY
                // 1800.
                if (scrollY == nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()) {
                    if (!mLockMemberRankCardList) {
                        mLockMemberRankCardList = true;
                        new Handler() { public void handleMessage(Message msg) { showProgressDialog(); loadMore(); } }.sendEmptyMessage(0);
                    }
                }
            }
        });

        return mView;
    }

    /**
     * Time the last page with rows arrived. onBindViewHolder logs the milliseconds from here until
     * that page's last row is bound.
     */
    private long lastLoadTime;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_rank);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers a click that arrives after the fragment has been detached
                // from its activity.
                if (activity != null)
                    activity.onBackPressed();
            }
        });
        toolbar.setTitle("랭킹");
    }

    /**
     * Only the most recently shown dialog is kept here, so dismissProgress closes that one alone.
     */
    private ProgressDialog progressDialog;

    /**
     * Requests page Page, adds its rows to members and advances Page. The lock is cleared when
     * rows came back or the request failed. An empty page leaves the list locked, so no further
     * scroll loads happen.
     */
    private void loadMore() {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... args) {
                boolean isSuccess = (boolean)args[0];
                if (isSuccess) {
                    if (fragment == null) return;
                    String response = (String)args[1];

                    JsonParser parser = new JsonParser();
                    // The response must be a JSON object whose "Data" member is an array of member
                    // rows.
                    JsonArray data = parser.parse(response).getAsJsonObject().get("Data").getAsJsonArray();
                    if (data.size() > 0) {
                        Gson gson = new Gson();
                        // Gson maps each row onto UserProfile fields by name. Each parsed row is
                        // then copied field by field into a new object before it is added.
                        ArrayList<UserProfile> profiles = gson.fromJson(data, new TypeToken<List<UserProfile>>(){}.getType());

                        for (UserProfile item : profiles) {
                            UserProfile instance = new UserProfile();
                            instance.MemNo = item.MemNo;
                            instance.MemNick = item.MemNick;
                            instance.Profile = item.Profile;
                            instance.Point = item.Point;
                            instance.Level = item.Level;
                            instance.Rank = item.Rank;
                            instance.WinCnt = item.WinCnt;
                            instance.LoseCnt = item.LoseCnt;
                            instance.IsOnline = item.IsOnline;
                            instance.AllowBattle = item.AllowBattle;

                            members.add(instance);
                        }

                        // The adapter is notified on the UI thread, whichever thread delivers the
                        // callback. Binding the last row then closes the dialog.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() { adapter.notifyDataSetChanged(); }
                        });

                        lastLoadTime = System.currentTimeMillis();
                        Page++;
                        mLockMemberRankCardList = false;
                    }
                    else
                    {
                        // no more pages: keep the list locked
                        mLockMemberRankCardList = true;
                        dismissProgress();
                    }
                }
                else {
                    // A failed page unlocks the list for the next scroll and closes the dialog.
                    mLockMemberRankCardList = false;
                    dismissProgress();
                }
            }
        }).execute("https://www.app-server.example:441/Member/MemberRankList.asp?Page=" + Page + "&PageSize=" + 30 + "&StartPageSize=" + 10);
    }

    /**
     * Closes the current dialog only if it exists and is still showing, so calling it twice is
     * harmless.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        // A new dialog is created on every call, replacing the reference to any earlier one.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // The custom layout is set after show(), because ProgressDialog builds its own content
        // when it is first shown and would replace a layout set before that.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress);
    }

    /**
     * Binds each UserProfile in the shared list to one row layout. Tapping a row opens that
     * member's profile, or asks the user to log in.
     */
    private class RankAdapter extends RecyclerView.Adapter<RankAdapter.RankViewHolder> {
        private ArrayList<UserProfile> items;

        public class RankViewHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            LinearLayout rank1Layout;
            LinearLayout rank2Layout;
            LinearLayout rank3Layout;
            LinearLayout restRankLayout;
            TextView rankText;
            TextView pointText;
            ImageView levelIcon;
            TextView nickText;
            TextView battleRecordText;
            LinearLayout itemLayout;
            ImageView onlineIcon;

            public RankViewHolder(View view) {
                super(view);
                profileImage = view.findViewById(R.id.civ_main_rank_profile);
                rank1Layout = view.findViewById(R.id.layout_rank_1);
                rank2Layout = view.findViewById(R.id.layout_rank_2);
                rank3Layout = view.findViewById(R.id.layout_rank_3);
                restRankLayout = view.findViewById(R.id.layout_rank_rest);
                rankText = view.findViewById(R.id.tv_rank);
                pointText = view.findViewById(R.id.tv_point);
                levelIcon = view.findViewById(R.id.iv_level);
                nickText = view.findViewById(R.id.et_mem_nick);
                battleRecordText = view.findViewById(R.id.tv_battle_record);
                itemLayout = view.findViewById(R.id.layout_view);
                onlineIcon = view.findViewById(R.id.iv_online);
            }
        }

        public RankAdapter(ArrayList<UserProfile> items) {
            this.items = items;
        }

        @Override
        public RankViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_main_rank_list, viewGroup, false);
            return new RankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RankViewHolder holder, int position) {
            // member is kept as a final local so the click listener opens the profile of the row
            // as it was bound.
            final UserProfile member = items.get(position);

            // Holders are reused, so all rank layouts are hidden before the right one is shown.
            // Otherwise an old badge could stay visible.
            holder.rank1Layout.setVisibility(View.GONE);
            holder.rank2Layout.setVisibility(View.GONE);
            holder.rank3Layout.setVisibility(View.GONE);
            holder.restRankLayout.setVisibility(View.GONE);

            switch (items.get(position).Rank) {
                case "1": holder.rank1Layout.setVisibility(View.VISIBLE); break;
                case "2": holder.rank2Layout.setVisibility(View.VISIBLE); break;
                case "3": holder.rank3Layout.setVisibility(View.VISIBLE); break;
                default:
                    // Unlike the header, list ranks are shown as the raw string with no digit
                    // grouping.
                    holder.rankText.setText(items.get(position).Rank);
                    holder.restRankLayout.setVisibility(View.VISIBLE); break;
            }
            // Point must be a numeric string. For example, "1500" is shown as "포인트 1,500".
            holder.pointText.setText("포인트 " + new DecimalFormat("#,###,###").format(Integer.parseInt(items.get(position).Point)));
            holder.levelIcon.setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(items.get(position).Level)));
            holder.nickText.setText(items.get(position).MemNick);

            int win = items.get(position).WinCnt;
            int lose = items.get(position).LoseCnt;

            String battleText = "";
            // Counts here use %d with no grouping, so 1200 wins show as "1200승", while the header
            // would show "1,200승".
            if (win > 0 && lose > 0)
                battleText = String.format("배틀 - %d승 %d패", win, lose);
            else if (win > 0)
                battleText = String.format("배틀 - %d승", win);
            else if (lose > 0)
                battleText = String.format("배틀 - %d패", lose);

            if (!battleText.isEmpty()) {
                holder.battleRecordText.setText(battleText);
                holder.battleRecordText.setVisibility(View.VISIBLE);
            }
            else {
                // The record view is hidden explicitly, because a reused holder may still show the
                // previous row's record.
                holder.battleRecordText.setVisibility(View.GONE);
            }

            if (!items.get(position).Profile.isEmpty()) {
                Glide.with(holder.profileImage.getContext())
                .load("https://www.app-server.example:441/Member/Profile/" + items.get(position).Profile)
                .error(R.drawable.img_profile_default)
                .into(holder.profileImage);
            }
            else {
                holder.profileImage.setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
            }

            // The online icon needs both flags to be exactly "Y". Any other value, for example
            // "N", hides it.
            if (items.get(position).IsOnline.equals("Y") && items.get(position).AllowBattle.equals("Y"))
                holder.onlineIcon.setVisibility(View.VISIBLE);
            else
                holder.onlineIcon.setVisibility(View.GONE);

            holder.itemLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Logged-out users get a confirm dialog. Its yes action opens LoginActivity
                    // with a slide animation, and otherwise nothing opens.
                    if (!session.isLogin()) {
                        new ConfirmDialog(activity)
                        .setMessage(getString(R.string.str_login_confirm_msg))
                        .setYes(new Callback() {
                            @Override
                            public void done(Object... args) {
                                startActivity(new Intent(activity, LoginActivity.class));
                                activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                            }
                        }).confirm();
                    } else {
                        ActivityHelper.tiny(activity);
                        new Handler() {
                            public void handleMessage(Message msg) {
                                MainActivity.activity.AddFragment(ProfileFragment.newInstance(member.MemNo), R.id.container, true);
                            }
                        }.sendEmptyMessage(0);
                    }
                }
            });

            // the last item is bound: the page has finished loading
            if (position + 1 == items.size()) {
                dismissProgress();
                Log.d("Watch", String.valueOf(TimeUnit.MILLISECONDS.toMillis(System.currentTimeMillis() - lastLoadTime)));
            }
        }

        @Override
        public int getItemCount() { return items.size(); }

        @Override
        public long getItemId(int position) {
            // Rows are only appended to the list, so a row's position stays its id.
            return position;
        }
    }

}
