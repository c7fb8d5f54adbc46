/*
 * A WebView that passes each scroll-position change, with itself and the new and old offsets, to
 * at most one listener. With no listener set, it scrolls like a plain WebView.
 */
package com.raldarix.ahadic2.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to one listener (BaseWebFragment's back button).
 */
public class CustomWebView extends WebView {

    public interface OnScrollChangeListener {
        void onScrollChange(WebView webView, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangeListener onScrollChangeListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // super runs first, so the WebView's own handling is done before the listener sees the
        // offsets.
        if (onScrollChangeListener != null) onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
    }
}
