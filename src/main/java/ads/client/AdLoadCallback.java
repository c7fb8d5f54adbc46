package ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.b1_2;

/**
 * Binder interface receiving the final outcome of an ad load.
 */
public interface AdLoadCallback extends IInterface {
    void onAdFailedToLoad(b1_2 errorParcel);
    void onAdLoaded();
}
