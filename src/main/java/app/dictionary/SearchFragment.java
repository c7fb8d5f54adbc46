/*
 * Looks up a word and fills R.id.layout_fragment with the matching result page. newInstance stores
 * the word and a search flag in the arguments, and the first onCreateView reads them through
 * searchWord. In search mode, the word is sent to a web service and its JSON reply chooses a list,
 * entry, similar-word or not-found page. Otherwise the entry page is shown directly. The view is
 * created only once, so the lookup happens once per instance.
 */
package app.dictionary;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.HttpTask;
import app.util.TextUtil;
import dic.DicListFragment;
import dic.DicNotFoundFragment;
import dic.DicSimilarFragment;
import dic.view.DicViewFragment;

public class SearchFragment extends BaseFragment {
    public SearchFragment fragment;
    private String word;
    private boolean isSearch = false;

    private void searchWord() {
        // Without arguments, word keeps its current value and isSearch stays false, so the direct
        // entry page is shown.
        if (getArguments() != null) {
            word = getArguments().getString("Word", null);
            isSearch = getArguments().getBoolean("IsSearch");
        }

        if (isSearch) {
            new HttpTask(new Callback() {
                @Override
                public void done(Object... result) {
                    // result[0] is the success flag and result[1] is the response body. The body
                    // is handled only on success and while fragment, set in onCreateView, is not
                    // null.
                    if ((boolean) result[0] && fragment != null) {
                        JsonObject json = new JsonParser().parse((String) result[1]).getAsJsonObject();
                        final String type = json.get("Type").getAsString();

                        Handler handler;
                        // Case choice: ResultCount 3 with Type "List" shows the list page, while
                        // ResultCount 0 with Similar "colour" shows the similar-word page for
                        // "colour". An unknown Type returns without showing anything.
                        if (json.get("ResultCount").getAsInt() > 0) {
                            if (type.equals("List"))
                                handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        AddFragment(DicListFragment.newInstance(word), R.id.layout_fragment);
                                    }
                                };
                            else if (type.equals("View"))
                                handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        // In this branch isSearch is true and the third argument
                                        // is false. The non-search path passes the opposite pair.
                                        AddFragment(DicViewFragment.newInstance(word, isSearch, false), R.id.layout_fragment);
                                    }
                                };
                            else
                                return;
                        } else {
                            final String similar = json.get("Similar").getAsString();
                            // An empty Similar string means no suggestion, so the not-found page
                            // for the original word is shown.
                            if (!similar.isEmpty())
                                handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        AddFragment(DicSimilarFragment.newInstance(similar), R.id.layout_fragment);
                                    }
                                };
                            else
                                handler = new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        AddFragment(DicNotFoundFragment.newInstance(word), R.id.layout_fragment);
                                    }
                                };
                        }
                        // AddFragment runs from the message queue of the thread that created the
                        // Handler, not directly inside done.
                        handler.sendEmptyMessage(0);
                    }
                }
            }).setProgress(true).execute("https://www.worddic.example:441/search/word.asp?word=" + TextUtil.Encode(word));
        } else
            AddFragment(DicViewFragment.newInstance(word, isSearch, true), R.id.layout_fragment);
    }

    @Override
    public boolean RemoveFragment() {
        // Reports success only when the base removal succeeded and at least one fragment still
        // remains. For example, removing the last one returns false.
        return super.RemoveFragment() && GetFragmentSize() != 0;
    }

    public View mView;

    /**
     * Fills the Word and IsSearch arguments that searchWord reads when the view is first created.
     */
    public static SearchFragment newInstance(String word, boolean isSearch) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Word", word);
        bundle.putBoolean("IsSearch", isSearch);

        fragment.setArguments(bundle);
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A repeated call returns the existing view, so searchWord and its network request do not
        // run again.
        if (mView != null)
            return mView;

        // fragment must be set before searchWord, because the HTTP callback ignores results while
        // it is null.
        fragment = this;
        mView = inflater.inflate(R.layout.fragment_aha_dic, container, false);
        searchWord();

        return mView;
    }


}
