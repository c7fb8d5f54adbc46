/*
 * Tests the settings screens end to end: the drawer's member summary and logout, nickname and
 * profile photo changes, switches saved to the member, the lock-screen interval and the service
 * intents the switches send, behaviour when logged out, withdrawal, and restoring data by serial
 * code. Most tests log in a uniquely named member, launch MainActivity and open SettingActivity by
 * tapping the drawer's profile image. Results are checked both on screen and on the backend's
 * member record. Closing settings with finish() and opening it again checks that each value is
 * read back rather than kept in the old screen.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Cards;
import backend.Data;
import backend.MemberApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AccTest {
    private static SettingActivity openSettings(MainActivity main) {
        tap(header(main).findViewById(R.id.civ_drawer_profile));
        // open returns the SettingActivity that the tap starts.
        return open(SettingActivity.class);
    }

    private static boolean checked(Activity a, int id) {
        // Works for both the sc_ switches and the cb_ checkboxes, since both kinds extend
        // CompoundButton.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void syncShowsTheMemberInTheDrawerAndLogoutClearsIt() {
        Data.Member m = login(unique("sync"));
        m.Point = 1234;
        m.Candy = 9;
        m.Level = 3;
        m.WinCnt = 2;
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);
        waitFor(() -> drawer(main).contains(m.MemNick));
        // Points are shown with a thousands separator, 1234 as "1,234"; the member's Level is also
        // saved under "Level" in the "setting" preferences.
        assertTrue(drawer(main).containsAll(Arrays.asList("포인트 - 1,234점", "캔디 - 9개", "순위 - " + Data.rank(m) + "위", "배틀 - 2승")));
        assertEquals(3, main.getSharedPreferences("setting", 0).getInt("Level", 0));

        // Values changed after the first show appear only once settings is opened again; with
        // LoseCnt 1 the battle line gains "1패".
        m.Point = 2000;
        m.LoseCnt = 1;
        settings.finish();
        settings = openSettings(main);
        waitFor(() -> drawer(main).contains("포인트 - 2,000점"));
        assertTrue(drawer(main).contains("배틀 - 2승 1패"));

        tap(settings, R.id.LayoutLogout);
        assertTrue(dialogText().contains("정말로 로그아웃하시겠어요?"));
        // Confirming logout closes settings, resets the drawer to the log-in prompt and clears the
        // stored MemNo, but the member still exists on the backend.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertEquals(Arrays.asList("로그인하세요"), drawer(main));
        assertEquals("", main.getSharedPreferences("setting", 0).getString("MemNo", ""));
        assertTrue(Data.members.containsKey(m.MemNo));
    }

    @Test
    public void nicknameAndProfilePhotoGoToTheServerAndShowAgain() throws Exception {
        Data.Member m = login(unique("nick"));
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);

        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app treat itself as offline; the earlier network info is
        // kept so it can be restored afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(settings, R.id.layout_mem_nick);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("끊긴 별명");
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals("연결이 원할하지 않습니다", toast());
        // While offline the nickname is not changed, only the connection toast is shown.
        assertFalse("끊긴 별명".equals(m.MemNick));
        shadowOf(cm).setActiveNetworkInfo(online);

        tap(settings, R.id.layout_mem_nick);
        find(dialog().getWindow().getDecorView(), EditText.class).setText("새 별명");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> drawer(main).contains("새 별명"));
        assertEquals("새 별명", m.MemNick);

        tap(settings, R.id.layout_profile);
        ListView items = dialog().getListView();
        // Item 0 of the profile dialog starts an image PICK for a result; the picked image then
        // leads to a CROP request whose "output" extra names the file the crop would write.
        shadowOf(items).performItemClick(0);
        idle();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.PICK", pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult cropping = shadowOf(settings).getNextStartedActivityForResult();
        Intent crop = cropping.intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream fo = new FileOutputStream(out)) {
            // An 8 x 8 JPEG written to that path stands in for the crop screen's output.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fo);
        }
        // The process ends while the crop screen is open: the settings screen comes back from its saved state.
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(settings, saved);
        // The crop result goes to a new instance built from the saved bundle, so it must find its
        // output file using only what that bundle carries.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup(saved).get();
        shadowOf(again).callOnActivityResult(cropping.requestCode, Activity.RESULT_OK, new Intent());
        // The upload is done once the Profile preference is filled; it must match the member's
        // Profile name.
        waitFor(() -> !main.getSharedPreferences("setting", 0).getString("Profile", "").isEmpty());
        assertEquals(m.Profile, main.getSharedPreferences("setting", 0).getString("Profile", ""));
        // The uploaded bytes must be served unchanged from the first profile host, and the second
        // host must serve what MemberApi.PHOTOS holds.
        assertArrayEquals(Files.readAllBytes(out.toPath()), fetch("https://www.wordapp.example:441/member/profile/" + m.Profile));
        assertArrayEquals(MemberApi.PHOTOS.get(m.Profile), fetch("https://www.wordbook.example:441/member/profile/" + m.Profile));
    }

    @Test
    public void battleAndNotificationSwitchesAreSavedAndShownAgain() {
        Data.Member m = login(unique("switch"));
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);
        // cb_notify2 being checked shows the member's settings have loaded before any switch is
        // tapped.
        waitFor(() -> checked(settings, R.id.cb_notify2));
        tap(settings, R.id.sc_allow_battle);
        waitFor(() -> m.AllowBattle.equals("N"));
        tap(settings, R.id.sc_isautocheck);
        waitFor(() -> m.IsAutoCheck.equals("N"));
        tap(settings, R.id.cb_notify2);
        waitFor(() -> m.Notify2.equals("N"));
        tap(settings, R.id.sc_isnotify);
        waitFor(() -> m.IsNotify.equals("N"));
        // Turning notifications off disables cb_notify1 but leaves the member's Notify1 at "Y".
        assertFalse(settings.findViewById(R.id.cb_notify1).isEnabled());
        assertEquals("Y", m.Notify1);

        settings.finish();
        SettingActivity again = openSettings(main);
        waitFor(() -> checked(again, R.id.cb_notify1));
        // Reopened, the four options turned off show unchecked, while notify 1, 3 and 4 stay
        // checked.
        assertFalse(checked(again, R.id.sc_allow_battle) || checked(again, R.id.sc_isnotify) || checked(again, R.id.sc_isautocheck) || checked(again, R.id.cb_notify2));
        assertTrue(checked(again, R.id.cb_notify1) && checked(again, R.id.cb_notify3) && checked(again, R.id.cb_notify4));
    }

    @Test
    public void lockScreenIntervalAndServiceSwitches() {
        login(unique("local"));
        // Overlay permission is granted so the lock-screen switch can take effect.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);
        assertEquals("항상", ((TextView) settings.findViewById(R.id.tv_lock_screen_interval)).getText().toString());
        tap(settings, R.id.layout_lock_screen_interval);
        // The default interval reads "always"; list item 2 sets it to "1 hour".
        shadowOf(dialog().getListView()).performItemClick(2);
        idle();
        assertEquals("1시간", ((TextView) settings.findViewById(R.id.tv_lock_screen_interval)).getText().toString());

        // Services started earlier are cleared so assertService sees only the intents these taps
        // send, in order.
        host().clearStartedServices();
        assertTrue(checked(settings, R.id.sc_clipboard));
        tap(settings, R.id.sc_clipboard);
        assertService(PopDicService.class, "stop_service");
        tap(settings, R.id.sc_clipboard);
        assertService(PopDicService.class, "start_service");
        // The auto-next switch stays disabled until the lock screen is turned on.
        assertFalse(settings.findViewById(R.id.sc_lock_screen_auto_next).isEnabled());
        tap(settings, R.id.sc_lock_screen);
        assertService(LockScreenService.class, "start_service");
        assertTrue(settings.findViewById(R.id.sc_lock_screen_auto_next).isEnabled());
        tap(settings, R.id.sc_lock_screen);
        assertService(LockScreenService.class, "stop_service");

        settings.finish();
        SettingActivity again = openSettings(main);
        assertEquals("1시간", ((TextView) again.findViewById(R.id.tv_lock_screen_interval)).getText().toString());
        // Reopened settings keep the interval and switch states: clipboard on, lock screen off.
        assertTrue(checked(again, R.id.sc_clipboard) && !checked(again, R.id.sc_lock_screen));
    }

    private static void assertService(Class<?> service, String action) {
        // Takes the next started service intent, so each call checks one intent in the order they
        // were sent.
        Intent i = host().getNextStartedService();
        assertEquals(service.getName(), i.getComponent().getClassName());
        assertEquals(action, i.getAction());
    }

    @Test
    public void loggedOutSettingsAskToLogInAndKeepSwitchesOff() {
        MainActivity main = launch();
        menu(main, R.id.item_setting);
        SettingActivity settings = open(SettingActivity.class);
        // With nobody logged in each switch stays off, and the battle switch shows a log-in toast.
        tap(settings, R.id.sc_allow_battle);
        assertEquals("로그인 후 이용하실 수 있어요", toast());
        assertFalse(checked(settings, R.id.sc_allow_battle));
        tap(settings, R.id.sc_lock_screen);
        assertFalse(checked(settings, R.id.sc_lock_screen));
        tap(settings, R.id.layout_mem_nick);
        assertEquals("닉네임은 로그인 후 수정해주세요", toast());
        tap(settings, R.id.LayoutWithdraw);
        assertEquals("로그인이 되어있지 않네요", toast());
        tap(settings, R.id.layout_restore);
        // Confirming restore while logged out leads to LoginActivity.
        answer(DialogInterface.BUTTON_POSITIVE);
        open(com.raldarix.ahadic2.login.LoginActivity.class);
    }

    @Test
    public void withdrawRemovesTheMemberAndLogsOut() throws Exception {
        Data.Member m = login(unique("bye"));
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);
        waitFor(() -> drawer(main).contains(m.MemNick));
        tap(settings, R.id.LayoutWithdraw);
        answer(DialogInterface.BUTTON_POSITIVE);
        String last = webPage(settings);
        // The page shown afterwards must report the withdrawal, and unlike logout the member is
        // removed from the backend.
        assertTrue(last.contains("탈퇴되었습니다"));
        assertFalse(Data.members.containsKey(m.MemNo));
        assertTrue(settings.isFinishing());
        assertEquals(Arrays.asList("로그인하세요"), drawer(main));
    }

    @Test
    public void restoreBySerialCode() {
        Data.Member old = member(unique("backup"));
        // The old member's serial code and card are what the restore should move to the logged-in
        // member.
        old.SerialNo = "QW12ER";
        Cards.Card card = Cards.add(old.MemNo, "백업 단어장", "", "Y");
        Data.Member m = login(unique("restore"));
        MainActivity main = launch();
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.layout_restore);
        RestoreActivity restore = open(RestoreActivity.class);

        tap(restore, R.id.btn_restore);
        assertEquals("코드를 넣어주세요", toast());
        type(restore, R.id.et_serial_no, "zzzzzzzz");
        // Input is upper-cased and cut to six characters, so eight lowercase z's become "ZZZZZZ".
        assertEquals("ZZZZZZ", ((TextView) restore.findViewById(R.id.et_serial_no)).getText().toString());
        tap(restore, R.id.btn_restore);
        // The button stays disabled while the unknown-code dialog shows, is enabled again after
        // OK, and the card keeps its old owner.
        assertFalse(restore.findViewById(R.id.btn_restore).isEnabled());
        assertTrue(dialogText().contains("등록되지 않은 코드입니다"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(restore.findViewById(R.id.btn_restore).isEnabled());
        assertEquals(old.MemNo, card.McMemNo);

        // Lowercase input matches "QW12ER" after upper-casing, and the card moves to the logged-in
        // member.
        type(restore, R.id.et_serial_no, "qw12er");
        tap(restore, R.id.btn_restore);
        assertTrue(dialogText().contains("복원이 완료되었습니다"));
        assertEquals(m.MemNo, card.McMemNo);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(restore.isFinishing() && settings.isFinishing());

        // A reply that comes after the screen is closed shows nothing on it.
        ActivityController<RestoreActivity> left = Robolectric.buildActivity(RestoreActivity.class).setup();
        type(left.get(), R.id.et_serial_no, "zzzzzz");
        closeBeforeTheReply(left, R.id.btn_restore);
    }
}
