/*
 * Callback with no arguments, run when an ad is muted.
 */
package ads.loading;

public interface OnAdMutedListener {

    void onAdMuted();
}
