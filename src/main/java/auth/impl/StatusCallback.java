package auth.impl;

import com.google.android.gms.common.api.Status;

/**
 * Told when a request fails.
 */
public interface StatusCallback {
    void onFailure(Status status);
}
