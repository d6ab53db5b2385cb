/*
 * Holds one sensor's configuration and calibration record, decoded from a fixed 128-byte block,
 * and turns it into report values. parseData walks the block in order and passes each field to a
 * setter. Names are cut at the first zero byte, the two date stamps become a Date or null, and the
 * ten four-byte readings are scaled by the format byte and cached as strings keyed by reading
 * type. The due-date methods add the bump, calibration or warranty interval in days to a base
 * date. The "DueIn" and "ExpiresIn" methods count whole days from today, show 0 once the date has
 * passed and show the NA result name when no date can be formed. The parameter mask decides which
 * cached readings getSensorReadingMapVal returns.
 */
package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.framework.app.SensorInfo;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MicroRaeSensor implements SensorInfo, Serializable {
    /**
     * Fixed so that serialized instances stay readable after edits to the class; changing it makes
     * previously serialized objects fail to load.
     */
    private static final long serialVersionUID = 1234567898L;
    private byte mSenID; //B
    private byte mSubID; //B
    private String mName;
    private String mSerialNumber;
    private byte mDspUnitCode;
    private byte mRawUnitCode;
    private byte mDataFmt1;
    private byte mDataFmt2;
    /**
     * Two raw bytes; getmParaMask decodes them on each call and keeps only bits 0 to 7, 11 and 12.
     */
    private byte[] mParaMask = new byte[2]; //H
    private byte mDataLen;
    private byte mCalType;
    private byte mResInt;
    private byte mResExp;
    /**
     * Like the other four-byte values below, this is decoded by getFloatFromDataFmt as a signed
     * integer scaled by mDataFmt2, not as float bits.
     */
    private byte[] mSpan = new byte[4]; //F
    private byte[] mSpanH = new byte[4]; //F
    private byte[] mLow = new byte[4]; //F
    private byte[] mHigh = new byte[4]; //F
    private byte[] mDrift = new byte[4]; //F
    private byte[] mOvrRange = new byte[4]; //F
    private byte[] mOvrLoad = new byte[4]; //F
    private byte[] mSTEL = new byte[4]; //F
    private byte[] mTWA = new byte[4]; //F
    private byte[] mCF = new byte[4]; //F
    private byte[] mReserved = new byte[4]; //F
    private byte[] mBumpIntrv = new byte[2]; //H
    private byte[] mCaliIntrv = new byte[2]; //H
    private byte[] mWarranty = new byte[2]; //H
    private byte mProdYear;
    private byte mProdMonth;
    private byte mProdDay;
    private byte mInstallIdx;
    private byte[] mWarmupTime = new byte[2]; //H
    /**
     * Null when the stored stamp has a zero in its second or third byte; the due-date methods then
     * fall back to null or the NA name.
     */
    private Date mLastCali;
    private Date mLastBump;
    private byte[] mFreshCalTime = new byte[2]; //H
    private byte[] mSpanCalTime = new byte[2]; //H
    private byte[] mZeroCalTime = new byte[2]; //H
    private byte[] mSpanHCalTime = new byte[2]; //H
    private byte[] mBumpTime = new byte[2]; //H
    private byte[] reserve = new byte[14]; //14B
    /**
     * Filled only by parseData, with strings formatted from the mDataFmt2 in effect at that
     * moment; later setter calls on the readings or on mDataFmt2 do not refresh it.
     */
    private HashMap<SensorReadingType, String> sensorReadingMap = new HashMap<>();

    @Override
    public Date getmLastCali() {
        return mLastCali;
    }

    public short getmProdYear() {
        return (short) (mProdYear & 0xffff);
    }

    public short getmProdMonth() {
        return (short) (mProdMonth & 0xffff);
    }

    public short getmProdDay() {
        return (short) (mProdDay & 0xffff);
    }

    // Maps the serial number's month character to a zero-based month, or -1 if unknown.
    private int monthFromCode(char monthCode) {

        switch (monthCode) {
            case '1':
                return 0;
            case '2':
                return 1;
            case '3':
                return 2;
            case '4':
                return 3;
            case '5':
                return 4;
            case '6':
                return 5;
            case '7':
                return 6;
            case '8':
                return 7;
            case '9':
                return 8;
            case 'A':
                return 9;
            case 'B':
                return 10;
            case 'C':
                return 11;
        }
        return -1;
    }

    // Maps the serial number's year character to a year counted from 1900, or -1 if unknown.
    private int yearFromCode(char yearCode) {
        switch (yearCode) {
            case 'A':
                return 100;
            case 'B':
                return 101;
            case 'C':
                return 102;
            case 'D':
                return 103;
            case 'E':
                return 104;
            case 'F':
                return 105;
            case 'G':
                return 106;
            case 'H':
                return 107;
            case 'J':
                return 108;
            case 'K':
                return 109;
            case 'M':
                return 110;
            case 'N':
                return 111;
            case 'P':
                return 112;
            case 'Q':
                return 113;
            case 'R':
                return 114;
            case 'S':
                return 115;
            case 'T':
                return 116;
            case 'U':
                return 117;
            case 'V':
                return 118;
            case 'W':
                return 119;
        }
        return -1;
    }

    /**
     * Both dates are cut to local midnight, so the time of day cannot shift the count: today 10:00
     * against tomorrow 08:00 still gives 1. The result is negative when date2 is earlier than
     * today.
     */
    private long daysFromToday(Date date2) {
        Date dateNow = new Date();
        Date todayDate = new Date(dateNow.getYear(), dateNow.getMonth(), dateNow.getDate());
        Date futureDate = new Date(date2.getYear(), date2.getMonth(), date2.getDate());

        long diff = futureDate.getTime() - todayDate.getTime();
        // Rounding instead of truncating keeps a 23-hour day across a daylight-saving change
        // counted as 1 rather than 0.
        long days = Math.round((double) diff / (1000 * 60 * 60 * 24));

        return days;
    }

    /**
     * Calendar arithmetic keeps the time of day and rolls over months and years; a negative
     * addDays moves the date back.
     */
    private Date addDays(Date date, int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, addDays);

        return calendar.getTime();
    }

    /**
     * Example: a last calibration on Jan 1 of a non-leap year with a 180-day interval is due Jun
     * 30. On Jun 20 this returns "10", and from Jun 30 on it returns "0".
     */
    public String getNextCaliDueIn() {
        if (mLastCali == null) {
            return BumpResult.NA.getName();
        }
        Date nextCaliDate = getNextCaliDueOnDate();
        if (nextCaliDate == null) {
            return BumpResult.NA.getName();
        }
        long daysOut = daysFromToday(nextCaliDate);

        // Overdue dates are clamped, so the report never shows a negative count.
        if (daysOut <= 0) {
            return String.valueOf(0);
        } else {
            return String.valueOf(daysOut);
        }
    }

    /**
     * Follows the same steps as getNextCaliDueIn but uses the bump stamp and bump interval; a zero
     * interval gives NA.
     */
    public String getBumpTestDueIn() {
        if (mLastBump == null) {
            return BumpResult.NA.getName();
        }
        Date bumpDate = getBumpTestDueOnDate();
        if (bumpDate == null) {
            return BumpResult.NA.getName();
        }
        long daysOut = daysFromToday(bumpDate);

        if (daysOut <= 0) {
            return String.valueOf(0);
        } else {
            return String.valueOf(daysOut);
        }
    }

    public String getWarrantyExpiresIn()
    {
        // This check must run first because getWarrantyExpiresOnDate checks only the serial
        // length, not whether its code characters map.
        if (!isWarrantyAvailable())
        {
            return BumpResult.NA.getName();
        }

        Date warrantyExpiresOnDate = getWarrantyExpiresOnDate();
        if (warrantyExpiresOnDate == null)
        {
            return BumpResult.NA.getName();
        }
        long daysOut = daysFromToday(warrantyExpiresOnDate);
        if (daysOut <= 0) {
            return String.valueOf(0);
        } else {
            return String.valueOf(daysOut);
        }
    }

    public boolean isWarrantyAvailable()
    {
        // The last two characters of the serial number are read as the year and month codes. The
        // result is true only when both appear in the code tables: a serial ending "NA" maps to
        // year 111 and month 9, while one ending "N0" fails on the month.
        if (StringUtil.isEmpty(this.mSerialNumber) || this.mSerialNumber.length() < 2)
        {
            return false;
        }
        char yearCode = this.mSerialNumber.charAt(this.mSerialNumber.length() - 2);
        char monthCode = this.mSerialNumber.charAt(this.mSerialNumber.length() - 1);
        int year = yearFromCode(yearCode);
        int month = monthFromCode(monthCode);

        if (year == -1 || month == -1)
        {
            return false;
        }

        return true;
    }

    @Override
    public Date getWarrantyExpiresOnDate()
    {
        if (StringUtil.isEmpty(this.mSerialNumber) || this.mSerialNumber.length() < 2)
        {
            return null;
        }
        char yearCode = this.mSerialNumber.charAt(this.mSerialNumber.length() - 2);
        char monthCode = this.mSerialNumber.charAt(this.mSerialNumber.length() - 1);
        int year = yearFromCode(yearCode);
        int month = monthFromCode(monthCode);

        // Date's constructor takes years since 1900 and a zero-based month, so codes N and A give
        // Oct 1 2011. With a 730-day warranty the result is Sep 30 2013, because 2012 has Feb 29.
        Date date2 = new Date(year, month, 1);

        return addDays(date2, getmWarranty());
    }

    public String getWarrantyExpiresOnString()
    {
        if (!isWarrantyAvailable())
        {
            return BumpResult.NA.getName();
        }
        Date warranytDate = getWarrantyExpiresOnDate();

        return DateUtils.format("MMM dd yyyy", warranytDate);
    }

    @Override
    public Date getNextCaliDueOnDate() {
        // A zero interval means no schedule: the result is null, and the string and DueIn callers
        // show NA.
        if (getmLastCali() == null || getmCaliIntrv() == 0) {
            return null;
        }
        return addDays(getmLastCali(), getmCaliIntrv());
    }

    @Override
    public Date getBumpTestDueOnDate() {
        // Same rule as the calibration date: no bump stamp or a zero bump interval gives null.
        if (getmLastBump() == null || getmBumpIntrv() == 0) {
            return null;
        }
        return addDays(getmLastBump(), getmBumpIntrv());
    }

    @Override
    public String getNextCaliDueOnString() {
        if (getNextCaliDueOnDate() == null) {
            return BumpResult.NA.getName();
        }
        return DateUtils.format("MMM dd yyyy", getNextCaliDueOnDate());
    }

    @Override
    public String getBumpTestDueOnString() {
        if (getBumpTestDueOnDate() == null) {
            return BumpResult.NA.getName();
        }
        return DateUtils.format("MMM dd yyyy", getBumpTestDueOnDate());
    }

    public void setmLastCali(byte[] mLastCali) {
        // Expects at least three bytes. A zero in byte 1 or 2 marks an unset stamp and stores null
        // instead of passing it to DateUtils.parseTime; an array shorter than three bytes throws
        // ArrayIndexOutOfBoundsException.
        if (mLastCali[1] == 0 || mLastCali[2] ==0)
        {
            this.mLastCali = null;
            return;
        }

        this.mLastCali = DateUtils.parseTime(mLastCali);
    }

    public byte[] getmWarmupTime() {
        return mWarmupTime;
    }

    public void setmWarmupTime(byte[] mWarmupTime) {
        // Stores the caller's array itself, as the other array setters do, so later writes to that
        // array change this sensor.
        this.mWarmupTime = mWarmupTime;
    }

    public byte getmInstallIdx() {
        return mInstallIdx;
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

    public void setmInstallIdx(byte mInstallIdx) {
        this.mInstallIdx = mInstallIdx;
    }

    public int getmWarranty() {
        // Read as a day count, which getWarrantyExpiresOnDate adds to the first day of the serial
        // number's month.
        return ByteUtils.readInt(mWarranty, 0, true);
    }

    public void setmWarranty(byte[] mWarranty) {
        this.mWarranty = mWarranty;
    }

    public int getmCaliIntrv() {
        // A day count added to mLastCali; 0 turns the calibration due date off.
        return ByteUtils.readInt(mCaliIntrv, 0, true);
    }

    public void setmCaliIntrv(byte[] mCaliIntrv) {
        this.mCaliIntrv = mCaliIntrv;
    }

    public int getmBumpIntrv() {
        // A day count added to mLastBump; 0 turns the bump due date off.
        return ByteUtils.readInt(mBumpIntrv, 0, true);
    }

    public void setmBumpIntrv(byte[] mBumpIntrv) {
        this.mBumpIntrv = mBumpIntrv;
    }

    public byte[] getmReserved() {
        return mReserved;
    }

    public void setmReserved(byte[] mReserved) {
        this.mReserved = mReserved;
    }

    public String getmCF() {
        // Each reading getter decodes again on every call, so unlike the cached map it follows the
        // current mDataFmt2.
        return getFloatFromDataFmt(mCF);
    }

    public void setmCF(byte[] mCF) {
        this.mCF = mCF;
    }

    public String getmTWA() {
        return getFloatFromDataFmt(mTWA);
    }

    public void setmTWA(byte[] mTWA) {
        this.mTWA = mTWA;
    }

    public String getmSTEL() {
        return getFloatFromDataFmt(mSTEL);
    }

    public void setmSTEL(byte[] mSTEL) {
        this.mSTEL = mSTEL;
    }

    public String getmOvrLoad() {
        return getFloatFromDataFmt(mOvrLoad);
    }

    public void setmOvrLoad(byte[] mOvrLoad) {
        this.mOvrLoad = mOvrLoad;
    }

    public String getmOvrRange() {
        return getFloatFromDataFmt(mOvrRange);
    }

    public void setmOvrRange(byte[] mOvrRange) {
        this.mOvrRange = mOvrRange;
    }

    public String getmDrift() {
        return getFloatFromDataFmt(mDrift);
    }

    public void setmDrift(byte[] mDrift) {
        this.mDrift = mDrift;
    }

    public String getmHigh() {
        return getFloatFromDataFmt(mHigh);
    }

    public void setmHigh(byte[] mHigh) {
        this.mHigh = mHigh;
    }

    public String getmLow() {
        return getFloatFromDataFmt(mLow);
    }

    public void setmLow(byte[] mLow) {
        this.mLow = mLow;
    }

    public String getmSpanH() {
        return getFloatFromDataFmt(mSpanH);
    }

    public void setmSpanH(byte[] mSpanH) {
        this.mSpanH = mSpanH;
    }

    public String getmSpan() {
        return getFloatFromDataFmt(mSpan);
    }

    public void setmSpan(byte[] mSpan) {
        this.mSpan = mSpan;
    }

    public byte getmResExp() {
        return mResExp;
    }

    public void setmResExp(byte mResExp) {
        this.mResExp = mResExp;
    }

    public byte getmResInt() {
        return mResInt;
    }

    public void setmResInt(byte mResInt) {
        this.mResInt = mResInt;
    }

    public byte getmCalType() {
        return mCalType;
    }

    public void setmCalType(byte mCalType) {
        this.mCalType = mCalType;
    }

    public byte getmDataLen() {
        return mDataLen;
    }

    public void setmDataLen(byte mDataLen) {
        this.mDataLen = mDataLen;
    }

    public boolean hasHighValue()
    {
        // True only when the High bit survives the 0x18ff mask in getmParaMask.
        return isParaMaskBitSet(SensorReadingType.High.getBit());
    }

    public boolean hasLowValue()
    {
        return isParaMaskBitSet(SensorReadingType.Low.getBit());
    }

    public boolean hasTWAValue()
    {
        return isParaMaskBitSet(SensorReadingType.TWA.getBit());
    }

    public boolean hasSTELValue()
    {
        return isParaMaskBitSet(SensorReadingType.STEL.getBit());
    }

    @Override
    public int getmParaMask() {

        // The 0x18ff mask keeps bits 0 to 7, 11 and 12 and drops bits 8 to 10 and 13 to 15, so a
        // reading type whose bit lies there always tests as unset. Example: raw 0xFFFF gives
        // 0x18FF.
        return ByteUtils.readInt(mParaMask, 0, true) & 0x18ff;
    }

    public void setmParaMask(byte[] mParaMask) {
        this.mParaMask = mParaMask;
    }

    private boolean isParaMaskBitSet(int bit)
    {
        // The unsigned shift moves the wanted bit to position 0. Example: with mask 0x0810, bit 4
        // gives 1 and bit 5 gives 0.
        return ((getmParaMask() >>> bit) & 1) == 1;
    }

    public byte getmDataFmt2() {
        return mDataFmt2;
    }

    public void setmDataFmt2(byte mDataFmt2) {
        this.mDataFmt2 = mDataFmt2;
    }

    @Override
    public int getmDecimalPoint() {
        // Takes the top three bits of mDataFmt2, giving 0 to 7. Masking with 0xFF first stops sign
        // extension of a negative byte, so 0xE0 gives 7 rather than a huge shifted value.
        return ((mDataFmt2 & 0xFF) >>> 5);
    }

    public int getmDevideFactor() {
        // Takes bits 2 to 4 of mDataFmt2, giving 0 to 7. The 0x1C mask makes the byte's sign
        // irrelevant, and 0x44 gives 1.
        return (mDataFmt2 & 0x1C) >>> 2;
    }

    public byte getmDataFmt1() {
        return mDataFmt1;
    }

    public void setmDataFmt1(byte mDataFmt1) {
        this.mDataFmt1 = mDataFmt1;
    }

    public byte getmRawUnitCode() {
        return mRawUnitCode;
    }

    public void setmRawUnitCode(byte mRawUnitCode) {
        this.mRawUnitCode = mRawUnitCode;
    }

    @Override
    public String getmSerialNumber() {
        return mSerialNumber;
    }

    public void setmSerialNumber(byte[] mSerialNumber) {
        // Keeps the bytes before the first zero, so a padded 10-byte field yields only the text;
        // the warranty checks then read its last two characters.
        this.mSerialNumber = ByteUtils.bytesToString(ByteUtils.cutAtChar(mSerialNumber, (char)0));
    }

    @Override
    public String getmName() {
        return mName;
    }

    public void setmName(byte[] mName) {
        // Cut at the first zero byte like the serial number; getDisPlayName returns the same
        // string.
        this.mName = ByteUtils.bytesToString(ByteUtils.cutAtChar(mName, (char)0));
    }

    @Override
    public String getDisPlayName()
    {
        return mName;
    }

    public byte getmSubID() {
        return mSubID;
    }

    public void setmSubID(byte mSubID) {
        this.mSubID = mSubID;
    }

    public byte getmSenID() {
        return mSenID;
    }

    public void setmSenID(byte mSenID) {
        this.mSenID = mSenID;
    }

    @Override
    public byte getmDspUnitCode() {
        return mDspUnitCode;
    }

    public void setmDspUnitCode(byte mDspUnitCode) {
        this.mDspUnitCode = mDspUnitCode;
    }


    @Override
    public Date getmLastBump() {
        return mLastBump;
    }

    public void setmLastBump(byte[] mLastBump) {
        // Same unset-stamp rule as setmLastCali: a zero in byte 1 or 2 stores null.
        if (mLastBump[1] == 0 || mLastBump[2] ==0)
        {
            this.mLastBump = null;
            return;
        }

        this.mLastBump = DateUtils.parseTime(mLastBump);
    }

    public byte[] getmFreshCalTime() {
        return mFreshCalTime;
    }

    public void setmFreshCalTime(byte[] mFreshCalTime) {
        this.mFreshCalTime = mFreshCalTime;
    }

    public byte[] getmSpanCalTime() {
        return mSpanCalTime;
    }

    public void setmSpanCalTime(byte[] mSpanCalTime) {
        this.mSpanCalTime = mSpanCalTime;
    }

    public byte[] getmZeroCalTime() {
        return mZeroCalTime;
    }

    public void setmZeroCalTime(byte[] mZeroCalTime) {
        this.mZeroCalTime = mZeroCalTime;
    }

    public byte[] getmSpanHCalTime() {
        return mSpanHCalTime;
    }

    public void setmSpanHCalTime(byte[] mSpanHCalTime) {
        this.mSpanHCalTime = mSpanHCalTime;
    }

    public byte[] getmBumpTime() {
        return mBumpTime;
    }

    public void setmBumpTime(byte[] mBumpTime) {
        this.mBumpTime = mBumpTime;
    }

    public byte[] getReserve() {
        return reserve;
    }

    public void setReserve(byte[] reserve) {
        this.reserve = reserve;
    }

    /**
     * Scales a raw signed value by the divide factor and rounds it, then shifts the decimal point.
     * Example: mDataFmt2 = 0x44 gives decimal point 2 and divide factor 1. A raw value of 12345
     * becomes 12345 / 10 + 0.5 = 1235.0, then 1235, then 12.35. Flooring rounds negative values
     * half up too, so raw -12346 gives -1235.
     */
    public String getFloatFromDataFmt(byte[] floatValue){
        double factor = Math.pow(10, getmDevideFactor());
        double exp = Math.pow(10, getmDecimalPoint());
        int hexValueNum = ByteUtils.readSigned(floatValue, 0, true);

        // Dividing by 10 to the divide factor drops low digits first; adding 0.5 and flooring then
        // rounds to the nearest integer, with halves going up.
        int tempInt = (int)Math.floor(hexValueNum/factor+0.5);

        // Second example: mDataFmt2 = 0x20 gives decimal point 1 and divide factor 0, so raw 57
        // stays 57 and becomes 5.7.
        float temp = (float) (tempInt/exp);
        // The same decimal point count is passed to FormatUtil.formatFloat, so the places shown
        // follow the format byte.
        return FormatUtil.formatFloat(temp,  getmDecimalPoint());
    }

    public short getSensorPRGValue(){
        // mSenID goes in the first slot and mSubID in the second; readShort combines them into one
        // 16-bit value with the same true flag as the other two-byte reads.
        byte[] senIdTemp = new byte[2];
        senIdTemp[0] = mSenID;
        senIdTemp[1] = mSubID;
        return ByteUtils.readShort(senIdTemp, 0,true);
    }

    @Override
    public String getSensorReadingMapVal(BitField readingType) {
        if(readingType == null) {
            return null;
        }
        // A map entry is returned only while its mask bit is set, so a value parsed for a reading
        // the sensor does not report stays hidden. Keys other than the ten that parseData stores,
        // or a call before parseData, give null.
        if(isParaMaskBitSet(readingType.getBit())) {
            return sensorReadingMap.get(readingType);
        }
        return null;
    }

    public void parseData(byte[] data, int offset)
    {
        // Reads a fixed 128-byte record starting at offset. The position advances by each field's
        // width and the end position is not returned, so stepping to a following record means
        // adding 128.
        int dataOffset = offset;
        setmSenID(data[dataOffset++]);
        setmSubID(data[dataOffset++]);
        // The name and serial number are each 10 bytes long, at offset+2 and offset+12.
        setmName(ByteUtils.copyRange(data, dataOffset, 10));
        dataOffset += 10;
        setmSerialNumber(ByteUtils.copyRange(data, dataOffset, 10));
        dataOffset += 10;
        setmDspUnitCode(data[dataOffset++]);
        setmRawUnitCode(data[dataOffset++]);
        setmDataFmt1(data[dataOffset++]);
        // mDataFmt2, at offset+25, must be set before the readings below, because each map entry
        // is formatted through getFloatFromDataFmt, which reads it.
        setmDataFmt2(data[dataOffset++]);
        setmParaMask(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmDataLen(data[dataOffset++]);
        setmCalType(data[dataOffset++]);
        setmResInt(data[dataOffset++]);
        setmResExp(data[dataOffset++]);
        // The ten four-byte readings run from offset+32 to offset+71, and each is cached as a
        // formatted string right after its setter.
        setmSpan(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.Span, getmSpan());
        setmSpanH(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.Span2, getmSpanH());
        setmLow(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.Low, getmLow());
        setmHigh(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.High, getmHigh());
        setmDrift(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.Drift, getmDrift());
        setmOvrRange(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.OverRange, getmOvrRange());
        setmOvrLoad(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.OverLoad, getmOvrLoad());
        setmSTEL(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.STEL, getmSTEL());
        setmTWA(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.TWA, getmTWA());
        setmCF(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        sensorReadingMap.put(SensorReadingType.CF, getmCF());
        // The four reserved bytes at offset+72 are kept raw and are not put in the map.
        setmReserved(ByteUtils.copyRange(data, dataOffset, 4));
        dataOffset += 4;
        // The bump, calibration and warranty intervals sit at offset+76, offset+78 and offset+80.
        setmBumpIntrv(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmCaliIntrv(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmWarranty(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        // The production date bytes at offset+82 to offset+84 are stored raw; the warranty date
        // comes from the serial number, not from these.
        setmProdYear(data[dataOffset++]);
        setmProdMonth(data[dataOffset++]);
        setmProdDay(data[dataOffset++]);
        setmInstallIdx(data[dataOffset++]);
        setmWarmupTime(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        // Two eight-byte stamps sit at offset+88 and offset+96, and each setter may store null for
        // them.
        setmLastCali(ByteUtils.copyRange(data, dataOffset, 8));
        dataOffset += 8;
        setmLastBump(ByteUtils.copyRange(data, dataOffset, 8));
        dataOffset += 8;
        setmFreshCalTime(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmSpanCalTime(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmZeroCalTime(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmSpanHCalTime(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        setmBumpTime(ByteUtils.copyRange(data, dataOffset, 2));
        dataOffset += 2;
        // The final 14 bytes, starting at offset+114, end the record at offset+128.
        setReserve(ByteUtils.copyRange(data, dataOffset, 14));
    }

    @Override
    public String toString() {
        // Arrays are shown with Arrays.toString, so readings, intervals and the mask appear as raw
        // bytes rather than decoded values.
        return "MicroRAESensor{" +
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

}
