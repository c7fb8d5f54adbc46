/*
 * Hosts one running quiz as a child-fragment container. The three factory methods store
 * difficulty, type, level or mcNo in the arguments. onCreateView reads them back and adds one
 * QuizWaitFragment child into layout_quiz_container, choosing its factory by type. While this
 * container is resumed, the map's background music is stopped through the static
 * QuizMapFragment.fragment. When the container is destroyed it calls that map's loadMap, which
 * restarts the music and fetches the map again.
 */
package app.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.base.BaseFragment;

import com.raldarix.ahadic2.R;

public class QuizContainerFragment extends BaseFragment {
    /**
     * Set to this instance in onCreateView and never cleared here, so it can point at a destroyed
     * container.
     */
    public static QuizContainerFragment fragment;
    public View mView;

    private String mcNo;
    private String type;
    private int difficulty;

    /**
     * Only the -1 default is kept when there are no arguments, because Bundle.getInt returns 0 for
     * a missing key. For example, newInstance(String type) leaves level at 0.
     */
    private int level = -1;

    public static QuizContainerFragment newInstance(int difficulty, String type, int level) {
        QuizContainerFragment fragment = new QuizContainerFragment();
        Bundle args = new Bundle();

        args.putInt("Difficulty", difficulty);
        args.putString("Type" , type);
        args.putInt("Level", level);
        fragment.setArguments(args);

        return fragment;
    }

    public static QuizContainerFragment newInstance(String type) {
        QuizContainerFragment fragment = new QuizContainerFragment();
        Bundle args = new Bundle() ;

        args.putString("Type" , type);
        fragment.setArguments(args);

        return fragment;
    }

    public static QuizContainerFragment newInstance(String mcNo, String type) {
        QuizContainerFragment fragment = new QuizContainerFragment();
        Bundle args = new Bundle() ;

        args.putString("McNo" , mcNo);
        args.putString("Type" , type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean RemoveFragment() {
        // Returns true only when the base removal succeeded and GetFragmentSize still reports
        // remaining children afterwards.
        if (super.RemoveFragment())
            return GetFragmentSize() != 0;

        return false;
    }

    @Override
    public void ReplaceFragment(Fragment fragment) {
        // Removes the current child first so that AddFragment below puts the new one into the same
        // layout_quiz_container.
        RemoveFragment();
        AddFragment(fragment, R.id.layout_quiz_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;

        // type must end up non-null here, because the branch below calls type.equals without a
        // null check.
        if (getArguments() != null) {
            mcNo = getArguments().getString("McNo");
            type = getArguments().getString("Type");
            difficulty = getArguments().getInt("Difficulty") ;

            level = getArguments().getInt("Level");
        }

        mView = inflater.inflate(R.layout.fragment_quiz_container, container, false);

        Fragment child;

        // "W" passes mcNo and type, and "M" passes only type. Every other type, including the "S"
        // and "X" that QuizStartFragment.start sends, gets difficulty, type and level.
        if(type.equals("W"))
            child = QuizWaitFragment.newInstance(mcNo, type);
        else if(type.equals("M"))
            child = QuizWaitFragment.newInstance(type);
        else
            child = QuizWaitFragment.newInstance(difficulty, type, level);

        AddFragment(child, R.id.layout_quiz_container);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (QuizMapFragment.fragment != null)
            QuizMapFragment.fragment.loadMap();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (QuizMapFragment.fragment != null)
            QuizMapFragment.fragment.stopBg();
    }
}
