package com.wa.sdk.wa.common.utils;

import java.util.Calendar;

/**
 * Date helpers for the once-a-day rules (login days, the floating page's daily opening).
 */
public class TimeUtils {

    /**
     * True when the time falls on the current local calendar day.
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
