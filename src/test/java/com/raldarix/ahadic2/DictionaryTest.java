/*
 * Robolectric tests drive the dictionary screens of MainActivity through their real views. Each
 * test types or submits a word in the home fragment's search box, waits for the resulting fragment
 * or entry view, then checks texts, visibilities, spans, dialogs, toasts, media players, started
 * activities and services. The helpers at the bottom wrap taps (advancing the main looper past the
 * tap guard first), searches, fragment lookup through nested fragment managers, view-tree searches
 * and the clipboard pop-up's window. Several tests log members in and read stored words or cards
 * back through Words and Cards, to prove that UI actions were persisted and not just displayed.
 */
package com.raldarix.ahadic2;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.base.HomeFragment;
import app.base.BaseWebFragment;
import app.dictionary.CollinsFragment;
import app.dictionary.DaumFragment;
import app.dictionary.GoogleFragment;
import app.dictionary.NaverFragment;
import backend.Cards;
import backend.Data;
import backend.Words;
import dic.DicListFragment;
import dic.DicNotFoundFragment;
import dic.DicSimilarFragment;
import dic.view.DicViewFragment;
import dictionary.ui.DictionaryFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dictionary: suggestions, search, the entry view, web tabs, recent searches, the pop-up and services. */
public class DictionaryTest extends AppTest {
    /**
     * Base for the pronunciation URLs: "mp3/us/" or "mp3/uk/" plus the word's file name is
     * appended. ShadowMediaPlayer is primed with these exact strings, and the test asserts the
     * players' data sources equal them.
     */
    private static final String HOST = "https://www.wordbook.example:441/";

    /**
     * MainActivity.IsFront is static and outlives each test's activity, so it is cleared before
     * every test and no test inherits the value left by the previous one.
     */
    @Before
    public void reset() {
        MainActivity.IsFront = false;
    }

    // ---- 1. Suggestions
    @Test
    public void suggestionsStartWithTheTextHighlightedAndClearingHidesThem() {
        MainActivity a = launch();
        HomeFragment home = HomeFragment.fragment;
        // The box is tapped before text is set. The suggestion layout is awaited rather than
        // checked at once, because the list appears only after the text change is handled.
        click(home.mSearchTextEdit);
        home.mSearchTextEdit.setText("car");
        View auto = a.findViewById(R.id.LayoutAutoList);
        waitFor(() -> auto.getVisibility() == View.VISIBLE);
        ListView list = a.findViewById(R.id.AutoList);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with a null convertView, so the test reads what the
            // adapter renders without depending on the ListView's own layout pass.
            TextView word = list.getAdapter().getView(i, null, list).findViewById(R.id.word);
            words.add(word.getText().toString());
            Spanned s = (Spanned) word.getText();
            ForegroundColorSpan[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
            // Each suggestion must carry exactly one ForegroundColorSpan, in opaque ARGB
            // 0xFF059ADE, over the typed prefix. For "careful" the span runs from 0 to 3 and
            // covers "car".
            assertEquals(1, spans.length);
            assertEquals(0xFF059ADE, spans[0].getForegroundColor());
            assertEquals("car", s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
        }
        // Both the matches and their order are fixed: the exact word comes first, then the longer
        // words.
        assertEquals(Arrays.asList("car", "care", "careful", "carry"), words);

        // Emptying the box hides both the suggestion layout and the clear button, with no wait in
        // between.
        home.mSearchTextEdit.setText("");
        assertEquals(View.GONE, auto.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ib_searchtext_clear).getVisibility());
    }

    // ---- 2. Search: one entry
    @Test
    public void aWordWithOneEntryOpensTheEntryView() {
        launch();
        View v = search("big");
        assertEquals("big", text(v, R.id.tv_word));
        // Runs of whitespace collapse to one space, so line breaks between the numbered senses
        // don't matter; only the first sense and the last, fourth, sense are pinned.
        String mean = text(v, R.id.tv_mean).replaceAll("\\s+", " ");
        assertTrue(mean, mean.startsWith("① 큰 ") && mean.endsWith("④ 많은"));
        assertEquals("미 [big]", text(v, R.id.tv_phonetic));
        assertEquals("영 [big]", text(v, R.id.tv_phonetic_uk));
        assertEquals("빅", text(v, R.id.tv_phonetic_kor));
        assertEquals("a", text(v, R.id.tv_wc));
        assertEquals("They live in a big house.", text(v, R.id.tv_example));
        // The helper texts flattens the table into its cells in view order, so each label is
        // followed by its words.
        assertEquals(Arrays.asList("유의어", "large", "huge", "반의어", "small", "little"), texts(v.findViewById(R.id.table_prototype_nym)));
        assertEquals(Arrays.asList("비교급", "bigger", "최상급", "biggest"), texts(v.findViewById(R.id.table_conjug)));
        assertEquals(View.GONE, v.findViewById(R.id.layout_image).getVisibility());

        // For an inflected form, the table shows the base form under its label, and the
        // conjugation layout is hidden entirely.
        View went = search("went");
        assertEquals(Arrays.asList("기본형", "go"), texts(went.findViewById(R.id.table_prototype_nym)));
        assertEquals(View.GONE, went.findViewById(R.id.layout_conjug).getVisibility());

        View dog = search("dog");
        assertEquals(View.VISIBLE, dog.findViewById(R.id.layout_image).getVisibility());
        // Each of the first three image views is awaited in turn, because drawables arrive after
        // the entry shows. The fourth stays empty, so "dog" shows exactly three images.
        for (int id : new int[]{R.id.civ_image_1, R.id.civ_image_2, R.id.civ_image_3}) {
            waitFor(() -> ((ImageView) dog.findViewById(id)).getDrawable() != null);
        }
        assertNull(((ImageView) dog.findViewById(R.id.civ_image_4)).getDrawable());
    }

    // ---- 2. Search: list, similar words, nothing
    @Test
    public void severalMatchesSimilarWordsAndNothingEachOpenTheirPage() {
        launch();
        submit("polish");
        DicListFragment list = waitForFragment(DicListFragment.class);
        ListView rows = list.mView.findViewById(R.id.lv_dic_list);
        // Row 1 of the two awaited rows is the capitalised "Polish"; clicking that position opens
        // its own entry, not the one for "polish".
        waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Polish", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.word)).getText().toString());
        rows.performItemClick(null, 1, 1);
        View polish = entryView("Polish");
        assertTrue(text(polish, R.id.tv_mean).startsWith("① 폴란드의"));

        submit("aple");
        DicSimilarFragment similar = waitForFragment(DicSimilarFragment.class);
        ListView words = similar.mView.findViewById(R.id.lv_dic_similar);
        // The similar-word adapter's items are the suggested words themselves, in the order
        // offered.
        assertEquals(Arrays.asList("apple", "apply"), Arrays.asList(words.getAdapter().getItem(0), words.getAdapter().getItem(1)));
        words.performItemClick(null, 1, 1);
        assertEquals("apply", text(entryView("apply"), R.id.tv_word));

        submit("zzzzzz");
        DicNotFoundFragment none = waitForFragment(DicNotFoundFragment.class);
        // The not-found text embeds the submitted word inside quotes.
        assertEquals("'zzzzzz'에 대한 검색결과가 없어요", text(none.mView, R.id.tv_not_found));
    }

    // ---- 3. Links
    @Test
    public void baseFormAndSynonymLinksOpenThatWordsEntry() {
        // The login happens before launch, so every search below is recorded for m.MemNo.
        Data.Member m = login("linker");
        launch();
        View went = search("went");
        // findText finds the TextView whose text is exactly "go"; tapping it opens the entry for
        // "go", whose conjugation table lists three forms.
        click(findText(went.findViewById(R.id.table_prototype_nym), "go"));
        View go = entryView("go");
        assertEquals(Arrays.asList("과거", "went", "과거분사", "gone", "현재분사", "going"), texts(go.findViewById(R.id.table_conjug)));

        View big = search("big");
        click(findText(big.findViewById(R.id.table_prototype_nym), "huge"));
        View huge = entryView("huge");
        click(findText(huge.findViewById(R.id.table_prototype_nym), "large"));
        entryView("large");
        // Only what came from the search box counts as searched; links are looked up with IsSearch=N.
        List<String> searched = new ArrayList<>();
        // "go", "huge" and "large" were reached through links, so only the two boxed searches
        // remain, in the order Words.searched returns them.
        for (Words.MyWord w : Words.searched(m.MemNo)) searched.add(w.Word);
        assertEquals(Arrays.asList("big", "went"), searched);
    }

    // ---- 4. Pronunciation
    @Test
    public void speakersPlayTheUsAndUkFiles() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener collects shadows in creation order, so index 0 is the first speaker tap, 1
        // the second and 2 the third.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (String url : new String[]{HOST + "mp3/us/apple.mp3", HOST + "mp3/uk/apple.mp3"}) {
            // MediaInfo(800, 0) gives an 800 ms track with no preparation delay, so playback ends
            // within the one second idled below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(800, 0));
        }
        launch();
        View v = search("apple");
        click(v.findViewById(R.id.layout_phonetic_pron_us));
        click(v.findViewById(R.id.layout_phonetic_pron_uk));
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(HOST + "mp3/us/apple.mp3"), players.get(0).getDataSource());
        assertEquals(DataSource.toDataSource(HOST + "mp3/uk/apple.mp3"), players.get(1).getDataSource());
        assertTrue(players.get(1).isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After idling 1 s past the 800 ms length, the UK player has reached END, the state a
        // released MediaPlayer is in.
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        // From now on, setting this URL as the data source throws IOException; the third player
        // must still finish in END rather than stay open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(HOST + "mp3/us/apple.mp3"), new java.io.IOException("no stream"));
        click(v.findViewById(R.id.layout_phonetic_pron_us));
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
        assertTrue(answersAudio(HOST + "mp3/us/apple.mp3") && answersAudio(HOST + "mp3/uk/apple.mp3"));
    }

    // ---- 5. Memo
    @Test
    public void memoIsAddedEditedAndDeletedAndNeedsALogin() {
        MainActivity a = launch();
        View v = search("apple");
        // While logged out, the memo tap only asks for a login; the positive button starts
        // LoginActivity.
        click(v.findViewById(R.id.layout_memo));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(a.getString(R.string.str_login_confirm_msg)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(com.raldarix.ahadic2.login.LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The member logs in under the already shown view v, and the next memo tap opens the
        // editor without a new search.
        Data.Member m = login("memo");
        click(v.findViewById(R.id.layout_memo));
        // A new memo starts from an empty field; writeMemo asserts the pre-filled text before
        // replacing it.
        writeMemo("", "sweet fruit");
        waitFor(() -> v.findViewById(R.id.layout_my_memo).getVisibility() == View.VISIBLE);
        assertEquals("sweet fruit", text(v, R.id.tv_memo));
        // Once a memo exists, the add-memo row hides and the my-memo row shows. After deletion the
        // two swap back.
        assertEquals(View.GONE, v.findViewById(R.id.layout_memo).getVisibility());

        click(v.findViewById(R.id.layout_my_memo));
        writeMemo("sweet fruit", "red fruit");
        // Both the stored memo and the shown text are awaited, since either may update after the
        // other.
        waitFor(() -> "red fruit".equals(Words.get(m.MemNo, "apple").Memo) && "red fruit".equals(text(v, R.id.tv_memo)));
        // A fresh search shows the edited memo, proving it came from storage.
        View again = search("apple");
        assertEquals("red fruit", text(again, R.id.tv_memo));
        click(again.findViewById(R.id.iv_trash));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.findViewById(R.id.layout_memo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.layout_my_memo).getVisibility());
        // Deletion stores an empty string, not null.
        assertEquals("", Words.get(m.MemNo, "apple").Memo);
    }

    // ---- 6. Reminder switch
    @Test
    public void reminderSwitchIsStoredAndShownAgain() {
        Data.Member m = login("notify");
        launch();
        SwitchCompat sw = search("water").findViewById(R.id.sc_isnotify);
        // A word the member has never flagged starts with the switch off; IsNotify holds "Y" or
        // "N".
        assertFalse(sw.isChecked());
        sw.performClick();
        waitFor(() -> Words.get(m.MemNo, "water").IsNotify.equals("Y"));
        // Each new search rebuilds the switch from the stored flag, so the check confirms
        // persistence.
        SwitchCompat again = search("water").findViewById(R.id.sc_isnotify);
        assertTrue(again.isChecked());
        again.performClick();
        waitFor(() -> Words.get(m.MemNo, "water").IsNotify.equals("N"));
        assertFalse(((SwitchCompat) search("water").findViewById(R.id.sc_isnotify)).isChecked());
    }

    // ---- 7. Add the word to a card
    @Test
    public void wordGoesIntoOneOfTheMembersOwnCards() {
        Data.Member other = login("other");
        // Card "theirs" belongs to another member and is followed by m, so the picker must still
        // offer only m's own card. pickCard asserts a single item.
        Cards.Card theirs = Cards.add(other.MemNo, "Their card", "d", "Y");
        Data.Member m = login("carder");
        Cards.Card mine = Cards.add(m.MemNo, "My card", "d", "Y");
        Cards.follow(theirs, m.MemNo);
        launch();
        View v = search("book");
        click(v.findViewById(R.id.layout_add_mycard));
        assertEquals("단어장에 추가됐어요", pickCard("My card"));
        // The word is stored under the card's McNo.
        assertEquals(Arrays.asList("book"), Words.cardWords(mine.McNo));
        click(v.findViewById(R.id.layout_add_mycard));
        // Adding the same word to the same card again yields the already-added toast, not a
        // duplicate.
        assertEquals("이미 추가된 단어에요", pickCard("My card"));

        // A member with no cards replaces the login under the same view. The tap then shows a
        // toast asking for a new card instead of a picker.
        login("nocards");
        click(v.findViewById(R.id.layout_add_mycard));
        waitFor(() -> "새로운 단어장을 만드세요".equals(toast()));
    }

    // ---- 8. Other dictionaries
    @Test
    public void webTabsLoadTheWordsPage() {
        launch();
        submit("give up");
        // Page 0 of the pager is the app's own entry and pages 1 to 4 are the web tabs, so page i
        // matches urls[i - 1] and tabs[i - 1].
        DictionaryFragment dic = waitForFragment(DictionaryFragment.class);
        // The space in "give up" appears as "+" in every URL, and each URL is compared character
        // for character.
        String[] urls = {
                "http://m.endic.naver.com/search.nhn?searchOption=all&query=give+up",
                "http://m.engdic.daum.net/search.do?dic=all&q=give+up",
                "https://www.collinsdictionary.com/dictionary/english/give+up",
                "https://www.google.co.kr/search?q=give+up&rlz=1C1OPRB_en&biw=480&bih=800&source=lnms&tbm=isch&sa=X&ved=0ahUKEwjtp43Y0pTLAhXG5KYKHQwqA2UQ_AUIBigB"};
        Class<?>[] tabs = {NaverFragment.class, DaumFragment.class, CollinsFragment.class, GoogleFragment.class};
        for (int i = 1; i <= 4; i++) {
            dic.mViewPager.setCurrentItem(i);
            idle();
            BaseWebFragment tab = (BaseWebFragment) dic.getCurrentFragment();
            assertTrue(tabs[i - 1].isInstance(tab));
            // The URL last loaded by the tab's WebView shows which page the tab requested after
            // selection and idling.
            assertEquals(urls[i - 1], shadowOf(tab.mWebView).getLastLoadedUrl());
        }
    }

    // ---- 9. Recent searches
    @Test
    public void recentSearchesShowOnTheEmptyBoxAndOneCanBeRemoved() {
        Data.Member m = login("recent");
        MainActivity a = launch();
        search("apple");
        search("big");
        search("car");
        HomeFragment home = HomeFragment.fragment;
        // Clearing and then tapping the empty box shows the recent list instead of suggestions.
        click(a.findViewById(R.id.ib_searchtext_clear));
        click(home.mSearchTextEdit);
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutPastList).getVisibility());
        ListView past = a.findViewById(R.id.PastList);
        // rows flattens each row into a word and a meaning, newest search first, so "car" leads.
        assertEquals(Arrays.asList("car", "자동차", "big", "큰", "apple", "사과"), rows(past));

        // Row 1 is "big"; its remove button is tapped.
        click(past.getAdapter().getView(1, null, past).findViewById(R.id.layout_past_remove));
        waitFor(() -> past.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("car", "자동차", "apple", "사과"), rows(past));
        // Removal shrinks the local list in mDbHelper and also clears the member's Searched flag
        // for the word in Words.
        assertEquals(2, a.mDbHelper.getPast().size());
        assertFalse(Words.get(m.MemNo, "big").Searched);
    }

    // ---- 10. Clipboard pop-up
    @Test
    public void copiedWordShowsThePopUpWhoseSearchButtonOpensTheApp() {
        // Overlay permission is granted so the service may add its pop-up window.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = launch(launchIntent());
        PopDicService service = startPopDic(main.get());
        // The main activity is paused because a copy made while it is resumed shows nothing, as
        // the last test checks.
        main.pause();

        // A capitalised copy is looked up and shown in lower case.
        copy("Apple");
        View popup = waitForPopup();
        assertEquals("apple", text(popup, R.id.tv_word));
        assertEquals("사과", text(popup, R.id.tv_mean_simple));
        click(popup.findViewById(R.id.popup_close));
        assertNull(popup());

        // Neither a repeat of "Apple" nor a Korean phrase produces a pop-up.
        copy("Apple");
        copy("사과나무");
        idle();
        assertNull(popup());

        // A second copy while the first lookup runs: only the second word's pop-up shows.
        copy("dog");
        copy("cat");
        // settle lets both lookups finish before the check, so a late result for "dog" would show
        // up here.
        settle();
        assertEquals("cat", text(popup(), R.id.tv_word));
        click(popup().findViewById(R.id.popup_close));
        assertNull(popup());

        // The spaces around the word are trimmed before lookup and in the extra handed to
        // MainActivity.
        copy("  big ");
        click(waitForPopup().findViewById(R.id.popup_search));
        assertNull(popup());
        // The service, not an activity, starts MainActivity, so the start is recorded on the
        // Application's shadow.
        Intent open = shadowOf((android.app.Application) context()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CLIPBOARD", open.getStringExtra("Kind"));
        assertEquals("big", open.getStringExtra("ClipboardWord"));
        // Launching with that intent opens the word's entry directly, with no submit.
        launch(open);
        assertEquals("big", text(entryView("big"), R.id.tv_word));

        // The "stop_service" action, with startId 2, makes the service stop itself; later copies
        // then produce no pop-up.
        service.onStartCommand(new Intent(context(), PopDicService.class).setAction("stop_service"), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        copy("car");
        idle();
        assertNull(popup());
    }

    // ---- 11. Services at start and at boot
    @Test
    public void splashAndBootStartTheSwitchedOnServices() {
        ShadowSettings.setCanDrawOverlays(true);
        // With LockScreen on, the splash starts both services, the pop-up service first.
        context().getSharedPreferences("setting", 0).edit().putBoolean("LockScreen", true).commit();
        MainActivity a = launch();
        // MainActivity starts SplashActivity first; the splash is built from that very intent.
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Idling 1600 ms lets the splash's delayed step run, which starts the services and
        // finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // startedServices drains the queue, so each later check sees only the services started
        // since.
        assertEquals(Arrays.asList(PopDicService.class.getName() + " start_service", LockScreenService.class.getName() + " start_service"), startedServices());
        assertTrue(s.isFinishing());

        context().getSharedPreferences("setting", 0).edit().putBoolean("LockScreen", false).commit();
        // With LockScreen off, the boot broadcast starts only the pop-up service.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Arrays.asList(PopDicService.class.getName() + " start_service"), startedServices());

        context().getSharedPreferences("setting", 0).edit().putBoolean("Clipboard", false).commit();
        // With the Clipboard setting off, launching MainActivity starts no activity at all.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    // ---- 12. The ad area
    @Test
    public void adAreaShowsOnTheDictionaryTabOnlyAndNeverForRemoveAdOrAClipboardWord() {
        MainActivity a = launch();
        search("big");
        DictionaryFragment dic = waitForFragment(DictionaryFragment.class);
        View ad = a.findViewById(R.id.layout_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Page 2 hides the ad area and page 0 shows it again, so visibility follows the selected
        // page.
        dic.mViewPager.setCurrentItem(2);
        idle();
        assertEquals(View.GONE, ad.getVisibility());
        dic.mViewPager.setCurrentItem(0);
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());

        // The same extras the pop-up sends open the entry with the ad area hidden.
        Intent clip = new Intent(context(), MainActivity.class).putExtra("Kind", "CLIPBOARD").putExtra("ClipboardWord", "big");
        MainActivity c = launch(clip).get();
        entryView("big");
        assertEquals(View.GONE, c.findViewById(R.id.layout_ad).getVisibility());

        // With BillingRemoveAd set to "Y", the ad stays hidden even after moving back to page 0.
        context().getSharedPreferences("setting", 0).edit().putString("BillingRemoveAd", "Y").commit();
        MainActivity paid = launch();
        search("big");
        DictionaryFragment d2 = waitForFragment(DictionaryFragment.class);
        d2.mViewPager.setCurrentItem(1);
        idle();
        d2.mViewPager.setCurrentItem(0);
        idle();
        assertEquals(View.GONE, paid.findViewById(R.id.layout_ad).getVisibility());
    }

    // ---- Rules and error paths

    @Test
    public void loggedOutEntryOffersLoginForReminderAndCardsAndShowsOnlyWhatTheEntryHas() {
        MainActivity a = launch();
        View v = search("kimchi");
        // No UK phonetic or file: the UK row is hidden; a Mean equal to MeanSimple shows once.
        assertEquals(View.GONE, v.findViewById(R.id.layout_phonetic_pron_uk).getVisibility());
        assertEquals("미 [kímtʃi]", text(v, R.id.tv_phonetic));
        assertEquals("① 김치", text(v, R.id.tv_mean));
        SwitchCompat sw = v.findViewById(R.id.sc_isnotify);
        // While logged out, the switch stays off and a login confirmation appears instead of a
        // stored change.
        sw.performClick();
        assertFalse(sw.isChecked());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(a.getString(R.string.str_login_confirm_msg)));
        click(v.findViewById(R.id.layout_add_mycard));
        // The card tap while logged out gives a toast rather than a dialog.
        assertEquals("로그인을 하셔야 합니다.", toast());

        View water = search("water");
        // '|' marks the accented syllable and ',' reads "또는".
        Spanned kor = (Spanned) ((TextView) water.findViewById(R.id.tv_phonetic_kor)).getText();
        assertEquals("워터 또는 워러", kor.toString());
        List<String> accents = new ArrayList<>();
        // RelativeSizeSpans with a factor above 1 mark the accented syllables; "워터 또는 워러" has two,
        // each covering "워".
        for (android.text.style.RelativeSizeSpan r : kor.getSpans(0, kor.length(), android.text.style.RelativeSizeSpan.class)) {
            if (r.getSizeChange() > 1) accents.add(kor.subSequence(kor.getSpanStart(r), kor.getSpanEnd(r)).toString());
        }
        assertEquals(Arrays.asList("워", "워"), accents);
    }

    @Test
    public void suggestionsKeepTheLastListWhenNothingMatchesAndTheRecentListKeepsTenWords() {
        MainActivity a = launch();
        HomeFragment home = HomeFragment.fragment;
        click(home.mSearchTextEdit);
        home.mSearchTextEdit.setText("appl");
        ListView list = a.findViewById(R.id.AutoList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // "applz" matches nothing, yet the list keeps the three rows from "appl" and stays
        // visible.
        home.mSearchTextEdit.setText("applz");
        idle();
        // idle and then settle give any pending filter result time to land before the count is
        // read.
        settle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutAutoList).getVisibility());

        // After twelve adds the newest-first list is w11 down to w0; only ten are kept, w11 to w2.
        // Re-adding w5 moves it to the front without a duplicate, giving w5, w11 to w6, then w4 to
        // w2.
        for (int i = 0; i < 12; i++) a.mDbHelper.addPast("w" + i, "m" + i);
        a.mDbHelper.addPast("w5", "again");
        List<String> words = new ArrayList<>();
        for (Object e : a.mDbHelper.getPast()) words.add(((app.model.PastSearchEntry) e).Word);
        assertEquals(Arrays.asList("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2"), words);
    }

    @Test
    public void popUpTrimsAndCutsTheTextAndSkipsUnknownWordsAndCopiesInsideTheApp() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = launch(launchIntent());
        startPopDic(main.get());
        main.pause();

        // The surrounding newlines and spaces are trimmed before lookup.
        copy("\n carry \n");
        assertEquals("carry", text(waitForPopup(), R.id.tv_word));
        // A word the dictionary doesn't know shows no pop-up.
        copy("zzzz");
        settle();
        assertNull(popup());

        // The string is "dog", 77 spaces (the NUL chars are replaced), then "tail", which starts
        // at index 80. The pop-up shows the meaning for "dog", so the text is cut and trimmed to
        // that word.
        String cut = "dog" + new String(new char[77]).replace('\0', ' ') + "tail";
        // While the app is resumed, a copy shows no pop-up; after pausing, the same text does.
        main.resume();
        copy(cut);
        idle();
        assertNull(popup());
        main.pause();
        copy(cut);
        View popup = waitForPopup();
        assertEquals("개", text(popup, R.id.tv_mean_simple));
        click(popup.findViewById(R.id.popup_close));
        assertNull(popup());
    }

    // ---- helpers

    /** A tap, past the app's 600 ms double-tap guard. */
    private static void click(View v) {
        // The looper first advances 700 ms, past the 600 ms guard, so taps made in quick
        // succession aren't swallowed. assertTrue requires the view to have a click listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(v.performClick());
        idle();
    }

    /** Searches the word from the home box and returns its entry view. */
    private static View search(String word) {
        submit(word);
        return entryView(word);
    }

    /** Types the word in the home search box and presses the keyboard's search key. */
    private static void submit(String word) {
        HomeFragment home = HomeFragment.fragment;
        home.mSearchTextEdit.setText(word);
        // onEditorAction with IME_ACTION_SEARCH stands in for the keyboard's search key; idling
        // then lets the resulting navigation run.
        home.mSearchTextEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The shown entry view of the word, once loaded. */
    private static View entryView(String word) {
        // The one-element array lets the lambda hand its match back out of the inherited waitFor.
        View[] found = new View[1];
        waitFor(() -> {
            for (DicViewFragment f : all(DicViewFragment.class)) {
                View v = f.mView;
                // A view counts only once its layout_dic_view is visible and its word matches
                // exactly. The loop doesn't stop at a match, so with several matching fragments
                // the last one traversed wins.
                if (v != null && v.findViewById(R.id.layout_dic_view).getVisibility() == View.VISIBLE
                        && word.contentEquals(((TextView) v.findViewById(R.id.tv_word)).getText())) found[0] = v;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns the last match in the depth-first order collect produces, after waiting until at
     * least one is added.
     */
    private static <T extends Fragment> T waitForFragment(Class<T> cls) {
        waitFor(() -> !all(cls).isEmpty());
        List<T> list = all(cls);
        return list.get(list.size() - 1);
    }

    private static <T extends Fragment> List<T> all(Class<T> cls) {
        List<T> out = new ArrayList<>();
        // With no current MainActivity.activity the list is empty, and waitForFragment keeps
        // waiting.
        if (MainActivity.activity != null) collect(MainActivity.activity.getSupportFragmentManager(), cls, out);
        return out;
    }

    /**
     * Walks the fragment tree depth first through each child manager. Fragments that aren't added
     * are skipped along with their children.
     */
    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> cls, List<T> out) {
        for (Fragment f : fm.getFragments()) {
            if (!f.isAdded()) continue;
            if (cls.isInstance(f)) out.add(cls.cast(f));
            collect(f.getChildFragmentManager(), cls, out);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when none does.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Like findText but matches by view class, and the root itself can be the match; returns the
     * first found or null.
     */
    private static <T extends View> T findType(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = findType(((ViewGroup) root).getChildAt(i), cls);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void writeMemo(String shown, String memo) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The memo dialog is expected to hold a single EditText, the first one found in its decor
        // view.
        EditText input = findType(d.getWindow().getDecorView(), EditText.class);
        assertEquals(shown, input.getText().toString());
        input.setText(memo);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String toast() {
        // The app's toasts use a custom view, so the message is read from R.id.toastMsg; null
        // before any toast.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.toastMsg);
    }

    /** Waits for the card picker, checks it offers only that card, picks it and returns the toast. */
    private static String pickCard(String name) {
        Dialog[] picker = new Dialog[1];
        // The latest dialog may still be an earlier one, so the wait continues until an
        // AlertDialog with a list is showing.
        waitFor(() -> (picker[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog
                && ((AlertDialog) picker[0]).getListView() != null && picker[0].isShowing());
        ListView items = ((AlertDialog) picker[0]).getListView();
        assertEquals(1, items.getAdapter().getCount());
        assertEquals(name, items.getAdapter().getItem(0).toString());
        // Toasts are reset so the wait sees only the toast caused by this pick.
        ShadowToast.reset();
        items.performItemClick(null, 0, 0);
        waitFor(() -> toast() != null);
        return toast();
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tv_word));
            out.add(text(row, R.id.tv_mean));
        }
        return out;
    }

    /** The services started since the last call, as "class action". */
    private static List<String> startedServices() {
        List<String> out = new ArrayList<>();
        // Each call pops one recorded start, so the loop empties the queue and the next call sees
        // only newer starts.
        for (Intent i; (i = shadowOf((android.app.Application) context()).getNextStartedService()) != null; ) {
            out.add(i.getComponent().getClassName() + " " + i.getAction());
        }
        return out;
    }

    /** Starts PopDicService as the splash does when the clipboard setting is on. */
    private static PopDicService startPopDic(MainActivity a) {
        // The intent that started the splash comes from the main activity; building the splash and
        // idling 1600 ms makes it start the service.
        Intent splash = shadowOf(a).getNextStartedActivity();
        assertNotNull(splash);
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent start = shadowOf((android.app.Application) context()).getNextStartedService();
        assertEquals(PopDicService.class.getName(), start.getComponent().getClassName());
        // Starts the service with flags 0 and startId 1; the stop command later uses startId 2.
        ServiceController<PopDicService> c = Robolectric.buildService(PopDicService.class, start).create().startCommand(0, 1);
        return c.get();
    }

    private static void copy(String text) {
        ((ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** The pop-up window's view, or null when none is shown. */
    private static View popup() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        // Among all views added through the WindowManager, the pop-up is the one containing
        // popup_search.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.popup_search) != null) return v;
        }
        return null;
    }

    /**
     * Waits until the pop-up window exists, then returns it.
     */
    private static View waitForPopup() {
        waitFor(() -> popup() != null);
        return popup();
    }
}
