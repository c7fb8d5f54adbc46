// Stand-in for the ads SDK's obfuscated MobileAds client singleton (h1_2): the global request configuration.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class h1_2 {
    private static final h1_2 instance = new h1_2();

    public static h1_2 zzf() {
        return instance;
    }

    public RequestConfiguration zzc() {
        return MobileAds.getRequestConfiguration();
    }
}
