/*
 * Client-side binder proxy for IOnAdMetadataChangedListener. onAdMetadataChanged sends transaction
 * code 1 with only the interface token, and AdMetadataListenerStub dispatches that code to its own
 * onAdMetadataChanged.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.BaseProxy;

public final class AdMetadataListenerProxy extends BaseProxy implements AdMetadataListener {
    AdMetadataListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override
    public final void onAdMetadataChanged() {
        transactAndReadExceptionReturnVoid(1, obtainAndWriteInterfaceToken());
    }
}
