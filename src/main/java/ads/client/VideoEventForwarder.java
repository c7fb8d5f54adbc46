/*
 * Passes each of the five video lifecycle events straight to a VideoLifecycleCallbacks instance
 * fixed at construction, with the mute flag passed as given.
 */
package ads.client;

import com.google.android.gms.ads.VideoController;

/**
 * Forwards video event calls to the appropriate {@link VideoController.VideoLifecycleCallbacks}.
 */
public final class VideoEventForwarder extends VideoEventCallbacks {
    /**
     * Unlike the other forwarders here, there is no null check, so a null callback makes every
     * event throw a NullPointerException.
     */
    private final VideoController.VideoLifecycleCallbacks callback;

    public VideoEventForwarder(VideoController.VideoLifecycleCallbacks videoLifecycleCallback) {
        this.callback = videoLifecycleCallback;
    }

    @Override
    public final void onVideoEnd() {
        this.callback.onVideoEnd();
    }

    @Override
    public final void onVideoMute(boolean isMuted) {
        this.callback.onVideoMute(isMuted);
    }

    @Override
    public final void onVideoPause() {
        this.callback.onVideoPause();
    }

    @Override
    public final void onVideoPlay() {
        this.callback.onVideoPlay();
    }

    @Override
    public final void onVideoStart() {
        this.callback.onVideoStart();
    }
}
