// Stand-in for Firebase Auth's obfuscated sign-in exception (u_2) that can carry the sign-in info.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class u_2 extends FirebaseException {
    private c1_2 info;

    public u_2(String message) {
        super(message);
    }

    public final void zza(c1_2 info) {
        this.info = info;
    }

    public final c1_2 zzb() {
        return info;
    }
}
