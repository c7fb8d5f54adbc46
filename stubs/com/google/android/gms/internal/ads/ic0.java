// Stand-in for the ads SDK's obfuscated adapter-creator binder stub (ic0); zzf resolves a binder to the interface.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public class ic0 extends yh implements jc0 {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.internal.mediation.client.IAdapterCreator";

    public ic0() {
        super(DESCRIPTOR);
    }

    public static jc0 zzf(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof jc0 ? (jc0) local : new Proxy(binder);
    }

    static final class Proxy extends xh implements jc0 {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
