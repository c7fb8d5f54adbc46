// Stand-in for Firebase Auth's AdditionalUserInfo implementation.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.AdditionalUserInfo;

public final class AdditionalUserInfoImpl implements AdditionalUserInfo {
}
