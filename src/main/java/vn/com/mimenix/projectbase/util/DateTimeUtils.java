package vn.com.mimenix.projectbase.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stateless helpers; a new SimpleDateFormat is made per call because that class is not
 * thread-safe.
 */
public class DateTimeUtils {


    public DateTimeUtils() {
        super();
    }

    /**
     * @param time
     * @param stringFormat
     * @return the parsed date, or null if parsing fails
     */
    public static Date convertStringToDate(String time, String stringFormat) {
        // Returns null when parsing fails, so callers must check before formatting.
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(stringFormat, Locale.getDefault());
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String converDateToString(Date date, String format) {
        SimpleDateFormat dateformat = new SimpleDateFormat(format, Locale.getDefault());
        return dateformat.format(date);
    }

    public static String convertStringToString(String time, String stringFormat, String newFormat) {
        // If the input fails to parse, date is null and null is returned.
        Date date = convertStringToDate(time, stringFormat);
        if (date == null) {
            return null;
        }
        return converDateToString(date, newFormat);
    }

    /**
     * @param time      time in milliseconds
     * @param newFormat
     * @return
     */
    public static String convertTimeToString(long time, String newFormat) {
        // Formats in the default time zone and locale, so the same millis can print differently
        // per device.
        SimpleDateFormat format = new SimpleDateFormat(newFormat, Locale.getDefault());
        return format.format(new Date(time));
    }
}
