/*
 * Tests the SafeParcel-style parcelables, the binder stubs and proxies, and the forwarders that
 * turn binder calls into listener callbacks. roundTrip writes a value into a fresh Parcel, rewinds
 * it and reads it back with the given creator, so each assertion checks that the writer and reader
 * agree field by field. The binder tests build raw transactions by hand: the interface token
 * first, then the arguments, in the order the stubs read them. Remote wraps a stub in a plain
 * Binder, so asInterface finds no local interface and must return a proxy, which sends the call
 * through the stub.
 */
package ads.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import ads.loading.AdValue;
import ads.loading.OnPaidEventListener;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.client.AdErrorParcel;
import com.google.android.gms.ads.internal.client.AdValueParcel;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.ads.AdapterCreatorStub;
import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.Codecs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** SafeParcel round trips, binder dispatch, forwarders. */
@RunWith(RobolectricTestRunner.class)
public class AdsParcelBinderTest {
    /**
     * Rewinding is needed because writing leaves the position at the end of the data. recycle
     * returns the Parcel to the pool once the object has been read.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<?> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        @SuppressWarnings("unchecked") T read = (T) creator.createFromParcel(p);
        p.recycle();
        return read;
    }

    @Test
    public void parcelsWriteThemselvesAndTheirCreatorsReadThemBack() {
        assertEquals(7, ((VersionParcel) roundTrip(new VersionParcel(7), VersionParcel.CREATOR)).version);
        assertEquals("q", ((QueryParcel) roundTrip(new QueryParcel("q"), QueryParcel.CREATOR)).query);
        // A null string must come back as null, not as an empty string.
        assertNull(((QueryParcel) roundTrip(new QueryParcel((String) null), QueryParcel.CREATOR)).query);
        RequestConfigurationParcel rc = roundTrip(new RequestConfigurationParcel(1, 0), RequestConfigurationParcel.CREATOR);
        assertEquals(1, rc.childDirectedTag);
        assertEquals(0, rc.underAgeOfConsentTag);
        VideoOptionsParcel vo = roundTrip(new VideoOptionsParcel(true, false, true), VideoOptionsParcel.CREATOR);
        // The false middle value shows the three booleans are neither swapped nor all read as
        // true.
        assertTrue(vo.startMuted && !vo.customControlsRequested && vo.clickToExpandRequested);
        AdQueryData qd = roundTrip(new AdQueryData("spec", "query"), new AdQueryDataCreator());
        assertEquals("spec", qd.querySpecId);
        assertEquals("query", qd.queryString);
        // The first constructor argument is not asserted; the other three must read back
        // unchanged.
        AdValueParcel paid = roundTrip(new AdValueParcel(1, 2, "EUR", 1500L), new AdValueParcelCreator());
        assertEquals(2, paid.precisionType);
        assertEquals("EUR", paid.currencyCode);
        assertEquals(1500L, paid.valueMicros);

        // Fifteen arguments: a name, two ints, a flag, two more ints, a nested array and eight
        // booleans. The assertions below show the four ints gathered into ints in order and the
        // eight booleans into flags.
        AdSizeParcel inner = new AdSizeParcel("in", 1, 2, false, 3, 4, null, true, false, false, false, false, false, false, true);
        // outer nests inner, so the creator must read the array recursively, and inner's null
        // array must come back as null.
        AdSizeParcel outer = new AdSizeParcel("out", 5, 6, true, 7, 8, new AdSizeParcel[] {inner},
                false, true, false, false, false, false, false, false);
        AdSizeParcel read = roundTrip(outer, new AdSizeParcelCreator());
        assertEquals("out", read.name);
        assertArrayEquals(new int[] {5, 6, 7, 8}, read.ints);
        assertTrue(read.flag && read.flags[1] && !read.flags[0]);
        assertEquals(1, read.nested.length);
        assertEquals("in", read.nested[0].name);
        assertArrayEquals(new int[] {1, 2, 3, 4}, read.nested[0].ints);
        assertTrue(read.nested[0].flags[0] && read.nested[0].flags[7]);
        assertNull(read.nested[0].nested);
    }

    @Test
    public void unknownFieldsAreSkippedAndAnOverrunThrows() {
        Parcel p = Parcel.obtain();
        // Builds an object by hand with field id 40 before field 2. The reader must skip field 40
        // by its stored length and still find version 9.
        int tag = SafeParcelWriter.beginObjectHeader(p);
        SafeParcelWriter.writeString(p, 40, "future", false);
        SafeParcelWriter.writeInt(p, 2, 9);
        SafeParcelWriter.finishObjectHeader(p, tag);
        p.setDataPosition(0);
        assertEquals(9, VersionParcel.CREATOR.createFromParcel(p).version);

        // The same Parcel is reused: the new object is written from the start, and the header is
        // then patched.
        p.setDataPosition(0);
        new VideoOptionsParcel(true, true, true).writeToParcel(p, 0);
        // Offset 4 follows the header's first int, so the write below replaces the object's
        // declared size.
        p.setDataPosition(4);
        p.writeInt(4); // declared size now ends inside the first field
        p.setDataPosition(0);
        try {
            VideoOptionsParcel.CREATOR.createFromParcel(p);
            // Reaching this line means no exception was thrown, which fails the test.
            throw new AssertionError("overrun not detected");
        } catch (SafeParcelReader.ParseException expected) {
        }
        p.recycle();
    }

    /** A remote-looking binder: no local interface, calls are forwarded to the target. */
    static final class Remote extends Binder {
        final IBinder target;
        /**
         * Transaction codes seen, in order, so a test can check which method code a proxy sent.
         */
        final List<Integer> codes = new ArrayList<>();

        Remote(IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            codes.add(code);
            return target.transact(code, data, reply, flags);
        }
    }

    @Test
    public void stubsRouteEachCodeAndProxiesSendIt() throws Exception {
        final List<String> calls = new ArrayList<>();
        // Only codes 1 and 2 are mapped, to onAdLoaded and onAdFailedToLoad. Any other code makes
        // transact return false, as code 9 shows below.
        AdLoadCallbackStub callback = new AdLoadCallbackStub() {
            @Override public void onAdFailedToLoad(AdErrorParcel error) { calls.add("failed " + error.code + " " + error.message); }
            @Override public void onAdLoaded() { calls.add("loaded"); }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The stub checks the interface token before anything else, so every hand-built Parcel
        // starts with it.
        data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IAdLoadCallback");
        assertTrue(callback.transact(1, data, reply, 0));
        // Resetting position and size empties the Parcel for the second call, so the first token
        // is not read again.
        data.setDataPosition(0);
        data.setDataSize(0);
        data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IAdLoadCallback");
        Codecs.writeParcelable(data, new AdErrorParcel(3, "no fill", "ads"));
        assertTrue(callback.transact(2, data, reply, 0));
        assertFalse(callback.transact(9, data, reply, 0));
        // Only the error's code and message are recorded; its third constructor argument is not
        // checked.
        assertEquals("[loaded, failed 3 no fill]", calls.toString());

        AdMetadataForwarder metadata = new AdMetadataForwarder(new AdMetadataListenerStub() {
            @Override public void onAdMetadataChanged() { calls.add("metadata"); }
        });
        MuteThisAdListenerStub mute = new MuteThisAdListenerStub() {
            @Override public void onMuteThisAd() { calls.add("muted"); }
        };
        // asInterface returns the object itself when the binder is already a local implementation.
        assertSame(metadata, AdMetadataListenerStub.asInterface(metadata));
        assertSame(mute, MuteThisAdListenerStub.asInterface(mute));
        // A null binder gives a null interface.
        assertNull(LiteSdkInfoStub.asInterface(null));
        Remote remote = new Remote(metadata);
        // Remote hides the local interface, so asInterface has to wrap it in a proxy.
        AdMetadataListener proxy = AdMetadataListenerStub.asInterface(remote);
        assertTrue(proxy instanceof AdMetadataListenerProxy);
        proxy.onAdMetadataChanged();
        MuteThisAdListenerStub.asInterface(new Remote(mute)).onMuteThisAd();
        // Only the metadata call went through this Remote, and it used code 1; the mute call went
        // through a separate Remote.
        assertEquals("[1]", remote.codes.toString());
        assertTrue(calls.containsAll(java.util.Arrays.asList("metadata", "muted")));

        final AdapterCreatorStub creator = new AdapterCreatorStub();
        // The same proxy path must also carry results: a VersionParcel and an AdapterCreator are
        // read back from the reply.
        LiteSdkInfo lite = LiteSdkInfoStub.asInterface(new Remote(new LiteSdkInfoStub() {
            @Override public AdapterCreator getAdapterCreator() { return creator; }
            @Override public VersionParcel getLiteSdkVersion() { return new VersionParcel(12); }
        }));
        assertEquals(12, lite.getLiteSdkVersion().version);
        assertSame(creator, lite.getAdapterCreator());

        final List<AdErrorParcel> closed = new ArrayList<>();
        // This Binder plays the remote side. It enforces the token the proxy must write, decodes
        // the error only for code 1 and writes the no-exception header that the proxy reads.
        new AdInspectorClosedProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel d, Parcel r, int f) {
                d.enforceInterface("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
                closed.add(code == 1 ? Codecs.createParcelable(d, AdErrorParcel.CREATOR) : null);
                r.writeNoException();
                return true;
            }
        }).onAdInspectorClosed(new AdErrorParcel(0, "closed", "inspector"));
        assertEquals("closed", closed.get(0).message);
    }

    @Test
    public void forwardersReachTheListenerAndStaySilentWithoutOne() throws Exception {
        final List<Object> events = new ArrayList<>();
        // PaidEventForwarder turns the incoming AdValueParcel into an AdValue for the listener,
        // carrying precision, currency and micros across.
        PaidEventForwarder paid = new PaidEventForwarder(new OnPaidEventListener() {
            @Override public void onPaidEvent(AdValue value) { events.add(value); }
        });
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
        Codecs.writeParcelable(data, new AdValueParcel(0, 3, "USD", 42L));
        assertTrue(paid.transact(1, data, Parcel.obtain(), 0));
        AdValue value = (AdValue) events.remove(0);
        assertEquals(3, value.getPrecisionType());
        assertEquals("USD", value.getCurrencyCode());
        assertEquals(42L, value.getValueMicros());
        // With a null listener these calls must return quietly; the test passes if nothing throws.
        new PaidEventForwarder(null).onPaidEvent(new AdValueParcel(0, 1, "USD", 1L));
        new AdMetadataForwarder(null).onAdMetadataChanged();

        VideoEventForwarder video = new VideoEventForwarder(new VideoController.VideoLifecycleCallbacks() {
            @Override public void onVideoStart() { events.add("start"); }
            @Override public void onVideoPlay() { events.add("play"); }
            @Override public void onVideoPause() { events.add("pause"); }
            @Override public void onVideoEnd() { events.add("end"); }
            @Override public void onVideoMute(boolean muted) { events.add("mute " + muted); }
        });
        // Codes 1 to 5 map in order to start, play, pause, end and mute. The int 1 written after
        // the token is read as mute's argument true.
        for (int code = 1; code <= 5; code++) {
            // A fresh Parcel each time makes every read start at the token.
            data = Parcel.obtain();
            data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
            data.writeInt(1);
            assertTrue(video.transact(code, data, Parcel.obtain(), 0));
        }
        assertEquals("[start, play, pause, end, mute true]", events.toString());

        events.clear();
        // Calls made before setDelegate, or after setDelegate(null), must be dropped. Only the six
        // calls in between are recorded.
        AdListenerDelegate delegate = new AdListenerDelegate();
        delegate.onAdLoaded(); // no delegate yet: nothing happens
        delegate.setDelegate(new ads.loading.AdListener() {
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onAdFailedToLoad(ads.loading.LoadAdError e) { events.add("failed"); }
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onAdOpened() { events.add("opened"); }
        });
        delegate.onAdLoaded();
        delegate.onAdOpened();
        delegate.onAdClicked();
        delegate.onAdImpression();
        delegate.onAdClosed();
        // A null error is still passed on to the delegate, which records failed.
        delegate.onAdFailedToLoad(null);
        delegate.setDelegate(null);
        delegate.onAdClosed();
        assertEquals("[loaded, opened, clicked, impression, closed, failed]", events.toString());
    }
}
