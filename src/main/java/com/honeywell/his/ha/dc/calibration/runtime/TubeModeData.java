/*
 * Decodes the 22-byte tube-mode block into gas, phase, a countdown and three readings. Each
 * reading has a float value, a decimal count, a unit and a flag for a special reading. The format
 * methods render each value with its own decimal count. The class is Serializable because runtime
 * data holds it in a non-transient field of a Serializable class.
 */
package com.honeywell.his.ha.dc.calibration.runtime;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.c.l.metric.FloatUtils;
import com.honeywell.his.ha.dc.c.d.device.SensorUnit;

import java.io.Serializable;
import java.util.Locale;

public class TubeModeData implements Serializable {
    private int mTubeGas;
    private int modePhase;
    private float mSenTwaValue;
    private int mTwaDecimalNumber;
    private SensorUnit mTwaUnit;
    private float mSenSTELValue;
    private int mSTELDecimalNumber;
    private SensorUnit mSTELUnit;
    private float mSenPeakValue;
    private int mPeakDecimalNumber;
    private SensorUnit mPeakUnit;
    private int mRealTimeCountDownTime;

    private boolean isTwaReadingSpecialReading = false;
    private boolean isStelReadingSpecialReading = false;
    private boolean isPeakReadingSpecialReading = false;

    public TubeModeData(byte[] payload) {
        // Any payload that is null or not exactly 22 bytes leaves every field at its default, so
        // the numbers are zero and the units are null.
        if (payload!=null && payload.length == 22) {
            parseFields(payload);
        }
    }

    /**
     * Layout: gas at 0, phase at 1, countdown short at 2, then three 6-byte groups starting at 4,
     * 10 and 16. Each group is a 4-byte float followed by a decimal-count byte and a unit byte.
     */
    private void parseFields(byte[] payload) {
        mTubeGas = payload[0];
        modePhase = payload[1];
        mRealTimeCountDownTime = ByteUtils.readShort(payload, 2, false);
        Log.d(Log.LogLevel.ERROR, "kkkk", "mRealTimeCountDownTime大端:" + ByteUtils.readShort(payload, 2, false));

        mSenTwaValue = ByteUtils.readFloat(payload, 4);
        // The special flag is judged on the raw int bits of the same four bytes, not on the
        // decoded float.
        isTwaReadingSpecialReading = FloatUtils.isInvalidSentinel(ByteUtils.readInt(payload, 4));
        mTwaDecimalNumber = payload[8];
        mTwaUnit = SensorUnit.fromValue(payload[9]);
        mSenSTELValue = ByteUtils.readFloat(payload, 10);
        isStelReadingSpecialReading = FloatUtils.isInvalidSentinel(ByteUtils.readInt(payload, 10));
        mSTELDecimalNumber = payload[14];
        mSTELUnit = SensorUnit.fromValue(payload[15]);
        mSenPeakValue = ByteUtils.readFloat(payload, 16);
        isPeakReadingSpecialReading = FloatUtils.isInvalidSentinel(ByteUtils.readInt(payload, 16));
        mPeakDecimalNumber = payload[20];
        mPeakUnit = SensorUnit.fromValue(payload[21]);
    }

    public int getTubeGas() {
        return mTubeGas;
    }

    public void setTubeGas(int mTubeGas) {
        this.mTubeGas = mTubeGas;
    }

    public int getModePhase() {
        return modePhase;
    }

    /**
     * The setters do not recompute the special-reading flags, which keep the values from parsing.
     */
    public void setModePhase(int mModePhase) {
        this.modePhase = mModePhase;
    }

    public float getSenTwaValue() {
        return mSenTwaValue;
    }

    public void setSenTwaValue(float mSenTwaValue) {
        this.mSenTwaValue = mSenTwaValue;
    }

    public int getTwaDecimalNumber() {
        return mTwaDecimalNumber;
    }

    public void setTwaDecimalNumber(int mTwaDecimalNumber) {
        this.mTwaDecimalNumber = mTwaDecimalNumber;
    }

    public SensorUnit getTwaUnit() {
        return mTwaUnit;
    }

    public void setTwaUnit(SensorUnit mTwaUnit) {
        this.mTwaUnit = mTwaUnit;
    }

    public float getSenSTELValue() {
        return mSenSTELValue;
    }

    public void setSenSTELValue(float mSenSTELValue) {
        this.mSenSTELValue = mSenSTELValue;
    }

    public int getSTELDecimalNumber() {
        return mSTELDecimalNumber;
    }

    public void setSTELDecimalNumber(int mSTELDecimalNumber) {
        this.mSTELDecimalNumber = mSTELDecimalNumber;
    }

    public SensorUnit getSTELUnit() {
        return mSTELUnit;
    }

    public void setSTELUnit(SensorUnit mSTELUnit) {
        this.mSTELUnit = mSTELUnit;
    }

    public float getSenPeakValue() {
        return mSenPeakValue;
    }

    public void setSenPeakValue(float mSenPeakValue) {
        this.mSenPeakValue = mSenPeakValue;
    }

    public int getPeakDecimalNumber() {
        return mPeakDecimalNumber;
    }

    public void setPeakDecimalNumber(int mPeakDecimalNumber) {
        this.mPeakDecimalNumber = mPeakDecimalNumber;
    }

    public SensorUnit getPeakUnit() {
        return mPeakUnit;
    }

    public void setPeakUnit(SensorUnit mPeakUnit) {
        this.mPeakUnit = mPeakUnit;
    }

    public int getRealTimeCountDownTime() {
        return mRealTimeCountDownTime;
    }

    public void setRealTimeCountDownTime(int mRealTimeCountDownTime) {
        this.mRealTimeCountDownTime = mRealTimeCountDownTime;
    }

    public String getTwaDataShowInView() {
        // Example: 2 decimals and a value of 1234.5 give "1,234.50", with English grouping and
        // decimal marks; the decimal count must not be negative, or the format pattern is invalid.
        return String.format(Locale.ENGLISH, "%,." + mTwaDecimalNumber + "f", mSenTwaValue);
    }
    public String getSTELDataShowInView() {
        return String.format(Locale.ENGLISH, "%,." + mSTELDecimalNumber + "f", mSenSTELValue);
    }

    public String getPeakDataShowInView() {
        return String.format(Locale.ENGLISH, "%,." + mPeakDecimalNumber + "f", mSenPeakValue);
    }

    public boolean isTwaReadingSpecialReading() {
        return isTwaReadingSpecialReading;
    }

    public boolean isStelReadingSpecialReading() {
        return isStelReadingSpecialReading;
    }

    public boolean isPeakReadingSpecialReading() {
        return isPeakReadingSpecialReading;
    }

}
