/*
 * Rebuilds a MultiFactorResolverImpl from a SafeParcel. It reads field headers up to the object's
 * end position and keeps each known field, ids 1 to 5, in a local. Unknown fields are skipped, and
 * all locals then go to the constructor. The ids match those written by
 * MultiFactorResolverImpl.writeToParcel.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.SignInInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;

public final class MultiFactorResolverCreator implements Parcelable.Creator<MultiFactorResolverImpl> {
    @Override
    public final MultiFactorResolverImpl createFromParcel(Parcel parcel) {
        // Returns the parcel position where this object's data ends, which bounds the loop below.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel stay null. The constructor then needs the list, the
        // session and a non-empty app name, so a parcel missing field 1, 2 or 3 fails there.
        ArrayList list = null;
        MultiFactorInfoImpl multiFactorInfo = null;
        String appName = null;
        SignInInfo additionalUserInfo = null;
        FirebaseUserImpl user = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    list = SafeParcelReader.createTypedList(parcel, readHeader, PhoneMultiFactorInfo.CREATOR);
                    break;
                case 2:
                    multiFactorInfo = (MultiFactorInfoImpl) SafeParcelReader.createParcelable(parcel, readHeader, MultiFactorInfoImpl.CREATOR);
                    break;
                case 3:
                    appName = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 4:
                    additionalUserInfo = SafeParcelReader.createParcelable(parcel, readHeader, SignInInfo.CREATOR);
                    break;
                case 5:
                    user = SafeParcelReader.createParcelable(parcel, readHeader, FirebaseUserImpl.CREATOR);
                    break;
                default:
                    // Moves past the field using the length in its header, so the fields after it
                    // still parse.
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws if reading stopped anywhere other than the recorded end, so a bad field length is
        // caught.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new MultiFactorResolverImpl(list, multiFactorInfo, appName, additionalUserInfo, user);
    }

    @Override
    public final MultiFactorResolverImpl[] newArray(int size) {
        return new MultiFactorResolverImpl[size];
    }
}
