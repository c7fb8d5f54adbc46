/*
 * Client-side binder proxy for LiteSdkInfo: each method sends a transaction holding only the
 * interface token and decodes the reply. Codes 1 and 2 and the descriptor must match
 * LiteSdkInfoStub, which dispatches on the same values.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.AdapterCreatorStub;
import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.BaseProxy;
import com.google.android.gms.internal.ads.Codecs;

final class LiteSdkInfoProxy extends BaseProxy implements LiteSdkInfo {

    LiteSdkInfoProxy(IBinder impl) {
        super(impl, "com.google.android.gms.ads.internal.client.ILiteSdkInfo");
    }

    @Override
    public final VersionParcel getLiteSdkVersion() {
        Parcel reply = transactAndReadException(1, obtainAndWriteInterfaceToken());
        VersionParcel version = Codecs.createParcelable(reply, VersionParcel.CREATOR);
        // Recycled only after the version has been read out, since the parcel is not used again.
        reply.recycle();
        return version;
    }

    @Override
    public final AdapterCreator getAdapterCreator() {
        Parcel reply = transactAndReadException(2, obtainAndWriteInterfaceToken());
        AdapterCreator adapterCreator = AdapterCreatorStub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return adapterCreator;
    }
}
