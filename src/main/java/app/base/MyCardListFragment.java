/*
 * Shows a paged list of word cards fetched from the server, in a plain mode with an add button or
 * a search mode chosen by a non-empty "Kind" argument. onCreateView builds the ListView with one
 * header row and an adapter over the shared cards list, then posts the first loadPage; onScroll
 * asks for the next page when the end comes into view, gated by mLockMyCardList; Refresh clears
 * everything and restarts from page 1 and is used by search and delete. Each row binds a heart
 * toggle and a popup menu for edit, quiz, download, delete, lock screen and share. HTTP callbacks
 * check the static fragment before touching views.
 */
package app.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.model.MyCardInfo;
import app.quiz.QuizContainerFragment;
import com.google.gson.reflect.TypeToken;
import app.util.ActivityHelper;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.EditTextUtil;
import app.util.HttpTask;
import app.util.LockScreenController;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MyCardListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * Set in onCreateView. onDestroy hands it back to the list that was live before this one, if
     * that list is still there (a search list opened over the plain list), else clears it. Every
     * HTTP callback checks it for null so that replies arriving after the lists are destroyed do
     * nothing.
     */
    public static MyCardListFragment fragment;
    /**
     * The value of fragment when this view was created; onDestroy restores it only while that list
     * is still added.
     */
    private MyCardListFragment previous;

    /**
     * Cached root view; a second onCreateView call returns it as is, so the header, adapter and
     * already loaded pages are kept and nothing is reloaded.
     */
    public View mView;
    private ListView listView;
    private MyCardAdapter adapter;
    /**
     * Backing list shared with the adapter, whose items field is this same ArrayList, so adding or
     * clearing here and then calling notifyDataSetChanged updates the rows. Its indexes are
     * adapter positions; ListView positions are one larger because of the header.
     */
    private ArrayList<MyCardInfo> cards;

    UserSession member;
    LockScreenController lockScreen;

    /**
     * True while a page request is pending, and left true after an empty or failed reply, which
     * stops onScroll from asking again; only a non-empty page sets it back to false.
     */
    public boolean mLockMyCardList = false;
    /**
     * Next page number to request, starting at 1 and raised only after a non-empty reply; after
     * two pages have loaded it is 3.
     */
    public int Page = 1;
    /**
     * Empty means the plain list; any other value selects the search header and controls, hides
     * the menu on other members' cards, and is sent as the Kind parameter.
     */
    private String kind = "";

    /**
     * Index into the three choices of openSearchFieldDialog, 0 to 2, sent as SearchField; 0
     * preselects the first choice.
     */
    private int searchField = 0;
    /**
     * Stays empty until the search button is pressed; it is URL-encoded with TextUtil.Encode when
     * sent.
     */
    private String searchValue = "";

    /**
     * Leaves kind empty, which gives the plain list with the add-card header.
     */
    public static MyCardListFragment newInstance() {
        MyCardListFragment f = new MyCardListFragment();
        return f;
    }
    /**
     * Stores kind under "Kind", which onCreateView reads back; any non-empty value turns on search
     * mode.
     */
    public static MyCardListFragment newInstance(String kind) {
        MyCardListFragment f = new MyCardListFragment();

        Bundle args = new Bundle(1);
        args.putString("Kind", kind);
        f.setArguments(args);
        return f;
    }

    /**
     * Deletes the card at "position" in cards, which is an adapter index, not a ListView row. On
     * success it reloads the list from page 1, since the later pages move up by one card. If the
     * deleted card was the lock-screen card, it also clears the lock-screen data.
     */
    public void DelMyCard(final Bundle args) {
        final int position = args.getInt("position");
        // The card number is read now because Refresh in the callback clears cards, and the
        // lock-screen check afterwards still needs the deleted card's number.
        final String mcNo = cards.get(position).McNo;

        new HttpTask(new Callback() {
            @Override
            public void done(Object... results) {
                // A failed request leaves the list and the lock-screen data untouched.
                if ((boolean) results[0] == false) return;
                if(fragment == null) { return; }

                Refresh();

                if(mcNo.equals(lockScreen.getLockScreenMcNo())) {
                    lockScreen.delLockScreenData();
                }
            }
        }).setProgress(true)
                .execute("https://www.server.example:441/MyCard/MyCardDelete.asp?MemNo=" + member.getMemNo()
                        + "&McNo=" + mcNo);
    }

    /**
     * Clears the rows at once so stale cards vanish, resets Page, and sets the lock before loading
     * so scroll events during the reload cannot start a second request; the reload uses the
     * current kind, searchField and searchValue.
     */
    public void Refresh() {
        cards.clear();
        adapter.notifyDataSetChanged();
        Page = 1;
        mLockMyCardList = true;
        loadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reusing the view also skips the fragment hand-over below, so previous keeps its first
        // value.
        if(mView != null) return mView;

        // The newest list becomes the one every HTTP callback checks, while the old one is kept so
        // onDestroy can hand it back.
        previous = fragment;
        fragment = this;
        member = new UserSession(activity);

        // Without arguments kind keeps its empty default, selecting the plain list.
        if(getArguments() != null)
            kind = getArguments().getString("Kind");

        lockScreen = new LockScreenController(activity);

        mView = inflater.inflate(R.layout.fragment_mycard_list, container, false);
        listView = mView.findViewById(R.id.lv_mycard);
        listView.setDivider(null);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header takes ListView position 0, so every data row sits one position below its
        // index in cards.
        if(!kind.isEmpty())
            listView.addHeaderView(layoutInflater.inflate(R.layout.listview_header_mycard_list_search, null));
        else
            listView.addHeaderView(layoutInflater.inflate(R.layout.listview_header_mycard_list, null));
        cards = new ArrayList<>();
        try {
            adapter = new MyCardAdapter(activity, R.layout.listview_mycard_list, cards);
            listView.setAdapter(adapter);
        } catch (Exception e) { }
        listView.setOnScrollListener(this);
        // Position 0 is the header and is ignored; a tap on ListView position 3 opens
        // cards.get(2). Opening is deferred by queuing a message on a Handler, so it runs after
        // the click dispatch returns.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                ActivityHelper.tiny(activity);
                if(position == 0) return;
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String mcNo = cards.get(position - 1).McNo; //because of ListView HeaderView
                        MainActivity.activity.AddFragment(MyWordFragment.newInstance(mcNo), R.id.container);
                    }
                }.sendEmptyMessage(0);
            }
        });

        if(!kind.isEmpty()) {
            // Search-mode controls exist only in the search header, so they are wired only when
            // kind is non-empty.
            mView.findViewById(R.id.layout_mycard_search_field).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    openSearchFieldDialog();
                }
            });

            mView.findViewById(R.id.layout_mycard_search_button).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // An empty search term shows a red toast and focuses the field; searchValue
                    // and the list stay as they were.
                    if (EditTextUtil.IsEmpty(mView.findViewById(R.id.tv_mycard_search_value))) {
                        ToastUtil.Red(activity.getApplicationContext(), "검색어를 입력해주세요");
                        mView.findViewById(R.id.tv_mycard_search_value).requestFocus();
                        return;
                    }
                    // The new term is stored first so the Refresh that follows sends it together
                    // with the searchField chosen earlier in the dialog.
                    searchValue = EditTextUtil.Text(mView.findViewById(R.id.tv_mycard_search_value));
                    Refresh();
                }
            });
        }
        else {
            // Plain-mode header only: opens the edit screen with no card number, for a new card.
            mView.findViewById(R.id.layout_add_mycard).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View view) {
                    MainActivity.activity.AddFragment(MyCardEditFragment.newInstance(), R.id.container, true);
                }
            });
        }

        // Locking before the first load keeps onScroll calls during the first layout from starting
        // their own request; the load itself is queued on a Handler so it runs after onCreateView
        // has returned the view.
        mLockMyCardList = true;
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadPage();
            }
        }.sendEmptyMessage(0);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current list changes the static reference; a search list closed over the plain
        // list hands it back so the plain list's callbacks still run, otherwise it becomes null
        // and pending replies are dropped.
        if (fragment == this)
            fragment = previous != null && previous.isAdded() ? previous : null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last row is visible; with 21 items (header plus 20 cards) and 8 visible,
        // it fires when firstVisibleItem reaches 13.
        if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                if (totalItemCount != 0 && mLockMyCardList == false) {
                    mLockMyCardList = true;
                    loadPage();
                }
        }
    }

    /**
     * Requests page Page with the member number, kind, searchField and encoded searchValue. A
     * non-empty Data array is appended, Page is raised and the lock is released; an empty one
     * leaves the lock set, so no more pages load until Refresh.
     */
    private void loadPage() {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... results) {
                // On failure the lock stays true, so scrolling does not retry; only Refresh loads
                // again.
                if ((boolean) results[0] == false) return;
                if(fragment == null) { return; }

                String response = (String) results[1];

                JsonParser parser = new JsonParser();

                // The reply must be a JSON object holding a "Data" array of card objects.
                JsonObject jObj = parser.parse(response).getAsJsonObject();
                JsonArray data = jObj.get("Data").getAsJsonArray();
                if (data.size() > 0) {
                    Gson gson = new Gson();

                    List<MyCardInfo> cardInfos = gson.fromJson(data, new TypeToken<List<MyCardInfo>>() {
                    }.getType());
                    // Each parsed card is copied field by field into a fresh MyCardInfo; only the
                    // fields listed below reach the list, any other stays at its default.
                    for (int i = 0; i < cardInfos.size(); i++) {
                        MyCardInfo card = cardInfos.get(i);
                        MyCardInfo temp = new MyCardInfo();
                        temp.McNo = card.McNo;
                        temp.McMemNo = card.McMemNo;
                        temp.MyCardName = card.MyCardName;
                        temp.MyCardDescription = card.MyCardDescription;
                        temp.Profile = card.Profile;
                        temp.McMemNick = card.McMemNick;
                        temp.MyCardIsOpen = card.MyCardIsOpen;
                        temp.Heart = card.Heart;
                        temp.Follower = card.Follower;
                        temp.MclNo = card.MclNo;
                        temp.MclMemNo = card.MclMemNo;
                        temp.MchNo = card.MchNo;
                        cards.add(temp);
                    }
                    // Rebinding, raising Page and releasing the lock happen only here, after cards
                    // were added.
                    adapter.notifyDataSetChanged();
                    Page++;
                    mLockMyCardList = false;
                    mView.findViewById(R.id.layout_mycard_empty).setVisibility(View.GONE);
                }
                else {
                    //빈페이지일경우 첫페이지 일때만 Display 데이터가 없다는 메시지
                    if (Page == 1 || cards.size() == 0) {
                        // An empty reply shows the empty layout only when nothing is listed; at
                        // Page 3 with 40 cards it stays hidden and the list is kept.
                        mView.findViewById(R.id.layout_mycard_empty).setVisibility(View.VISIBLE);
                    }
                    else {
                        mView.findViewById(R.id.layout_mycard_empty).setVisibility(View.GONE);
                    }
                    //데이터가 없어도 변수값은 계속 트루로 놔둬서 들어 오지 않게 한다.
                    mLockMyCardList = true;
                }
            }
        }).setProgress(true).setCancel(true)
                .execute("https://www.server.example:441/MyCard/MyCardList.asp?MemNo=" + member.getMemNo() + "&Page=" + Page + "&Kind=" + kind
                    + "&SearchField=" + searchField + "&SearchValue=" + TextUtil.Encode(searchValue));
    }

    /**
     * Offers three search targets; the choice only updates searchField and the header label and
     * takes effect at the next search button press.
     */
    private void openSearchFieldDialog() {
        final List<String> fields = new ArrayList<>();
        fields.add("제목");
        fields.add("내용");
        fields.add("닉네임");

        final CharSequence[] items = fields.toArray(new CharSequence[fields.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("검색 대상");

        // The current searchField is preselected, and a tap stores the tapped index before the
        // dialog is cancelled.
        builder.setSingleChoiceItems(items, searchField, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                searchField = i;
                ((TextView) mView.findViewById(R.id.tv_mycard_search_filed)).setText(items[i]);
                dialogInterface.cancel();
            }
        });

        // Cancel closes the dialog and keeps the previous searchField.
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adapter over cards; items is the same list given to the superclass, so getView and the
     * fragment read the same data.
     */
    class MyCardAdapter extends ArrayAdapter<MyCardInfo> {
        private ArrayList<MyCardInfo> items;

        public MyCardAdapter(Context context, int textViewResourceId, ArrayList<MyCardInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        /**
         * Rows are recycled, so every visible state (profile image, heart icons, closed marker,
         * menu visibility) is set in both branches and both listeners are replaced on each bind,
         * so they use this row's position and card values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MyCardInfo card = items.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_mycard_list, null);
            }

            TextView tvMyCardName = v.findViewById(R.id.tv_mycard_name);
            tvMyCardName.setText(card.MyCardName);

            TextView tvHeart = v.findViewById(R.id.tv_heart);
            tvHeart.setText(card.Heart);

            TextView tvFollower = v.findViewById(R.id.tv_follower);
            tvFollower.setText(card.Follower);

            // Copied into finals at bind time for the click listeners below; a later rebind of
            // this row sets new listeners with new values.
            final String mcNo = card.McNo;
            final String mchNo = card.MchNo;
            final String isOpen = card.MyCardIsOpen;
            final String memNo = card.McMemNo;

            TextView tvMemNick = v.findViewById(R.id.et_mem_nick);
            tvMemNick.setText(card.McMemNick);

            // A non-empty Profile name is loaded from the member profile path with the default
            // image on error; null or empty sets the default image directly.
            if (card.Profile != null && !card.Profile.isEmpty()) {
                Glide.with(v.getContext())
                        .load("https://www.server.example:441/Member/Profile/" + card.Profile)
                        .error(R.drawable.img_profile_default)
                        .into((ImageView) v.findViewById(R.id.civ_mycard_list_profile));
            }
            else {
                ((ImageView) v.findViewById(R.id.civ_mycard_list_profile)).setImageDrawable(
                        ResourceUtil.getDrawable(activity, R.drawable.img_profile_default));
            }
            // A non-empty MchNo marks a card the member has hearted, so the red heart replaces the
            // plain one.
            if (!mchNo.isEmpty()) {
                v.findViewById(R.id.iv_heart).setVisibility(View.GONE);
                v.findViewById(R.id.iv_heart_red).setVisibility(View.VISIBLE);
            }
            else {
                v.findViewById(R.id.iv_heart).setVisibility(View.VISIBLE);
                v.findViewById(R.id.iv_heart_red).setVisibility(View.GONE);
            }

            // "N" shows the closed-card marker; any other value hides it.
            if (isOpen.equals("N"))
                v.findViewById(R.id.layout_mycard_isopen).setVisibility(View.VISIBLE);
            else
                v.findViewById(R.id.layout_mycard_isopen).setVisibility(View.GONE);

            // Requires login. The request sends the card number and current MchNo; the reply's
            // MchNo and Heart values are written into cards at this row's adapter position, and
            // notifyDataSetChanged rebinds the row so the icon and count switch.
            v.findViewById(R.id.layout_heart).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(!member.isLogin()) {
                        ToastUtil.Red(activity.getApplicationContext(), "로그인을 하셔야 합니다.");
                        return;
                    }

                    new HttpTask(new Callback() {
                        @Override
                        public void done(Object... results) {
                            if ((boolean) results[0] == false) return;
                            if(fragment == null) return;

                            String response = (String) results[1];
                            JsonParser parser = new JsonParser();
                            JsonObject jObj = parser.parse(response).getAsJsonObject();
                            cards.get(position).MchNo = jObj.get("MchNo").getAsString();
                            cards.get(position).Heart = jObj.get("Heart").getAsString();
                            adapter.notifyDataSetChanged();
                        }
                    }).setProgress(true)
                            .execute("https://www.server.example:441/MyCard/MyCardHeartInsert.asp?MemNo=" + member.getMemNo()
                                    + "&McNo=" + mcNo + "&MchNo=" + mchNo);
                }
            });

            // The edit item is hidden unless the member owns the card, and the lock item's title
            // depends on whether this card is the current lock-screen card.
            v.findViewById(R.id.layout_popup_menu).setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View view) {
                    PopupMenu popup = new PopupMenu(activity, view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_mycard_list_popup, popup.getMenu());
                    if (member.getMemNo().equals(memNo) == false) {
                        popup.getMenu().findItem(R.id.item_mycard_edit).setVisible(false);
                    }
                    if(mcNo.equals(lockScreen.getLockScreenMcNo()) == true) {
                        popup.getMenu().findItem(R.id.item_mycard_lock).setTitle("잠금화면해제");
                    }
                    else {
                        popup.getMenu().findItem(R.id.item_mycard_lock).setTitle("잠금화면사용");
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Every branch returns false after starting its action.
                            switch (menuItem.getItemId()) {
                                case R.id.item_mycard_edit:
                                    MainActivity.activity.AddFragment(MyCardEditFragment.newInstance(mcNo), R.id.container, true);
                                    return false;
                                case R.id.item_mycard_quiz:
                                    MainActivity.activity.AddFragment(QuizContainerFragment.newInstance(mcNo, "W"), R.id.container);
                                    return false;
                                case R.id.item_mycard_download:
                                    MainActivity.activity.AddFragment(DownloadFragment.newInstance(mcNo), R.id.container);
                                    return false;
                                case R.id.item_mycard_del:
                                    // Delete goes through a confirmation dialog; the adapter
                                    // position is passed in a Bundle to DelMyCard, which reads the
                                    // card from cards.
                                    new ConfirmDialog(activity)
                                            .setMessage("단어장을 삭제하시겠어요?")
                                            .setYes(new Callback() {
                                                @Override
                                                public void done(Object ... results) {
                                                    Bundle b = new Bundle();
                                                    b.putInt("position", position);
                                                    DelMyCard(b);
                                                }
                                            })
                                            .confirm();
                                    return false;
                                case R.id.item_mycard_lock:
                                    // If this card is already the lock-screen card the item clears
                                    // it; otherwise setLockScreenData is called and its result
                                    // code picks the toast: 0 shows a confirmation, -2 a red
                                    // toast, and any other code shows nothing.
                                    if(mcNo.equals(lockScreen.getLockScreenMcNo()) == true) {
                                        lockScreen.delLockScreenData();
                                        ToastUtil.Show(activity, "잠금화면이 해제되었습니다");
                                        return false;
                                    }
                                    lockScreen.setLockScreenData(mcNo, "", -2, new Callback() {
                                        @Override
                                        public void done(Object ... results) {
                                            int result = (int) results[0];
                                            if (result == 0) {
                                                ToastUtil.Show(activity, "잠금화면이 설정되었습니다");
                                            }
                                            else if (result == -2) {
                                                ToastUtil.Red(activity, "단어장에 단어가 없습니다");
                                            }
                                        }
                                    });
                                    return false;
                                case R.id.item_mycard_share:
                                    MainActivity.activity.shareMyCard(mcNo);
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            });
            // In search lists, the menu is hidden on cards owned by other members, and shown again
            // when a recycled row gets the member's own card.
            if (!kind.isEmpty() && member.getMemNo().equals(memNo) == false) {
                v.findViewById(R.id.layout_popup_menu).setVisibility(View.GONE);
            }
            else {
                v.findViewById(R.id.layout_popup_menu).setVisibility(View.VISIBLE);
            }
            // The same row view is returned whether it was inflated or recycled.
            return v;
        }
    }
}
