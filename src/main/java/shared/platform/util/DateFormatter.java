/*
 * Formats a Date as text in PATTERN, with US-style digits.
 */
package shared.platform.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates the way the back-end reads and writes them.
 */
public class DateFormatter {

    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Creates a new formatter on every call, because SimpleDateFormat keeps mutable state and is
     * not thread-safe. It uses the default time zone.
     */
    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }
}
