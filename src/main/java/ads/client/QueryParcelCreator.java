/*
 * Rebuilds a QueryParcel from a safe parcel by walking its fields until the end position given by
 * the object header.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class QueryParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int tag = SafeParcelReader.validateObjectHeader(parcel);

        String query = null;
        // Each pass reads one field header. Field 15 holds the query, and any other id is skipped
        // by its declared size, so extra fields from a writer do not break reading. If field 15
        // never appears, query stays null.
        while (parcel.dataPosition() < tag) {
            int chunk = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(chunk);
            switch (fieldId) {
                case 15:
                    query = SafeParcelReader.createString(parcel, chunk);
                    break;
                default:
                    // skip unknown field
                    SafeParcelReader.skipUnknownField(parcel, chunk);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, tag);
        return new QueryParcel(query);
    }

    @Override
    public final Object[] newArray(int size) {
        return new QueryParcel[size];
    }
}
