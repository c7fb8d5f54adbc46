// Stand-in for Firebase Auth's FirebaseAuth (not served): one per app; second-factor enrolment and sign-in kept on the user.
package com.google.firebase.auth;

import auth.impl.AuthResultImpl;
import auth.impl.FirebaseUserImpl;
import auth.impl.MultiFactorInfoImpl;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.internal.AdditionalUserInfoImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike Firebase Auth, this stub keeps second factors only in the user's in-memory list and does
 * no server-side verification.
 */
public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();
    private FirebaseUserImpl currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    /** Finishes a second-factor sign-in: the assertion must be for a factor the user enrolled. */
    public Task<AuthResult> finishMultiFactorSignIn(MultiFactorAssertion assertion, MultiFactorInfoImpl session, FirebaseUserImpl user) {
        if (user != null) {
            for (MultiFactorInfo factor : user.getMultiFactorInfoList()) {
                if (factor.getFactorId().equals(assertion.getFactorId())) {
                    currentUser = user;
                    return Tasks.forResult((AuthResult) new AuthResultImpl(user, new AdditionalUserInfoImpl(), null));
                }
            }
        }
        return Tasks.forException(new SignInException("No enrolled factor matches the assertion"));
    }

    /** Enrols a second factor on the user. */
    public Task<Void> enrollMultiFactor(FirebaseUserImpl user, MultiFactorAssertion assertion, String displayName) {
        // Adds the factor without checking the assertion at all.
        user.getMultiFactorInfoList().add(new PhoneMultiFactorInfo(UUID.randomUUID().toString(), displayName, assertion.getFactorId()));
        return Tasks.forResult(null);
    }

    /** Removes the user's second factor with this uid. */
    public Task<Void> unenrollMultiFactor(FirebaseUserImpl user, String factorUid) {
        for (Iterator<MultiFactorInfo> it = user.getMultiFactorInfoList().iterator(); it.hasNext(); ) {
            if (it.next().getUid().equals(factorUid)) {
                it.remove();
                return Tasks.forResult(null);
            }
        }
        return Tasks.forException(new FirebaseException("No enrolled factor with uid " + factorUid));
    }

    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (currentUser == null) {
            return Tasks.forException(new FirebaseException("No user signed in"));
        }
        return currentUser.getIdToken(forceRefresh);
    }
}
