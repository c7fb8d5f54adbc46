/*
 * Ad load outcome callback: onAdLoaded on success, onAdFailedToLoad with an error parcel
 * otherwise.
 */
package ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.AdErrorParcel;

public interface AdLoadCallback extends IInterface {
    void onAdFailedToLoad(AdErrorParcel errorParcel);
    void onAdLoaded();
}
