/*
 * Server-side base for MuteThisAdListener. asInterface picks a local object or a
 * MuteThisAdListenerProxy, and dispatchTransaction routes code 1 to onMuteThisAd.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.BaseStub;

public abstract class MuteThisAdListenerStub extends BaseStub implements MuteThisAdListener {
    public MuteThisAdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    /**
     * A null binder gives null; a binder whose local interface implements MuteThisAdListener is
     * returned as is, avoiding a proxy within one process.
     */
    public static MuteThisAdListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface iInterface = binder
                    .queryLocalInterface("com.google.android.gms.ads.internal.client.IMuteThisAdListener");
            return iInterface instanceof MuteThisAdListener ?
                    (MuteThisAdListener) iInterface :
                    new MuteThisAdListenerProxy(binder);
        }
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            onMuteThisAd();
            // Written only after onMuteThisAd returns normally; other codes return false with
            // nothing written.
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public abstract void onMuteThisAd();
}
