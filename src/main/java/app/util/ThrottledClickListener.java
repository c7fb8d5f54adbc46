/*
 * Passes a click on to onSingleClick only when more than 600 ms of uptime have passed since the
 * previous click, counting clicks that were dropped.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastClickTime;
        lastClickTime = now;

        if (elapsed > 600L) {
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
