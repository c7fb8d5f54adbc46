package ads.client;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.internal.client.h1_2;

/**
 * The status of the ads client itself among the adapters: ready once it is asked.
 */
final class ClientAdapterStatus implements AdapterStatus {
    final h1_2 client;

    ClientAdapterStatus(h1_2 client) {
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
