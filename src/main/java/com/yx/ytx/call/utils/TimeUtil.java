/*
 * Formats epoch milliseconds as 24-hour clock time in the default time zone.
 */
package com.yx.ytx.call.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
    }
}
