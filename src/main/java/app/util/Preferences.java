/*
 * Wraps the app's private "setting" SharedPreferences file. Every constructor call reassigns the
 * static preferences handle and editor, so all instances share the most recent pair. Every put and
 * remove commits synchronously on the calling thread.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static SharedPreferences.Editor mEditor;
    public static SharedPreferences mSetting;

    public Preferences(Context context) {
        mSetting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        mEditor = mSetting.edit();
    }
    /**
     * Unlike the other one-argument getters, a missing boolean reads as true, not as false.
     */
    public boolean getBoolean(String key) {
        return mSetting.getBoolean(key, true);
    }
    public boolean getBoolean(String key, boolean defValue) {
        return mSetting.getBoolean(key, defValue);
    }
    public int getInt(String key) { return mSetting.getInt(key, 0); }
    public int getInt(String key, int defValue) { return mSetting.getInt(key, defValue); }
    public Long getLong(String key) {
        return mSetting.getLong(key, 0L);
    }
    public Long getLong(String key, Long defValue) {
        return mSetting.getLong(key, defValue);
    }
    /**
     * A missing string reads as an empty string, which isLogin relies on.
     */
    public String getString(String key) {
        return getString(key, "");
    }
    public String getString(String key, String defValue) { return mSetting.getString(key, defValue); }
    public void putBoolean(String key, boolean value) { mEditor.putBoolean(key, value).commit(); }
    public void putInt(String key, int value) { mEditor.putInt(key, value).commit(); }
    public void putLong(String key, Long value) { mEditor.putLong(key, value).commit(); }
    public void putString(String key, String value) {
        mEditor.putString(key, value).commit();
    }
    public void remove(final String key) {
        mEditor.remove(key).commit();
    }
}
