/*
 * Robolectric tests for the ad client: the stub loader whose loads fail with code 1, the factory
 * that combines AdRequestData with the global RequestConfiguration into AdRequestParams, the
 * shared singletons, the initialization status map, AdDescriptor and KeyValueInfo. Listener
 * records only failure codes. The tests idle the main looper by hand to run callbacks posted
 * there. createAdRequest reads the global configuration, so that test resets it to an empty one
 * before its second case.
 */
package ads.client;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.internal.client.AdErrorParcel;
import com.google.android.gms.ads.internal.client.MobileAdsSettingManager;
import com.google.android.gms.ads.internal.client.AdRequestData;
import com.google.android.gms.ads.search.SearchAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import query.AdInfo;
import query.QueryInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdLoaderStub, AdRequestFactory, client singletons and holders. */
@RunWith(RobolectricTestRunner.class)
public class AdsClientTest {
    /**
     * Records the codes passed to onAdFailedToLoad and ignores every other callback; asBinder
     * returns null.
     */
    static class Listener implements AdEventListener {
        final List<Integer> failures = new ArrayList<>();
        @Override public void onAdFailedToLoad(int code) { failures.add(code); }
        @Override public void onAdOpened() {}
        @Override public void onAdClosed() {}
        @Override public void onAdFailedToShow(AdErrorParcel adError) {}
        @Override public void onAdClicked() {}
        @Override public void onAdImpression() {}
        @Override public void onAdSwipeGestureClicked() {}
        @Override public void onVideoStart() {}
        @Override public void onVideoEnd() {}
        @Override public IBinder asBinder() { return null; }
    }

    /**
     * Throws any Throwable, including checked ones such as RemoteException, from a method that
     * declares none. The cast to the type parameter is erased at run time, so nothing stops the
     * checked exception.
     */
    @SuppressWarnings("unchecked")
    static <E extends Throwable> void sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    @Test
    public void adLoaderStubKeepsItsListenerAndItsLoadsReportFailureCode1() {
        // A load made before any listener is set must reach no one. Idling the looper runs
        // whatever that load posted.
        AdLoaderStub stub = new AdLoaderStub();
        stub.build().loadAd(null);
        shadowOf(Looper.getMainLooper()).idle(); // no listener: dropped
        Listener listener = new Listener();
        stub.withAdListener(listener);
        // Setting null view options must leave the stored listener in place.
        stub.withAdManagerAdViewOptions(null);
        stub.build().loadAd(null);
        // build() and createAdLoader() both give loaders tied to the same listener, so these two
        // loads give two failure entries.
        stub.createAdLoader().loadAd(null);
        assertTrue(listener.failures.isEmpty()); // posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
        // Each load reports code 1 once its posted task runs.
        assertEquals(Arrays.asList(1, 1), listener.failures);
    }

    @Test
    public void createAdRequestFlattensARequestByItsRules() {
        // Sets the global tags and rating. The request below sets its own child tag to 0, so the
        // factory has to combine the two.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build());
        AdRequestData data = new AdRequestData();
        data.date = new Date(1234L);
        data.keywords.add("word");
        data.childDirectedTag = 0;
        data.adInfo = new AdInfo(new QueryInfo("qs"), "ad-string");
        data.searchAdRequest = new SearchAdRequest.Builder().setQuery("search").build();
        data.stringList.add("x");
        Context app = RuntimeEnvironment.getApplication();
        // Returning itself as the application context and 'org.junit' as the package lets
        // callerInfo match JUnit's stack frames. The bare request below uses the real application
        // and gets null.
        Context caller = new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public String getPackageName() { return "org.junit"; }
        };
        AdRequestParams params = AdRequestFactory.instance.createAdRequest(caller, data);
        assertEquals(8, params.version);
        assertEquals(1234L, params.time);
        assertEquals(Arrays.asList("word"), params.keywords);
        assertEquals(1, params.childDirectedTag); // the stricter of 0 and the global 1
        assertEquals(0, params.underAgeTag);
        // The rating comes from the global configuration, not from the request data.
        assertEquals("PG", params.maxAdContentRating);
        // The second argument of AdInfo lands in querySpecId, and the string of its QueryInfo
        // lands in queryString.
        assertEquals("ad-string", params.adQueryData.querySpecId);
        assertEquals("qs", params.adQueryData.queryString);
        assertEquals("search", params.queryData.query);
        assertEquals(Arrays.asList("x"), params.stringList);
        assertTrue(params.callerInfo.startsWith("org.junit"));

        // Resets to an empty configuration, so the bare case sees no global tags and no rating.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
        AdRequestData bare = new AdRequestData();
        bare.adInfo = new AdInfo(null, "ad");
        params = AdRequestFactory.instance.createAdRequest(app, bare);
        // Unset fields map to -1 for the date and both tags and to null for keywords and query
        // data. A null QueryInfo gives an empty queryString rather than null.
        assertEquals(-1L, params.time);
        assertNull(params.keywords);
        assertEquals(-1, params.childDirectedTag);
        assertEquals(-1, params.underAgeTag);
        assertEquals("", params.adQueryData.queryString);
        assertNull(params.queryData);
        assertNull(params.callerInfo); // no frame of the app's package
        assertTrue(ContentRatingComparator.COMPARATOR.compare("G", "MA") > 0);
    }

    @Test
    public void clientSingletonsStatusProviderDescriptorAndKeyValueInfo() {
        assertNotNull(MobileAdsContext.getClientServices());
        // Each getter must return one shared instance across calls.
        assertSame(MobileAdsContext.getClientServices(), MobileAdsContext.getClientServices());
        assertSame(MobileAdsContext.getVersionProvider(), MobileAdsContext.getVersionProvider());
        assertSame(MobileAdsContext.getRandom(), MobileAdsContext.getRandom());
        // The client config field and the SDK version string are compared as fixed constants.
        assertEquals(223712000, MobileAdsContext.getClientConfig().zzb);
        assertEquals("19.0.1", MobileAdsContext.getSdkVersion());

        // The status map has exactly one entry, keyed by the MobileAds class name and reported as
        // READY.
        Map map = new InitializationStatusProvider(MobileAdsSettingManager.getInstance()).getAdapterStatusMap();
        assertEquals(1, map.size());
        AdapterStatus status = (AdapterStatus) map.get("com.google.android.gms.ads.MobileAds");
        assertEquals(AdapterStatus.State.READY, status.getInitializationState());

        // AdDescriptor takes both getDescription and toString from the handle.
        AdDescriptor descriptor = new AdDescriptor(new AdResponseHandle() {
            @Override public String getDescription() { return "banner"; }
        });
        assertEquals("banner", descriptor.getDescription());
        assertEquals("banner", descriptor.toString());
        // This handle throws RemoteException, slipped past the interface's signature with
        // sneakyThrow. getDescription must then return null instead of letting the exception out.
        AdDescriptor broken = new AdDescriptor(new AdResponseHandle() {
            @Override public String getDescription() {
                AdsClientTest.<RuntimeException>sneakyThrow(new RemoteException("dead"));
                return "never";
            }
        });
        assertNull(broken.getDescription());

        // KeyValueInfo returns its two constructor arguments unchanged.
        KeyValueInfo info = new KeyValueInfo("k", "v");
        assertEquals("k=v", info.getKey() + "=" + info.getValue());
    }
}
