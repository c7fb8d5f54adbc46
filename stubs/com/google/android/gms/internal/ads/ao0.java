// Stand-in for the ads SDK's obfuscated client version info (ao0).
package com.google.android.gms.internal.ads;

public class ao0 {
    public final int zza;
    public final int zzb;
    public final boolean zzc;
    public final boolean zzd;
    public final boolean zze;

    public ao0(int zza, int zzb, boolean zzc, boolean zzd, boolean zze) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
    }
}
