/*
 * Shows a user's saved words, either those of one word card set (mcNo) or all of them, as a
 * scrolling list (showType 0) or as a ViewPager of card fragments (any other showType). Words come
 * page by page from a web service as JSON. loadWordList appends each page to the shared wordList
 * and advances mPage. reloadWordList resets that state and builds whichever view is in use.
 * Reaching the last row or card loads the next page unless mLockMyWordList or pageMode blocks it.
 * Row actions (memo, notify, add to card set, delete) call the service and then patch wordList in
 * place before redrawing. The static fragment field lets HTTP callbacks skip their work once this
 * instance is destroyed.
 */
package app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.login.LoginActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.model.LockScreenEntry;
import app.model.MyCardInfo;
import com.google.gson.reflect.TypeToken;
import app.util.AccentUtil;
import app.util.ActivityHelper;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.LockScreenController;
import app.util.Preferences;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;
import dictionary.ui.DictionaryFragment;

public class MyWordListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Set in onCreateView and cleared in onDestroy; each HTTP callback tests it for null, so a
     * reply that arrives after destruction does not touch views or wordList.
     */
    public static MyWordListFragment fragment;

    /**
     * Inflated once; onCreateView hands back this same view on later calls, so every field set up
     * around it survives view recreation.
     */
    public View mView;
    /**
     * Found and wired only in reloadWordList's load callback, and only for a card set the user
     * owns or has added; while it is null, updatePageButton does nothing.
     */
    public FloatingActionButton mFabPage;

    private ViewPager cardPager;
    private ListView listView;
    /**
     * The one list behind both views: WordListAdapter wraps this same ArrayList, and getWord reads
     * it for card pages; loadWordList appends to it, and reload, sort and page changes clear it.
     */
    ArrayList<LockScreenEntry> wordList;
    WordListAdapter adapter;
    CardPagerAdapter cardPagerAdapter;

    /**
     * Card set number from the arguments; an empty value means all the user's words, which picks
     * the general empty layout, shows each row's card set name, and keeps the stored showType and
     * the page button out of play.
     */
    String mcNo;
    private boolean isOwner;
    private boolean isAdded;
    private Preferences prefs;
    LockScreenController lockScreen;

    /**
     * True blocks automatic next-page loads. It is set just before each triggered load and cleared
     * only when a page with rows arrives, so an empty page leaves it set and stops further
     * requests at the end of the data.
     */
    public boolean mLockMyWordList = false;
    /**
     * Number of the next page to request. loadWordList adds one after each non-empty page, so
     * after page 3 has loaded it holds 4.
     */
    public int mPage = 1;
    /**
     * First visible row from the previous onScroll call; comparing it with the new one tells the
     * scroll direction.
     */
    private int lastFirstVisible;

    /**
     * Index of the chosen label in setSort, sent as the Sort parameter.
     */
    private int sortOrder = 0;
    /**
     * Page total from the arguments; setPage offers this many single pages after the whole-list
     * entry, so the default -1 leaves only the whole-list entry.
     */
    private int pageCount = -1;
    /**
     * True while one chosen page is shown; onScroll and the pager listener then never load further
     * pages.
     */
    private boolean pageMode = false;

    /**
     * The four display toggles, read from preferences in setupSwitches and consulted by
     * WordListAdapter for each row.
     */
    private boolean showWord;
    private boolean showMean;
    private boolean showMemo;
    private boolean showPhonetic;
    /**
     * 0 selects the list; any other value selects the card pager. The stored value is used only
     * for a card set the viewer owns or has added.
     */
    int showType;

    /**
     * Page count reported by CardPagerAdapter. It changes only in card mode (plus the size of each
     * page, minus one per delete), so in list mode it stays 0.
     */
    int wordCount = 0;

    UserSession user;

    /**
     * Caches the notify switch of a recycled row view so getView does not search for it again.
     */
    private class ViewHolder {
        SwitchCompat notifySwitch;
    }

    /**
     * Creates a fragment with no arguments, so onCreateView leaves mcNo, isOwner, isAdded and
     * pageCount at their field defaults.
     */
    public static MyWordListFragment newInstance() {
        MyWordListFragment f = new MyWordListFragment();
        return f;
    }

    /**
     * Stores the values under the Bundle keys that onCreateView reads back.
     */
    public static MyWordListFragment newInstance(String mcNo, boolean isOwner, boolean isAdded, int pageCount) {
        MyWordListFragment f = new MyWordListFragment();

        Bundle args = new Bundle();

        args.putString("McNo", mcNo);
        args.putBoolean("IsOwner", isOwner);
        args.putBoolean("IsAdded", isAdded);
        args.putInt("PageCount", pageCount);

        f.setArguments(args);
        return f;
    }

    /**
     * Detaches and drops the adapter and list so setupListView can build fresh ones.
     * ArrayAdapter.clear empties the ArrayList it wraps, which is wordList itself. The list layout
     * is hidden even when nothing was attached.
     */
    private void clearListView() {
        if (adapter != null && listView != null) {
            listView.setAdapter(null);
            listView = null;

            adapter.clear();
            adapter = null;
        }

        mView.findViewById(R.id.layout_myword).setVisibility(View.GONE);
    }

    /**
     * Detaches and drops the pager and its adapter so setupPagerView can build fresh ones; the
     * pager layout is hidden either way.
     */
    private void clearPagerView() {
        if (cardPagerAdapter != null && cardPager != null) {
            cardPager.setAdapter(null);
            cardPager = null;

            cardPagerAdapter = null;
        }

        mView.findViewById(R.id.layout_viewpager_myword_card).setVisibility(View.GONE);
    }

    /**
     * Requests page mPage in sortOrder for mcNo, appends the rows to wordList and redraws the
     * current view. It then reports whether the page button should show: to the callback if one is
     * given, otherwise straight to updatePageButton.
     */
    private void loadWordList(Callback callback) {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                // Stays true when the request fails or the fragment is gone, so the button is
                // shown in those cases.
                boolean enablePageButton = true;

                // params[0] is the request's success flag, and params[1] is the response body.
                if ((boolean) params[0]) {
                    if (fragment != null) {
                        JsonParser parser = new JsonParser();
                        JsonObject rootObj = parser.parse((String) params[1]).getAsJsonObject();
                        JsonArray rootArray = rootObj.get("Data").getAsJsonArray();

                        if (rootArray.size() > 0) {
                            Gson gson = new Gson();
                            // The TypeToken gives Gson the generic element type, so the JSON array
                            // becomes LockScreenEntry objects rather than maps.
                            ArrayList<LockScreenEntry> wordItems = gson.fromJson(rootArray, new TypeToken<List<LockScreenEntry>>() {
                            }.getType());
                            for (LockScreenEntry entry : wordItems) {
                                // Each parsed entry is rebuilt through the constructor, then
                                // IsNotify and MyCardName, which the constructor does not take,
                                // are copied over.
                                LockScreenEntry item = new LockScreenEntry(
                                        entry.Word, entry.Phonetic, entry.PhoneticUk, entry.PhoneticKor,
                                        entry.Mean, entry.MeanSimple, entry.PronUs, entry.PronUk,
                                        entry.WC, entry.Memo, entry.NotifyDate, entry.RegDate);
                                item.IsNotify = entry.IsNotify;
                                item.MyCardName = entry.MyCardName;
                                wordList.add(item);
                            }

                            // The list adapter already wraps wordList, so a notify is enough. In
                            // card mode, wordCount must grow first because
                            // CardPagerAdapter.getCount returns it, and the existing card
                            // fragments are then asked to redraw.
                            if (showType == 0)
                                adapter.notifyDataSetChanged();
                            else {
                                wordCount += rootArray.size();
                                cardPagerAdapter.notifyDataSetChanged();
                                refreshPagerFragments();
                            }
                            setEmptyVisibility(View.GONE);
                            mView.findViewById(R.id.layout_myword_list).setVisibility(View.VISIBLE);

                            // Evaluated before mPage moves. In list mode showing all pages, only
                            // the first page enables the button; loading page 2 gives false, so
                            // the button hides while later pages stream in. Card mode and
                            // single-page mode always give true here.
                            enablePageButton = showType != 0 || pageMode || mPage == 1;
                            // From here on mPage is one past the page just shown, which setPage,
                            // reloadWordList and delMyWord all rely on.
                            mPage++;

                            mLockMyWordList = false;
                        } else {
                            // No rows on page 1 means no words at all, so the empty layout shows
                            // and the button hides. No rows on a later page only marks the end, so
                            // the list stays visible. Either way the lock stays set.
                            if (mPage == 1) {
                                setEmptyVisibility(View.VISIBLE);
                                mView.findViewById(R.id.layout_myword_list).setVisibility(View.GONE);
                                enablePageButton = false;
                            } else {
                                setEmptyVisibility(View.GONE);
                                mView.findViewById(R.id.layout_myword_list).setVisibility(View.VISIBLE);
                            }
                            mLockMyWordList = true;
                        }
                    }
                }

                // A caller that passes a callback decides about the button itself, using the flag
                // computed above.
                if (callback != null)
                    callback.done(enablePageButton);
                else
                    updatePageButton(enablePageButton);
            }
        }).setProgress(true).setCancel(true).execute("https://api.wordbook.example:441/MyWord/MyWordList.asp?MemNo=" + user.getMemNo() + "&Page=" + mPage + "&McNo=" + mcNo + "&Sort=" + sortOrder);
    }

    /**
     * Hiding removes the button and both page labels. Showing brings back the button and either
     * the default label or the numbered label, chosen by pageMode; the other label is left as it
     * is.
     */
    private void updatePageButton(boolean isShow) {
        if (mFabPage != null) {
            if (!isShow) {
                mFabPage.hide();
                mView.findViewById(R.id.tv_page_default).setVisibility(View.GONE);
                mView.findViewById(R.id.tv_page).setVisibility(View.GONE);
            } else {
                mFabPage.show();

                if (!pageMode)
                    mView.findViewById(R.id.tv_page_default).setVisibility(View.VISIBLE);
                else
                    mView.findViewById(R.id.tv_page).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks each MyWordCardFragment held by the child fragment manager to rebuild its view, walking
     * the list from the end; nothing is redrawn while wordCount is 0.
     */
    private void refreshPagerFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int count = fragments.size() - 1; count >= 0; count--) {
                if (fragments.get(count) instanceof MyWordCardFragment && wordCount > 0) {
                    ((MyWordCardFragment) fragments.get(count)).createView();
                }
            }
        }
    }

    /**
     * Reads the four toggles from preferences and sets each switch before attaching its listener,
     * so the initial setChecked does not write the value back or redraw.
     */
    private void setupSwitches() {
        showWord = prefs.getBoolean("ShowWord");
        showMean = prefs.getBoolean("ShowMean");
        showMemo = prefs.getBoolean("ShowMemo");
        showPhonetic = prefs.getBoolean("ShowPhonetic");

        ((SwitchCompat) mView.findViewById(R.id.sc_show_word)).setChecked(showWord);
        ((SwitchCompat) mView.findViewById(R.id.sc_show_word)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                // A change made while the switch is not on screen is ignored, leaving both the
                // flag and the stored preference as they were.
                if (!v.isShown())
                    return;

                // Stores the new value, then redraws rows or cards so the word text appears or
                // disappears.
                showWord = isChecked;
                prefs.putBoolean("ShowWord", isChecked);
                if (showType == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    refreshPagerFragments();
                }
            }
        });
        ((SwitchCompat) mView.findViewById(R.id.sc_show_mean)).setChecked(showMean);
        ((SwitchCompat) mView.findViewById(R.id.sc_show_mean)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (!v.isShown())
                    return;

                // Same pattern as the word switch, for the short meaning.
                showMean = isChecked;
                prefs.putBoolean("ShowMean", isChecked);

                if (showType == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    refreshPagerFragments();
                }
            }
        });
        ((SwitchCompat) mView.findViewById(R.id.sc_show_memo)).setChecked(showMemo);
        ((SwitchCompat) mView.findViewById(R.id.sc_show_memo)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (!v.isShown())
                    return;

                // Same pattern, for the memo block.
                showMemo = isChecked;
                prefs.putBoolean("ShowMemo", isChecked);

                if (showType == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    refreshPagerFragments();
                }
            }
        });
        ((SwitchCompat) mView.findViewById(R.id.sc_show_phonetic)).setChecked(showPhonetic);
        ((SwitchCompat) mView.findViewById(R.id.sc_show_phonetic)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                if (!v.isShown())
                    return;

                // Same pattern, for the phonetic lines.
                showPhonetic = isChecked;
                prefs.putBoolean("ShowPhonetic", isChecked);
                if (showType == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    refreshPagerFragments();
                }
            }
        });
    }

    /**
     * Builds the list on wordList. Being the scroll listener lets this fragment page in more words
     * and hide or show the page button as the user scrolls.
     */
    private void setupListView() {
        listView = mView.findViewById(R.id.lv_myword);
        listView.setDivider(null);

        try {
            adapter = new WordListAdapter(activity, R.layout.listview_myword_list, wordList);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }

        listView.setOnScrollListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A row tap opens the dictionary entry for that row's word through showDicView.
                ActivityHelper.tiny(activity);
                showDicView(position);
            }
        });

        mView.findViewById(R.id.layout_myword).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the card pager on the child fragment manager. Selecting the last card starts the next
     * page load, the card-mode counterpart of onScroll.
     */
    private void setupPagerView() {
        cardPagerAdapter = new CardPagerAdapter(getChildFragmentManager());

        cardPager = mView.findViewById(R.id.vp_myword_card);
        cardPager.setAdapter(cardPagerAdapter);

        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With wordCount 20, selecting card index 19 loads the next page. The lock is set
                // first, so landing on that card again before the reply arrives sends no second
                // request.
                if (position == wordCount - 1 && !mLockMyWordList && !pageMode) {
                    mLockMyWordList = true;

                    loadWordList(null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mView.findViewById(R.id.layout_viewpager_myword_card).setVisibility(View.VISIBLE);
    }

    /**
     * Picks the empty layout for all words or the one for a single card set, depending on whether
     * mcNo is empty.
     */
    private void setEmptyVisibility(int visibility) {
        if (mcNo.isEmpty())
            mView.findViewById(R.id.layout_empty).setVisibility(visibility);
        else
            mView.findViewById(R.id.layout_mycardword_empty).setVisibility(visibility);
    }

    /**
     * Returns the cached view on repeat calls. On the first call it reads the arguments, inflates
     * the layout, adapts the header to ownership, chooses showType, wires the controls and then
     * starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null) {
            return mView;
        }
        fragment = this;
        user = new UserSession(activity);
        prefs = new Preferences(activity);
        lockScreen = new LockScreenController(activity);

        if (getArguments() != null) {
            mcNo = getArguments().getString("McNo");
            isOwner = getArguments().getBoolean("IsOwner");
            isAdded = getArguments().getBoolean("IsAdded");
            pageCount = getArguments().getInt("PageCount");
        }

        mView = inflater.inflate(R.layout.fragment_myword_list, container, false);

        // A viewer who neither owns nor has added this card set sees the add-card-set bar instead
        // of the info area.
        if (!isOwner && !isAdded) {
            mView.findViewById(R.id.layout_add_mycard).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.layout_show_info).setVisibility(View.GONE);
        }

        setHasOptionsMenu(false);

        wordList = new ArrayList<>();

        // Only a card set the viewer owns or has added may use the stored view type; every other
        // case uses the list.
        if ((isOwner || isAdded) && !mcNo.isEmpty())
            showType = prefs.getInt("ShowType");
        else
            showType = 0;

        // Runs before the list or pager is built, because both read the toggle flags while
        // drawing.
        setupSwitches();

        mView.findViewById(R.id.layout_add_mycard).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                insertMyCard();
            }
        });

        // The arrow buttons move the card pager one card to the left or right.
        mView.findViewById(R.id.layout_arrow_to_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardPager.arrowScroll(View.FOCUS_LEFT);
            }
        });

        mView.findViewById(R.id.layout_arrow_to_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardPager.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        // Set so that scroll or page callbacks fired while the view is being built cannot start a
        // second load; a non-empty first page clears it.
        mLockMyWordList = true;

        reloadWordList();

        return mView;
    }

    /**
     * Clearing the static reference makes pending HTTP callbacks skip their work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    /**
     * Asks the service to add this card set to the user's list. A user who is not logged in is
     * offered the login screen instead. Ret -1 means it is already listed and 0 means it was
     * added, which also hides the add bar; any other Ret value shows nothing.
     */
    private void insertMyCard() {
        if (!user.isLogin()) {
            new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                @Override
                public void done(Object... params) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                }
            }).confirm();

            return;
        }

        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0]) {
                    if (fragment != null) {
                        JsonParser parser = new JsonParser();
                        JsonObject rootObj = parser.parse((String) params[1]).getAsJsonObject();
                        int ret = rootObj.get("Ret").getAsInt();

                        if (ret == -1)
                            ToastUtil.Show(activity.getApplicationContext(), "단어장 목록에 이미 있네요");
                        else if (ret == 0) {
                            ToastUtil.Show(activity.getApplicationContext(), "단어장 목록에 추가했어요");
                            mView.findViewById(R.id.layout_add_mycard).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }).setProgress(true).execute("https://api.wordbook.example:441/MyCard/MyCardListInsert.asp?MemNo=" + user.getMemNo() + "&McNo=" + mcNo);
    }

    /**
     * Stores the new view type and rebuilds from the start, so the other view is torn down and its
     * loaded pages are fetched again.
     */
    public void setShowType(int showType) {
        this.showType = showType;
        prefs.putInt("ShowType", showType);

        reloadWordList();
    }

    /**
     * Empties wordList and wordCount, picks the page to reload, swaps in the right view and then
     * posts the first load.
     */
    private void reloadWordList() {
        wordList.clear();
        wordCount = 0;

        // In single-page mode mPage is one past the shown page, so stepping back reloads that
        // page: after page 3 loads, mPage is 4 and this makes it 3. Otherwise loading restarts at
        // page 1.
        if (pageMode && mPage > 1)
            mPage--;
        else
            mPage = 1;

        if (showType == 0) {
            clearPagerView();
            setupListView();
        } else {
            clearListView();
            setupPagerView();
        }

        // The load is posted through a Handler on the current thread's looper, so it runs on a
        // later message-loop pass, after the view built above is in place.
        new Handler() {
            public void handleMessage(Message msg) {
                loadWordList(new app.util.Callback() {
                    @Override
                    public void done(Object... params) {
                        boolean enablePageButton = false;

                        // Here params[0] is the button flag that loadWordList computed, not the
                        // request result. The button is offered only for a card set the viewer
                        // owns or has added.
                        if ((boolean) params[0] && (isOwner || isAdded) && !mcNo.isEmpty()) {
                            enablePageButton = true;

                            mFabPage = mView.findViewById(R.id.fab_page);
                            mFabPage.setOnClickListener(new ThrottledClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    setPage();
                                }
                            });
                        }

                        updatePageButton(enablePageButton);
                    }
                });
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Lets the user pick the whole list or one page. The labels are the whole-list entry followed
     * by pages 1 to pageCount. In page mode the checked index is mPage - 1: after page 3 loads,
     * mPage is 4, so index 3, the page-3 label, is checked.
     */
    public void setPage() {
        List<CharSequence> pageLabels = new ArrayList<CharSequence>();
        pageLabels.add("전체 페이지");
        for (int i = 1; i <= pageCount; i++)
            pageLabels.add(String.format("%d 페이지", i));

        final CharSequence[] pageItems = pageLabels.toArray(new CharSequence[pageLabels.size()]);

        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle("페이지변경");
        ad.setSingleChoiceItems(pageItems, pageMode ? mPage - 1 : 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                View tvDefaultPage = mView.findViewById(R.id.tv_page_default);
                // A single page swaps in the numbered label, showing the chosen page number above
                // the word for page.
                if (which > 0) {
                    tvDefaultPage.setVisibility(View.GONE);
                    mView.findViewById(R.id.tv_page).setVisibility(View.VISIBLE);

                    ((TextView) mView.findViewById(R.id.tv_page)).setText(String.format("%d\n페이지", which));
                } else {
                    tvDefaultPage.setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.tv_page).setVisibility(View.GONE);
                }

                // Index 0 returns to the whole list from page 1; any other index is the page
                // number itself, loaded on its own.
                if (which == 0) {
                    pageMode = false;
                    mPage = 1;
                } else {
                    pageMode = true;
                    mPage = which;
                }

                // The old rows are dropped before the load, so the chosen page replaces them
                // rather than being appended.
                wordList.clear();
                wordCount = 0;

                // Once the page has arrived, the view goes back to its first row or card.
                loadWordList(new Callback() {
                    @Override
                    public void done(Object... params) {
                        if (showType == 0)
                            listView.smoothScrollToPosition(0);
                        else
                            cardPager.setCurrentItem(0);
                    }
                });

                dialog.cancel();
            }
        });
        ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.create().show();
    }

    /**
     * Lets the user pick one of three sort labels; the chosen index becomes sortOrder and is sent
     * with every later page request.
     */
    public void setSort() {
        List<CharSequence> sortLabels = new ArrayList<>();
        sortLabels.add("최신순");
        sortLabels.add("단어순");
        sortLabels.add("등록순");
        final CharSequence[] sortItems = sortLabels.toArray(new CharSequence[sortLabels.size()]);

        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle("정렬바꾸기");
        ad.setSingleChoiceItems(sortItems, sortOrder, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The new order takes effect at once: loaded rows are dropped and loading starts
                // again.
                sortOrder = which;

                wordList.clear();
                wordCount = 0;
                // A single page shown stays that page, in the new order.
                if (pageMode && mPage > 1)
                    mPage--;
                else
                    mPage = 1;

                // Once the reload has arrived, the view goes back to its first row or card.
                loadWordList(new Callback() {
                    @Override
                    public void done(Object... params) {
                        if (showType == 0)
                            listView.smoothScrollToPosition(0);
                        else
                            cardPager.setCurrentItem(0);
                    }
                });
                dialog.cancel();
            }
        });
        ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.create().show();
    }

    /**
     * Adds a word to one of the user's card sets. It first fetches all card sets (Page=-1), then
     * lists only those whose owner number matches the user. The user picks one, and the word is
     * sent to it. Not being logged in only shows a message.
     */
    public void addMyCard(final String word, final int position) {
        if (!user.isLogin()) {
            ToastUtil.Red(activity.getApplicationContext(), "로그인을 하셔야 합니다.");
            return;
        }

        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0]) {
                    if (fragment != null) {
                        JsonParser parser = new JsonParser();
                        JsonObject rootObj = parser.parse((String) params[1]).getAsJsonObject();
                        JsonArray rootArray = rootObj.get("Data").getAsJsonArray();

                        if (rootArray.size() > 0) {
                            Gson gson = new Gson();
                            ArrayList<MyCardInfo> cardItems = gson.fromJson(rootArray, new TypeToken<List<MyCardInfo>>() {
                            }.getType());

                            final List<CharSequence> myCardNames = new ArrayList<>();
                            final List<String> myCardNos = new ArrayList<>();
                            for (MyCardInfo cardInfo : cardItems) {
                                // Card sets owned by someone else are left out. If none match, the
                                // picker opens with no items; the create-a-card-set message shows
                                // only when the service returns no card sets at all.
                                if (user.getMemNo().equals(cardInfo.McMemNo)) {
                                    myCardNames.add(cardInfo.MyCardName);
                                    myCardNos.add(cardInfo.McNo);
                                }
                            }

                            final CharSequence[] cardNameItems = myCardNames.toArray(new CharSequence[myCardNames.size()]);

                            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                            ad.setTitle("단어장 선택");
                            ad.setItems(cardNameItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String pickedMcNo = myCardNos.get(which);
                                    new HttpTask(new Callback() {
                                        @Override
                                        public void done(Object... params) {
                                            if ((boolean) params[0]) {
                                                if (fragment != null) {
                                                    JsonParser parser = new JsonParser();
                                                    JsonObject rootObj = parser.parse((String) params[1]).getAsJsonObject();

                                                    // Error "-1" is treated as added, and any other
                                                    // value as already present.
                                                    if (rootObj.get("Error").getAsString().equals("-1"))
                                                        ToastUtil.Show(activity.getApplicationContext(), "단어장에 추가됐어요");
                                                    else
                                                        ToastUtil.Red(getActivity().getApplicationContext(), "이미 추가된 단어에요");

                                                    // The picked name is written to the row in both
                                                    // outcomes, then the current view redraws.
                                                    wordList.get(position).MyCardName = (String) myCardNames.get(which);
                                                    if (showType == 0)
                                                        adapter.notifyDataSetChanged();
                                                    else
                                                        refreshPagerFragments();
                                                }
                                            }
                                        }
                                    }).setProgress(true).execute("https://api.wordbook.example:441/MyWord/MyWordToMyCard.asp?MemNo=" + user.getMemNo() + "&McNo=" + pickedMcNo + "&Word=" + TextUtil.Encode(word));
                                }
                            });
                            ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            ad.create().show();
                        } else {
                            ToastUtil.Red(getActivity().getApplicationContext(), "새로운 단어장을 만드세요");
                        }
                    }
                }
            }
        }).setProgress(true).execute("https://api.wordbook.example:441/MyCard/MyCardList.asp?MemNo=" + user.getMemNo() + "&Page=-1");
    }

    /**
     * Opens a memo editor prefilled with the row's memo, limited to 1000 characters and shown at 5
     * to 7 lines. Confirming an empty text sends nothing, so clearing a memo goes through delMemo.
     */
    public void addMyMemo(final String word, final int position) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle("메모하기");

        final EditText input = new EditText(mView.getContext());
        input.setText(wordList.get(position).Memo);
        input.setSingleLine(false);
        input.setLines(6);
        input.setMinLines(5);
        input.setMaxLines(7);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(1000);
        input.setFilters(filterArray);
        LinearLayout layout = new LinearLayout(mView.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        input.setLayoutParams(params);
        layout.addView(input);
        layout.setPadding(60, 0, 60, 0);
        ad.setView(layout);

        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read when the confirm button is pressed; the request sends it URL-encoded
                // together with the word.
                final String memo = input.getText().toString();
                if (!memo.isEmpty())
                    new HttpTask(new Callback() {
                        @Override
                        public void done(Object... params) {
                            if ((boolean) params[0]) {
                                if (fragment != null) {
                                    // The local copy changes only after the service confirms the
                                    // save.
                                    wordList.get(position).Memo = memo;

                                    if (showType == 1)
                                        refreshPagerFragments();
                                    else
                                        adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }).setProgress(true).execute("https://api.wordbook.example:441/MyWord/MyWordMemoInsert.asp?memno=" + user.getMemNo() + "&word=" + TextUtil.Encode(word) + "&memo=" + TextUtil.Encode(memo));
            }
        });

        ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.show();
    }

    /**
     * Takes the word and row position from a Bundle and, once the service confirms the delete,
     * blanks that row's memo and redraws.
     */
    public void delMemo(final Bundle bundle) {
        final String word = bundle.getString("Word");
        final int position = bundle.getInt("position");

        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0]) {
                    if (fragment != null) {
                        wordList.get(position).Memo = "";
                        if (showType == 0)
                            adapter.notifyDataSetChanged();
                        else
                            refreshPagerFragments();
                    }
                }
            }
        }).setProgress(true).execute("https://api.wordbook.example:441/MyWord/MyWordMemoDelete.asp?memno=" + user.getMemNo() + "&word=" + TextUtil.Encode(word));
    }

    /**
     * Deletes a word from the service and, on success, from the local database and wordList. It
     * then updates the count, the empty state and the lock-screen word.
     */
    public void delMyWord(final String word, final int position) {
        Callback delete = new Callback() {
            @Override
            public void done(Object... params) {
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... params) {
                        if ((boolean) params[0]) {
                            if (fragment != null) {
                                // Passes the word to delPast on MainActivity's database helper.
                                MainActivity.activity.mDbHelper.delPast(word);

                                // Removes by index, so position must still point at the word that
                                // was tapped.
                                wordList.remove(position);

                                if (showType == 0)
                                    adapter.notifyDataSetChanged();
                                else {
                                    // Card mode keeps wordCount equal to the list size so getCount
                                    // and getItemPosition see one card less.
                                    wordCount--;
                                    cardPagerAdapter.notifyDataSetChanged();
                                    refreshPagerFragments();
                                }

                                // When no rows are left, the empty layout shows and the
                                // lock-screen data is cleared. mPage - 1 is the last page loaded:
                                // with mPage 2, only page 1 was loaded, so the page button hides.
                                if (wordList.size() == 0) {
                                    setEmptyVisibility(View.VISIBLE);
                                    mView.findViewById(R.id.layout_myword_list).setVisibility(View.GONE);

                                    if (mPage - 1 <= 1)
                                        updatePageButton(false);

                                    lockScreen.delLockScreenData();
                                } else if (word.equals(lockScreen.getLockScreenWord())) {
                                    lockScreen.setLockScreenData(mcNo, TextUtil.Encode(word), 1, new Callback() {
                                        @Override
                                        public void done(Object... params) {
                                            if ((int) params[0] == -1)
                                                lockScreen.setLockScreenData(mcNo, TextUtil.Encode(word), -2, null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }).execute("https://api.wordbook.example:441/MyWord/MyWordDelete.asp?MemNo=" + user.getMemNo() + "&Word=" + TextUtil.Encode(word) + "&McNo=" + mcNo);
            }
        };
        // In the whole list the next page is loaded first, so it is already in the list when the
        // word goes; a single page keeps to its own words.
        if (pageMode)
            delete.done();
        else
            loadWordList(delete);
    }

    /**
     * Returns the entry at position only while position is below wordCount. With wordCount 20,
     * index 19 returns an entry and index 20 returns null; in list mode wordCount is 0, so every
     * call returns null.
     */
    public LockScreenEntry getWord(int position) {
        if (position <= wordCount - 1)
            return wordList.get(position);
        else
            return null;
    }

    /**
     * Scrolling down hides the page button and scrolling up shows it. When the last rows are
     * visible, the next page loads. For example, with 40 rows, 8 visible and the first visible row
     * at 32, 32 >= 40 - 8 triggers a load. The firstVisibleItem != 0 test stops a load when every
     * row already fits on screen.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (lastFirstVisible < firstVisibleItem)
            updatePageButton(false);

        if (lastFirstVisible > firstVisibleItem)
            updatePageButton(true);

        if (firstVisibleItem >= totalItemCount - visibleItemCount && firstVisibleItem != 0 && totalItemCount != 0 && !mLockMyWordList && !pageMode) {
            mLockMyWordList = true;
            loadWordList(null);
        }

        // Kept for the direction test on the next call.
        lastFirstVisible = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Posted through a Handler so it runs after the tap handling returns. It hides
     * MyWordFragment's menu items and pushes a dictionary fragment for the word into that
     * fragment's layout_fragment container.
     */
    public void showDicView(final int position) {
        new Handler() {
            public void handleMessage(Message msg) {
                MyWordFragment.fragment.setVisibleMenuItem(false);
                String word = wordList.get(position).Word;
                MyWordFragment.fragment.AddFragment(DictionaryFragment.newInstance(word, false), R.id.layout_fragment);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Unhooks this child's back listener from MyWordFragment before handing the back press to it.
     */
    @Override
    public void onBack() {
        MyWordFragment.fragment.setChildBackListener(null);
        MyWordFragment.fragment.onBack();
    }

    /**
     * Sets the flag locally before the request so the redraw that follows success shows it. A
     * failed request neither redraws nor restores the old value.
     */
    public void updateMyWordNotify(final int position, final String word, final String isNotify) {
        wordList.get(position).IsNotify = isNotify;

        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if ((boolean) params[0]) {
                    if (fragment != null) {
                        if (showType == 0)
                            adapter.notifyDataSetChanged();
                        else
                            refreshPagerFragments();
                    }
                }
            }
        }).setProgress(true).execute("https://api.wordbook.example:441/MyWord/MyWordNotifyUpdate.asp?MemNo=" + user.getMemNo() + "&Word=" + TextUtil.Encode(word) + "&IsNotify=" + isNotify);
    }

    /**
     * Applies an outside change to the first row whose word matches, then stops. A Memo change is
     * applied only when the viewer owns the card set; an IsNotify change is always applied. A key
     * other than these two changes nothing but still redraws.
     */
    public void updateMyWordData(String word, String key, String value) {
        if (isOwner || !key.equals("Memo"))
            for (int i = 0; i < wordList.size(); i++) {
                if (wordList.get(i).Word.equals(word)) {
                    switch (key) {
                        case "IsNotify":
                            wordList.get(i).IsNotify = value;
                            break;
                        case "Memo":
                            wordList.get(i).Memo = value;
                            break;
                    }

                    if (showType == 0)
                        adapter.notifyDataSetChanged();
                    else
                        refreshPagerFragments();
                    break;
                }
            }
    }

    /**
     * Row adapter for list mode; words is the same ArrayList as wordList.
     */
    class WordListAdapter extends ArrayAdapter<LockScreenEntry> {
        private ArrayList<LockScreenEntry> words;
        /**
         * Reassigned on every getView call, so it always refers to the row being bound.
         */
        private ViewHolder holder;

        public WordListAdapter(Context context, int layoutId, ArrayList<LockScreenEntry> words) {
            super(context, layoutId, words);
            this.words = words;
        }

        /**
         * Binds one row, reusing the recycled view when given one. Each field shows only when it
         * has content and its toggle is on. A viewer who neither owns nor has added the card set
         * sees every field regardless of the toggles. Click and switch listeners are attached
         * again on each bind, so they carry this row's position and word.
         */
        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            View view = v;
            final LockScreenEntry entry = words.get(position);
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with a null parent, so the row's root layout parameters come from the
                // ListView.
                view = inflater.inflate(R.layout.listview_myword_list, null);

                holder = new ViewHolder();
                holder.notifySwitch = view.findViewById(R.id.sc_isnotify);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (!entry.Word.isEmpty())
                ((TextView) view.findViewById(R.id.tv_word)).setText(entry.Word);
            // For example, a non-empty word with showWord off is hidden for the owner but shown to
            // a viewer who neither owns nor has added the card set.
            if ((!entry.Word.isEmpty() && showWord) || (!isOwner && !isAdded))
                view.findViewById(R.id.tv_word).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.tv_word).setVisibility(View.GONE);

            if ((!entry.MeanSimple.isEmpty() && showMean) || (!isOwner && !isAdded)) {
                view.findViewById(R.id.tv_mean).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_mean)).setText(entry.MeanSimple);
            } else
                view.findViewById(R.id.tv_mean).setVisibility(View.GONE);

            if ((!entry.PhoneticKor.isEmpty() && showPhonetic) || (!isOwner && !isAdded)) {
                ((TextView) view.findViewById(R.id.tv_phonetic_kor)).setText(TextUtil.fromHtml(AccentUtil.SetAccent(entry.PhoneticKor)));
                view.findViewById(R.id.tv_phonetic_kor).setVisibility(View.VISIBLE);
            } else
                view.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);

            // The phonetic block is hidden only for an owner or adder, and only when both phonetic
            // spellings are empty or the phonetic toggle is off.
            if (((entry.Phonetic.isEmpty() && entry.PhoneticUk.isEmpty()) || !showPhonetic) && (isOwner || isAdded))
                view.findViewById(R.id.layout_phonetic).setVisibility(View.GONE);
            else
                view.findViewById(R.id.layout_phonetic).setVisibility(View.VISIBLE);

            if (!entry.Phonetic.isEmpty())
                ((TextView) view.findViewById(R.id.tv_phonetic)).setText("미 [" + entry.Phonetic + "]");

            // Cleared when empty, so a recycled row does not keep the previous word's UK phonetic.
            if (!entry.PhoneticUk.isEmpty())
                ((TextView) view.findViewById(R.id.tv_phonetic_uk)).setText("영 [" + entry.PhoneticUk + "]");
            else
                ((TextView) view.findViewById(R.id.tv_phonetic_uk)).setText(null);

            if ((!entry.Memo.isEmpty() && showMemo) || (!isOwner && !isAdded)) {
                ((TextView) view.findViewById(R.id.tv_memo)).setText(entry.Memo);
                view.findViewById(R.id.layout_memo).setVisibility(View.VISIBLE);
            } else
                view.findViewById(R.id.layout_memo).setVisibility(View.GONE);

            // Only the owner gets the popup menu, the memo trash button and the registration date.
            if (!isOwner) {
                view.findViewById(R.id.layout_popup_menu).setVisibility(View.GONE);
                view.findViewById(R.id.layout_trash).setVisibility(View.GONE);
                view.findViewById(R.id.layout_myword_regdate).setVisibility(View.GONE);
            }

            if (!isOwner && !isAdded)
                view.findViewById(R.id.layout_isnotify).setVisibility(View.GONE);

            if (!entry.NotifyDate.isEmpty())
                ((TextView) view.findViewById(R.id.tv_notifydate)).setText(entry.NotifyDate + " 알림");
            else
                ((TextView) view.findViewById(R.id.tv_notifydate)).setText("알림 대기");

            if (!entry.RegDate.isEmpty())
                ((TextView) view.findViewById(R.id.tv_regdate)).setText(entry.RegDate + " 검색");

            // The card set name is shown only in the all-words view, where rows can come from
            // different card sets.
            if (mcNo.isEmpty() && !entry.MyCardName.isEmpty()) {
                ((TextView) view.findViewById(R.id.tv_mycard_name)).setText(entry.MyCardName);
                view.findViewById(R.id.layout_mycard_name).setVisibility(View.VISIBLE);
            } else
                view.findViewById(R.id.layout_mycard_name).setVisibility(View.GONE);

            final String word = entry.Word;

            // "Y" checks the switch and shows the notify date; null or any other value unchecks it
            // and hides the date.
            if (words.get(position).IsNotify != null && words.get(position).IsNotify.equals("Y")) {
                holder.notifySwitch.setChecked(true);
                view.findViewById(R.id.layout_myword_notifydate).setVisibility(View.VISIBLE);
            } else {
                holder.notifySwitch.setChecked(false);
                view.findViewById(R.id.layout_myword_notifydate).setVisibility(View.GONE);
            }

            holder.notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    if (!v.isShown())
                        return;

                    // Maps the switch state to the "Y"/"N" value the service takes.
                    String isNotify = "N";
                    if (isChecked) {
                        isNotify = "Y";
                    }
                    updateMyWordNotify(position, word, isNotify);
                }
            });

            // The row's add button opens the same card set picker as the popup menu's add item.
            view.findViewById(R.id.layout_add_mycard).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    addMyCard(word, position);
                }
            });
            // The memo item reads as write or edit depending on whether the row already has a
            // memo. The handler returns false after running the chosen action.
            view.findViewById(R.id.layout_popup_menu).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, v);
                    popup.getMenuInflater().inflate(R.menu.menu_myword_list_popup, popup.getMenu());
                    popup.getMenu().findItem(R.id.item_add_memo).setTitle(entry.Memo.isEmpty() ? "메모하기" : "메모수정");
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int itemId = item.getItemId();
                            if (itemId == R.id.item_add_memo)
                                addMyMemo(word, position);
                            else if (itemId == R.id.item_add_word)
                                addMyCard(word, position);
                            else if (itemId == R.id.item_del_word)
                                delMyWord(word, position);

                            return false;
                        }
                    });
                    popup.show();
                }
            });

            // Asks for confirmation, then passes the word and position to delMemo in a Bundle.
            view.findViewById(R.id.layout_trash).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    new ConfirmDialog(activity).setMessage("메모를 삭제하실래요?").setYes(new Callback() {
                        @Override
                        public void done(Object... params) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Word", word);
                            bundle.putInt("position", position);
                            delMemo(bundle);
                        }
                    }).confirm();
                }
            });

            return view;
        }
    }

    /**
     * Card-mode pager: one MyWordCardFragment per loaded word, counted by wordCount.
     */
    class CardPagerAdapter extends FragmentPagerAdapter {
        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each card is created from its index, the card set number and the ownership flags.
            return MyWordCardFragment.newInstance(position, mcNo, isOwner, isAdded);
        }

        /**
         * Besides the default detach, the card fragment is removed from the child manager at once,
         * state loss allowed. getItem then builds a new card the next time that position is
         * needed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (object instanceof MyWordCardFragment) {
                getChildFragmentManager().beginTransaction().remove((Fragment) object).commitNowAllowingStateLoss();
            }
        }

        @Override
        public int getCount() {
            return wordCount;
        }

        /**
         * Cards whose index is now past the end return POSITION_NONE, so notifyDataSetChanged
         * drops them; the rest keep their index. After a delete takes wordCount from 20 to 19, the
         * card at index 19 is dropped.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = ((MyWordCardFragment) object).mPosition;
            return position > wordCount - 1 ? POSITION_NONE : position;
        }
    }
}
