// Stand-in for Firebase Auth's MultiFactorAssertion (not served): proof of one kind of second factor.
package com.google.firebase.auth;

public abstract class MultiFactorAssertion {
    public abstract String getFactorId();
}
