package com.raldarix.ahadic2;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.android.material.navigation.NavigationView;

import app.base.MyCardEditFragment;
import app.base.MyWordListFragment;
import app.base.NotifyListFragment;
import app.util.LockScreenController;
import backend.Words;
import app.base.MyCardFragment;
import app.base.MyCardListFragment;
import backend.Backend;
import backend.Cards;
import backend.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word cards, word lists, reminders, e-mailed cards, the lock-screen word, profiles and the ranking (issue 5). */
public class CardTest extends AppTest {
    private static int seq;
    private MainActivity a;

    @Before
    public void reset() {
        if (com.google.firebase.FirebaseApp.getApps(context()).isEmpty()) com.google.firebase.FirebaseApp.initializeApp(context());
        context().getSharedPreferences("setting", 0).edit().clear().commit();
        ShadowToast.reset();
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.OutputStream() {
            StringBuilder b = new StringBuilder();
            public void write(int c) { if (c == '\n') { if (b.indexOf("Watch") >= 0 && b.indexOf("https") >= 0) System.out.println(System.currentTimeMillis() % 1000000 + " " + b); b.setLength(0); } else b.append((char) c); }
        });
    }

    // ---- 1. Card lists
    @Test
    public void homeCarouselsMoreListsSearchPagingAndMyCards() {
        String nick = "ann" + (++seq);
        Data.Member ann = member(nick);
        for (int i = 0; i < 12; i++) Cards.add(ann.MemNo, "deck" + i, "words no " + i, "Y");
        Cards.Card fruit = Cards.add(ann.MemNo, "fruits", "sweet things", "Y");
        for (int i = 0; i < 900; i++) fruit.hearts.put("fan" + i, "h" + i);
        Cards.Card secret = Cards.add(ann.MemNo, "secret", "closed", "N");
        Data.Member me = login("me" + seq);
        Cards.Card mine = Cards.add(me.MemNo, "my closed", "mine", "N");
        Cards.follow(fruit, me.MemNo);

        System.out.println(System.currentTimeMillis() % 1000000 + " LAUNCH");
        a = launch();
        System.out.println(System.currentTimeMillis() % 1000000 + " LAUNCHED");
        RecyclerView recmd = a.findViewById(R.id.rv_recmd_card), share = a.findViewById(R.id.rv_share_card);
        waitFor(() -> recmd.getChildCount() > 0 && share.getChildCount() > 0);
        View top = recmd.getChildAt(0);
        assertEquals(Arrays.asList("fruits", "sweet things", "900", "1"), Arrays.asList(text(top, R.id.tv_recmdcard_name),
                text(top, R.id.tv_recmdcard_description), text(top, R.id.tv_heart), text(top, R.id.tv_follower)));
        assertEquals("fruits", text(share.getChildAt(0), R.id.tv_sharecard_name));

        // The "more" lists, with their search.
        click(a.findViewById(R.id.layout_recmdcard_more));
        assertEquals("추천 단어장", title(R.id.toolbar_mycard));
        assertEquals("fruits", names().get(0));
        back();
        click(a.findViewById(R.id.layout_sharecard_more));
        assertEquals("회원 단어장", title(R.id.toolbar_mycard));
        View list = frag(MyCardListFragment.class).mView;
        assertFalse(names().contains("secret"));
        click(list.findViewById(R.id.layout_mycard_search_button));
        assertEquals("검색어를 입력해주세요", toast());

        click(list.findViewById(R.id.layout_mycard_search_field));
        pickItem(2);
        assertEquals("닉네임", text(list, R.id.tv_mycard_search_filed));
        search(list, nick);
        assertEquals(10, names().size());
        ListView lv = list.findViewById(R.id.lv_mycard);
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> names().size() == 13);
        assertFalse(names().contains("secret"));

        click(list.findViewById(R.id.layout_mycard_search_field));
        pickItem(1);
        search(list, "sweet");
        assertEquals(Arrays.asList("fruits"), names());

        // My cards: my own and those I put in my list, with the closed marker.
        back();
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.myword).getActionView());
        assertEquals("나의 단어장", title(R.id.toolbar_mycard));
        assertEquals(Arrays.asList("fruits", "my closed"), names());
        ListView mineList = frag(MyCardListFragment.class).mView.findViewById(R.id.lv_mycard);
        assertEquals(nick, text(row(mineList, 1), R.id.et_mem_nick));
        assertEquals(View.GONE, row(mineList, 1).findViewById(R.id.layout_mycard_isopen).getVisibility());
        assertEquals(View.VISIBLE, row(mineList, 2).findViewById(R.id.layout_mycard_isopen).getVisibility());
        assertNotNull(mine);
        assertNotNull(secret);
    }

    // ---- 2. Create and edit a card
    @Test
    public void aCardIsCreatedAndEdited() {
        Data.Member me = login("maker" + (++seq));
        a = launch();
        openMyCards();
        click(frag(MyCardListFragment.class).mView.findViewById(R.id.layout_add_mycard));
        View edit = frag(MyCardEditFragment.class).mView;
        click(edit.findViewById(R.id.btn_mycard_submit));
        assertEquals("단어장 이름을 입력해주세요", toast());
        typeInDialog(edit.findViewById(R.id.tv_mycard_name), "Travel words");
        click(edit.findViewById(R.id.btn_mycard_submit));
        assertEquals("단어장 내용을 입력해주세요", toast());
        typeInDialog(edit.findViewById(R.id.tv_mycard_description), "for the trip");
        click(edit.findViewById(R.id.sc_isopen));
        click(edit.findViewById(R.id.btn_mycard_submit));
        waitFor(() -> names().equals(Arrays.asList("Travel words")));
        Cards.Card c = Cards.listOf(me.MemNo).get(0);
        assertEquals(Arrays.asList("Travel words", "for the trip", "N"), Arrays.asList(c.MyCardName, c.MyCardDescription, c.MyCardIsOpen));

        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_edit);
        View edit2 = frag(MyCardEditFragment.class).mView;
        waitFor(() -> "Travel words".equals(text(edit2, R.id.tv_mycard_name)));
        assertEquals("for the trip", text(edit2, R.id.tv_mycard_description));
        typeInDialog(edit2.findViewById(R.id.tv_mycard_name), "Trip words");
        click(edit2.findViewById(R.id.sc_isopen));
        click(edit2.findViewById(R.id.btn_mycard_submit));
        waitFor(() -> names().equals(Arrays.asList("Trip words")));
        assertEquals("Y", c.MyCardIsOpen);
        assertEquals(View.GONE, row(list(), 1).findViewById(R.id.layout_mycard_isopen).getVisibility());
    }

    // ---- 3. Heart a card
    @Test
    public void heartingACardTogglesItsCount() {
        Data.Member other = member("hearted" + (++seq));
        Cards.Card c = Cards.add(other.MemNo, "loved" + seq, "d", "Y");
        a = launch();
        click(a.findViewById(R.id.layout_sharecard_more));
        waitFor(() -> names().contains("loved" + seq));
        click(row(list(), 1).findViewById(R.id.layout_heart));
        assertEquals("로그인을 하셔야 합니다.", toast());
        assertTrue(c.hearts.isEmpty());

        login("fan" + seq);
        a = launch();
        click(a.findViewById(R.id.layout_sharecard_more));
        waitFor(() -> names().contains("loved" + seq));
        click(row(list(), 1).findViewById(R.id.layout_heart));
        waitFor(() -> "1".equals(text(row(list(), 1), R.id.tv_heart)));
        assertEquals(View.VISIBLE, row(list(), 1).findViewById(R.id.iv_heart_red).getVisibility());
        click(row(list(), 1).findViewById(R.id.layout_heart));
        waitFor(() -> "0".equals(text(row(list(), 1), R.id.tv_heart)));
        assertEquals(View.GONE, row(list(), 1).findViewById(R.id.iv_heart_red).getVisibility());
        assertTrue(c.hearts.isEmpty());
    }


    // ---- 4. Delete a card
    @Test
    public void aDeletedCardLeavesTheListAndTheLockScreen() {
        Data.Member me = login("deleter" + (++seq));
        Cards.Card keep = Cards.add(me.MemNo, "keep", "d", "Y"), gone = Cards.add(me.MemNo, "gone", "d", "Y");
        Words.addToCard(gone.McNo, "apple");
        a = launch();
        openMyCards();
        assertEquals(Arrays.asList("gone", "keep"), names());
        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_lock);
        assertEquals("잠금화면이 설정되었습니다", toast());
        LockScreenController lock = new LockScreenController(context());
        assertEquals(gone.McNo, lock.getLockScreenMcNo());

        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_del);
        confirm("단어장을 삭제하시겠어요?");
        waitFor(() -> names().equals(Arrays.asList("keep")));
        assertEquals("", lock.getLockScreenMcNo());
        assertNull(Cards.get(gone.McNo));
        assertNotNull(Cards.get(keep.McNo));
    }

    // ---- 5. Add another member's card to my list
    @Test
    public void anotherMembersCardGoesIntoMyListOnce() {
        Data.Member other = member("giver" + (++seq));
        Cards.Card first = Cards.add(other.MemNo, "first" + seq, "d", "Y"), second = Cards.add(other.MemNo, "second" + seq, "d", "Y");
        Data.Member me = login("taker" + seq);
        a = launch();
        click(a.findViewById(R.id.layout_sharecard_more));
        openCard(names().indexOf(first.MyCardName));
        View add = frag(MyWordListFragment.class).mView.findViewById(R.id.layout_add_mycard);
        assertEquals(View.VISIBLE, add.getVisibility());
        click(add);
        assertEquals("단어장 목록에 추가했어요", toast());
        assertEquals(View.GONE, add.getVisibility());
        assertTrue(first.lists.containsKey(me.MemNo));

        back();
        openCard(names().indexOf(second.MyCardName));
        Cards.follow(second, me.MemNo);
        click(frag(MyWordListFragment.class).mView.findViewById(R.id.layout_add_mycard));
        assertEquals("단어장 목록에 이미 있네요", toast());
        back();
        back();
        openMyCards();
        assertEquals(Arrays.asList(second.MyCardName, first.MyCardName), names());
    }

    // ---- 8. Reminder list
    @Test
    public void theReminderListShowsTheMembersRemindersAndAsksGuestsToLogIn() {
        a = launch();
        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.item_notify_list, 0);
        idle();
        assertEquals(getString(R.string.str_login_confirm_msg), dialogText());

        Data.Member me = login("reminded" + (++seq));
        Words.search(me.MemNo, "water");
        for (String w : new String[]{"water", "music"}) Words.of(me.MemNo, w).IsNotify = "Y";
        Words.of(me.MemNo, "night").IsNotify = "N";
        a = launch();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_notify_list, 0);
        ListView lv = frag(NotifyListFragment.class).mView.findViewById(R.id.lv_notify);
        waitFor(() -> lv.getCount() == 2);
        View water = lv.getAdapter().getView(0, null, lv);
        assertEquals(Arrays.asList("water", "알림 대기", Words.today() + " 검색", "남은알림 - 4건"),
                Arrays.asList(text(water, R.id.tv_word), text(water, R.id.tv_notifydate), text(water, R.id.tv_regdate), text(water, R.id.tv_notifycnt)));
        assertEquals("music", text(lv.getAdapter().getView(1, null, lv), R.id.tv_word));
    }

    // ---- helpers

    private static Data.Member member(String nick) {
        synchronized (Backend.class) {
            Data.Member m = Data.newMember();
            m.MemNick = nick;
            return m;
        }
    }

    private void openMyCards() {
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.myword).getActionView());
        frag(MyCardListFragment.class);
    }

    /** Opens the card at this index of the shown card list. */
    private void openCard(int index) {
        ListView lv = list();
        lv.performItemClick(null, index + 1, index + 1);
        idle();
        frag(MyWordListFragment.class);
    }

    private static void confirm(String message) {
        assertEquals(message, dialogText());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The message of the shown ConfirmDialog. */
    private static String dialogText() {
        List<String> t = texts(dialog().getWindow().getDecorView());
        return t.get(t.size() - 3);
    }

    private static String getString(int id) {
        return context().getString(id);
    }

    private void back() {
        a.onBackPressed();
        idle();
    }

    private String title(int toolbar) {
        return ((Toolbar) a.findViewById(toolbar)).getTitle().toString();
    }

    private ListView list() {
        return frag(MyCardListFragment.class).mView.findViewById(R.id.lv_mycard);
    }

    /** The names of the cards in the shown card list, once its first page is in. */
    private List<String> names() {
        ListView lv = list();
        waitFor(() -> lv.getCount() > 1 || frag(MyCardListFragment.class).mView.findViewById(R.id.layout_mycard_empty).getVisibility() == View.VISIBLE);
        Adapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) out.add(text(rows.getView(i, null, lv), R.id.tv_mycard_name));
        return out;
    }

    private void search(View list, String value) {
        ((EditText) list.findViewById(R.id.tv_mycard_search_value)).setText(value);
        click(list.findViewById(R.id.layout_mycard_search_button));
        idle();
    }

    /** The list's row at a position, scrolled into view. */
    private static View row(ListView lv, int position) {
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** The newest fragment of the class in this activity. */
    private <T extends Fragment> T frag(Class<T> cls) {
        List<T> out = new ArrayList<>();
        waitFor(() -> {
            out.clear();
            collect(a.getSupportFragmentManager(), cls, out);
            return !out.isEmpty() && out.get(out.size() - 1).getView() != null;
        });
        return out.get(out.size() - 1);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> cls, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            if (cls.isInstance(f)) out.add(cls.cast(f));
            collect(f.getChildFragmentManager(), cls, out);
        }
    }

    private static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(v.performClick() || v instanceof android.widget.CompoundButton);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String s = text(ShadowToast.getLatestToast().getView(), R.id.toastMsg);
        ShadowToast.reset();
        return s;
    }

    private static AlertDialog dialog() {
        Dialog[] d = new Dialog[1];
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && d[0].isShowing());
        return (AlertDialog) d[0];
    }

    /** Picks an entry of the shown list dialog. */
    private static void pickItem(int which) {
        ListView items = dialog().getListView();
        items.performItemClick(items.getChildAt(which), which, which);
        idle();
    }

    /** Taps the view, types into the dialog's field and confirms it. */
    private static void typeInDialog(View v, String text) {
        click(v);
        AlertDialog d = dialog();
        find(d.getWindow().getDecorView(), EditText.class).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static EditText find(View v, Class<EditText> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i), cls);
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Opens the popup menu of the anchor and picks the item. */
    private void popup(View anchor, int itemId) {
        click(anchor);
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        ListView menu = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.isAttachedToWindow() && v.getClass().getName().contains("PopupDecorView")) menu = findList(v);
        }
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, itemId);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
