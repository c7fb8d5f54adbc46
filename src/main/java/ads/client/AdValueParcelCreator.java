/*
 * Rebuilds an AdValueParcel from a SafeParcel. The nested ifs act as a switch on field id: 1 is an
 * int, 2 is the precision type, 3 is the currency code, 4 is the value in micros, and anything
 * else is skipped.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.internal.client.AdValueParcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AdValueParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Fields missing from the parcel keep these defaults: 0 for the numbers and null for the
        // currency code.
        long valueMicros = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int i = 0;
        int precisionType = 0;
        String currencyCode = null;
        while (parcel.dataPosition() < end) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            SafeParcelReader.skipUnknownField(parcel, readHeader);
                        } else {
                            valueMicros = SafeParcelReader.readLong(parcel, readHeader);
                        }
                    } else {
                        currencyCode = SafeParcelReader.createString(parcel, readHeader);
                    }
                } else {
                    precisionType = SafeParcelReader.readInt(parcel, readHeader);
                }
            } else {
                i = SafeParcelReader.readInt(parcel, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Arguments follow field ids 1 to 4. For example, a parcel with only field 4, set to
        // 1500000, yields zeros for both ints, a null currency and 1500000 micros.
        return new AdValueParcel(i, precisionType, currencyCode, valueMicros);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AdValueParcel[i];
    }
}
