// Stand-in for the ads SDK's listener for a loaded custom-format ad, which AdLoaderBuilder.forCustomFormatAd takes (named in signatures only).
package com.google.android.gms.internal.ads;

public interface CustomFormatAdLoadedListener {
}
