/*
 * Decodes a 172-byte calibration reference record and turns it into a CalReading for the setup
 * view. The constructor moves one running offset through fixed-width fields. It fills two GasInfo
 * objects (calibration gas and measured gas), a CalGasParams block and a CalSettings block that
 * holds the timestamp. toSetupView reads these objects back and formats the factor, the offset
 * value and the integer levels. formatValue depends on the sensor type, subtype, unit code and
 * decimal count decoded in the same pass.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.CalReading;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.e.d.numeric.DecimalRounder;
import com.honeywell.his.ha.dc.c.device.model.Unit2;

import java.util.Date;
import java.util.Locale;

public class CalReferenceParsedInfo {

    private GasInfo mCalGas;
    private GasInfo mMeasGas;
    private CalGasParams mParams;
    private CalSettings mExtraInfo;
    private int index;

    public CalReferenceParsedInfo(byte[] data, int index) {
        // For null or any other length all decoding is skipped, leaving mCalGas, mMeasGas, mParams
        // and mExtraInfo null. toSetupView on such an instance throws NullPointerException.
        if (data != null && data.length == 172) {
            setIndex(index);
            int offset = 0;
            setRecordId(ByteUtils.bytesToInt(data, offset, true));

            offset += 4;
            // Only two bytes are read for the time, but the offset advances by four, so the
            // revision byte sits at offset 8 and the flag byte at 9.
            setTimeSeconds(ByteUtils.bytesToUnsignedShort(data, offset, true));

            offset += 4;
            setRevision(data[offset]);
            offset += 1;
            setFlagByte(data[offset]);
            offset += 1;
            setRawHeader(ByteUtils.subBytes(data, offset, 10));

            offset += 10;
            GasInfo calGas = new GasInfo();
            // The type byte is signed, so 0xC8 becomes -56 in the int field. The next byte is
            // skipped and the index is read at offset 22. The measured gas repeats this shape at
            // offsets 24-27.
            calGas.setIgtType(data[offset]);
            offset+=2;
            calGas.setIgtIndex(ByteUtils.bytesToUnsignedShort(data,offset,true));
            setCalGas(calGas);

            offset+=2;
            GasInfo measGas = new GasInfo();
            measGas.setIgtType(data[offset]);
            offset+=2;
            measGas.setIgtIndex(ByteUtils.bytesToUnsignedShort(data,offset,true));
            setMeasGas(measGas);

            offset+=2;
            CalGasParams params = new CalGasParams();
            // The parameter block starts at offset 28. After five single bytes and the seven
            // skipped bytes, reserved6 is read at offset 41.
            params.setTypeCode(data[offset]);
            offset+=1;
            params.setReserved3(data[offset]);
            offset+=1;
            params.setReserved7(data[offset]);
            offset+=1;
            params.setReserved2(data[offset]);
            offset+=1;
            params.setReserved1(data[offset]);
            offset+=1;
            offset+=7; //skip next 7 bytes
            params.setReserved5(data[offset]);
            offset+=1;
            byte reserved6 = data[offset];
            params.setReserved6(reserved6);
            // Bits 7-5 of reserved6 give the sensor type and bits 4-2 give the subtype. The mask
            // removes the sign extension that >>> brings in for a negative byte. For 0xB4 (1011
            // 0100), both come out as 5.
            byte sensorType = (byte) (reserved6 >>> 5 & 0b111);
            byte sensorSubType = (byte) (reserved6 >>> 2 & 0b111);
            params.setSensorType(sensorType);
            params.setSensorSubtype(sensorSubType);
            offset+=1;
            offset+=3; //skip next 3 bytes
            // unitCode is at offset 45 and decimals at 46. The byte at 47 is skipped, which puts
            // the factor float at 48 and the offset value at 52.
            byte unitCode = data[offset];
            offset+=1;
            byte decimals = data[offset];
            offset+=2;

            float factor = ByteUtils.bytesToFloat(data,offset);
            params.setFactor(factor);
            offset+=4;
            // no unit code: fall back to unit 1 and derive the decimals from the sensor type
            if (unitCode == 0){
                decimals = (byte) (sensorType * -1);
                unitCode = 1;
            }
            // Only the magnitude is kept, so decimals of -3 and 3 both give a count of 3. In the
            // fallback, a sensor type of 3 gives -3 and therefore a count of 3.
            byte decimalCount = decimals < 0 ? (byte) (-decimals) : decimals;
            params.setUnitCode(unitCode);
            params.setDecimalCount(decimalCount);

            float offsetVal = ByteUtils.bytesToFloat(data,offset);
            params.setOffsetValue(offsetVal);
            offset+=4;

            // Ten four-byte ints fill offsets 56-95 in the order A, B, C, D, reserved8, E, F,
            // reserved4, G, H. Moving any of these reads shifts every level after it.
            params.setLevelA(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelB(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelC(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelD(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setReserved8(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelE(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelF(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setReserved4(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelG(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            params.setLevelH(ByteUtils.bytesToInt(data,offset,true));
            offset+=4;
            setParams(params);
            // levelH ends at offset 96. Skipping nine bytes puts the status byte at 105 and the
            // record length at 106-107.
            offset+=9; //skip next 9 bytes
            setStatus(data[offset]);
            offset+=1;
            setRecordLength(ByteUtils.bytesToUnsignedShort(data,offset,true));

            offset+=2;
            setSerial(ByteUtils.bytesToInt(data,offset,true));

            offset+=2;
            setChecksum(ByteUtils.bytesToInt(data,offset,true));

            offset+=2;
            CalSettings extraInfo = new CalSettings();
            // CalSettings starts at offset 112. One byte after the status byte is skipped, so the
            // timestamp takes offsets 114-119.
            extraInfo.setStatusByte(data[offset]);

            offset+=2;
            TimeStamp ts = new TimeStamp(ByteUtils.subBytes(data,offset,6));

            offset+=6;
            extraInfo.setTimeStamp(ts);
            // range is at offset 120, the gain code at 124 and the temperature at 126. Then come
            // three gains from 128, three coefficients from 140 and the count at 152.
            extraInfo.setRange(ByteUtils.bytesToInt(data,offset,true));

            offset+=4;
            extraInfo.setGainCode(ByteUtils.bytesToShort(data,offset,true));
            offset+=2;
            extraInfo.setTemperature(ByteUtils.bytesToShort(data,offset,true));

            offset+=2;
            int[] gains = new int[3];
            for (int i = 0; i < 3; i++) {
                gains[i] = ByteUtils.bytesToInt(data,offset,true);
                offset+=4;
            }
            extraInfo.setGains(gains);

            int[] coefficients = new int[3];
            for (int i = 0; i < 3; i++) {
                coefficients[i] = ByteUtils.bytesToInt(data,offset,true);
                offset+=4;
            }
            extraInfo.setCoefficients(coefficients);

            extraInfo.setCount(ByteUtils.bytesToInt(data,offset,true));

            offset+=4;
            // offset is read as a short at 156 but four bytes are stepped over, so the three
            // factors fill 160-171.
            extraInfo.setOffset(ByteUtils.bytesToShort(data,offset,true));

            offset+=4;
            int[] factors = new int[3];
            for (int i = 0; i < 3; i++) {
                factors[i] = ByteUtils.bytesToInt(data,offset,true);
                offset+=4;
            }
            extraInfo.setFactors(factors);

            setExtraInfo(extraInfo);
            // A complete walk logs 172, which equals the accepted length. Any other value means a
            // field width above no longer adds up.
            Log.d(Log.LogLevel.ERROR,"kkkk", "CalReferenceParsedInfo: offset:"+offset);

        }
    }

    /**
     * The calibration gas type and index fill refLow and refHigh, and the measured gas fills
     * calLow and calHigh. Levels reach the view fields out of letter order: B goes to code, A to
     * version, F to note and E to comment. This mapping, not the names, decides what each field
     * shows.
     */
    public CalReading toSetupView() {
        CalReading reading = new CalReading();
        reading.setIndex(index);
        reading.setRefLow(mCalGas.getIgtType());
        reading.setRefHigh(mCalGas.getIgtIndex());
        reading.setCalLow(mMeasGas.getIgtType());
        reading.setCalHigh(mMeasGas.getIgtIndex());
        TimeStamp ts = mExtraInfo.getTimeStamp();
        // Date's deprecated constructor counts years from 1900 and months from zero, and builds
        // the date in the default time zone. TimeStamp has already shifted the raw bytes to match.
        Date date = new Date(ts.getYear(), ts.getMonth(), ts.getDay(), ts.getHour(), ts.getMinute(), ts.getSecond());
        reading.setTimestamp(date);
        String gasName = Unit2.fromValue(mParams.getTypeCode()).getName();
        // The factor is printed with decimalCount places and followed by the gas name. For
        // example, 1.5 with a count of 2 gives "1.50 " plus the name. Locale.ENGLISH keeps the
        // decimal separator a dot, and the offset value always gets two places.
        reading.setName(String.format(Locale.ENGLISH, "%."+mParams.getDecimalCount()+"f", mParams.getFactor())+" "+gasName);
        reading.setUnit(String.format(Locale.ENGLISH,"%.2f",mParams.getOffsetValue()));
        reading.setCode(formatValue(mParams.getLevelB()));
        reading.setVersion(formatValue(mParams.getLevelA()));
        reading.setStatus(formatValue(mParams.getLevelC()));
        reading.setDescription(formatValue(mParams.getLevelD()));
        reading.setNote(formatValue(mParams.getLevelF()));
        reading.setComment(formatValue(mParams.getLevelE()));
        // A zero levelG or levelH shows the field_na string instead of a formatted zero.
        reading.setDetail(mParams.getLevelG() == 0?MCSApplication.getInstance().getString(R.string.field_na):formatValue(mParams.getLevelG()));
        reading.setExtra(mParams.getLevelH() == 0?MCSApplication.getInstance().getString(R.string.field_na):formatValue(mParams.getLevelH()));
        return reading;
    }

    /**
     * Every level uses the same subtype, type, unit code and decimal count from mParams, so all
     * levels of one record share one format.
     */
    private String formatValue(int number) {
        return DecimalRounder.format(number,mParams.getSensorSubtype(),mParams.getSensorType(),mParams.getUnitCode(),mParams.getDecimalCount());
    }

    public void setRecordId(int recordId) {

    }

    public void setRevision(byte revision) {

    }

    public void setTimeSeconds(int timeSeconds) {

    }

    public void setFlagByte(byte flagByte) {

    }

    public void setRawHeader(byte[] rawHeader) {

    }

    public void setCalGas(GasInfo gas) {
        this.mCalGas = gas;
    }

    public void setMeasGas(GasInfo gas) {
        this.mMeasGas = gas;
    }

    public void setStatus(byte status) {

    }

    public void setRecordLength(int recordLength) {

    }

    public void setSerial(int serial) {

    }

    public void setChecksum(int checksum) {

    }

    public void setParams(CalGasParams params) {
        this.mParams = params;
    }

    public void setExtraInfo(CalSettings settings) {
        this.mExtraInfo = settings;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "CalReferenceParsedInfo{" +
                "mCalGas=" + mCalGas +
                ", mMeasGas=" + mMeasGas +
                '}';
    }

    /**
     * A gas type and index pair, decoded from four bytes of the record.
     */
    public static class GasInfo {

        private int mIGTType;
        private int mIGTIndex;

        public int getIgtIndex() {
            return mIGTIndex;
        }

        public int getIgtType() {
            return mIGTType;
        }

        public void setIgtIndex(int igtIndex) {

            this.mIGTIndex = igtIndex;
        }

        public void setIgtType(int igtType) {
            this.mIGTType = igtType;
        }

        @Override
        public String toString() {
            return "Gas{" +
                    "mIGTType=" + mIGTType +
                    ", mIGTIndex=" + mIGTIndex +
                    '}';
        }
    }

    // getters and setters
    public static class CalGasParams {
        /**
         * typeCode picks the gas name through Unit2 in toSetupView. sensorType, sensorSubtype,
         * unitCode and decimalCount feed DecimalRounder for every level.
         */
        private byte typeCode;
        private byte sensorType;
        private byte sensorSubtype;
        private byte unitCode;
        private byte decimalCount;
        private float factor;
        private float offsetValue;
        private int levelA;
        private int levelB;
        private int levelC;
        private int levelD;
        private int levelE;
        private int levelF;
        private int levelG;
        private int levelH;

        public void setLevelD(int levelD) {
            this.levelD = levelD;
        }

        public void setDecimalCount(byte decimalCount) {
            this.decimalCount = decimalCount;
        }

        public void setUnitCode(byte unitCode) {
            this.unitCode = unitCode;
        }

        public void setLevelE(int levelE) {
            this.levelE = levelE;
        }

        public void setLevelG(int levelG) {
            this.levelG = levelG;
        }

        public void setLevelH(int levelH) {
            this.levelH = levelH;
        }

        public void setLevelF(int levelF) {
            this.levelF = levelF;
        }

        public void setReserved1(byte reserved1) {

        }

        public void setReserved2(byte reserved2) {

        }

        public void setReserved3(byte reserved3) {
        }

        public void setReserved4(int reserved4) {
        }

        public void setReserved5(byte reserved5) {
        }

        public void setReserved6(byte reserved6) {
        }

        public void setReserved7(byte reserved7) {
        }

        public void setReserved8(int reserved8) {
        }

        public void setTypeCode(byte typeCode) {
            this.typeCode = typeCode;
        }

        public byte getSensorType() {
            return sensorType;
        }

        public byte getSensorSubtype() {
            return sensorSubtype;
        }

        public int getLevelC() {
            return levelC;
        }

        public float getOffsetValue() {
            return offsetValue;
        }

        public float getFactor() {
            return factor;
        }

        public int getLevelB() {
            return levelB;
        }

        public int getLevelA() {
            return levelA;
        }

        public int getLevelD() {
            return levelD;
        }

        public byte getDecimalCount() {
            return decimalCount;
        }

        public byte getUnitCode() {
            return unitCode;
        }

        public int getLevelE() {
            return levelE;
        }

        public int getLevelG() {
            return levelG;
        }

        public int getLevelH() {
            return levelH;
        }

        public int getLevelF() {
            return levelF;
        }

        public byte getTypeCode() {
            return typeCode;
        }

        public void setSensorType(byte sensorType) {
            this.sensorType = sensorType;
        }

        public void setSensorSubtype(byte sensorSubtype) {
            this.sensorSubtype = sensorSubtype;
        }

        public void setLevelC(int levelC) {
            this.levelC = levelC;
        }

        public void setOffsetValue(float offsetValue) {
            this.offsetValue = offsetValue;
        }

        public void setFactor(float factor) {
            this.factor = factor;
        }

        public void setLevelB(int levelB) {
            this.levelB = levelB;
        }

        public void setLevelA(int levelA) {
            this.levelA = levelA;
        }
    }

    /**
     * toSetupView reads only the timestamp from this block.
     */
    public static class CalSettings {

        private TimeStamp timeStamp;

        public void setStatusByte(byte statusByte) {

        }

        public TimeStamp getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(TimeStamp timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setRange(int range) {

        }

        public void setGainCode(short gainCode) {

        }

        public void setTemperature(short temperature) {

        }

        public void setGains(int[] gains) {

        }

        public void setCoefficients(int[] coefficients) {

        }

        public void setCount(int count) {

        }

        public void setOffset(short offset) {

        }

        public void setFactors(int[] factors) {

        }
    }

    /**
     * Converts six bytes (year, month, day, hour, minute, second) into the values Date's
     * deprecated constructor expects.
     */
    public static class TimeStamp {
        private int year,month,day,hour,minute,second;
        public TimeStamp(byte[] data) {
            if (data != null && data.length == 6) {
                year = data[0]+100;
            }
            // These reads sit outside the length check, so data must hold at least six bytes even
            // when year stays 0. The month moves from 1-based to 0-based, so a byte of 1 becomes
            // 0.
            month = data[1]-1;
            day = data[2];
            hour = data[3];
            minute = data[4];
            second = data[5];
        }

        public int getDay() {
            return day;
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        public int getMonth() {
            return month;
        }

        public int getSecond() {
            return second;
        }

        public int getYear() {
            return year;
        }
    }
}
