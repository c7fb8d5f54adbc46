/*
 * Shows the Daum mobile English dictionary search for a word in a web view, deferring the request
 * until a word is set and the fragment has been shown. loadUrl and setUserVisibleHint each update
 * one condition and then call loadPendingUrl, which loads at most once. After loading, the site
 * header and related-query box are removed, and on page start the fragment registers for back
 * navigation with its parent DictionaryFragment or the activity.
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

public class DaumFragment extends BaseWebFragment {

    private boolean loaded = false;
    private boolean visible = false;
    private String word = "";

    private void loadPendingUrl() {
        // Returns early if a page was already requested, the fragment has never been visible, or
        // no word is set.
        if (loaded || !visible || word.isEmpty())
            return;

        loaded = true;
        // Any %20 from the encoder is replaced with + in the q parameter, e.g. "ice%20cream"
        // becomes "ice+cream".
        super.loadUrl("http://m.engdic.daum.net/search.do?dic=all&q=" + TextUtil.Encode(word).replace("%20", "+"));
    }

    public static DaumFragment newInstance() {
        DaumFragment fragment = new DaumFragment();
        return fragment;
    }

    public DaumFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onPageFinishedHook(WebView view, String url) {
        //Remove the site header and related queries from the page
        view.loadUrl("javascript:var div  = document.getElementById('kakaoHead'); div.parentNode.removeChild(div);");
        view.loadUrl("javascript:var div  = document.getElementById('relatedQuery'); div.parentNode.removeChild(div);");
        // The top padding is cleared once the header above the content is gone.
        view.loadUrl("javascript:(function() {document.getElementById('kakaoContent').style.paddingTop = '0px';})()");
    }

    @Override
    protected void onPageStartedHook(WebView view, String url, Bitmap favicon) {
        BackNavigationListener listener;
        // Registration is skipped when the parent's current page is a different fragment.
        if (getParentFragment() != null) {
            if (!(((DictionaryFragment) getParentFragment()).getCurrentFragment() instanceof DaumFragment))
                return;
            listener = (BackNavigationListener) getParentFragment();
        } else
            listener = (BackNavigationListener) activity;

        listener.setChildBackListener(this);
    }

    @Override
    public void loadUrl(String word) {
        this.word = word;
        loadPendingUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing mView keeps the inflated layout and the base setup from running twice.
        if (mView != null)
            return mView;

        mView = inflater.inflate(R.layout.fragment_daum, container, false);
        this.fragment = this;
        super.onCreateView(inflater, container, savedInstanceState);
        super.Init();

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            visible = true;
            loadPendingUrl();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

}
