// Stand-in for the ads SDK's MobileAds settings singleton: the global request configuration.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class MobileAdsSettingManager {
    private static final MobileAdsSettingManager instance = new MobileAdsSettingManager();

    public static MobileAdsSettingManager getInstance() {
        return instance;
    }

    public RequestConfiguration getRequestConfiguration() {
        return MobileAds.getRequestConfiguration();
    }
}
