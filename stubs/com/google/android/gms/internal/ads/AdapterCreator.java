// Stand-in for the ads SDK's adapter-creator binder interface.
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface AdapterCreator extends IInterface {
}
