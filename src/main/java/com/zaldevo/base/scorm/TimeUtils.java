/*
 * Date pattern constants and helpers that format Dates and parse strings with SimpleDateFormat in
 * the default locale and time zone. Most helpers route through format or parseWithPattern, with
 * DATETIME_SECOND as the default pattern. A new SimpleDateFormat is made on each call. A failed
 * parse prints the error and yields null. toMillis and isFutureDateTime use that result directly,
 * so unparsable text makes them throw NullPointerException.
 */
package com.zaldevo.base.scorm;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    public static String DATE_DASH = "yyyy-MM-dd";
    public static String DATE_DOT = "yyyy.MM.dd";
    
    public static String DATETIME_MINUTE_DASH = "yyyy-MM-dd HH:mm";
    public static String DATETIME_MINUTE_DOT = "yyyy.MM.dd HH:mm";
    public static String DATETIME_HOUR = "yyyy-MM-dd HH";

    public static String DATETIME_SECOND = "yyyy-MM-dd HH:mm:ss";
    public static String DATETIME_MILLIS = "yyyy-MM-dd HH:mm:ss.S";
    

    public static String DATE_CHINESE = "yyyy年MM月dd";
    public static String DATETIME_CHINESE_SECOND = "yyyy年MM月dd日  HH时mm分ss秒";
    public static String DATETIME_CHINESE_MILLIS = "yyyy年MM月dd日  HH时mm分ss秒SSS毫秒";

    /**
     * Same pattern text as DATETIME_MINUTE_DASH, just as DATE_DOT_FULL repeats DATE_DOT.
     */
    public static String DATETIME_MINUTE = "yyyy-MM-dd HH:mm";
    public static String SHORT_DATETIME_MINUTE = "MM-dd HH:mm";
    public static String DATE_DOT_FULL = "yyyy.MM.dd";
    public static String MONTH_DAY_DOT = "MM.dd";
    public static String SHORT_YEAR_DATE_DOT = "yy.MM.dd";

    public static String TIME_SECOND = "HH:mm:ss";
    public static String CHINESE_MONTH_DAY_TIME = "MM月dd日 HH:mm";
    public static String TIME_MINUTE = "HH:mm";
    public static String CHINESE_DATETIME_MINUTE = "yyyy年MM月dd日 HH:mm";

    public static String format(Date date, String format) {
        String value = "";
        // A null date gives "" instead of throwing.
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            value = sdf.format(date);
        }
        return value;
    }

    public static String getDefaultPattern() {
        return DATETIME_SECOND;
    }

    public static String getCurrentDateTime() {
        return formatDefault(new Date());
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatDefault(Date date) {
        return format(date, getDefaultPattern());
    }

    public static Date parseDefault(String str) {
        return parseWithPattern(str, getDefaultPattern());
    }

    public static Date parseDateOnly(String str) {
        return parseWithPattern(str, DATE_DASH);
    }

    public static Date parseWithPattern(String str, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date date = null;
        try {
            // The formatter is lenient by default, and parse(String) ignores text after a match,
            // so "2000-01-01 extra" still parses with DATE_DASH.
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns null when no pattern matches; any exception, such as a null str, is swallowed and
     * also gives null.
     */
    public static Date parseAnyFormat(String str) {
        Date date = null;
        String[] formatArray = new String[]{DATETIME_MILLIS,DATETIME_SECOND,DATETIME_MINUTE_DASH,DATETIME_HOUR,DATE_DASH};
        try {
            // Parsed in the device's time zone, longest pattern first, as a shorter one also
            // matches the start of a longer value.
            for (String format : formatArray) {
                date = new SimpleDateFormat(format).parse(str, new ParsePosition(0));
                if (date != null) {
                    break;
                }
            }
        } catch (Exception e){

        }
        return date;
    }

    public static long toMillis(String str) {
        return parseDefault(str).getTime();
    }

    public static String getYearString(Date date) {
        // The first four characters of the yyyy-MM-dd HH:mm:ss text are the year for four-digit
        // years; a null date gives "" and substring then throws.
        return formatDefault(date).substring(0, 4);
    }

    public static boolean isRecent(Date current, Date date) {
        long delta = current.getTime()-date.getTime();
        // True when date is at most a minute after current or less than ten minutes before it;
        // e.g. a delta of 300000 ms (five minutes ago) counts, 600000 does not.
        return -60*1000 < delta && delta < 60*10*1000;
    }

    public static String convertFormat(String src_date, String srcFmt, String destFmt){
        String dest_date = "";
        // Null or empty input and any parse failure all return "".
        if(!TextUtils.isEmpty(src_date)){
            SimpleDateFormat sdf = new SimpleDateFormat(srcFmt);
            try {
                Date date = sdf.parse(src_date);
                SimpleDateFormat sdf2 = new SimpleDateFormat(destFmt);
                dest_date = sdf2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dest_date;
    }

    public static boolean isFutureDateTime(String str){
        Date d = parseDefault(str);
        Date now = new Date();
        // A string that fails to parse gives null here, and before(null) then throws.
        return now.before(d);
    }

    public static boolean isFutureDate(String str){
        Date d = parseDateOnly(str);
        Date now = new Date();
        return now.before(d);
    }

}
