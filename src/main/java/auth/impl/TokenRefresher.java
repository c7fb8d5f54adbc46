/*
 * Keeps at most one pending refresh of this app's ID token on the main looper; each schedule call
 * replaces the earlier one.
 */
package auth.impl;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Refreshes the app's ID token five minutes before it expires, on the main thread.
 */
final class TokenRefresher {
    /**
     * Must be set before schedule is called. It is volatile so that a value written on another
     * thread is seen.
     */
    volatile long tokenExpiryMillis;
    volatile long retryDelayMillis = -1;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refresh;

    TokenRefresher(final FirebaseApp app) {
        this.refresh = new Runnable() {
            @Override
            public void run() {
                FirebaseAuth.getInstance(app).getAccessToken(true);
            }
        };
    }

    void schedule() {
        cancel();
        // The delay is expiry minus now minus 300000 ms, clamped at 0. An expiry one hour ahead
        // gives 3300000 ms; one less than five minutes ahead is posted with no delay.
        handler.postDelayed(refresh, Math.max(tokenExpiryMillis - System.currentTimeMillis() - 300000, 0));
    }

    void cancel() {
        handler.removeCallbacks(refresh);
    }
}
