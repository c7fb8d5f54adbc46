// Stand-in for Firebase Auth's sign-in exception that can carry the sign-in info.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class SignInException extends FirebaseException {
    private SignInInfo info;

    public SignInException(String message) {
        super(message);
    }

    public final void setSignInInfo(SignInInfo info) {
        this.info = info;
    }

    public final SignInInfo getSignInInfo() {
        return info;
    }
}
