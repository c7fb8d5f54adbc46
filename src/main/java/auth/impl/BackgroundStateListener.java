/*
 * Passes app foreground and background changes to a TokenRefreshManager. Going to the background
 * sets its flag and cancels any pending refresh. Coming back clears the flag and reschedules only
 * when the manager still wants refreshes.
 */
package auth.impl;

import com.google.android.gms.common.api.internal.BackgroundDetector;

final class BackgroundStateListener implements BackgroundDetector.BackgroundStateChangeListener {
    final TokenRefreshManager owner;

    BackgroundStateListener(TokenRefreshManager tokenRefreshManager) {
        this.owner = tokenRefreshManager;
    }

    @Override
    public final void onBackgroundStateChanged(boolean inBackground) {
        if (inBackground) {
            TokenRefreshManager.setInBackground(this.owner, true);
            this.owner.stopRefresh();
            return;
        }
        TokenRefreshManager.setInBackground(this.owner, false);
        // This is only true when refreshCount is positive, because the flag has just been cleared.
        if (TokenRefreshManager.checkShouldRefresh(this.owner)) {
            TokenRefreshManager.getRefresher(this.owner).schedule();
        }
    }
}
