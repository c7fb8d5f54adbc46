/*
 * Binder interface for video lifecycle events: pause, start, play, end and mute changes.
 */
package ads.client;

import android.os.IInterface;

public interface VideoEventListener extends IInterface {
    void onVideoPause();

    void onVideoStart();

    void onVideoPlay();

    void onVideoEnd();

    void onVideoMute(boolean isMuted);
}
