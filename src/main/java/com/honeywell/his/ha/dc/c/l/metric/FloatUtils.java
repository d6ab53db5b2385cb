/*
 * Tests whether a float reading falls on reserved codes. isOverflow first multiplies the value by
 * 10 to the power of digits and then checks the ranges, so 24.0 with digits 1 becomes 240 and is
 * reported. isInvalidSentinel matches a fixed set of sixteen values by exact equality, so a value
 * off by rounding does not match.
 */
package com.honeywell.his.ha.dc.c.l.metric;

import java.math.BigDecimal;

public class FloatUtils {
    
    public static boolean isOverflow (float param, int digits) {
        float value = (float)(param * Math.pow(10, digits));
        // Reserved codes at the limits of signed/unsigned 8-, 16- and 32-bit integers
        if ((value >= -128 && value <= -113) || (value >= 240 && value <= 255)
                || (value >= -32768 && value <= -32753) || (value >= 65520 && value <= 65535)
                || (value >= -2147483648 && value <= -2147483648)) {
            return true;
       } else if (param > 2147483648F) {

            // Inputs above 2147483648 are also compared with these two bounds as exact BigDecimal
            // values instead of floats.
            BigDecimal flag = new BigDecimal("4294967280");
            BigDecimal ceil = new BigDecimal("4294967295");
            BigDecimal b = new BigDecimal(param);
            if (b.compareTo(flag) > 0 || b.compareTo(ceil) < 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInvalidSentinel (float param) {
        return (param == 5e20f || param == 5e21f || param == 5e22f || param == 5e23f
                || param == 5e24f || param == 5e25f || param == 5e26f || param == 5e27f
                || param == 5e28f || param == 5e29f || param == 5e30f || param == 5e31f
                || param == 5e32f || param == 5e33f || param == 5e34f || param == 5e35f);
    }
}
