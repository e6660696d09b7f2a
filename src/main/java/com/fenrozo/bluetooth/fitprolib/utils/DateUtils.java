/*
 * Reads the phone's clock into a map of named integer fields, and returns a new map on each call.
 */
package com.fenrozo.bluetooth.fitprolib.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DateUtils {

    /**
     * The phone's current date and time: year, month (1-12), day, hour (0-23), minute, second.
     */
    public static Map<String, Object> getDate() {
        // One Calendar snapshot feeds all six fields, so they agree even if the call crosses a
        // second boundary.
        Calendar calendar = Calendar.getInstance();
        Map<String, Object> date = new HashMap<>();
        date.put("year", calendar.get(Calendar.YEAR));
        // Calendar counts months from 0, so January, read as 0, is stored as 1.
        date.put("month", calendar.get(Calendar.MONTH) + 1);
        date.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
        date.put("minute", calendar.get(Calendar.MINUTE));
        date.put("second", calendar.get(Calendar.SECOND));
        return date;
    }
}
