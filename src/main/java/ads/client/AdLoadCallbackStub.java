/*
 * Receiving side of IAdLoadCallback: dispatchTransaction decodes incoming binder calls and routes
 * them to the abstract callbacks that a subclass implements.
 */
package ads.client;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.AdErrorParcel;
import com.google.android.gms.internal.ads.BaseStub;
import com.google.android.gms.internal.ads.Codecs;

public abstract class AdLoadCallbackStub extends BaseStub implements AdLoadCallback {

    public AdLoadCallbackStub() {
        super("com.google.android.gms.ads.internal.client.IAdLoadCallback");
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Code 1 calls onAdLoaded with no arguments. Code 2 reads an AdErrorParcel, requires that
        // the request parcel holds nothing more, then calls onAdFailedToLoad. Any other code
        // returns false without writing a reply.
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            AdErrorParcel error = Codecs.createParcelable(parcel,AdErrorParcel.CREATOR);
            Codecs.enforceNoDataAvail(parcel);
            onAdFailedToLoad(error);
        } else {
            onAdLoaded();
        }
        // Both handled codes write an empty no-exception reply before returning true.
        parcel2.writeNoException();
        return true;
    }

    @Override
    public abstract void onAdFailedToLoad(AdErrorParcel errorParcel);

    @Override
    public abstract void onAdLoaded();
}
