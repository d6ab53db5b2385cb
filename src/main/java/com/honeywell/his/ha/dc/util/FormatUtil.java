/*
 * String helpers that render floats and longs with a fixed English locale, so the decimal point
 * and comma grouping don't change with the device locale. Also provides a lenient float parser
 * that returns a sentinel instead of throwing.
 */
package com.honeywell.his.ha.dc.util;

import java.util.Formatter;
import java.util.Locale;

public class FormatUtil {

    public static String formatFloat(float value, int decimalPlaces) {
        Formatter formatter = new Formatter();
        formatter.format(Locale.ENGLISH, "%." + decimalPlaces + "f", value);
        return formatter.toString();
    }

    /**
     * Get number of decimal places in a float
     *
     * @param value float whose decimal places need to be found
     * @return Decimal places
     */
    public static int decimalPlaces(float value) {
        String stringValue = Float.toString(Math.abs(value));
        int floatValueIndex = stringValue.indexOf('.');

        // Counts the characters after the point in Float.toString. For example, 3.25 gives 2, and
        // a whole value such as 5.0 gives 1 because its string is "5.0".
        return stringValue.length() - floatValueIndex - 1;
    }

    public static float parseFloatSafe(String value) {
        if(StringUtil.isEmpty(value) || value.equals("N/A")) {
            // Float.MIN_VALUE is the smallest positive float, not the most negative, and callers
            // must compare against it exactly. Blank text, "null" and "N/A" all map to it.
            return Float.MIN_VALUE;
        }

        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.log(Log.LogLevel.INFO,"getFloatError", "NumberFormatException");
        }
        return Float.MIN_VALUE;
    }

    public static String formatWithGrouping(float value) {
        // For 1234.5, decimalPlaces returns 1, so the output is "1,234.5".
        int decimalPlaces = decimalPlaces(value);
        if (decimalPlaces == 0)
            return String.format(Locale.ENGLISH, "%,d", (int) value);
        else
            return String.format(Locale.ENGLISH, "%,." + decimalPlaces + "f", value);
    }

    public static String formatWithPrecision(float value, int precision) {
        // Precision 0 truncates through the int cast, so 2.9 gives "2". Other precisions round, so
        // 2.96 at precision 1 gives "3.0".
        if (precision == 0)
            return String.format(Locale.ENGLISH, "%,d", (int) value);
        else
            return String.format(Locale.ENGLISH, "%,." + precision + "f", value);
    }

    public static String formatLong(long value) {
            return String.format(Locale.ENGLISH, "%,d", value);
    }
}
