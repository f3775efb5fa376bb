package com.obrito.plugin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar-day comparisons for the payment calendar and the date-of-birth fields. A null date is
 * never the same day or month as another date.
 */
public final class DateUtils2 {

    private DateUtils2() {
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Midnight of the date's day, so comparisons ignore the time of day. */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        return startOfDay(first).equals(startOfDay(second));
    }

    public static boolean isSameMonth(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = toCalendar(first);
        Calendar b = toCalendar(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    /** True when date falls on an earlier day than other. */
    public static boolean isBefore(Date date, Date other) {
        return startOfDay(date).before(startOfDay(other));
    }

    /** True when date falls on a later day than other. */
    public static boolean isAfter(Date date, Date other) {
        return startOfDay(date).after(startOfDay(other));
    }

    /** Whole calendar months from the month of start to the month of end. */
    public static int monthsBetween(Date start, Date end) {
        Calendar a = toCalendar(start);
        Calendar b = toCalendar(end);
        return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
    }

    /** The month and year of the date moved by monthOffset months, e.g. "March 2024". */
    public static String formatMonth(Date date, int monthOffset) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.MONTH, monthOffset);
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** A date of birth is valid when there is one and it is not after today. */
    public static boolean isValidDate(Date date) {
        return date != null && !isAfter(date, new Date());
    }
}
