/*
 * Maps measurement units between display strings and numeric codes, both fixed for each constant.
 * fromName and fromValue scan the constants in declaration order and return the first match, or
 * UNKNOWN if none matches. getUnits lists every display string in that same order.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.core.device.ModelType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public enum MeasureUnit implements ModelType, Serializable {
	PPM("ppm", 0), PER("%", 1), PPB("ppb", 2), DEG_C(
			"\u00b0C", 3),

	MG("mg", 4), UG("ug", 5), MA("mA", 6), V("V", 7), DEG_F("\u00b0F", 8), USV_H(
			"uSv/h", 9), UR_H("uR/h", 10), CPS("cps", 11),

	M_SEC("m/sec", 12), DEG("\u00b0", 13), UG_M3(
			"ug/m\u00b3", 14), MG_M3("mg/m\u00b3", 15), MBAR("mBar", 16), W_M2("W/m\u00b2",
			17),

	SPACE("", 18), BTS_M("Bts/m", 19), BTH_M("Bth/m", 20), MSV_H(
			"mSv/h", 21), MR_H("mR/h", 22), KCPS("mg/kcps", 23),

	SV_H("Sv/h", 24), R_H("R/h", 25), MCPS("mcps", 26), USV(
			"uSv", 27), UR("uR", 28), MSV("mSv", 29),

	MR("mR", 30), SV("Sv", 31), R("R", 32), UREM("urem", 33), MREM("mrem",
			34), REM("rem", 35),

	UMREM_H("urem/h", 36), MREM_H("mrem/h", 37), REM_H("rem/h", 38), PER_LEL(
			"%LEL", 39), PER_VOL("%VOL", 40), UGY("uGy", 41),

	MGY("mGy", 42), GY("Gy", 43), UGY_H("uGy/h", 44), MGY_h("mGy/h", 45), GY_H(
			"Gy/h", 46),
	/**
	 * Codes 47 and 48 have no constant, so fromValue returns UNKNOWN for them.
	 */
	UMOL_MOL("\u00b5mol/mol", 49),
	/**
	 * UNKNOWN shares code 0 with PPM, and since PPM is declared first, fromValue(0) returns PPM,
	 * never UNKNOWN.
	 */
	UNKNOWN("Unknown", 0);

	private String mName;
	private int mValue;

	private MeasureUnit(String measureUnit, int value) {
		this.mName = measureUnit;
		this.mValue = value;
	}

	public static MeasureUnit fromName(String name) {
		for (MeasureUnit measureUnit : values()) {
			// Matching is exact and case-sensitive, and a null name throws NullPointerException
			// here.
			if (name.equals(measureUnit.mName)) {
				return measureUnit;
			}
		}

		return UNKNOWN;
	}

	public static MeasureUnit fromValue(int value) {
		for (MeasureUnit measureUnit : values()) {
			if (value == measureUnit.mValue) {
				return measureUnit;
			}
		}

		return UNKNOWN;
	}

	public static List<String> getUnits() {
		List<String> names = new ArrayList<String>();

		for (MeasureUnit measureUnit : values()) {
			names.add(measureUnit.getName());
		}

		return names;
	}

	@Override
	public String getName() {
		return mName;
	}

	public int getValue() {
		return mValue;
	}
}
