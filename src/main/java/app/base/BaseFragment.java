/*
 * Keeps a stack of child fragments in one container and routes the back key through it.
 * AddFragment commits a child at once and makes it the back handler. GetTopFragment and
 * GetFragmentSize scan the child list from its end, counting only children that implement
 * BackNavigationListener. RemoveFragment pops the topmost such child and passes the handler role
 * to the next one. onBack first delegates to the registered child handler, then tries to pop a
 * child, and only then hands the event to the parent fragment or the activity.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.util.BackNavigationListener;

/**
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment implements BackNavigationListener {

    /**
     * Host activity captured in onAttach. It stays null until then, and AddFragment does nothing
     * while it is null.
     */
    public Activity activity;

    //嵌套Fragment要加，嵌套里面的那个Fragment实际是被onBack处理
    public BackNavigationListener mChildBackListener;


    public BaseFragment() {
        super();
    }


    /**
     * 添加Fragment到当前容器
     */
    public void AddFragment(
            Fragment fragment, //要添加的Fragment
            int contentView) { //容器布局资源ID
        this.AddFragment(fragment, contentView, false);
    }

    /**
     * 添加Fragment到当前容器
     */
    public void AddFragment(
            Fragment fragment,   //要添加的Fragment
            int contentView,     //容器布局资源ID
            boolean allowStateLoss) { //未使用，始终允许状态丢失

        if (activity == null) return;
        // commitNow puts the child in getFragments immediately, so GetTopFragment sees it as soon
        // as this returns. The fragment must implement BackNavigationListener, because it is then
        // cast to one to become the back handler.
        this.getChildFragmentManager().beginTransaction().add(contentView, fragment).commitNowAllowingStateLoss();

        //托给Fragment去处理返回事件
        setChildBackListener((BackNavigationListener) fragment);
    }

    public int GetFragmentSize() {
        int iCount = 0;
        FragmentManager childManager = BaseFragment.this.getChildFragmentManager();
        List<Fragment> lstFragment = childManager.getFragments();
        if (lstFragment != null) {
            Fragment last = null;
            for (int i = lstFragment.size() - 1; i >= 0; --i) {
                last = lstFragment.get(i);
                if (last instanceof BackNavigationListener) {
                    iCount++;
                }
            }
        }
        return iCount;
    }

    public Fragment GetTopFragment() {
        return GetTopFragment(1);
    }

    /**
     * Counts 1-based from the end of the child list, skipping non-listener children. For children
     * [A, X, B] where only X is not a listener, index 1 gives B, index 2 gives A, and index 3
     * gives null.
     */
    public Fragment GetTopFragment(int iIndex) {
        FragmentManager childManager = BaseFragment.this.getChildFragmentManager();
        List<Fragment> lstFragment = childManager.getFragments();
        if (lstFragment != null) {
            Fragment last = null;
            int iCount = 1, iMax = lstFragment.size();
            for (int i = iMax - 1; i >= 0; --i) {
                last = lstFragment.get(i);
                if (last instanceof BackNavigationListener) {
                    if (iCount == iIndex) {
                        return last;
                    }
                    iCount++;
                }
            }
        }
        return null;
    }

    //判断是否已添加该fragment
    public boolean HasFragment(Fragment fragment){
        // A null argument never matches; otherwise each child is compared with equals.
        if (fragment == null) {
            return false;
        }
        FragmentManager childManager = getChildFragmentManager();
        List<Fragment> lstFragment = childManager.getFragments();
        if (lstFragment != null) {
            for (Fragment child : lstFragment) {
                if (child.equals(fragment)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void RemoveAllFragment() {
        //删除所有fragment
        FragmentManager childManager = BaseFragment.this.getChildFragmentManager();
        List<Fragment> lstFragment = childManager.getFragments();
        if (lstFragment != null && lstFragment.size() > 0) {
            Fragment last = null;
            // Walks from the top down, committing each removal on its own; children that are not
            // BackNavigationListener stay in place.
            for (int i = lstFragment.size() - 1; i >= 0; --i) {
                last = lstFragment.get(i);
                if (last instanceof BackNavigationListener) { //通过BackNavigationListener过滤
                    childManager.beginTransaction().remove(last).commitNowAllowingStateLoss();
                }
            }
        }
        // No listener child remains, so the back handler is cleared.
        BaseFragment.this.setChildBackListener(null);
    }

    public boolean RemoveFragment() {
        FragmentManager childManager = BaseFragment.this.getChildFragmentManager();
        List<Fragment> lstFragment = childManager.getFragments();
        if (lstFragment != null && lstFragment.size() > 0) {
            // Also false when no child is a listener, since GetTopFragment then returns null,
            // which fails instanceof.
            if (GetTopFragment() instanceof BackNavigationListener) {
                //执行删除
                childManager.beginTransaction().remove(GetTopFragment()).commitNowAllowingStateLoss();
                //重新指定onBack处理对象
                if (GetTopFragment() != null) {
                    // The next listener child becomes the back handler; if none is left, the
                    // handler is not changed here.
                    BaseFragment.this.setChildBackListener((BackNavigationListener) GetTopFragment());
                }
                return true;
            }
        }
        return false;
    }

    public void ReplaceFragment(Fragment fragment) {
    }

    public BackNavigationListener getChildBackListener() {
        return mChildBackListener;
    }

    @Override
    public void setChildBackListener(BackNavigationListener listener) {
        this.mChildBackListener = listener;
    }


    /**
     * {@inheritDoc}
     * <p>
     * 子类可通过调用{@link #setChildBackListener(BackNavigationListener)}处理返回事件
     */
    @Override
    public void onBack() {
        BackNavigationListener childListener = mChildBackListener;
        // Without a child handler, popping a child consumes the event; only when nothing was
        // popped does it go up a level.
        if (childListener == null) {
            //先移除顶层子Fragment，没有可移除的再交给上层处理
            if (this.RemoveFragment()) {
                return;
            }
            // The parent, or else the activity, is cast to BackNavigationListener, so it must
            // implement it. Its handler is cleared before its onBack runs, so a BaseFragment
            // parent does not send the event straight back here, and instead pops its own top
            // child.
            if (getParentFragment() != null) {
                ((BackNavigationListener) getParentFragment()).setChildBackListener(null);
                childListener = (BackNavigationListener) getParentFragment();
            } else {
                ((BackNavigationListener) activity).setChildBackListener(null);
                childListener = (BackNavigationListener) activity;
            }
        }
        childListener.onBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; any other context leaves activity as it was.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
