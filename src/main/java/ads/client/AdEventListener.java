/*
 * Binder-capable interface for ad lifecycle events: open, close, load and show failures (an int
 * code or an error parcel), clicks, impressions, and video start and end.
 */
package ads.client;

import android.os.IInterface;

public interface AdEventListener extends IInterface {
        void onAdOpened();

        void onAdClosed();

        void onAdFailedToLoad(int i);

        void onAdFailedToShow(com.google.android.gms.ads.internal.client.AdErrorParcel adError);

        void onAdClicked();

        void onAdImpression();

        void onAdSwipeGestureClicked();

        void onVideoStart();

        void onVideoEnd();
}
