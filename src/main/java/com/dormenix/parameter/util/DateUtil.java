/*
 * Formats and parses dates with a new SimpleDateFormat on each call, using the default locale and
 * time zone; parse throws ParseException when the text doesn't match the pattern.
 */
package com.dormenix.parameter.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date parse(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date);
    }
}
