// Stand-in for Firebase Auth's MultiFactor (not served): a user's second factors.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;

public abstract class MultiFactor {
    public abstract List<MultiFactorInfo> getEnrolledFactors();

    public abstract Task<MultiFactorSession> getSession();

    public abstract Task<Void> enroll(MultiFactorAssertion assertion, String displayName);

    public abstract Task<Void> unenroll(MultiFactorInfo factorInfo);

    public abstract Task<Void> unenroll(String factorUid);
}
