/*
 * Contract for a native ad's media: whether it has video, the video controller, the content
 * handle, aspect ratio, playback position and length, and a replaceable main image.
 */
package ads.loading;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.internal.ads.MediaContentHandle;

public interface NativeMedia {

    boolean hasVideoContent();
    VideoController getVideoController();
    float getAspectRatio();
    float getCurrentTime();
    float getDuration();
    MediaContentHandle getMediaContent();
    Drawable getMainImage();
    void setMainImage(Drawable image);

}
