// Stand-in for the ads SDK's obfuscated client logger (tn0).
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class tn0 {
    private static final String TAG = "Ads";

    public static void zzh(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void zzk(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
