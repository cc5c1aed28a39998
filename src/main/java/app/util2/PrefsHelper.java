/*
 * Typed reads and writes on one named SharedPreferences file, private to the app. Each call
 * fetches the preferences again through getPrefs, so the helper holds only the file name. Writes
 * use commit(), which blocks the calling thread until the change is on disk.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * The constructor always replaces this default with the caller's name.
     */
    private String prefsName = "SystemPara";

    public PrefsHelper(String prefsName){
        this.prefsName = prefsName;
    }
    public int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public SharedPreferences getPrefs(Context context) {
        // The name picks the file, so helpers built with the same name share the same values.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE
                | Context.MODE_MULTI_PROCESS);
    }

    /**
     * The value comes back boxed, but getBoolean returns a primitive, so it is never null.
     */
    public Boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public void putInt(Context context, String key, int val) {
        // commit() is synchronous; its success flag is discarded.
        getPrefs(context).edit().putInt(key, val).commit();
    }

    public void putLong(Context context, String key, long val) {
        getPrefs(context).edit().putLong(key, val).commit();
    }

    public void putBoolean(Context context, String key, boolean val) {
        getPrefs(context).edit().putBoolean(key, val).commit();
    }

}
