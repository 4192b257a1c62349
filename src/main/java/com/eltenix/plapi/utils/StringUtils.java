package com.eltenix.plapi.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    /**
     * Upper-cases the first letter and keeps the rest, e.g. "março" gives "Março".
     */
    public static String toCapitalCase(String string) {
        if (string == null || string.isEmpty())
            return string;

        return string.substring(0, 1).toUpperCase(DateUtils.LOCALE) + string.substring(1);
    }

    /**
     * Parses with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd". A null string gives null.
     */
    public static Date toDate(String string, String pattern) throws ParseException {
        if (string == null)
            return null;

        return new SimpleDateFormat(pattern, DateUtils.LOCALE).parse(string);
    }
}
