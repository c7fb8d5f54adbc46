/*
 * A multi-factor session value with two shapes. withUid gives one that holds only a uid string.
 * withFactors gives one that holds a tenant id and a list of phone factors. The package-private
 * constructor sets all three fields as given. writeToParcel writes them as SafeParcel fields 1, 2
 * and 3.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.MultiFactorSession;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MultiFactorInfoImpl extends MultiFactorSession {
    public static final Parcelable.Creator<MultiFactorInfoImpl> CREATOR = new MultiFactorInfoCreator();
    private String uid;
    private String tenantId;
    private List enrolledFactors;

    private MultiFactorInfoImpl() {
    }

    /**
     * Stores the list reference as passed, with no copy and no phone-only filtering, unlike
     * withFactors.
     */
    MultiFactorInfoImpl(String uid, String tenantId, List factors) {
        this.uid = uid;
        this.tenantId = tenantId;
        this.enrolledFactors = factors;
    }

    public final String getUid() {
        return this.uid;
    }

    public static MultiFactorInfoImpl withUid(String uid) {
        // A null or empty uid throws here, and tenantId and enrolledFactors stay null in the
        // result.
        Preconditions.checkNotEmpty(uid);
        MultiFactorInfoImpl multiFactorInfo = new MultiFactorInfoImpl();
        multiFactorInfo.uid = uid;
        return multiFactorInfo;
    }

    /**
     * Tells the two shapes apart, since withFactors never sets uid.
     */
    public final boolean hasUid() {
        return this.uid != null;
    }

    public final String getTenantId() {
        return this.tenantId;
    }

    /**
     * Factors that are not of the PhoneMultiFactorInfo type are filtered out; the tenant id must be non-empty.
     */
    public static MultiFactorInfoImpl withFactors(List list, String tenantId) {
        Preconditions.checkNotNull(list);
        Preconditions.checkNotEmpty(tenantId);
        MultiFactorInfoImpl multiFactorInfo = new MultiFactorInfoImpl();
        // A fresh list is built, so the caller's list is only read and never stored.
        multiFactorInfo.enrolledFactors = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            // A null element passes the cast, fails instanceof and is skipped. For example, the
            // list [phone, totp-like, null] keeps one entry. An element that is not a
            // MultiFactorInfo throws ClassCastException.
            MultiFactorInfo info = (MultiFactorInfo) iterator.next();
            if (info instanceof PhoneMultiFactorInfo) {
                multiFactorInfo.enrolledFactors.add((PhoneMultiFactorInfo) info);
            }
        }
        multiFactorInfo.tenantId = tenantId;
        return multiFactorInfo;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null value writes no field at all, so a withUid instance carries
        // only field 1.
        SafeParcelWriter.writeString(parcel, 1, this.uid, false);
        SafeParcelWriter.writeString(parcel, 2, this.tenantId, false);
        SafeParcelWriter.writeTypedList(parcel, 3, this.enrolledFactors, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
