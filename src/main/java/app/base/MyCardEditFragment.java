/*
 * Lets the user create or edit a word-card set: tapping the name or description label opens an
 * input dialog whose result is written back into that label, and the submit button sends both
 * labels and the open switch to the server. When a McNo argument is given, the screen first
 * fetches that card and fills the labels, switch and toolbar title from the response. The static
 * fragment field is set in onCreateView and cleared in onDestroy, and both HTTP callbacks return
 * early while it is null. After a save that returns Ret 0, the code refreshes the list screen,
 * updates the lock-screen name if this card is the lock-screen card, and closes the screen through
 * a back press.
 */
package app.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.raldarix.ahadic2.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.model.MyCardInfo;
import app.util.Callback;
import app.util.HttpTask;
import app.util.LockScreenController;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

public class MyCardEditFragment extends BaseFragment {
	/**
	 * With no arguments, mMcNo stays empty, so the screen starts blank, skips the load request and
	 * submits an empty McNo.
	 */
	public static MyCardEditFragment newInstance() {
		return new MyCardEditFragment();
	}
    /**
     * Stores the card number under "McNo"; onCreateView reads it back and loads that card when it
     * is non-empty.
     */
    public static MyCardEditFragment newInstance(String mcNo) {
        MyCardEditFragment fragment = new MyCardEditFragment();
        Bundle args = new Bundle(1);
        args.putString("McNo", mcNo);
        fragment.setArguments(args);
        return fragment;
    }

    public View mView;

    public MyCardEditFragment() {
    	// The empty default keeps the isEmpty() check and the URL concatenation working when no
    	// arguments were passed.
    	mMcNo = "";    
    }

	/**
	 * Shared static handle, non-null only between onCreateView and onDestroy; the HTTP callbacks
	 * use it to skip work once it is cleared.
	 */
	public static MyCardEditFragment fragment;
    private UserSession member;
    public String mMcNo;
	private LockScreenController lockScreen;
    
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        fragment = this;

        // Supplies the MemNo sent with the save request.
        member = new UserSession(activity);

        if( getArguments() != null ) {
            mMcNo = getArguments().getString("McNo");
        }
                
        // Used only after a successful save, to keep the lock-screen card name in step with the
        // new name.
        lockScreen = new LockScreenController(activity);
        mView = inflater.inflate(R.layout.fragment_mycard_edit, container, false);
        mView.findViewById(R.id.tv_mycard_name).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
	            AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
	            builder.setTitle("단어장 이름");
	            final EditText input = new EditText( view.getContext() );
	            // The dialog is prefilled with the label's current text, trimmed.
	            input.setText(((TextView) mView.findViewById(R.id.tv_mycard_name)).getText().toString().trim());
	            input.setSingleLine(true);
	            // Caps the name at 40 characters while typing, so longer text never reaches the
	            // label or the server.
	            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
	            LinearLayout container = new LinearLayout( view.getContext() );
	            LinearLayout.LayoutParams params;
	            params = new LinearLayout.LayoutParams(
	            		LinearLayout.LayoutParams.MATCH_PARENT, 
	            		LinearLayout.LayoutParams.MATCH_PARENT);
	            params.gravity = Gravity.CENTER;
	            input.setLayoutParams( params );
	            container.addView( input );
	            // Padding is in pixels, 60 on each side, so the input does not touch the dialog
	            // edges.
	            container.setPadding( 60, 0, 60, 0 );
	            builder.setView( container );
	            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String inputText = input.getText().toString();
					// Empty input is ignored and the label keeps its old text. Whitespace-only
					// input is not empty here, but submit trims it: "  " becomes "" and fails the
					// name check.
					if ( !inputText.isEmpty() ) {
						((TextView) mView.findViewById(R.id.tv_mycard_name)).setText(inputText);
					}
				}
				});
	            // The cancel button does nothing itself; the dialog simply closes and the label is
	            // unchanged.
	            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				});
	    		Dialog dialog = builder.create();  
	    		// Resizes the dialog window when the soft keyboard opens so the input stays
	    		// visible.
	    		dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    		dialog.show();
            }
        });

        // Same flow as the name dialog, but with a multi-line box and a 120-character limit.
        mView.findViewById(R.id.tv_mycard_description).setOnClickListener( new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
	            AlertDialog.Builder builder = new AlertDialog.Builder( mView.getContext() );
	            builder.setTitle("단어장 설명");
	            final EditText input = new EditText( mView.getContext() );
	            input.setText(((TextView) mView.findViewById(R.id.tv_mycard_description)).getText().toString().trim());
	            input.setSingleLine(false);
	            // setLines fixes the height at 6 lines; the min and max calls that follow then let
	            // the box range from 5 to 7 lines.
	            input.setLines(6);  
	            input.setMinLines(5);  
	            input.setMaxLines(7);  
	            input.setGravity(Gravity.TOP | Gravity.LEFT);
	            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });
	            LinearLayout container = new LinearLayout( mView.getContext() );
	            LinearLayout.LayoutParams params;
	            params = new LinearLayout.LayoutParams(
	            		LinearLayout.LayoutParams.MATCH_PARENT, 
	            		LinearLayout.LayoutParams.MATCH_PARENT);
	            params.gravity = Gravity.CENTER;
	            input.setLayoutParams( params );
	            container.addView( input );
	            container.setPadding( 60, 0, 60, 0 );
	            builder.setView( container );
	            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String inputText = input.getText().toString();
					// As with the name, an empty result leaves the old description in place.
					if ( !inputText.isEmpty() ) {
						((TextView) mView.findViewById(R.id.tv_mycard_description)).setText(inputText);
					}
				}
				});
	            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				});
	    		Dialog dialog = builder.create();
	    		dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    		dialog.show();
            }
        });

        mView.findViewById(R.id.btn_mycard_submit).setOnClickListener( new ThrottledClickListener() {
			@Override
			public void onSingleClick(View view) {
				// Declared final because the save callback reuses it to rename the lock-screen
				// card.
				final String name = ((TextView) mView.findViewById(R.id.tv_mycard_name)).getText().toString().trim();
				String description = ((TextView) mView.findViewById(R.id.tv_mycard_description)).getText().toString().trim();
				// The switch is mapped to "Y"/"N"; the load path maps back by checking
				// equals("Y").
				String isOpen = ((SwitchCompat) mView.findViewById(R.id.sc_isopen)).isChecked() ? "Y" : "N";
				// Name is checked before description, so only one toast shows at a time, and no
				// request is sent unless both are non-empty.
				if ( name.isEmpty() ) {
					ToastUtil.Red(activity, "단어장 이름을 입력해주세요");
					return;
				}
				if ( description.isEmpty() ) {
					ToastUtil.Red(activity, "단어장 내용을 입력해주세요");
					return;
				}
				// The callback reads args[0] as a success flag and args[1] as the response body
				// text.
				new HttpTask(new Callback() {
	    			@Override
	    			public void done(Object... args) {
	    				if (!(boolean) args[0])
	    					return;
	    				if ( fragment == null )
	    					return;
	    				JsonObject root = new JsonParser().parse((String) args[1]).getAsJsonObject();
	    				// Only Ret 0 means the card was saved; any other Ret leaves the screen open
	    				// and the list and lock-screen name as they were.
	    				int ret = root.get("Ret").getAsInt();
	    				if ( ret != 0 )
	    					return;
	    				// Only renames the lock-screen entry when this card's number matches the
	    				// stored lock-screen McNo.
	    				if ( mMcNo.equals(lockScreen.getLockScreenMcNo()) ) {
	    					lockScreen.setLockScreenMyCardName(name);
	    				}
     					// Relies on the list fragment's static handle being set. The list is
     					// refreshed before the back press so the saved name shows when it
     					// reappears.
     					MyCardListFragment.fragment.Refresh();
	    				activity.onBackPressed();
	    			}
	    		}).setProgress(true).execute(
	    			"https://www.wordbook.example:441/mycard/mycardinsert.asp?" + 
	    			"MemNo=" + member.getMemNo() +
	    			"&McNo=" + mMcNo +
	    			"&MyCardName=" + TextUtil.Encode(name) +
	    			"&MyCardDescription=" + TextUtil.Encode(description) +
	    			"&MyCardIsOpen=" + isOpen);
			}
		});
        
        // 단어장 정보
        if ( !mMcNo.isEmpty() ) {
	    	// Loads the existing card only when a card number was passed in.
	    	new HttpTask(new Callback() {
				@Override
				public void done(Object... args) {
					if (!(boolean) args[0])
						return;
					if ( fragment == null )
						return;
					JsonElement root = new JsonParser().parse((String) args[1]);
					
					JsonObject json = root.getAsJsonObject();
					
					// Gson fills MyCardInfo by matching its field names to the JSON keys.
					MyCardInfo info = new Gson().fromJson( json, MyCardInfo.class);
					((TextView) mView.findViewById(R.id.tv_mycard_name)).setText(info.MyCardName);
					((TextView) mView.findViewById(R.id.tv_mycard_description)).setText(info.MyCardDescription);
					((SwitchCompat) mView.findViewById(R.id.sc_isopen)).setChecked(info.MyCardIsOpen.equals("Y"));
					((Toolbar) mView.findViewById(R.id.toolbar_mycard_edit)).setTitle(info.MyCardName);
				}
			}).setProgress(true).execute( "https://www.wordbook.example:441/MyCard/MyCardView.asp?McNo=" + mMcNo );
        }

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handle makes any late HTTP callback return before touching mView.
        fragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The load callback replaces this generic title with the card name once the response
        // arrives.
        Toolbar toolbar = view.findViewById(R.id.toolbar_mycard_edit);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( activity != null ) {
					activity.onBackPressed();
				}
			}
		});
		toolbar.setTitle("단어장");
    }
}
