// Stand-in for the ads SDK's obfuscated inspector-closed listener binder interface (n0_2).
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public interface n0_2 extends IInterface {
    void zze(b1_2 error);
}
