/*
 * Shows short custom-layout toasts one at a time: Show uses the normal layout and Red a red
 * variant, and both put the message into the layout's toastMsg view. A single static field holds
 * the latest toast, so each new toast cancels the previous one, and Cancel dismisses whatever is
 * current.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raldarix.ahadic2.R;

/**
 * ToastUtil
 * 몇초 후 안보이는 메모 토스트 메세지 클래스
 */
public class ToastUtil {

	/**
	 * Shared by all three methods and never cleared, so it refers to the last toast created even
	 * after that toast has disappeared.
	 */
	private static Toast toast;
	
	public static void Cancel()
	{
		if(toast != null)
		{
			toast.cancel();
		}
	}

	public static void Red(Context context, String msg)
	{
		Toast newToast = new Toast(context);  		
		newToast.setDuration(Toast.LENGTH_SHORT);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View toastLayout = inflater.inflate(R.layout.toast_layout_red, null);		
		TextView toastMsg = toastLayout.findViewById(R.id.toastMsg);
		toastMsg.setText(msg);  		
		
		newToast.setView(toastLayout);
		
		// Red builds the new toast completely before cancelling the old one, so the old toast
		// stays up until its replacement is ready.
		if(toast != null)
		{
			toast.cancel();
		}		
		newToast.show();
		toast = newToast;
	}
	
	public static void Show(Context context, String msg)
	{
		// Show cancels the old toast first and then reuses the same field while building the new
		// one.
		if(toast != null)
		{
			toast.cancel();
		}

		toast = new Toast(context);  		
		toast.setDuration(Toast.LENGTH_SHORT);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View toastLayout = inflater.inflate(R.layout.toast_layout, null);		
		TextView toastMsg = toastLayout.findViewById(R.id.toastMsg);
		toastMsg.setText(msg);  		
		
		toast.setView(toastLayout);
		toast.show();
	}
}
