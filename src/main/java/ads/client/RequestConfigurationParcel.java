/*
 * Parcels the child-directed and under-age-of-consent tags of a RequestConfiguration as int fields
 * 1 and 2. This lets them be sent across processes and rebuilt by
 * RequestConfigurationParcelCreator.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.ads.RequestConfiguration;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * a helper class to allow request configuration object to be communicated across processes
 */
public final class RequestConfigurationParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RequestConfigurationParcel> CREATOR = new RequestConfigurationParcelCreator();

    public final int childDirectedTag;
    public final int underAgeOfConsentTag;

    /**
     * Copies only the two tags; no other setting of the RequestConfiguration is carried.
     */
    public RequestConfigurationParcel(RequestConfiguration requestConfiguration) {
        this(requestConfiguration.getTagForChildDirectedTreatment(), requestConfiguration.getTagForUnderAgeOfConsent());
    }

    public RequestConfigurationParcel(int childDirectedTag, int underAgeOfConsentTag) {
        this.childDirectedTag = childDirectedTag;
        this.underAgeOfConsentTag = underAgeOfConsentTag;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int tag = SafeParcelWriter.beginObjectHeader(dest);
        // Field ids must stay in step with the creator: swapping 1 and 2 here would swap the tags
        // on the receiving side, so 1 and 0 would arrive as 0 and 1.
        SafeParcelWriter.writeInt(dest, 1, this.childDirectedTag);
        SafeParcelWriter.writeInt(dest, 2, this.underAgeOfConsentTag);
        SafeParcelWriter.finishObjectHeader(dest, tag);
    }
}
