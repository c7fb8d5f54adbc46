/*
 * Builds a home screen around a search box: each text change asks the server for suggestions, a
 * tap on the empty box shows local search history, and a submitted word opens a DictionaryFragment
 * in an embedded result panel. Below the box, three sections are filled by HttpTask callbacks
 * after the view is built: recommended cards, shared cards and a member ranking that loads further
 * pages as the scroll view reaches its bottom. Paging is coordinated by mLockMemberRankCardList
 * and mRankPage, which are set by loadRankPage, the scroll listener and the rank adapter's
 * last-row bind. mSkipSearch lets code change the search text without starting a suggestion
 * request. Back presses close the overlays first, then child fragments, then the result panel, and
 * only then reach the activity.
 */
package app.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.login.LoginActivity;
import com.raldarix.ahadic2.util.SearchEditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.model.LockScreenEntry;
import app.model.MyCardInfo;
import app.model.PastSearchEntry;
import app.model.UserProfile;
import app.battle.BattleListFragment;
import app.quiz.QuizContainerFragment;
import app.quiz.QuizStartFragment;
import app.util.ActivityHelper;
import app.util.BackNavigationListener;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.KeyboardUtil;
import app.util.LevelIcons;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;
import dictionary.ui.DictionaryFragment;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Most fields are assigned in onCreateView, so the methods that touch views or lists expect it to
 * have run first.
 */
public class HomeFragment extends BaseFragment {

    private View rootView;
    private UserSession mUserSession;
    private String mClipboardWord = null;
    /**
     * Points at the instance from onCreateView until onDestroy; every HttpTask callback here
     * checks it for null, so a response that arrives after destruction changes nothing. Being
     * static, it holds only the most recently created instance.
     */
    public static HomeFragment fragment = null;

    private RecyclerView mRecmdCardList;
    private ArrayList<MyCardInfo> mRecmdCards;
    private RecmdCardAdapter mRecmdAdapter;

    private RecyclerView mShareCardList;
    private ArrayList<MyCardInfo> mShareCards;
    private ShareCardAdapter mShareAdapter;

    private RecyclerView mRankCardList;
    private ArrayList<UserProfile> mRankCards;
    private RankCardAdapter mRankAdapter;

    /**
     * True while no rank page may be requested: it is set before the first load, by the scroll
     * listener when it starts a load, by an empty page, and once mRankPage passes 10. It is
     * cleared by a failed load or by the last row binding while mRankPage is 10 or less.
     */
    public boolean mLockMemberRankCardList = false;
    /**
     * Number of the next rank page to request; it starts at 1 and rises only after a non-empty
     * page arrives.
     */
    public int mRankPage = 1;
    private NestedScrollView mScrollView;

    private LinearLayout mLayoutAutoList;
    private ListView mAutoList;
    private AutoListAdapter mAutoAdapter;
    /**
     * Suggestions from the latest non-empty response; a tap on a suggestion row reads its word
     * from here by position.
     */
    private ArrayList<LockScreenEntry> mAutoWords;

    private LinearLayout mLayoutPastList;
    public ListView mLvPastList;
    public PastListAdapter mPastListAdapter;

    public SearchEditText mSearchTextEdit;

    /**
     * The latest suggestion request, kept so that a newer keystroke can cancel it while it is
     * still pending or running.
     */
    private HttpTask mSearchTask = null;
    // set when the search text is changed by code, so the next text change skips the auto list request
    private boolean mSkipSearch;

    /**
     * Wires the search box: text changes fetch suggestions, the keyboard's search action starts a
     * search, losing focus closes both overlays, and a tap on a blank box opens the local history.
     */
    private void setupSearchListeners()
    {
        mSearchTextEdit.addTextChangedListener(new TextWatcher() {
            //입력이 끝났을 때
            public void afterTextChanged(Editable edit)
            {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //입력하는 문자열에 변화가 생겼을 때
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = mSearchTextEdit.getText().toString().trim();
                // The text is trimmed before this test, so a box holding only spaces counts as
                // empty: it hides the clear button and the suggestions and sends no request.
                if (!keyword.equals("")) {
                    //과거 리스트 숨기기
                    hidePastList();

                    // The history list has already been hidden, so even a skipped change closes
                    // it. The flag is consumed here, which lets one change made by code through
                    // without a request. This path also leaves the clear button as it was, which
                    // is why the history click handler shows it itself.
                    if (mSkipSearch) {
                        mSkipSearch = false;
                        return;
                    }

                    // A request still pending or running is cancelled so that its older result
                    // can't replace the list for the newer text; cancel(true) also interrupts its
                    // worker thread.
                    if (mSearchTask != null && mSearchTask.getStatus() != AsyncTask.Status.FINISHED)
                        mSearchTask.cancel(true);

                    mSearchTask = new HttpTask(new Callback() {
                        public void done(Object... args) {
                            Boolean bSuccess = (Boolean)args[0];
                            if (bSuccess && fragment != null) {
                                String results = (String) args[1];
                                JsonObject jsonObj = new JsonParser().parse(results).getAsJsonObject();

                                // A ResultCount of zero returns before Data is read, so any
                                // earlier suggestion list stays on screen unchanged.
                                int items = jsonObj.get("ResultCount").getAsInt();
                                if (items == 0)
                                    return;

                                JsonArray jsonArray = jsonObj.get("Data").getAsJsonArray();

                                Gson gson = new Gson();
                                ArrayList<LockScreenEntry> result = gson.fromJson(jsonArray, new TypeToken<List<LockScreenEntry>>() {}.getType());
                                // A new list replaces mAutoWords instead of clearing it, so the
                                // adapter still on screen keeps its own rows until it is swapped
                                // below.
                                mAutoWords = new ArrayList<LockScreenEntry>();
                                for (LockScreenEntry entry : result) {
                                    // Each parsed entry is rebuilt through the constructor from
                                    // the listed fields, with the last three arguments passed as
                                    // null.
                                    mAutoWords.add(new LockScreenEntry(entry.Word, entry.Phonetic, entry.PhoneticUk, entry.PhoneticKor, entry.Mean, entry.MeanSimple, entry.PronUs, entry.PronUk, entry.WC, null, null, null));
                                }
                                try {
                                    // The flag is checked again when the response arrives. If
                                    // startSearch or a row tap set it while the request was in
                                    // flight, the suggestions are dropped so they don't cover the
                                    // search result.
                                    if (!mSkipSearch) {
                                        mAutoAdapter = new AutoListAdapter(activity, R.layout.listview_auto_list, mAutoWords);
                                        mAutoList.setAdapter(mAutoAdapter);
                                        mLayoutAutoList.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
                    mSearchTask.setProgress(false).setRetryCnt(0).execute("https://www.wordapp.example:441/search/wordlist.asp?keyword=" + TextUtil.Encode(keyword));

                    // The clear button appears only on this path, that is, for a non-empty change
                    // that was not skipped.
                    rootView.findViewById(R.id.ib_searchtext_clear).setVisibility(View.VISIBLE);
                }
                else {
                    rootView.findViewById(R.id.ib_searchtext_clear).setVisibility(View.GONE);
                    hideAutoList();
                }
            }
        });

        mSearchTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener  () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. It returns true even for a blank box,
                // where no search starts; any other action returns false and keeps its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!mSearchTextEdit.getText().toString().trim().isEmpty()) {
                        startSearch(mSearchTextEdit.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });

        mSearchTextEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == null)
                    return;

                // Only a focus loss on the search box itself acts on this. It closes both overlays
                // and, while an activity is attached, hides the keyboard.
                if ((v.getId() == R.id.SearchTextEdit) && (hasFocus == false)) {
                    hidePastList();
                    hideAutoList();

                    if (activity != null)
                        KeyboardUtil.Hide(activity, mSearchTextEdit);
                }
            }
        });

        mSearchTextEdit.setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // A tap resets the skip flag, so typing after it requests suggestions again.
                mSkipSearch = false;

                if (mSearchTextEdit.getText().toString().trim().isEmpty())
                {
                    // History comes from the activity's database helper. An empty result leaves
                    // the overlay closed, and each tap builds a new adapter so the rows shown
                    // match the current contents of the database.
                    List pastWords = MainActivity.activity.mDbHelper.getPast();
                    if (pastWords.size() > 0)
                    {
                        mLayoutPastList.setVisibility(View.VISIBLE);
                        mPastListAdapter = new PastListAdapter(pastWords, activity);
                        mLvPastList.setAdapter(mPastListAdapter);
                    }
                }
                else
                {
                    hidePastList();
                }
            }
        });
    }

    /**
     * Closes the suggestion overlay and detaches its adapter. It returns true only if the overlay
     * was visible, and onBack uses that to spend one back press on closing it.
     */
    public boolean hideAutoList()
    {
        if (mLayoutAutoList.getVisibility() == View.VISIBLE)
        {
            mAutoList.setAdapter(null);
            mLayoutAutoList.setVisibility(View.GONE);
            return true;
        }
        else
            return false;
    }

    /**
     * Same contract as hideAutoList, for the history overlay: true means this call closed it.
     */
    public boolean hidePastList()
    {
        if(mLayoutPastList.getVisibility() == View.VISIBLE)
        {
            mLvPastList.setAdapter(null);
            mLayoutPastList.setVisibility(View.GONE);
            return true;
        }
        else
            return false;
    }

    /**
     * Fetches the first ten recommended cards and appends them to mRecmdCards. The section becomes
     * visible only when the response holds at least one item. Rows are appended and never
     * replaced, so each call adds its results after the ones already there.
     */
    private void loadRecmdCards()
    {
        new HttpTask(new Callback() {
            public void done(Object... args)
            {
                Boolean bSuccess = (Boolean)args[0];
                if (bSuccess && fragment != null)
                {
                    String results = (String)args[1];
                    JsonObject jsonObj = new JsonParser().parse(results).getAsJsonObject();

                    // Data is read without checking ResultCount, and an empty array skips every
                    // update.
                    JsonArray jsonArray = jsonObj.get("Data").getAsJsonArray();
                    if (jsonArray.size() > 0)
                    {
                        Gson gson = new Gson();
                        ArrayList<MyCardInfo> result = gson.fromJson(jsonArray, new TypeToken<List<MyCardInfo>>() {}.getType());

                        // Only McNo, name, description, Heart and Follower are copied into new
                        // objects. These are exactly what the adapter binds and what its click
                        // handler uses.
                        for(MyCardInfo card : result)
                        {
                            MyCardInfo copy = new MyCardInfo();
                            copy.McNo = card.McNo;
                            copy.MyCardName = card.MyCardName;
                            copy.MyCardDescription = card.MyCardDescription;
                            copy.Heart = card.Heart;
                            copy.Follower = card.Follower;
                            mRecmdCards.add(copy);
                        }
                        // The adapter holds this same list object, which was filled in place, so
                        // it must be told the data changed before it redraws.
                        mRecmdAdapter.notifyDataSetChanged();
                        rootView.findViewById(R.id.layout_recmdcard).setVisibility(View.VISIBLE);
                    }
                }
            }
        }).execute("https://www.wordapp.example:441/MyCard/MyCardList.asp?Kind=RECMD&Page=1&PageSize=10");
    }

    /**
     * A Handler built with no arguments posts to the current thread's looper, here the main
     * thread, so the MyCardFragment is added after the click handler returns rather than inside
     * it.
     */
    private void openRecmdCardList()
    {
        new Handler() {
            public void handleMessage(Message msg) {
                MainActivity.activity.AddFragment(MyCardFragment.newInstance("RECMD"), R.id.container, true);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Follows the same flow as loadRecmdCards with Kind=SHARE, filling mShareCards and revealing
     * the shared-card section.
     */
    private void loadShareCards()
    {
        new HttpTask(new Callback() {
            public void done(Object... args) {
                Boolean bSuccess = (Boolean) args[0];
                if (bSuccess && fragment != null) {
                    String results = (String) args[1];
                    JsonObject jsonObj = new JsonParser().parse(results).getAsJsonObject();

                    JsonArray jsonArray = jsonObj.get("Data").getAsJsonArray();
                    if (jsonArray.size() > 0) {
                        Gson gson = new Gson();
                        ArrayList<MyCardInfo> result = gson.fromJson(jsonArray, new TypeToken<List<MyCardInfo>>() {}.getType());

                        for (MyCardInfo card : result) {
                            MyCardInfo copy = new MyCardInfo();
                            copy.McNo = card.McNo;
                            copy.MyCardName = card.MyCardName;
                            copy.MyCardDescription = card.MyCardDescription;
                            copy.Heart = card.Heart;
                            copy.Follower = card.Follower;
                            mShareCards.add(copy);
                        }
                        mShareAdapter.notifyDataSetChanged();
                        rootView.findViewById(R.id.layout_sharecard).setVisibility(View.VISIBLE);
                    }
                }
            }
        }).execute("https://www.wordapp.example:441/MyCard/MyCardList.asp?Kind=SHARE&Page=1&PageSize=10");
    }

    /**
     * Opens the full shared-card list, deferred through a posted message in the same way as
     * openRecmdCardList.
     */
    private void openShareCardList()
    {
        new Handler() {
            public void handleMessage(Message msg) {
                MainActivity.activity.AddFragment(MyCardFragment.newInstance("SHARE"), R.id.container, true);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Requests page mRankPage and appends its members. The page number moves only on a non-empty
     * page, so a failed page is requested again with the same number. An empty page sets the lock
     * instead.
     */
    private void loadRankPage()
    {
        new HttpTask(new Callback() {
            public void done(Object... args) {
                Boolean bSuccess = (Boolean) args[0];
                if (bSuccess && fragment != null) {
                    String results = (String) args[1];
                    JsonObject jsonObj = new JsonParser().parse(results).getAsJsonObject();

                    JsonArray jsonArray = jsonObj.get("Data").getAsJsonArray();
                    if (jsonArray.size() > 0) {
                        Gson gson = new Gson();
                        ArrayList<UserProfile> result = gson.fromJson(jsonArray, new TypeToken<List<UserProfile>>() {}.getType());

                        // Copies ten fields into fresh UserProfile objects. onBindViewHolder later
                        // needs Rank, Profile, IsOnline and AllowBattle to be non-null strings,
                        // and Point to be a string holding an int.
                        for (UserProfile member : result) {
                            UserProfile copy = new UserProfile();
                            copy.MemNo = member.MemNo;
                            copy.MemNick = member.MemNick;
                            copy.Profile = member.Profile;
                            copy.Point = member.Point;
                            copy.Level = member.Level;
                            copy.Rank = member.Rank;
                            copy.WinCnt = member.WinCnt;
                            copy.LoseCnt = member.LoseCnt;
                            copy.IsOnline = member.IsOnline;
                            copy.AllowBattle = member.AllowBattle;
                            mRankCards.add(copy);
                        }
                        mRankAdapter.notifyDataSetChanged();
                        // Example: after page 1 succeeds, mRankPage becomes 2, and the adapter's
                        // bind of the new last row then unlocks the scroll trigger for page 2.
                        ++mRankPage;
                        rootView.findViewById(R.id.layout_rank).setVisibility(View.VISIBLE);
                    }
                    else
                        mLockMemberRankCardList = true;
                }
                else {
                    // A failed page is asked for again at the next scroll to the bottom.
                    mLockMemberRankCardList = false;
                }
            }
        }).execute("https://www.wordapp.example:441/Member/MemberRankList.asp?Page=" + mRankPage);
    }

    /**
     * Opens the full ranking screen, deferred through a posted message like the other section
     * links.
     */
    private void openRankList()
    {
        new Handler() {
            public void handleMessage(Message msg) {
                MainActivity.activity.AddFragment(RankFragment.newInstance(), R.id.container, true);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Requires a login. Without one, it shows a confirm dialog whose yes action opens
     * LoginActivity with a slide animation, and returns without opening anything. With a login, it
     * adds BattleListFragment through a posted message.
     */
    private void openBattle()
    {
        ActivityHelper.tiny(activity);

        if (!mUserSession.isLogin())
        {
            new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                public void done(Object... args) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                }
            }).confirm();
            return;
        }

        new Handler() {
            public void handleMessage(Message msg) {
                MainActivity.activity.AddFragment(BattleListFragment.newInstance(), R.id.container, true);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Uses the same login gate as openBattle and then opens QuizStartFragment.
     */
    private void openQuiz()
    {
        ActivityHelper.tiny(activity);

        if (!mUserSession.isLogin())
        {
            new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                public void done(Object... args) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                }
            }).confirm();
            return;
        }

        new Handler() {
            public void handleMessage(Message msg) {
                MainActivity.activity.AddFragment(QuizStartFragment.newInstance(), R.id.container, true);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Uses the same login gate, then opens QuizContainerFragment with the argument "M". Unlike the
     * other openers, it adds it through the two-argument AddFragment.
     */
    private void openSmartMemorize()
    {
        ActivityHelper.tiny(activity);

        if (!mUserSession.isLogin())
        {
            new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                public void done(Object... args) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                }
            }).confirm();
            return;
        }

        new Handler() {
            public void handleMessage(Message msg) {
                MainActivity.activity.AddFragment(QuizContainerFragment.newInstance("M"), R.id.container);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Binds the ranking rows from the mRankCards list it shares with the fragment. It also acts as
     * the paging trigger, because binding the last row decides whether the scroll listener may
     * load another page.
     */
    private class RankCardAdapter extends RecyclerView.Adapter<RankCardAdapter.RankCardHolder> {

        private ArrayList<UserProfile> items;

        public RankCardAdapter(ArrayList<UserProfile> arr) {
            items = arr;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows are only appended to the list, so a row's position stays its id.
            return position;
        }

        @Override
        public void onBindViewHolder(final RankCardHolder holder, int position) {
            final UserProfile item = items.get(position);

            // All four rank layouts are reset first because holders are recycled. Without this, a
            // row reused from rank 1 could show its medal layout beside a plain rank number.
            holder.rank1Layout.setVisibility(View.GONE);
            holder.rank2Layout.setVisibility(View.GONE);
            holder.rank3Layout.setVisibility(View.GONE);

            holder.rankRestLayout.setVisibility(View.GONE);

            // Rank is compared as a string. "1" to "3" each show their own layout; any other
            // value, such as "4", is written into rankText.
            switch (item.Rank)
            {
                case "1": holder.rank1Layout.setVisibility(View.VISIBLE); break;
                case "2": holder.rank2Layout.setVisibility(View.VISIBLE); break;
                case "3": holder.rank3Layout.setVisibility(View.VISIBLE); break;
                default: holder.rankText.setText(item.Rank); holder.rankRestLayout.setVisibility(View.VISIBLE); break;
            }

            // Point is parsed as an int and grouped by thousands, so "1234567" shows as 1,234,567.
            // A value that isn't an int string, or is beyond the int range, makes parseInt throw.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String formattedPoint = formatter.format(Integer.parseInt(item.Point));
            holder.pointText.setText("포인트 " + formattedPoint);

            // The level icon is looked up from item.Level on every bind, so it always replaces the
            // image left by a recycled row.
            final int ico = LevelIcons.getIco(item.Level);
            Drawable d = ResourceUtil.getDrawable(activity, ico);
            holder.levelImage.setImageDrawable(d);

            holder.nickText.setText(item.MemNick);

            String battleText = "";
            int win = item.WinCnt;
            int lose = item.LoseCnt;
            // Zero counts are left out. For example, 3 wins and 2 losses give "배틀 - 3승 2패", 3 wins
            // alone give "배틀 - 3승", and 0 and 0 give an empty string, which hides the line.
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
            else
                holder.battleRecordText.setVisibility(View.GONE);

            // An empty Profile sets the default image directly, which also replaces a picture left
            // by a recycled row. Otherwise Glide loads the profile file by name from the server at
            // low priority and uses the default image if the load fails.
            if (!item.Profile.isEmpty())
                Glide
                    .with(holder.profileImage.getContext())
                    .load("https://www.wordapp.example:441/Member/Profile/" + item.Profile)
                    .priority(Priority.LOW)
                    .error(R.drawable.img_profile_default)
                    .into(holder.profileImage);
            else {
                Drawable profileDrawable = ResourceUtil.getDrawable(activity, R.drawable.img_profile_default);
                holder.profileImage.setImageDrawable(profileDrawable);
            }

            // The online icon needs both flags equal to "Y", so an online member who does not
            // allow battles shows none.
            if (item.IsOnline.equals("Y") && item.AllowBattle.equals("Y"))
                holder.onlineIcon.setVisibility(View.VISIBLE);
            else
                holder.onlineIcon.setVisibility(View.GONE);

            holder.cardLayout.setOnClickListener(new ThrottledClickListener()
            {
                @Override
                public void onSingleClick(View view)
                {
                    // Opening a member's profile needs a login and shows the same confirm dialog
                    // as the feature buttons.
                    if (!mUserSession.isLogin())
                    {
                        new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                            public void done(Object... args) {
                                startActivity(new Intent(activity, LoginActivity.class));
                                activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                            }
                        }).confirm();
                        return;
                    }

                    ActivityHelper.tiny(activity);
                    new Handler() {
                        public void handleMessage(Message msg) {
                            MainActivity.activity.AddFragment(ProfileFragment.newInstance(item.MemNo), R.id.container, true);
                        }
                    }.sendEmptyMessage(0);
                }
            });

            // the last bound item unlocks loading of the next page, up to 10 pages
            if ((position + 1) == items.size()) {
                // Example: once page 10 has loaded, mRankPage is 11, so this bind sets the lock
                // and page 11 is never requested.
                if (mRankPage > 10)
                    mLockMemberRankCardList = true;
                else
                    mLockMemberRankCardList = false;
            }
        }

        /**
         * Finds each child view once per holder, so binding only sets values.
         */
        public class RankCardHolder extends RecyclerView.ViewHolder {
            CircleImageView profileImage;
            LinearLayout rank1Layout;
            LinearLayout rank2Layout;
            LinearLayout rank3Layout;
            LinearLayout rankRestLayout;
            TextView rankText;
            TextView pointText;
            ImageView levelImage;
            TextView nickText;
            TextView battleRecordText;
            LinearLayout cardLayout;
            ImageView onlineIcon;

            public RankCardHolder(View itemView) {
                super(itemView);

                profileImage = itemView.findViewById(R.id.civ_main_rank_profile);
                rank1Layout = itemView.findViewById(R.id.layout_rank_1);
                rank2Layout = itemView.findViewById(R.id.layout_rank_2);
                rank3Layout = itemView.findViewById(R.id.layout_rank_3);
                rankRestLayout = itemView.findViewById(R.id.layout_rank_rest);
                rankText = itemView.findViewById(R.id.tv_rank);
                pointText = itemView.findViewById(R.id.tv_point);
                levelImage = itemView.findViewById(R.id.iv_level);
                nickText = itemView.findViewById(R.id.et_mem_nick);
                battleRecordText = itemView.findViewById(R.id.tv_battle_record);
                cardLayout = itemView.findViewById(R.id.layout_view);
                onlineIcon = itemView.findViewById(R.id.iv_online);
            }
        }

        @Override
        public RankCardAdapter.RankCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_main_rank_list, parent, false);
            return new RankCardAdapter.RankCardHolder(v);
        }
    }

    /**
     * Binds the horizontal shared-card row; a tap opens MyWordFragment for that card's McNo.
     */
    private class ShareCardAdapter extends RecyclerView.Adapter<ShareCardAdapter.ShareCardHolder> {

        private ArrayList<MyCardInfo> items;

        public ShareCardAdapter(ArrayList<MyCardInfo> arr) {
            items = arr;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ShareCardHolder holder, int position) {
            final MyCardInfo item = items.get(position);
            holder.nameText.setText(item.MyCardName);
            holder.descriptionText.setText(item.MyCardDescription);
            holder.heartText.setText(item.Heart);
            holder.followerText.setText(item.Follower);
            // McNo is captured as a final local, so the listener made in this bind opens this card
            // even though the holder is later rebound with a new listener.
            final String mcNo = item.McNo;

            holder.cardLayout.setOnClickListener(new ThrottledClickListener()
            {
                @Override
                public void onSingleClick(View view)
                {
                    ActivityHelper.tiny(activity);
                    new Handler() {
                        public void handleMessage(Message msg) {
                            MainActivity.activity.AddFragment(MyWordFragment.newInstance(mcNo), R.id.container, true);
                        }
                    }.sendEmptyMessage(0);
                }
            });
        }

        public class ShareCardHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView descriptionText;
            TextView heartText;
            TextView followerText;
            LinearLayout cardLayout;

            public ShareCardHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_sharecard_name);
                descriptionText = itemView.findViewById(R.id.tv_sharecard_description);
                heartText = itemView.findViewById(R.id.tv_heart);
                followerText = itemView.findViewById(R.id.tv_follower);
                cardLayout = itemView.findViewById(R.id.layout_share_view);
            }
        }

        @Override
        public ShareCardAdapter.ShareCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_main_share_list, parent, false);
            return new ShareCardAdapter.ShareCardHolder(v);
        }
    }

    /**
     * Works like ShareCardAdapter but for recommended cards, with its own row layout and view ids.
     */
    private class RecmdCardAdapter extends RecyclerView.Adapter<RecmdCardAdapter.RecmdCardHolder> {

        private ArrayList<MyCardInfo> items;

        public RecmdCardAdapter(ArrayList<MyCardInfo> arr) {
            items = arr;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecmdCardHolder holder, int position) {
            final MyCardInfo item = items.get(position);
            holder.nameText.setText(item.MyCardName);
            holder.descriptionText.setText(item.MyCardDescription);
            holder.heartText.setText(item.Heart);
            holder.followerText.setText(item.Follower);
            final String mcNo = item.McNo;

            holder.cardLayout.setOnClickListener(new ThrottledClickListener()
            {
                @Override
                public void onSingleClick(View view)
                {
                    ActivityHelper.tiny(activity);
                    new Handler() {
                        public void handleMessage(Message msg) {
                            MainActivity.activity.AddFragment(MyWordFragment.newInstance(mcNo), R.id.container, true);
                        }
                    }.sendEmptyMessage(0);
                }
            });
        }

        public class RecmdCardHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView descriptionText;
            TextView heartText;
            TextView followerText;
            LinearLayout cardLayout;

            public RecmdCardHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_recmdcard_name);
                descriptionText = itemView.findViewById(R.id.tv_recmdcard_description);
                heartText = itemView.findViewById(R.id.tv_heart);
                followerText = itemView.findViewById(R.id.tv_follower);
                cardLayout = itemView.findViewById(R.id.layout_recmd_view);
            }
        }

        @Override
        public RecmdCardAdapter.RecmdCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_main_recmd_list, parent, false);
            return new RecmdCardAdapter.RecmdCardHolder(v);
        }
    }

    /**
     * Shows suggestion rows with the search text highlighted inside each field.
     */
    private class AutoListAdapter extends ArrayAdapter<LockScreenEntry>
    {
        private ArrayList<LockScreenEntry> words;

        public AutoListAdapter(Context context, int textViewResourceId, ArrayList<LockScreenEntry> items)
        {
            super(context, textViewResourceId, items);
            this.words = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // A recycled row view is reused when the ListView offers one, and a new one is
            // inflated only when it doesn't.
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_auto_list, null);
            }

            LockScreenEntry entry = words.get(position);
            if (entry != null)
            {
                TextView word = v.findViewById(R.id.word);
                TextView phoneticKor = v.findViewById(R.id.tv_phonetic_kor);
                TextView mean = v.findViewById(R.id.mean);

                // highlight the typed text in each field
                String text = mSearchTextEdit.getText().toString().trim();
                // The text is read at bind time, not when the request was made, and replace
                // matches it case-sensitively. With app typed, the app inside apple is wrapped in
                // a colored font tag, while Apple gets no highlight.
                if (word != null)
                    word.setText(TextUtil.fromHtml(entry.Word.replace(text, "<font color=\"#059ADE\">" + text + "</font>")));

                // The | characters are removed from PhoneticKor before highlighting, so the typed
                // text can match across the places where they stood.
                if (phoneticKor != null)
                    phoneticKor.setText(TextUtil.fromHtml(entry.PhoneticKor.replace("|", "").replace(text, "<font color=\"#059ADE\">" + text + "</font>")));

                if (mean != null)
                    mean.setText(TextUtil.fromHtml(entry.MeanSimple.replace(text, "<font color=\"#059ADE\">" + text + "</font>")));
            }

            return v;
        }
    }

    /**
     * Shows the history returned by getPast, with a remove button on each row; removals change
     * that same list in place.
     */
    private class PastListAdapter extends BaseAdapter {
        private List words;

        public PastListAdapter(List pastWords, Context context)
        {
            this.words = pastWords;
        }

        public int getCount()
        {
            return words.size();
        }

        public Object getItem(int position)
        {
            return words.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_past_list, null);
            }

            // Each item is cast to PastSearchEntry, so getPast must return only entries of that
            // type.
            PastSearchEntry entry = (PastSearchEntry)words.get(position);
            if (entry != null)
            {
                TextView word = v.findViewById(R.id.tv_word);
                TextView mean = v.findViewById(R.id.tv_mean);

                word.setText(entry.Word);
                mean.setText(entry.Mean);

                v.findViewById(R.id.layout_past_remove).setOnClickListener(new ThrottledClickListener()
                {
                    @Override
                    public void onSingleClick(View view)
                    {
                        // The entry leaves the local database and the list only after the server
                        // request succeeds. If the request fails, both stay as they were.
                        new HttpTask(new Callback() {
                            public void done(Object... args) {
                                Boolean bSuccess = (Boolean)args[0];
                                if (bSuccess && fragment != null)
                                {
                                    MainActivity.activity.mDbHelper.delPast(((PastSearchEntry)words.get(position)).Word);
                                    // notifyDataSetChanged rebinds the rows, so every remaining
                                    // remove button gets a listener holding its new position after
                                    // the shift.
                                    words.remove(position);
                                    mPastListAdapter.notifyDataSetChanged();

                                    // Removing the last entry also closes the overlay.
                                    if (words.size() == 0)
                                        hidePastList();
                                }
                            }
                        }).setProgress(true).execute("https://www.wordapp.example:441/MyWord/MyWordDelete.asp?MemNo=" + mUserSession.getMemNo() + "&Word=" + TextUtil.Encode(((PastSearchEntry)words.get(position)).Word));
                    }
                });
            }

            return v;
        }
    }

    @Override
    public void AddFragment(Fragment f, int id)
    {
        super.AddFragment(f, id);
    }

    /**
     * Returns true only when a child fragment was removed and at least one remains. Removing the
     * last one returns false, so onBack goes on to hide the panel that held it.
     */
    @Override
    public boolean RemoveFragment()
    {
        if (super.RemoveFragment())
        {
            int count = GetFragmentSize();
            if (count == 0)
                return false;
            else
                return true;
        }
        return false;
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Stores the word as the ClipboardWord argument; onCreateView reads it, fills the search box
     * and starts a search at once.
     */
    public static HomeFragment newInstance(String word) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("ClipboardWord", word);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBack()
    {
        // Each press undoes one layer, in order: the suggestion overlay, then the history overlay,
        // then a child back listener if one is set. Without a listener, it goes on to child
        // fragments, then the result panel, and finally the activity.
        if (hideAutoList())
            return;

        if (hidePastList())
            return;

        // falls back to the activity without storing it as this fragment's listener
        BackNavigationListener listener = mChildBackListener;
        if (listener == null)
        {
            if (RemoveFragment())
                return;
            else if (rootView.findViewById(R.id.layout_fragment).getVisibility() == View.VISIBLE)
            {
                rootView.findViewById(R.id.layout_fragment).setVisibility(View.GONE);
                return;
            }
            else
            {
                ((BackNavigationListener) activity).setChildBackListener(null);
                listener = ((BackNavigationListener) activity);
            }
        }
        listener.onBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set before any listener or request is created, so the callbacks' null checks pass from
        // the start.
        fragment = this;

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        mUserSession = new UserSession(activity);

        Bundle b = this.getArguments();
        if (b != null)
            mClipboardWord = b.getString("ClipboardWord", null);

        mLayoutAutoList = rootView.findViewById(R.id.LayoutAutoList);
        mAutoList = rootView.findViewById(R.id.AutoList);
        mLayoutPastList = rootView.findViewById(R.id.LayoutPastList);
        mLvPastList = rootView.findViewById(R.id.PastList);
        mSearchTextEdit = rootView.findViewById(R.id.SearchTextEdit);

        mScrollView = rootView.findViewById(R.id.sv_main);

        mRecmdCardList = rootView.findViewById(R.id.rv_recmd_card);
        // With nested scrolling off, the list moves with the outer NestedScrollView instead of
        // scrolling by itself, and that outer view's position drives rank paging.
        mRecmdCardList.setHasFixedSize(true);
        mRecmdCardList.setNestedScrollingEnabled(false);
        mRecmdCardList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        mRecmdCards = new ArrayList<MyCardInfo>();
        try {
            mRecmdAdapter = new RecmdCardAdapter(mRecmdCards);
            mRecmdCardList.setAdapter(mRecmdAdapter);
        }
        catch (Exception e) {}

        mShareCardList = rootView.findViewById(R.id.rv_share_card);
        mShareCardList.setHasFixedSize(true);
        mShareCardList.setNestedScrollingEnabled(false);
        mShareCardList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        mShareCards = new ArrayList<MyCardInfo>();
        try {
            mShareAdapter = new ShareCardAdapter(mShareCards);
            mShareCardList.setAdapter(mShareAdapter);
        }
        catch (Exception e) {}

        mRankCardList = rootView.findViewById(R.id.rv_member_rank_card);
        mRankCardList.setHasFixedSize(true);
        mRankCardList.setNestedScrollingEnabled(false);
        mRankCardList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        mRankCards = new ArrayList<UserProfile>();
        try {
            mRankAdapter = new RankCardAdapter(mRankCards);
            mRankAdapter.setHasStableIds(true);
            mRankCardList.setAdapter(mRankAdapter);
        }
        catch (Exception e) {}

        // Stays locked until the first page's last row binds, so reaching the bottom of a short
        // screen can't request page 1 a second time while the first load is still running.
        mLockMemberRankCardList = true;

        setupSearchListeners();

        mAutoList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The flag makes the setText below skip its suggestion request, and startSearch
                // then sets it again.
                mSkipSearch = true;

                String keyword = mAutoWords.get(position).Word;
                mSearchTextEdit.setText(keyword);
                startSearch(mSearchTextEdit.getText().toString().trim());
            }
        });

        mLvPastList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mSkipSearch = true;

                // The history row is read from the history adapter; mAutoWords belongs only to the
                // suggestion list.
                String keyword = ((PastSearchEntry) mPastListAdapter.getItem(position)).Word;
                mSearchTextEdit.setText(keyword);
                startSearch(mSearchTextEdit.getText().toString().trim());
                // The skipped text change doesn't show the clear button, so it is shown here.
                rootView.findViewById(R.id.ib_searchtext_clear).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.ib_searchtext_clear).setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // The flag is set before clearing, so a suggestion response still in flight can't
                // reopen the list. The empty text then hides the clear button and the suggestions
                // through onTextChanged.
                mSkipSearch = true;
                mSearchTextEdit.setText(null);
            }
        });

        // Posting the three loads to the main looper runs them after onCreateView has returned and
        // the views are in place.
        new Handler() {
            public void handleMessage(Message msg) {
                loadRecmdCards();
                loadShareCards();
                loadRankPage();
            }
        }.sendEmptyMessage(0);

        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrolled to the bottom: load the next rank page
                if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()))
                {
                    // The lock is set before the request, so repeated scroll events at the bottom
                    // start only one load. The request's callback or the next last-row bind
                    // releases it.
                    if (mLockMemberRankCardList == false)
                    {
                        mLockMemberRankCardList = true;
                        loadRankPage();
                    }
                }
            }
        });

        rootView.findViewById(R.id.layout_smart_memorize_start).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                openSmartMemorize();
            }
        });

        rootView.findViewById(R.id.layout_quiz_start).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                openQuiz();
            }
        });

        rootView.findViewById(R.id.layout_battle_start).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                openBattle();
            }
        });

        rootView.findViewById(R.id.layout_recmdcard_more).setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                openRecmdCardList();
            }
        });

        rootView.findViewById(R.id.layout_sharecard_more).setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                openShareCardList();
            }
        });

        rootView.findViewById(R.id.layout_rank_more).setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                openRankList();
            }
        });

        // setText fires onTextChanged first, and because mSkipSearch is false on a new instance,
        // it sends a suggestion request. startSearch then sets the flag, so that response is
        // dropped when it arrives.
        if (mClipboardWord != null) {
            mSearchTextEdit.setText(mClipboardWord);
            startSearch(mClipboardWord);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focusing the box doesn't change its text. The flag makes the next non-empty text change
        // skip its suggestion request.
        mSkipSearch = true;
        mSearchTextEdit.requestFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.openDrawer();
            }
        });

        // The menu is cleared before inflating so that a second onViewCreated doesn't add the
        // items twice. inflateMenu fills the same Menu that getMenu returned, so findItem sees the
        // new items.
        Menu toolbarMenu = toolbar.getMenu();
        toolbarMenu.clear();
        toolbar.inflateMenu(R.menu.menu_toolbar);
        // Both overlays close before the login check, and the keyboard hides whether or not the
        // user is logged in.
        toolbarMenu.findItem(R.id.history).getActionView().setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                hideAutoList();
                hidePastList();

                if (!mUserSession.isLogin())
                {
                    new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                        public void done(Object... args) {
                            startActivity(new Intent(activity, LoginActivity.class));
                            activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                        }
                    }).confirm();
                }
                else
                    MainActivity.activity.AddFragment(MyWordFragment.newInstance(), R.id.container, true);
                KeyboardUtil.Hide(activity, mSearchTextEdit);
            }
        });
        // Applies the same login gate to the other action item, which opens MyCardFragment with no
        // arguments.
        toolbarMenu.findItem(R.id.myword).getActionView().setOnClickListener(new ThrottledClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                if (!mUserSession.isLogin())
                {
                    new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                        public void done(Object... args) {
                            startActivity(new Intent(activity, LoginActivity.class));
                            activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                        }
                    }).confirm();
                }
                else
                    MainActivity.activity.AddFragment(MyCardFragment.newInstance(), R.id.container, true);
                KeyboardUtil.Hide(activity, mSearchTextEdit);
            }
        });
    }

    /**
     * After the base class stores the child listener, this registers the instance in the static
     * fragment field with the activity, so back presses reach onBack, which passes them on to that
     * child.
     */
    @Override
    public void setChildBackListener(BackNavigationListener listener)
    {
        super.setChildBackListener(listener);
        MainActivity.activity.setChildBackListener(fragment);
    }

    /**
     * Opens the word in a DictionaryFragment inside the result panel. Existing child fragments are
     * removed first so the panel holds a single result, and the flag set at the start also drops
     * any suggestion response still in flight.
     */
    public void startSearch(String keyword)
    {
        mSkipSearch = true;

        KeyboardUtil.Hide(activity, mSearchTextEdit);
        hideAutoList();
        hidePastList();

        RemoveAllFragment();
        AddFragment(DictionaryFragment.newInstance(keyword, true), R.id.layout_fragment);
        rootView.findViewById(R.id.layout_fragment).setVisibility(View.VISIBLE);
    }
}
