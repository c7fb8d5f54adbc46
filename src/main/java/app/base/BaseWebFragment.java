/*
 * Hosts a WebView inside a fragment, sets it up, and passes page start and finish events to
 * subclasses through two abstract hooks. onCreateView inflates the layout and applies the WebView
 * settings. Init then wires a floating back button whose visibility follows back history and
 * scroll direction. loadUrl and load errors both go through a network check. When offline, that
 * check shows a blocking dialog and starts a background task that polls until the network returns,
 * then loads the pending URL or reloads the page. The waitingForNetwork flag is shared by the UI
 * thread and that task, and stops a second wait cycle from starting while one is pending.
 */
package app.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.BackNavigationListener;
import app.util.NetworkUtil;
import app.util.ThrottledClickListener;

import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.util.CustomWebView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class BaseWebFragment extends Fragment implements BackNavigationListener {
    private ProgressDialog progressDialog;
    public BaseWebFragment fragment;
    public Activity activity;
    public CustomWebView mWebView;
    public FloatingActionButton mFab;
    public View mView;
    public LinearLayout mLayoutProgressBar;
    /**
     * Set when a wait cycle begins and reset by NetworkWaitTask once the network is back.
     */
    private boolean waitingForNetwork = false;
    /**
     * Callers set this before a load so that the next finished page wipes the back history;
     * onPageFinished resets it after using it.
     */
    public boolean mIsClear = false;

    /**
     * Runs its body once, guarded by mFab being null, and only after onCreateView has set mView.
     * It also dereferences mWebView, which onCreateView assigns together with mView.
     */
    public void Init() {
        if (mFab == null && mView != null) {
            mFab = mView.findViewById(R.id.fab);

            // Starts hidden; the scroll listener and onPageFinished decide later when to show it.
            mFab.hide();
            mFab.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });

            mWebView.setOnScrollChangeListener(new CustomWebView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(WebView webView, int x, int y, int oldx, int oldy) {
                    // With no history there is nothing to go back to, so scrolling leaves the
                    // button as it is.
                    if (!mWebView.canGoBack()) {
                        return;
                    }
                    // Scrolling down, for example y 0 to 120, hides the button and scrolling up,
                    // for example y 120 to 80, shows it; an unchanged y does neither.
                    if ((y > oldy) && y > 0) {
                        mFab.hide();
                    }
                    if (y < oldy) {
                        mFab.show();
                    }
                }
            });
        }
    }

    /**
     * Called from onPageFinished after any pending history clear and before the progress bar is
     * hidden.
     */
    protected abstract void onPageFinishedHook(WebView v, String url);

    /**
     * Called from onPageStarted, before the progress bar is made visible.
     */
    protected abstract void onPageStartedHook(WebView v, String url, Bitmap bitmap);

    public void loadUrl(String url) {
        // The check returns false only while a wait is already pending, so the URL is dropped in
        // that case. On the first offline call it returns true, so this load still runs, and the
        // wait task loads the same URL again once the network is back.
        if (checkNetworkBeforeLoad(url)) {
            mWebView.loadUrl(url);
        }
    }

    private boolean checkNetworkBeforeLoad(final String url) {
        // Returns true whenever the network is up, and also on the call that starts a wait cycle.
        if (!NetworkUtil.checkNetwork(activity)) { // 네트워크 없을때.
            if (waitingForNetwork) {
                return false;
            }

            // Set before posting to the UI thread, so a second call arriving in between already
            // sees a pending wait.
            waitingForNetwork = true;

            // The dialog and the wait task are created only when an activity is attached.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 이미 보여주고 있는중이면 그대로 둠
                        if (progressDialog != null && progressDialog.isShowing()) {
                            return;
                        }

                        // The dialog cannot be cancelled. It goes away only when the task
                        // dismisses it or when its button ends the whole process through
                        // System.exit.
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("네트워크 상태가 좋지 않습니다. 잠시만 기다려 주세요.");
                        progressDialog.setCancelable(false);
                        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "종료", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });

                        progressDialog.show();

                        // Started on the UI thread as AsyncTask requires. The url is null when the
                        // call comes from onReceivedError, and in that case onPostExecute reloads
                        // instead of loading.
                        new NetworkWaitTask().execute(url);
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null when the context is not an Activity, and the network check and
        // onBack then see null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        fragment = this;
    }

    @Override
    public void onBack() {
        // Goes back within the WebView first. With no history left, it unregisters itself as the
        // child listener of the parent fragment, or of the activity, and passes the back press up.
        // Both casts throw ClassCastException unless that parent implements
        // BackNavigationListener.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (getParentFragment() != null) {
                ((BackNavigationListener) getParentFragment()).setChildBackListener(null);
                ((BackNavigationListener) getParentFragment()).onBack();
            } else {
                ((BackNavigationListener) activity).setChildBackListener(null);
                ((BackNavigationListener) activity).onBack();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_web, container, false);
        mWebView = mView.findViewById(R.id.WebView);
        mLayoutProgressBar = mView.findViewById(R.id.layout_web_progress);

        webViewSetting(mView);
        return mView;
    }

    /**
     * Left empty because this fragment forwards back presses to no children.
     */
    @Override
    public void setChildBackListener(BackNavigationListener listener) { }

    public void webViewSetting(View v) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Serves any cached copy, even a stale one, and uses the network only when no cached copy
        // exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAppCacheEnabled(true);
        // Works together with setJavaScriptCanOpenWindowsAutomatically so that scripts may request
        // new windows.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        String userAgent = "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36";
        webSettings.setUserAgentString(userAgent);


        // Uses a hardware layer on KitKat and later, and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // Returning true from the alert and confirm handlers tells the WebView that the app shows
        // the dialog itself. The page stays blocked until result.confirm or result.cancel is
        // called, which is why the dialogs cannot be cancelled and every button settles the
        // result.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("안내")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("안내")
                        .setMessage(message)
                        .setPositiveButton("네", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The history is cleared after the page loads, so the new page becomes the first
                // entry and the back button hides below.
                if (mIsClear) {
                    mWebView.clearHistory();
                    mIsClear = false;
                }

                onPageFinishedHook(view, url);

                super.onPageFinished(view, url);

                mLayoutProgressBar.setVisibility(View.GONE);

                // The button shows only when there is history to go back to.
                if (mWebView.canGoBack()) {
                    mFab.show();
                } else {
                    mFab.hide();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                onPageStartedHook(view, url, bitmap);
                mLayoutProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any reported error, including one for a subresource, runs the network check with
                // no URL, so a wait cycle started from here ends in a reload.
                checkNetworkBeforeLoad(null);
            }
        });
    }

    /**
     * Polls every 500 ms on a background thread until the network is up, then dismisses the dialog
     * and hands the URL to onPostExecute on the UI thread.
     */
    private class NetworkWaitTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            do {
                try {
                    // An interrupt is ignored and polling simply continues.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            } while (!NetworkUtil.checkNetwork(activity));

            // Reset before the load, so a later offline check can start a fresh wait cycle.
            waitingForNetwork = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // urls[0] is the single argument given to execute, and it may be null.
            return urls[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any exception from loading is only printed, so a failed retry leaves the page as it
            // is.
            try {
                if (result != null) {
                    mWebView.loadUrl(result);
                } else {
                    mWebView.reload();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
