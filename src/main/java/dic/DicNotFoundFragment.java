/*
 * Shows one message naming the searched word, which it reads from the Word argument set by
 * newInstance. The view is inflated on the first onCreateView, and the same view is returned
 * afterwards.
 */
package dic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldarix.ahadic2.R;

import app.base.BaseFragment;

/**
 * The page SearchFragment shows when the word has neither an entry nor similar words.
 */
public class DicNotFoundFragment extends BaseFragment {
    public View mView;

    /**
     * The word is kept in the arguments bundle, so it survives when the fragment is re-created.
     */
    public static DicNotFoundFragment newInstance(String word) {
        DicNotFoundFragment fragment = new DicNotFoundFragment();
        Bundle args = new Bundle();
        args.putString("Word", word);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null) return mView;

        mView = inflater.inflate(R.layout.fragment_dic_not_found, container, false);
        ((TextView) mView.findViewById(R.id.tv_not_found)).setText(String.format("'%s'에 대한 검색결과가 없어요", getArguments().getString("Word")));
        return mView;
    }
}
