package ads.client;

import com.google.android.gms.ads.internal.client.h1_2;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides adapter status for the {@link h1_2} client
 */
public final class InitializationStatusProvider implements InitializationStatus {

    public final h1_2 client;

    public InitializationStatusProvider(h1_2 client) {
        this.client = client;
    }

    @Override
    public final Map getAdapterStatusMap() {
        h1_2 client = this.client;
        // Creates a fresh map each call with exactly one entry, keyed by the MobileAds class name.
        Map map = new HashMap<>();
        map.put("com.google.android.gms.ads.MobileAds", new ClientAdapterStatus(client));
        return map;
    }
}
