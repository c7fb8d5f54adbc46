// Stand-in for the ads SDK's paid-event listener binder stub: code 1 carries an AdValueParcel.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.BaseStub;
import com.google.android.gms.internal.ads.Codecs;

public abstract class OnPaidEventListenerStub extends BaseStub {
    public OnPaidEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        AdValueParcel paidEvent = Codecs.createParcelable(data, AdValueParcel.CREATOR);
        Codecs.enforceNoDataAvail(data);
        onPaidEvent(paidEvent);
        reply.writeNoException();
        return true;
    }

    public abstract void onPaidEvent(AdValueParcel paidEvent);
}
