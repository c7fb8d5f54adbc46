// Stand-in for Firebase Auth's FirebaseUserMetadata (not served).
package com.google.firebase.auth;

import android.os.Parcelable;

public interface FirebaseUserMetadata extends Parcelable {
    long getLastSignInTimestamp();

    long getCreationTimestamp();
}
