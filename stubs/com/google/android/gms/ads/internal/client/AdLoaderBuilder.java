// Stand-in for the ads SDK's ad-loader builder base: the calls a builder answers.
package com.google.android.gms.ads.internal.client;

import ads.client.AdEventListener;
import ads.client.AdLoader;
import ads.client.AdSizeParcel;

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

public abstract class AdLoaderBuilder {
    public abstract AdLoader zze();

    public abstract void zzf(v30 handler);

    public abstract void zzg(y30 handler);

    public abstract void zzh(String name, e40 handler, b40 otherHandler);

    public abstract void zzi(h90 handler);

    public abstract void zzj(i40 handler, AdSizeParcel adSizeParcel);

    public abstract void zzk(l40 handler);

    public abstract void zzl(AdEventListener listener);

    public abstract void zzm(AdManagerAdViewOptions options);

    public abstract void zzn(y80 handler);

    public abstract void zzo(j20 options);

    public abstract void zzp(PublisherAdViewOptions options);

    public abstract void zzq(i0_2 handle);
}
