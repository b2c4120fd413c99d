/*
 * Formats Date values as text, either with three fixed patterns held in shared static formatters
 * (numeric date, 12-hour time with AM/PM marker, or both) or with a pattern the caller supplies.
 */
package com.cynodor.bluetipz.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelpers {

    private static final SimpleDateFormat sdfShortDate = new SimpleDateFormat("MM/dd/yy");

    private static final SimpleDateFormat sdfShortTime = new SimpleDateFormat("hh:mm a");

    private static final SimpleDateFormat sdfShortDateShortTime = new SimpleDateFormat("MM/dd/yy hh:mm a");

    /**
     * Builds a new SimpleDateFormat on every call, so any pattern can be used, and the shared
     * formatters are left untouched.
     */
    public static final String toCustom(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static final String toShortDate(Date date) {
        return sdfShortDate.format(date);
    }

    public static final String toShortTime(Date date) {
        return sdfShortTime.format(date);
    }

    public static final String toShortDateShortTime(Date date) {
        return sdfShortDateShortTime.format(date);
    }

}
