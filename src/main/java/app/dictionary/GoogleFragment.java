/*
 * Shows Google search results for a word in a web view, with fixed extra query parameters. The
 * load waits until a word is set and the fragment has been shown. loadPendingUrl issues it at most
 * once. Afterwards the page header is removed, and when a page starts the fragment becomes the
 * back-navigation child of its parent DictionaryFragment or of the activity.
 */
package app.dictionary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.raldarix.ahadic2.R;

import app.base.BaseWebFragment;
import app.util.BackNavigationListener;
import app.util.TextUtil;
import dictionary.ui.DictionaryFragment;

public class GoogleFragment extends BaseWebFragment {

    private boolean loaded = false;
    private boolean visible = false;
    private String word = "";

    private void loadPendingUrl() {
        // Nothing loads until a non-empty word and visibility are both present, and nothing loads
        // again after the first request.
        if (loaded || !visible || word.isEmpty())
            return;

        loaded = true;
        // The encoded word, with %20 turned into +, is placed before fixed parameters that are
        // sent unchanged for every word.
        super.loadUrl("https://www.google.co.kr/search?q=" + TextUtil.Encode(word).replace("%20", "+") + "&rlz=1C1OPRB_en&biw=480&bih=800&source=lnms&tbm=isch&sa=X&ved=0ahUKEwjtp43Y0pTLAhXG5KYKHQwqA2UQ_AUIBigB");
    }

    public static GoogleFragment newInstance() {
        GoogleFragment fragment = new GoogleFragment();
        return fragment;
    }

    public GoogleFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onPageFinishedHook(WebView view, String url) {
        //Remove the site header from the page
        view.loadUrl("javascript:var tag = document.getElementsByTagName('header')[0]; tag.parentNode.removeChild(tag);");
    }

    @Override
    protected void onPageStartedHook(WebView view, String url, Bitmap favicon) {
        BackNavigationListener listener;
        if (getParentFragment() != null) {
            // Only the parent's current page takes over back navigation.
            if (!(((DictionaryFragment) getParentFragment()).getCurrentFragment() instanceof GoogleFragment))
                return;
            listener = (BackNavigationListener) getParentFragment();
        } else
            listener = (BackNavigationListener) activity;

        listener.setChildBackListener(this);
    }

    @Override
    public void loadUrl(String word) {
        // The new word is kept even when no load follows, because loadPendingUrl may still be
        // waiting for visibility.
        this.word = word;
        loadPendingUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView != null)
            return mView;

        mView = inflater.inflate(R.layout.fragment_google, container, false);
        this.fragment = this;
        super.onCreateView(inflater, container, savedInstanceState);
        super.Init();

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A false hint does not reset visible, so a fragment that was shown once stays eligible to
        // load.
        if (isVisibleToUser) {
            visible = true;
            loadPendingUrl();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
