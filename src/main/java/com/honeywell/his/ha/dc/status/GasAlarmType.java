/*
 * Maps integer gas alarm codes 0 to 12 to alarm types, each with a display message read through
 * getErrorMessage. UNKNOWN carries -1.
 */
package com.honeywell.his.ha.dc.status;

public enum GasAlarmType {

	NO_ALARM				(0, "No alarm"),
	GAS_HIGH   				(1, "Gas high" ),
	GAS_LOW	   				(2, "Gas Low"),
	Gas_STEL   				(3, "Gas STEL"),
	Gas_TWA		  			(4, "Gas TWA"),
	GAS_OVER_RANGE 			(5, "Gas Over Range"),
	GAS_NEGATIVE            (6, "Gas Negative"),
	SENSOR_FAILURE 			(7, "Sensor Failure"),
	MULTI_ALARM				(8, "MULTI_ALARM"),
	ZEROING					(9, "ZEROING"),
	SPANNING				(10, "SPANNING"),
	BUMPING					(11, "BUMPING"),
	DISABLED				(12, "DISABLED"),
	UNKNOWN     			(-1, "Unknown");

	private int mValue;
	private String mErrorMessage;

	private GasAlarmType(int value, String message){
		mValue = value;
		mErrorMessage = message;
	}

	/**
	 * Scans the constants in order and returns the first with a matching code. Any code outside 0
	 * to 12, such as 13, falls back to UNKNOWN.
	 */
	public static GasAlarmType fromValue(int value){
		GasAlarmType[] types = GasAlarmType.values();

		for (int i = 0; i < types.length; i++) {
			GasAlarmType type = types[i];

			if(type.getValue() == value){
				return type;
			}
		}

		return UNKNOWN;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public int getValue() {
		return mValue;
	}

}
