package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * ResourceUtil
 * 리소스 유틸리티 함수
 */
public class ResourceUtil {
		
	/**
	 * getColor.
	 * @param context - Context
	 * @param resId - resource id
	 * @return 색상 값 리턴
	 */
	@SuppressLint("NewApi")
	public static final int getColor(Context context, int resId) {
		// Below API 23 the older Resources.getColor(int) is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, resId);
		} else {
			return context.getResources().getColor(resId);
		}
	}

	/**
	 * getDrawable.
	 * @param context - Context
	 * @param id - resource id
	 * @return Drawable 
	 */
	@SuppressLint("NewApi")
	public static final Drawable getDrawable(Context context, int id) {
		final int version = Build.VERSION.SDK_INT;
		// Older versions use Resources.getDrawable(int).
		if (version >= Build.VERSION_CODES.LOLLIPOP) {
			return ContextCompat.getDrawable(context, id);
		} else {
			return context.getResources().getDrawable(id);
		}
	}

}//end class
