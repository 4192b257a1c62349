package com.eltenix.plapi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Month names and date formatting in Brazilian Portuguese.
 */
public class DateUtils {
    static final Locale LOCALE = new Locale("pt", "BR");

    private static final String[] MONTHS = {
            "janeiro", "fevereiro", "março", "abril", "maio", "junho",
            "julho", "agosto", "setembro", "outubro", "novembro", "dezembro"
    };

    private static final String[] SHORT_MONTHS = {
            "jan", "fev", "mar", "abr", "mai", "jun",
            "jul", "ago", "set", "out", "nov", "dez"
    };

    /**
     * @param month 1 to 12, e.g. 3 gives "março"
     */
    public static String getMonthString(int month) {
        return MONTHS[month - 1];
    }

    /**
     * @param month 1 to 12, e.g. 3 gives "mar"
     */
    public static String getShortMonthString(int month) {
        return SHORT_MONTHS[month - 1];
    }

    /**
     * Formats with a SimpleDateFormat pattern, e.g. "MMMM-yy" gives "abril-15".
     */
    public static String toString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, LOCALE).format(date);
    }
}
