/*
 * Rebuilds AdQueryData from a SafeParcel: field 1 is the query spec id, field 2 is the query
 * string, and any other field id is skipped.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdQueryDataCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String querySpecId = null;
        String queryString = null;
        // Reads up to the end offset from the object header. A field absent from the parcel leaves
        // its value null, and a repeated field id keeps the last value read.
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                } else {
                    queryString = SafeParcelReader.createString(parcel, readHeader);
                }
            } else {
                querySpecId = SafeParcelReader.createString(parcel, readHeader);
            }
        }
        // Confirms that reading stopped exactly at the object's end before constructing the
        // result.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ads.client.AdQueryData(querySpecId, queryString);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ads.client.AdQueryData[i];
    }
}
