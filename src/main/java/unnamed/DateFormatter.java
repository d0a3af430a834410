/*
 * Formats the current time with a caller-given pattern in the Chinese locale, building a new
 * SimpleDateFormat on each call so no formatter is shared between threads.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatCurrentTime(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        String dateString = dateFormat.format(new Date());
        return dateString;
    }
}
