// Stand-in for Firebase Auth's obfuscated sign-in info parcel (c1_2): the provider a sign-in went through.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class c1_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<c1_2> CREATOR = new Parcelable.Creator<c1_2>() {
        @Override
        public c1_2 createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String providerId = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                if (SafeParcelReader.getFieldId(header) == 1) {
                    providerId = SafeParcelReader.createString(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new c1_2(providerId);
        }

        @Override
        public c1_2[] newArray(int size) {
            return new c1_2[size];
        }
    };

    public final String zza;

    public c1_2(String providerId) {
        this.zza = providerId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, zza, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
