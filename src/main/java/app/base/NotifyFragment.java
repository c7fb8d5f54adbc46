/*
 * Hosts the notification word list: it caches its inflated view, registers itself in the static
 * fragment field, and adds a NotifyListFragment with the count given to newInstance, or -1 when
 * none was given. The list child adds dictionary screens through that static field, and
 * RemoveFragment refuses to pop the list itself.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.raldarix.ahadic2.R;

public class NotifyFragment extends BaseFragment {

    public static NotifyFragment fragment;
    public int mWordCnt = -1;
    public View mView;

    public static NotifyFragment newInstance() { return new NotifyFragment(); }

    /**
     * The count is kept in a field rather than in arguments.
     */
    public static NotifyFragment newInstance(int count) {
        NotifyFragment f = NotifyFragment.newInstance();
        f.mWordCnt = count;
        return f;
    }

    @Override
    public boolean RemoveFragment() {
        // Returns false while the list child is on top; otherwise it returns whatever the base
        // removal reports.
        return !(GetTopFragment() instanceof NotifyListFragment) && super.RemoveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null)
            return mView;

        fragment = this;

        mView = inflater.inflate( R.layout.fragment_notify, container, false );

        AddFragment(NotifyListFragment.newInstance(mWordCnt), R.id.layout_fragment);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Toolbar toolbar = view.findViewById(R.id.toolbar_notify);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (activity != null)
                    activity.onBackPressed();
            }
        });
        toolbar.setTitle( "알림단어" );
    }
}
