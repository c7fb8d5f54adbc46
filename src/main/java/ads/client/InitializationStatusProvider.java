/*
 * Reports initialization status as a map with a single entry, keyed by the MobileAds class name
 * and backed by a ClientAdapterStatus built from the held settings manager.
 */
package ads.client;

import com.google.android.gms.ads.internal.client.MobileAdsSettingManager;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides adapter status for the {@link MobileAdsSettingManager} client
 */
public final class InitializationStatusProvider implements InitializationStatus {

    public final MobileAdsSettingManager client;

    public InitializationStatusProvider(MobileAdsSettingManager client) {
        this.client = client;
    }

    @Override
    public final Map getAdapterStatusMap() {
        MobileAdsSettingManager client = this.client;
        // A new map is built on each call, so a caller changing the result does not affect later
        // calls.
        Map map = new HashMap<>();
        map.put("com.google.android.gms.ads.MobileAds", new ClientAdapterStatus(client));
        return map;
    }
}
