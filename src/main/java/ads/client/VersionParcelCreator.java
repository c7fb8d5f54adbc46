/*
 * Rebuilds a VersionParcel by scanning safe-parcel fields up to the end position taken from the
 * object header.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates VersionParcel instances
 */
public final class VersionParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int version;
        int tag = SafeParcelReader.validateObjectHeader(parcel);

        // Stays 0 when field 2 is absent, so a parcel with no known fields gives version 0; when
        // field 2 appears twice, the later value wins.
        version = 0;
        while (parcel.dataPosition() < tag) {
            int chunk = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(chunk);
            switch (fieldId) {
                case 2:
                    version = SafeParcelReader.readInt(parcel, chunk);
                    break;
                default:
                    // skip unknown field
                    SafeParcelReader.skipUnknownField(parcel, chunk);
                    break;
            }
        }
        // Confirms reading stopped at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, tag);
        return new VersionParcel(version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VersionParcel[size];
    }
}
