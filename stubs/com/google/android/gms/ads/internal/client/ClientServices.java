// Stand-in for the ads SDK's client services holder.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.internal.ads.bg0;
import com.google.android.gms.internal.ads.x40;
import com.google.android.gms.internal.ads.y40;
import com.google.android.gms.internal.ads.yj0;

public class ClientServices {
    public final l1_2 zza;
    public final j1_2 zzb;
    public final i1_2 zzc;
    public final x40 zzd;
    public final yj0 zze;
    public final bg0 zzf;
    public final y40 zzg;

    public ClientServices(l1_2 zza, j1_2 zzb, i1_2 zzc, x40 zzd, yj0 zze, bg0 zzf, y40 zzg) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
        this.zzd = zzd;
        this.zze = zze;
        this.zzf = zzf;
        this.zzg = zzg;
    }
}
