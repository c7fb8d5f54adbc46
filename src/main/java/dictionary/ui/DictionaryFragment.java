/*
 * Hosts a five-tab ViewPager of dictionary child fragments and coordinates back navigation and the
 * main activity's ad with it. onCreateView builds everything once: it reads the word and search
 * flag that newInstance stored, creates the children and links the tab strip to the pager. On each
 * page selection, updateForPage registers the visible child as the back listener, which is pushed
 * up to the parent as well. For web-backed pages it also queues a load of the word and hides the
 * ad, and on other pages it shows the ad. onBack hands back presses to the registered child, or
 * else detaches from the parent and passes the press up.
 */
package dictionary.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.base.BaseWebFragment;
import app.dictionary.CollinsFragment;
import app.dictionary.DaumFragment;
import app.dictionary.GoogleFragment;
import app.dictionary.NaverFragment;
import app.dictionary.SearchFragment;
import app.util.BackNavigationListener;
import app.util.Preferences;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.android.material.tabs.TabLayout;

public class DictionaryFragment extends BaseFragment {
    /**
     * Cached root view; it lets later onCreateView calls skip rebuilding the pager and the
     * children.
     */
    public View mView;
    public ViewPager mViewPager;
    /**
     * Self-reference set in onCreateView and cleared in onDestroy; the page listener reaches
     * updateForPage through it.
     */
    public DictionaryFragment fragment;
    private SearchFragment searchFragment;
    private NaverFragment naverFragment;
    private DaumFragment daumFragment;
    private GoogleFragment googleFragment;
    private CollinsFragment collinsFragment;
    private TabLayout tabLayout;
    private String word;
    private boolean isSearch = false;

    /**
     * The page is resolved through getCurrentFragment, not from position.
     */
    private void updateForPage(int position){
        final Fragment currentFragment = getCurrentFragment();
        // Every child must implement BackNavigationListener, or this cast throws
        // ClassCastException.
        fragment.setChildBackListener((BackNavigationListener) currentFragment);

        if (currentFragment instanceof BaseWebFragment) {
            // load the word after the pending UI work has run
            Handler handler = new Handler();
            // new Handler() binds to the calling thread's looper, which is the UI thread for page
            // callbacks, so loadUrl runs there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((BaseWebFragment) currentFragment).loadUrl(word);
                }
            });
            // MainActivity.activity is static and may be unset, hence the null checks before every
            // ad call.
            if(MainActivity.activity != null)
                MainActivity.activity.hideAd();
            return;
        }
        if(MainActivity.activity != null)
            MainActivity.activity.showAd();

    }

    /**
     * Storing the values in the arguments bundle lets them survive recreation. For example,
     * newInstance("apple", true) yields Word="apple" and IsSearch=true, which onCreateView reads
     * back.
     */
    public static DictionaryFragment newInstance(String text, boolean isSearch) {
        DictionaryFragment df = new DictionaryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("Word", text);
        bundle.putBoolean("IsSearch", isSearch);
        df.setArguments(bundle);
        return df;
    }

    @Override
    public void onBack() {
        BackNavigationListener navigationListener;
        // A registered child takes the back press first.
        if (getChildBackListener() != null) {
            navigationListener = getChildBackListener();
        } else {

            if(MainActivity.activity != null)
                MainActivity.activity.showAd();
            // With no parent fragment, the press ends here after the ad is shown, and nothing else
            // is called.
            if (getParentFragment() == null) {
                return;
            }
            ((BackNavigationListener) getParentFragment()).setChildBackListener(null);
            navigationListener = ((BackNavigationListener) getParentFragment());
        }
        navigationListener.onBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On reuse, the arguments are not re-read and the adapter is not re-created.
        if (mView != null){
            return mView;
        }

        fragment = this;
        mView = inflater.inflate(R.layout.fragment_dic, container, false);
        new Preferences(activity);
        if (getArguments() != null) {
            // Without arguments, word stays null and isSearch stays false.
            word = getArguments().getString("Word", null);
            isSearch = getArguments().getBoolean("IsSearch");
        }
        // The children are built here, so getItem's null checks only create them if a field is
        // still null.
        searchFragment = SearchFragment.newInstance(word, isSearch);
        naverFragment = NaverFragment.newInstance();
        daumFragment = DaumFragment.newInstance();
        googleFragment = GoogleFragment.newInstance();
        collinsFragment = CollinsFragment.newInstance();

        tabLayout = mView.findViewById(R.id.tab_layout);

        mViewPager = mView.findViewById(R.id.vp_dic);
        // The child fragment manager nests the pages under this fragment.
        mViewPager.setAdapter(new DictionaryPagerAdapter(getChildFragmentManager(), activity));
        // Keeps one page on each side alive; at page 2, pages 1 and 3 stay retained.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                fragment.updateForPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(0);

        if(MainActivity.activity != null)
            MainActivity.activity.showAd();
        return mView;
    }

    /**
     * Returns the fragment the pager holds for the current position, which after a restore is the
     * one the FragmentManager restored, not the adapter's new instance.
     */
    public Fragment getCurrentFragment() {
        int currentPosition = mViewPager.getCurrentItem();
        DictionaryPagerAdapter adapter = (DictionaryPagerAdapter) mViewPager.getAdapter();
        // FragmentPagerAdapter calls getItem only when no fragment is already tagged for that
        // position.
        return (Fragment) adapter.instantiateItem(mViewPager, currentPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the self-reference that the page listener uses.
        fragment = null;
    }

    @Override
    public void setChildBackListener(BackNavigationListener childBackListener) {
        super.setChildBackListener(childBackListener);
        // The parent must implement BackNavigationListener. If the parent is itself a
        // DictionaryFragment, its override passes the listener further up.
        if (getParentFragment() != null) {
            // propagate the listener to the parent fragment as well
            ((BackNavigationListener) getParentFragment()).setChildBackListener(childBackListener);
        }
    }

    /**
     * Non-static, so it reads the outer fragment's child fields, word and isSearch.
     */
    public class DictionaryPagerAdapter extends FragmentPagerAdapter {

        public DictionaryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        /**
         * Position 3 maps to collinsFragment and position 4 to googleFragment, matching the titles
         * at those positions; keep both switches in step.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (searchFragment == null) {
                        searchFragment = SearchFragment.newInstance(word, isSearch);
                    }
                    return searchFragment;
                case 1:
                    if (naverFragment == null) {
                        naverFragment = NaverFragment.newInstance();
                    }
                    return naverFragment;
                case 2:
                    if (daumFragment == null) {
                        daumFragment = DaumFragment.newInstance();
                    }
                    return daumFragment;
                case 3:
                    if (collinsFragment == null) {
                        collinsFragment = CollinsFragment.newInstance();
                    }
                    return collinsFragment;
                case 4:
                    if (googleFragment == null) {
                        googleFragment = GoogleFragment.newInstance();
                    }
                    return googleFragment;
            }
            // Positions outside 0–4 fall through to null; getCount keeps the pager within range.
            return null;
        }

        @Override
        public int getCount() {
            // Must match the case count in getItem and getPageTitle.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "기본사전";
                case 1:
                    return "네이버사전";
                case 2:
                    return "다음사전";
                case 3:
                    return "영영사전";
                case 4:
                    return "이미지사전";
                // Unknown positions get an empty label.
                default:
                    return "";
            }
        }
    }
}
