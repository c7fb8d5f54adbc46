/*
 * Rebuilds a RequestConfigurationParcel from a safe parcel, reading int fields 1 and 2 until the
 * end position from the object header and skipping any others.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RequestConfigurationParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel in) {
        int tag = SafeParcelReader.validateObjectHeader(in);
        // These defaults are used when a field is absent: a parcel holding only field 1 with value
        // 1 yields tags 1 and 0.
        int childDirectedTag = 0;
        int underAgeOfConsentTag = 0;

        while (in.dataPosition() < tag) {
            int read = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(read)) {
                case 1:
                    childDirectedTag = SafeParcelReader.readInt(in, read);
                    break;
                case 2:
                    underAgeOfConsentTag = SafeParcelReader.readInt(in, read);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, read);
            }
        }

        // Checks that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(in, tag);
        return new RequestConfigurationParcel(childDirectedTag, underAgeOfConsentTag);
    }

    @Override
    public final Object[] newArray(int size) {
        return new RequestConfigurationParcel[size];
    }
}
