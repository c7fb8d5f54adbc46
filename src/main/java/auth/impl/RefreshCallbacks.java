/*
 * One type that joins the token-result and status callbacks. onTokenSuccess takes a fetched token
 * and user, and onFailure takes a failed status.
 */
package auth.impl;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.GetTokenResponse;
import com.google.firebase.auth.FirebaseUser;

public interface RefreshCallbacks extends TokenResultCallback, StatusCallback {
    @Override
    void onTokenSuccess(GetTokenResponse response, FirebaseUser user);

    @Override
    void onFailure(Status status);
}
