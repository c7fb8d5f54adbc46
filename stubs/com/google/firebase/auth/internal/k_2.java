// Stand-in for Firebase Auth's obfuscated AdditionalUserInfo implementation (k_2).
package com.google.firebase.auth.internal;

import com.google.firebase.auth.AdditionalUserInfo;

public final class k_2 implements AdditionalUserInfo {
}
