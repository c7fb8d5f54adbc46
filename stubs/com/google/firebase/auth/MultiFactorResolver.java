// Stand-in for Firebase Auth's MultiFactorResolver (not served).
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.tasks.Task;

import java.util.List;

public abstract class MultiFactorResolver extends AbstractSafeParcelable {
    public abstract List<MultiFactorInfo> getHints();

    public abstract MultiFactorSession getSession();

    public abstract FirebaseAuth getFirebaseAuth();

    public abstract Task<AuthResult> resolveSignIn(MultiFactorAssertion assertion);
}
