// Stand-in for the ads SDK's public AdListener (the served 19.0.1 one has no onAdFailedToLoad(LoadAdError)).
package ads.loading;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
