// Stand-in for the ads SDK's paid-event parcel (an ad value); ads.client.AdValueParcelCreator reads it back.
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;

import ads.client.AdValueParcelCreator;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AdValueParcel extends AbstractSafeParcelable {
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AdValueParcel> CREATOR = new AdValueParcelCreator();

    public final int zza;
    public final int precisionType;
    public final String currencyCode;
    public final long valueMicros;

    public AdValueParcel(int zza, int precisionType, String currencyCode, long valueMicros) {
        this.zza = zza;
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, zza);
        SafeParcelWriter.writeInt(parcel, 2, precisionType);
        SafeParcelWriter.writeString(parcel, 3, currencyCode, false);
        SafeParcelWriter.writeLong(parcel, 4, valueMicros);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
