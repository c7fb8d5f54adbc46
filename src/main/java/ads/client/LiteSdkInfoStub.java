/*
 * Server-side base for LiteSdkInfo. Subclasses supply the two getters, dispatchTransaction maps
 * incoming codes to them and writes the results, and asInterface turns a binder into a usable
 * LiteSdkInfo.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.BaseStub;
import com.google.android.gms.internal.ads.Codecs;

public abstract class LiteSdkInfoStub extends BaseStub implements LiteSdkInfo {

    public LiteSdkInfoStub() {
        super("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }

    /**
     * Returns null for a null binder. It returns the local object itself when the binder lives in
     * this process and implements LiteSdkInfo, and otherwise a LiteSdkInfoProxy that calls across
     * processes.
     */
    public static LiteSdkInfo asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface =
                    binder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
            if (localInterface instanceof LiteSdkInfo) {
                return (LiteSdkInfo)localInterface;
            } else {
                return new LiteSdkInfoProxy(binder);
            }
        }
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
        switch (code) {
            case 1:
                VersionParcel liteSdkVersion = this.getLiteSdkVersion();
                // The no-exception marker is written before the result, matching the order in
                // which the reply is read.
                reply.writeNoException();
                Codecs.writeParcelableAsReturnValue(reply, liteSdkVersion);
                break;
            case 2:
                AdapterCreator adapterCreator = this.getAdapterCreator();
                reply.writeNoException();
                Codecs.writeStrongInterface(reply, adapterCreator);
                break;
            // Unknown codes return false and write nothing to the reply.
            default:
                return false;
        }

        return true;
    }

    @Override
    public abstract AdapterCreator getAdapterCreator();

    @Override
    public abstract VersionParcel getLiteSdkVersion();
}
