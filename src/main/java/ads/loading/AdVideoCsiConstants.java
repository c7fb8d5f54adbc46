/*
 * Holds one flag constant and a one-element array that contains that same flag.
 */
package ads.loading;

import com.google.android.gms.internal.ads.Flag;

public final class AdVideoCsiConstants {
  public static final Flag additionalVideoCsi =
      new Flag("additional_video_csi", 1L);

  public static final Flag[] additionalVideoCsiArray =
      new Flag[] {additionalVideoCsi};
}
