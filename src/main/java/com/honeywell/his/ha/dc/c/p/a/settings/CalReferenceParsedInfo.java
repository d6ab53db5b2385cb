/*
 * Decodes one fixed-layout calibration reference record from a byte array and turns it into a
 * CalReading for display. The constructor walks the array with a running offset and fills two
 * GasIdentity objects, a GasSettings object and a RecordHeader that holds a DateTime. toViewItem
 * reads those objects back and formats the numeric settings through formatValue, so it needs a
 * record that passed the constructor's length check. The nested classes are plain holders filled
 * by the constructor.
 */
package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.CalReading;
import com.honeywell.his.ha.dc.c.d.sensor.GasUnit;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.e.d.numeric.DecimalRounder;

import java.util.Date;
import java.util.Locale;

/**
 * Holds the parts of a record that toViewItem reads; each object field stays null when the
 * constructor skips parsing.
 */
public class CalReferenceParsedInfo {
    /**
     * Gas identity read from bytes 24 to 27 of the record; its type and index fill the reference
     * low and high values of the view item.
     */
    private GasIdentity calGas;
    private int recordIndex;
    /**
     * Gas identity read from bytes 28 to 31; its type and index fill the calibration low and high
     * values.
     */
    private GasIdentity measGas;
    /**
     * Settings decoded from bytes 32 to 99; formatValue and toViewItem depend on its range, mode,
     * index and level.
     */
    private GasSettings settings;
    /**
     * Header whose time becomes the view item's timestamp.
     */
    private RecordHeader header;

    /**
     * Formats a raw value with the range, mode, index and level of the gas settings.
     */
    private String formatValue(int value){
        // Needs settings to be non-null; otherwise a NullPointerException is raised here, which
        // toViewItem catches.
        return DecimalRounder.format(value, settings.getRange(),settings.getMode(),settings.getIndex(),settings.getLevel());
    }


    /**
     * convert the {@link CalReferenceParsedInfo} to the {@link CalReading} view item 
     * @return the {@link CalReading}
     */
    public CalReading toViewItem() {
        CalReading item = new CalReading();
        // Any exception, such as the NullPointerException raised when the constructor skipped a
        // null or short array, is caught below, so the caller gets an item filled only up to the
        // failing setter.
        try {
            item.setIndex(recordIndex);
            // The calibration gas type and index go into the reference fields, and the measured
            // gas goes into the calibration fields.
            item.setRefLow(calGas.getType());
            item.setRefHigh(calGas.getIndex());
            item.setCalLow(measGas.getType());
            item.setCalHigh(measGas.getIndex());
            DateTime time = header.getTime();
            // java.util.Date counts years from 1900 and months from 0, which DateTime has already
            // adjusted for: a stored year byte y arrives as y + 100 and a stored month m as m - 1.
            item.setTimestamp(new Date(time.getYear(), time.getMonth(), time.getDay(),
                time.getHour(), time.getMinute(), time.getSecond()));
            // GasUnit.fromValue maps the settings type byte to a unit, and that unit's name is
            // appended to the start value.
            String name = GasUnit.fromValue(settings.getType()).getName();

            // The level sets the number of decimals, so level 2 and a start value of 1.5 give 1.50
            // followed by a space and the unit name; Locale.ENGLISH keeps the decimal point a dot
            // whatever the device locale.
            String startValue = String.format(Locale.ENGLISH ,"%."+settings.getLevel()+"f", settings.getStartValue()) + " "
                + name;
            item.setName(startValue);

            // The scale always shows two decimals, so 0.5 becomes 0.50.
            item.setUnit(String.format(Locale.ENGLISH, "%.2f", settings.getScale()));
            item.setCode(formatValue(settings.getHighLimit()));
            item.setVersion(formatValue(settings.getLowLimit()));
            item.setStatus(formatValue(settings.getZeroOffset()));
            item.setDescription(formatValue(settings.getSpanValue()));
            item.setNote(formatValue(settings.getPeakValue()));
            item.setComment(formatValue(settings.getDelayTime()));
            // A zero average or maximum shows the lbl_n_a string resource instead of a formatted
            // number.
            item.setDetail(
                settings.getAverageValue() == 0 ? MCSApplication.getInstance().getString(R.string.lbl_n_a)
                    : formatValue(settings.getAverageValue()));
            item.setExtra(
                settings.getMaxValue() == 0 ? MCSApplication.getInstance().getString(R.string.lbl_n_a)
                    : formatValue(settings.getMaxValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Parses a calibration reference record.
     * 
     * @param data parsed data
     * @param index index of the record
     */
    public CalReferenceParsedInfo(byte[] data , int index) {
        // A null record, or one shorter than the 180 bytes read below, is not parsed at all, so
        // every field stays null or 0.
        if (data != null && data.length >= 180) {
            setRecordIndex(index);
            // The offset advances by each field's slot width, which can be wider than the bytes
            // read, so the steps must keep this order for later fields to land on their positions.
            int offset = 0;
            setId(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setId(data[offset]);
            offset += 1;
            // byte not read
            offset += 1;
            setModelCode(ByteUtils.toUnsignedShort(data, offset, true));
            offset += 2;
            setVersion(data[offset]);
            offset += 1;
            // Only a byte equal to 1 counts as enabled; any other value gives false.
            setFlagEnabled(data[offset] == 1 ? true : false);
            offset += 1;
            setStatus(data[offset]);
            offset += 1;
            setMode(data[offset]);
            offset += 1;
            // The twelve bytes from offset 12 to 23 form the label.
            setLabel(ByteUtils.subArray(data, offset, 12));
            offset += 12;
            // The calibration gas type is the single byte at 24; byte 25 is skipped and the index
            // is an unsigned 16-bit value at 26.
            GasIdentity ref = new GasIdentity();
            // The type byte widens to int with its sign, so 0xF0 is stored as -16.
            ref.setType(data[offset]);
            offset += 2;
            ref.setIndex(ByteUtils.toUnsignedShort(data, offset, true));
            offset += 2;
            setCalGas(ref);
            // The measured gas uses the same layout four bytes further on: type at 28, index at
            // 30.
            GasIdentity meas = new GasIdentity();
            meas.setType(data[offset]);
            offset += 2;
            meas.setIndex(ByteUtils.toUnsignedShort(data, offset, true));
            offset += 2;
            setMeasGas(meas);
            // Settings start at 32, where type, flag, serial code and ratio are single bytes at 32
            // to 35.
            GasSettings setting = new GasSettings();
            setting.setType(data[offset]);
            offset += 1;
            setting.setFlagA(data[offset]);
            offset += 1;
            setting.setSerialCode(data[offset]);
            offset += 1;
            setting.setRatio(data[offset]);
            offset += 1;
            // The baseline sits at 36 in an eight-byte slot, which puts the marker at 44.
            setting.setBaseline(ByteUtils.toInt(data, offset, false));
            offset += 8;
            setting.setMarker(data[offset]);
            offset += 1;
            // The channel byte at 45 is kept so that mode and range can be derived from it below.
            byte channel = data[offset];
            setting.setChannel(channel);
            offset += 1;
            setting.setGroup(data[offset]);
            offset += 1;
            // the channel byte carries the mode in bits 5-7 and the range in bits 2-4
            byte mode = (byte) ((channel >>> 5) & 0x07);
            setting.setMode(mode);
            setting.setRange((byte) ((channel >>> 2) & 0x07));
            // The two bytes after the group, at 47 and 48, are skipped; the point index is at 49,
            // the level at 50 and the policy at 51.
            offset += 2;
            byte pointIndex = data[offset];
            offset += 1;
            byte level = data[offset];
            offset += 1;
            setting.setPolicy(data[offset]);
            offset += 1;
            // The start value is a float at 52, and the scale is a float at 56.
            setting.setStartValue(ByteUtils.toFloat(data, offset));
            offset += 4;
            // a zero index falls back to 1, with the level taken from the mode
            if (pointIndex == 0) {
                pointIndex = 1;
                // Because mode is 0 to 7, this gives a level from 0 to -7; for example a zero
                // index with mode 3 yields index 1 and level -3, which the next line turns into 3.
                level = (byte) (mode * -1);
            }
            // The level is made non-negative because toViewItem uses it as the count of decimals
            // in a format pattern; a stored level of -2 becomes 2.
            level = level < 0 ? (byte) (0 - level) : level;
            setting.setIndex(pointIndex);
            setting.setLevel(level);
            setting.setScale(ByteUtils.toFloat(data, offset));
            offset += 4;
            // Ten consecutive four-byte integers follow from 60 to 99: low and high limit, zero
            // offset, span, aux, delay, peak, span max, average and maximum.
            setting.setLowLimit(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setHighLimit(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setZeroOffset(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setSpanValue(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setAuxValue(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setDelayTime(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setPeakValue(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setSpanMax(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setAverageValue(ByteUtils.toInt(data, offset, true));
            offset += 4;
            setting.setMaxValue(ByteUtils.toInt(data, offset, true));
            offset += 4;
            // The settings are complete here; the eight bytes from 100 are then skipped, so the
            // sample time is read at 108.
            setSettings(setting);
            offset += 8;
            setSampleTime(ByteUtils.toUnsignedShort(data, offset, true));
            offset += 2;
            // The low and high limits are read at 110 and 112, each advancing the offset by two;
            // two more bytes are skipped before the header flags at 116.
            setLowLimit(ByteUtils.toInt(data, offset, true));
            offset += 2;
            setHighLimit(ByteUtils.toInt(data, offset, true));
            offset += 2;
            offset += 2;
            // The header flags take a two-byte slot at 116, and the six time bytes start at 118.
            RecordHeader recordHeader = new RecordHeader();
            recordHeader.setFlags(data[offset]);
            offset += 2;
            /**
             * (U8int) Year: Year
             * (U8int) Month: Month
             * (U8int) Day: Day
             * (U8int) Hour: Hour
             * (U8int) Minute: Minute
             * (U8int) Second: Second
             */
            recordHeader.setTime(new DateTime(ByteUtils.subArray(data, offset, 6)));
            offset += 6;
            // The record id is at 124, followed by codeC and codeB as 16-bit values at 128 and
            // 130, and by three-integer ranges at 132 and 144.
            recordHeader.setRecordId(ByteUtils.toInt(data, offset, true));
            offset += 4;
            recordHeader.setCodeC(ByteUtils.toShort(data, offset, true));
            offset += 2;
            recordHeader.setCodeB(ByteUtils.toShort(data, offset, true));
            offset += 2;
            recordHeader.setRangeC(new int[] {ByteUtils.toInt(data, offset, true),
                ByteUtils.toInt(data, offset+4, true),ByteUtils.toInt(data, offset+8, true)});
            offset += 12;
            recordHeader.setRangeB(new int[] {ByteUtils.toInt(data, offset, true),
                ByteUtils.toInt(data, offset+4, true),ByteUtils.toInt(data, offset+8, true)});
            offset += 12;
            // The sample count is at 156; codeA at 160 gets a four-byte slot, which puts rangeA at
            // 164 to 175.
            recordHeader.setSampleCount(ByteUtils.toInt(data, offset, true));
            offset += 4;
            recordHeader.setCodeA(ByteUtils.toShort(data, offset, true));
            offset += 4;
            recordHeader.setRangeA(new int[] {ByteUtils.toInt(data, offset, true),
                ByteUtils.toInt(data, offset+4, true),ByteUtils.toInt(data, offset+8, true)});
            offset += 12;
            // The header is only set here, so toViewItem's time lookup depends on parsing reaching
            // this point.
            setHeader(recordHeader);
            Log.d(Log.LogLevel.ERROR, "kkkk", "CalReferenceParsedInfo: offset:"+ offset);
            // The offset is 176 here, the last position the length check has to cover.
            setLength(ByteUtils.toInt(data, offset, false));

        }
    }

    public void setCalGas(GasIdentity ref) {
        calGas = ref;
    }

    public void setLength(int length) {
    }

    public void setFlagEnabled(boolean b) {

    }

    public void setMode(byte mode) {
    }

    public void setVersion(byte ver) {
    }

    public void setModelCode(int model) {
    }

    public void setId(int id) {
    }

    public void setLabel(byte[] label) {
    }

    public void setRecordIndex(int recordIndex) {
        this.recordIndex = recordIndex;
    }

    public void setMeasGas(GasIdentity measGas) {
        this.measGas = measGas;
    }

    public void setSettings(GasSettings settings) {
        this.settings = settings;
    }

    public void setLowLimit(int lowlimit) {

    }

    public void setHighLimit(int highlimit) {

    }

    public void setStatus(byte status) {
    }

    public void setSampleTime(int sampleTime) {
    }

    public void setHeader(RecordHeader header) {
        this.header = header;
    }

    /**
     * Prints only the two gas identities, each through GasIdentity.toString.
     */
    @Override
    public String toString() {
        return "CalReferenceParsedInfo{" +
                "mCalGas=" + calGas +
                ", mMeasGas=" + measGas +
                '}';
    }

    /**
     * Of the header values parsed, only the time is stored, and toViewItem reads it back.
     */
    public static class RecordHeader {
        private DateTime time;

        public DateTime getTime() {
            return time;
        }

        public void setTime(DateTime time) {
            this.time = time;
        }

        public void setCodeA(short codea) {

        }

        public void setCodeB(short codeb) {

        }

        public void setCodeC(short codec) {

        }

        public void setRangeA(int[] rangea) {

        }

        public void setRangeB(int[] rangeb) {

        }

        public void setRangeC(int[] rangec) {

        }

        public void setFlags(byte flags) {

        }

        public void setRecordId(int record) {

        }

        public void setSampleCount(int count) {

        }


    }

    /**
     * Time fields are already shifted for java.util.Date: the year counts from 1900 and the month
     * counts from 0.
     */
    public static class DateTime {

        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;
        private int second;

        /**
         * Expects six bytes in the order year, month, day, hour, minute, second.
         */
        public DateTime(byte[] time) {
            if (time != null && time.length == 6) {
                // Adding 100 to the stored byte gives a year relative to 1900, placing two-digit
                // years in the 2000s; the year stays 0 when the array is not exactly six bytes
                // long.
                year = time[0] + 100;
            }
            // Shifts the month from 1-based to the 0-based numbering Date uses, so a stored 1
            // becomes 0.
            month = time[1] - 1;
            day = time[2];
            hour = time[3];
            minute = time[4];
            second = time[5];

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

    /**
     * Type and index of one gas, both widened from record bytes; toViewItem copies them to the
     * view item unchanged.
     */
    public static class GasIdentity {

        private int type;
        private int index;

        public int getIndex() {
            return index;
        }

        public int getType() {
            return type;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Gas{" +
                    "mIGTType=" + type +
                    ", mIGTIndex=" + index +
                    '}';
        }
    }
    /**
     * Holds the decoded settings used to format the view item; any value that is never set stays
     * 0.
     */
    public static class GasSettings {
        private byte type;
        /**
         * 0 to 7, taken from bits 2-4 of the channel byte.
         */
        private byte range;
        private float scale;
        private float startValue;
        private int lowLimit;
        private int highLimit;
        private int zeroOffset;
        private int spanValue;
        /**
         * 0 to 7, taken from bits 5-7 of the channel byte.
         */
        private byte mode;
        /**
         * Never 0 after parsing, because a stored zero is replaced by 1.
         */
        private byte index;
        /**
         * Number of decimals used for the start value and passed to DecimalRounder.
         */
        private byte level;
        private int delayTime;
        private int peakValue;
        private int averageValue;
        private int maxValue;
        public void setSpanValue(int spanValue) {
            this.spanValue = spanValue;
        }

        public void setLevel(byte level) {
            this.level = level;
        }

        public void setIndex(byte index) {
            this.index = index;
        }

        public void setDelayTime(int delayTime) {
            this.delayTime = delayTime;
        }

        public void setAverageValue(int averageValue) {
            this.averageValue = averageValue;
        }

        public void setMaxValue(int maxValue) {
            this.maxValue = maxValue;
        }

        public void setPeakValue(int peakValue) {
            this.peakValue = peakValue;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public byte getMode() {
            return mode;
        }

        public byte getRange() {
            return range;
        }

        public int getZeroOffset() {
            return zeroOffset;
        }

        public float getScale() {
            return scale;
        }

        public float getStartValue() {
            return startValue;
        }

        public int getHighLimit() {
            return highLimit;
        }

        public int getLowLimit() {
            return lowLimit;
        }

        public int getSpanValue() {
            return spanValue;
        }

        public byte getLevel() {
            return level;
        }

        public byte getIndex() {
            return index;
        }

        public int getDelayTime() {
            return delayTime;
        }

        public int getPeakValue() {
            return peakValue;
        }

        public int getMaxValue() {
            return maxValue;
        }
        public int getAverageValue() {
            return averageValue;
        }
        public byte getType() {
            return type;
        }

        public void setRatio(byte ratio) {

        }

        public void setPolicy(byte policy) {

        }

        public void setFlagA(byte flagA) {

        }

        public void setBaseline(int baseline) {

        }

        public void setAuxValue(int auxValue) {

        }

        public void setSpanMax(int spanMaxValue) {

        }

        public void setGroup(byte group) {

        }

        public void setChannel(byte channel) {

        }

        public void setMarker(byte marker) {

        }

        public void setSerialCode(byte serialCode) {

        }

        public void setRange(byte range) {
            this.range = range;
        }

        public void setMode(byte mode) {
            this.mode = mode;
        }

        public void setZeroOffset(int zeroOffset) {
            this.zeroOffset = zeroOffset;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setStartValue(float startValue) {
            this.startValue = startValue;
        }

        public void setHighLimit(int highLimit) {
            this.highLimit = highLimit;
        }

        public void setLowLimit(int lowLimit) {
            this.lowLimit = lowLimit;
        }
    }
}
