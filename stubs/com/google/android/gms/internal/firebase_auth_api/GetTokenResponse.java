// Stand-in for Firebase Auth's token response: lifetime in seconds and issue time in ms.
package com.google.android.gms.internal.firebase_auth_api;

public class GetTokenResponse {
    private final long expiresInSeconds;
    private final long issuedAtMillis;

    public GetTokenResponse(long expiresInSeconds, long issuedAtMillis) {
        this.expiresInSeconds = expiresInSeconds;
        this.issuedAtMillis = issuedAtMillis;
    }

    public long getExpiresInSeconds() {
        return expiresInSeconds;
    }

    public long getIssuedAtMillis() {
        return issuedAtMillis;
    }
}
