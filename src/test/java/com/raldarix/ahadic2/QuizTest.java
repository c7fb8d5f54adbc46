package com.raldarix.ahadic2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.base.HomeFragment;
import app.quiz.QuizContainerFragment;
import app.quiz.QuizFragment;
import app.quiz.QuizMapFragment;
import app.quiz.QuizStartFragment;
import app.quiz.QuizWaitFragment;
import backend.Backend;
import backend.Cards;
import backend.Data;
import backend.MemberApi;
import backend.QuizApi;
import backend.Words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quizzes from the app's start: level map and level quiz, candy, wrong answers, card test, smart memorizing. */
public class QuizTest extends QuizBattleBase {

    private static View home(int id) {
        waitFor(() -> HomeFragment.fragment != null && HomeFragment.fragment.getView() != null);
        return HomeFragment.fragment.getView().findViewById(id);
    }

    /** Home -> quiz -> difficulty: the level map, loaded. */
    private static View openMap(int difficulty) {
        tap(home(R.id.layout_quiz_start));
        waitFor(() -> QuizStartFragment.fragment != null);
        int[] rows = {R.id.layout_difficulty0, R.id.layout_difficulty1, R.id.layout_difficulty2, R.id.layout_difficulty3};
        tap(QuizStartFragment.fragment.mView.findViewById(rows[difficulty]));
        return map();
    }

    private static View map() {
        waitFor(() -> QuizMapFragment.fragment != null && QuizMapFragment.fragment.mView.findViewById(R.id.view_quiz_map).isShown());
        return QuizMapFragment.fragment.mView.findViewById(R.id.view_quiz_map);
    }

    /** The map's nodes as it drew them (Prev/start first, Next/Finish last): {level, x, y, isLevel}. */
    private static List<int[]> nodes(View map) throws Exception {
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Field f = map.getClass().getDeclaredField("nodes");
        f.setAccessible(true);
        List<int[]> out = new ArrayList<>();
        for (Object n : (List<?>) f.get(map)) {
            Class<?> c = n.getClass();
            int[] v = new int[4];
            String[] names = {"level", "x", "y"};
            for (int i = 0; i < 3; i++) {
                Field g = c.getDeclaredField(names[i]);
                g.setAccessible(true);
                v[i] = g.getInt(n);
            }
            Field k = c.getDeclaredField("kind");
            k.setAccessible(true);
            v[3] = k.get(n).equals("Level") ? 1 : 0;
            out.add(v);
        }
        return out;
    }

    private static void touch(View map, int[] node) {
        advance(100);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, node[1], node[2], 0));
        idle();
    }

    private static void tapLevel(int level) throws Exception {
        View map = map();
        for (int[] n : nodes(map)) if (n[3] == 1 && n[0] == level) {
            touch(map, n);
            return;
        }
        throw new AssertionError("no node for level " + level);
    }

    private static View question() {
        waitFor(() -> QuizFragment.fragment != null && shown(QuizFragment.fragment.mView, R.id.layout_quiz));
        return QuizFragment.fragment.mView;
    }

    /** Answers the shown question right or wrong and waits for the answer's result. */
    private static View answer(boolean right) {
        View q = question();
        tap(right ? choice(q, rightChoice(q)) : wrong(q));
        assertTrue(shown(q, R.id.layout_result));
        assertEquals(right ? "정답입니다" : "틀렸습니다", text(q, R.id.tv_msg));
        return q;
    }

    private static void ok(View q) {
        tap(q.findViewById(R.id.btn_ok));
    }

    /** Plays the five questions of a level, the given ones right, and waits for the level's result. */
    private static View playLevel(boolean... right) {
        View q = null;
        for (boolean r : right) {
            q = answer(r);
            ok(q);
        }
        View last = q;
        waitFor(() -> ((android.widget.TextView) last.findViewById(R.id.tv_msg)).getText().toString().contains("레벨"));
        return last;
    }

    /** The waiting screen of a stage level, then the quiz after its 1.5 s. */
    private static void waitScreen(String level) {
        waitFor(() -> QuizWaitFragment.fragment != null && shown(QuizWaitFragment.fragment.mView, R.id.tv_level));
        assertEquals(level, text(QuizWaitFragment.fragment.mView, R.id.tv_level));
        advance(1600);
    }

    private static void unlock(Data.Member m, int difficulty, int level) {
        call("MyQuiz/MyQuizUpdate.asp?MemNo=" + m.MemNo + "&Difficulty=" + difficulty + "&Level=" + level + "&CorrectCnt=0");
    }

    private static androidx.appcompat.app.AlertDialog dialogWith(String text) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()
                    && String.join("|", texts(d.getWindow().getDecorView())).contains(text)) return (androidx.appcompat.app.AlertDialog) d;
        }
        return null;
    }

    private static void press(androidx.appcompat.app.AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static String toast() {
        return texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).toString();
    }

    // The map, a level played and passed, "next level", and a timeout.
    @Test
    public void levelQuizPassesUnlocksTheNextLevelAndATimeoutEndsIt() throws Exception {
        Data.Member me = login("stage");
        launch();
        View map = openMap(1);
        List<int[]> nodes = nodes(map);
        assertEquals(12, nodes.size());
        touch(map, nodes.get(2));
        assertNull("level 2 is locked", QuizContainerFragment.fragment);
        tapLevel(1);
        waitScreen("Level 1");
        View result = playLevel(true, false, true, false, true);
        assertEquals("레벨을 통과했어요!", text(result, R.id.tv_msg));
        assertEquals("순위 - " + Data.rank(me) + "위", text(result, R.id.tv_rank));
        assertEquals("포인트 - 30", text(result, R.id.tv_point));
        assertEquals(2, QuizApi.prog(me.MemNo).level[1]);
        assertEquals(2, QuizApi.prog(me.MemNo).wrong.get(1).size());
        ok(result);
        waitScreen("Level 2");
        assertEquals("Level 2", ((androidx.appcompat.widget.Toolbar) question().findViewById(R.id.toolbar_quiz)).getTitle().toString());
        while (question().findViewById(R.id.layout_question_pron).isShown()) ok(answer(true)); // listening has no timer
        View q = question();
        waitFor(() -> shown(q, R.id.layout_result));
        assertEquals("시간이 초과되었어요", text(q, R.id.tv_msg));
        ok(q);
        assertFalse(QuizContainerFragment.fragment.isAdded());
        assertTrue(map().isShown());
    }

    // The map's rules: paging by Prev and Next within the unlocked levels; a failed level stores its wrong answers only.
    @Test
    public void mapPagesUpToTheUnlockedLevelAndAFailStoresTheWrongAnswers() throws Exception {
        Data.Member me = login("pager");
        unlock(me, 2, 12);
        launch();
        View map = openMap(2);
        List<int[]> nodes = nodes(map);
        assertEquals(10, nodes.get(0)[0]);
        assertEquals(11, nodes.get(1)[0]);
        touch(map, nodes.get(0));
        nodes = nodes(map());
        assertEquals(1, nodes.get(1)[0]);
        assertEquals(11, nodes.get(nodes.size() - 1)[0]);
        touch(map(), nodes.get(nodes.size() - 1));
        assertEquals(11, nodes(map()).get(1)[0]);
        tapLevel(12);
        waitScreen("Level 12");
        View result = playLevel(false, true, false, true, false);
        assertEquals("레벨 통과에 실패했어요 ㅠ", text(result, R.id.tv_msg));
        assertEquals(12, QuizApi.prog(me.MemNo).level[2]);
        List<String> wrong = QuizApi.prog(me.MemNo).wrong.get(2);
        assertEquals(List.of(QuizApi.levelWord(2, 12, 1), QuizApi.levelWord(2, 12, 3), QuizApi.levelWord(2, 12, 5)), wrong);
        assertEquals("Y", Words.get(me.MemNo, wrong.get(0)).IsNotify);
    }

    // The map's music: a pause stops the map's music and a resume starts it anew; the stopped player is released.
    @Test
    public void mapMusicIsReleasedWhenPausedAndStartsAgainOnResume() {
        login("music");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName() + "/" + R.raw.quizbg),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<MainActivity> c = launch(launchIntent());
        openMap(0);
        assertEquals(1, players.size());
        c.pause().resume();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    // A new level costs a candy, a replay is free, and without candy the charge dialog leads to CandyChargeActivity.
    @Test
    public void newLevelsCostACandyReplaysAreFree() throws Exception {
        Data.Member me = login("candy");
        unlock(me, 0, 2);
        me.Candy = 1;
        MainActivity a = launch();
        openMap(0);
        tapLevel(2);
        waitScreen("Level 2");
        question();
        waitFor(() -> me.Candy == 0);
        assertTrue(MemberApi.CANDY_LOG.contains(me.MemNo + "|-1|퀴즈 소진 난이도-0 레벨-2"));
        tap(QuizFragment.fragment.mView.findViewById(R.id.layout_no1));
        ok(QuizFragment.fragment.mView);
        a.onBackPressed();
        idle();
        tapLevel(1);
        waitScreen("Level 1");
        question();
        assertEquals(0, me.Candy);
        a.onBackPressed();
        idle();
        tapLevel(2);
        waitFor(() -> dialogWith("캔디가 부족합니다") != null);
        press(dialogWith("캔디가 부족합니다"), android.content.DialogInterface.BUTTON_POSITIVE);
        assertEquals(CandyChargeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(QuizFragment.fragment);
    }

    // Passing the last level offers level 1 again, and MyQuizLevelInit starts it.
    @Test
    public void afterTheLastLevelTheQuizRestartsFromLevelOne() throws Exception {
        Data.Member me = login("last");
        unlock(me, 3, QuizApi.MAX_LEVEL);
        launch();
        openMap(3);
        tapLevel(QuizApi.MAX_LEVEL);
        waitScreen("Level " + QuizApi.MAX_LEVEL);
        View result = playLevel(true, true, true, true, true);
        assertEquals("와우 전체레벨을 모두 통과했어요!", text(result, R.id.tv_msg));
        ok(result);
        press(dialogWith("다시 레벨1부터"), android.content.DialogInterface.BUTTON_POSITIVE);
        waitScreen("Level 1");
        assertEquals(1, QuizApi.prog(me.MemNo).level[3]);
    }

    // The wrong-answer quiz from the map's toolbar: its message with none; else asked until all are solved.
    @Test
    public void wrongAnswerQuizAsksUntilAllAreSolved() throws Exception {
        Data.Member me = login("redo");
        launch();
        openMap(0);
        View item = ((androidx.appcompat.widget.Toolbar) QuizMapFragment.fragment.mView.findViewById(R.id.toolbar_quiz_map))
                .getMenu().findItem(R.id.item_uncorrect_quiz_in_toolbar).getActionView();
        int[] makes = {0}; // the wait screen asks for the quiz once
        Backend.route("myquiz/myquizxmake.asp", req -> { makes[0]++; return Backend.json("Ret", 0); });
        tap(item);
        assertEquals("틀린문제 다시풀기", text(QuizWaitFragment.fragment.mView, R.id.tv_level));
        advance(1600);
        waitFor(() -> QuizWaitFragment.fragment == null);
        settle();
        QuizApi.register();
        assertEquals(1, makes[0]);
        assertEquals("[틀린문제가 아직 없습니다]", toast());
        call("MyQuiz/MyQuizUnCorrectInsert.asp?MemNo=" + me.MemNo + "&Difficulty=0&Level=1&UnCorrectList=2,4&IsNotify=N");
        tap(item);
        advance(1600);
        View q = answer(false);
        String missed = text(q, R.id.tv_word_result);
        ok(q);
        ok(answer(true));
        q = answer(true);
        assertEquals(missed, text(q, R.id.tv_word_result));
        ok(q);
        waitFor(() -> "틀린 문제를 모두 풀었어요".equals(text(QuizFragment.fragment.mView, R.id.tv_msg)));
        assertTrue(QuizApi.prog(me.MemNo).wrong.get(0).isEmpty());
    }

    // The card test from a card's menu: an empty card's message, else its words to the end.
    @Test
    public void cardTestAsksTheCardsWords() throws Exception {
        Data.Member me = login("cards");
        Cards.Card empty = Cards.add(me.MemNo, "빈 단어장", "비어 있음", "Y");
        Cards.Card full = Cards.add(me.MemNo, "동물", "동물 단어", "Y");
        Words.addToCard(full.McNo, "dog");
        Words.addToCard(full.McNo, "cat");
        launch();
        openCardQuiz(empty.MyCardName);
        waitFor(() -> QuizWaitFragment.fragment != null);
        assertEquals("단어장 테스트", text(QuizWaitFragment.fragment.mView, R.id.tv_level));
        advance(1600);
        waitFor(() -> QuizWaitFragment.fragment == null);
        assertEquals("[단어장에 단어가 없습니다]", toast());
        openCardQuiz(full.MyCardName);
        advance(1600);
        View q = answer(true);
        List<String> asked = new ArrayList<>(List.of(text(q, R.id.tv_word_result)));
        ok(q);
        q = answer(false);
        asked.add(text(q, R.id.tv_word_result));
        ok(q);
        View last = q;
        waitFor(() -> "단어장의 문제를 모두 풀었어요".equals(text(last, R.id.tv_msg)));
        assertEquals(List.of("dog", "cat"), asked);
        assertEquals(1, (int) QuizApi.prog(me.MemNo).misses.get("cat"));
    }

    private static void openCardQuiz(String card) {
        tap(((androidx.appcompat.widget.Toolbar) HomeFragment.fragment.getView().findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.myword).getActionView());
        waitFor(() -> row(card) != null);
        tap(row(card).findViewById(R.id.layout_popup_menu));
        popupItem(R.id.item_mycard_quiz);
    }

    private static View row(String card) {
        android.widget.ListView list = app.base.MyCardListFragment.fragment == null ? null
                : app.base.MyCardListFragment.fragment.getView().findViewById(R.id.lv_mycard);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (texts(v).contains(card)) return v;
        }
        return null;
    }

    // Smart memorizing from home costs a candy, asks its set and is scored at the end.
    @Test
    public void smartMemorizingCostsACandyAndIsScored() {
        Data.Member me = login("smart");
        launch();
        tap(home(R.id.layout_smart_memorize_start));
        waitFor(() -> QuizWaitFragment.fragment != null);
        assertEquals("Smart 암기", text(QuizWaitFragment.fragment.mView, R.id.tv_level));
        waitFor(() -> me.Candy == 4);
        advance(1600);
        String missed = null;
        for (int i = 0; i < QuizApi.SMART_SET; i++) {
            View q = answer(i != 2);
            if (i == 2) missed = text(q, R.id.tv_word_result);
            ok(q);
        }
        waitFor(() -> "스마트엔진에 반영되었어요\n다시 스마트암기를 해보세요".equals(text(QuizFragment.fragment.mView, R.id.tv_msg)));
        assertEquals(QuizApi.SMART_SET - 1, QuizApi.prog(me.MemNo).smartScore);
        assertEquals(1, (int) QuizApi.prog(me.MemNo).misses.get(missed));
        call("MySmart/MySmartQuizMake.asp?MemNo=" + me.MemNo);
        assertEquals(missed, QuizApi.prog(me.MemNo).smart.get(0));
    }

    // A listening question (Kind C) plays the word's US sound.
    @Test
    public void listeningQuestionPlaysTheWordsAudio() throws Exception {
        int level = 1;
        while (!JsonParser.parseString(call("MyQuiz/QuizView.asp?Difficulty=1&Level=" + level + "&Number=1"))
                .getAsJsonObject().get("Kind").getAsString().equals("C")) level++;
        Data.Member me = login("listen");
        unlock(me, 1, level);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        launch();
        openMap(1);
        tapLevel(level);
        waitScreen("Level " + level);
        View q = question();
        assertFalse(q.findViewById(R.id.tv_question).isShown());
        assertEquals("※ 다음 발음을 듣고 뜻을 맞춰보세요", text(q, R.id.tv_comment));
        String url = "https://www.dictapp.example:441/mp3/us/" + Data.word(text(q, R.id.tv_question)).get("PronUs").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(q.findViewById(R.id.layout_question_pron));
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(url), played.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
        assertTrue(answersAudio(url));
    }

    // +5 candy after a quiz of level 3 or more, at most once in 10 hours.
    @Test
    public void candyRewardComesOnceInTenHours() throws Exception {
        Data.Member me = login("reward");
        unlock(me, 0, 3);
        MainActivity a = launch();
        openMap(0);
        for (int round = 0; round < 2; round++) {
            tapLevel(3);
            waitScreen("Level 3");
            View result = playLevel(false, false, false, false, false);
            if (round == 0) {
                assertNotNull(dialogWith("캔디 5개가 지급됐어요"));
                press(dialogWith("캔디 5개가 지급됐어요"), android.content.DialogInterface.BUTTON_POSITIVE);
            } else {
                assertNull(dialogWith("캔디 5개가 지급됐어요"));
            }
            ok(result);
        }
        waitFor(() -> me.Candy == 5 - 1 + 5 - 1);
        assertEquals(1, MemberApi.CANDY_LOG.stream().filter(s -> s.equals(me.MemNo + "|5|열공 캔디 5개")).count());
        assertTrue(a.getAdDate() > 0);
    }
}
