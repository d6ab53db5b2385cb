/*
 * Checks how raw readings are rounded to a sensor's step and then written with grouping and a set
 * number of decimals.
 */
package com.honeywell.his.ha.dc.e.d.numeric;

import static org.junit.Assert.assertEquals;

import com.honeywell.his.ha.dc.util.FormatUtil;

import org.junit.Test;

/**
 * How readings are rounded and written with their decimal places.
 */
public class DecimalRounderTest {

    @Test
    public void rawValueIsRoundedToTheSensorsStep() {
        // 1234 with one decimal of precision and exponent 1, in steps of 0.5: 12.34 -> 12.5.
        assertEquals("12.5", DecimalRounder.format(1234, 1, 1, 5, -1));
        // A zero mantissa means steps of one unit of the exponent: 1234 / 10^2 -> 12.34.
        assertEquals("12.34", DecimalRounder.format(1234, 0, 2, 0, -2));
        // With a step of one whole unit, 12.34 becomes 12 and no decimal part is written.
        assertEquals("12", DecimalRounder.format(1234, 0, 2, 1, 0));
    }

    @Test
    public void readingsAreShownWithTheirDecimalCount() {
        assertEquals("1,250.50", FormatUtil.formatWithPrecision(1250.5f, 2));
        // Going by this result, 20.9 with no decimals is cut to 20, not rounded up to 21.
        assertEquals("20", FormatUtil.formatWithPrecision(20.9f, 0));
        assertEquals("0.5", FormatUtil.formatWithGrouping(0.5f));
    }
}
