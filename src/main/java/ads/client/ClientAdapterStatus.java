package ads.client;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.internal.client.MobileAdsSettingManager;

/**
 * The status of the ads client itself among the adapters: ready once it is asked.
 */
final class ClientAdapterStatus implements AdapterStatus {
    final MobileAdsSettingManager client;

    ClientAdapterStatus(MobileAdsSettingManager client) {
        this.client = client;
    }

    @Override
    public State getInitializationState() {
        return State.READY;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public int getLatency() {
        return 0;
    }
}
