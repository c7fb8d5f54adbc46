package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.b1_2;
import com.google.android.gms.ads.internal.client.n0_2;
import com.google.android.gms.internal.ads.xh;
import com.google.android.gms.internal.ads.zh;

/**
 * Client-side binder proxy that forwards the inspector-closed callback to a remote listener.
 */
public final class AdInspectorClosedProxy extends xh implements n0_2 {
    AdInspectorClosedProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final void zze(b1_2 errorParcel) {
        Parcel parcel = a();
        zh.zze(parcel, errorParcel);
        // Transaction code 1 must match the code the remote stub dispatches on.
        c(1, parcel);
    }
}
