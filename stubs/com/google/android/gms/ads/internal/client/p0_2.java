// Stand-in for the ads SDK's obfuscated paid-event listener binder stub (p0_2): code 1 carries an n1_2.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.yh;
import com.google.android.gms.internal.ads.zh;

public abstract class p0_2 extends yh {
    public p0_2() {
        super("com.google.android.gms.ads.internal.client.IOnPaidEventListener");
    }

    @Override
    protected boolean a(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        n1_2 paidEvent = zh.zza(data, n1_2.CREATOR);
        zh.zzc(data);
        zze(paidEvent);
        reply.writeNoException();
        return true;
    }

    public abstract void zze(n1_2 paidEvent);
}
