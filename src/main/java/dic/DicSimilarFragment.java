/*
 * Splits the Similar argument on commas into suggestions, trimming each and dropping blank pieces,
 * and lists them. Tapping one opens DicViewFragment for that word in the parent's
 * R.id.layout_fragment.
 */
package dic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldarix.ahadic2.R;

import java.util.ArrayList;

import app.base.BaseFragment;
import dic.view.DicViewFragment;

/**
 * The page SearchFragment shows when the word has no entry but search/word.asp names similar words.
 * Similar is a comma-separated list, like the Nym lists of an entry ("big, large"); a tap opens
 * that word's entry in SearchFragment's container.
 */
public class DicSimilarFragment extends BaseFragment {
    /**
     * Filled once, in the first onCreateView; both the list adapter and the click handler index
     * into it.
     */
    private ArrayList<String> words = new ArrayList<String>();
    public View mView;

    public static DicSimilarFragment newInstance(String similar) {
        DicSimilarFragment fragment = new DicSimilarFragment();
        Bundle args = new Bundle();
        args.putString("Similar", similar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view also keeps words from being filled a second time, which would
        // list every suggestion twice.
        if (mView != null) return mView;

        // For example, ' big, ,large ' splits into ' big', ' ' and 'large ', which gives [big,
        // large]. An empty string gives no rows.
        for (String word : getArguments().getString("Similar").split(",")) {
            if (!word.trim().isEmpty()) words.add(word.trim());
        }

        mView = inflater.inflate(R.layout.fragment_dic_similar, container, false);
        ((TextView) mView.findViewById(R.id.tv_similar)).setText("찾으시는 단어가 없어요. 혹시 이 단어를 찾으세요?");

        ListView listView = (ListView) mView.findViewById(R.id.lv_dic_similar);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, words));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseFragment) getParentFragment()).AddFragment(DicViewFragment.newInstance(words.get(position), true, true), R.id.layout_fragment);
            }
        });

        return mView;
    }
}
