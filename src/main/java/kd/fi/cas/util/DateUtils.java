/*
 * Date helpers of the library: formatting, the start or end of a day, and days forward or back.
 */
package kd.fi.cas.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private DateUtils() {
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * The start of the date's day when isStart is true, else its last millisecond.
     */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        calendar.set(Calendar.MINUTE, isStart ? 0 : 59);
        calendar.set(Calendar.SECOND, isStart ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, isStart ? 0 : 999);
        return calendar.getTime();
    }

    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date getFrontDay(Date date, int days) {
        return getNextDay(date, -days);
    }
}
