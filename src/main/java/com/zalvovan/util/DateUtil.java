package com.zalvovan.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static long ceilDiv(long dividend, long divisor) {
        return (dividend + divisor - 1) / divisor;
    }

    /**
     * Rounds to the nearest unit. 1,499 ms gives "1 sec" and 2,000 ms gives "2 secs". 59,500 ms
     * rounds to 60 s, so it is shown in minutes. 90 minutes gives 3 half hours, shown as "1.5
     * hours".
     */
    public static String formatDuration(long millis) {
        StringBuilder durationStr = new StringBuilder();

        long seconds = roundDiv(millis, DateUtils.SECOND_IN_MILLIS);
        if (seconds < 60) {
            durationStr.append(seconds).append(" sec");
            if (seconds > 1)
                durationStr.append("s");
        }
        else {
            long minutes = roundDiv(millis, DateUtils.MINUTE_IN_MILLIS);
            if (minutes < 60) {
                durationStr.append(minutes).append(" min");
                if (minutes > 1) {
                    durationStr.append("s");
                }
            } else {
                // Hours are rounded to the nearest half hour, so 59.5 minutes gives "1 hour".
                long halfHours = roundDiv(millis, 30 * DateUtils.MINUTE_IN_MILLIS);
                if (halfHours % 2 == 0) {
                    durationStr.append(halfHours / 2);
                } else {
                    durationStr.append((double) halfHours / 2);
                }
                durationStr.append(" hour");
                if (halfHours > 2)
                    durationStr.append("s");
            }
        }
        return durationStr.toString();
    }

    /**
     * UTC keeps offsets from shifting, so a duration prints as a clock time. 3,723,000 ms gives
     * "01:02:03"; values of 24 hours or more wrap.
     */
    private static String formatUtc(long millis, StringBuilder dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat.toString(), Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    public static String formatTime(long millis, boolean includeSeconds) {
        StringBuilder dateFormat = new StringBuilder().append("HH:mm");
        if (includeSeconds) {
            dateFormat.append(":ss");
        }
        return formatUtc(millis, dateFormat);
    }

    /**
     * Mutates and returns the same Calendar, set to midnight in its own time zone.
     */
    public static Calendar clearTime(Calendar cal) {
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        return cal;
    }

    private static long roundDiv(long dividend, long divisor) {
        return (dividend + divisor / 2) / divisor;
    }

    public static String formatRelativeDay(long epoch) {
        StringBuilder dateStr = new StringBuilder();
        Calendar today = Calendar.getInstance();
        clearTime(today);
        // Milliseconds from epoch to today's local midnight. Zero or negative means epoch falls
        // today.
        long offset = today.getTimeInMillis() - epoch;
        if (offset <= 0) {
            dateStr.append("Today");
        } else if (offset <= DateUtils.DAY_IN_MILLIS) {
            dateStr.append("Yesterday");
        } else if (ceilDiv(offset, DateUtils.DAY_IN_MILLIS) < 7) {
            dateStr.append(ceilDiv(offset, DateUtils.DAY_IN_MILLIS)).append(" days ago");
        } else {
            dateStr
                    .append(formatMonthAbbrev(epoch))
                    .append(" ")
                    .append(formatDayOfMonth(epoch));
        }
        // Every branch ends with the local time, e.g. "Yesterday, 14:05".
        dateStr
                .append(", ")
                .append(formatLocalTime(epoch, false));
        return dateStr.toString();
    }

    private static String formatLocal(long epoch, StringBuilder dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat.toString(), Locale.getDefault());
        return format.format(epoch);
    }

    public static String formatLocalTime(long epoch, boolean includeSeconds) {
        StringBuilder dateFormat = new StringBuilder().append("HH:mm");
        if (includeSeconds) {
            dateFormat.append(":ss");
        }
        return formatLocal(epoch, dateFormat);
    }

    public static Calendar setToFirstDayOfMonth(Calendar cal) {
        clearTime(cal);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal;
    }

    public static String formatDayOfMonth(long epoch) {
        StringBuilder dateFormat = new StringBuilder().append("dd");
        return formatLocal(epoch, dateFormat);
    }

    public static Calendar setToFirstDayOfYear(Calendar cal) {
        setToFirstDayOfMonth(cal);
        cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
        return cal;
    }

    public static String formatMonthAbbrev(long epoch) {
        StringBuilder dateFormat = new StringBuilder().append("MMM");
        return formatLocal(epoch, dateFormat);
    }

    /**
     * -1 means the current time.
     */
    public static Calendar calendarAt(long epoch) {
        Calendar cal = Calendar.getInstance();
        if (epoch != -1) {
            cal.setTimeInMillis(epoch);
        }
        return cal;
    }
}
