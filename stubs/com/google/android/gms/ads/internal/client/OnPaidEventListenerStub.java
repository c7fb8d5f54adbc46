// Stand-in for the ads SDK's paid-event listener binder stub: code 1 carries an AdValueParcel.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.yh;
import com.google.android.gms.internal.ads.zh;

public abstract class OnPaidEventListenerStub extends yh {
    public OnPaidEventListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        AdValueParcel paidEvent = zh.zza(data, AdValueParcel.CREATOR);
        zh.zzc(data);
        zze(paidEvent);
        reply.writeNoException();
        return true;
    }

    public abstract void zze(AdValueParcel paidEvent);
}
