/*
 * Holds the settings and readings of one sensor channel and exposes them through the datalog
 * sensor-info interface. Setters fill plain fields and a map of reading strings keyed by
 * SensorInfo constants. Getters then read that map: numbers are formatted with the decimal-point
 * setting, motion alarm readings are converted to AlarmLevel names, and alarm thresholds are
 * parsed back to floats. Sensor naming, display and discard decisions come from the sensor ID
 * looked up through GasSensor, with IDs 546 and 291 treated as motion and GPS. The measure type
 * must be set before any method that queries its flags.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.c.alarm.threshold.SignStatus;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.command2.GasSensor;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SensorReading implements Serializable, com.honeywell.his.ha.dc.c.c.datalog.SensorInfo {
    private static final long serialVersionUID = 26384085320L;

    private int mMeaGasIDx;
    private int mCalGasIDx;
    private byte[] mMeaGasName; //This is string
    private int mDispUnitCode;
    private int mRawUnitCode;
    private int mDecimalPoint;

    private int mDevideFactor;
    private int mDataRange; // 0 means the data is unsigned

    private int mResInt;
    private byte mResExp;
    private short mSensorID;
    private MeasType mMeasType;
    private byte[] mSensorParamaskBytes;
    private String mSenSN;
    private Date mCarlibTime;
    private Date mBumpTime;

    private int mDataLength;


    private short mParaMask;

    public MeasType getMeasType() {
        return mMeasType;
    }

    public void setMeaGasName(byte[] meaGasName) {
        mMeaGasName = meaGasName;
    }

    /**
     * Wraps one flag byte whose low four bits, from bit 0 upward, mark min, average, max and
     * real-time values; higher bits are never read.
     */
    public static class MeasType implements Serializable {
        private static final long serialVersionUID = 352541635363L;
        private byte mMeasTypeValue;

        public MeasType(byte meaByte) {
            mMeasTypeValue = meaByte;
        }

        public boolean hasMin() {
            // Shifting and then masking with 1 isolates a single bit, so sign extension from the
            // byte cast cannot change the result.
            return ((byte) (mMeasTypeValue >> 0) & 1) == 1;
        }

        public boolean hasAVG() {
            return ((byte) (mMeasTypeValue >> 1) & 1) == 1;
        }

        public boolean hasMax() {
            return ((byte) (mMeasTypeValue >> 2) & 1) == 1;
        }

        public boolean hasReal() {
            return ((byte) (mMeasTypeValue >> 3) & 1) == 1;
        }

        /**
         * Counts the set flags among the four bits; for example 0x0B (binary 1011) sets min, avg
         * and real, giving 3.
         */
        public int getMeasTypeCount() {
            int count = 0;
            if (hasMin()) {
                count++;
            }
            if (hasAVG()) {
                count++;
            }
            if (hasMax()) {
                count++;
            }
            if (hasReal()) {
                count++;
            }
            return count;
        }

    }

    /**
     * Reading strings keyed by SensorInfo constants such as Low, High or CF; each key holds one
     * value, and a later put replaces the earlier one.
     */
    private HashMap<SensorInfo, String> sensorReadingMap = new HashMap<>();

    public void setAvgVal(String mAvgVal) {
        this.mAvgVal = mAvgVal;
    }

    public void setMaxVal(String mMaxVal) {
        this.mMaxVal = mMaxVal;
    }

    public void setMinVal(String mMinVal) {
        this.mMinVal = mMinVal;
    }

    public void putSensorReadingIntoMap(SensorInfo key, String val) {
        sensorReadingMap.put(key, val);
    }

    public void putSensorReadingIntoMap(SensorInfo key, float val) {
        // Uses as many decimals as getDecimalPoint gives, so decimal point 2 and 7.5 store "7.50".
        // Locale.ENGLISH keeps a dot separator, so putFloatReading can parse the text back. A
        // negative decimal point builds an invalid pattern, and String.format throws.
        String format = "%.0" + getDecimalPoint() + "f";
        String realReading = String.format(Locale.ENGLISH, format, val);
        sensorReadingMap.put(key, realReading);
    }

    @Override
    public String getAvgVal() {
        return mAvgVal;
    }

    @Override
    public String getMaxVal() {
        return mMaxVal;
    }

    @Override
    public String getMinVal() {
        return mMinVal;
    }

    private String mAvgVal;
    private String mMaxVal;
    private String mMinVal;

    public int getMeaGasIDx() {
        return mMeaGasIDx;
    }

    public void setMeaGasIDx(int meaGasIDx) {
        mMeaGasIDx = meaGasIDx;
    }

    public int getCalGasIDx() {
        return mCalGasIDx;
    }

    public void setCalGasIDx(int calGasIDx) {
        mCalGasIDx = calGasIDx;
    }

    @Override
    public int getDispUnitCode() {
        return mDispUnitCode;
    }

    public void setDispUnitCode(int dispUnitCode) {
        this.mDispUnitCode = dispUnitCode;
    }

    public int getRawUnitCode() {
        return mRawUnitCode;
    }

    public void setRawUnitCode(int rawUnitCode) {
        this.mRawUnitCode = rawUnitCode;
    }

    @Override
    public int getDecimalPoint() {
        return mDecimalPoint;
    }

    public void setDecimalPoint(int decimalPoint) {
        this.mDecimalPoint = decimalPoint;
    }

    public int getDevideFactor() {
        return mDevideFactor;
    }

    public void setDevideFactor(int devideFactor) {
        this.mDevideFactor = devideFactor;
    }

    public int getResInt() {
        return mResInt;
    }

    public void setResInt(int resInt) {
        this.mResInt = resInt;
    }

    public byte getResExp() {
        return mResExp;
    }

    public void setResExp(byte resExp) {
        this.mResExp = resExp;
    }

    @Override
    public short getSensorID() {
        return mSensorID;
    }

    public void setSensorID(short sensorID) {
        mSensorID = sensorID;
    }

    @Override
    public short getParaMask() {
        return mParaMask;
    }

    public void setParaMask(short paraMask) {
        mParaMask = paraMask;
    }

    public byte[] getSensorParamaskBytes() {
        return mSensorParamaskBytes;
    }

    public void setSensorParamaskBytes(byte[] sensorParamaskBytes) {
        mSensorParamaskBytes = sensorParamaskBytes;
    }

    @Override
    public String getSenSN() {
        return mSenSN;
    }

    public void setSenSN(String senSN) {
        mSenSN = senSN;
    }

    public void setCarlibTime(Date carlibTime) {
        mCarlibTime = carlibTime;
    }

    public void setBumpTime(Date bumpTime) {
        mBumpTime = bumpTime;
    }

    /**
     * True only for a data range of 0; any other value counts as signed.
     */
    public boolean isUnsigned() {
        return mDataRange == 0;
    }

    public void setMeasType(MeasType measType) {
        this.mMeasType = measType;
    }

    /**
     * Stored as text through String.valueOf; getMeaGasName2Show later parses it and reformats it
     * to two decimals.
     */
    public void setCf(float CF) {
        putSensorReadingIntoMap(SensorInfo.CF, String.valueOf(CF));
    }

    public void setDataLength(int dataLength) {
        mDataLength = dataLength;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public SignStatus getDataRange() {
        return SignStatus.fromValue(mDataRange);
    }

    public void setDataRange(int dataRange) {
        mDataRange = dataRange;
    }

    @Override
    public boolean isNeedDiscard(short sensorID) {
        // The motion and GPS checks use this object's stored ID, while the physical-sensor lookup
        // uses the sensorID argument.
        return isMotionSensor() || isGPSSensor() || GasSensor.fromPRGValue(sensorID).isPhysicalSensor();
    }

    @Override
    public String getSensorName() {
        String name;
        // Motion and GPS IDs get fixed names. Every other ID is named by GasSensor plus the
        // display unit in parentheses, taking Unit2's name even for an unknown code, unlike
        // getSensorUnit.
        if (mSensorID == 546) {
            name = "Motion";
        } else if (mSensorID == 291) {
            name = "GPS";
        } else {
            name = GasSensor.fromPRGValue(getSensorID()).getName() + "(" + Unit2.fromValue(getDispUnitCode()).getName() + ")";
        }
        return name;
    }

    @Override
    public boolean meaTypeHasMin() {
        // Delegates to the measure-type flags; setMeasType must come first, otherwise getMeasType
        // returns null and this throws NullPointerException.
        return getMeasType().hasMin();
    }

    @Override
    public boolean meaTypeHasAvg() {
        return getMeasType().hasAVG();
    }

    @Override
    public boolean meaTypeHasMax() {
        return getMeasType().hasMax();
    }

    @Override
    public boolean meaTypeHasReal() {
        return getMeasType().hasReal();
    }

    @Override
    public Sensor getSensorClass() {
        return GasSensor.fromPRGValue(mSensorID);
    }

    @Override
    public boolean isGPSSensor() {
        return getSensorID() == 291;
    }

    @Override
    public boolean isMotionSensor() {
        return getSensorID() == 546;
    }

    @Override
    public boolean shouldBeShowingOnUI() {
        // Uses the same lookup as getSensorClass; IDs that map to GasSensor.UNKNOWN are hidden.
        Sensor sensor = GasSensor.fromPRGValue(mSensorID);
        return sensor != GasSensor.UNKNOWN;
    }

    @Override
    public String getSensorUnit() {
        Unit2 unit2 = Unit2.fromValue(mDispUnitCode);
        // An unknown display-unit code gives an empty string rather than the UNKNOWN constant's
        // name.
        String unitName = "";
        if (unit2 != Unit2.UNKNOWN) {
            unitName = unit2.getName();
        }
        return unitName;
    }

    @Override
    public Date getCarlibTime() {
        return mCarlibTime;
    }

    @Override
    public Date getBumpTime() {
        return mBumpTime;
    }

    @Override
    public String getLowSensorReading() {
        return getSensorReadingMapVal(SensorInfo.Low);
    }

    @Override
    public HashMap<String, Float> getAlarmReadingMap() {
        // Builds a new map on each call with only LowLow, Low and High, keyed by the BitField
        // name; thresholds that were never stored are left out rather than mapped to null.
        HashMap<String, Float> alarmReadingMap = new HashMap<>();
        putFloatReading(alarmReadingMap, SensorInfo.LowLow);
        putFloatReading(alarmReadingMap, SensorInfo.Low);
        putFloatReading(alarmReadingMap, SensorInfo.High);
        return alarmReadingMap;
    }

    private void putFloatReading(HashMap<String, Float> alarmReadingMap, BitField key) {
        // Float.valueOf throws NumberFormatException if the stored text is not numeric, which only
        // the float overload of putSensorReadingIntoMap guarantees.
        String val = sensorReadingMap.get(key);
        if (val != null) {
            alarmReadingMap.put(key.getName(), Float.valueOf(val));
        }
    }

    @Override
    public String getHighSensorReading() {
        return getSensorReadingMapVal(SensorInfo.High);
    }

    @Override
    public String getLowLowSensorReading() {
        return getSensorReadingMapVal(SensorInfo.LowLow);
    }

    @Override
    public String getHighHighSensorReading() {
        return getSensorReadingMapVal(SensorInfo.HighHigh);
    }

    @Override
    public String getTWASensorReading() {
        return getSensorReadingMapVal(SensorInfo.TWA);
    }

    @Override
    public String getSTELSensorReading() {
        return getSensorReadingMapVal(SensorInfo.STEL);
    }

    @Override
    public String getSpan2SensorReading() {
        return getSensorReadingMapVal(SensorInfo.Span2);
    }

    @Override
    public String getSpanSensorReading() {
        return getSensorReadingMapVal(SensorInfo.Span);
    }

    @Override
    public String getOverRangeSensorReading() {
        return getSensorReadingMapVal(SensorInfo.OverRange);
    }

    @Override
    public String getSensorReadingMapVal(BitField bitField) {
        // A null field yields an empty string, while an absent key further down yields null.
        if (bitField == null) {
            return "";
        }
        // For the motion sensor, Low, High and OverRange hold alarm levels. The text is parsed,
        // truncated to int and mapped to an AlarmLevel name, so "2.0" becomes 2 and returns
        // "ManDown".
        if (mSensorID == GasSensor.MOTION.getPRGValue()) {
            // motion sensor alarm readings are stored as alarm level values
            if (bitField == SensorInfo.Low || bitField == SensorInfo.High || bitField == SensorInfo.OverRange) {
                float alarmVal;

                try {
                    // A missing key passes null to Float.valueOf, which throws; both that case and
                    // non-numeric text end in null.
                    alarmVal = Float.valueOf(sensorReadingMap.get(bitField));
                } catch (Exception e) {
                    return null;
                }
                // Levels outside 0 to 3 have no AlarmLevel and return null.
                AlarmLevel alarm = AlarmLevel.fromValue((int) alarmVal);
                if (alarm != null)
                    return alarm.getName();
                else
                    return null;
            } else {
                return sensorReadingMap.get(bitField);
            }
        } else {
            // An absent field returns null here, the same as a plain get would.
            if (sensorReadingMap.containsKey(bitField)) {
                return sensorReadingMap.get(bitField);
            } else {
                return null;
            }
        }
    }

    @Override
    public String getMeaGasName2Show() {
        String cf = sensorReadingMap.get(SensorInfo.CF);
        // Needs both the raw name bytes and a stored CF; if either is missing the result is "N/A".
        // A CF of 1.2 is stored as "1.2" and printed as "1.20", so the gas name gets "(1.20)"
        // appended.
        if (mMeaGasName != null && cf != null) {
            // Throws NumberFormatException if CF was stored through the String overload with
            // non-numeric text.
            float cfval = Float.parseFloat(cf);
            String cfPrinted = String.format(Locale.ENGLISH, "%.02f", cfval);
            String meaGasName = ByteUtils.bytesToString(mMeaGasName);

            meaGasName += "(" + cfPrinted + ")";
            return meaGasName;
        } else {
            return "N/A";
        }
    }

    @Override
    public String getMeasTypeFromByte() {
        // Joins the set flags in the fixed order Min, Avg, Max, Real, adding a semicolon only when
        // something precedes; 0x0B gives "Min;Avg;Real", and no flags give an empty string.
        StringBuffer mc = new StringBuffer();
        // If no measure type has been set this is null, and the first flag call throws
        // NullPointerException.
        MeasType meatype = getMeasType();
        if (meatype.hasMin()) {
            mc.append("Min");
        }
        if (meatype.hasAVG()) {
            if (mc.length() > 0) {
                mc.append(";");
            }
            mc.append("Avg");
        }
        if (meatype.hasMax()) {
            if (mc.length() > 0) {
                mc.append(";");
            }
            mc.append("Max");
        }
        if (meatype.hasReal()) {
            if (mc.length() > 0) {
                mc.append(";");
            }
            mc.append("Real");
        }
        return mc.toString();
    }
}
