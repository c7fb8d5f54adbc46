/*
 * Rebuilds an AdSizeParcel from a SafeParcel, reading a name, four ints, one array of nested sizes
 * and nine booleans by field id. Any id it does not know, including 1, is skipped.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdSizeParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        AdSizeParcel[] nested = null;
        String name = null;
        // Each value keeps its default of 0, false or null when its field is absent. A parcel
        // holding only fields 2 and 3 therefore yields that name and first int, with every other
        // value zeroed and nested null.
        int i = 0;
        int i2 = 0;
        boolean flag = false;
        int i3 = 0;
        int i4 = 0;
        boolean z2 = false;
        boolean z3 = false;
        boolean z4 = false;
        boolean z5 = false;
        boolean z6 = false;
        boolean z7 = false;
        boolean z8 = false;
        boolean z9 = false;
        // The loop ends at the offset returned by validateObjectHeader. If a field id repeats, the
        // later value overwrites the earlier one.
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            // Field ids map to locals in order: 3, 4, 6 and 7 are the ints i to i4, 5 is flag, and
            // 9 through 16 are z2 to z9.
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 2:
                    name = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 3:
                    i = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 4:
                    i2 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 5:
                    flag = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 6:
                    i3 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 7:
                    i4 = SafeParcelReader.readInt(parcel, readHeader);
                    break;
                case 8:
                    // Field 8 nests further AdSizeParcel values, read recursively with the same
                    // creator.
                    nested = SafeParcelReader.createTypedArray(parcel, readHeader, AdSizeParcel.CREATOR);
                    break;
                case 9:
                    z2 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 10:
                    z3 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 11:
                    z4 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 12:
                    z5 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 13:
                    z6 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 14:
                    z7 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 15:
                    z8 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 16:
                    z9 = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Checks that reading ended exactly at the object's end before constructing the result.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow field-id order from 2 to 16, so a new field needs both a
        // case above and a slot at its matching place in this call.
        return new AdSizeParcel(name, i, i2, flag, i3, i4, nested, z2, z3, z4, z5, z6, z7, z8, z9);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AdSizeParcel[i];
    }
}
