/*
 * Rebuilds UserTimestamps from safe-parcel fields until the object's end. Absent fields stay 0, a
 * repeated id keeps its last value, and unknown ids are skipped.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads UserTimestamps: 1 = last sign-in, 2 = creation.
 */
final class UserTimestampsCreator implements Parcelable.Creator<UserTimestamps> {
    @Override
    public UserTimestamps createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long lastSignIn = 0;
        long creation = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: lastSignIn = SafeParcelReader.readLong(parcel, header); break;
                case 2: creation = SafeParcelReader.readLong(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor order is last sign-in, then creation. Swapping the two would compile and
        // silently exchange the times.
        return new UserTimestamps(lastSignIn, creation);
    }

    @Override
    public UserTimestamps[] newArray(int size) {
        return new UserTimestamps[size];
    }
}
