/*
 * Tests the login screens end to end against the backend that AppTest starts: email sign-up, email
 * login, password finding, and Kakao and Facebook sign-up and login. Each test launches
 * MainActivity, reaches the login screens through the drawer, drives them with taps and typing,
 * and checks both the drawer's texts and the members held in Data. The agreement page is played
 * through webPage or answered with a direct activity result. Members are looked up by email or by
 * Ref and SnsId under the Backend lock, and names and ids come from unique or System.nanoTime to
 * keep tests apart.
 */
package com.raldarix.ahadic2.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginClient;
import com.raldarix.ahadic2.AccTest;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.SettingActivity;
import com.raldarix.ahadic2.WebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import backend.Backend;
import backend.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AccTest {
    @After
    public void signOutOfTheServices() {
        // Clearing kakao.id keeps a later test from picking up this test's Kakao user; the
        // Facebook token is cleared only when the SDK was initialized, so tests that never started
        // it skip this.
        System.clearProperty("kakao.id");
        if (FacebookSdk.isInitialized()) AccessToken.setCurrentAccessToken(null);
    }

    /**
     * While nobody is logged in, tapping the drawer's profile picture starts LoginActivity.
     */
    private static LoginActivity openLogin(MainActivity main) {
        tap(header(main).findViewById(R.id.civ_drawer_profile));
        return open(LoginActivity.class);
    }

    private static LoginEmailActivity openEmailLogin(MainActivity main) {
        tap(openLogin(main), R.id.btn_email_login);
        return open(LoginEmailActivity.class);
    }

    /**
     * Reads Data.members under the Backend class lock, as byEmail and login do; returns null when
     * no member has this Ref and SnsId pair.
     */
    private static Data.Member bySns(String ref, String snsId) {
        synchronized (Backend.class) {
            for (Data.Member m : Data.members.values()) if (m.Ref.equals(ref) && m.SnsId.equals(snsId)) return m;
        }
        return null;
    }

    @Test
    public void signUpByEmailLogsTheNewMemberIn() throws Exception {
        MainActivity main = launch();
        assertTrue(drawer(main).contains("로그인하세요"));
        LoginEmailActivity emailLogin = openEmailLogin(main);
        tap(emailLogin, R.id.btn_signup);
        // The sign-up button first opens the agreement page; webPage plays it through and hands
        // its result back before SignUpActivity starts.
        assertTrue(webPage(emailLogin).contains("동의합니다"));

        SignUpActivity signUp = open(SignUpActivity.class);
        String email = unique("new") + "@mail.example";
        type(signUp, R.id.et_mem_email, email);
        type(signUp, R.id.et_mem_pwd, "abcd+12&");
        type(signUp, R.id.et_mem_nick, "새회원");
        tap(signUp, R.id.btn_signup);

        waitFor(() -> drawer(main).contains("새회원"));
        Data.Member m = byEmail(email);
        // The password holds a + and an &, which would be altered or split inside a query string,
        // so this checks it reached the backend unchanged.
        assertEquals("abcd+12&", m.MemPwd);
        // Logging in is recorded as the member's MemNo in the "setting" preferences, the same key
        // that login and member write and remove.
        assertEquals(m.MemNo, main.getSharedPreferences("setting", 0).getString("MemNo", ""));
        // A new member's drawer shows 0 points, 5 candy, and the rank that Data.rank computes for
        // him.
        assertTrue(drawer(main).containsAll(Arrays.asList("포인트 - 0점", "캔디 - 5개", "순위 - " + Data.rank(m) + "위")));
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.iv_level).getVisibility());
        // All three screens of the sign-up path finish; LoginActivity is reached through its
        // static activity field because the test never held it.
        assertTrue(signUp.isFinishing() && emailLogin.isFinishing() && LoginActivity.activity.isFinishing());
    }

    @Test
    public void signUpWithARegisteredEmailIsRefused() {
        // member creates the account but removes MemNo, so the app starts logged out while the
        // email is already registered.
        Data.Member old = member(unique("old"));
        MainActivity main = launch();
        LoginEmailActivity emailLogin = openEmailLogin(main);
        // Hands the screen an OK result directly, in place of the agreement page that the first
        // test walks through with webPage.
        emailLogin.onActivityResult(10019, Activity.RESULT_OK, new Intent());
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.et_mem_email, old.MemEmail);
        type(signUp, R.id.et_mem_pwd, "short");
        type(signUp, R.id.et_mem_nick, "other");
        tap(signUp, R.id.btn_signup);
        // The short password is refused on the device with a toast, so the duplicate email is only
        // checked once a valid password is typed.
        assertEquals("비밀번호는 영문, 숫자, 특수문자를 넣어 8~15자로 만들어주세요", toast());
        type(signUp, R.id.et_mem_pwd, "abcd123!");
        tap(signUp, R.id.btn_signup);
        assertTrue(dialogText().contains("이미 등록된 이메일이에요"));
        // The registered member's password is still the one login gave him, so the refused sign-up
        // overwrote nothing.
        assertEquals("pw1234", old.MemPwd);
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void emailLoginShowsEachMessageThenLogsIn() {
        Data.Member m = member(unique("mail"));
        // The email has a + and the password has #, & and +, characters that must survive the
        // request's encoding for the last login to succeed.
        m.MemEmail = unique("mail+box") + "@mail.example";
        m.MemPwd = "pw#12&34+";
        MainActivity main = launch();
        menu(main, R.id.item_login);
        tap(open(LoginActivity.class), R.id.btn_email_login);
        LoginEmailActivity emailLogin = open(LoginEmailActivity.class);

        // Each tap checks one rule in turn: empty email, bad format, empty password, unknown
        // email, then wrong password, each with its own toast or dialog.
        tap(emailLogin, R.id.btn_email_login);
        assertEquals("이메일을 넣어주세요", toast());
        type(emailLogin, R.id.et_mem_email, "not-an-email");
        tap(emailLogin, R.id.btn_email_login);
        assertEquals("이메일 형식이 올바르지 않아요", toast());
        type(emailLogin, R.id.et_mem_email, "nobody@mail.example");
        tap(emailLogin, R.id.btn_email_login);
        assertEquals("비밀번호를 넣어주세요", toast());
        type(emailLogin, R.id.et_mem_pwd, "pw1234");
        tap(emailLogin, R.id.btn_email_login);
        assertTrue(dialogText().contains("등록되지 않은 이메일이에요"));
        answer(DialogInterface.BUTTON_POSITIVE);
        type(emailLogin, R.id.et_mem_email, m.MemEmail);
        type(emailLogin, R.id.et_mem_pwd, "wrong");
        tap(emailLogin, R.id.btn_email_login);
        assertTrue(dialogText().contains("비밀번호가 일치하지 않아요"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the failed attempts the drawer still shows the logged-out text.
        assertTrue(drawer(main).contains("로그인하세요"));

        type(emailLogin, R.id.et_mem_pwd, m.MemPwd);
        tap(emailLogin, R.id.btn_email_login);
        waitFor(() -> drawer(main).contains(m.MemNick));
        assertTrue(emailLogin.isFinishing());
    }

    @Test
    public void findPasswordMailsAKnownMemberOnly() {
        Data.Member m = member(unique("pwd"));
        MainActivity main = launch();
        tap(openEmailLogin(main), R.id.tv_find_pwd);
        FindPwdActivity find = open(FindPwdActivity.class);
        // Counts the mails sent so far, so that the unknown email can be shown to add none.
        int mails = Backend.MAILS.size();

        type(find, R.id.et_mem_email, "nobody@mail.example");
        tap(find, R.id.btn_findpwd);
        assertTrue(dialogText().contains("등록되지 않은 이메일이에요"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(mails, Backend.MAILS.size());

        type(find, R.id.et_mem_email, m.MemEmail);
        tap(find, R.id.btn_findpwd);
        assertTrue(dialogText().contains("이메일로 비밀번호를 전송했습니다"));
        String mail = Backend.MAILS.get(Backend.MAILS.size() - 1);
        // A mail is recorded as the address, a "|", then its text, which must carry the password
        // that login set.
        assertTrue(mail, mail.startsWith(m.MemEmail + "|") && mail.contains("pw1234"));

        // A reply that comes after the screen is closed shows nothing on it.
        ActivityController<FindPwdActivity> left = Robolectric.buildActivity(FindPwdActivity.class).setup();
        // A fresh FindPwdActivity built on its own; closeBeforeTheReply destroys it before the
        // reply and asserts that no new dialog appeared.
        type(left.get(), R.id.et_mem_email, m.MemEmail);
        closeBeforeTheReply(left, R.id.btn_findpwd);
    }

    @Test
    public void kakaoAndFacebookSignUpThroughTheAgreement() throws Exception {
        // nanoTime gives an SNS id no earlier test used, so bySns finds only this test's member.
        String kakaoId = String.valueOf(System.nanoTime());
        System.setProperty("kakao.id", kakaoId);
        System.setProperty("kakao.email", "kakao@mail.example");
        System.setProperty("kakao.nick", "카카오회원");
        System.setProperty("kakao.profile", "http://k.example/p.jpg");
        MainActivity main = launch();
        LoginActivity login = openLogin(main);
        tap(login, R.id.com_kakao_login);
        // A Kakao user with no account yet goes through the agreement page before being signed up.
        webPage(login);
        waitFor(() -> drawer(main).contains("카카오회원"));
        Data.Member kakao = bySns("Kakao", kakaoId);
        assertEquals("kakao@mail.example", kakao.MemEmail);
        assertTrue(login.isFinishing());

        tap(header(main).findViewById(R.id.civ_drawer_profile));
        // Logging out from the settings screen, confirmed in its dialog, returns the drawer to its
        // logged-out text.
        tap(open(SettingActivity.class), R.id.LayoutLogout);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> drawer(main).contains("로그인하세요"));

        // Facebook: the button starts its login activity, which hands back the token, then the Graph API the profile.
        login = openLogin(main);
        tap(login, R.id.facebook_login_button);
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        String fbId = String.valueOf(System.nanoTime());
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), fbId,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<>(Arrays.asList("public_profile", "email")), DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "auth");
        // Plays FacebookActivity's part: the result carries a token for the new Facebook id, built
        // on a request with the same permissions.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        idle();
        assertEquals(fbId, AccessToken.getCurrentAccessToken().getUserId());
        JSONObject me = new JSONObject().put("id", fbId).put("name", "Facebook Member").put("email", "fb@mail.example");
        // Calls the profile callback directly with a response built from the JSON, in place of a
        // Graph API request over the network.
        login.profileCallback.onCompleted(me, new GraphResponse(GraphRequest.newMeRequest(token, null), null, me.toString(), me));
        String page = webPage(login);
        assertTrue(page.contains("동의합니다"));
        waitFor(() -> drawer(main).contains("Facebook Member"));
        Data.Member fb = bySns("Facebook", fbId);
        assertEquals("fb@mail.example", fb.MemEmail);
        assertEquals(fb.MemNo, main.getSharedPreferences("setting", 0).getString("MemNo", ""));
    }

    @Test
    public void knownSnsMemberSkipsTheAgreementAndDecliningItSignsNobodyUp() {
        String kakaoId = String.valueOf(System.nanoTime());
        System.setProperty("kakao.id", kakaoId);
        System.setProperty("kakao.nick", "거절회원");
        MainActivity main = launch();
        LoginActivity login = openLogin(main);
        tap(login, R.id.com_kakao_login);
        Intent agreement = started(WebActivity.class);
        // Cancelling the agreement finishes the login screen without creating a member for this
        // Kakao id.
        shadowOf(login).receiveResult(agreement, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());
        assertNull(bySns("Kakao", kakaoId));

        // Links a prepared member to the same Kakao id, so the next Kakao login finds him.
        Data.Member m = member(unique("known"));
        m.Ref = "Kakao";
        m.SnsId = kakaoId;
        login = openLogin(main);
        tap(login, R.id.com_kakao_login);
        waitFor(() -> drawer(main).contains(m.MemNick));
        // Drains every started activity to check that no agreement page was opened for the known
        // member.
        for (Intent i; (i = host().getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(WebActivity.class.getName()));
        }
        // The Kakao id still leads to the prepared member after his login.
        assertEquals(m, bySns("Kakao", kakaoId));
    }
}
