// Stand-in for the ads SDK's client logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class ClientLog {
    private static final String TAG = "Ads";

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }
}
