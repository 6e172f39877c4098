/*
 * Each call returns a fresh SimpleDateFormat using Locale.CHINA, which sets month and weekday
 * names.
 */
package zf.tools.toolslibrary.date;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats.
 */
public class DateFormat {
    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }
}
