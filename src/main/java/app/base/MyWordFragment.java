/*
 * Shows the item identified by mcNo, or the searched-words list when mcNo is empty, as a toolbar
 * host around a child MyWordListFragment. onCreateView inflates once and caches the view, then for
 * a non-empty mcNo fetches the item's details over HTTP. The response sets the title and decides
 * ownership and favorite state, fills the toolbar menu when either holds, and only then adds the
 * list child. Menu actions call into the static MyWordListFragment.fragment and
 * MainActivity.activity, and the lock-screen entries read and write LockScreenController. The
 * static fragment field is cleared in onDestroy, so a late response is dropped.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.quiz.QuizContainerFragment;
import app.util.Callback;
import app.util.HttpTask;
import app.util.LockScreenController;
import app.util.Preferences;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

public class MyWordFragment extends BaseFragment {

    /**
     * Set to the instance whose view was last created and cleared in onDestroy; the HTTP callback
     * checks it for null to skip work after the fragment is gone.
     */
    public static MyWordFragment fragment;

    /**
     * Empty selects the searched-words mode; it is filled from the "McNo" argument in
     * onCreateView.
     */
    private String mcNo = "";

    /**
     * Cached after the first inflate, so a repeat onCreateView reuses the view instead of
     * requesting the item again and adding a second list child.
     */
    public View mView;
    /**
     * Recomputed from the response: true only when the returned MemNo equals the session's member
     * number; it is passed on to the list child.
     */
    private boolean isOwner = true;
    private UserSession userInfo;
    private Preferences prefs;
    private LockScreenController lockStore;

    public static MyWordFragment newInstance() { return new MyWordFragment(); }

    /**
     * The number goes into the argument bundle rather than a field, and onCreateView reads it back
     * under the same "McNo" key.
     */
    public static MyWordFragment newInstance(String mcNo) {
        MyWordFragment f = newInstance();
        Bundle args = new Bundle( 1 );
        args.putString( "McNo", mcNo );
        f.setArguments(args);
        return f;
    }

    /**
     * Returns false without removing anything while the list child is on top, so the list stays as
     * the base of this screen. Any other top child is removed after the toolbar items are made
     * visible again, and true is reported whatever the base removal returns.
     */
    @Override
    public boolean RemoveFragment() {

        if (GetTopFragment() instanceof MyWordListFragment)
            return false;
        else {
            setVisibleMenuItem(true);
            super.RemoveFragment();
            return true;
        }
    }

    /**
     * Removes the current top child through the override above, which does nothing when the list
     * is on top, then adds the new fragment to the quiz container.
     */
    @Override
    public void ReplaceFragment(Fragment fragment) {
        RemoveFragment();
        AddFragment(fragment, R.id.layout_quiz_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A second call returns the cached view, so the request and child add below run once per
        // instance.
        if (mView != null)
            return mView;

        fragment = this;
        userInfo = new UserSession(activity);
        prefs = new Preferences(activity);

        // Without arguments mcNo stays empty and the searched-words branch runs.
        if (getArguments() != null)
            mcNo = getArguments().getString( "McNo" ) ;

        mView = inflater.inflate( R.layout.fragment_myword, container, false );

        Toolbar toolbar = mView.findViewById(R.id.toolbar_myword);
        lockStore = new LockScreenController(activity);

        // A non-empty mcNo triggers a detail request; the list child is added only inside its
        // success callback, so a failed request leaves the screen without a list.
        if (!mcNo.isEmpty()) {
            new HttpTask(new Callback() {

                @Override public void done( Object... params )
                {
                    // params[0] is the success flag and params[1] the response body; on failure
                    // nothing on screen changes.
                    if ( (boolean)params[ 0 ] == true )
                    {
                        // The static field is nulled in onDestroy, so a response that arrives
                        // after the fragment is destroyed stops here.
                        if ( fragment == null )
                            return;

                        JsonObject root = new JsonParser().parse((String)params[ 1 ]).getAsJsonObject() ;
                        final String title = root.get( "MyCardName" ).getAsString() ;
                        String memNo = root.get( "MemNo" ).getAsString() ;
                        String mclNo = root.get( "MclNo" ).getAsString() ;
                        int pageCount = root.get( "PageCount" ).getAsInt() ;

                        // For example, a returned MemNo of "15" with session member "15" makes
                        // isOwner true; any other value makes it false.
                        isOwner = memNo.equals( userInfo.getMemNo() ); 
                        // A non-empty MclNo counts as favorite; an empty string counts as not.
                        boolean isFavorite = !mclNo.isEmpty(); 

                        toolbar.setTitle( title ); 

                        // Clearing first means that when the item is neither owned nor a favorite
                        // the menu is left empty, and the inflate below never stacks items on top
                        // of old ones.
                        Menu menu = toolbar.getMenu(); 
                        menu.clear(); 

                       
                       
                        // Only owners and favorites get the quiz, sort, view-type, download,
                        // lock-screen and share actions.
                        if (isOwner || isFavorite) {

                           
                            toolbar.inflateMenu( R.menu.menu_myword_toolbar );

                            
                            {
                                // The quiz entry listens only on its action view; the entries
                                // below add a menu-item listener as well, and both lead to the
                                // same action.
                                View v = menu.findItem( R.id.item_myword_quiz_in_toolbar ).getActionView();
                                v.setOnClickListener( new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick( View v ) {
                                        // Opens the quiz for this mcNo with type "W" in the
                                        // activity's main container, above this fragment.
                                        MainActivity.activity.AddFragment( QuizContainerFragment.newInstance( mcNo, "W" ), R.id.container  );
                                    }
                                });
                            }

                          
                            {
                                menu.findItem( R.id.item_myword_sort_in_toolbar ).setOnMenuItemClickListener(
                                        new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick( MenuItem item ) {
                                                // Sorting is delegated to the list child through its
                                                // static field.
                                                MyWordListFragment.fragment.setSort();
                                                return true;
                                            }
                                        }
                                );

                                View v = menu.findItem( R.id.item_myword_sort_in_toolbar ).getActionView();
                                v.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick( View v ) {
                                        MyWordListFragment.fragment.setSort();
                                    }
                                });

                            }

                            
                            {
                                // The labels follow the stored ShowType: 0 gets the first pair of
                                // texts, and any other value gets the second.
                                if (getShowType() == 0) {
                                    menu.findItem( R.id.item_myword_ui_in_toolbar ).setTitle( "카드형 전환" );
                                    View v = menu.findItem( R.id.item_myword_ui_in_toolbar ).getActionView();
                                    ((TextView)v.findViewById( R.id.tv_myword_ui_in_toolbar )).setText( "카드형" );
                                } else {
                                    menu.findItem( R.id.item_myword_ui_in_toolbar ).setTitle( "리스트형 전환" );
                                    View v = menu.findItem( R.id.item_myword_ui_in_toolbar ).getActionView();
                                    ((TextView)v.findViewById( R.id.tv_myword_ui_in_toolbar )).setText( "리스트형" );
                                }

                                menu.findItem( R.id.item_myword_ui_in_toolbar ).setOnMenuItemClickListener(
                                        new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick( MenuItem item ) {
                                                // The click reads the stored type again and asks the
                                                // list for the other one while swapping the item
                                                // title; for example, stored 0 changes the title and
                                                // calls setShowType(1).
                                                if (getShowType() == 0)  {
                                                    item.setTitle( "리스트형 전환" );
                                                    MyWordListFragment.fragment.setShowType( 1 );
                                                } else {
                                                    item.setTitle( "카드형 전환" );
                                                    MyWordListFragment.fragment.setShowType( 0 );
                                                }
                                                return true;
                                            }
                                        }
                                );

                                View v = menu.findItem( R.id.item_myword_ui_in_toolbar ).getActionView();
                                v.setOnClickListener( new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick( View v ) {

                                        // The same toggle for the action view, which updates its
                                        // own label text instead of the item title.
                                        if (getShowType() == 0) {
                                            ((TextView) v.findViewById( R.id.tv_myword_ui_in_toolbar )).setText( "리스트형" );
                                            MyWordListFragment.fragment.setShowType(1);
                                        } else {
                                            ((TextView) v.findViewById( R.id.tv_myword_ui_in_toolbar )).setText( "카드형" );
                                            MyWordListFragment.fragment.setShowType(0);
                                        }
                                    }
                                } );
                            }

                            
                            {
                                menu.findItem( R.id.item_myword_download_in_toolbar ).setOnMenuItemClickListener(
                                        new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick( MenuItem item ) {
                                                // Opens the download screen for this mcNo in the
                                                // activity's main container.
                                                MainActivity.activity.AddFragment( DownloadFragment.newInstance( mcNo ), R.id.container  );
                                                return true;
                                            }
                                        }
                                );

                                View v = menu.findItem( R.id.item_myword_download_in_toolbar ).getActionView();
                                v.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick( View v ) {
                                        MainActivity.activity.AddFragment( DownloadFragment.newInstance( mcNo ), R.id.container  );
                                    }
                                });
                            }

                           
                            {
                            	// The lock entry is labelled by comparing mcNo with the one
                            	// LockScreenController holds: a match gets the release text, and
                            	// anything else gets the use text.
                            	if (mcNo.equals(lockStore.getLockScreenMcNo())) {
                                    menu.findItem(R.id.item_myword_lock_in_toolbar).setTitle("잠금화면해제");
                                    TextView tv = menu.findItem( R.id.item_myword_lock_in_toolbar ).getActionView().findViewById( R.id.tv_myword_lock_in_toolbar );
                                    tv.setText("잠금화면해제");
                                } else {
                                    menu.findItem(R.id.item_myword_lock_in_toolbar).setTitle("잠금화면사용");
                                    TextView tv = menu.findItem( R.id.item_myword_lock_in_toolbar ).getActionView().findViewById( R.id.tv_myword_lock_in_toolbar );
                                    tv.setText("잠금화면사용");
                                }

                                menu.findItem( R.id.item_myword_lock_in_toolbar ).setOnMenuItemClickListener(
                                        new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {

                                                // A match clears the stored lock-screen data at
                                                // once; otherwise setLockScreenData is asked to
                                                // store this mcNo and answers through a callback.
                                                if (mcNo.equals(lockStore.getLockScreenMcNo())) {
                                                    lockStore.delLockScreenData();
                                                    ToastUtil.Show(activity, "잠금화면이 해제되었습니다");
                                                    item.setTitle("잠금화면사용");
                                                } else {
                                                    lockStore.setLockScreenData(mcNo, "", -2, new Callback() {

                                                        @Override
                                                        public void done(Object... params) {
                                                            // Result 0 is success and flips the title; -2 shows
                                                            // the red toast; any other result shows nothing and
                                                            // leaves the title unchanged.
                                                            int result = (int) params[0];

                                                            if (result == 0) {
                                                                ToastUtil.Show(activity, "잠금화면이 설정되었습니다");
                                                                item.setTitle("잠금화면해제");
                                                            } else if (result == -2)
                                                                ToastUtil.Red(activity, "단어장에 단어가 없습니다");
                                                        }
                                                    });
                                                }
                                                return true;
                                            }
                                        }
                                );

                                View v = menu.findItem( R.id.item_myword_lock_in_toolbar ).getActionView();
                                v.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick( View v ) {

                                        // Same flow as the menu-item listener, but the label is
                                        // changed on the action view's TextView.
                                        if (mcNo.equals(lockStore.getLockScreenMcNo())) {
                                            lockStore.delLockScreenData();
                                            ToastUtil.Show(activity, "잠금화면이 해제되었습니다");
                                            ((TextView) v.findViewById( R.id.tv_myword_lock_in_toolbar )).setText( "잠금화면사용" );
                                        } else {
                                            lockStore.setLockScreenData(mcNo, "", -2, new Callback() {

                                                @Override
                                                public void done(Object... params) {
                                                    int result = (int) params[0];

                                                    if (result == 0) {
                                                        ToastUtil.Show(activity, "잠금화면이 설정되었습니다");
                                                        ((TextView) v.findViewById( R.id.tv_myword_lock_in_toolbar )).setText( "잠금화면해제" );
                                                    } else if (result == -2)
                                                        ToastUtil.Red(activity, "단어장에 단어가 없습니다");
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                            
                            {
                                menu.findItem( R.id.item_myword_share_in_toolbar ).setOnMenuItemClickListener(
                                        new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick( MenuItem item ) {
                                                // Sharing is handed to the activity with this mcNo.
                                                MainActivity.activity.shareMyCard( mcNo );
                                                return true;
                                            }
                                        }
                                );

                                View v = menu.findItem( R.id.item_myword_share_in_toolbar ).getActionView();
                                v.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick( View v ) {
                                        MainActivity.activity.shareMyCard( mcNo );
                                    }
                                });

                            }

                           
                        }

                      
                        // Added after the menu so the list receives ownership, favorite flag and
                        // page count from the same response; it goes into layout_fragment and
                        // becomes the base that RemoveFragment keeps.
                        AddFragment(MyWordListFragment.newInstance(mcNo, isOwner, isFavorite, pageCount), R.id.layout_fragment);
                    }
                }
            } ).execute( "https://www.wordbook.example:441/MyCard/MyCardView.asp?MemNo=" + userInfo.getMemNo() + "&McNo=" + mcNo);
        } else {
            // Without a number the screen shows the searched-words list, passed as owned and
            // favorite with page count -1; no request is made and no menu is built.
            toolbar.setTitle( "검색한 단어" );
            AddFragment(MyWordListFragment.newInstance(mcNo, true, true, -1), R.id.layout_fragment);
        }

        return mView;
    }

    /**
     * Reads the display type from Preferences; this class only distinguishes 0 from any other
     * value.
     */
    private int getShowType() {
        return prefs.getInt("ShowType");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so pending HTTP callbacks and outside callers find no live instance.
        fragment = null;
    }

    /**
     * Runs after every onCreateView, including the cached one, so the back icon and its listener
     * are set again each time.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        Toolbar toolbar = view.findViewById(R.id.toolbar_myword);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // When activity is null the back press is skipped.
                if (MyWordFragment.this.activity != null)
                    MyWordFragment.this.activity.onBackPressed();
            }
        });
    }

    /**
     * Shows or hides every item in the toolbar menu; it needs mView, so it must run after
     * onCreateView, and with no items inflated, as in the searched-words mode, the loop does
     * nothing.
     */
    public void setVisibleMenuItem(boolean visible) {

        Toolbar toolbar = mView.findViewById(R.id.toolbar_myword);
        Menu menu = toolbar.getMenu();
        for(int i = 0; i < menu.size(); i++) menu.getItem(i).setVisible(visible);
    }
}
