/*
 * Holds one sensor's descriptive values as plain mutable fields: index, id, name, serial number,
 * unit id and unit name, an enabled flag, calibration and bump dates as text, and a nested
 * DataFormat that carries the encoding parameters of its readings. Nothing is validated on set,
 * and numeric fields default to zero and strings to null.
 */
package com.honeywell.his.ha.dc.sensor.model;

import java.io.Serializable;

public class SensorInfo implements Serializable {
    protected int mIndex;
    protected int mID;
    protected String mName;
    protected String mSN;
    /**
     * Starts as an empty DataFormat with every number zero, so getFormat returns non-null unless
     * setFormat(null) is called.
     */
    protected DataFormat mDataFormat = new DataFormat();
    protected int mUnitID;
    protected boolean mEnable;
    /**
     * Both dates are kept as unparsed text, so any format check happens wherever they are read.
     */
    protected String mCalDateStr;
    protected String mBumpDateStr;
    protected String mSensorUnitName;


    public boolean getEnable(){return mEnable;}

    public DataFormat getFormat(){return mDataFormat;}

    public int getId(){return mID;}

    public int getIndex(){return mIndex;}

    public String getName(){return mName;}

    public String getSN(){return mSN;}

    public int getUnitID(){return mUnitID;}

    public void setEnable(boolean enable){mEnable = enable;}

    public void setFormat(DataFormat format){mDataFormat = format;}

    public void setID(int id){mID = id;}

    public void setIndex(int index){mIndex = index;}

    public void setName(String name){mName = name;}

    public void setSN(String sn){mSN = sn;}

    public void setUnitID(int unitId){mUnitID = unitId;}

    public String getCalDateStr(){return mCalDateStr;}

    public void setCalDateStr(String calDateStr){mCalDateStr = calDateStr;}

    public String getBumpDateStr(){return mBumpDateStr;}

    public void setBumpDateStr(String bumpDateStr){mBumpDateStr = bumpDateStr;}

    public String getSensorUnitName(){return mSensorUnitName;}

    public void setSensorUnitName(String sensorUnitName){mSensorUnitName = sensorUnitName;}

    /**
     * Labels itself SensorParaInfo and leaves out the date strings and the unit name.
     */
    @Override
    public String toString() {
        return "SensorParaInfo{" +
                "mIndex=" + mIndex +
                ", mID=" + mID +
                ", mName='" + mName + '\'' +
                ", mSN='" + mSN + '\'' +
                ", mDataFormat=" + mDataFormat +
                ", mUnitID=" + mUnitID +
                ", mEnable=" + mEnable +
                '}';
    }

    /**
     * Encoding parameters for a sensor's values; every field is zero until set.
     */
    public static class DataFormat {
        private int dataLen;
        private int dataRange;
        private int decimalPoint;
        private byte dispUnitCode;
        private byte rawUnitCode;
        private int devideFactor;
        private short paramMask;
        private int extraA;
        private int extraB;

        public int getDataLen() {
            return dataLen;
        }

        public int getDataRange() {
            return dataRange;
        }

        public int getDecimalPoint() {
            return decimalPoint;
        }

        public int getDevideFactor() {
            return devideFactor;
        }

        public byte getDispUnitCode() {
            return dispUnitCode;
        }

        public short getParamMask() {
            return paramMask;
        }

        public int getExtraB() {
            return extraB;
        }

        public int getExtraA() {
            return extraA;
        }

        /**
         * Bit 7 of the mask is the enable flag. Example: mask 0x0085 gives 0x80, so true; mask
         * 0x0005 gives 0, so false. The short is sign-extended to int first, yet a negative mask
         * such as 0xFF80 still keeps bit 7 and tests true.
         */
        public boolean isParamEnabled() {
            return (paramMask & 0x80) > 0;
        }

        public void setDataLen(int dataLen) {
            this.dataLen = dataLen;
        }

        public void setDataRange(int dataRange) {
            this.dataRange = dataRange;
        }

        public void setDecimalPoint(int decimalPoint) {
            this.decimalPoint = decimalPoint;
        }

        public void setDevideFactor(int devideFactor) {
            this.devideFactor = devideFactor;
        }

        public void setDispUnitCode(byte dispUnitCode) {
            this.dispUnitCode = dispUnitCode;
        }

        public void setParamMask(short paramMask) {
            this.paramMask = paramMask;
        }

        public void setExtraB(int extraB) {
            this.extraB = extraB;
        }

        public void setExtraA(int extraA) {
            this.extraA = extraA;
        }

        /**
         * extraA and extraB are left out of the output.
         */
        @Override
        public String toString() {
            return "DataFormat{" +
                    "mDataLen=" + dataLen +
                    ", mDataRange=" + dataRange +
                    ", mDecimalPoint=" + decimalPoint +
                    ", mDispUnitCode=" + dispUnitCode +
                    ", mRawUnitCode=" + rawUnitCode +
                    ", mDevideFactor=" + devideFactor +
                    ", mParamMask=" + paramMask +
                    '}';
        }
    }


}
