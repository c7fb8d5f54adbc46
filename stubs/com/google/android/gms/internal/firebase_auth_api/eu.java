// Stand-in for Firebase Auth's obfuscated token response (eu): lifetime in seconds and issue time in ms.
package com.google.android.gms.internal.firebase_auth_api;

public class eu {
    private final long expiresInSeconds;
    private final long issuedAtMillis;

    public eu(long expiresInSeconds, long issuedAtMillis) {
        this.expiresInSeconds = expiresInSeconds;
        this.issuedAtMillis = issuedAtMillis;
    }

    public long zzb() {
        return expiresInSeconds;
    }

    public long zzc() {
        return issuedAtMillis;
    }
}
