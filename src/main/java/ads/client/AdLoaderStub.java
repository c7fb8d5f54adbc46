package ads.client;

import com.google.android.gms.ads.internal.client.i0_2;
import com.google.android.gms.ads.internal.client.AdLoaderBuilder;
import com.google.android.gms.internal.ads.b40;
import com.google.android.gms.internal.ads.e40;
import com.google.android.gms.internal.ads.h90;
import com.google.android.gms.internal.ads.i40;
import com.google.android.gms.internal.ads.j20;
import com.google.android.gms.internal.ads.l40;
import com.google.android.gms.internal.ads.v30;
import com.google.android.gms.internal.ads.y30;
import com.google.android.gms.internal.ads.y80;

import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.PublisherAdViewOptions;

/**
 * Loader builder whose option setters are all no-ops; only the event listener is kept.
 */
public final class AdLoaderStub extends AdLoaderBuilder {
    private AdEventListener listener;

    @Override
    public final AdLoader zze() {
        // Both this and createAdLoader produce a wrapper around this stub with no second argument,
        // so loads report through the stored listener.
        return new AdLoaderWrapper(this, null);
    }

    @Override
    public final void zzf(v30 handler) {

    }

    @Override
    public final void zzg(y30 handler) {

    }

    @Override
    public final void zzh(String str, e40 handler, b40 otherHandler) {

    }

    @Override
    public final void zzi(h90 handler) {

    }

    @Override
    public final void zzj(i40 handler, AdSizeParcel adSizeParcel) {

    }

    @Override
    public final void zzk(l40 handler) {

    }

    @Override
    public final void zzl(AdEventListener iAdListener) {
        // Replaces any previously set listener; null clears it.
        this.listener = iAdListener;
    }

    @Override
    public final void zzm(AdManagerAdViewOptions options) {

    }

    @Override
    public final void zzn(y80 publisherInterstitialAd) {

    }

    @Override
    public final void zzo(j20 options) {

    }

    @Override
    public final void zzp(PublisherAdViewOptions options) {

    }
    
    @Override
    public final void zzq(i0_2 handle) {

    }

    public final AdLoader createAdLoader() {
        return new AdLoaderWrapper(this, null);
    }

   /**
    * Static accessor for the wrapper, which reads the listener at load time rather than when it is
    * built.
    */
   static AdEventListener getListener(AdLoaderStub stub) {
      return stub.listener;
   }
}
