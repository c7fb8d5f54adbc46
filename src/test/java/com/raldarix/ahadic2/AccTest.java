package com.raldarix.ahadic2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.WebFragment;
import backend.Backend;
import backend.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: a user's taps and typing, the screens the app opens, and the web pages' part. */
public abstract class AccTest extends AppTest {
    /** Taps a view as a user would, past the app's 600 ms double-tap guard. */
    protected static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        v.performClick();
        idle();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The activity of this class the app started (waiting for its HTTP reply if need be), built as the system would. */
    protected static <T extends Activity> T open(Class<T> cls) {
        return open(cls, started(cls));
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        return a;
    }

    protected static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = host().getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What the system saw the app start: activities and services. */
    protected static org.robolectric.shadows.ShadowApplication host() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }

    protected static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    protected static List<String> drawer(MainActivity main) {
        return texts(header(main));
    }

    /** Picks a drawer menu item. */
    protected static void menu(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The app's newest dialog still showing (its ConfirmDialogs and AlertDialogs), waiting for it. */
    protected static AlertDialog dialog() {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) found[0] = (AlertDialog) shown.get(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first view of this class under root. */
    protected static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            T t = find(((android.view.ViewGroup) root).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    protected static String dialogText() {
        return String.join("\n", texts(dialog().getWindow().getDecorView()));
    }

    /** Answers the showing dialog with its positive or negative button. */
    protected static void answer(int which) {
        tap(dialog().getButton(which));
    }

    /** Taps the screen's button, closes the screen before the reply comes, and checks that the reply shows no dialog. */
    protected static void closeBeforeTheReply(ActivityController<? extends Activity> screen, int button) {
        screen.get().findViewById(button).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        settle();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMsg)).getText().toString();
    }

    /** A page or file the stand-in serves for an app URL, read as the WebView or Glide would. */
    protected static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return Backend.readAll(in);
        }
    }

    /**
     * Acts as the WebView of a WebActivity the caller opened for a result: loads the app's URL from the
     * stand-in, follows the page's button link if it has one, runs the page's android.callback() through
     * the app's bridge, and hands the caller the result. Returns the last page.
     */
    protected static String webPage(Activity caller) throws Exception {
        Intent request = started(WebActivity.class);
        WebActivity web = open(WebActivity.class, request);
        WebView view = web.findViewById(R.id.WebView);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(request.getStringExtra("Url"), url);
        String html = new String(fetch(url), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("location.href='([^']*)'").matcher(html);
        if (link.find()) html = new String(fetch(new URL(new URL(url), link.group(1)).toString()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("window.android.callback()"));
        ((WebFragment.WebAppInterface) shadowOf(view).getJavascriptInterface("android")).callback();
        idle();
        assertTrue(web.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        idle();
        return html;
    }

    protected static Data.Member byEmail(String email) {
        synchronized (Backend.class) {
            for (Data.Member m : Data.members.values()) if (m.MemEmail.equals(email)) return m;
        }
        return null;
    }

    /** A member on the stand-in who has not logged in on this device. */
    protected static Data.Member member(String nick) {
        Data.Member m = login(nick);
        context().getSharedPreferences("setting", 0).edit().remove("MemNo").commit();
        return m;
    }

    protected static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }
}
