package ads.loading;

/**
 * Holds the CSI flag entries used when loading video ads.
 */
public final class AdVideoCsiConstants {
  public static final v5.d_2 additionalVideoCsi =
      new v5.d_2("additional_video_csi", 1L);

  public static final v5.d_2[] additionalVideoCsiArray =
      new v5.d_2[] {additionalVideoCsi};
}
