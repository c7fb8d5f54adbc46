/*
 * Immutable result of a sign-in. It holds the user, its additional info and the sign-in info as
 * given, with getters for the first two.
 */
package auth.impl;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInInfo;
import com.google.firebase.auth.internal.AdditionalUserInfoImpl;

/**
 * A sign-in's user, its additional info and the resolver's sign-in info.
 */
public final class AuthResultImpl implements AuthResult {
    final FirebaseUserImpl user;
    final AdditionalUserInfoImpl additionalUserInfo;
    final SignInInfo signInInfo;

    public AuthResultImpl(FirebaseUserImpl user, AdditionalUserInfoImpl additionalUserInfo, SignInInfo signInInfo) {
        this.user = user;
        this.additionalUserInfo = additionalUserInfo;
        this.signInInfo = signInInfo;
    }

    @Override
    public FirebaseUser getUser() {
        // Returned as the FirebaseUser supertype, while getAdditionalUserInfo keeps its concrete
        // type.
        return user;
    }

    @Override
    public AdditionalUserInfoImpl getAdditionalUserInfo() {
        return additionalUserInfo;
    }
}
