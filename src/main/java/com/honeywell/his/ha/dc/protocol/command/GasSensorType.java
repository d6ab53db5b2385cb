/*
 * Holds fixed threshold data for each gas sensor code: a group number, the 16-bit sensor id, a
 * lower span limit, an upper span limit and an alarm maximum. Only the three threshold values are
 * exposed, through the Threshold getters. The name and number strings are empty in every constant.
 */
package com.honeywell.his.ha.dc.protocol.command;

/**
 * gas sensor type
 *
 */
public enum GasSensorType implements Threshold {
    /**
     * With Float.MAX_VALUE as upper span limit and alarm maximum, any finite value lies below
     * them. Group 1 and 2 sensors carry a lower span limit of 0.
     */
    CO_8001(1, "", (short) 0x8001, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    CO_8032(1, "", (short) 0x8032, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    CO_8044(1, "", (short) 0x8044, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    H2S_8002(1, "", (short) 0x8002, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    H2S_8036(1, "", (short) 0x8036, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    SO2_8003(1, "", (short) 0x8003, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    NO_8004(1, "", (short) 0x8004, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    NO2_8005(1, "", (short) 0x8005, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    HCN_800C(1, "", (short) 0x800C, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    NH3_801A(1, "", (short) 0x801A, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    CL2_8006(1, "", (short) 0x8006, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    LIQ_O2_8050(1, "", (short) 0x8050, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    _10_POINT_6EV_8806(2, "", (short) 0x8806, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    _9_POINT_8EV_8803(2, "", (short) 0x8803, "", 0f, Float.MAX_VALUE, Float.MAX_VALUE),
    /**
     * From here on the lower span limit is 0.1. Only CH4_0902, CH4_1901 and CH4_1904 have finite
     * upper and alarm limits, both 60.
     */
    CH4_0902(3, "", (short) 0x0902, "", 0.1f, 60f, 60f),
    CH4_1901(4, "", (short) 0x1901, "", 0.1f, 60f, 60f),
    CH4_1902(4, "", (short) 0x1902, "", 0.1f, Float.MAX_VALUE, Float.MAX_VALUE),
    CO2_1801(4, "", (short) 0x1801, "", 0.1f, Float.MAX_VALUE, Float.MAX_VALUE),
    CO2_1802(4, "", (short) 0x1802, "", 0.1f, Float.MAX_VALUE, Float.MAX_VALUE),
    CH4_1903(5, "", (short) 0x1903, "", 0.1f, Float.MAX_VALUE, Float.MAX_VALUE),
    CH4_1904(5, "", (short) 0x1904, "", 0.1f, 60f, 60f);
    private int mSensorType;

    /**
     * sensorID is a short, so codes of 0x8000 and above wrap negative. The stored value of CO_8001
     * is -32767, while CH4_0902 stays 2306.
     */
    GasSensorType(int sensorType, String parcelableNumber, short sensorID,
                  String sensorName, float spanLowerLimitPercentOfRange,
                  float spanHigherLimit, float alarmMax) {
        this.mSensorType = sensorType;
        this.mParcelableNumber = parcelableNumber;
        this.mSensorID = sensorID;
        this.mSensorName = sensorName;
        this.mSpanLowerLimitPercentOfRange = spanLowerLimitPercentOfRange;
        this.mSpanHigherLimit = spanHigherLimit;
        this.mAlarmMax = alarmMax;
    }

    private String mParcelableNumber;

    private short mSensorID;

    private String mSensorName;

    private float mSpanLowerLimitPercentOfRange;

    private float mSpanHigherLimit;

    private float mAlarmMax;

    /**
     * get maximum value of alarm
     */
    @Override
    public float getAlarmMax() {
        return mAlarmMax;
    }

    /**
     * get the upper span limit
     */
    @Override
    public float getSpanHigherLimit() {
        return mSpanHigherLimit;
    }

    /**
     * get the lower span limit as a percent of the range
     */
    @Override
    public float getSpanLowerLimitPercentOfRange() {
        return mSpanLowerLimitPercentOfRange;
    }
}
