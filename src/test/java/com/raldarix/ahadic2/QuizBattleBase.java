package com.raldarix.ahadic2;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Before;

import app.base.HomeFragment;
import app.base.MyCardListFragment;
import app.base.ProfileFragment;
import app.battle.*;
import app.quiz.*;
import backend.Backend;
import backend.Data;

import static org.robolectric.Shadows.shadowOf;

/** What the quiz and battle tests share: clicks as a finger makes them, the right choice, and calls a second device makes. */
public abstract class QuizBattleBase extends AppTest {
    /** The screens' static references start empty, as in a new process (earlier tests' activities never end). */
    @Before
    public void freshScreens() {
        HomeFragment.fragment = null;
        ProfileFragment.fragment = null;
        MyCardListFragment.fragment = null;
        QuizStartFragment.fragment = null;
        QuizMapFragment.fragment = null;
        QuizContainerFragment.fragment = null;
        QuizWaitFragment.fragment = null;
        QuizFragment.fragment = null;
        BattleListFragment.fragment = null;
        BattleMakeFragment.fragment = null;
        BattleContainerFragment.fragment = null;
        BattleWaitFragment.fragment = null;
        BattleStartFragment.fragment = null;
        BattleQuizFragment.fragment = null;
        BattleResultFragment.fragment = null;
    }

    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Like waitFor, for longer waits (timers that run on real seconds). */
    protected static void waitFor(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The app started with the member's profile in its settings, as his login's sync left them. */
    protected static MainActivity launchSynced() {
        MainActivity a = launch();
        new app.util.UserSession(a).sync();
        waitFor(() -> !new app.util.Preferences(a).getString("MemNick").isEmpty());
        return a;
    }

    /** A tap; the app's throttled listeners ignore taps closer than 600 ms. */
    protected static void tap(View v) {
        advance(700);
        v.performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    /** The number (1..4) of the right choice on a shown question, read from the screen and the word data. */
    protected static int rightChoice(View root) {
        String question = text(root, R.id.tv_question);
        boolean toWord = text(root, R.id.tv_comment).contains("단어를");
        String want = null;
        for (JsonObject w : Data.words) {
            if (toWord && w.get("MeanSimple").getAsString().equals(question)) want = w.get("Word").getAsString();
            if (!toWord && w.get("Word").getAsString().equals(question)) want = w.get("MeanSimple").getAsString();
        }
        int[] ids = {R.id.tv_no1, R.id.tv_no2, R.id.tv_no3, R.id.tv_no4};
        for (int i = 0; i < 4; i++) if (text(root, ids[i]).equals(want)) return i + 1;
        throw new AssertionError("no right choice for " + question);
    }

    protected static View choice(View root, int n) {
        int[] ids = {R.id.layout_no1, R.id.layout_no2, R.id.layout_no3, R.id.layout_no4};
        return root.findViewById(ids[n - 1]);
    }

    protected static View wrong(View root) {
        return choice(root, rightChoice(root) % 4 + 1);
    }

    /** Taps an item of the popup menu on screen (the window on top that lists menu items). */
    protected static void popupItem(int itemId) {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<?> roots = (List<?>) f.get(g.getMethod("getInstance").invoke(null));
            for (int r = roots.size() - 1; r >= 0; r--) {
                android.widget.ListView list = listIn((View) roots.get(r));
                if (list == null) continue;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof android.view.MenuItem && ((android.view.MenuItem) item).getItemId() == itemId) {
                        list.performItemClick(null, i, list.getAdapter().getItemId(i));
                        idle();
                        return;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no popup item " + itemId);
    }

    private static android.widget.ListView listIn(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** A call to the stand-in as another device's app makes it; returns the body. */
    protected static String call(String pathAndQuery) {
        try {
            InputStream in = new URL("https://www.server.example:441/" + pathAndQuery).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A member on another device, online and allowing battles. */
    protected static Data.Member other(String nick) {
        Data.Member m;
        synchronized (Backend.class) {
            m = Data.newMember();
            m.MemNick = nick;
        }
        call("Member/MemberOnlineUpdate.asp?MemNo=" + m.MemNo + "&IsOnline=Y");
        return m;
    }
}
