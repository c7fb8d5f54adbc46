/*
 * Relays ad lifecycle callbacks to a listener that can be swapped at any time through setDelegate.
 * Every callback and the setter synchronize on one private lock. A callback therefore sees either
 * the old delegate or the new one, and setDelegate waits until any callback in progress has
 * returned. With no delegate set, events are dropped.
 */
package ads.client;

import ads.loading.AdListener;
import ads.loading.LoadAdError;

/**
 * Passes on AdListener events to the provided delegate.
 */
public class AdListenerDelegate extends AdListener {
    /**
     * A dedicated monitor rather than this, so code outside the class cannot take part in this
     * locking.
     */
    private final Object lock = new Object();
    private AdListener delegate;

    public final void setDelegate(AdListener delegate) {
        synchronized (this.lock) {
            this.delegate = delegate;
        }
    }

    @Override
    public final void onAdClosed() {
        synchronized (this.lock) {
            AdListener delegateTmo = this.delegate;
            if (delegateTmo != null) {
                delegateTmo.onAdClosed();
            }
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        synchronized (this.lock) {
            AdListener delegateTmp = this.delegate;
            if (delegateTmp != null) {
                delegateTmp.onAdFailedToLoad(loadAdError);
            }
        }
    }

    @Override
    public final void onAdClicked() {
        synchronized (this.lock) {
            AdListener delegateTmp = this.delegate;
            if (delegateTmp != null) {
                delegateTmp.onAdClicked();
            }
        }
    }

    @Override
    public final void onAdImpression() {
        synchronized (this.lock) {
            AdListener delegateTmp = this.delegate;
            if (delegateTmp != null) {
                delegateTmp.onAdImpression();
            }
        }
    }

    @Override
    public void onAdLoaded() {
        synchronized (this.lock) {
            AdListener delegateTmp = this.delegate;
            if (delegateTmp != null) {
                delegateTmp.onAdLoaded();
            }
        }
    }

    @Override
    public final void onAdOpened() {
        synchronized (this.lock) {
            AdListener delegateTmp = this.delegate;
            if (delegateTmp != null) {
                delegateTmp.onAdOpened();
            }
        }
    }
}
