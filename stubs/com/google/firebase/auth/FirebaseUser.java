// Stand-in for Firebase Auth's FirebaseUser (not served); auth.impl.FirebaseUserImpl is the user.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class FirebaseUser extends AbstractSafeParcelable {
}
