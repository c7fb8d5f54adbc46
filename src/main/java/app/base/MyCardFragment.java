/*
 * Hosts a card list inside its own layout: onCreateView inflates once and adds a
 * MyCardListFragment for the given kind, and onViewCreated sets the toolbar title from that kind.
 * An empty kind means the user's own list and also adds a toolbar button that opens a blank edit
 * screen; "SHARE" and "RECMD" select other titles.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.util.ThrottledClickListener;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;

public class MyCardFragment extends BaseFragment {
	public static MyCardFragment newInstance() {
		return new MyCardFragment();
	}
    /**
     * Passes the list kind under "Kind"; onCreateView forwards it to the inner list fragment.
     */
    public static MyCardFragment newInstance(String kind) {
        MyCardFragment fragment = new MyCardFragment();
        Bundle args = new Bundle(1);
        args.putString("Kind", kind);
        fragment.setArguments(args);
        return fragment;
    }
    public static MyCardFragment fragment;

    public View mView;

    public MyCardFragment() {
    }

	private String kind;
    
	@Override
	public boolean RemoveFragment() {
		if ( GetTopFragment() instanceof MyCardListFragment ) {
			return false;
		}
		return super.RemoveFragment();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    	// Reusing the existing view prevents a second list fragment from being added when the view
    	// is requested again.
    	if ( mView != null )
    		return mView;
        fragment = this;

        mView = inflater.inflate(R.layout.fragment_mycard, container, false);

        // Empty by default, which selects the user's own list and its add button.
        kind = "";
        if( getArguments() != null ) {
        	kind = getArguments().getString("Kind");
        }
        
        AddFragment(MyCardListFragment.newInstance(kind), R.id.layout_fragment);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		String title = null;

        Toolbar toolbar = view.findViewById(R.id.toolbar_mycard);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( activity != null ) {
					activity.onBackPressed();
				}
			}
		});
		if ( kind.isEmpty() )
			title = "나의 단어장";
		else {
			switch ( kind ) {
			case "SHARE":
				title = "회원 단어장";
				break;
			case "RECMD":
				title = "추천 단어장";
				break;
			}
		}
		// unknown kinds leave the toolbar title untouched
		if ( title != null )
			toolbar.setTitle(title);

		if ( kind.isEmpty() ) {
	        Menu menu = toolbar.getMenu();  
	        // Clearing first stops the add item from being inflated twice when onViewCreated runs
	        // again.
	        menu.clear();  
	        toolbar.inflateMenu(R.menu.menu_mycard_toolbar);
	        View addButton = menu.findItem(R.id.item_add_mycard_in_toolbar).getActionView();
	        addButton.setOnClickListener(new ThrottledClickListener() {
				@Override
				public void onSingleClick(View view) {
					// Opens the edit screen without a card number, so it starts blank and saves a
					// new card.
					MainActivity.activity.AddFragment(MyCardEditFragment.newInstance(), R.id.container, true);
				}
			});
		}
    }
}
