// Stand-in for Firebase Auth's obfuscated Handler (ka_2).
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Handler;
import android.os.Looper;

public class ka_2 extends Handler {
    public ka_2(Looper looper) {
        super(looper);
    }
}
