/*
 * Tests word cards, word lists, reminders, e-mailed cards, the lock-screen word, member profiles
 * and the ranking by driving MainActivity and LockScreenActivity under Robolectric against the
 * Backend's Cards, Words and Data. Each test seeds members, cards and words directly, launches the
 * app, works through taps, popups and dialogs, then checks both the screens and the Backend's
 * state. Helpers find a screen as the newest added fragment of a class, wait on the main looper
 * for lists, toasts and dialogs, and address card rows past the list's header row. Routes made to
 * fail are put back with CardApi.register(), and shared values a test changes are restored in
 * finally blocks.
 */
package com.raldarix.ahadic2;

import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.DecimalFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.base.DownloadFragment;
import app.base.MyCardEditFragment;
import app.base.MyCardListFragment;
import app.base.MyWordCardFragment;
import app.base.MyWordListFragment;
import app.base.NotifyListFragment;
import app.base.ProfileFragment;
import app.base.RankFragment;
import app.battle.BattleMakeFragment;
import app.model.LockScreenEntry;
import app.model.VocabDbHelper;
import app.util.LevelIcons;
import app.util.LockScreenController;
import app.util.UserSession;

import backend.Backend;
import backend.CardApi;
import backend.Cards;
import backend.Data;
import backend.Words;

import com.google.android.material.navigation.NavigationView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word cards, word lists, reminders, e-mailed cards, the lock-screen word, profiles and the ranking. */
public class CardTest extends AppTest {
    /**
     * Added to a card in this order; with newest first, a card's list starts at "night" and ends
     * with "apple", "water", and a sort by added order gives this order back.
     */
    private static final String[] TWELVE = {"water", "apple", "music", "dog", "book", "cat", "family", "friend", "happy", "home", "house", "night"};
    /**
     * Suffix for nicks and card names, so each test's members and cards differ from any left in
     * Data by other tests.
     */
    private static int seq;
    /**
     * The activity the running test launched; frag, all, back, title, popup and touchMode read it,
     * so a new launch must be assigned here before they see it.
     */
    private MainActivity a;

    @Before
    public void reset() {
        // The "setting" prefs hold the logged-in MemNo, so clearing them starts each test as a
        // guest; resetting toasts makes toast() wait for one shown in this test.
        context().getSharedPreferences("setting", 0).edit().clear().commit();
        ShadowToast.reset();
    }

    // ---- 1. Card lists
    @Test
    public void homeCarouselsMoreListsSearchPagingAndMyCards() {
        String nick = "ann" + (++seq);
        Data.Member ann = member(nick);
        // Twelve open decks plus the two sea cards and fruits give ann 15 open cards; "secret" is
        // closed and must never show to others.
        for (int i = 0; i < 12; i++) Cards.add(ann.MemNo, "deck" + i, "words no " + i, "Y");
        Cards.add(ann.MemNo, "바다 단어", "sea words", "Y");
        Cards.add(ann.MemNo, "바다 그림", "sea pictures", "Y");
        Cards.Card fruit = Cards.add(ann.MemNo, "fruits", "sweet things", "Y");
        // 900 hearts put fruits ahead of ann's other cards, so it heads the recommended carousel
        // with "900" hearts and me as its one follower.
        for (int i = 0; i < 900; i++) fruit.hearts.put("fan" + i, "h" + i);
        Cards.add(ann.MemNo, "secret", "closed", "N");
        Data.Member me = login("me" + seq);
        Cards.add(me.MemNo, "my closed", "mine", "N");
        Cards.follow(fruit, me.MemNo);

        a = launch();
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
        // An empty search is refused with a toast.
        click(list.findViewById(R.id.layout_mycard_search_button));
        assertEquals("검색어를 입력해주세요", toast());

        click(list.findViewById(R.id.layout_mycard_search_field));
        // Search field entry 2 searches by nick.
        pickItem(2);
        assertEquals("닉네임", text(list, R.id.tv_mycard_search_filed));
        search(list, nick);
        // Worked: ann has 15 open cards; the first page holds 10 and scrolling to the last row
        // loads the other 5, while "secret" stays out.
        assertEquals(10, names().size());
        ListView lv = list.findViewById(R.id.lv_mycard);
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> names().size() == 15);
        assertFalse(names().contains("secret"));

        click(list.findViewById(R.id.layout_mycard_search_field));
        pickItem(0);
        // Entry 0 searches by card name; the full two-word name matches that card alone, not the
        // other card sharing its first word.
        search(list, "바다 단어");
        assertEquals(Arrays.asList("바다 단어"), names());

        // My cards: my own and those I put in my list, with the closed marker.
        back();
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.myword).getActionView());
        assertEquals("나의 단어장", title(R.id.toolbar_mycard));
        assertEquals(Arrays.asList("fruits", "my closed"), names());
        ListView mineList = frag(MyCardListFragment.class).mView.findViewById(R.id.lv_mycard);
        assertEquals(nick, text(row(mineList, 1), R.id.et_mem_nick));
        // Rows start at 1 because position 0 is the list's header; the closed marker shows only on
        // the closed card.
        assertEquals(View.GONE, row(mineList, 1).findViewById(R.id.layout_mycard_isopen).getVisibility());
        assertEquals(View.VISIBLE, row(mineList, 2).findViewById(R.id.layout_mycard_isopen).getVisibility());
    }

    // ---- 2. Create and edit a card
    @Test
    public void aCardIsCreatedAndEdited() {
        Data.Member me = login("maker" + (++seq));
        a = launch();
        openMyCards();
        click(frag(MyCardListFragment.class).mView.findViewById(R.id.layout_add_mycard));
        View edit = frag(MyCardEditFragment.class).mView;
        // Submitting blank is refused, first for the name and then for the description.
        click(edit.findViewById(R.id.btn_mycard_submit));
        assertEquals("단어장 이름을 입력해주세요", toast());
        typeInDialog(edit.findViewById(R.id.tv_mycard_name), "Travel words");
        click(edit.findViewById(R.id.btn_mycard_submit));
        assertEquals("단어장 내용을 입력해주세요", toast());
        typeInDialog(edit.findViewById(R.id.tv_mycard_description), "for the trip");
        // Clicking the switch makes the new card closed, stored as "N".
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
        // Clicking it again while editing opens the card, so the marker goes.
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
        // "gone" is added after "keep", so it comes first in the newest-first list.
        Cards.Card keep = Cards.add(me.MemNo, "keep", "d", "Y"), gone = Cards.add(me.MemNo, "gone", "d", "Y");
        Words.addToCard(gone.McNo, "apple");
        a = launch();
        openMyCards();
        assertEquals(Arrays.asList("gone", "keep"), names());
        // Sets "gone" as the lock-screen card; it has a word, so the setting is accepted.
        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_lock);
        assertEquals("잠금화면이 설정되었습니다", toast());
        LockScreenController lock = new LockScreenController(context());
        assertEquals(gone.McNo, lock.getLockScreenMcNo());

        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_del);
        confirm("단어장을 삭제하시겠어요?");
        waitFor(() -> names().equals(Arrays.asList("keep")));
        // Deleting the card also clears the lock-screen card number to "".
        assertEquals("", lock.getLockScreenMcNo());
        assertNull(Cards.get(gone.McNo));
        assertNotNull(Cards.get(keep.McNo));

        // With a second page left, no card is lost when one of the first page goes.
        for (int i = 0; i < 11; i++) Cards.add(me.MemNo, "more" + i, "d", "Y");
        back();
        openMyCards();
        waitFor(() -> names().size() >= 10);
        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_del);
        confirm("단어장을 삭제하시겠어요?");
        // Row 1 is more10, the newest, so its leaving shows the delete took effect.
        waitFor(() -> !names().contains("more10"));
        list().setSelection(list().getCount() - 1);
        waitFor(() -> names().size() == 11);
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
        // The add button shows for a card that is not mine and not yet in my list; it hides after
        // adding.
        assertEquals(View.VISIBLE, add.getVisibility());
        click(add);
        assertEquals("단어장 목록에 추가했어요", toast());
        assertEquals(View.GONE, add.getVisibility());
        assertTrue(first.lists.containsKey(me.MemNo));

        back();
        openCard(names().indexOf(second.MyCardName));
        // Following the card between opening it and tapping add leads to the already-in-list
        // toast, not a second entry.
        Cards.follow(second, me.MemNo); // meanwhile, from another device
        click(frag(MyWordListFragment.class).mView.findViewById(R.id.layout_add_mycard));
        assertEquals("단어장 목록에 이미 있네요", toast());
        back();
        back();
        openMyCards();
        // The card added later comes first in my list.
        assertEquals(Arrays.asList(second.MyCardName, first.MyCardName), names());
    }

    // ---- 6. Word lists: paging, sorts and page jump
    @Test
    public void aCardsWordsPageSortAndJumpToAPage() {
        Data.Member me = login("lister" + (++seq));
        Cards.Card c = Cards.add(me.MemNo, "twelve", "d", "Y");
        for (String w : TWELVE) Words.addToCard(c.McNo, w);
        a = launch();
        openMyCards();
        openCard(0);
        // The first page holds 10 of the 12 words, newest first, so "night" leads.
        waitFor(() -> words().size() == 10);
        assertEquals("night", words().get(0));
        ListView lv = frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword);
        // Selecting row 9 scrolls to the end of the first page, which loads the last two, the
        // oldest words.
        lv.setSelection(9);
        waitFor(() -> words().size() == 12);
        assertEquals(Arrays.asList("apple", "water"), words().subList(10, 12));

        Toolbar bar = a.findViewById(R.id.toolbar_myword);
        click(bar.getMenu().findItem(R.id.item_myword_sort_in_toolbar).getActionView());
        // Sort entry 1 orders by spelling; entry 2 below orders by time added, oldest first.
        pickItem(1);
        waitFor(() -> words().size() >= 10 && words().subList(0, 10).equals(Arrays.asList("apple", "book", "cat", "dog", "family", "friend", "happy", "home", "house", "music")));
        click(bar.getMenu().findItem(R.id.item_myword_sort_in_toolbar).getActionView());
        pickItem(2);
        waitFor(() -> words().size() >= 10 && words().subList(0, 10).equals(Arrays.asList(TWELVE).subList(0, 10)));

        View page = frag(MyWordListFragment.class).mView;
        click(page.findViewById(R.id.fab_page));
        // Worked: 12 words in pages of 10 make two pages, and the dialog has one more entry, 0,
        // which goes back to the unpaged list.
        assertEquals(3, dialog().getListView().getCount());
        pickItem(2);
        // Page 2 holds words 11 and 12 in added order, and the page badge shows its number.
        waitFor(() -> words().equals(Arrays.asList("house", "night")));
        assertEquals("2\n페이지", text(page, R.id.tv_page));
        click(page.findViewById(R.id.fab_page));
        pickItem(0);
        waitFor(() -> words().size() >= 10 && words().subList(0, 10).equals(Arrays.asList(TWELVE).subList(0, 10)));
        // Going back to entry 0 shows the default badge again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_page_default).getVisibility());

        // A word deleted on a picked page leaves that page's other words only.
        click(page.findViewById(R.id.fab_page));
        pickItem(1);
        // Page 1 alone holds exactly its 10 words; no scrolling adds page 2.
        waitFor(() -> words().equals(Arrays.asList(TWELVE).subList(0, 10)));
        popup(row(lv, 0).findViewById(R.id.layout_popup_menu), R.id.item_del_word);
        // Deleting the first word of a picked page leaves that page's other nine, with nothing
        // pulled in from page 2.
        waitFor(() -> words().equals(Arrays.asList(TWELVE).subList(1, 10)));
    }

    // ---- 6. Word lists: list and card view, the show switches, searched words
    @Test
    public void viewsSwitchesAndTheSearchedWords() {
        Data.Member me = login("viewer" + (++seq));
        Cards.Card c = Cards.add(me.MemNo, "fruit card", "d", "Y");
        for (String w : new String[]{"water", "apple"}) Words.addToCard(c.McNo, w);
        // The memo belongs to the member's word, so it shows in the card's row.
        Words.of(me.MemNo, "apple").Memo = "red one";
        a = launch();
        openMyCards();
        openCard(0);
        // apple was added after water, so it comes first.
        waitFor(() -> words().equals(Arrays.asList("apple", "water")));
        View page = frag(MyWordListFragment.class).mView;
        ListView lv = page.findViewById(R.id.lv_myword);
        assertEquals(Arrays.asList("apple", "|애플", "미 [ǽpl]", "영 [ǽpl]", "사과", "red one"),
                Arrays.asList(text(row(lv, 0), R.id.tv_word), text(row(lv, 0), R.id.tv_phonetic_kor).replace("애", "|애"), text(row(lv, 0), R.id.tv_phonetic),
                        text(row(lv, 0), R.id.tv_phonetic_uk), text(row(lv, 0), R.id.tv_mean), text(row(lv, 0), R.id.tv_memo)));
        // Pairs of a show switch and the row view it hides; each switch must turn its view from
        // visible to gone.
        int[][] shows = {{R.id.sc_show_word, R.id.tv_word}, {R.id.sc_show_mean, R.id.tv_mean}, {R.id.sc_show_memo, R.id.layout_memo}, {R.id.sc_show_phonetic, R.id.layout_phonetic}};
        for (int[] sw : shows) {
            assertEquals(View.VISIBLE, row(lv, 0).findViewById(sw[1]).getVisibility());
            click(page.findViewById(sw[0]));
            assertEquals(View.GONE, row(lv, 0).findViewById(sw[1]).getVisibility());
        }
        // The switches are stored in the "setting" prefs, so hidden meanings stay hidden in card
        // view.
        assertFalse(context().getSharedPreferences("setting", 0).getBoolean("ShowMean", true));
        // Turns the word back on; the meaning, memo and phonetic stay hidden.
        click(page.findViewById(R.id.sc_show_word));

        // Card view: one word per page, the same switches.
        Toolbar bar = a.findViewById(R.id.toolbar_myword);
        click(bar.getMenu().findItem(R.id.item_myword_ui_in_toolbar).getActionView());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_viewpager_myword_card).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_myword).getVisibility());
        // Card view is stored as ShowType 1, with one pager page per word.
        assertEquals(1, context().getSharedPreferences("setting", 0).getInt("ShowType", 0));
        ViewPager pager = page.findViewById(R.id.vp_myword_card);
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("apple", text(card(pager).mView, R.id.tv_word));
        // The meaning stays hidden in card view because its switch was stored off.
        assertEquals(View.GONE, card(pager).mView.findViewById(R.id.tv_mean).getVisibility());
        // In touch mode a click does not leave focus behind on the arrow.
        touchMode();
        idle();
        click(page.findViewById(R.id.layout_arrow_to_right));
        // A second of looper time lets the pager finish its page change before the word is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("water", text(card(pager).mView, R.id.tv_word));
        click(bar.getMenu().findItem(R.id.item_myword_ui_in_toolbar).getActionView());
        waitFor(() -> page.findViewById(R.id.layout_myword).getVisibility() == View.VISIBLE && words().size() == 2);

        // Searched words, from the home toolbar, show the card each word was put in.
        Words.search(me.MemNo, "dog");
        // dog is searched first and apple last, so the searched list shows apple first.
        Words.search(me.MemNo, "apple");
        back();
        back();
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.history).getActionView());
        assertEquals("검색한 단어", title(R.id.toolbar_myword));
        waitFor(() -> words().equals(Arrays.asList("apple", "dog")));
        ListView searched = frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword);
        assertEquals("fruit card", text(row(searched, 0), R.id.tv_mycard_name));
        // dog is in no card, so its row hides the card name; both rows show today as their search
        // date.
        assertEquals(View.GONE, row(searched, 1).findViewById(R.id.layout_mycard_name).getVisibility());
        assertEquals(Words.today() + " 검색", text(row(searched, 1), R.id.tv_regdate));
    }

    // ---- 7. Per word
    @Test
    public void aWordsReminderMemoCopyAndDelete() {
        Data.Member me = login("worder" + (++seq));
        Cards.Card a1 = Cards.add(me.MemNo, "first", "d", "Y"), b = Cards.add(me.MemNo, "second", "d", "Y");
        // Card a1 ("first") was added before b, so the newest-first list puts it at index 1.
        for (String w : new String[]{"apple", "water"}) Words.addToCard(a1.McNo, w);
        Words.search(me.MemNo, "dog");
        Words.search(me.MemNo, "music");
        a = launch();
        openMyCards();
        openCard(1);
        waitFor(() -> words().equals(Arrays.asList("water", "apple")));
        ListView lv = frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword);

        // The reminder switch saves IsNotify "Y" for the word and shows its reminder date.
        click(row(lv, 0).findViewById(R.id.sc_isnotify));
        waitFor(() -> Words.get(me.MemNo, "water") != null && "Y".equals(Words.get(me.MemNo, "water").IsNotify)
                && row(lv, 0).findViewById(R.id.layout_myword_notifydate).getVisibility() == View.VISIBLE);

        for (String memo : new String[]{"note one", "note two"}) {
            popup(row(lv, 0).findViewById(R.id.layout_popup_menu), R.id.item_add_memo);
            typeInDialog(memo);
            // A second memo replaces the first, both on the server and in the row.
            waitFor(() -> memo.equals(Words.get(me.MemNo, "water").Memo) && memo.equals(text(row(lv, 0), R.id.tv_memo)));
        }
        click(row(lv, 0).findViewById(R.id.layout_trash));
        confirm("메모를 삭제하실래요?");
        waitFor(() -> Words.get(me.MemNo, "water").Memo.isEmpty() && row(lv, 0).findViewById(R.id.layout_memo).getVisibility() == View.GONE);

        for (String said : new String[]{"단어장에 추가됐어요", "이미 추가된 단어에요"}) {
            popup(row(lv, 0).findViewById(R.id.layout_popup_menu), R.id.item_add_word);
            // The copy dialog offers the member's other card only, and the same word can go in
            // once.
            assertEquals("second", dialog().getListView().getAdapter().getItem(0).toString());
            pickItem(0);
            assertEquals(said, toast());
        }
        assertEquals(Arrays.asList("water"), Words.cardWords(b.McNo));

        popup(row(lv, 0).findViewById(R.id.layout_popup_menu), R.id.item_del_word);
        waitFor(() -> words().equals(Arrays.asList("apple")));
        // Deleting from the card leaves the member's other words in it.
        assertEquals(Arrays.asList("apple"), Words.cardWords(a1.McNo));

        back();
        back();
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.history).getActionView());
        waitFor(() -> words().equals(Arrays.asList("music", "dog")));
        // In the searched list, music (searched last) is first, and deleting it leaves one
        // searched word.
        popup(row(frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword), 0).findViewById(R.id.layout_popup_menu), R.id.item_del_word);
        waitFor(() -> words().equals(Arrays.asList("dog")));
        assertEquals(1, Words.searched(me.MemNo).size());
    }

    // ---- 8. Reminder list
    @Test
    public void theReminderListShowsTheMembersRemindersAndAsksGuestsToLogIn() {
        a = launch();
        NavigationView nav = a.findViewById(R.id.nav_view);
        // As a guest the reminder list asks for a login first.
        nav.getMenu().performIdentifierAction(R.id.item_notify_list, 0);
        idle();
        assertEquals(getString(R.string.str_login_confirm_msg), dialogText());

        Data.Member me = login("reminded" + (++seq));
        Words.search(me.MemNo, "water");
        for (String w : new String[]{"water", "music"}) Words.of(me.MemNo, w).IsNotify = "Y";
        // Only the two words set to "Y" are listed; night is set "N".
        Words.of(me.MemNo, "night").IsNotify = "N";
        a = launch();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_notify_list, 0);
        ListView lv = frag(NotifyListFragment.class).mView.findViewById(R.id.lv_notify);
        waitFor(() -> lv.getCount() == 2);
        // Rows are read from getView() with no recycling, so they need not be laid out.
        View water = lv.getAdapter().getView(0, null, lv);
        assertEquals(Arrays.asList("water", "알림 대기", Words.today() + " 검색", "남은알림 - 4건"),
                Arrays.asList(text(water, R.id.tv_word), text(water, R.id.tv_notifydate), text(water, R.id.tv_regdate), text(water, R.id.tv_notifycnt)));
        assertEquals("music", text(lv.getAdapter().getView(1, null, lv), R.id.tv_word));

        // A page that fails is asked for again at the next scroll.
        for (String w : TWELVE) Words.of(me.MemNo, w).IsNotify = "Y";
        back();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_notify_list, 0);
        ListView more = frag(NotifyListFragment.class).mView.findViewById(R.id.lv_notify);
        waitFor(() -> more.getCount() == 10);
        // The next page request now fails; row(more, 9) scrolls to the last row, which asks for
        // it.
        failing("myword/notifylist.asp");
        try {
            row(more, 9);
            settle();
        } finally {
            // The route is put back even if the failed request throws.
            CardApi.register();
        }
        // Scrolling to the last row again asks for the failed page anew, which now brings the
        // other 2.
        row(more, 9);
        waitFor(() -> more.getCount() == 12);
    }

    // ---- 9. E-mail a card
    @Test
    public void aCardIsEmailedWithTheChosenColumns() {
        Data.Member me = login("mailer" + (++seq));
        Cards.Card full = Cards.add(me.MemNo, "full", "d", "Y");
        Cards.add(me.MemNo, "empty", "d", "Y");
        for (String w : new String[]{"apple", "water"}) Words.addToCard(full.McNo, w);
        Words.of(me.MemNo, "apple").Memo = "red one";
        a = launch();
        // Stores the member's profile so the form can fill in his e-mail.
        sync(me);
        openMyCards();
        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_download);
        View form = frag(DownloadFragment.class).mView;
        assertEquals(me.MemEmail, text(form, R.id.tv_mycard_download_email));
        click(form.findViewById(R.id.btn_mycard_download_submit));
        // The first row is "empty", the newer card: with no words the form shows a dialog and
        // closes back to the list.
        confirm("단어장에 단어가 없습니다");
        waitFor(() -> !frag(MyCardListFragment.class).isHidden() && all(DownloadFragment.class).isEmpty());

        int mails = Backend.MAILS.size();
        popup(row(list(), 2).findViewById(R.id.layout_popup_menu), R.id.item_mycard_download);
        View form2 = frag(DownloadFragment.class).mView;
        EditText email = form2.findViewById(R.id.tv_mycard_download_email);
        // A blank address and one with no at sign are each refused with their own toast, and no
        // mail is sent.
        for (String[] bad : new String[][]{{"", "이메일을 넣어주세요"}, {"someone.example", "이메일 형식이 올바르지 않아요"}}) {
            email.setText(bad[0]);
            click(form2.findViewById(R.id.btn_mycard_download_submit));
            assertEquals(bad[1], toast());
        }
        assertEquals(mails, Backend.MAILS.size());
        email.setText("friend+cards@mail.example");
        int[] on = {R.id.sc_show_mean, R.id.sc_show_memo}, off = {R.id.sc_show_phonetic_kor, R.id.sc_show_phonetic};
        for (int id : on) ((SwitchCompat) form2.findViewById(id)).setChecked(true);
        // Meaning and memo are on, both phonetics off, so each mailed line holds word, meaning and
        // memo.
        for (int id : off) ((SwitchCompat) form2.findViewById(id)).setChecked(false);
        click(form2.findViewById(R.id.btn_mycard_download_submit));
        confirm("이메일로 단어장을 전송했습니다");
        // The meaning of water as mailed: its stored "||" separators become ", ".
        String water = Data.word("water").get("Mean").getAsString().replace("||", ", ");
        // Worked: the mail is address, card name and body joined by "|"; each word makes one line
        // of word, meaning and memo split by tabs, so water, with no memo, ends "\t\n".
        assertEquals("friend+cards@mail.example|full|apple\t사과, 사과나무\tred one\nwater\t" + water + "\t\n", Backend.MAILS.get(mails));
    }

    // ---- 10. Lock-screen word: the card's menu, screen-on and the screen
    @Test
    public void theCardMenuSetsTheLockScreenWhichScreenOnShows() {
        Data.Member me = login("locker" + (++seq));
        Cards.Card c = Cards.add(me.MemNo, "lock card", "d", "Y");
        Cards.add(me.MemNo, "blank", "d", "Y");
        for (String w : new String[]{"apple", "water"}) Words.addToCard(c.McNo, w);
        a = launch();
        openMyCards();
        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_lock);
        // Row 1 is "blank", the newer card, which has no words and is refused; row 2 is the card
        // with words.
        assertEquals("단어장에 단어가 없습니다", toast());
        popup(row(list(), 2).findViewById(R.id.layout_popup_menu), R.id.item_mycard_lock);
        assertEquals("잠금화면이 설정되었습니다", toast());
        assertTrue(context().getSharedPreferences("setting", 0).getBoolean("LockScreen", false));
        // The lock-screen service was started by the setting; Robolectric only records the start,
        // so the service is built and given the start command here.
        Intent start = startedService(LockScreenService.class);
        assertEquals("start_service", start.getAction());
        Robolectric.buildService(LockScreenService.class, start).create().startCommand(0, 1);

        TimeZone zone = TimeZone.getDefault();
        try {
            SharedPreferences prefs = context().getSharedPreferences("setting", 0);
            // Interval 2 with the last show half an hour ago: a screen-on at noon starts nothing.
            prefs.edit().putInt("LockScreenInterval", 2).putLong("LockScreenShowTime", System.currentTimeMillis() - 1800_000).commit();
            assertNull(screenOn(12));
            // With the last show over an hour ago, six o'clock still starts nothing while noon
            // starts the lock screen.
            prefs.edit().putLong("LockScreenShowTime", System.currentTimeMillis() - 3700_000).commit();
            assertNull(screenOn(6));
            Intent shown = screenOn(12);
            assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
            LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
            assertEquals(Arrays.asList("lock card", "apple", "미 [ǽpl]", "영 [ǽpl]"), Arrays.asList(text(lock, R.id.tv_title),
                    text(lock, R.id.tv_word), text(lock, R.id.tv_phonetic), text(lock, R.id.tv_phonetic_uk)));
            assertEquals("애플", text(lock, R.id.tv_phonetic_kor));
        } finally {
            // screenOn changes the default time zone, so the test's zone is restored even after a
            // failure.
            TimeZone.setDefault(zone);
        }
    }

    // ---- 10. Lock-screen word: next, previous, meaning, reminder, speakers, card picker, auto-next, home, settings
    @Test
    public void theLockScreenWalksTheCardAndPicksAnother() {
        Data.Member me = login("walker" + (++seq));
        Cards.Card c = Cards.add(me.MemNo, "three", "d", "Y"), blank = Cards.add(me.MemNo, "blank", "d", "Y"), one = Cards.add(me.MemNo, "one", "d", "Y");
        for (String w : new String[]{"apple", "water", "music"}) Words.addToCard(c.McNo, w);
        Words.addToCard(one.McNo, "dog");
        a = launch();
        LockScreenController lockData = new LockScreenController(context());
        // Makes c the lock-screen card; the loop below waits until the stored card number shows
        // it.
        lockData.setLockScreenData(c.McNo, "", -2, null);
        waitFor(() -> c.McNo.equals(lockData.getLockScreenMcNo()));
        // ShadowMediaPlayer needs media info registered for a data source before a player can
        // prepare it: 500 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.vocabserver.example:441/mp3/us/apple.mp3"), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created from here on is kept, so the last one's source can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The card's words cycle apple, water, music: three nexts go round back to apple.
        for (String w : new String[]{"water", "music", "apple"}) {
            click(lock.findViewById(R.id.layout_next));
            waitFor(() -> w.equals(text(lock, R.id.tv_word)));
        }
        click(lock.findViewById(R.id.layout_prev));
        // Going back also moves the stored word.
        waitFor(() -> "music".equals(text(lock, R.id.tv_word)) && "music".equals(lockData.getLockScreenWord()));
        click(lock.findViewById(R.id.layout_prev));
        waitFor(() -> "water".equals(text(lock, R.id.tv_word)));

        assertEquals(View.GONE, lock.findViewById(R.id.layout_mean).getVisibility());
        click(lock.findViewById(R.id.layout_view_mean));
        assertEquals(View.VISIBLE, lock.findViewById(R.id.layout_mean).getVisibility());
        // The lock screen shows the short meaning, not the full one.
        assertEquals(Data.word("water").get("MeanSimple").getAsString(), text(lock, R.id.tv_mean));
        click(lock.findViewById(R.id.sc_isnotify));
        // The reminder switch on the lock screen saves IsNotify for the shown word.
        waitFor(() -> Words.get(me.MemNo, "water") != null && "Y".equals(Words.get(me.MemNo, "water").IsNotify));

        click(lock.findViewById(R.id.layout_prev));
        waitFor(() -> "apple".equals(text(lock, R.id.tv_word)));
        click(lock.findViewById(R.id.layout_phonetic_pron_us));
        // The US speaker plays the word's US sound file.
        assertEquals(DataSource.toDataSource("https://www.vocabserver.example:441/mp3/us/apple.mp3"), players.get(players.size() - 1).getDataSource());

        // The card picker offers my other cards; an empty one is refused.
        click(lock.findViewById(R.id.layout_title));
        // The picker lists the other cards, newest first; "blank" has no words and is refused.
        assertEquals(Arrays.asList("one", "blank"), items());
        pickItem(1);
        assertEquals("단어장에 단어가 없습니다", toast());
        click(lock.findViewById(R.id.layout_title));
        pickItem(0);
        waitFor(() -> "dog".equals(text(lock, R.id.tv_word)) && "one".equals(text(lock, R.id.tv_title)));
        click(lock.findViewById(R.id.layout_title));
        // After switching to "one" the picker offers the other two.
        assertEquals(Arrays.asList("blank", "three"), items());

        click(lock.findViewById(R.id.layout_home));
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        // Home starts MainActivity and closes the lock screen.
        assertTrue(lock.isFinishing());
        LockScreenActivity next = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        click(next.findViewById(R.id.layout_control));
        assertEquals(SettingActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());

        // Auto-next: closing the screen moves the stored word on.
        lockData.setLockScreenData(c.McNo, "", -2, null);
        waitFor(() -> "apple".equals(lockData.getLockScreenWord()));
        context().getSharedPreferences("setting", 0).edit().putBoolean("LockScreenAutoNext", true).commit();
        ActivityController<LockScreenActivity> last = Robolectric.buildActivity(LockScreenActivity.class).setup();
        click(last.get().findViewById(R.id.layout_close));
        assertTrue(last.get().isFinishing());
        // Auto-next moves the stored word on only once the closed screen has been destroyed.
        last.pause().stop().destroy();
        waitFor(() -> "water".equals(lockData.getLockScreenWord()));
    }

    // ---- 11. Member profile
    @Test
    public void aRankingRowOpensTheMembersProfileAndItsBattleButton() {
        Data.Member pro = member("pro" + (++seq));
        // The highest points put pro first in the home ranking; online, level 5 and 3 wins, 2
        // losses are checked on his profile.
        pro.Point = 2_000_000_000;
        pro.Level = 5;
        pro.WinCnt = 3;
        pro.LoseCnt = 2;
        pro.IsOnline = "Y";
        Cards.add(pro.MemNo, "open one", "first", "Y");
        Cards.add(pro.MemNo, "closed", "x", "N");
        Cards.add(pro.MemNo, "open two", "second", "Y");
        login("fan" + seq);
        a = launch();
        RecyclerView rank = a.findViewById(R.id.rv_member_rank_card);
        waitFor(() -> rank.getChildCount() > 0);
        assertEquals(pro.MemNick, text(rank.getChildAt(0), R.id.et_mem_nick));
        click(rank.getChildAt(0).findViewById(R.id.layout_view));
        View p = frag(ProfileFragment.class).getView();
        waitFor(() -> pro.MemNick.equals(text(p, R.id.et_mem_nick)));
        assertEquals(Arrays.asList("포인트 - 2,000,000,000점", "순위 - 1위", "배틀 - 3승 2패"),
                Arrays.asList(text(p, R.id.tv_point), text(p, R.id.tv_rank), text(p, R.id.tv_battle_record)));
        assertEquals(View.VISIBLE, p.findViewById(R.id.iv_live).getVisibility());
        // Level icons are compared by the resource their drawables were made from.
        assertEquals(shadowOf(context().getDrawable(LevelIcons.getIco(5))).getCreatedFromResId(),
                shadowOf(((ImageView) p.findViewById(R.id.iv_level)).getDrawable()).getCreatedFromResId());
        RecyclerView cards = p.findViewById(R.id.rv_member_card);
        waitFor(() -> cards.getChildCount() == 2);
        // Only the two open cards are listed, newest first.
        assertEquals(Arrays.asList("open two", "open one"), Arrays.asList(text(cards.getChildAt(0), R.id.tv_mycard_name), text(cards.getChildAt(1), R.id.tv_mycard_name)));

        click(p.findViewById(R.id.btn_battle_request));
        // With no battle of his own, the battle button leads to the make screen.
        frag(BattleMakeFragment.class);
    }

    // ---- 12. Ranking
    @Test
    public void homeRankingStopsAtPageTenAndTheRankScreenShowsMyRankAndPages() {
        while (Data.members.size() < 110) member("filler" + Data.members.size());
        // Worked: these points run 1,000,000 to 1,000,088 in steps of 2; mine, 1,000,041, falls
        // between 1,000,040 and 1,000,042, and the rank is read from Data.rank since members from
        // other tests also count.
        for (int i = 0; i < 45; i++) member("top" + (++seq)).Point = 1_000_000 + 2 * i;
        Data.Member me = login("ranker" + (++seq));
        me.Point = 1_000_041;
        a = launch();
        sync(me);
        RecyclerView home = a.findViewById(R.id.rv_member_rank_card);
        NestedScrollView sv = a.findViewById(R.id.sv_main);
        waitFor(() -> home.getChildCount() == 10);
        assertTrue(home.getChildAt(5).requestFocus()); // a row picked with the keyboard: the list grows around it
        // Ten pages of 10: each scroll to the bottom loads the next page until 100 rows show.
        for (int n = 10; n <= 100; n += 10) {
            int count = n;
            waitFor(() -> home.getAdapter().getItemCount() == count && home.getChildCount() == count);
            sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
        }
        // Two more seconds with the list at the bottom load nothing past 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, home.getAdapter().getItemCount());
        assertEquals("11", text(home.getChildAt(10), R.id.tv_rank));

        click(a.findViewById(R.id.layout_rank_more));
        View r = frag(RankFragment.class).getView();
        String myRank = String.valueOf(Data.rank(me));
        // The rank screen's top shows my rank, my points with thousands separators, and my nick.
        assertEquals(Arrays.asList(myRank, "포인트 " + new DecimalFormat("#,###").format(me.Point), me.MemNick),
                Arrays.asList(text(r, R.id.tv_rank), text(r, R.id.tv_point), text(r, R.id.et_mem_nick)));
        RecyclerView list = r.findViewById(R.id.rv_member_rank_card);
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() == 10);
        assertTrue(list.getChildAt(5).requestFocus());
        NestedScrollView container = r.findViewById(R.id.sv_container);
        container.scrollTo(0, container.getChildAt(0).getMeasuredHeight() - container.getMeasuredHeight());
        // One scroll to the bottom grows the list from 10 to 40 rows; my row is found at my rank
        // minus one, so it needs my rank to be 40 or less.
        waitFor(() -> list.getAdapter().getItemCount() == 40 && list.getChildCount() == 40);
        for (int i : new int[]{3, 10, 39}) assertEquals(String.valueOf(i + 1), text(list.getChildAt(i), R.id.tv_rank));
        assertEquals(me.MemNick, text(list.getChildAt(Data.rank(me) - 1), R.id.et_mem_nick));

        click(r.findViewById(R.id.layout_my_rank));
        View mine = frag(ProfileFragment.class).getView();
        waitFor(() -> me.MemNick.equals(text(mine, R.id.et_mem_nick)));
        assertEquals("순위 - " + myRank + "위", text(mine, R.id.tv_rank));
    }

    // ---- Rules: what a card that isn't mine offers, and a guest
    @Test
    public void anotherMembersCardShowsNoOwnerControlsAndAGuestIsAskedToLogIn() {
        Data.Member other = member("owner" + (++seq));
        Cards.Card c = Cards.add(other.MemNo, "theirs" + seq, "d", "Y");
        Words.addToCard(c.McNo, "apple");
        a = launch();
        click(a.findViewById(R.id.layout_sharecard_more));
        int at = names().indexOf(c.MyCardName);
        // Another member's card shows no popup menu in the list.
        assertEquals(View.GONE, row(list(), at + 1).findViewById(R.id.layout_popup_menu).getVisibility());
        openCard(at);
        waitFor(() -> words().equals(Arrays.asList("apple")));
        assertEquals(0, ((Toolbar) a.findViewById(R.id.toolbar_myword)).getMenu().size());
        View page = frag(MyWordListFragment.class).mView;
        assertEquals(View.GONE, page.findViewById(R.id.layout_show_info).getVisibility());
        View r = row(page.findViewById(R.id.lv_myword), 0);
        // The word row hides its menu, trash and reminder controls on a card that is not mine.
        for (int id : new int[]{R.id.layout_popup_menu, R.id.layout_trash, R.id.layout_isnotify}) assertEquals(View.GONE, r.findViewById(id).getVisibility());
        click(page.findViewById(R.id.layout_add_mycard));
        // A guest adding the card is asked to log in, and the card stays in no one's list.
        assertEquals(getString(R.string.str_login_confirm_msg), dialogText());
        assertTrue(c.lists.isEmpty());
    }

    // ---- Rules: the lock screen follows edits and deletes of its card
    @Test
    public void theLockScreenFollowsItsCardsNameAndWords() {
        Data.Member me = login("follower" + (++seq));
        Cards.Card c = Cards.add(me.MemNo, "only card", "d", "Y");
        for (String w : new String[]{"apple", "water"}) Words.addToCard(c.McNo, w);
        a = launch();
        LockScreenController lock = new LockScreenController(context());
        // Sets the only card's lock data; the stored word becomes water.
        lock.setLockScreenData(c.McNo, "", 2, null);
        waitFor(() -> "water".equals(lock.getLockScreenWord()));
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        click(screen.findViewById(R.id.layout_title));
        // With no other card, the lock screen's picker asks for a new card instead.
        assertEquals("새로운 단어장을 만드세요", toast());

        openMyCards();
        popup(row(list(), 1).findViewById(R.id.layout_popup_menu), R.id.item_mycard_edit);
        View edit = frag(MyCardEditFragment.class).mView;
        waitFor(() -> "only card".equals(text(edit, R.id.tv_mycard_name)));
        typeInDialog(edit.findViewById(R.id.tv_mycard_name), "renamed");
        // The next save answers Ret -1: the edit screen stays, and the lock data keeps the old
        // name.
        Backend.route("mycard/mycardinsert.asp", req -> Backend.json("Ret", -1, "McNo", c.McNo));
        try {
            click(edit.findViewById(R.id.btn_mycard_submit));
            settle();
        } finally {
            // The route is put back even if the failed save throws.
            CardApi.register();
        }
        assertEquals(1, all(MyCardEditFragment.class).size());
        assertEquals("only card", ((LockScreenEntry) new VocabDbHelper(context()).getLockScreenData(me.MemNo).get(0)).MyCardName);
        click(edit.findViewById(R.id.btn_mycard_submit));
        waitFor(() -> names().equals(Arrays.asList("renamed")));
        // The good save also renames the card in the lock-screen data in the local database.
        assertEquals("renamed", ((LockScreenEntry) new VocabDbHelper(context()).getLockScreenData(me.MemNo).get(0)).MyCardName);

        openCard(0);
        waitFor(() -> words().equals(Arrays.asList("water", "apple")));
        ListView lv = frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword);
        popup(row(lv, 0).findViewById(R.id.layout_popup_menu), R.id.item_del_word);
        // Deleting the lock-screen word moves the stored word to the card's other word.
        waitFor(() -> "apple".equals(lock.getLockScreenWord()));
        popup(row(lv, 0).findViewById(R.id.layout_popup_menu), R.id.item_del_word);
        // Deleting the last word clears the lock-screen card, and the list shows its empty view.
        waitFor(() -> lock.getLockScreenMcNo().isEmpty());
        assertEquals(View.VISIBLE, frag(MyWordListFragment.class).mView.findViewById(R.id.layout_mycardword_empty).getVisibility());
    }

    // ---- Rules: a word with a UK phonetic only shows no US phonetic left from the word before
    @Test
    public void theLockScreenShowsNoUsPhoneticLeftFromThePreviousWord() {
        Data.Member me = login("ukonly" + (++seq));
        Cards.Card c = Cards.add(me.MemNo, "uk", "d", "Y");
        for (String w : new String[]{"apple", "music"}) Words.addToCard(c.McNo, w);
        // music loses its US phonetic for this test; the finally puts it back, since Data is
        // shared with other tests.
        String us = Data.word("music").get("Phonetic").getAsString();
        Data.word("music").addProperty("Phonetic", "");
        try {
            a = launch();
            LockScreenController lockData = new LockScreenController(context());
            lockData.setLockScreenData(c.McNo, "", -2, null);
            waitFor(() -> c.McNo.equals(lockData.getLockScreenMcNo()));
            LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
            assertEquals("미 [ǽpl]", text(lock, R.id.tv_phonetic));
            click(lock.findViewById(R.id.layout_next));
            waitFor(() -> "music".equals(text(lock, R.id.tv_word)));
            // The US phonetic is blank after moving from apple to music, with nothing of apple's
            // left over.
            assertEquals("", text(lock, R.id.tv_phonetic));
        } finally {
            Data.word("music").addProperty("Phonetic", us);
        }
    }

    // ---- Rules: empty lists, a member without cards, and a card gone meanwhile
    @Test
    public void emptyListsNoCardsAndACardGoneMeanwhile() {
        Data.Member me = login("empty" + (++seq));
        Words.search(me.MemNo, "dog");
        a = launch();
        openMyCards();
        View none = frag(MyCardListFragment.class).mView.findViewById(R.id.layout_mycard_empty);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        back();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.item_notify_list, 0);
        View reminders = frag(NotifyListFragment.class).mView;
        waitFor(() -> reminders.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        back();

        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.history).getActionView());
        waitFor(() -> words().equals(Arrays.asList("dog")));
        popup(row(frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword), 0).findViewById(R.id.layout_popup_menu), R.id.item_add_word);
        // Adding a searched word with no card of one's own asks for a new card.
        assertEquals("새로운 단어장을 만드세요", toast());
        popup(row(frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword), 0).findViewById(R.id.layout_popup_menu), R.id.item_del_word);
        View page = frag(MyWordListFragment.class).mView;
        waitFor(() -> page.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        back();

        Cards.Card gone = Cards.add(me.MemNo, "gone soon", "d", "Y");
        openMyCards();
        assertEquals(Arrays.asList("gone soon"), names());
        // Deleted on the server after the list was shown: opening it brings a connection toast and
        // no word list.
        Cards.delete(gone, me.MemNo);
        list().performItemClick(null, 1, 1);
        assertEquals("연결이 원할하지 않습니다", toast());
        assertTrue(all(MyWordListFragment.class).isEmpty());
    }

    // ---- Rules: a search list finds a name with reserved characters and shows my own card's menu
    @Test
    public void aSearchFindsReservedCharactersAndShowsMyCardsMenu() {
        Data.Member me = login("rnb" + (++seq));
        // The name holds "&", which ends a query parameter if sent unencoded; the search must
        // still find this card alone.
        Cards.Card mine = Cards.add(me.MemNo, "R&B hits " + seq, "d", "Y");
        Cards.Card theirs = Cards.add(member("dj" + seq).MemNo, "theirs" + seq, "d", "Y");
        a = launch();
        click(a.findViewById(R.id.layout_sharecard_more));
        assertEquals(theirs.MyCardName, names().get(0));
        assertEquals(View.GONE, row(list(), 1).findViewById(R.id.layout_popup_menu).getVisibility());
        search(frag(MyCardListFragment.class).mView, mine.MyCardName);
        assertEquals(Arrays.asList(mine.MyCardName), names());
        // My own card shows its popup menu even in the members' list.
        assertEquals(View.VISIBLE, row(list(), 1).findViewById(R.id.layout_popup_menu).getVisibility());
    }

    // ---- Rules: a failed ranking or profile card list closes its progress dialog
    @Test
    public void failedRankAndProfileCardRequestsCloseTheirDialogs() {
        Data.Member me = login("unlucky" + (++seq));
        a = launch();
        sync(me);
        try {
            // The ranking request fails; once it settles, the progress dialog must be closed, not
            // left showing.
            failing("member/memberranklist.asp");
            click(a.findViewById(R.id.layout_rank_more));
            View r = frag(RankFragment.class).getView();
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            CardApi.register();
            // The same for the profile's card list, opened from my rank row.
            failing("mycard/mycardlist.asp");
            click(r.findViewById(R.id.layout_my_rank));
            frag(ProfileFragment.class);
            settle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            CardApi.register();
        }
    }

    // ---- helpers

    private static Data.Member member(String nick) {
        // Made under the Backend lock, as login does, but not logged in on the device.
        synchronized (Backend.class) {
            Data.Member m = Data.newMember();
            m.MemNick = nick;
            return m;
        }
    }

    /** The session sync a login ends with: the member's profile stored on the device. */
    private static void sync(Data.Member m) {
        new UserSession(context()).sync();
        // The sync is done once the member's nick is stored in the "setting" prefs.
        waitFor(() -> m.MemNick.equals(context().getSharedPreferences("setting", 0).getString("MemNick", "")));
    }

    private void openMyCards() {
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.myword).getActionView());
        // Returns once the card list fragment has a view.
        frag(MyCardListFragment.class);
    }

    /** The words of the shown word list. */
    private List<String> words() {
        ListView lv = frag(MyWordListFragment.class).mView.findViewById(R.id.lv_myword);
        List<String> out = new ArrayList<>();
        // An empty list while the view or its adapter is not set up yet.
        if (lv == null || lv.getAdapter() == null) return out;
        // Read from the adapter, not the laid-out rows, so every loaded word is included.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(((LockScreenEntry) lv.getAdapter().getItem(i)).Word);
        return out;
    }

    /** Puts the window in touch mode, as the user's first tap does on a device. */
    private void touchMode() {
        try {
            // getViewRootImpl and ensureTouchModeLocally are hidden framework members, so both are
            // reached by reflection; a missing one fails the test as an AssertionError.
            Object root = View.class.getMethod("getViewRootImpl").invoke(a.getWindow().getDecorView());
            java.lang.reflect.Method m = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
            m.setAccessible(true);
            m.invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The service of this class started last. */
    private static Intent startedService(Class<?> cls) {
        Intent found = null;
        // Drains the recorded service starts and keeps the last one of the class; none fails the
        // test.
        for (Intent i; (i = shadowOf((Application) context()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull(found);
        return found;
    }

    /** Turns the screen on at this local hour; the activity the receiver started, if any. */
    private static Intent screenOn(int hour) {
        // Worked: for hour 12 with the UTC hour at 20, (12 - 20) % 24 is -8, plus 24 is 16, % 24
        // is 16; over 12 it becomes -8, so the zone is GMT-8 and the local hour is 12.
        int offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        while (shadowOf((Application) context()).getNextStartedActivity() != null) ;
        context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        return shadowOf((Application) context()).getNextStartedActivity();
    }

    /** The entries of the shown list dialog. */
    private static List<String> items() {
        ListView lv = dialog().getListView();
        List<String> out = new ArrayList<>();
        // Entries are read through toString() of the adapter's items.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getItem(i).toString());
        return out;
    }

    private <T extends Fragment> List<T> all(Class<T> cls) {
        List<T> out = new ArrayList<>();
        collect(a.getSupportFragmentManager(), cls, out);
        return out;
    }

    /** The card-view page now shown. */
    private MyWordCardFragment card(ViewPager pager) {
        for (Fragment f : frag(MyWordListFragment.class).getChildFragmentManager().getFragments()) {
            // The pager keeps neighbour pages as child fragments; the one whose mPosition is the
            // current item is shown.
            if (f instanceof MyWordCardFragment && ((MyWordCardFragment) f).mPosition == pager.getCurrentItem()) return (MyWordCardFragment) f;
        }
        throw new AssertionError("no card page");
    }

    /** Opens the card at this index of the shown card list. */
    private void openCard(int index) {
        ListView lv = list();
        waitFor(() -> lv.getCount() > index + 1);
        // Position index + 1 skips the header row; the wait above makes sure the row exists.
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
        // Skips the dialog's title when the first text is the title "안내", so the message is
        // returned either way.
        return t.get(t.get(0).equals("안내") ? 1 : 0);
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
        // Ready once the first card row is in (count above the header) or the empty view shows.
        waitFor(() -> lv.getCount() > 1 || frag(MyCardListFragment.class).mView.findViewById(R.id.layout_mycard_empty).getVisibility() == View.VISIBLE);
        // The wrapped adapter holds the cards alone, without header rows, and its rows are built
        // without recycling, so every loaded card is read.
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
        // Scrolls the row into view and lets 100 ms of layout run; the child index is its position
        // minus the first visible position.
        waitFor(() -> lv.getCount() > position);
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
            // The newest is the last found in depth-first order over the child managers, and it
            // must have a view.
            return !out.isEmpty() && out.get(out.size() - 1).getView() != null;
        });
        return out.get(out.size() - 1);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> cls, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            // Fragments not added, such as removed ones still listed, are skipped.
            if (!f.isAdded()) continue;
            if (cls.isInstance(f)) out.add(cls.cast(f));
            collect(f.getChildFragmentManager(), cls, out);
        }
    }

    private static void click(View v) {
        // 0.7 s of main-looper time passes before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // A switch's performClick toggles it but reports false when it has no click listener, so a
        // CompoundButton counts as clicked either way.
        assertTrue(v.performClick() || v instanceof android.widget.CompoundButton);
        idle();
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String s = text(ShadowToast.getLatestToast().getView(), R.id.toastMsg);
        // Reset after reading, so the next call waits for a new toast instead of this one.
        ShadowToast.reset();
        return s;
    }

    private static AlertDialog dialog() {
        Dialog[] d = new Dialog[1];
        // Waits for the latest dialog to be a showing AlertDialog.
        waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && d[0].isShowing());
        return (AlertDialog) d[0];
    }

    /** Picks an entry of the shown list dialog. */
    private static void pickItem(int which) {
        // Lets the calls made so far finish first, so the dialog they open is present.
        settle();
        // The newest shown list dialog: an earlier test's screen may still pop up a dialog of its own.
        ListView[] list = new ListView[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && list[0] == null; i--) {
                Dialog d = shown.get(i);
                if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) list[0] = ((AlertDialog) d).getListView();
            }
            return list[0] != null;
        });
        ListView items = list[0];
        // Clicks the entry's laid-out row view at its position, with the position as id.
        items.performItemClick(items.getChildAt(which), which, which);
        idle();
    }

    /** Taps the view, types into the dialog's field and confirms it. */
    private static void typeInDialog(View v, String text) {
        click(v);
        typeInDialog(text);
    }

    private static void typeInDialog(String text) {
        AlertDialog d = dialog();
        // The first EditText found depth-first in the dialog gets the text.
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
            // The attached popup window is found by its decor view's class name; the last match in
            // the window manager's list wins.
            if (v.isAttachedToWindow() && v.getClass().getName().contains("PopupDecorView")) menu = findList(v);
        }
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Picks the item whose menu id matches, passing that id as the click id; an id not
                // in the menu fails.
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
