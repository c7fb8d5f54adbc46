/*
 * Fetches the matches for one search word and shows them as a list. Tapping a row asks the parent
 * fragment to add a DicViewFragment for that row's word into R.id.layout_fragment. The word
 * travels in the arguments bundle set by newInstance and is read in onCreateView. onCreateView
 * inflates the view once, binds an adapter over the shared words list and starts the request. The
 * callback appends the parsed Data entries to that list and tells the adapter to redraw.
 * liveFragment is set on creation and cleared in onDestroy, so a response that arrives late is
 * ignored.
 */
package dic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldarix.ahadic2.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.model.LockScreenEntry;
import com.google.gson.reflect.TypeToken;
import app.util.Callback;
import app.util.HttpTask;
import app.util.TextUtil;
import dic.view.DicViewFragment;

/**
 * The list of matches SearchFragment shows when search/word.asp answers Type "List". It asks the
 * same search/word.asp?word= and lists its Data, one row per matching entry; a tap opens that
 * entry in SearchFragment's container, so back returns to this list.
 */
public class DicListFragment extends BaseFragment {
    /**
     * Non-null only between onCreateView and onDestroy; the response callback uses it as its alive
     * check.
     */
    private DicListFragment liveFragment;
    private String word;
    /**
     * The adapter wraps this list itself, so results appended here show up after
     * notifyDataSetChanged without building a new adapter.
     */
    private ArrayList<LockScreenEntry> words = new ArrayList<LockScreenEntry>();
    private WordListAdapter adapter;
    public View mView;

    public static DicListFragment newInstance(String word) {
        DicListFragment fragment = new DicListFragment();
        Bundle args = new Bundle();
        args.putString("Word", word);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadList() {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                // A failed request leaves the list empty.
                if (!(Boolean) params[0]) return;
                if (liveFragment == null) return;

                // The body must be a JSON object with an array under Data. Gson turns each element
                // into a LockScreenEntry.
                JsonObject root = new JsonParser().parse((String) params[1]).getAsJsonObject();
                List<LockScreenEntry> items = new Gson().fromJson(root.get("Data").getAsJsonArray(), new TypeToken<List<LockScreenEntry>>() {
                }.getType());
                words.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }).setProgress(true).execute("https://www.worddic.example:441/search/word.asp?word=" + TextUtil.Encode(word));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A repeated call returns the first view, so the list is not rebuilt and the request is
        // not sent again.
        if (mView != null) return mView;

        liveFragment = this;
        word = getArguments().getString("Word");
        mView = inflater.inflate(R.layout.fragment_dic_list, container, false);

        ListView listView = (ListView) mView.findViewById(R.id.lv_dic_list);
        adapter = new WordListAdapter(activity, words);
        listView.setAdapter(adapter);
        // position indexes words directly because the adapter shows that same list in the same
        // order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseFragment) getParentFragment()).AddFragment(DicViewFragment.newInstance(words.get(position).Word, true, true), R.id.layout_fragment);
            }
        });

        loadList();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        liveFragment = null;
    }

    /**
     * Rows in the suggestion layout: the word, its Korean phonetic without accent marks and its
     * short meaning.
     */
    private class WordListAdapter extends ArrayAdapter<LockScreenEntry> {

        public WordListAdapter(Context context, ArrayList<LockScreenEntry> items) {
            super(context, R.layout.listview_auto_list, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when the ListView supplies one; otherwise a new row is
            // inflated.
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.listview_auto_list, parent, false);
            }

            // A null PhoneticKor shows as empty. Otherwise every '|' is removed, so 'ab|c' shows
            // as 'abc'.
            LockScreenEntry n = getItem(position);
            ((TextView) v.findViewById(R.id.word)).setText(n.Word);
            ((TextView) v.findViewById(R.id.tv_phonetic_kor)).setText(n.PhoneticKor == null ? "" : n.PhoneticKor.replace("|", ""));
            ((TextView) v.findViewById(R.id.mean)).setText(n.MeanSimple);
            return v;
        }
    }
}
