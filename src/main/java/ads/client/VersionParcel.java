/*
 * Wraps one int version for binder transport, written as safe-parcel field 2 and read back by
 * VersionParcelCreator; LiteSdkInfo returns it from getLiteSdkVersion.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class VersionParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<VersionParcel> CREATOR = new VersionParcelCreator();

    public final int version;

    public VersionParcel(int version) {
        this.version = version;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int tag = SafeParcelWriter.beginObjectHeader(dest);
        // Field id 2, not 1; the creator looks for the same id.
        SafeParcelWriter.writeInt(dest, 2, version);
        SafeParcelWriter.finishObjectHeader(dest, tag);
    }
}
