/*
 * Holds two fixed timestamps, last sign-in and creation, and exposes them through
 * FirebaseUserMetadata. toJson writes them under named keys. writeToParcel writes them as
 * SafeParcel fields 1 and 2, which UserTimestampsCreator must read in the same order.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.FirebaseUserMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timestamps for a user.
 */
public final class UserTimestamps implements FirebaseUserMetadata {

    private final long lastSignInTimestamp;

    private final long creationTimestamp;

    public UserTimestamps(long lastSignInTimestamp,
            long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    /**
     * Gets the users last sign in timestamp.
     */
    @Override
    public final long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }

    /**
     * Gets the users creation timestamp.
     */
    @Override
    public final long getCreationTimestamp() {
        return creationTimestamp;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The catch exists only for put's checked exception. If a put failed, the object would
        // come back holding the keys already written.
        try {
            json.put("lastSignInTimestamp", lastSignInTimestamp);
            json.put("creationTimestamp", creationTimestamp);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(dest);
        // writeLong always writes the field, zero included, unlike the null-skipping string and
        // parcelable writers.
        SafeParcelWriter.writeLong(dest, 1, this.lastSignInTimestamp);
        SafeParcelWriter.writeLong(dest, 2, this.creationTimestamp);
        SafeParcelWriter.finishObjectHeader(dest, headerPosition);
    }

    /**
     * The creator has to map field 1 to lastSignInTimestamp and field 2 to creationTimestamp,
     * matching writeToParcel.
     */
    public static final Parcelable.Creator<UserTimestamps> CREATOR = new UserTimestampsCreator();

    @Override
    public final int describeContents() {
        // 0 reports that the parcel holds no file descriptors.
        return 0;
    }
}
