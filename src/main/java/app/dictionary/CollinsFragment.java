/*
 * Shows the Collins English dictionary entry for a word in a web view, but only after the fragment
 * has both a non-empty word and been shown to the user. loadUrl stores the word and
 * setUserVisibleHint records visibility, and each then calls loadPendingUrl, which makes the
 * request at most once. When a page finishes, scripts strip the header, navigation and ad blocks.
 * When a page starts, the fragment registers itself as the back-navigation child of its parent
 * DictionaryFragment, or of the activity if it has no parent.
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

public class CollinsFragment extends BaseWebFragment {

    /**
     * Set when the request is made and never cleared, so later words passed to loadUrl are stored
     * but not loaded.
     */
    private boolean loaded = false;
    private boolean visible = false;
    private String word = "";

    /**
     * All three conditions must hold. For example, loadUrl("apple") while hidden only stores the
     * word, the later setUserVisibleHint(true) performs the load, and any call after that returns
     * early.
     */
    private void loadPendingUrl() {
        if (loaded || !visible || word.isEmpty())
            return;

        loaded = true;
        // Any %20 from the encoder is turned into +, so an encoded "look%20up" becomes "look+up"
        // in the path.
        super.loadUrl("https://www.collinsdictionary.com/dictionary/english/" + TextUtil.Encode(word).replace("%20", "+"));
    }

    public static CollinsFragment newInstance() {
        CollinsFragment fragment = new CollinsFragment();
        return fragment;
    }

    public CollinsFragment() {
        // Required empty public constructor
    }

    @Override
    protected void onPageFinishedHook(WebView view, String url) {
        //Remove ad slots, header and navigation from the page
        view.loadUrl("javascript:var tag = document.getElementById('ad_topslot'); tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByTagName('header')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:(function() {document.getElementsByTagName('body')[0].style.paddingTop = '0px';})()");
        view.loadUrl("javascript:(function() {document.getElementsByTagName('main')[0].style.paddingTop = '0px';})()");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('entry_title')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('navigation')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:(function() {document.getElementsByClassName('topslot_container')[0].style.marginBottom = '0px';})()");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('toc')[0]; tag.parentNode.removeChild(tag);");
        // This removal is repeated six times because each call removes only the first remaining
        // mpuslot_b-container, so up to six such blocks are dropped.
        view.loadUrl("javascript:var tag = document.getElementsByClassName('mpuslot_b-container')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('mpuslot_b-container')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('mpuslot_b-container')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('mpuslot_b-container')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('mpuslot_b-container')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('mpuslot_b-container')[0]; tag.parentNode.removeChild(tag);");
        view.loadUrl("javascript:var tag = document.getElementsByClassName('cB-hook')[0]; tag.parentNode.removeChild(tag);");
    }

    @Override
    protected void onPageStartedHook(WebView view, String url, Bitmap favicon) {
        BackNavigationListener listener;
        // When nested, the fragment claims back navigation only while it is the parent's current
        // page; otherwise the listener is left unchanged.
        if (getParentFragment() != null) {
            if (!(((DictionaryFragment) getParentFragment()).getCurrentFragment() instanceof CollinsFragment))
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
        // The cached view is returned on later calls, so the layout is inflated and the base setup
        // runs only once per instance.
        if (mView != null)
            return mView;

        mView = inflater.inflate(R.layout.fragment_collins, container, false);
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
