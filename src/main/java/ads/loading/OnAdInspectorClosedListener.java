/*
 * Callback run when the ad inspector closes, handed an AdInspectorError value.
 */
package ads.loading;

import com.google.android.gms.ads.AdInspectorError;

public interface OnAdInspectorClosedListener {

    void onAdInspectorClosed(AdInspectorError error);
}
