/*
 * Drives auth.impl classes against real named FirebaseApp instances under Robolectric, advancing
 * the main looper by hand so that posted work and tasks finish. The first test follows
 * TokenRefreshManager: a refresh is scheduled only while the refresh count is above zero and the
 * app is in the foreground, and GetTokenResponse sets the expiry. The second test walks
 * MultiFactorUserImpl enrolment and sessions, MultiFactorResolverImpl's filtering and sign-in
 * results, and SignInResultMapper. The third test checks parcel round trips, the JSON form of
 * timestamps, and that MainThreadExecutor posts to the main looper.
 */
package auth.impl;

import android.content.ComponentCallbacks2;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.internal.firebase_auth_api.GetTokenResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.MultiFactorAssertion;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.SignInInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;
import com.google.firebase.auth.SignInException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** auth.impl through the FirebaseAuth stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthImplTest {
    /**
     * Each test passes its own name, because initializeApp rejects a name already in use in the
     * process.
     */
    private static FirebaseApp app(String name) {
        return FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("p").build(), name);
    }

    /**
     * The assertion carries only its factor id. The resolver accepts "phone" and rejects "totp" by
     * that id.
     */
    private static MultiFactorAssertion assertion(final String factorId) {
        return new MultiFactorAssertion() {
            @Override public String getFactorId() { return factorId; }
        };
    }

    /**
     * Runs what is queued on the paused main looper, then insists the task has finished, so
     * getResult and getException never meet a pending task.
     */
    private static <T> Task<T> done(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isComplete());
        return task;
    }

    /**
     * A refresh counts as scheduled while the refresher's refresh runnable is waiting on its
     * handler.
     */
    private static boolean scheduled(TokenRefreshManager manager) {
        TokenRefresher refresher = TokenRefreshManager.getRefresher(manager);
        return refresher.handler.hasCallbacks(refresher.refresh);
    }

    @Test
    public void tokenRefreshFollowsTheCountTheBackgroundStateAndTheTokenExpiry() {
        BackgroundDetector detector = BackgroundDetector.getInstance();
        // Marks the process as in the foreground before the manager is built.
        detector.onActivityResumed(null);
        TokenRefreshManager manager = new TokenRefreshManager(app("refresh"));
        assertFalse(scheduled(manager));
        // One requester while in the foreground is enough to schedule a refresh.
        manager.setRefreshCount(1);
        assertTrue(scheduled(manager));
        // TRIM_MEMORY_UI_HIDDEN moves the detector to the background, which cancels the pending
        // refresh.
        detector.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(scheduled(manager));
        manager.applyTokenTiming(new GetTokenResponse(3600, 1000000L));
        assertFalse(scheduled(manager)); // still in background
        // A lifetime of 3600 s issued at 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000 ms,
        // stored even though nothing is scheduled.
        assertEquals(4600000L, TokenRefreshManager.getRefresher(manager).tokenExpiryMillis);
        // Back in the foreground, the stored expiry is scheduled again without a new token.
        detector.onActivityResumed(null);
        assertTrue(scheduled(manager));
        manager.applyTokenTiming(new GetTokenResponse(0, 5000L)); // no lifetime: one hour
        // A lifetime of 0 is taken as 3600 s, so 5,000 + 3,600,000 = 3,605,000 ms.
        assertEquals(3605000L, TokenRefreshManager.getRefresher(manager).tokenExpiryMillis);
        // After this timing is applied, the retry delay reads -1.
        assertEquals(-1L, TokenRefreshManager.getRefresher(manager).retryDelayMillis);
        // A count of zero cancels the pending refresh.
        manager.setRefreshCount(0);
        assertFalse(scheduled(manager));
        manager.applyTokenTiming(new GetTokenResponse(60, System.currentTimeMillis()));
        assertFalse(scheduled(manager)); // nobody asks for refreshes
    }

    @Test
    public void multiFactorUserSessionResolverAndSignInMapping() throws Exception {
        app("mfa");
        FirebaseUserImpl user = new FirebaseUserImpl("mfa", "id-token");
        MultiFactorUserImpl multiFactor = new MultiFactorUserImpl(user);
        // Enrolling adds the factor under its display name to the user's enrolled list.
        assertTrue(done(multiFactor.enroll(assertion("phone"), "Work phone")).isSuccessful());
        List<MultiFactorInfo> enrolled = multiFactor.getEnrolledFactors();
        assertEquals("Work phone", enrolled.get(0).getDisplayName());

        // The session's uid is the user's id token.
        MultiFactorInfoImpl session = (MultiFactorInfoImpl) done(multiFactor.getSession()).getResult();
        assertTrue(session.hasUid());
        assertEquals("id-token", session.getUid());
        // A user without an id token gets a failed session task.
        assertFalse(done(new MultiFactorUserImpl(new FirebaseUserImpl("mfa", null)).getSession()).isSuccessful());

        // A copy, so the extra hint below leaves the enrolled list untouched.
        List<MultiFactorInfo> hints = new ArrayList<>(enrolled);
        hints.add(new MultiFactorInfo() { // not an PhoneMultiFactorInfo: dropped
            @Override public String getUid() { return "x"; }
            @Override public String getDisplayName() { return "x"; }
            @Override public String getFactorId() { return "x"; }
            @Override public void writeToParcel(Parcel p, int f) {}
        });
        SignInInfo info = new SignInInfo("phone");
        MultiFactorResolverImpl resolver = new MultiFactorResolverImpl(hints,
                MultiFactorInfoImpl.withFactors(hints, "tenant"), "mfa", info, user);
        // Only the phone hint survives, so one of the two hints is kept.
        assertEquals(1, resolver.getHints().size());
        // The resolver's FirebaseAuth is the instance of the app named by its third argument.
        assertSame(resolver.getFirebaseAuth(), com.google.firebase.auth.FirebaseAuth.getInstance(FirebaseApp.getInstance("mfa")));
        // A matching "phone" assertion yields an AuthResultImpl with the resolver's own user and
        // sign-in info.
        AuthResultImpl result = (AuthResultImpl) done(resolver.resolveSignIn(assertion("phone"))).getResult();
        assertSame(user, result.getUser());
        assertSame(info, result.signInInfo);
        Task<AuthResult> failed = done(resolver.resolveSignIn(assertion("totp")));
        // A non-matching factor fails with a SignInException that still carries the sign-in info.
        assertSame(info, ((SignInException) failed.getException()).getSignInInfo());

        MultiFactorResolverImpl noInfo = new MultiFactorResolverImpl(hints, session, "mfa", null, user);
        Task<AuthResult> original = Tasks.forResult(null);
        // With no sign-in info, the mapper returns the very task it was given.
        assertSame(original, new SignInResultMapper(noInfo).then(original));

        // An unknown uid fails through the task, while the next call unenrols by MultiFactorInfo
        // and empties the list.
        assertFalse(done(multiFactor.unenroll("no-such-uid")).isSuccessful());
        assertTrue(done(multiFactor.unenroll(enrolled.get(0))).isSuccessful());
        assertTrue(multiFactor.getEnrolledFactors().isEmpty());
        // An empty uid is refused at the call by an exception instead of through a failed task.
        try {
            multiFactor.unenroll("");
            fail("empty uid accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void resolverAndTimestampsParcelRoundTripsJsonAndMainThreadExecutor() throws Exception {
        FirebaseUserImpl user = new FirebaseUserImpl("parcel", "tok");
        // Adding to the returned list is how the factor is enrolled here, so the list must be the
        // user's own.
        user.getMultiFactorInfoList().add(new PhoneMultiFactorInfo("uid-1", "Phone", "phone"));
        List<MultiFactorInfo> hints = new ArrayList<MultiFactorInfo>(user.getMultiFactorInfoList());
        MultiFactorResolverImpl resolver = new MultiFactorResolverImpl(hints,
                MultiFactorInfoImpl.withFactors(hints, "tenant"), "parcel", new SignInInfo("google.com"), user);
        Parcel p = Parcel.obtain();
        resolver.writeToParcel(p, 0);
        // The parcel is rewound to position 0 before reading, or createFromParcel would start past
        // the written data.
        p.setDataPosition(0);
        MultiFactorResolverImpl read = MultiFactorResolverImpl.CREATOR.createFromParcel(p);
        assertEquals("uid-1", read.getHints().get(0).getUid());
        MultiFactorInfoImpl session = (MultiFactorInfoImpl) read.getSession();
        assertEquals("tenant", session.getTenantId());
        // withFactors keeps the tenant and the factors but sets no uid, and that survives the
        // parcel.
        assertFalse(session.hasUid());

        // The first argument is the last sign-in time (20) and the second the creation time (10).
        UserTimestamps times = new UserTimestamps(20L, 10L);
        p = Parcel.obtain();
        times.writeToParcel(p, 0);
        p.setDataPosition(0);
        UserTimestamps back = UserTimestamps.CREATOR.createFromParcel(p);
        assertEquals(20L, back.getLastSignInTimestamp());
        assertEquals(10L, back.getCreationTimestamp());
        JSONObject json = times.toJson();
        assertEquals(20L, json.getLong("lastSignInTimestamp"));
        assertEquals(10L, json.getLong("creationTimestamp"));

        final List<Boolean> ran = new ArrayList<>();
        // execute posts rather than runs inline, so ran stays empty until the main looper idles,
        // and the runnable records that it ran on that looper.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override public void run() { ran.add(Looper.myLooper() == Looper.getMainLooper()); }
        });
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), ran);
        // withUid sets no tenant.
        assertNull(MultiFactorInfoImpl.withUid("u").getTenantId());
    }
}
