// Stand-in for the ads SDK's obfuscated adapter-creator binder interface (jc0).
package com.google.android.gms.internal.ads;

import android.os.IInterface;

public interface jc0 extends IInterface {
}
