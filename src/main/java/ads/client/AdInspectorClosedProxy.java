/*
 * Client-side binder proxy that sends an ad inspector closed notification across processes under
 * the IOnAdInspectorClosedListener descriptor.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.AdErrorParcel;
import com.google.android.gms.ads.internal.client.AdInspectorClosedListener;
import com.google.android.gms.internal.ads.BaseProxy;
import com.google.android.gms.internal.ads.Codecs;

public final class AdInspectorClosedProxy extends BaseProxy implements AdInspectorClosedListener {
    AdInspectorClosedProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final void onAdInspectorClosed(AdErrorParcel errorParcel) {
        // The parcel carries the interface token first, then the error parcel, and the call goes
        // out as transaction code 1.
        Parcel parcel = obtainAndWriteInterfaceToken();
        Codecs.writeParcelable(parcel, errorParcel);
        transactAndReadExceptionReturnVoid(1, parcel);
    }
}
