/*
 * Converts dp to pixels; for example, 10dp at density 2.625 gives 26.25 + 0.5, which truncates to
 * 26.
 */
package app.common.util;

import android.content.Context;

public class DisplayUtil {
    /** Converts dp to whole pixels for the screen density, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
