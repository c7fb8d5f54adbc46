/*
 * Carries a query string across processes as a safe parcel with the string at field 15, read back
 * by QueryParcelCreator.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import query.QueryInfo;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * represents parcel converted from query
 */
public final class QueryParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<QueryParcel> CREATOR = new QueryParcelCreator();

    public final String query;

    public QueryParcel(QueryInfo queryInfo) {
        this(queryInfo.getQuery());
    }

    /**
     * Package-private; used by the creator when rebuilding from a parcel.
     */
    QueryParcel(String query) {
        this.query = query;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int tag = SafeParcelWriter.beginObjectHeader(parcel);
        // With the last argument false, a null query writes no field, and QueryParcelCreator then
        // leaves query null.
        SafeParcelWriter.writeString(parcel, 15, this.query, false);
        SafeParcelWriter.finishObjectHeader(parcel, tag);
    }
}
