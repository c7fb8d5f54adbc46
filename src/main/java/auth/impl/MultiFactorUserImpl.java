/*
 * Multi-factor operations for one FirebaseUserImpl. Enrolled factors are read from the user.
 * getSession turns the user's ID token into a session. enroll and both unenroll overloads go to
 * the FirebaseAuth of the user's own app.
 */
package auth.impl;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.MultiFactor;
import com.google.firebase.auth.MultiFactorAssertion;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.MultiFactorSession;

import java.util.List;

public final class MultiFactorUserImpl extends MultiFactor {
    private final FirebaseUserImpl user;

    public MultiFactorUserImpl(FirebaseUserImpl user) {
        Preconditions.checkNotNull(user);
        this.user = user;
    }

    @Override
    public final List<MultiFactorInfo> getEnrolledFactors() {
        return this.user.getMultiFactorInfoList();
    }

    @Override
    public final Task<MultiFactorSession> getSession() {
        // false asks for the token without forcing a refresh. SessionTokenMapper wraps the token
        // string as the session's uid.
        return this.user.getIdToken(false).continueWithTask(new SessionTokenMapper(this));
    }

    @Override
    public final Task<Void> enroll(MultiFactorAssertion assertion, String name) {
        Preconditions.checkNotNull(assertion);
        return FirebaseAuth.getInstance(this.user.getFirebaseApp()).enrollMultiFactor(this.user, assertion, name);
    }

    @Override
    public final Task<Void> unenroll(MultiFactorInfo factorInfo) {
        Preconditions.checkNotNull(factorInfo);
        String uid = factorInfo.getUid();
        // A factor with no uid fails here, before any request is made.
        Preconditions.checkNotEmpty(uid);
        return FirebaseAuth.getInstance(this.user.getFirebaseApp()).unenrollMultiFactor(this.user, uid);
    }

    @Override
    public final Task<Void> unenroll(String factorUid) {
        Preconditions.checkNotEmpty(factorUid);
        // Both unenroll overloads end in this same call, keyed by the factor uid.
        return FirebaseAuth.getInstance(this.user.getFirebaseApp()).unenrollMultiFactor(this.user, factorUid);
    }
}
