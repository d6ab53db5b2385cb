/*
 * Converts between Date values and text or instrument bytes, with the many aliases all forwarding
 * to a few cores: formatDate, parse, bytesToDate and toDate(long). Formatting and parsing build a
 * fresh SimpleDateFormat on each call from the pattern the caller passes, usually one of the
 * pattern getters here. Month names come from DateFormatSymbols and day counts from a Calendar,
 * and nothing is kept between calls.
 */
package com.honeywell.his.ha.dc.util;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers shared by the log, report and setup code.
 *
 * Patterns follow SimpleDateFormat in the default locale. The default pattern is the one that
 * log directories, event keys and report ids are written in and parsed back with, so every
 * getter of it returns the same text.
 *
 * Instrument dates arrive as bytes: year since 2000, month (1-12), day, hour, minute, second,
 * then padding up to 8 bytes; firmware headers pack a date into 32 bits (year since 2000 in bits
 * 26-31, month 22-25, day 17-21, hour 12-16, minute 6-11, second 0-5).
 */
public class DateUtils {

    /**
     * Text written with this pattern parses back with the same pattern. Changing it means names
     * written earlier no longer parse with the new one.
     */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    // File names are built from the time to the second, without characters a file system refuses.
    private static final String FILE_NAME_PATTERN = "yyyyMMdd_HHmmss";
    /**
     * The default pattern with milliseconds appended, so two log times in the same second still
     * differ.
     */
    private static final String LOG_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String getDefaultPattern() {
        return DEFAULT_PATTERN;
    }

    /**
     * This getter and the six after it, down to getDateTimePattern, all return DEFAULT_PATTERN, so
     * changing the constant changes every one of them.
     */
    public static String getDefaultFormat() {
        return getDefaultPattern();
    }

    public static String defaultFormat() {
        return getDefaultPattern();
    }

    public static String getFormat() {
        return getDefaultPattern();
    }

    public static String getDateFormat() {
        return getDefaultPattern();
    }

    public static String getDatePattern() {
        return getDefaultPattern();
    }

    public static String getDateTimeFormat() {
        return getDefaultPattern();
    }

    public static String getDateTimePattern() {
        return getDefaultPattern();
    }

    /**
     * Runtime records are kept one per second, so two readings in the same second give the same
     * record time.
     */
    public static String getRecordPattern() {
        return getDefaultPattern();
    }

    public static String getLogPattern() {
        return LOG_PATTERN;
    }

    public static String getFileNamePattern() {
        return FILE_NAME_PATTERN;
    }

    public static String getFileDatePattern() {
        return getFileNamePattern();
    }

    /**
     * A null date gives "".
     */
    public static String formatDate(String pattern, Date date) {
        // Checked before building a formatter, since SimpleDateFormat.format throws on a null
        // Date.
        if (date == null) {
            return "";
        }
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads. The text uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * millis counts from the epoch and is shown in the device's time zone, so
     * formatDate(DEFAULT_PATTERN, 0) gives the epoch's local time, not UTC.
     */
    public static String formatDate(String pattern, long millis) {
        return formatDate(pattern, new Date(millis));
    }

    public static String formatDate(Date date, String pattern) {
        return formatDate(pattern, date);
    }

    public static String format(String pattern, Date date) {
        return formatDate(pattern, date);
    }

    public static String format(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String formatTime(String pattern, long millis) {
        return formatDate(pattern, millis);
    }

    public static String formatNow(String pattern) {
        return formatDate(pattern, new Date());
    }

    public static String formatCurrent(String pattern) {
        return formatNow(pattern);
    }

    public static String formatCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    public static String currentDateString(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentTime(String pattern) {
        return formatNow(pattern);
    }

    public static String formatToday(String pattern) {
        return formatNow(pattern);
    }

    /**
     * Formats the current moment, usually with getFileNamePattern(), and is the same as formatNow.
     */
    public static String formatFileName(String pattern) {
        return formatNow(pattern);
    }

    /**
     * Text that does not match the pattern, or null text, gives null.
     */
    public static Date parse(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing: a month of 13 reads as January of the next year. Text left after a full
            // match is ignored.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDate(String pattern, String text) {
        return parse(pattern, text);
    }

    /**
     * Reads an instrument date: year since 2000, month 1-12, day, hour, minute, second. Fields
     * past the end of a shorter array count as 0.
     */
    public static Date bytesToDate(byte[] data) {
        if (data == null) {
            return null;
        }
        // A year byte of 5 becomes Date year 105, and a month byte of 3 becomes Date month 2,
        // which is March. Missing fields stay 0, so with fewer than three bytes the day is 0,
        // which Date turns into the last day of the month before.
        int[] fields = new int[6];
        // Only the first six bytes are read, so the padding is ignored. Each byte is taken
        // unsigned, so 0xFF counts as 255.
        for (int i = 0; i < fields.length && i < data.length; i++) {
            fields[i] = data[i] & 0xFF;
        }
        // Date counts years from 1900 and months from 0, hence +100 and -1.
        return new Date(fields[0] + 100, fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
    }

    public static Date toDate(byte[] data) {
        return bytesToDate(data);
    }

    public static Date fromBytes(byte[] data) {
        return bytesToDate(data);
    }

    public static Date parseDate(byte[] data) {
        return bytesToDate(data);
    }

    public static Date parseTime(byte[] data) {
        return bytesToDate(data);
    }

    /**
     * Unpacks a 32-bit date: year since 2000 in bits 26-31, month 22-25, day 17-21, hour 12-16,
     * minute 6-11, second 0-5.
     */
    public static Date toDate(long packed) {
        // Each mask keeps only its field's width: 0x3F keeps six bits (0-63) for second, minute
        // and year, 0x1F keeps five bits for hour and day, and 0x0F keeps four bits for month.
        // Bits above 31 are never read.
        int second = (int) (packed & 0x3F);
        int minute = (int) ((packed >>> 6) & 0x3F);
        int hour = (int) ((packed >>> 12) & 0x1F);
        int day = (int) ((packed >>> 17) & 0x1F);
        int month = (int) ((packed >>> 22) & 0x0F);
        int year = (int) ((packed >>> 26) & 0x3F);
        // Uses the same offsets as bytesToDate. Date normalizes out-of-range fields, so a month
        // field of 0 gives December of the year before.
        return new Date(year + 100, month - 1, day, hour, minute, second);
    }

    /**
     * Full month name for a month counted from 1 (1 = January); "" outside 1-12.
     */
    public static String getMonthName(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        // getMonths() is indexed from 0, hence month - 1, and the names follow the default locale.
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    public static String monthName(int month) {
        return getMonthName(month);
    }

    /**
     * Short month name ("Jan") for a month counted from 1; "" outside 1-12.
     */
    public static String getMonthAbbr(int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return new DateFormatSymbols().getShortMonths()[month - 1];
    }

    public static String formatMonth(int month) {
        return getMonthAbbr(month);
    }

    /**
     * Number of days in a month. Year and month count as in java.util.Date: years from 1900,
     * months from 0; a month past 11 or below 0 rolls into the next or previous year.
     */
    public static int getMonthDays(int year, int month) {
        // getActualMaximum counts leap years, so getMonthDays(100, 1), which is February of 2000,
        // gives 29.
        Calendar calendar = firstDayOfMonth(year, month);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of the week of the 1st of a month (Calendar.SUNDAY = 1 ... SATURDAY = 7). Year and
     * month count as in getMonthDays.
     */
    public static int getFirstDayWeekOfMonth(int year, int month) {
        return firstDayOfMonth(year, month).get(Calendar.DAY_OF_WEEK);
    }

    private static Calendar firstDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Midnight in the default time zone. The deprecated Date constructor normalizes the month,
        // so month 12 becomes January of year + 1.
        calendar.setTime(new Date(year, month, 1));
        return calendar;
    }
}
