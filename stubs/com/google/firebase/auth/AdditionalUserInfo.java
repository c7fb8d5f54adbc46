// Stand-in for Firebase Auth's AdditionalUserInfo (not served; the type AuthResult hands back).
package com.google.firebase.auth;

public interface AdditionalUserInfo {
}
