/*
 * Shows a web page in the base web view and lets that page close the hosting activity. The URL
 * comes from the "Url" argument set by newInstance. A JavaScript object named "android" is added
 * before the page loads, so the page can call callback. That call finishes the activity with
 * RESULT_OK and returns the activity's parameter bundle under "Params".
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.raldarix.ahadic2.WebActivity;

public class WebFragment extends BaseWebFragment {
    private String url;

    public class WebAppInterface {
        @JavascriptInterface
        public void callback() { callback(""); }

        @JavascriptInterface
        public void callback(final String params) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // The host activity must be a WebActivity, or this cast throws. The params
                    // string passed in from the page is not put into the result.
                    intent.putExtra("Params", ((WebActivity)activity).mParamsBundle);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null)
            url = getArguments().getString("Url");

        // The interface is added after Init and before loadUrl, so the first page loaded can
        // already reach "android".
        super.Init();
        mWebView.addJavascriptInterface(new WebAppInterface(), "android");

        super.loadUrl(url);

        return mView;
    }

    @Override
    protected void onPageStartedHook(WebView view, String url, Bitmap favIcon) {

    }

    @Override
    protected void onPageFinishedHook(WebView view, String url) {

    }

    public static WebFragment newInstance () { return new WebFragment(); }

    /**
     * Stores the URL in the argument bundle that onCreateView reads. The no-argument newInstance
     * leaves url null.
     */
    public static WebFragment newInstance (String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle(1);
        args.putString("Url", url);
        fragment.setArguments(args);

        return fragment;
    }
}
