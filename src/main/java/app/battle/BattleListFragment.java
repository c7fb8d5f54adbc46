/*
 * Shows a paged list of online members to battle, and a panel for the user's own open battle.
 * onCreateView builds the views once and starts two requests: fetchBattles appends a page of rows
 * to items and advances page, and ShowMyBattle fills the panel from a server reply and stored
 * preferences. Scrolling to the bottom asks for the next page, with the loading flag blocking
 * overlapping requests; Refresh swaps in a fresh list and adapter and starts again at page 1.
 * Tapping a row asks the server for the user's battle, then either opens the battle maker or opens
 * the battle container with that row's member as opponent.
 */
package app.battle;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.model.MemberRanking;
import app.util.ActivityHelper;
import app.util.Callback;
import app.util.HttpTask;
import app.util.LevelIcons;
import app.util.Preferences;
import app.util.ResourceUtil;
import app.util.ThrottledClickListener;
import app.util.UserSession;
import com.google.gson.reflect.TypeToken;

public class BattleListFragment extends BaseFragment {
    /**
     * Index into items of the row tapped last; it is set when the tap's message is handled and
     * read later by RequestBattle.
     */
    int selectedIndex;
    /**
     * Set in onCreateView and cleared in onDestroy; every HTTP callback checks it before touching
     * views.
     */
    public static BattleListFragment fragment;
    /**
     * Battle number from ShowMyBattle's reply when Ret is 0, used by the panel's delete menu item.
     */
    private String selectedBattleNo;
    UserSession user;
    /**
     * True while a page request is in flight; the scroll listener starts no request while it is
     * set.
     */
    private boolean loading = false;
    private ProgressDialog progressDialog;
    /**
     * The list currently shown. setupAdapter replaces it with a new object instead of clearing it,
     * which lets fetch callbacks detect a refresh by identity.
     */
    private ArrayList<MemberRanking> items;
    private Preferences prefs;
    private BattleListAdapter adapter;
    /**
     * Next page to request, starting at 1; it advances only when a reply has rows.
     */
    private int page = 1;
    private View rootView;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;

    public BattleListFragment() {}

    public static BattleListFragment newInstance() {
        return new BattleListFragment();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the kept view keeps the loaded rows and scroll position when the view is
        // requested again, and avoids starting the first fetch twice.
        if (rootView != null) {
            return rootView;
        } else {
            fragment = this;
            user = new UserSession(activity);
            prefs = new Preferences(activity);
            rootView = inflater.inflate(R.layout.fragment_battle_list, container, false);
            scrollView = rootView.findViewById(R.id.sv_container);
            recyclerView = rootView.findViewById(R.id.rv_battle_list);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // With nested scrolling off, the outer NestedScrollView scrolls the whole list, so its
            // scroll listener is what sees the bottom.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            setupAdapter();
            // Posting an empty message defers the dialog and the first fetch to a later turn of
            // the message queue instead of running them inside onCreateView.
            new Handler() {
                public void handleMessage(Message msg) {
                    showProgress();
                    fetchBattles();
                }
            }.sendEmptyMessage(0);
            // Load the next page once the list is scrolled to the bottom
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom is reached when scrollY equals content height minus viewport
                    // height; with content of 3000 and a viewport of 1200 this fires only at
                    // scrollY 1800.
                    if (scrollY == (nestedScrollView.getChildAt(0).getMeasuredHeight() - nestedScrollView.getMeasuredHeight())) {
                        if (!loading) {
                            loading = true;
                            fetchBattles();
                        }
                    }
                }
            });
            rootView.findViewById(R.id.layout_add_battle).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Passing false here differs from the row tap flow, which passes true when the
                    // server reports no battle for the user.
                    MainActivity.activity.AddFragment(BattleMakeFragment.newInstance(false), R.id.container);
                }
            });
            ShowMyBattle();

            return rootView;
        }
    }

    /**
     * When first is true, the activity's top fragment is removed first. The new list and adapter,
     * together with page reset to 1, drop all loaded rows, and a reply still pending for the old
     * list is ignored.
     */
    public void Refresh(boolean first) {
        if (first) {
            MainActivity.activity.RemoveFragment();
        }
        ActivityHelper.tiny(activity);
        setupAdapter();
        adapter.notifyDataSetChanged();
        page = 1;
        showProgress();
        fetchBattles();
    }

    /**
     * Each call makes a new list and adapter and attaches them, so the old rows disappear and
     * fetch replies for the old list are recognised as stale.
     */
    private void setupAdapter() {
        items = new ArrayList<>();
        try {
            adapter = new BattleListAdapter(items);
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
        } catch (Exception ignore) {
        }
    }

    /**
     * Each call builds a new dialog and keeps only the latest in progressDialog. Back can cancel
     * it but an outside touch cannot, and its window is transparent and undimmed so only the
     * progress layout shows.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress);
    }

    /**
     * Closes only the dialog last made by showProgress, and only if it is showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests the current page of online members for this user and appends the reply's Data array
     * to items on success.
     */
    private void fetchBattles() {
        loading = true;
        String url = "https://www.wordbattle.example:441/Member/" + "MemberOnlineList.asp?Page=" + page + "&MemNo=" + user.getMemNo();
        // Captures the list this request belongs to, for the identity check in the callback.
        final ArrayList<MemberRanking> list = items;

        new HttpTask(new Callback() {
            public void done(Object...objs) {
                // A reply for a list that Refresh has since replaced is dropped.
                if (list != items) return;
                // Results that fail or arrive after onDestroy has cleared the static fragment are
                // dropped; the dialog still closes and loading ends, so a later scroll asks again.
                if ((Boolean)objs[0] && fragment != null) {
                    JsonArray rows = new JsonParser().parse((String)objs[1]).getAsJsonObject().get("Data").getAsJsonArray();
                    if (rows.size() > 0) {
                        // Each parsed row is copied field by field into a new MemberRanking before
                        // it is appended.
                        for (MemberRanking entry : (ArrayList<MemberRanking>) new Gson().fromJson(rows, new TypeToken<List<MemberRanking>>() {}.getType())) {
                            MemberRanking data = new MemberRanking();
                            data.MoNo = entry.MoNo;
                            data.MemNo = entry.MemNo;
                            data.MemNick = entry.MemNick;
                            data.Profile = entry.Profile;
                            data.WinCnt = entry.WinCnt;
                            data.LoseCnt = entry.LoseCnt;
                            data.Level = entry.Level;
                            items.add(data);
                        }
                        new Handler() {
                            public void handleMessage(Message message) {
                                adapter.notifyDataSetChanged();
                            }
                        }.sendEmptyMessage(0);
                        // page advances only after a page with rows, so an empty reply leaves it
                        // unchanged and the next bottom scroll asks for the same page again.
                        page++;
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_battle_list_title).setVisibility(View.VISIBLE);
                    } else {
                        // An empty page shows the empty layout only when nothing is loaded; for
                        // example, an empty page 3 after 40 rows keeps the title visible.
                        if (page == 1 || items.size() == 0) {
                            rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.layout_battle_list_title).setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                            rootView.findViewById(R.id.layout_battle_list_title).setVisibility(View.VISIBLE);
                        }
                    }
                }
                dismissProgress();
                loading = false;
            }
        }).setCancel(true).execute(url);
    }

    /**
     * Asks the server for the user's own battle. Ret -1 hides the panel; Ret 0 records BtNo and
     * fills the panel from the user's profile and stored preferences; any other Ret leaves the
     * panel as it was. BtNo is read before Ret is checked, so every successful reply must carry
     * it.
     */
    public void ShowMyBattle() {
        String url = "https://www.wordbattle.example:441/MyBattle/" + "MyBattleBring.asp?MemNo=" + user.getMemNo();

        new HttpTask(new Callback() {
            public void done(Object...objs) {
                if ((Boolean)objs[0] && fragment != null) {
                    JsonObject json = new JsonParser().parse((String)objs[1]).getAsJsonObject();
                    int ret = json.get("Ret").getAsInt();
                    String btNo = json.get("BtNo").getAsString();
                    if (ret == -1) {
                        rootView.findViewById(R.id.layout_my_battle).setVisibility(View.GONE);
                    } else if (ret == 0) {
                        selectedBattleNo = btNo;
                        String profile = user.getProfile();
                        // An empty profile name shows the default image; a failed load falls back
                        // to the same image through Glide's error drawable.
                        if (!profile.isEmpty()) {
                            String profileUrl = "https://www.wordbattle.example:441/member/profile/" + profile;

                            Glide.with(fragment).load(profileUrl).error(R.drawable.img_profile_default).into((ImageView) rootView.findViewById(R.id.civ_battle_list_profile));
                        } else {
                            ((ImageView) rootView.findViewById(R.id.civ_battle_list_profile)).setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
                        }

                        ((ImageView)rootView.findViewById(R.id.iv_level)).setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(prefs.getInt("Level", 1))));
                        ((TextView)rootView.findViewById(R.id.et_mem_nick)).setText(prefs.getString("MemNick"));
                        // The record text names wins and losses, only one of them, or neither;
                        // 1234 wins and 5 losses are grouped as 1,234 and 5. With both at zero the
                        // text stays empty and the record view keeps its current visibility.
                        int winCnt = prefs.getInt("WinCnt");
                        int loseCnt = prefs.getInt("LoseCnt");
                        String txt = "";
                        if (winCnt > 0 && loseCnt > 0) {
                            txt = String.format("배틀 - %s승 %s패", new DecimalFormat("#,###,###").format(winCnt), new DecimalFormat("#,###,###").format(loseCnt));
                        } else if (winCnt > 0) {
                            txt = String.format("배틀 - %s승", new DecimalFormat("#,###,###").format(winCnt));
                        } else if (loseCnt > 0) {
                            txt = String.format("배틀 - %s패", new DecimalFormat("#,###,###").format(loseCnt));
                        }
                        if (!txt.isEmpty()) {
                            ((TextView)rootView.findViewById(R.id.tv_battle_record)).setText(txt);
                            rootView.findViewById(R.id.tv_battle_record).setVisibility(View.VISIBLE);
                        }
                        // The menu's delete item sends selectedBattleNo for removal and hides the
                        // panel once the request succeeds.
                        rootView.findViewById(R.id.layout_popup_menu).setOnClickListener(new ThrottledClickListener() {
                            public void onSingleClick(View v) {
                                PopupMenu popupMenu = new PopupMenu(activity, v);
                                popupMenu.getMenuInflater().inflate(R.menu.menu_battle_list_popup, popupMenu.getMenu());
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        if (menuItem.getItemId() == R.id.item_battle_del) {
                                            String deleteUrl = "https://www.wordbattle.example:441/MyBattle/" + "MyBattleDelete.asp?MemNo=" + user.getMemNo() + "&BtNo=" + selectedBattleNo;
                                            new HttpTask(new Callback() {
                                                public void done(Object...result) {
                                                    if ((Boolean)result[0] && fragment != null) {
                                                        rootView.findViewById(R.id.layout_my_battle).setVisibility(View.GONE);
                                                    }
                                                }
                                            }).setProgress(true).execute(deleteUrl);
                                        }
                                        // Every item click is reported as handled, including items
                                        // other than delete.
                                        return true;
                                    }
                                });
                                popupMenu.show();
                            }
                        });
                        rootView.findViewById(R.id.layout_my_battle).setVisibility(View.VISIBLE);
                    }
                }
            }
        }).setContext(activity).execute(url);
    }

    /**
     * The opponent is the member of the row at selectedIndex, so items must still hold that row
     * when the tap's reply arrives. The current top fragment is removed before the battle
     * container is added.
     */
    public void RequestBattle(String btNo) {
        String memNo = user.getMemNo();
        String oppNo = items.get(selectedIndex).MemNo;
        MainActivity.activity.RemoveFragment();
        MainActivity.activity.AddFragment(BattleContainerFragment.newInstance(btNo, memNo, oppNo), R.id.container);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_battle_list);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setTitle("영어 배틀");
        Menu menu = toolbar.getMenu();
        menu.clear();
        toolbar.inflateMenu(R.menu.menu_battle_toolbar);
        // The reload button refreshes the panel and the list; Refresh(false) leaves the activity's
        // fragment stack as it is.
        menu.findItem(R.id.item_reload_battle_in_toolbar).getActionView().setOnClickListener(new ThrottledClickListener() {
            public void onSingleClick(View view) {
                ShowMyBattle();
                Refresh(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes pending callbacks skip their view updates.
        fragment = null;
    }

    /**
     * Holds the list object it was built with; fetchBattles appends to that same object, so
     * notifyDataSetChanged alone shows new rows.
     */
    class BattleListAdapter extends RecyclerView.Adapter<BattleListAdapter.BattleViewHolder> {
        private ArrayList<MemberRanking> items;

        public BattleListAdapter(ArrayList<MemberRanking> entries) {
            items = entries;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Rows are only appended to an adapter's list, so a row's position stays its id.
            return position;
        }

        @Override
        public void onBindViewHolder (BattleViewHolder holder, int position) {
            MemberRanking entry = items.get(position);
            holder.levelIcon.setImageDrawable(ResourceUtil.getDrawable(activity, LevelIcons.getIco(entry.Level)));
            holder.nickText.setText(entry.MemNick);
            String profile = entry.Profile;
            if (!profile.isEmpty()) {
                String profileUrl = "https://www.wordbattle.example:441/member/profile/" + profile;

                Glide.with(holder.profileImage.getContext()).load(profileUrl).error(R.drawable.img_profile_default).into(holder.profileImage);
            } else {
                holder.profileImage.setImageDrawable(ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
            }
            int winCnt = entry.WinCnt;
            int loseCnt = entry.LoseCnt;
            String txt = "";
            if (winCnt > 0 && loseCnt > 0) {
                // Counts here are printed with plain %d, so 1234 wins show as 1234 without the
                // grouping used in the panel.
                txt = String.format("배틀승률 - %d승 %d패", winCnt, loseCnt);
            } else if (winCnt > 0) {
                txt = String.format("배틀승률 - %d승", winCnt);
            } else if (loseCnt > 0) {
                txt = String.format("배틀승률 - %d패", loseCnt);
            }
            if (!txt.isEmpty()) {
                holder.recordText.setText(txt);
                holder.recordLayout.setVisibility(View.VISIBLE);
            } else {
                holder.recordLayout.setVisibility(View.GONE);
            }
            // The listener captures the position at bind time; a holder bound again for another
            // row gets a new one.
            holder.itemLayout.setOnClickListener(new BattleItemClickListener(position));
            // Binding the last row closes the progress dialog, in addition to the close at the end
            // of each fetch.
            if (position + 1 == items.size()) {
                dismissProgress();
            }
        }
        @Override public BattleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_battle_list, parent, false);
            return new BattleViewHolder(v);
        }

        public class BattleViewHolder extends RecyclerView.ViewHolder {
            ImageView levelIcon;
            LinearLayout itemLayout;
            TextView nickText;
            CircleImageView profileImage;
            LinearLayout recordLayout;
            TextView recordText;

            public BattleViewHolder(View view) {
                super(view);
                levelIcon = view.findViewById(R.id.iv_level);
                nickText = view.findViewById(R.id.et_mem_nick);
                profileImage = view.findViewById(R.id.civ_battle_list_profile);
                recordLayout = view.findViewById(R.id.layout_battle_record);
                recordText = view.findViewById(R.id.tv_battle_record);
                itemLayout = view.findViewById(R.id.layout_view);
            }
        }

        /**
         * Holds the row position captured at bind time and, on a tap, starts the request that
         * decides between making a battle and requesting one.
         */
        class BattleItemClickListener extends ThrottledClickListener {
            final int position;

            BattleItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onSingleClick(View v) {
                ActivityHelper.tiny(activity);
                // The row's request runs from a posted message instead of directly inside the
                // click.
                new BattleRequestHandler().sendEmptyMessage(0);
            }

            class BattleRequestHandler extends Handler {
                @Override
                public void handleMessage(Message msg) {
                    // Stored here so RequestBattle, called from the reply, knows which row was
                    // tapped.
                    selectedIndex = position;
                    String url = "https://www.wordbattle.example:441/MyBattle/" + "MyBattleBring.asp?MemNo=" + user.getMemNo();

                    new HttpTask(new BattleRequestCallback()).setContext(activity).execute(url);
                }

                /**
                 * Ret -1 opens the battle maker with true; Ret 0 requests a battle using the
                 * returned battle number; any other Ret does nothing.
                 */
                class BattleRequestCallback implements app.util.Callback {
                    public void done(Object...objs) {
                        if ((Boolean)objs[0] && fragment != null) {
                            JsonObject json = new JsonParser().parse((String)objs[1]).getAsJsonObject();
                            int ret = json.get("Ret").getAsInt();
                            String btNo = json.get("BtNo").getAsString();
                            if (ret == -1) {
                                MainActivity.activity.AddFragment(BattleMakeFragment.newInstance(true), R.id.container);
                            } else if (ret == 0) {
                                RequestBattle(btNo);
                            }
                        }
                    }
                }
            }
        }
    }
}
