/*
 * Builder implementation whose build and createAdLoader both return a new AdLoaderWrapper bound to
 * this stub. Of the builder calls, only withAdListener keeps anything. The listener it stores is
 * read back through the static getListener accessor, which AdLoadFailureNotifier uses to send
 * failure code 1.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.i0_2;
import com.google.android.gms.ads.internal.client.AdLoaderBuilder;
import com.google.android.gms.internal.ads.CustomClickListener;
import com.google.android.gms.internal.ads.CustomFormatAdLoadedListener;
import com.google.android.gms.internal.ads.h90;
import com.google.android.gms.internal.ads.AdManagerAdViewLoadedListener;
import com.google.android.gms.internal.ads.NativeAdOptionsParcel;
import com.google.android.gms.internal.ads.l40;
import com.google.android.gms.internal.ads.v30;
import com.google.android.gms.internal.ads.y30;
import com.google.android.gms.internal.ads.y80;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;

public final class AdLoaderStub extends AdLoaderBuilder {
    /**
     * Null until withAdListener is called. A later call replaces the earlier listener, and
     * getListener returns whichever listener is current when it runs.
     */
    private AdEventListener listener;

    @Override
    public final AdLoader build() {
        return new AdLoaderWrapper(this, null);
    }

    @Override
    public final void zzf(v30 handler) {

    }

    @Override
    public final void zzg(y30 handler) {

    }

    @Override
    public final void forCustomFormatAd(String customFormatId, CustomFormatAdLoadedListener adLoadedListener, CustomClickListener customClickListener) {

    }

    @Override
    public final void zzi(h90 handler) {

    }

    @Override
    public final void forAdManagerAdView(AdManagerAdViewLoadedListener listener, AdSizeParcel adSizeParcel) {

    }

    @Override
    public final void zzk(l40 handler) {

    }

    @Override
    public final void withAdListener(AdEventListener listener) {
        // Stored without a null check, so passing null clears the listener, and
        // AdLoadFailureNotifier then skips notifying.
        this.listener = listener;
    }

    @Override
    public final void withAdManagerAdViewOptions(AdManagerAdViewOptions options) {

    }

    @Override
    public final void zzn(y80 publisherInterstitialAd) {

    }

    @Override
    public final void withNativeAdOptions(NativeAdOptionsParcel options) {

    }

    @Override
    public final void withPublisherAdViewOptions(PublisherAdViewOptions options) {

    }
    
    @Override
    public final void zzq(i0_2 handle) {

    }

    public final AdLoader createAdLoader() {
        return new AdLoaderWrapper(this, null);
    }

   /**
    * Package-level static accessor that lets AdLoadFailureNotifier read the private listener
    * field; it returns null if none was set.
    */
   static AdEventListener getListener(AdLoaderStub stub) {
      return stub.listener;
   }
}
