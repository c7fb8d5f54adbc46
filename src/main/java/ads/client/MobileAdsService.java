/*
 * Binder interface for the mobile ads service. It covers app version, startup, adapter setup, app
 * and video audio state, ad loading and showing, user agent, callbacks and request configuration.
 */
package ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.AdInspectorClosedListener;
import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.t80;

import java.util.List;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * This endpoint interface represents MobileAdsService.
 */
public interface MobileAdsService extends IInterface {

    void setAppVersion(String version);

    void initialize();

    void start();

    void setAdapterCreator(AdapterCreator creator);

    List getLoadedAdapters();

    void setAppMuted(boolean muted);

    boolean isMuted();

    void setVideoMuted(boolean isMuted);

    float getVolume();

    /**
     * Volume is a float here; the interface itself places no range on it.
     */
    void setVolume(float volume);

    void loadAd(String adUnitId, ObjectWrapper objectWrapper);

    void showAd(ObjectWrapper objectWrapper, String adName);

    void setUserAgent(String userAgent);

    void setCallback(AdInspectorClosedListener callback);

    void setRequestConfig(t80 requestConfig);

    /**
     * Takes request configuration in its parcel form, so it can be carried across processes.
     */
    void setRequestConfiguration(RequestConfigurationParcel requestConfiguration);

    String getAppVersion();
}
