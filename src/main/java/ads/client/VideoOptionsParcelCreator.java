/*
 * Rebuilds a VideoOptionsParcel by reading boolean fields 2, 3 and 4 up to the end position from
 * the object header, skipping any other field.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates VideoOptionsParcel instances
 */
public final class VideoOptionsParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Absent fields stay false: a parcel holding only field 3 set true yields startMuted
        // false, customControlsRequested true and clickToExpandRequested false.
        boolean startMuted = false;
        boolean customControlsRequested = false;
        boolean clickToExpandRequested = false;

        int tag = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < tag) {
            int read = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(read)) {
                case 2:
                    startMuted = SafeParcelReader.readBoolean(parcel, read);
                    break;
                case 3:
                    customControlsRequested = SafeParcelReader.readBoolean(parcel, read);
                    break;
                case 4:
                    clickToExpandRequested = SafeParcelReader.readBoolean(parcel, read);
                    break;
                default:
                    // Unknown ids are skipped by their declared size, so extra fields from the
                    // writer do not stop the loop.
                    SafeParcelReader.skipUnknownField(parcel, read);
                    break;
            }
        }
        // Confirms reading ended exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, tag);
        return new VideoOptionsParcel(startMuted, customControlsRequested, clickToExpandRequested);
    }

    @Override
    public final Object[] newArray(int size) {
        return new VideoOptionsParcel[size];
    }
}
