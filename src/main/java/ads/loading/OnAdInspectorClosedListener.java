package ads.loading;

/**
 * The error argument describes why the inspector closed.
 */
public interface OnAdInspectorClosedListener {

    void onAdInspectorClosed(AdInspectorError error);
}
