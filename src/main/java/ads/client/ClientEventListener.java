package ads.client;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.AdErrorParcel;

/**
 * an interface for getting events from Ads
 */
public interface ClientEventListener extends IInterface {

    /**
     * Carries the received event object; the other callbacks take no arguments and only signal a
     * stage.
     */
    void onEventReceived(AdErrorParcel event);

    void onInitialized();

    void onStarted();

    void onAdFinished();

    void onAdEvent();
}
