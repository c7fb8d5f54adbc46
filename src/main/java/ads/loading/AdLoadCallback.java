package ads.loading;

/**
 * Both methods are empty by default, so subclasses override only the outcomes they handle.
 */
public abstract class AdLoadCallback<AdT> {
  /**
   * Called when an ad request failed.
   */
  public void onAdFailedToLoad(LoadAdError adError) {}

  /**
   * Called when an ad is successfully loaded.
   *
   * @param ad The ad that is loaded.
   */
  public void onAdLoaded(AdT ad) {}
}
