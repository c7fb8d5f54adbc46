// Stand-in for the ads SDK's inspector-closed listener binder interface.
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public interface AdInspectorClosedListener extends IInterface {
    void onAdInspectorClosed(AdErrorParcel error);
}
