/*
 * Robolectric tests that drive MainActivity and FcmListenerService and check what reaches the
 * MemberApi backend records and member data, such as candy counts, billing, short links, feedback,
 * tokens and online status. Most tests log a fresh member in with login(unique(...)), launch the
 * activity and poll with waitFor until asynchronous server work shows up in Data.Member fields or
 * MemberApi collections. Tests that change shared static state (MemberApi.version, failing paths,
 * MainActivity.IsFront) set it before launching and restore it in finally blocks where they change
 * it, so later tests start clean.
 */
package com.raldarix.ahadic2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.PaidBilling;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.messaging.RemoteMessage;
import com.raldarix.ahadic2.fcm.FcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.base.AskFragment;
import app.base.MyWordFragment;
import backend.Cards;
import backend.Data;
import backend.MemberApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainJobsTest extends AccTest {
    @Test
    public void candyShowsOpensItsScreenAndIsSpentOnTheServer() {
        Data.Member m = login(unique("candy"));
        MainActivity main = launch();
        // The drawer is expected to go from a fresh member's 5 candy to 4 (5 - 1), and the server
        // log line has the form MemNo|amount|reason.
        main.updateCandy(-1, "스마트암기");
        waitFor(() -> drawer(main).contains("캔디 - 4개"));
        assertEquals(4, m.Candy);
        assertTrue(MemberApi.CANDY_LOG.contains(m.MemNo + "|-1|스마트암기"));
        // enableCandy compares against the current count: with 4 candy, asking for 4 passes and
        // asking for 5 fails until the top-up below brings the count to 9 (4 + 5).
        assertTrue(main.enableCandy(4));
        assertFalse(main.enableCandy(5));
        main.updateCandy(5, "열공 캔디 5개");
        waitFor(() -> drawer(main).contains("캔디 - 9개"));
        assertTrue(main.enableCandy(5));

        // The candy row in the drawer header opens the charge screen, which must show the same
        // count of 9.
        tap(header(main).findViewById(R.id.layout_candy));
        CandyChargeActivity charge = open(CandyChargeActivity.class);
        assertTrue(texts(charge.getWindow().getDecorView()).contains("캔디 - 9개"));
    }

    @Test
    public void removeAdsIsBoughtOnlyWhenBillingSellsIt() throws Exception {
        Data.Member m = login(unique("ads"));
        MainActivity main = launch();
        assertTrue(menuVisible(main, R.id.item_remove_ad));
        // With no purchasable product installed, tapping the item buys nothing: the member stays
        // "N", the item stays visible and ads still show.
        menu(main, R.id.item_remove_ad);
        settle();
        assertEquals("N", m.BillingRemoveAd);
        assertTrue(menuVisible(main, R.id.item_remove_ad));
        main.showAd();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_ad).getVisibility());

        // Once billing sells the product, the purchase is recorded as MemNo|product|order id,
        // where the order id begins with "GPA.", and the flag becomes "Y".
        PaidBilling.install(main, "billing_remove_ad");
        menu(main, R.id.item_remove_ad);
        waitFor(() -> !menuVisible(main, R.id.item_remove_ad));
        assertEquals("Y", m.BillingRemoveAd);
        assertTrue(MemberApi.BILLINGS.stream().anyMatch(b -> b.startsWith(m.MemNo + "|billing_remove_ad|GPA.")));
        // A new launch must read the "Y" flag and keep the ad area hidden, even when showAd is
        // called.
        MainActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.layout_ad).getVisibility());
        again.showAd();
        assertEquals(View.GONE, again.findViewById(R.id.layout_ad).getVisibility());
    }

    private static boolean menuVisible(MainActivity main, int id) {
        // Reads an item's visibility from the navigation drawer's menu; it throws if the id is not
        // in that menu.
        return ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id).isVisible();
    }

    @Test
    public void newerVersionAsksForTheUpdateAndTheSameOneDoesNot() throws Exception {
        try {
            // With the server reporting the app's own version, no update dialog appears; a higher
            // version makes the next launch ask, and choosing the negative button finishes only
            // that activity.
            MemberApi.version = "1.0.0";
            MainActivity same = launch();
            settle();
            MemberApi.version = "1.0.1";
            MainActivity older = launch();
            assertTrue(dialogText().contains("새로운 업데이트가 있습니다."));
            answer(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(older.isFinishing());
            assertFalse(same.isFinishing());
            // Across both launches exactly one shown dialog mentions the update, which confirms
            // that the same-version launch asked nothing.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> texts(d.getWindow().getDecorView()).contains("업데이트")).count());
        } finally {
            // Cleared in finally so a failed assertion doesn't leave a version behind for other
            // tests.
            MemberApi.version = "";
        }
    }

    @Test
    public void inviteAndSharedCardLinksGoThroughShortLinks() throws Exception {
        Data.Member m = login(unique("share"));
        Cards.Card card = Cards.add(m.MemNo, "공유 단어장", "설명", "Y");
        MainActivity main = launch();
        menu(main, R.id.item_share);
        Intent chooser = chooser();
        assertEquals("친구초대하기", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The shared text ends with a short link whose last path segment keys MemberApi.LINKS; the
        // long URL it maps to carries the invite code in "i", which must map back to the inviter's
        // MemNo.
        String invite = MemberApi.LINKS.get(Uri.parse(link(chooser)).getLastPathSegment());
        assertEquals(m.MemNo, MemberApi.INVITES.get(Uri.parse(invite).getQueryParameter("i")));

        // A shared card's dynamic link, handed in as Play services would, opens that card.
        Intent intent = launchIntent().setData(Uri.parse("https://link.wordapp.example/abc"));
        // The link data is put into the intent under the extra key Play services uses, with the
        // card's McNo in the deep link, so the launch opens MyWordFragment for that card.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://link.wordapp.example/abc",
                "https://www.wordapp.example/sharemycard?McNo=" + card.McNo, 0, 0L, new Bundle(), null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        MainActivity opened = launch(intent).get();
        waitFor(() -> opened.GetTopFragment() instanceof MyWordFragment);
        assertEquals(card.McNo, opened.GetTopFragment().getArguments().getString("McNo"));

        // The card's share item (its owner's) sends a short link that leads back to the card.
        Toolbar[] bar = new Toolbar[1];
        // A one-slot array holds the toolbar, because a lambda can only assign to an element of an
        // effectively final variable; the wait ends once the card screen's toolbar has its share
        // item.
        waitFor(() -> (bar[0] = find(opened.GetTopFragment().getView(), Toolbar.class)) != null
                && bar[0].getMenu().findItem(R.id.item_myword_share_in_toolbar) != null);
        bar[0].getMenu().performIdentifierAction(R.id.item_myword_share_in_toolbar, 0);
        Intent share = chooser();
        assertEquals("단어장공유하기", share.getStringExtra(Intent.EXTRA_TITLE));
        Uri target = Uri.parse(MemberApi.LINKS.get(Uri.parse(link(share)).getLastPathSegment()));
        assertEquals("sharemycard", target.getLastPathSegment());
        assertEquals(card.McNo, target.getQueryParameter("McNo"));

        // When the short link can't be made, the progress dialog goes away.
        failing("deeplink/shortlinkins.asp");
        failing("deeplink/shortlinksharemycard.asp");
        try {
            bar[0].getMenu().performIdentifierAction(R.id.item_myword_share_in_toolbar, 0);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            menu(opened, R.id.item_share);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // In finally, so the backend setup is redone after the failing paths even if an
            // assertion above fails.
            MemberApi.register();
        }
    }

    private static Intent chooser() {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started activity intent and keeps the last chooser, so earlier
            // non-chooser starts are skipped; the wait repeats until a chooser appears.
            for (Intent i; (i = host().getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String link(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link is the last line of the shared text; with no newline lastIndexOf gives -1, so
        // the whole text is returned.
        return text.substring(text.lastIndexOf('\n') + 1);
    }

    @Test
    public void loggedOutInviteSharesTheStoreLink() {
        MainActivity main = launch();
        menu(main, R.id.item_share);
        // A logged-out share gets the Play Store listing instead of a short link.
        assertTrue(link(chooser()).startsWith("https://play.google.com/store/apps/details?id=com.raldarix.ahadic2"));
    }

    @Test
    public void feedbackChecksItsFieldsAndIsStored() {
        Data.Member m = login(unique("ask"));
        MainActivity main = launch();
        menu(main, R.id.item_ask);
        AskFragment ask = (AskFragment) main.GetTopFragment();
        View v = ask.getView();
        EditText email = v.findViewById(R.id.tv_ask_email);

        // Checks run in order: empty email, then email format, then empty content; each failure
        // shows its own toast and stores nothing.
        tap(v.findViewById(R.id.btn_ask_submit));
        assertEquals("이메일을 넣어주세요", toast());
        email.setText("bad-address");
        tap(v.findViewById(R.id.btn_ask_submit));
        assertEquals("이메일 형식이 올바르지 않아요", toast());
        email.setText("me+app@mail.example");
        tap(v.findViewById(R.id.btn_ask_submit));
        assertEquals("내용을 입력해주세요", toast());
        ((EditText) v.findViewById(R.id.tv_ask_content)).setText("단어 발음 & 예문을 더 넣어주세요");
        tap(v.findViewById(R.id.btn_ask_submit));
        assertTrue(dialogText().contains("감사합니다"));
        // A stored entry has the form email|MemNo|content, kept exactly as typed, including "+"
        // and "&".
        assertTrue(MemberApi.ASKS.contains("me+app@mail.example|" + m.MemNo + "|단어 발음 & 예문을 더 넣어주세요"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.GetTopFragment() instanceof AskFragment);
    }

    /**
     * Builds a data-only message; the title is "제목 " plus the kind, and extra carries the JSON
     * payload the service reads.
     */
    private static RemoteMessage push(String kind, String extra) {
        Bundle b = new Bundle();
        b.putString("from", "sender");
        b.putString("title", "제목 " + kind);
        b.putString("message", "내용");
        b.putString("kind", kind);
        b.putString("extra", extra);
        return new RemoteMessage(b);
    }

    @Test
    public void pushesEndInTheirNotificationOrTheBattleDialog() {
        Data.Member m = login(unique("push"));
        MainActivity.IsFront = false; // no MainActivity of this test has been resumed yet
        FcmListenerService fcm = Robolectric.buildService(FcmListenerService.class).create().get();
        NotificationManager nm = context().getSystemService(NotificationManager.class);

        // A NOTIFY push for another member (MemNo 0) posts nothing under id 10012; one for this
        // member posts it with WordCnt in the content intent.
        fcm.onMessageReceived(push("NOTIFY", "{\"MemNo\":\"0\",\"WordCnt\":3}"));
        assertNull(shadowOf(nm).getNotification(10012));
        fcm.onMessageReceived(push("NOTIFY", "{\"MemNo\":\"" + m.MemNo + "\",\"WordCnt\":3}"));
        Intent notify = shadowOf(shadowOf(nm).getNotification(10012).contentIntent).getSavedIntent();
        assertEquals("NOTIFY", notify.getStringExtra("Kind"));
        assertEquals(3, notify.getIntExtra("WordCnt", -1));
        // A second NOTIFY reuses id 10012, so it replaces the first and now carries WordCnt 5.
        fcm.onMessageReceived(push("NOTIFY", "{\"MemNo\":\"" + m.MemNo + "\",\"WordCnt\":5}"));
        assertEquals(5, shadowOf(shadowOf(nm).getNotification(10012).contentIntent).getSavedIntent().getIntExtra("WordCnt", -1));
        String battle = "{\"BtNo\":\"7\",\"OppNo\":\"8\",\"MemNo\":\"" + m.MemNo + "\"}";
        fcm.onMessageReceived(push("BATTLE", battle));
        Notification n = shadowOf(nm).getNotification(10011);
        assertEquals("제목 BATTLE", shadowOf(n).getContentTitle().toString());
        assertEquals("7", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("BtNo"));
        // LEVEL pushes post under id 0, apart from NOTIFY (10012) and BATTLE (10011).
        fcm.onMessageReceived(push("LEVEL", "{}"));
        assertEquals("LEVEL", shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent().getStringExtra("Kind"));

        // After launch the app is in front, so a battle push starts BattleDialogActivity (Case 8,
        // the opponent's number) instead of posting; cancelAll first makes the null check prove
        // that no notification was posted.
        launch();
        nm.cancelAll();
        fcm.onMessageReceived(push("BATTLE", battle));
        Intent dialog = started(BattleDialogActivity.class);
        assertEquals(8, dialog.getIntExtra("Case", 0));
        assertEquals("8", dialog.getStringExtra("OppNo"));
        assertNull(shadowOf(nm).getNotification(10011));
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        Data.Member m = login(unique("token"));
        context().getSharedPreferences("setting", 0).edit().putString("Token", "old-token").commit();
        ActivityController<MainActivity> main = launch(launchIntent());
        FcmListenerService fcm = Robolectric.buildService(FcmListenerService.class).create().get();
        // onNewToken runs on its own thread and is joined; the server update may still be
        // asynchronous, so the member's token is polled.
        Thread host = new Thread(() -> fcm.onNewToken("new-token"));
        host.start();
        host.join();
        waitFor(() -> "new-token".equals(m.Token));
        assertEquals("new-token", context().getSharedPreferences("setting", 0).getString("Token", ""));

        // The same token again must not reach the server: waiting for the offline update after
        // pause gives later server calls time to land before the token is checked as still empty.
        m.Token = "";
        fcm.onNewToken("new-token");
        main.pause();
        waitFor(() -> m.IsOnline.equals("N"));
        assertEquals("", m.Token);
    }

    @Test
    public void onlineStatusFollowsResumeAndPause() {
        Data.Member m = login(unique("online"));
        ActivityController<MainActivity> c = launch(launchIntent());
        // Resume marks the member online ("Y") and pause marks him offline ("N"); each change is
        // polled because the server call runs asynchronously.
        waitFor(() -> m.IsOnline.equals("Y"));
        c.pause();
        waitFor(() -> m.IsOnline.equals("N"));
        c.resume();
        waitFor(() -> m.IsOnline.equals("Y"));
    }
}
