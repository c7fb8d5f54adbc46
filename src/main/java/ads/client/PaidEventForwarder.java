/*
 * Converts paid-event parcels into AdValue objects for an OnPaidEventListener fixed at
 * construction.
 */
package ads.client;

import ads.loading.AdValue;
import ads.loading.OnPaidEventListener;

import com.google.android.gms.ads.internal.client.AdValueParcel;
import com.google.android.gms.ads.internal.client.OnPaidEventListenerStub;

/**
 * Forwards paidEvent calls to the appropriate {@link OnPaidEventListener}.
 */
public final class PaidEventForwarder extends OnPaidEventListenerStub {
    private final OnPaidEventListener listener;

    public PaidEventForwarder(OnPaidEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onPaidEvent(AdValueParcel paidEvent) {
        OnPaidEventListener listenerTmp = listener;
        // With a null listener the event is dropped before its parcel is read. Otherwise paidEvent
        // must be non-null, as its precision type, currency code and micros value are read
        // directly into AdValue.create.
        if (listenerTmp != null) {
            AdValue adValue =
                    AdValue.create(paidEvent.precisionType, paidEvent.currencyCode, paidEvent.valueMicros);
            listenerTmp.onPaidEvent(adValue);
        }
    }
}
