// Stand-in for the ads SDK's custom-click listener of a custom-format ad, which AdLoaderBuilder.forCustomFormatAd takes (named in signatures only).
package com.google.android.gms.internal.ads;

public interface CustomClickListener {
}
