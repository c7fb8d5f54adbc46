/*
 * Reads a MultiFactorInfoImpl from a safe parcel by walking headers until the object's end. It
 * passes the three collected values to the constructor, skips unknown ids, and leaves absent
 * strings null.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.List;

/**
 * Reads a MultiFactorInfoImpl: 1 = uid, 2 = tenant id, 3 = enrolled factors.
 */
final class MultiFactorInfoCreator implements Parcelable.Creator<MultiFactorInfoImpl> {
    @Override
    public MultiFactorInfoImpl createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String uid = null;
        String tenantId = null;
        // Stays null, not an empty list, when field 3 is absent, so the constructor receives null.
        List<PhoneMultiFactorInfo> factors = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: uid = SafeParcelReader.createString(parcel, header); break;
                case 2: tenantId = SafeParcelReader.createString(parcel, header); break;
                // A repeated field 3 replaces the earlier list rather than adding to it.
                case 3: factors = SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading went past the declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MultiFactorInfoImpl(uid, tenantId, factors);
    }

    @Override
    public MultiFactorInfoImpl[] newArray(int size) {
        return new MultiFactorInfoImpl[size];
    }
}
