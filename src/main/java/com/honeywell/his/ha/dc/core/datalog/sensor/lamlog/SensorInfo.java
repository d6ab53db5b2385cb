/*
 * Holds the decoded description of one logged sensor: its ID, serial number, scaling and unit
 * codes, measurement-type flags, calibration and bump dates, and a map of readings keyed by
 * measurement type. Setters fill the fields, and putSensorReadingIntoMap stores readings as text,
 * either as given or formatted with the current decimal-point count, so setDecimalPoint must come
 * before float readings are stored. Getters turn this state into display text: a sensor name with
 * its unit suffix, a gas name with its correction factor, a semicolon-joined list of measurement
 * kinds, and alarm limits. For the motion sensor type, the Low, High and OverRange readings are
 * read back as alarm codes and translated through AlarmType.
 */
package com.honeywell.his.ha.dc.core.datalog.sensor.lamlog;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.DataRange;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SensorInfo implements Serializable, com.honeywell.his.ha.dc.c.c.datalog.SensorInfo {
    private static final long serialVersionUID = 26384085320L;
    private short mSensorID;
    private String mSenSN;
    private byte[] mSensorParamaskBytes;
    private short mParaMask;
    private int mCalGasIDx;
    /**
     * Raw data-range code; isUnsigned treats 0 as unsigned, and getDataRange converts it on each
     * call.
     */
    private int mDataRange;
    private int mDevideFactor;
    private int mResInt;
    private byte mResExp;
    private byte[] mMeaGasName;
    private int mMeaGasIDx;
    private int mDataLength;
    /**
     * Bit flags for which measurement kinds are recorded; it stays null until setMeasType is
     * called, and every measurement-kind getter dereferences it.
     */
    private MeasType mMeasType;
    private String mMaxVal;
    private String mMinVal;
    private String mAvgVal;
    private int mDispUnitCode;
    private int mRawUnitCode;
    /**
     * Number of digits after the decimal point used when float readings are formatted into the
     * reading map.
     */
    private int mDecimalPoint;
    private Date mBumpTime;
    private Date mCarlibTime;
    private boolean isSimple;
    /**
     * Readings stored as text and keyed by measurement type; the CF entry holds the correction
     * factor that getMeaGasName2Show reads.
     */
    private HashMap<MeasurementType, String> sensorReadingMap = new HashMap();

    /**
     * Decodes only the low four bits of one byte: bit 0 is Min, bit 1 Avg, bit 2 Max and bit 3
     * Real. Higher bits are ignored, so the sign extension of a negative byte does not change the
     * result.
     */
    public static class MeasType implements Serializable {
        private static final long serialVersionUID = 352541635363L;
        private byte mMeasTypeValue;

        public MeasType(byte measTypeValue) {
            this.mMeasTypeValue = measTypeValue;
        }

        public boolean hasMin() {
            return (mMeasTypeValue >> 0 & 0x1) == 0x1;
        }

        public boolean hasAVG() {
            return (mMeasTypeValue >> 1 & 0x1) == 0x1;
        }

        public boolean hasMax() {
            return (mMeasTypeValue >> 2 & 0x1) == 0x1;
        }

        public boolean hasReal() {
            return (mMeasTypeValue >> 3 & 0x1) == 0x1;
        }

        /**
         * Counts the set flags among the four bits; for example 0x0B (binary 1011) sets Min, Avg
         * and Real, giving 3.
         */
        public int getMeasTypeCount() {
            int ret = 0;

            if (hasMin()) {
                ret++;
            }

            if (hasAVG()) {
                ret++;
            }

            if (hasMax()) {
                ret++;
            }

            if (hasReal()) {
                ret++;
            }

            return ret;
        }
    }

    /**
     * Hidden when the ID's type is SensorType.UNKNOWN or when SensorType.isBattery reports a
     * battery ID.
     */
    @Override
    /**
     * 是否作用于界面，即是否需要显示在界面上
     */
    public boolean shouldBeShowingOnUI() {
        boolean unknownType = getSensorClass() == SensorType.UNKNOWN;
        boolean isBattery = SensorType.isBattery(mSensorID);
        return !unknownType && !isBattery;
    }

    @Override
    public String getSensorName() {
        // IDs 546 and 291 get fixed names. Any other ID takes its SensorType name, followed by the
        // display unit in parentheses only when Unit2 recognizes the unit code: a name N with unit
        // U gives "N(U)", and N alone when the unit is unknown.
        String show = "";
        if (mSensorID == 546) {
            show = "Motion";
        } else if (mSensorID == 291) {
            show = "GPS";
        }  else {
            Unit2 sensorUnit = Unit2.fromValue(getDispUnitCode());
            String unitSuffix = sensorUnit != Unit2.UNKNOWN ? "(" + sensorUnit.getName() + ")" : "";

            SensorType sensorType = SensorType.fromPRGValue(getSensorID());
            String sensorName = sensorType.getName();
            show = sensorName + unitSuffix;
        }
        return show;
    }

    @Override
    public String getSensorUnit() {
        // Returns an empty string, not null, when the display unit code is not recognized.
        Unit2 sensorUnit = Unit2.fromValue(getDispUnitCode());
        return sensorUnit != Unit2.UNKNOWN ? sensorUnit.getName() : "" ;
    }

    // -- 获取SensorType枚举的相关信息

    @Override
    public Sensor getSensorClass() {
        // Looks the type up from the ID on every call; shouldBeShowingOnUI compares this result
        // against SensorType.UNKNOWN.
        return SensorType.fromPRGValue(mSensorID);
    }

    @Override
    public String getSensorReadingMapVal(BitField limit) {
        // Motion sensors store alarm states as numeric codes for these limits
        if (mSensorID == SensorType.MOTION_3.getPRGValue()&&
                (limit == MeasurementType.Low||limit == MeasurementType.High||
                        limit == MeasurementType.OverRange)) {
            // The stored text is parsed as a float, truncated to an int and mapped to an alarm
            // name: "2.0" gives 2, which is Worker_Down, shown as "ManDown". A missing entry or
            // non-numeric text makes the parse throw and yields null, as does a code outside 0 to
            // 3.
            AlarmType alarmType;
            try {
                float reading = Float.valueOf(sensorReadingMap.get(limit));
                alarmType = AlarmType.fromValue((int) reading);
            } catch (Exception e) {
                return null;
            }
            return alarmType != null ? alarmType.getName() : null;
        }else{
            // Other limits, and every limit of other sensors, return the stored text unchanged, or
            // null when nothing was stored.
            if (sensorReadingMap.containsKey(limit)) {
                return sensorReadingMap.get(limit);
            } else {
                return null;
            }
        }

    }

    /**
     * Each of these accessors passes one fixed measurement type to getSensorReadingMapVal; only
     * Low, High and OverRange receive the motion alarm-code translation.
     */
    @Override
    public String getSpanSensorReading() {
        return getSensorReadingMapVal(MeasurementType.Span);
    }

    @Override
    public String getSpan2SensorReading() {
        return getSensorReadingMapVal(MeasurementType.Span2);
    }

    @Override
    public String getHighHighSensorReading() {
        return getSensorReadingMapVal(MeasurementType.HighHigh);
    }

    @Override
    public String getTWASensorReading() {
        return getSensorReadingMapVal(MeasurementType.TWA);
    }

    @Override
    public String getOverRangeSensorReading() {
        return getSensorReadingMapVal(MeasurementType.OverRange);
    }

    @Override
    public String getHighSensorReading() {
        return getSensorReadingMapVal(MeasurementType.High);
    }

    @Override
    public String getLowSensorReading() {
        return getSensorReadingMapVal(MeasurementType.Low);
    }

    @Override
    public String getSTELSensorReading() {
        return getSensorReadingMapVal(MeasurementType.STEL);
    }

    @Override
    public String getLowLowSensorReading(){
        return getSensorReadingMapVal(MeasurementType.LowLow);
    }

    @Override
    public HashMap<String, Float> getAlarmReadingMap() {
        // Collects only LowLow, Low and High, keyed by their names and only where a value was
        // stored. Values are read straight from the map, so the motion alarm-code translation does
        // not apply here.
        HashMap<String, Float> readings = new HashMap<String, Float>();
        MeasurementType[] alarmArray = new MeasurementType[]{MeasurementType.LowLow,MeasurementType.Low,MeasurementType.High};
        for (MeasurementType limit : alarmArray) {
            putFloatReading(readings, limit);
        }
        return readings;
    }

    @Override
    public String getMeaGasName2Show() {
        String cf = sensorReadingMap.get(MeasurementType.CF);

        // Returns "N/A" unless both the gas-name bytes and a CF reading are present.
        if (mMeaGasName == null || cf == null) {
            return "N/A";
        }
        // Non-numeric CF text makes parseFloat throw NumberFormatException.
        float cfValue = Float.parseFloat(cf);
        // The integer literal 02 equals 2, so the pattern is "%.2f" and a CF of "1.5" renders as
        // "1.50".
        String digit = String.format(Locale.ENGLISH,  "%." + 02 + "f", cfValue);
        String gasName = ByteUtils.bytesToString(mMeaGasName);
        return gasName + "(" + digit + ")";
    }

    @Override
    public String getMeasTypeFromByte() {
        // Joins the set flags in the fixed order Min, Avg, Max, Real, with ";" only between items:
        // flags 0x0B give "Min;Avg;Real", and no flags give an empty string. It needs setMeasType
        // to have been called first.
        StringBuffer sb = new StringBuffer();
        MeasType mt = getMeasType();

        if (mt.hasMin()) {
            sb.append("Min");
        }

        if (mt.hasAVG()) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append("Avg");
        }

        if (mt.hasMax()) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append("Max");
        }

        if (mt.hasReal()) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append("Real");
        }

        return sb.toString();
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
    public boolean isNeedDiscard(short sensorID) {
        return isGPSSensor() || isGPSSensor() || SensorType.fromPRGValue(sensorID).isPhysicalSensor();
    }

    private void putFloatReading(HashMap<String, Float> readings, BitField bit) {
        // Absent readings are skipped; present text must parse as a float, or Float.valueOf throws
        // NumberFormatException.
        String sensorReadingVal = sensorReadingMap.get(bit);
        if (sensorReadingVal!=null){
            readings.put(bit.getName(), Float.valueOf(sensorReadingVal));
        }
    }

    public void putSensorReadingIntoMap(MeasurementType readingEnum, String value) {
        sensorReadingMap.put(readingEnum, value);
    }

    public void putSensorReadingIntoMap(MeasurementType readingEnum, float value) {
        // Builds "%.0" plus the decimal count, so 2 gives "%.02f" (precision 2, so 3.14159 becomes
        // "3.14") and 0 gives "%.00f" (giving "3").
        String format = "%.0" + getDecimalPoint() + "f";
        String formatted = String.format(Locale.ENGLISH,  format, value);
        sensorReadingMap.put(readingEnum, formatted);
    }

    public void setCf(float value) {
        // Stored through String.valueOf, so 1.5f becomes "1.5", the form that getMeaGasName2Show
        // later parses.
        this.putSensorReadingIntoMap(MeasurementType.CF, String.valueOf(value));
    }

    public boolean isSimple() {
        return isSimple;
    }

    public void setSimple(boolean simple) {
        isSimple = simple;
    }

    /**
     * True only when the raw data-range code is exactly 0.
     */
    public boolean isUnsigned() {
        return this.mDataRange == 0;
    }

    /**
     * These four delegate to MeasType and throw NullPointerException if no measurement type has
     * been set.
     */
    @Override
    public boolean meaTypeHasReal() {
        return getMeasType().hasReal();
    }

    @Override
    public boolean meaTypeHasMin() {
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
    public short getParaMask() {
        return mParaMask;
    }

    public void setParaMask(short s) {
        this.mParaMask = s;
    }

    @Override
    public short getSensorID() {
        return mSensorID;
    }

    public void setSensorID(short sensorID) {
        this.mSensorID = sensorID;
    }

    @Override
    public String getSenSN() {
        return mSenSN;
    }

    public void setSenSN(String mSenSN) {
        this.mSenSN = mSenSN;
    }

    public int getCalGasIDx() {
        return mCalGasIDx;
    }

    public void setCalGasIDx(int mCalGasIDx) {
        this.mCalGasIDx = mCalGasIDx;
    }

    public DataRange getDataRange() {
        return DataRange.fromValue(this.mDataRange);
    }

    public void setDataRange(int mDataRange) {
        this.mDataRange = mDataRange;
    }

    public int getDevideFactor() {
        return mDevideFactor;
    }

    public void setDevideFactor(int mDevideFactor) {
        this.mDevideFactor = mDevideFactor;
    }

    public int getResInt() {
        return mResInt;
    }

    public void setResInt(int mResInt) {
        this.mResInt = mResInt;
    }

    public byte getResExp() {
        return mResExp;
    }

    public void setResExp(byte mResExp) {
        this.mResExp = mResExp;
    }

    public int getMeaGasIDx() {
        return mMeaGasIDx;
    }

    public void setMeaGasIDx(int mMeaGasIDx) {
        this.mMeaGasIDx = mMeaGasIDx;
    }

    /**
     * Keeps a reference to the passed array; getMeaGasName2Show converts it to text with
     * ByteUtils.bytesToString on each call.
     */
    public void setMeaGasName(byte[] mMeaGasName) {
        this.mMeaGasName = mMeaGasName;
    }

    public int getDataLength() {
        return mDataLength;
    }

    public void setDataLength(int mDataLength) {
        this.mDataLength = mDataLength;
    }

    public MeasType getMeasType() {
        return mMeasType;
    }

    public void setMeasType(MeasType mMeasType) {
        this.mMeasType = mMeasType;
    }

    @Override
    public String getMaxVal() {
        return mMaxVal;
    }

    public void setMaxVal(String mMaxVal) {
        this.mMaxVal = mMaxVal;
    }

    @Override
    public String getMinVal() {
        return mMinVal;
    }

    public void setMinVal(String mMinVal) {
        this.mMinVal = mMinVal;
    }

    @Override
    public String getAvgVal() {
        return mAvgVal;
    }

    public void setAvgVal(String mAvgVal) {
        this.mAvgVal = mAvgVal;
    }

    @Override
    public int getDispUnitCode() {
        return mDispUnitCode;
    }

    public void setDispUnitCode(int mDispUnitCode) {
        this.mDispUnitCode = mDispUnitCode;
    }

    public int getRawUnitCode() {
        return mRawUnitCode;
    }

    public void setRawUnitCode(int mRawUnitCode) {
        this.mRawUnitCode = mRawUnitCode;
    }

    @Override
    public int getDecimalPoint() {
        return mDecimalPoint;
    }

    public void setDecimalPoint(int mDecimalPoint) {
        this.mDecimalPoint = mDecimalPoint;
    }

    @Override
    public Date getBumpTime() {
        return mBumpTime;
    }

    public void setBumpTime(Date mBumpTime) {
        this.mBumpTime = mBumpTime;
    }

    @Override
    public Date getCarlibTime() {
        return mCarlibTime;
    }

    public void setCarlibTime(Date mCarlibTime) {
        this.mCarlibTime = mCarlibTime;
    }

    /**
     * Returns the stored array reference, so callers and this object share the same bytes.
     */
    public byte[] getSensorParamaskBytes() {
        return mSensorParamaskBytes;
    }

    public void setSensorParamaskBytes(byte[] mSensorParamaskBytes) {
        this.mSensorParamaskBytes = mSensorParamaskBytes;
    }

    @Override
    public String toString() {
        // The class part is looked up from the ID when this is called rather than read from a
        // field.
        return "LAMSensorInfo{"
                + "mSensorID="
                + mSensorID
                + ", mSenSN='"
                + mSenSN
                + '\''
                + ", mSenClass='"
                + getSensorClass()
                + '\''
                + '}';
    }
}
