// Stand-in for the ads SDK's listener for a loaded Ad Manager ad view, which AdLoaderBuilder.forAdManagerAdView takes (named in signatures only).
package com.google.android.gms.internal.ads;

public interface AdManagerAdViewLoadedListener {
}
