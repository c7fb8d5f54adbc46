package ads.loading;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.internal.ads.r30;

/**
 * Read and write access to the media content of a native ad.
 */
public interface NativeMedia {

    boolean hasVideoContent();
    VideoController getVideoController();
    float getAspectRatio();
    float getCurrentTime();
    float getDuration();
    r30 getMediaContent();
    Drawable getMainImage();
    void setMainImage(Drawable image);

}
