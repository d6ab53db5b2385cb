/*
 * Decodes one sensor record from a fixed 128-byte block and derives display values from it.
 * parseData reads the block in order into the fields. It also turns the ten 4-byte measurement
 * values into formatted strings and stores them in a map keyed by measurement type. The second
 * data-format byte gives the divide factor and decimal places used for that formatting. The
 * parameter mask decides which readings getSensorReadingMapVal and the has* checks expose. Last
 * bump and calibration dates plus day intervals give due dates and days left, and the last two
 * serial-number characters give the start of the warranty.
 */
package com.honeywell.his.ha.dc.c.n.c.report;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.app.SensorInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LamSensor implements SensorInfo, Serializable {
    /**
     * Serialized instances only deserialize against a class with this same value, so changing it
     * breaks reading stored objects.
     */
    private static final long serialVersionUID = 1234567898L;
    /**
     * Filled only by parseData, with strings formatted at parse time; later setter calls do not
     * refresh these entries.
     */
    private HashMap<MeasurementType, String> sensorReadingMap = new HashMap<MeasurementType, String>();
    private byte[] reserve = new byte[14];
    /**
     * Null when no last bump is recorded (see setmLastBump); this makes the bump due date null and
     * the due strings "NA".
     */
    private Date mLastBump;
    private Date mLastCali;
    private byte mSenID;
    private byte mSubID;
    private String mName;
    private byte mDspUnitCode;
    private byte mRawUnitCode;
    private String mSerialNumber;
    private byte mDataFmt1;
    /**
     * Bits 5-7 give the decimal places and bits 2-4 the divide factor for every formatted
     * measurement value.
     */
    private byte mDataFmt2;
    /**
     * Only the bits kept by the mask in getmParaMask are ever tested.
     */
    private byte[] mParaMask = new byte[2];
    private byte mDataLen;
    private byte mCalType;
    private byte mResInt;
    private byte mResExp;
    private byte[] mSpan = new byte[4];
    private byte[] mSpanH = new byte[4];
    private byte[] mLow = new byte[4];
    private byte[] mHigh = new byte[4];
    private byte[] mDrift = new byte[4];
    private byte[] mOvrRange = new byte[4];
    private byte[] mOvrLoad = new byte[4];
    private byte[] mSTEL = new byte[4];
    private byte[] mTWA = new byte[4];
    private byte[] mCF = new byte[4];
    private byte[] mReserved = new byte[4];
    /**
     * Two bytes holding the bump interval in days; a value of 0 means no bump due date is
     * computed.
     */
    private byte[] mBumpIntrv = new byte[2];
    private byte[] mCaliIntrv = new byte[2];
    private byte[] mWarranty = new byte[2];
    private byte mProdYear;
    private byte mProdMonth;
    private byte mProdDay;
    private byte mInstallIdx;
    private byte[] mWarmupTime = new byte[2];
    private byte[] mFreshCalTime = new byte[2];
    private byte[] mSpanCalTime = new byte[2];
    private byte[] mZeroCalTime = new byte[2];
    private byte[] mSpanHCalTime = new byte[2];
    private byte[] mBumpTime = new byte[2];

    /**
     * The result is positive when the due date lies ahead, 0 on the same calendar day and negative
     * once it has passed; callers turn negatives into "0".
     */
    private long daysUntil(Date dueDate) {
        Date today = new Date();
        // Both dates are cut back to local midnight so that the time of day does not count. The
        // division result is rounded, so a span one daylight-saving hour short of whole days
        // still counts them all.
        today = new Date(today.getYear(), today.getMonth(), today.getDate());
        dueDate = new Date(dueDate.getYear(), dueDate.getMonth(), dueDate.getDate());
        return Math.round((dueDate.getTime() - today.getTime()) / 86400000d);
    }

    /**
     * Calendar.add carries into month and year, so 20 days after the 25th of a 31-day month lands
     * on the 14th of the next month.
     */
    private Date addDays(Date date, int days) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    /**
     * Shifts the masked 16-bit mask right by bit and tests the lowest bit, so bit 3 of 0x0008 is
     * set and any bit the mask clears reads as false.
     */
    private boolean isParaMaskBitSet(int bit) {
        return ((getmParaMask() >>> bit) & 1) == 1;
    }

    /**
     * Days left until the bump test is due, as text. For example, a last bump 10 days ago with a
     * 30-day interval gives "20".
     */
    public String getBumpTestDueIn() {
        if (getBumpTestDueOnDate() == null) return BumpResult.NA.getName();

        long daysLeft = daysUntil(getBumpTestDueOnDate());
        // An overdue test shows "0" rather than a negative count.
        if (daysLeft <= 0) return String.valueOf(0);

        return String.valueOf(daysLeft);
    }

    @Override
    public Date getBumpTestDueOnDate() {
        // Either a missing last-bump date or a zero interval means there is no due date.
        if ((getmLastBump() == null) || (getmBumpIntrv() == 0)) {
            return null;
        }

        return addDays(getmLastBump(), getmBumpIntrv());
    }

    @Override
    public String getBumpTestDueOnString() {
        if (getBumpTestDueOnDate() == null) {
            return BumpResult.NA.getName();
        }

        return DateUtils.format("MMM dd yyyy", getBumpTestDueOnDate());
    }

    @Override
    public String getDisPlayName() {
        return mName;
    }

    /**
     * The divide factor and decimal places come from mDataFmt2, so that byte must be set before
     * any 4-byte value is formatted. Rounding adds 0.5 and floors, so raw -12345 with divide
     * factor 1 gives -1234.5 + 0.5 = -1234, not -1235.
     */
    public String getFloatFromDataFmt(byte[] bytes) {
        double devideFactor = Math.pow(10, getmDevideFactor());
        double decimalPoint = Math.pow(10, getmDecimalPoint());
        // Divides the signed raw value by 10^divide factor, rounds by adding 0.5 and flooring,
        // then places the decimal point. For example, raw 12345 with divide factor 1 gives 1234.5
        // + 0.5 = 1235, and decimal point 2 gives "12.35".
        int value = (int) Math.floor((ByteUtils.readSigned(bytes, 0, true) / devideFactor) + 0.5);

        // The scaled integer is divided by 10 to the decimal-place count and printed with that
        // many decimals; decimal places 0 leaves the integer unchanged.
        return FormatUtil.formatFloat((float)(value / decimalPoint), getmDecimalPoint());
    }

    /**
     * Same rules as getBumpTestDueIn, but uses the last calibration date and the calibration
     * interval.
     */
    public String getNextCaliDueIn() {
        if (getNextCaliDueOnDate() == null) return BumpResult.NA.getName();

        long daysLeft = daysUntil(getNextCaliDueOnDate());
        if (daysLeft <= 0) return String.valueOf(0);

        return String.valueOf(daysLeft);
    }

    @Override
    public Date getNextCaliDueOnDate() {
        // No calibration date or a zero calibration interval gives no due date, and the string
        // getters then show "NA".
        if ((getmLastCali() == null) || (getmCaliIntrv() == 0)) {
            return null;
        }

        return addDays(getmLastCali(), getmCaliIntrv());
    }

    @Override
    public String getNextCaliDueOnString() {
        if (getNextCaliDueOnDate() == null) {
            return BumpResult.NA.getName();
        }

        return DateUtils.format("MMM dd yyyy", getNextCaliDueOnDate());
    }

    public byte[] getReserve() {
        return reserve;
    }

    /**
     * Places sensor ID and sub ID in a two-byte array in that order and reads it back as one
     * short.
     */
    public short getSensorPRGValue() {
        byte[] bytes = new byte[] {getmSenID(), getmSubID()};
        return ByteUtils.readShort(bytes, 0, true);
    }

    /**
     * Returns null for a null field or when the field's bit is clear in the parameter mask, even
     * if the map holds a string for it.
     */
    @Override
    public String getSensorReadingMapVal(BitField bitField) {
        if (bitField == null) return null;

        // The bit number comes from the field itself, so the mask gates each reading separately.
        if (isParaMaskBitSet(bitField.getBit())) {
            return sensorReadingMap.get(bitField);
        }

        return null;
    }

    /**
     * Checks isWarrantyAvailable first, so an unrecognised year or month code gives "NA" instead
     * of a date built from -1 codes.
     */
    public String getWarrantyExpiresIn() {
        if (!isWarrantyAvailable()) {
            return BumpResult.NA.getName();
        }

        Date expDate = getWarrantyExpiresOnDate();
        if (expDate == null) {
            return BumpResult.NA.getName();
        }

        // Like the bump and calibration counts, days past the expiry date are shown as "0".
        long daysLeft = daysUntil(expDate);
        if (daysLeft <= 0) return String.valueOf(0);

        return String.valueOf(daysLeft);
    }

    @Override
    public Date getWarrantyExpiresOnDate() {
        // Needs at least two characters, because the year and month codes are read from the end of
        // the serial number.
        if (StringUtil.isEmpty(mSerialNumber) || mSerialNumber.length() < 2) {
            return null;
        }

        // The last two serial number characters encode the production year and month
        char yearDigit = mSerialNumber.charAt(mSerialNumber.length() - 2);
        char montDigit = mSerialNumber.charAt(mSerialNumber.length() - 1);

        // The two codes feed the Date(year, month, day) constructor. For example, a serial ending
        // "A3" gives year 120 and month 2, so the start is the first day of month index 2 of year
        // 120.
        int year = yearCodeToNumber(yearDigit);
        int month = monthCodeToNumber(montDigit);
        Date startDate = new Date(year, month, 1);

        // The warranty field is a count of days added to that start.
        return addDays(startDate, getmWarranty());
    }

    /**
     * Returns "NA" unless both codes are recognised; otherwise the expiry date is formatted as
     * month, day, year.
     */
    public String getWarrantyExpiresOnString() {
        if (!isWarrantyAvailable()) {
            return BumpResult.NA.getName();
        }

        return DateUtils.format("MMM dd yyyy", getWarrantyExpiresOnDate());
    }

    /**
     * Reads the two interval bytes as an int; a result of 0 turns off the bump due date.
     */
    public int getmBumpIntrv() {
        return ByteUtils.readInt(mBumpIntrv, 0, true);
    }

    public byte[] getmBumpTime() {
        return mBumpTime;
    }

    public String getmCF() {
        return getFloatFromDataFmt(mCF);
    }

    public byte getmCalType() {
        return mCalType;
    }

    public int getmCaliIntrv() {
        return ByteUtils.readInt(mCaliIntrv, 0, true);
    }

    public byte getmDataFmt1() {
        return mDataFmt1;
    }

    public byte getmDataFmt2() {
        return mDataFmt2;
    }

    public byte getmDataLen() {
        return mDataLen;
    }

    @Override
    public int getmDecimalPoint() {
        // Masking with 0xFF stops sign extension, so a byte such as 0xC6 shifts to 6 instead of a
        // large negative value.
        int value = getmDataFmt2() & 0xFF;

        // The top three bits give 0 to 7 decimal places. For example, 0x46 >>> 5 = 2.
        return value >>> 5;
    }

    public int getmDevideFactor() {
        int value = getmDataFmt2() & 0xFF;

        // 28 is 0b11100, so bits 2-4 give a factor of 0 to 7. For example, 0x46 & 28 = 4, and 4
        // >>> 2 = 1.
        return (value & 28) >>> 2;
    }

    public String getmDrift() {
        return getFloatFromDataFmt(mDrift);
    }

    @Override
    public byte getmDspUnitCode() {
        return mDspUnitCode;
    }

    public byte[] getmFreshCalTime() {
        return mFreshCalTime;
    }

    public String getmHigh() {
        return getFloatFromDataFmt(mHigh);
    }

    public byte getmInstallIdx() {
        return mInstallIdx;
    }

    @Override
    public Date getmLastBump() {
        return mLastBump;
    }

    @Override
    public Date getmLastCali() {
        return mLastCali;
    }

    public String getmLow() {
        return getFloatFromDataFmt(mLow);
    }

    @Override
    public String getmName() {
        return mName;
    }

    public String getmOvrLoad() {
        return getFloatFromDataFmt(mOvrLoad);
    }

    public String getmOvrRange() {
        return getFloatFromDataFmt(mOvrRange);
    }

    @Override
    public int getmParaMask() {
        // 0xFFFF - 0xE700 = 0x18FF, which keeps bits 0-7, 11 and 12. It clears bits 8-10, 13-15
        // and any bit above 15, so those fields always read as absent.
        return ByteUtils.readInt(mParaMask, 0, true) & (0xFFFF - 0b1110_0111_0000_0000);
    }

    public short getmProdDay() {
        // The byte is sign-extended before the 0xFFFF mask, so the result keeps the byte's range:
        // 0x80 and above come back as negative shorts, for example 0xC8 gives -56.
        return (short) (mProdDay & 0xFFFF);
    }

    public short getmProdMonth() {
        return (short) (mProdMonth & 0xFFFF);
    }

    public short getmProdYear() {
        return (short) (mProdYear & 0xFFFF);
    }

    public byte getmRawUnitCode() {
        return mRawUnitCode;
    }

    public byte getmResExp() {
        return mResExp;
    }

    public byte getmResInt() {
        return mResInt;
    }

    public byte[] getmReserved() {
        return mReserved;
    }

    public String getmSTEL() {
        return getFloatFromDataFmt(mSTEL);
    }

    public byte getmSenID() {
        return mSenID;
    }

    @Override
    public String getmSerialNumber() {
        return mSerialNumber;
    }

    public String getmSpan() {
        return getFloatFromDataFmt(mSpan);
    }

    public byte[] getmSpanCalTime() {
        return mSpanCalTime;
    }

    public String getmSpanH() {
        return getFloatFromDataFmt(mSpanH);
    }

    public byte[] getmSpanHCalTime() {
        return mSpanHCalTime;
    }

    public byte getmSubID() {
        return mSubID;
    }

    public String getmTWA() {
        return getFloatFromDataFmt(mTWA);
    }

    public byte[] getmWarmupTime() {
        return mWarmupTime;
    }

    public int getmWarranty() {
        return ByteUtils.readInt(mWarranty, 0, true);
    }

    public byte[] getmZeroCalTime() {
        return mZeroCalTime;
    }

    /**
     * Each has* check tests its measurement type's bit in the masked parameter mask.
     */
    public boolean hasHighValue() {
        return isParaMaskBitSet(MeasurementType.High.getBit());
    }

    public boolean hasLowValue() {
        return isParaMaskBitSet(MeasurementType.Low.getBit());
    }

    public boolean hasSTELValue() {
        return isParaMaskBitSet(MeasurementType.STEL.getBit());
    }

    public boolean hasTWAValue() {
        return isParaMaskBitSet(MeasurementType.TWA.getBit());
    }

    /**
     * True only when both trailing serial characters map to known codes; any other code makes the
     * warranty getters return "NA".
     */
    public boolean isWarrantyAvailable() {
        if (StringUtil.isEmpty(mSerialNumber) || mSerialNumber.length() < 2) {
            return false;
        }

        char yearDigit = mSerialNumber.charAt(mSerialNumber.length() - 2);
        char montDigit = mSerialNumber.charAt(mSerialNumber.length() - 1);
        if ((yearCodeToNumber(yearDigit) == -1) || (monthCodeToNumber(montDigit) == -1)) {
            return false;
        }

        return true;
    }

    /**
     * Consumes 128 bytes from index in a fixed order: 32 header bytes, eleven 4-byte values, 10
     * bytes of intervals, production date and install index, a 2-byte warm-up time, two 8-byte
     * dates, five 2-byte times and 14 reserve bytes. The array must hold that many bytes from
     * index.
     */
    public void parseData(byte[] bytes, int index) {
        setmSenID(bytes[index++]);
        setmSubID(bytes[index++]);
        setmName(ByteUtils.copyRange(bytes, index, 10));
        index += 10;
        setmSerialNumber(ByteUtils.copyRange(bytes, index, 10));
        index += 10;
        setmDspUnitCode(bytes[index++]);
        setmRawUnitCode(bytes[index++]);
        setmDataFmt1(bytes[index++]);
        // The data-format bytes are read before the 4-byte values, so the formatting calls below
        // already see the decimal places and divide factor for this record.
        setmDataFmt2(bytes[index++]);
        setmParaMask(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmDataLen(bytes[index++]);
        setmCalType(bytes[index++]);
        setmResInt(bytes[index++]);
        setmResExp(bytes[index++]);
        setmSpan(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        // Each value is formatted right after it is stored and put in the map, so the map reflects
        // the data format at parse time.
        sensorReadingMap.put(MeasurementType.Span, getmSpan());
        setmSpanH(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.Span2, getmSpanH());
        setmLow(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.Low, getmLow());
        setmHigh(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.High, getmHigh());
        setmDrift(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.Drift, getmDrift());
        setmOvrRange(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.OverRange, getmOvrRange());
        setmOvrLoad(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.OverLoad, getmOvrLoad());
        setmSTEL(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.STEL, getmSTEL());
        setmTWA(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.TWA, getmTWA());
        setmCF(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        sensorReadingMap.put(MeasurementType.CF, getmCF());
        // The reserved 4-byte block is stored raw and gets no map entry.
        setmReserved(ByteUtils.copyRange(bytes, index, 4));
        index += 4;
        setmBumpIntrv(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmCaliIntrv(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmWarranty(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmProdYear(bytes[index++]);
        setmProdMonth(bytes[index++]);
        setmProdDay(bytes[index++]);
        setmInstallIdx(bytes[index++]);
        setmWarmupTime(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        // The two dates take 8 bytes each, calibration first, then bump; setmLastCali and
        // setmLastBump turn them into Date or null.
        setmLastCali(ByteUtils.copyRange(bytes, index, 8));
        index += 8;
        setmLastBump(ByteUtils.copyRange(bytes, index, 8));
        index += 8;
        setmFreshCalTime(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmSpanCalTime(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmZeroCalTime(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmSpanHCalTime(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        setmBumpTime(ByteUtils.copyRange(bytes, index, 2));
        index += 2;
        // The final 14 bytes bring the total read to 128 bytes.
        setReserve(ByteUtils.copyRange(bytes, index, 14));
    }

    public void setReserve(byte[] reserve) {
        this.reserve = reserve;
    }

    public void setmBumpIntrv(byte[] mBumpIntrv) {
        this.mBumpIntrv = mBumpIntrv;
    }

    public void setmBumpTime(byte[] mBumpTime) {
        this.mBumpTime = mBumpTime;
    }

    public void setmCF(byte[] mCF) {
        this.mCF = mCF;
    }

    public void setmCalType(byte mCalType) {
        this.mCalType = mCalType;
    }

    public void setmCaliIntrv(byte[] mCaliIntrv) {
        this.mCaliIntrv = mCaliIntrv;
    }

    public void setmDataFmt1(byte mDataFmt1) {
        this.mDataFmt1 = mDataFmt1;
    }

    public void setmDataFmt2(byte mDataFmt2) {
        this.mDataFmt2 = mDataFmt2;
    }

    public void setmDataLen(byte mDataLen) {
        this.mDataLen = mDataLen;
    }

    public void setmDrift(byte[] mDrift) {
        this.mDrift = mDrift;
    }

    public void setmDspUnitCode(byte mDspUnitCode) {
        this.mDspUnitCode = mDspUnitCode;
    }

    public void setmFreshCalTime(byte[] mFreshCalTime) {
        this.mFreshCalTime = mFreshCalTime;
    }

    public void setmHigh(byte[] mHigh) {
        this.mHigh = mHigh;
    }

    public void setmInstallIdx(byte mInstallIdx) {
        this.mInstallIdx = mInstallIdx;
    }

    /**
     * A zero in the second or third byte counts as no recorded date and stores null instead of
     * calling DateUtils.fromBytes. The array needs at least 3 bytes.
     */
    public void setmLastBump(byte[] bytes) {
        if ((bytes[1] == 0) || (bytes[2] == 0)) {
            this.mLastBump = null;
            return;
        }

        this.mLastBump = DateUtils.fromBytes(bytes);
    }

    /**
     * Same zero check as setmLastBump; a null here switches off the calibration due date.
     */
    public void setmLastCali(byte[] bytes) {
        if ((bytes[1] == 0) || (bytes[2] == 0)) {
            this.mLastCali = null;
            return;
        }

        this.mLastCali = DateUtils.fromBytes(bytes);
    }

    public void setmLow(byte[] mLow) {
        this.mLow = mLow;
    }

    public void setmName(byte[] bytes) {
        // Cuts the 10-byte field at the first NUL byte before turning it into text, so padding
        // after the name is dropped.
        this.mName = ByteUtils.bytesToString(ByteUtils.trimAt(bytes, (char)0));
    }

    public void setmOvrLoad(byte[] mOvrLoad) {
        this.mOvrLoad = mOvrLoad;
    }

    public void setmOvrRange(byte[] mOvrRange) {
        this.mOvrRange = mOvrRange;
    }

    public void setmParaMask(byte[] mParaMask) {
        this.mParaMask = mParaMask;
    }

    public void setmProdDay(byte mProdDay) {
        this.mProdDay = mProdDay;
    }

    public void setmProdMonth(byte mProdMonth) {
        this.mProdMonth = mProdMonth;
    }

    public void setmProdYear(byte mProdYear) {
        this.mProdYear = mProdYear;
    }

    public void setmRawUnitCode(byte mRawUnitCode) {
        this.mRawUnitCode = mRawUnitCode;
    }

    public void setmResExp(byte mResExp) {
        this.mResExp = mResExp;
    }

    public void setmResInt(byte mResInt) {
        this.mResInt = mResInt;
    }

    public void setmReserved(byte[] mReserved) {
        this.mReserved = mReserved;
    }

    public void setmSTEL(byte[] mSTEL) {
        this.mSTEL = mSTEL;
    }

    public void setmSenID(byte mSenID) {
        this.mSenID = mSenID;
    }

    public void setmSerialNumber(byte[] bytes) {
        // Same NUL trimming as the name; the last two characters of the result feed the warranty
        // code lookups.
        this.mSerialNumber = ByteUtils.bytesToString(ByteUtils.trimAt(bytes, (char)0));
    }

    public void setmSpan(byte[] mSpan) {
        this.mSpan = mSpan;
    }

    public void setmSpanCalTime(byte[] mSpanCalTime) {
        this.mSpanCalTime = mSpanCalTime;
    }

    public void setmSpanH(byte[] mSpanH) {
        this.mSpanH = mSpanH;
    }

    public void setmSpanHCalTime(byte[] mSpanHCalTime) {
        this.mSpanHCalTime = mSpanHCalTime;
    }

    public void setmSubID(byte mSubID) {
        this.mSubID = mSubID;
    }

    public void setmTWA(byte[] mTWA) {
        this.mTWA = mTWA;
    }

    public void setmWarmupTime(byte[] mWarmupTime) {
        this.mWarmupTime = mWarmupTime;
    }

    public void setmWarranty(byte[] mWarranty) {
        this.mWarranty = mWarranty;
    }

    public void setmZeroCalTime(byte[] mZeroCalTime) {
        this.mZeroCalTime = mZeroCalTime;
    }

    @Override
    public String toString() {
        // Prints the raw byte arrays and dates, not the formatted measurement strings from the
        // map.
        return "LAMSensor{" +
                "mSenID=" + mSenID +
                ", mSubID=" + mSubID +
                ", mName='" + mName + '\'' +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mRawUnitCode=" + mRawUnitCode +
                ", mDataFmt1=" + mDataFmt1 +
                ", mDataFmt2=" + mDataFmt2 +
                ", mParaMask=" + Arrays.toString(mParaMask) +
                ", mDataLen=" + mDataLen +
                ", mCalType=" + mCalType +
                ", mResInt=" + mResInt +
                ", mResExp=" + mResExp +
                ", mSpan=" + Arrays.toString(mSpan) +
                ", mSpanH=" + Arrays.toString(mSpanH) +
                ", mLow=" + Arrays.toString(mLow) +
                ", mHigh=" + Arrays.toString(mHigh) +
                ", mDrift=" + Arrays.toString(mDrift) +
                ", mOvrRange=" + Arrays.toString(mOvrRange) +
                ", mOvrLoad=" + Arrays.toString(mOvrLoad) +
                ", mSTEL=" + Arrays.toString(mSTEL) +
                ", mTWA=" + Arrays.toString(mTWA) +
                ", mCF=" + Arrays.toString(mCF) +
                ", mReserved=" + Arrays.toString(mReserved) +
                ", mBumpIntrv=" + Arrays.toString(mBumpIntrv) +
                ", mCaliIntrv=" + Arrays.toString(mCaliIntrv) +
                ", mWarranty=" + Arrays.toString(mWarranty) +
                ", mProdYear=" + mProdYear +
                ", mProdMonth=" + mProdMonth +
                ", mProdDay=" + mProdDay +
                ", mInstallIdx=" + mInstallIdx +
                ", mWarmupTime=" + Arrays.toString(mWarmupTime) +
                ", mLastCali=" + mLastCali +
                ", mLastBump=" + mLastBump +
                ", mFreshCalTime=" + Arrays.toString(mFreshCalTime) +
                ", mSpanCalTime=" + Arrays.toString(mSpanCalTime) +
                ", mZeroCalTime=" + Arrays.toString(mZeroCalTime) +
                ", mSpanHCalTime=" + Arrays.toString(mSpanHCalTime) +
                ", mBumpTime=" + Arrays.toString(mBumpTime) +
                ", reserve=" + Arrays.toString(reserve) +
                '}';
    }

    // Maps a month code to a zero-based month, or -1 if unknown
    private int monthCodeToNumber(char x) {
        // Only '1'-'9' and uppercase 'A'-'C' are matched, so lowercase letters give -1.
        if(x == '1')
            return 0;
        if(x == '2')
            return 1;
        if(x == '3')
            return 2;
        if(x == '4')
            return 3;
        if(x == '5')
            return 4;
        if(x == '6')
            return 5;
        if(x == '7')
            return 6;
        if(x == '8')
            return 7;
        if(x == '9')
            return 8;
        if(x == 'A')
            return 9;
        if(x == 'B')
            return 10;
        if(x == 'C')
            return 11;
        return -1;
    }

    // Maps a year code to years since 1900, or -1 if unknown
    private int yearCodeToNumber(char x) {
        // A to M give 120 to 130, and N to W give 111 to 119. Letters not listed, including I, L
        // and O, give -1.
        if(x == 'A')
            return 120;
        if(x=='B')
            return 121;
        if(x == 'C')
            return 122;
        if(x == 'D')
            return 123;
        if(x == 'E')
            return 124;
        if(x == 'F')
            return 125;
        if(x == 'G')
            return 126;
        if(x == 'H')
            return 127;
        if(x == 'J')
            return 128;
        if(x == 'K')
            return 129;
        if(x == 'M')
            return 130;
        if(x == 'N')
            return 111;
        if(x == 'P')
            return 112;
        if(x == 'Q')
            return 113;
        if(x == 'R')
            return 114;
        if(x == 'S')
            return 115;
        if(x == 'T')
            return 116;
        if(x == 'U')
            return 117;
        if(x == 'V')
            return 118;
        if(x == 'W')
            return 119;
        return -1;
    }

}
