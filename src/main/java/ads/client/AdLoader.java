package ads.client;

/**
 * Loads ads for the requests it is given.
 */
public interface AdLoader {
    void loadAd(AdRequestParams request);
}
