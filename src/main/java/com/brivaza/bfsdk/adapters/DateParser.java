package com.brivaza.bfsdk.adapters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser {

    /**
     * Parses text with a SimpleDateFormat pattern in UTC, so a time of day such as "00:00:30.00"
     * gives its offset from midnight in getTime(). Text that does not match throws
     * IllegalArgumentException.
     */
    public static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse \"" + text + "\" as " + pattern, e);
        }
    }
}
