package com.raldarix.ahadic2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in runs, and MainActivity starts as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    /** As the host does before the app runs, the manifest's content providers are created (FirebaseInitProvider). */
    @Before
    public void startProviders() throws Exception {
        for (ProviderInfo p : context().getPackageManager().getPackageInfo(context().getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            context().getContentResolver().acquireContentProviderClient(p.authority).close();
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher's intent, resolved through the manifest. */
    protected static Intent launchIntent() {
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    protected static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        idle();
        return c;
    }

    protected static MainActivity launch() {
        return launch(launchIntent()).get();
    }

    /** A new member on the stand-in, logged in on this device as the app stores it. */
    protected static Data.Member login(String nick) {
        Data.Member m;
        synchronized (Backend.class) {
            m = Data.newMember();
            m.MemNick = nick;
            m.MemEmail = nick + "@mail.example";
            m.MemPwd = "pw1234";
        }
        context().getSharedPreferences("setting", 0).edit().putString("MemNo", m.MemNo).commit();
        return m;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP calls run on AsyncTask threads), at most 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The replies to a test's calls land in that test: a late one would run its screen's next step in the next test. */
    @After
    public void settleCalls() {
        settle();
    }

    /** The stand-in answers this call with a server error (a failed request) until its API's register() puts its routes back. */
    protected static void failing(String path) {
        Backend.route(path, req -> {
            throw new IllegalStateException("server error");
        });
    }

    /** Waits until the HTTP calls started so far are answered and handled (the app's AsyncTasks run one at a time). */
    protected static void settle() {
        idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor(() -> done.getCount() == 0);
        idle();
    }

    /** Fetches an address as a media player would: true when it answers a sound file. */
    protected static boolean answersAudio(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        return c.getResponseCode() == 200 && c.getContentType().startsWith("audio/") && Backend.readAll(c.getInputStream()).length > 0;
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
