/*
 * Current wall-clock time in epoch milliseconds, read from Calendar and boxed.
 */
package app.util2;

import java.util.Calendar;

public class TimeUtil {
    public static Long currentTimeMillis(){
        return Calendar.getInstance().getTimeInMillis();
    }
}
