/*
 * Hosts a battle's child screens inside one container layout and hands the battle, member and
 * opponent numbers to them through fragment arguments. newInstance stores the three numbers under
 * keys that onCreateView reads back. onCreateView also publishes the instance in the static field
 * and adds the wait screen only when the container has no child yet. ReplaceFragment removes the
 * current child before adding the new one to the same container.
 */
package app.battle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.raldarix.ahadic2.R;

import app.base.BaseFragment;

public class BattleContainerFragment extends BaseFragment {
    private String battleNo;
    private String memberNo;
    private String opponentNo;
    public View mView;
    public static BattleContainerFragment fragment;

    public BattleContainerFragment() {
    }

    public static BattleContainerFragment newInstance(String btNo, String memNo, String oppNo) {
        BattleContainerFragment fragment = new BattleContainerFragment();
        Bundle args = new Bundle(1);
        args.putString("BtNo", btNo);
        args.putString("MemNo", memNo);
        args.putString("OppNo", oppNo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean RemoveFragment() {
        // This returns true only when the base removal succeeds and at least one child is still
        // left afterwards, so a removal that empties the container reports false, as does a failed
        // one.
        if (super.RemoveFragment()) {
            return GetFragmentSize() != 0;
        } else {
            return false;
        }
    }

    @Override
    public void ReplaceFragment(Fragment fragment) {
        RemoveFragment();
        AddFragment(fragment, R.id.layout_battle_container);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;

        battleNo = getArguments().getString("BtNo");
        memberNo = getArguments().getString("MemNo");
        opponentNo = getArguments().getString("OppNo");
        mView = inflater.inflate(R.layout.fragment_battle_container, container, false);
        // A view built again (after a rotation) keeps the screens its children restored.
        if (GetFragmentSize() == 0)
            AddFragment(BattleWaitFragment.newInstance(battleNo, memberNo, opponentNo), R.id.layout_battle_container);

        return mView;
    }
}
