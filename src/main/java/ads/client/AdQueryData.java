/*
 * Holds two strings of an ad request and writes them as a safe parcel: querySpecId as field 1 and
 * queryString as field 2, framed by an object header.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * The query spec id and query string of an ad request, field ids as AdQueryDataCreator reads them.
 */
public final class AdQueryData extends AbstractSafeParcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AdQueryData> CREATOR = new AdQueryDataCreator();

    public final String querySpecId;
    public final String queryString;

    public AdQueryData(String querySpecId, String queryString) {
        this.querySpecId = querySpecId;
        this.queryString = queryString;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader reserves the header and returns its position. finishObjectHeader then
        // fills in the size written in between, so the two calls must enclose every field write.
        int tag = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, querySpecId, false);
        SafeParcelWriter.writeString(parcel, 2, queryString, false);
        SafeParcelWriter.finishObjectHeader(parcel, tag);
    }
}
