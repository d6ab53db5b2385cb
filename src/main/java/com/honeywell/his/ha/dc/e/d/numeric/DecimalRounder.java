/*
 * Rounds a raw integer reading to a step size, scales it to a float and formats it with the
 * decimals that step needs.
 */
package com.honeywell.his.ha.dc.e.d.numeric;

import java.util.Locale;

public class DecimalRounder {
	private static float ten(float a, int b) {
		return (float) (a * Math.pow(10, b));
	}
	
	// Rounds temp / 10^(exponent + precision) to the nearest multiple of mant * 10^deciExp
	public static float roundTo(long temp, int precision, int exponent, int mant,
			int deciExp) {
		// A zero mant falls back to a step of 1 * 10^-exponent.
		if (mant == 0) {
			mant = 1;
			deciExp = -exponent;
		}
		float ten;
		float tenR;
		int i;
		if (deciExp < 0) {
			i = exponent + precision + deciExp;
			if (i < 0) {
				i = 0;
			}
			tenR = ten(1, i);
			ten = ten(tenR, -deciExp);
		} else {
			ten = ten(1, exponent + precision);
			tenR = ten(ten, deciExp);
		}

		tenR = mant * tenR;
		i = ((int) tenR);
		// For example, temp 1234 with precision 1, exponent 1, mant 5 and deciExp -1 gives ten 100
		// and a step i of 50, so (1234 + 25) / 50 * 50 = 1250 and the result is 12.5, which format
		// prints as "12.5" using -deciExp = 1 decimal.
		long val = (temp + (i >> 1)) / i * i;
		return ((float) val) / ten;
	}

	public static String format(int value, int precision,
								int exponent, int mant, int deciExp) {
		int tenR = 0;
		if (deciExp < 0) {
			tenR = -deciExp;
		}
		return String.format(Locale.ENGLISH,
				"%." + tenR +"f",
				roundTo(value, precision, exponent, mant, deciExp));
	}
}
