/*
 * Callback that receives the AdValue of a paid event.
 */
package ads.loading;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
