// Stand-in for Firebase Auth's obfuscated enrolled-factor parcel (m0_2): uid, display name and factor id.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class m0_2 extends MultiFactorInfo {
    public static final Parcelable.Creator<m0_2> CREATOR = new Parcelable.Creator<m0_2>() {
        @Override
        public m0_2 createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String[] fields = new String[3];
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                int id = SafeParcelReader.getFieldId(header);
                if (id >= 1 && id <= 3) {
                    fields[id - 1] = SafeParcelReader.createString(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new m0_2(fields[0], fields[1], fields[2]);
        }

        @Override
        public m0_2[] newArray(int size) {
            return new m0_2[size];
        }
    };

    private final String uid;
    private final String displayName;
    private final String factorId;

    public m0_2(String uid, String displayName, String factorId) {
        this.uid = uid;
        this.displayName = displayName;
        this.factorId = factorId;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getFactorId() {
        return factorId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, uid, false);
        SafeParcelWriter.writeString(parcel, 2, displayName, false);
        SafeParcelWriter.writeString(parcel, 3, factorId, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
