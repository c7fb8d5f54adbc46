package auth.impl;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.c1_2;
import com.google.firebase.auth.internal.k_2;

/**
 * A sign-in's user, its additional info and the resolver's sign-in info.
 */
public final class AuthResultImpl implements AuthResult {
    final FirebaseUserImpl user;
    final k_2 additionalUserInfo;
    final c1_2 signInInfo;

    public AuthResultImpl(FirebaseUserImpl user, k_2 additionalUserInfo, c1_2 signInInfo) {
        this.user = user;
        this.additionalUserInfo = additionalUserInfo;
        this.signInInfo = signInInfo;
    }

    @Override
    public FirebaseUser getUser() {
        return user;
    }

    @Override
    public k_2 getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
