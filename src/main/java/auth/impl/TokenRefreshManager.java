/*
 * Decides when the TokenRefresher runs. Refreshes are wanted only while refreshCount is positive
 * and the app is in the foreground. The constructor registers a BackgroundStateListener that
 * updates inBackground and cancels or reschedules. setRefreshCount schedules or cancels as the
 * count moves to or from zero. applyTokenTiming records a token's expiry on the refresher and
 * reschedules.
 */
package auth.impl;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.internal.firebase_auth_api.GetTokenResponse;
import com.google.firebase.FirebaseApp;

public final class TokenRefreshManager {
    private final TokenRefresher refresher;
    /**
     * Volatile, so a write made on one thread is seen by reads on other threads.
     */
    private volatile boolean inBackground = false;
    private volatile int refreshCount = 0;

    public TokenRefreshManager(FirebaseApp app) {
        Context application = app.getApplicationContext();
        TokenRefresher tokenRefresher = new TokenRefresher(app);
        this.refresher = tokenRefresher;
        // BackgroundDetector needs the Application, so the application context is cast to it.
        BackgroundDetector.initialize((Application) application.getApplicationContext());
        BackgroundDetector.getInstance().addListener(new BackgroundStateListener(this));
    }

    static TokenRefresher getRefresher(TokenRefreshManager manager) {
        return manager.refresher;
    }

    static void setInBackground(TokenRefreshManager manager, boolean inBackground) {
        manager.inBackground = inBackground;
    }

    static boolean checkShouldRefresh(TokenRefreshManager manager) {
        return manager.shouldRefresh();
    }

    private final boolean shouldRefresh() {
        return this.refreshCount > 0 && !this.inBackground;
    }

    public final void stopRefresh() {
        this.refresher.cancel();
    }

    public final void setRefreshCount(int count) {
        // The count is stored before shouldRefresh so that the check sees it. For example, going
        // from 0 to 2 in the foreground schedules once. A later change from 2 to 3 only stores 3.
        if (count > 0 && this.refreshCount == 0) {
            this.refreshCount = count;
            if (shouldRefresh()) {
                this.refresher.schedule();
            }
        } else if (count == 0 && this.refreshCount != 0) {
            this.refresher.cancel();
        }
        this.refreshCount = count;
    }

    public final void applyTokenTiming(GetTokenResponse response) {
        if (response == null) {
            return;
        }
        long expiresIn = response.getExpiresInSeconds();
        // Fall back to one hour when no positive lifetime is given.
        if (expiresIn <= 0) {
            expiresIn = 3600;
        }
        // Example: issuedAt 1,000,000 ms with expiresIn 0 becomes 3600 s, so expiresAt is
        // 1,000,000 + 3,600,000 = 4,600,000 ms.
        long expiresAt = response.getIssuedAtMillis() + (expiresIn * 1000);
        TokenRefresher tokenRefresher = this.refresher;
        // The refresher's fields are written before schedule so that schedule sees the new expiry.
        tokenRefresher.tokenExpiryMillis = expiresAt;
        tokenRefresher.retryDelayMillis = -1;
        if (shouldRefresh()) {
            this.refresher.schedule();
        }
    }
}
