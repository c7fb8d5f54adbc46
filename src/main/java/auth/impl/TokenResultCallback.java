package auth.impl;

import com.google.android.gms.internal.firebase_auth_api.GetTokenResponse;
import com.google.firebase.auth.FirebaseUser;

/**
 * Told when a token request succeeds.
 */
public interface TokenResultCallback {
    void onTokenSuccess(GetTokenResponse response, FirebaseUser user);
}
