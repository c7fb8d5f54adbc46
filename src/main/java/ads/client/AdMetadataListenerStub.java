/*
 * Receiving side of IOnAdMetadataChangedListener, plus asInterface, which turns an IBinder into an
 * AdMetadataListener for callers.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.BaseStub;

public abstract class AdMetadataListenerStub extends BaseStub implements AdMetadataListener {
    public AdMetadataListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    public static AdMetadataListener asInterface(IBinder iBinder) {
        // A null binder gives null. If queryLocalInterface on the binder returns an
        // AdMetadataListener, that local object is returned directly; otherwise calls go through a
        // new AdMetadataListenerProxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
        if (queryLocalInterface instanceof AdMetadataListener) {
            return (AdMetadataListener) queryLocalInterface;
        }
        return new AdMetadataListenerProxy(iBinder);
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Only code 1 is handled, and it has no arguments to read. Other codes return false, and
        // no reply is written.
        if (i != 1) {
            return false;
        }
        onAdMetadataChanged();
        parcel2.writeNoException();
        return true;
    }

    @Override
    public abstract void onAdMetadataChanged();
}
