// Stand-in for the ads SDK's ad-loader builder base: the calls a builder answers.
package com.google.android.gms.ads.internal.client;

import ads.client.AdEventListener;
import ads.client.AdLoader;
import ads.client.AdSizeParcel;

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

public abstract class AdLoaderBuilder {
    public abstract AdLoader build();

    public abstract void zzf(v30 handler);

    public abstract void zzg(y30 handler);

    public abstract void forCustomFormatAd(String customFormatId, CustomFormatAdLoadedListener adLoadedListener, CustomClickListener customClickListener);

    public abstract void zzi(h90 handler);

    public abstract void forAdManagerAdView(AdManagerAdViewLoadedListener listener, AdSizeParcel adSizeParcel);

    public abstract void zzk(l40 handler);

    public abstract void withAdListener(AdEventListener listener);

    public abstract void withAdManagerAdViewOptions(AdManagerAdViewOptions options);

    public abstract void zzn(y80 handler);

    public abstract void withNativeAdOptions(NativeAdOptionsParcel options);

    public abstract void withPublisherAdViewOptions(PublisherAdViewOptions options);

    public abstract void zzq(i0_2 handle);
}
