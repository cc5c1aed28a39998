/*
 * Reads and writes one long value under "cf.ad" in the "SystemPara" preferences. Each call creates
 * a fresh PrefsHelper, and an unset value reads as 0.
 */
package app.util;

import android.content.Context;

import app.util2.PrefsHelper;

public class AdPrefs {
    public static long getAdTime(Context context) {
        return getPrefs().getLong(context, "cf.ad", 0L);
    }

    public static PrefsHelper getPrefs() {
        return new PrefsHelper("SystemPara");
    }

    public static void setAdTime(Context context, long time) {
        getPrefs().putLong(context, "cf.ad", time);
    }
}
