package com.raldarix.ahadic2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.base.HomeFragment;
import app.base.ProfileFragment;
import app.battle.BattleContainerFragment;
import app.battle.BattleListFragment;
import app.battle.BattleMakeFragment;
import app.battle.BattleQuizFragment;
import app.battle.BattleResultFragment;
import app.battle.BattleStartFragment;
import app.battle.BattleWaitFragment;
import backend.Backend;
import backend.BattleApi;
import backend.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Word battles from the app's start; the other player's device is played through the stand-in's endpoints. */
public class BattleTest extends QuizBattleBase {

    private static View openList() {
        waitFor(() -> HomeFragment.fragment != null && HomeFragment.fragment.getView() != null);
        tap(HomeFragment.fragment.getView().findViewById(R.id.layout_battle_start));
        waitFor(() -> BattleListFragment.fragment != null && BattleListFragment.fragment.getView() != null);
        View list = BattleListFragment.fragment.getView();
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_battle_list)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The shown list rows' nicks. */
    private static List<String> rows(View list) {
        RecyclerView rv = list.findViewById(R.id.rv_battle_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(text(rv.getChildAt(i), R.id.et_mem_nick));
        return out;
    }

    private static void tapRow(View list, String nick) {
        RecyclerView rv = list.findViewById(R.id.rv_battle_list);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.et_mem_nick).equals(nick)) {
                tap(rv.getChildAt(i).findViewById(R.id.layout_view));
                return;
            }
        }
        throw new AssertionError(nick + " not in " + rows(list));
    }

    /** The make screen: difficulty chosen from its dialog (-1: none), then submitted. */
    private static void make(int which) {
        waitFor(() -> BattleMakeFragment.fragment != null);
        View v = BattleMakeFragment.fragment.mView;
        if (which >= 0) {
            tap(v.findViewById(R.id.layout_difficulty));
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            d.getListView().performItemClick(null, which, which);
            idle();
            assertEquals(new String[]{"초급", "중급", "고급"}[which], text(v, R.id.tv_diffculty_name));
        }
        tap(v.findViewById(R.id.btn_battle_submit));
    }

    private static String toast() {
        return texts(ShadowToast.getLatestToast().getView()).toString();
    }

    private static String battleOf(Data.Member m) {
        return JsonParser.parseString(call("MyBattle/MyBattleBring.asp?MemNo=" + m.MemNo)).getAsJsonObject().get("BtNo").getAsString();
    }

    private static String wait(BattleWaitFragment f) {
        return text(f.mView, R.id.tv_timer);
    }

    /** The opponent's app accepts: Allow, then its own wait screen's Request. */
    private static void accept(String btNo, Data.Member challenger, Data.Member opp) {
        String q = "?BtNo=" + btNo + "&MemNo=" + challenger.MemNo + "&OppNo=" + opp.MemNo;
        assertEquals(0, JsonParser.parseString(call("MyBattle/MyBattleAllow.asp" + q)).getAsJsonObject().get("Ret").getAsInt());
        call("MyBattle/MyBattleRequest.asp" + q + "&IsOpp=Y");
    }

    private static View start() {
        waitFor(() -> BattleStartFragment.fragment != null && shown(BattleStartFragment.fragment.mView, R.id.layout_battle_start));
        return BattleStartFragment.fragment.mView;
    }

    private static View battleQuestion() {
        waitFor(() -> BattleQuizFragment.fragment != null && BattleQuizFragment.fragment.getView() != null
                && shown(BattleQuizFragment.fragment.getView(), R.id.layout_battle));
        return BattleQuizFragment.fragment.getView();
    }

    /** A dialog screen the app asked for, started as the host starts it. */
    private static BattleDialogActivity dialog(int expectedCase, long ms) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (BattleDialogActivity.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, ms);
        assertEquals(expectedCase, found[0].getIntExtra("Case", -1));
        BattleDialogActivity d = Robolectric.buildActivity(BattleDialogActivity.class, found[0]).setup().get();
        idle();
        return d;
    }

    private static BattleDialogActivity dialog(int expectedCase) {
        return dialog(expectedCase, 15000);
    }

    private static String msg(BattleDialogActivity d) {
        return ((android.widget.TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    // The member's own battle card, the online members with paging, and reload.
    @Test
    public void battleListShowsOwnBattleAndPagesThroughOnlineMembers() {
        Data.Member me = login("lister");
        call("MyBattle/MyBattleInsert.asp?MemNo=" + me.MemNo + "&Difficulty=2");
        for (int i = 0; i < BattleApi.PAGE + 2; i++) other("online" + i);
        MainActivity a = launchSynced();
        View list = openList();
        waitFor(() -> list.findViewById(R.id.layout_my_battle).isShown());
        assertEquals("lister", text(list.findViewById(R.id.layout_my_battle), R.id.et_mem_nick));
        RecyclerView rv = list.findViewById(R.id.rv_battle_list);
        assertEquals(BattleApi.PAGE, rv.getAdapter().getItemCount());
        long online = Data.members.values().stream().filter(m -> m.IsOnline.equals("Y") && m != me).count();
        androidx.core.widget.NestedScrollView sv = list.findViewById(R.id.sv_container);
        while (rv.getAdapter().getItemCount() < online) {
            int count = rv.getAdapter().getItemCount();
            if (count == BattleApi.PAGE) { // a page that fails (a network error) is asked again on the next scroll
                int[] fails = {0};
                Backend.route("member/memberonlinelist.asp", req -> { fails[0]++; throw new java.io.IOException("network"); });
                sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
                waitFor(() -> fails[0] > 0);
                settle();
                BattleApi.register();
                sv.scrollTo(0, 0);
            }
            sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
            waitFor(() -> rv.getAdapter().getItemCount() > count);
            a.getWindow().getDecorView().requestLayout();
            idle();
        }
        call("MyBattle/MyBattleDelete.asp?MemNo=" + me.MemNo + "&BtNo=" + battleOf(me));
        tap(((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar_battle_list)).getMenu()
                .findItem(R.id.item_reload_battle_in_toolbar).getActionView());
        waitFor(() -> rv.getAdapter().getItemCount() == BattleApi.PAGE && !list.findViewById(R.id.layout_my_battle).isShown());
        assertFalse(rows(list).contains("lister"));
    }

    // Making a battle needs a difficulty; only one per member; deleting it.
    @Test
    public void makeBattleNeedsADifficultyAllowsOnlyOneAndDeletes() {
        Data.Member me = login("maker");
        other("someone");
        launch();
        View list = openList();
        assertFalse(list.findViewById(R.id.layout_my_battle).isShown());
        tap(list.findViewById(R.id.layout_add_battle));
        make(-1);
        assertEquals("[난이도를 선택해주세요]", toast());
        make(1);
        waitFor(() -> list.findViewById(R.id.layout_my_battle).isShown());
        assertNull(BattleMakeFragment.fragment);
        assertEquals(2, BattleApi.battles.get(me.MemNo).Difficulty);
        tap(list.findViewById(R.id.layout_add_battle));
        make(0);
        waitFor(() -> "[배틀은 1개만 만들수 있어요]".equals(toast()));
        MainActivity.activity.onBackPressed();
        idle();
        tap(list.findViewById(R.id.layout_popup_menu));
        popupItem(R.id.item_battle_del);
        waitFor(() -> !list.findViewById(R.id.layout_my_battle).isShown());
        assertNull(BattleApi.battles.get(me.MemNo));
    }

    // A challenge from the list makes a battle first, waits counting down, and starts once accepted.
    @Test
    public void challengeFromTheListWaitsAndStartsWhenAccepted() {
        Data.Member me = login("challenger");
        Data.Member opp = other("rival");
        ActivityController<MainActivity> c = launch(launchIntent());
        tapRow(openList(), "rival");
        make(2);
        waitFor(() -> BattleWaitFragment.fragment != null && wait(BattleWaitFragment.fragment).equals("59초"));
        int[] fails = {0}; // a status request that fails (a network error) does not end the polling
        Backend.route("mybattle/mybattleinfo.asp", req -> { fails[0]++; throw new java.io.IOException("network"); });
        waitFor(() -> fails[0] > 0, 5000);
        BattleApi.register();
        String btNo = battleOf(me);
        Map<String, String> push = BattleApi.PUSHES.get(opp.MemNo).get(0);
        assertEquals("BATTLE", push.get("kind"));
        JsonObject extra = JsonParser.parseString(push.get("extra")).getAsJsonObject();
        assertEquals(btNo, extra.get("BtNo").getAsString());
        assertEquals(me.MemNo, extra.get("MemNo").getAsString());
        assertEquals(opp.MemNo, extra.get("OppNo").getAsString());
        accept(btNo, me, opp);
        View start = start();
        assertEquals("challenger", text(start, R.id.et_mem_nick));
        assertEquals("rival", text(start, R.id.tv_opp_nick));
        c.recreate(); // rotated: the restored screen alone, with no new wait screen on top
        idle();
        assertEquals(1, BattleContainerFragment.fragment.GetFragmentSize());
    }

    // The opponent's side: the push handed to FcmListenerService opens dialog 8; accepting starts the battle.
    @Test
    public void pushedChallengeOpensTheDialogAndAcceptingStarts() {
        Data.Member me = login("invitee");
        Data.Member from = other("inviter");
        MainActivity a = launch();
        call("MyBattle/MyBattleInsert.asp?MemNo=" + from.MemNo + "&Difficulty=1");
        String btNo = battleOf(from);
        call("MyBattle/MyBattleRequest.asp?BtNo=" + btNo + "&MemNo=" + from.MemNo + "&OppNo=" + me.MemNo + "&IsOpp=N");
        Bundle data = new Bundle();
        for (Map.Entry<String, String> e : BattleApi.PUSHES.get(me.MemNo).get(0).entrySet()) data.putString(e.getKey(), e.getValue());
        Robolectric.buildService(com.raldarix.ahadic2.fcm.FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        BattleDialogActivity d = dialog(8);
        assertEquals("배틀요청이 왔습니다\n지금 배틀하시겠어요?", msg(d));
        tap(d.findViewById(R.id.iv_ok));
        waitFor(() -> d.isFinishing());
        View start = start();
        assertEquals("inviter", text(start, R.id.et_mem_nick));
        assertEquals("invitee", text(start, R.id.tv_opp_nick));
        assertEquals("Y", BattleApi.battles.get(from.MemNo).IsPlay);
    }

    // The opponent's side: the notification opens MainActivity with Kind=BATTLE, then dialog 8; no rejects it.
    @Test
    public void notificationOpensTheChallengeAndRejectingIsRecorded() {
        Data.Member me = login("refuser");
        Data.Member from = other("asker");
        call("MyBattle/MyBattleInsert.asp?MemNo=" + from.MemNo + "&Difficulty=3");
        String btNo = battleOf(from);
        call("MyBattle/MyBattleRequest.asp?BtNo=" + btNo + "&MemNo=" + from.MemNo + "&OppNo=" + me.MemNo + "&IsOpp=N");
        launch(new Intent(context(), MainActivity.class).putExtra("Kind", "BATTLE")
                .putExtra("BtNo", btNo).putExtra("MemNo", from.MemNo).putExtra("OppNo", me.MemNo));
        BattleDialogActivity d = dialog(8);
        assertTrue(HomeFragment.fragment != null);
        tap(d.findViewById(R.id.iv_cancel));
        waitFor(d::isFinishing);
        assertEquals("rejected", BattleApi.battles.get(from.MemNo).Status);
        assertEquals(-1, JsonParser.parseString(call("MyBattle/MyBattleAllow.asp?BtNo=" + btNo + "&MemNo=" + from.MemNo
                + "&OppNo=" + me.MemNo)).getAsJsonObject().get("Ret").getAsInt());
    }

    // The challenger's side: from a profile; giving up the wait sends NoWait, so a late accept fails;
    // an unanswered (or rejected) challenge ends in the time-out dialog once the 60 s run out.
    @Test
    public void challengeFromAProfileCanBeGivenUpOrTimesOut() {
        Data.Member me = login("hopeful");
        Data.Member opp = other("silent");
        opp.Point = 2_000_000_000; // first in the home ranking, for his profile
        try {
            call("MyBattle/MyBattleInsert.asp?MemNo=" + me.MemNo + "&Difficulty=3");
            String btNo = battleOf(me);
            MainActivity a = launch();
            challengeFromProfile("silent");
            a.onBackPressed();
            waitFor(() -> !BattleContainerFragment.fragment.isAdded());
            assertEquals("cancelled", BattleApi.battles.get(me.MemNo).Status);
            assertEquals(-1, JsonParser.parseString(call("MyBattle/MyBattleAllow.asp?BtNo=" + btNo + "&MemNo=" + me.MemNo
                    + "&OppNo=" + opp.MemNo)).getAsJsonObject().get("Ret").getAsInt());

            challengeFromProfile("silent");
            BattleWaitFragment waiting = BattleWaitFragment.fragment;
            BattleDialogActivity timeout = dialog(7, 75000); // the wait's own timer runs on real seconds
            assertEquals("1초", wait(waiting)); // counted down from 60
            assertEquals("상대방이 응답하지 않습니다\n좀 더 기다려볼까요?", msg(timeout));
            tap(timeout.findViewById(R.id.iv_cancel));
            assertFalse(BattleContainerFragment.fragment.isAdded());
        } finally {
            opp.Point = 0;
        }
    }

    /** Home ranking -> the member's profile -> its battle button: the wait screen, with the challenge sent. */
    private static void challengeFromProfile(String nick) {
        waitFor(() -> HomeFragment.fragment != null && rankRow(nick) != null);
        tap(rankRow(nick).findViewById(R.id.layout_view));
        waitFor(() -> ProfileFragment.fragment != null && ProfileFragment.fragment.getView().findViewById(R.id.iv_live).isShown());
        BattleContainerFragment.fragment = null;
        tap(ProfileFragment.fragment.getView().findViewById(R.id.btn_battle_request));
        waitFor(() -> BattleWaitFragment.fragment != null && wait(BattleWaitFragment.fragment).endsWith("초"));
    }

    private static View rankRow(String nick) {
        RecyclerView rv = HomeFragment.fragment.getView().findViewById(R.id.rv_member_rank_card);
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(nick)) return rv.getChildAt(i);
        return null;
    }

    /** From the list, me challenges opp, who accepts: the app goes on to the first question. */
    private static void challenge(Data.Member me, Data.Member opp) {
        BattleWaitFragment.fragment = null;
        tapRow(openList(), opp.MemNick);
        waitFor(() -> BattleWaitFragment.fragment != null && BattleApi.battles.get(me.MemNo).Status.equals("pending"));
        accept(battleOf(me), me, opp);
        start();
        advance(2100);
    }

    // Start screen with the head-to-head record, ten questions with both players' progress,
    // the server's scoring, the result screen, and records, rank and the drawer updated.
    @Test
    public void battleIsPlayedScoredAndRecorded() {
        Data.Member me = login("winner");
        Data.Member opp = other("loser");
        call("MyBattle/MyBattleInsert.asp?MemNo=" + me.MemNo + "&Difficulty=1");
        BattleApi.wins.put(opp.MemNo + ":" + me.MemNo, 1);
        MainActivity a = launch();
        tapRow(openList(), "loser");
        waitFor(() -> BattleWaitFragment.fragment != null && BattleApi.battles.get(me.MemNo).Status.equals("pending"));
        String btNo = battleOf(me);
        accept(btNo, me, opp);
        assertEquals("상대전적 1패", text(start(), R.id.tv_battle_record));
        advance(2100);
        String opponentSide = "MyBattle/MyBattleUpdate.asp?BtNo=" + btNo + "&IsOpp=Y&IsCorrect=";
        for (int n = 1; n <= 10; n++) {
            View q = battleQuestion();
            assertEquals(n + "/10", text(q, R.id.tv_mem_number));
            assertEquals(Math.min(n, 4) + "/10", text(q, R.id.tv_opp_number));
            if (n <= 3) call(opponentSide + (n == 2 ? "N" : "Y"));
            tap(choice(q, rightChoice(q)));
            assertEquals("정답입니다", text(q, R.id.tv_msg));
            advance(3000);
        }
        waitFor(() -> BattleResultFragment.fragment != null && shown(BattleResultFragment.fragment.mView, R.id.layout_battle_result));
        View result = BattleResultFragment.fragment.mView;
        assertEquals("You Win", text(result, R.id.tv_win));
        assertEquals("30 포인트", text(result, R.id.tv_point));
        assertEquals("5 포인트", text(result, R.id.tv_opp_point));
        assertEquals(1, me.WinCnt);
        assertEquals(1, opp.LoseCnt);
        call("MyBattle/MyBattleScoring.asp?BtNo=" + btNo);
        assertEquals(1, me.WinCnt);
        assertEquals(1, (int) BattleApi.wins.get(me.MemNo + ":" + opp.MemNo));
        advance(4100);
        waitFor(() -> lastAlert() != null && texts(lastAlert().getWindow().getDecorView()).contains("캔디 5개가 지급됐어요"));
        lastAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        View drawer = ((com.google.android.material.navigation.NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        waitFor(() -> text(drawer, R.id.tv_battle_record).equals("배틀 - 1승"));
        assertEquals("순위 - " + Data.rank(me) + "위", text(drawer, R.id.tv_rank));
        assertFalse(BattleContainerFragment.fragment.isAdded());
    }

    private static AlertDialog lastAlert() {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--) if (ds.get(i) instanceof AlertDialog && ds.get(i).isShowing()) return (AlertDialog) ds.get(i);
        return null;
    }

    // The battle's rules: when the other player finishes first, the slower one is moved to "You Lost" at his next
    // question; a battle deleted meanwhile ends in dialog 4.
    @Test
    public void fasterOpponentWinsAndADeletedBattleEndsInDialogFour() {
        Data.Member me = login("slowpoke");
        Data.Member opp = other("speedy");
        call("MyBattle/MyBattleInsert.asp?MemNo=" + me.MemNo + "&Difficulty=3");
        launch();
        challenge(me, opp);
        String btNo = battleOf(me);
        View q = battleQuestion();
        for (int n = 1; n <= 10; n++) call("MyBattle/MyBattleUpdate.asp?BtNo=" + btNo + "&IsOpp=Y&IsCorrect=Y");
        call("MyBattle/MyBattleScoring.asp?BtNo=" + btNo);
        tap(wrong(q));
        advance(3000);
        waitFor(() -> BattleResultFragment.fragment != null && shown(BattleResultFragment.fragment.mView, R.id.layout_battle_result));
        assertEquals("You Lost", text(BattleResultFragment.fragment.mView, R.id.tv_win));
        assertEquals(1, me.LoseCnt);

        advance(4100);
        lastAlert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(BattleContainerFragment.fragment.isAdded());

        challenge(me, other("ghost"));
        q = battleQuestion();
        call("MyBattle/MyBattleDelete.asp?MemNo=" + me.MemNo + "&BtNo=" + btNo);
        tap(choice(q, rightChoice(q)));
        advance(3000);
        BattleDialogActivity d = dialog(4);
        assertEquals("종료된 배틀입니다.\n다른 배틀을 선택해주세요", msg(d));
        tap(d.findViewById(R.id.iv_ok));
        assertFalse(BattleContainerFragment.fragment.isAdded());
    }
}
