/*
 * Shows the Naver mobile English dictionary search for a word in a web view. The request waits
 * until the fragment has a non-empty word and has been made visible, and it is sent at most once.
 * When the page finishes, the header, the nav bar and the first common_box_wrap block are removed.
 * When a page starts, the fragment registers with its parent DictionaryFragment or the activity to
 * handle back navigation.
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

public class NaverFragment extends BaseWebFragment {

    private boolean loaded = false;
    private boolean visible = false;
    private String word = "";

    private void loadPendingUrl() {
        // Both loadUrl and setUserVisibleHint pass through this guard, so whichever of them
        // completes the conditions triggers the single load.
        if (loaded || !visible || word.isEmpty())
            return;

        loaded = true;
        // The word fills the query parameter with %20 changed to +, so "look%20up" is sent as
        // "look+up".
        super.loadUrl("http://m.endic.naver.com/search.nhn?searchOption=all&query=" + TextUtil.Encode(word).replace("%20", "+"));
    }

    public static NaverFragment newInstance() {
        NaverFragment fragment = new NaverFragment();
        return fragment;
    }

    public NaverFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onPageFinishedHook(WebView view, String url) {
        //Remove the site header, navigation and extra boxes from the page
        view.loadUrl("javascript:var div  = document.getElementById('header'); div.parentNode.removeChild(div);");
        view.loadUrl("javascript:var div  = document.getElementsByTagName('nav')[0]; div.parentNode.removeChild(div);");
        view.loadUrl("javascript:var div  = document.getElementsByClassName('common_box_wrap')[0]; div.parentNode.removeChild(div);");
    }

    @Override
    protected void onPageStartedHook(WebView view, String url, Bitmap favicon) {
        BackNavigationListener listener;
        if (getParentFragment() != null) {
            // The parent is cast to DictionaryFragment and asked for its current page; if that
            // page is not this fragment, nothing is registered.
            if (!(((DictionaryFragment) getParentFragment()).getCurrentFragment() instanceof NaverFragment))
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
        // Returning the cached view avoids inflating fragment_naver and rerunning the base setup.
        if (mView != null)
            return mView;

        mView = inflater.inflate(R.layout.fragment_naver, container, false);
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
