/*
 * Read-only video settings for an ad: start muted, custom controls requested and click-to-expand
 * requested. The constructor copies the three boolean flags from a VideoOptionsParcel once, so
 * later changes to that parcel do not reach this object.
 */
package ads.loading;

import ads.client.VideoOptionsParcel;

public final class VideoOptions {

    private final boolean startMuted;
    private final boolean customControlsRequested;
    private final boolean clickToExpandRequested;

    public VideoOptions(VideoOptionsParcel parcel) {
        this.startMuted = parcel.startMuted;
        this.customControlsRequested = parcel.customControlsRequested;
        this.clickToExpandRequested = parcel.clickToExpandRequested;
    }

    public boolean getClickToExpandRequested() {
        return clickToExpandRequested;
    }

    public boolean getCustomControlsRequested() {
        return this.customControlsRequested;
    }

    public boolean getStartMuted() {
        return this.startMuted;
    }
}
