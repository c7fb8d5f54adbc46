/*
 * Parcels the three VideoOptions flags (start muted, custom controls requested and click to expand
 * requested) as boolean safe-parcel fields 2, 3 and 4. VideoOptionsParcelCreator reads them back.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import ads.loading.VideoOptions;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A {@link AbstractSafeParcelable} representation of {@link VideoOptions}.
 */
public final class VideoOptionsParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<VideoOptionsParcel> CREATOR = new VideoOptionsParcelCreator();

    public final boolean startMuted;
    public final boolean customControlsRequested;
    public final boolean clickToExpandRequested;

    /**
     * Reads the three flags once; later changes to the VideoOptions are not reflected in this
     * parcel.
     */
    public VideoOptionsParcel(VideoOptions options) {
        this(options.getStartMuted(), options.getCustomControlsRequested(), options.getClickToExpandRequested());
    }

    public VideoOptionsParcel(boolean startMuted, boolean customControlsRequested, boolean clickToExpandRequested) {
        this.startMuted = startMuted;
        this.customControlsRequested = customControlsRequested;
        this.clickToExpandRequested = clickToExpandRequested;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int tag = SafeParcelWriter.beginObjectHeader(parcel);
        // Ids start at 2, and field 1 is never written. The creator uses the same ids, so changing
        // one here means changing it there, or that flag falls back to false on reading.
        SafeParcelWriter.writeBoolean(parcel, 2, this.startMuted);
        SafeParcelWriter.writeBoolean(parcel, 3, this.customControlsRequested);
        SafeParcelWriter.writeBoolean(parcel, 4, this.clickToExpandRequested);
        SafeParcelWriter.finishObjectHeader(parcel, tag);
    }
}
