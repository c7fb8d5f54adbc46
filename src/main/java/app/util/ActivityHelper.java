/*
 * Gives brief haptic feedback: tiny vibrates for 5 ms and more for 50 ms, and each call looks up
 * the Vibrator service from the given context.
 */
package app.util;

import android.content.Context;
import android.os.Vibrator;

public class ActivityHelper {
    public static void tiny(Context context)
    {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(5);
    }
    public static void more(Context context)
    {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
    }
}
