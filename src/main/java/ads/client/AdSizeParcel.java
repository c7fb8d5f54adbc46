/*
 * Holds a name, four ints, one flag, nested parcels of the same type and eight more flags, written
 * as safe-parcel fields 2 to 16. AdSizeParcelCreator reads the same ids back, so both sides must
 * change together.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A parcel that may nest further ones, field ids as AdSizeParcelCreator reads them.
 */
public final class AdSizeParcel extends AbstractSafeParcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AdSizeParcel> CREATOR = new AdSizeParcelCreator();

    public final String name;
    /** Fields 3, 4, 6 and 7. */
    public final int[] ints;
    public final boolean flag;
    public final AdSizeParcel[] nested;
    /** Fields 9 to 16. */
    public final boolean[] flags;

    public AdSizeParcel(String name, int i3, int i4, boolean flag, int i6, int i7, AdSizeParcel[] nested,
            boolean z9, boolean z10, boolean z11, boolean z12, boolean z13, boolean z14, boolean z15, boolean z16) {
        this.name = name;
        // The packing order maps ints[0..3] to fields 3, 4, 6 and 7; field 5 is the separate flag.
        this.ints = new int[] {i3, i4, i6, i7};
        this.flag = flag;
        this.nested = nested;
        this.flags = new boolean[] {z9, z10, z11, z12, z13, z14, z15, z16};
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int tag = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 2, name, false);
        SafeParcelWriter.writeInt(parcel, 3, ints[0]);
        SafeParcelWriter.writeInt(parcel, 4, ints[1]);
        SafeParcelWriter.writeBoolean(parcel, 5, flag);
        SafeParcelWriter.writeInt(parcel, 6, ints[2]);
        SafeParcelWriter.writeInt(parcel, 7, ints[3]);
        // The parameter flags, not the field, is passed on for the nested parcels. The parameter
        // shadows the boolean array, which is why the loop below writes this.flags.
        SafeParcelWriter.writeTypedArray(parcel, 8, nested, flags, false);
        // Index i goes to field 9 + i, so flags[0] is field 9 and flags[7] is field 16.
        for (int i = 0; i < this.flags.length; i++) {
            SafeParcelWriter.writeBoolean(parcel, 9 + i, this.flags[i]);
        }
        SafeParcelWriter.finishObjectHeader(parcel, tag);
    }
}
