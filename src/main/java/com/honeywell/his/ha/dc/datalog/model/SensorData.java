/*
 * Holds one sensor's datalog settings and readings. Setters fill scalar fields, a measurement-type
 * bit byte and a map from SensorReadingType to reading strings, and the SensorInfo getters turn
 * them into display text. Readings enter through putSensorReadingIntoMap or setCf and leave
 * through getSensorReadingMapVal, which the named reading getters build on, or directly through
 * getAlarmReadingMap and getMeaGasName2Show. The float overload rounds by the stored decimal
 * point, so setDecimalPoint must run first for that rounding to apply. When the sensor ID matches
 * GasSensorType.MOTION's value, the Low, High and OverRange entries hold a numeric status that is
 * returned as a SensorStatus name.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.util.ByteUtils;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SensorData implements Serializable, SensorInfo {

    /**
     * Fixed so that serialized instances keep decoding against the same id. Adding, removing or
     * retyping fields here or in MeasType changes what stored objects must match.
     */
    private static final long serialVersionUID = 26384085320L;

    private byte mResExp;

    private int mResInt;

    private int mDataLength;

    /**
     * A raw range code. isUnsigned treats 0 as unsigned, and getDataRange maps the code through
     * DataRange.fromValue.
     */
    private int mDataRange;

    private int mCalGasIDx;

    private String mAvgVal;

    private int mMeaGasIDx;

    /**
     * Raw name bytes that are turned into text only in getMeaGasName2Show, where null yields
     * "N/A".
     */
    private byte[] mMeaGasName;

    private int mDecimalPoint;

    private String mMinVal;

    private String mMaxVal;

    private int mRawUnitCode;

    private int mDispUnitCode;

    private int mDevideFactor;

    private short mSensorID;

    /**
     * Null until setMeasType is called. getMeasTypeFromByte and the meaTypeHas methods dereference
     * it, so it must be set before they run.
     */
    private MeasType mMeasType;

    private short mParaMask;

    private Date mCarlibTime;

    private Date mBumpTime;

    private String mSenSN;

    private byte[] mSensorParamaskBytes;

    /**
     * Values are strings. Float readings are stored pre-rounded with Locale.ENGLISH, so they use
     * '.' and can be parsed back with Float.valueOf in getAlarmReadingMap and in the motion-status
     * path. A later put for the same key replaces the earlier value.
     */
    private HashMap<SensorReadingType, String> sensorReadingMap = new HashMap<>();

    public byte getResExp() {
        return mResExp;
    }

    public void setResExp(final byte mResExp) {
        this.mResExp = mResExp;
    }

    public int getResInt() {
        return mResInt;
    }

    public void setResInt(final int mResInt) {
        this.mResInt = mResInt;
    }

    public int getDataLength() {
        return this.mDataLength;
    }

    public void setDataLength(final int mDataLength) {
        this.mDataLength = mDataLength;
    }

    public DataRange getDataRange() {
        return DataRange.fromValue(this.mDataRange);
    }

    public void setDataRange(final int mDataRange) {
        this.mDataRange = mDataRange;
    }

    public int getCalGasIDx() {
        return this.mCalGasIDx;
    }

    public void setCalGasIDx(final int mCalGasIDx) {
        this.mCalGasIDx = mCalGasIDx;
    }

    @Override
    public String getAvgVal() {
        return this.mAvgVal;
    }

    public void setAvgVal(final String mAvgVal) {
        this.mAvgVal = mAvgVal;
    }

    public int getMeaGasIDx() {
        return this.mMeaGasIDx;
    }

    public void setMeaGasIDx(final int mMeaGasIDx) {
        this.mMeaGasIDx = mMeaGasIDx;
    }

    @Override
    public int getDecimalPoint() {
        return this.mDecimalPoint;
    }

    public void setDecimalPoint(final int mDecimalPoint) {
        this.mDecimalPoint = mDecimalPoint;
    }

    @Override
    public String getMinVal() {
        return this.mMinVal;
    }

    public void setMinVal(final String mMinVal) {
        this.mMinVal = mMinVal;
    }

    @Override
    public String getMaxVal() {
        return this.mMaxVal;
    }

    public void setMaxVal(final String mMaxVal) {
        this.mMaxVal = mMaxVal;
    }

    public int getRawUnitCode() {
        return this.mRawUnitCode;
    }

    public void setRawUnitCode(final int mRawUnitCode) {
        this.mRawUnitCode = mRawUnitCode;
    }

    @Override
    public int getDispUnitCode() {
        return this.mDispUnitCode;
    }

    public void setDispUnitCode(final int mDispUnitCode) {
        this.mDispUnitCode = mDispUnitCode;
    }

    public int getDevideFactor() {
        return this.mDevideFactor;
    }

    public void setDevideFactor(final int mDevideFactor) {
        this.mDevideFactor = mDevideFactor;
    }

    @Override
    public short getSensorID() {
        return this.mSensorID;
    }

    public void setSensorID(final short mSensorID) {
        this.mSensorID = mSensorID;
    }

    public MeasType getMeasType() {
        return this.mMeasType;
    }

    @Override
    public short getParaMask() {
        return this.mParaMask;
    }

    public void setParaMask(final short mParaMask) {
        this.mParaMask = mParaMask;
    }

    public void setMeasType(final MeasType mMeasType) {
        this.mMeasType = mMeasType;
    }

    public void setMeaGasName(final byte[] mMeaGasName) {
        this.mMeaGasName = mMeaGasName;
    }

    @Override
    public Date getCarlibTime() {
        return this.mCarlibTime;
    }

    public void setCarlibTime(final Date mCarlibTime) {
        this.mCarlibTime = mCarlibTime;
    }

    @Override
    public Date getBumpTime() {
        return mBumpTime;
    }

    public void setBumpTime(final Date mBumpTime) {
        this.mBumpTime = mBumpTime;
    }

    @Override
    public String getSenSN() {
        return this.mSenSN;
    }

    public void setSenSN(final String mSenSN) {
        this.mSenSN = mSenSN;
    }

    public byte[] getSensorParamaskBytes() {
        return mSensorParamaskBytes;
    }

    public void setSensorParamaskBytes(final byte[] mSensorParamaskBytes) {
        this.mSensorParamaskBytes = mSensorParamaskBytes;
    }

    /**
     * Tests the raw code directly, without going through DataRange.
     */
    public boolean isUnsigned() {
        return this.mDataRange == 0;
    }

    public void putSensorReadingIntoMap(final SensorReadingType key, final String val) {
        sensorReadingMap.put(key, val);
    }

    /**
     * Builds a pattern from the decimal point. With decimal point 2 the pattern is "%.02f" and
     * 3.14159 is stored as "3.14"; with 0 the pattern is "%.00f" and "3" is stored. Locale.ENGLISH
     * keeps '.' as the separator whatever the device locale.
     */
    public void putSensorReadingIntoMap(final SensorReadingType key, final float val) {
        final StringBuilder patternBuilder = new StringBuilder();
        patternBuilder.append("%.0").append(getDecimalPoint()).append("f");
        sensorReadingMap.put(key, String.format(Locale.ENGLISH, patternBuilder.toString(), val));
    }

    /**
     * Stores the correction factor unrounded via String.valueOf, unlike the float overload.
     * getMeaGasName2Show rounds it to two places when it is shown.
     */
    public void setCf(final float cf) {
        putSensorReadingIntoMap(SensorReadingType.CF, String.valueOf(cf));
    }

    @Override
    public String getSTELSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.STEL);
    }

    @Override
    public String getHighSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.High);
    }

    @Override
    public String getLowSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.Low);
    }

    @Override
    public String getOverRangeSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.OverRange);
    }

    @Override
    public String getSpan2SensorReading() {
        return getSensorReadingMapVal(SensorReadingType.Span2);
    }

    @Override
    public String getSpanSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.Span);
    }

    @Override
    public String getTWASensorReading() {
        return getSensorReadingMapVal(SensorReadingType.TWA);
    }

    /**
     * A null key returns an empty string while an absent key returns null, so callers must handle
     * both. For a motion sensor, Low, High and OverRange values are parsed as floats, truncated to
     * int and mapped to a SensorStatus name. For example, a stored "2.0" becomes 2, which is
     * Worker_Down, and the method returns "ManDown". Other keys, and every key for other sensors,
     * return the stored string unchanged.
     */
    @Override
    public String getSensorReadingMapVal(final BitField key) {
        if (key == null) {
            return "";
        }
        if (mSensorID == GasSensorType.MOTION.getPRGValue()) {
            // motion sensors store a status code for Low, High and OverRange
            if (key == SensorReadingType.Low || key == SensorReadingType.High || key == SensorReadingType.OverRange) {

                float statusVal = 0f;
                try {
                    // Float.valueOf throws on a null entry as well as on non-numeric text, and
                    // both cases return null. A number outside 0 to 3 also ends in null, because
                    // fromValue finds no status.
                    statusVal = Float.valueOf(sensorReadingMap.get(key));
                } catch (Exception e) {
                    return null;
                }
                SensorStatus status = SensorStatus.fromValue((int) statusVal);
                if (status != null)
                    return status.getName();
                else
                    return null;
            } else
                return sensorReadingMap.get(key);
        }
        if (sensorReadingMap.containsKey(key)) {
            return sensorReadingMap.get(key);
        }
        return null;
    }


    @Override
    public String getMeasTypeFromByte() {
        // Lists the set flags in the fixed order Min, Avg, Max, Real, joined by ';'. A separator
        // is added only once something is already in the buffer. For example, type byte 0x0B (bits
        // 0, 1 and 3) gives "Min;Avg;Real", and 0 gives an empty string.
        final StringBuffer types = new StringBuffer();
        MeasType measType = this.getMeasType();
        if (measType.hasMin()) {
            types.append("Min");
        }
        if (measType.hasAVG()) {
            if (types.length() > 0) {
                types.append(";");
            }
            types.append("Avg");
        }
        if (measType.hasMax()) {
            if (types.length() > 0) {
                types.append(";");
            }
            types.append("Max");
        }
        if (measType.hasReal()) {
            if (types.length() > 0) {
                types.append(";");
            }
            types.append("Real");
        }
        return types.toString();
    }

    @Override
    public boolean meaTypeHasMin() {
        return this.getMeasType().hasMin();
    }

    @Override
    public boolean meaTypeHasAvg() {
        return this.getMeasType().hasAVG();
    }

    @Override
    public boolean meaTypeHasMax() {
        return this.getMeasType().hasMax();
    }

    @Override
    public boolean meaTypeHasReal() {
        return this.getMeasType().hasReal();
    }

    /**
     * Two fixed IDs get literal names. Every other ID is shown as the GasSensorType name with the
     * display unit name in parentheses.
     */
    @Override
    public String getSensorName() {
        if (mSensorID == 546) {
            return "Motion";
        } else if (mSensorID == 291) {
            return "GPS";
        } else {
            return GasSensorType.fromPRGValue(this.getSensorID()).getName() + "("
                    + MeasureUnit.fromValue(this.getDispUnitCode()).getName() + ")";
        }
    }

    /**
     * Uses the same ID as the GPS branch of getSensorName.
     */
    @Override
    public boolean isGPSSensor() {
        return getSensorID() == 291;
    }

    @Override
    public boolean isMotionSensor() {
        return getSensorID() == 546;
    }

    @Override
    public Sensor getSensorClass() {
        return GasSensorType.fromPRGValue(this.getSensorID());
    }

    /**
     * Visibility depends only on the sensor class resolved from the ID, not on any stored reading.
     */
    @Override
    public boolean shouldBeShowingOnUI() {
        return GasSensorType.isGasSensor(getSensorClass());
    }

    @Override
    public boolean isNeedDiscard(short sensorId) {
        return isGPSSensor() || isGPSSensor() || GasSensorType.fromPRGValue(sensorId).isPhysicalSensor();
    }


    @Override
    public String getSensorUnit() {
        // An unmatched display unit code gives an empty string instead of the UNKNOWN constant's
        // name.
        MeasureUnit measureUnit = MeasureUnit.fromValue(mDispUnitCode);
        return measureUnit != MeasureUnit.UNKNOWN ? measureUnit.getName() : "";
    }

    @Override
    public String getLowLowSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.LowLow);
    }

    @Override
    public String getHighHighSensorReading() {
        return getSensorReadingMapVal(SensorReadingType.HighHigh);
    }


    /**
     * Copies one reading under its short name. An absent reading is skipped, but a stored value
     * that is not a number makes Float.valueOf throw NumberFormatException out of
     * getAlarmReadingMap.
     */
    private void addAlarmReading(HashMap<String, Float> map, BitField key) {
        String val = sensorReadingMap.get(key);
        if (val == null)
            return;
        map.put(key.getName(), Float.valueOf(val));
    }

    /**
     * Collects only LowLow, Low and High, under the keys "LowLow", "Low" and "High". A new map is
     * built on each call, so changing it does not touch this object. For a motion sensor these
     * entries are the raw status numbers, not the names that getSensorReadingMapVal returns.
     */
    @Override
    public HashMap<String, Float> getAlarmReadingMap() {
        HashMap<String, Float> map = new HashMap<>();
        addAlarmReading(map, SensorReadingType.LowLow);
        addAlarmReading(map, SensorReadingType.Low);
        addAlarmReading(map, SensorReadingType.High);
        return map;
    }

    @Override
    public String getMeaGasName2Show(){
        // Needs both the gas name bytes and a CF reading, otherwise the result is "N/A". CF is
        // reparsed and printed with two decimals, so a stored "1.5" becomes "1.50", and this
        // appears in parentheses after the decoded name.
        String val = sensorReadingMap.get(SensorReadingType.CF);
        if (mMeaGasName==null|| val ==null)
            return "N/A";
        else {
            float f = Float.parseFloat(val);
            String s = String.format(Locale.ENGLISH,"%.02f",f);
            return ByteUtils.bytesToString(mMeaGasName)+"("+s+")";
        }
    }

    /**
     * Wraps the measurement-type byte, where bits 0 to 3 flag Min, Avg, Max and Real. No query
     * reads the higher bits.
     */
    public static class MeasType implements Serializable {
        private static final long serialVersionUID = 352541635363L;
        private byte mMeasTypeValue;

        public MeasType(final byte mMeasTypeValue) {
            this.mMeasTypeValue = mMeasTypeValue;
        }

        /**
         * Counts the four flag bits, giving 0 to 4; 0x0B gives 3.
         */
        public int getMeasTypeCount() {
            int returnVal = 0;
            if (hasMin()) {
                returnVal++;
            }
            if (hasAVG()) {
                returnVal++;
            }
            if (hasMax()) {
                returnVal++;
            }
            if (hasReal()) {
                returnVal++;
            }
            return returnVal;
        }

        /**
         * Average
         */
        public boolean hasAVG() {
            // Shifting a negative byte sign-extends, but the mask keeps only the tested bit, so a
            // byte with bit 7 set still decodes correctly.
            return ((byte) (this.mMeasTypeValue >> 1) & 1) == 1;
        }

        /**
         * Max
         */
        public boolean hasMax() {
            return ((byte) (this.mMeasTypeValue >> 2) & 1) == 1;
        }

        /**
         * Min
         */
        public boolean hasMin() {
            return ((byte) (this.mMeasTypeValue >> 0) & 1) == 1;
        }

        /**
         * Real
         */
        public boolean hasReal() {
            return ((byte) (this.mMeasTypeValue >> 3) & 1) == 1;
        }

    }

}
