// Stand-in for the ads SDK's native ad options, which AdLoaderBuilder.withNativeAdOptions takes (named in signatures only).
package com.google.android.gms.internal.ads;

public interface NativeAdOptionsParcel {
}
