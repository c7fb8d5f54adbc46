// Stand-in for the ads SDK's adapter-creator binder stub; asInterface resolves a binder to the interface.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Every call answers false here, unlike the SDK's adapter creator, which serves adapter calls.
 */
public class AdapterCreatorStub extends BaseStub implements AdapterCreator {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.internal.mediation.client.IAdapterCreator";

    public AdapterCreatorStub() {
        super(DESCRIPTOR);
    }

    public static AdapterCreator asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof AdapterCreator ? (AdapterCreator) local : new Proxy(binder);
    }

    static final class Proxy extends BaseProxy implements AdapterCreator {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }
    }
}
