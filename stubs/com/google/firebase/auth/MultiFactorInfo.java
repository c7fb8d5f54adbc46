// Stand-in for Firebase Auth's MultiFactorInfo (not served): one enrolled second factor.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class MultiFactorInfo extends AbstractSafeParcelable {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract String getFactorId();
}
