// Stand-in for the ads SDK's client version info (a parcel there, a plain holder here).
package com.google.android.gms.internal.ads;

public class VersionInfoParcel {
    public final int zza;
    public final int zzb;
    public final boolean zzc;
    public final boolean zzd;
    public final boolean zze;

    public VersionInfoParcel(int zza, int zzb, boolean zzc, boolean zzd, boolean zze) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
    }
}
