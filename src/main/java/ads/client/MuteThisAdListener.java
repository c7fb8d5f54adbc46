package ads.client;

import android.os.IInterface;

/**
 * Binder interface told when the user mutes an ad.
 */
public interface MuteThisAdListener extends IInterface {
    void onMuteThisAd();
}
