/*
 * Holds one sensor's configuration and calibration record, decoded from a fixed 128-byte block by
 * parseData, and turns it into report values. parseData walks the block field by field: it
 * converts the name and serial number to text and the two 8-byte dates to Date or null, keeps the
 * rest as raw bytes, and stores formatted readings in a map keyed by reading type. Scaled readings
 * come from getFloatFromDataFmt, using the decimal-point and divide-factor bits of the second data
 * format byte. The parameter mask decides which readings getSensorReadingMapVal and the
 * has...Value checks expose. Due dates add the bump or calibration interval in days to the last
 * bump or calibration date, the warranty end adds the warranty day count to a start month decoded
 * from the last two serial-number characters, and the ...DueIn methods count days from today to
 * those dates.
 */
package com.honeywell.his.ha.dc.calibration.report5;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.c.alarm.threshold.SensorReadingType;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.framework.app.SensorInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MultiRaeSensor
    implements SensorInfo, Serializable {

    /**
     * Serialized instances only read back into a class whose serialVersionUID matches, so changing
     * this value stops already serialized sensors from loading.
     */
    private static final long  serialVersionUID = 1234567898l;
    //    1                  sen_id
    private byte               mSenID;
    //    1                  subid
    private byte               mSubID;
    //    10                 name
    private String             mName;
    //    10                 serial number
    private String             mSerialNumber;
    /**
     * From this field on, the size-and-name comments mostly sit on the line below the field they
     * describe; this byte is read from offset 22 of the record by parseData.
     */
    private byte               mDspUnitCode;
    //    1                  Display Unit Code
    private byte               mRawUnitCode;
    //    1                  Raw Unit Code
    private byte               mDataFmt1;
    //    1                  Data Format 1
    private byte               mDataFmt2;
    //    1                  Data Format 2
    private byte[]             mParaMask    = new byte[2];
    //    2	                 Parameter Mask
    private byte               mDataLen;
    //    1	                 Data Length
    private byte               mCalType;
    //    1	                 Calibration Type
    private byte               mResInt;
    //    1	                 Res Int
    private byte               mResExp;
    //    1	                 Res Exp
    private byte[]             mSpan        = new byte[4];
    //    4	                 Span
    private byte[]             mSpanH       = new byte[4];
    //    4	                 Span H
    private byte[]             mLow         = new byte[4];
    //	  4	                 Low
    private byte[]             mHigh        = new byte[4];
    //    4	                 High
    private byte[]             mDrift       = new byte[4];
    //    4	                 Drift
    private byte[]             mOvrRange    = new byte[4];
    //	  4	                 Overrange
    private byte[]             mOvrLoad     = new byte[4];
    //    4	                 Overload
    private byte[]             mSTEL        = new byte[4];
    //	  4	                 STEL
    private byte[]             mTWA         = new byte[4];
    //    4	                 TWA
    private byte[]             mCF          = new byte[4];
    //	  4	                 CF
    //    4	                 Reserved
    private byte[]             mReserved    = new byte[4];
    /**
     * Two-byte day count read by getmBumpIntrv; zero makes getBumpTestDueOnDate return null, so
     * the bump methods show the not-available text.
     */
    private byte[]             mBumpIntrv   = new byte[2];
    //    2	                 Bump Test Interval Days
    private byte[]             mCaliIntrv   = new byte[2];
    //	  2	                 Calibration Interval Days
    private byte[]             mWarranty    = new byte[2];
    //    2	                 Warranty

    private byte               mProdYear;
    //    1	                 Production Year
    private byte               mProdMonth;
    //    1	                 Production Month
    private byte               mProdDay;
    //    1	                 Production day
    private byte               mInstallIdx;
    //    1	                 Install idx

    private byte[]             mWarmupTime  = new byte[2];
    //    2	                 Warm up time
    private Date               mLastCali;
    //    8	                 Date of Last Calibration
    private Date               mLastBump;
    //    8	                 Date of Last Bump
    private byte[]             mFreshCalTime= new byte[2];
    //    2	                 Last Fresh Air Calibration
    private byte[]             mSpanCalTime = new byte[2];
    //    2	                 Last Calibration Span
    private byte[]             mZeroCalTime = new byte[2];
    //    2	                 Last Calibration Zero
    private byte[]             mSpanHCalTime= new byte[2];
    //    2	                 Last Calibration Span H
    private byte[]             mBumpTime    = new byte[2];
    //    2	                 Last Bump Test
    private byte[]             reserve      = new byte[14];
    //    14	Reserved

    private HashMap<SensorReadingType,String> sensorReadingMap = new HashMap<>();

    /**
     * Both dates are cut to local midnight first, so the time of day does not count. The result is
     * whole days, rounded, so a daylight-saving change between them does not count, and negative
     * for a date in the past.
     */
    private long daysUntil(Date date) {
        Date systemDate = new Date();
        Date now = new Date(systemDate.getYear(), systemDate.getMonth(),
            systemDate.getDate());
        Date someDate = new Date(date.getYear(), date.getMonth(),
            date.getDate());
        //difference in days
        long diff = someDate.getTime() - now.getTime();
        // A 23-hour gap across a spring daylight-saving change gives 0.958 days, which rounds to
        // 1; integer division would give 0.
        long days = Math.round(diff / (24 * 60 * 60 * 1000.0));
        return days;
    }

    /**
     * Adds whole calendar days in the default time zone; Calendar.add carries across month and
     * year ends, so 10 days after the last day of a year lands in the next year, and a negative
     * count moves back.
     */
    private Date addDays(Date date,int days){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return cal.getTime();
    }

    /**
     * With a masked mask of 0x0008 and bitIndex 3, the shift leaves 1 in the lowest bit, so the
     * bit counts as set; bitIndex 2 leaves 0.
     */
    private boolean isParaMaskBitSet(int bitIndex) {
        return ((getmParaMask() >>> bitIndex) & 1) == 1;
    }

    /**
     * Gives whole days until the next bump test as text, or the BumpResult not-available name when
     * there is no last bump date or the interval is zero.
     */
    public String getBumpTestDueIn() {
        if(mLastBump==null||getBumpTestDueOnDate()==null) return BumpResult.NA.getName();
        long due = daysUntil(this.getBumpTestDueOnDate());
        // Today and any past due day both give "0", so the count never goes negative.
        if(due<=0){
            return String.valueOf(0);
        }
        return String.valueOf(due);
    }

    @Override
    public Date getBumpTestDueOnDate() {
        // With a last bump date and an interval of 30, the due date is 30 calendar days later at
        // the same time of day.
        if(getmLastBump()==null||getmBumpIntrv()==0) return null;
        return addDays(getmLastBump(),getmBumpIntrv());
    }

    @Override
    public String getBumpTestDueOnString() {
        if(getBumpTestDueOnDate()==null) return BumpResult.NA.getName();
        return DateUtils.formatDate("MMM dd yyyy", getBumpTestDueOnDate());
    }

    @Override
    public String getDisPlayName() {
        return mName;
    }

    /**
     * Divides the raw value by 10^divide factor, rounds by adding 0.5 and flooring to int, then
     * places the decimal point. With a raw 12345, divide factor 1 and decimal point 2: 12345 / 10
     * + 0.5 = 1235, shown as "12.35".
     */
    public String getFloatFromDataFmt (byte[] ba) {
        double div = Math.pow(10, getmDevideFactor());
        double d = Math.pow(10, getmDecimalPoint());
        // Adding 0.5 before flooring rounds halves upward: with divide factor 2, a raw 12345 gives
        // 123.45 and becomes 123, while 12350 gives 124.0 and becomes 124.
        int i = (int) Math.floor(ByteUtils.readValue(ba, 0, true) / div + 0.5);
        float v = (float) (i / d);
        return FormatUtil.formatFloat(v, getmDecimalPoint());
    }

    /**
     * Same scheme as getBumpTestDueIn, driven by the last calibration date and the calibration
     * interval; "0" covers both due today and overdue.
     */
    public String getNextCaliDueIn() {
        if(mLastCali==null||getNextCaliDueOnDate()==null) return BumpResult.NA.getName();
        long due = daysUntil(this.getNextCaliDueOnDate());
        if(due<=0){
            return String.valueOf(0);
        }
        return String.valueOf(due);
    }

    @Override
    public Date getNextCaliDueOnDate() {
        // Null when there is no last calibration date or the interval is zero, which
        // getNextCaliDueOnString and getNextCaliDueIn turn into the not-available text.
        if(getmLastCali()==null||getmCaliIntrv()==0) return null;
        return addDays(getmLastCali(),getmCaliIntrv());
    }

    @Override
    public String getNextCaliDueOnString() {
        if(getNextCaliDueOnDate()==null) return BumpResult.NA.getName();
        return DateUtils.formatDate("MMM dd yyyy", getNextCaliDueOnDate());
    }

    public byte[] getReserve () {
        return reserve;
    }

    /**
     * Joins the sensor id byte and the sub id byte, in that order, into one 16-bit value through
     * ByteUtils.readShort.
     */
    public short getSensorPRGValue () {
        byte[] ba = new byte[] { mSenID, mSubID };
        return ByteUtils.readShort(ba, 0, true);
    }

    @Override
    public String getSensorReadingMapVal(BitField bitField) {
        // A null field gives null here instead of failing in getBit.
        if(bitField==null) return null;
        // Returns the text parseData stored for this reading only when its parameter-mask bit is
        // set. A cleared bit, or a type with no entry, gives null; parseData stores only Span,
        // Span2, Low, High, OverRange, STEL, TWA and CF. The map is looked up with the given
        // BitField against SensorReadingType keys, by equals.
        return isParaMaskBitSet(bitField.getBit())
            ? sensorReadingMap.get(bitField)
            : null;
    }

    public String getWarrantyExpiresIn() {
        // The serial-number codes are checked first, so a serial with characters outside the code
        // tables is reported as not available instead of being dated.
        if(!isWarrantyAvailable()) return BumpResult.NA.getName();

        Date warrantyExpiresOnDate = getWarrantyExpiresOnDate();
        if(warrantyExpiresOnDate==null) return BumpResult.NA.getName();

        long due = daysUntil(warrantyExpiresOnDate);
        if(due<=0){
            return String.valueOf(0);
        }
        return String.valueOf(due);
    }

    @Override
    public Date getWarrantyExpiresOnDate() {
        // The last two serial-number characters hold the warranty start: the second to last is the
        // year code and the last is the month code.
        if(StringUtil.isEmpty(mSerialNumber)||mSerialNumber.length()<2) return null;
        char y = mSerialNumber.charAt(mSerialNumber.length()-2);
        char m = mSerialNumber.charAt(mSerialNumber.length()-1);
        int year = yearFromCode(y);
        int month = monthFromCode(m);
        // Date(int, int, int) takes years since 1900 and a zero-based month, which is what the
        // code tables return. A serial ending in "C3" gives 102 and month index 2, so the start is
        // the first day of the third month of year 1900 + 102, and the warranty day count is added
        // to that. getWarrantyExpiresIn and getWarrantyExpiresOnString call isWarrantyAvailable
        // before this method.
        return addDays(new Date(year,month,1),getmWarranty());
    }

    public String getWarrantyExpiresOnString() {
        // When isWarrantyAvailable is true, the serial has at least two characters, so
        // getWarrantyExpiresOnDate cannot return null here.
        if(!isWarrantyAvailable()) return BumpResult.NA.getName();
        return DateUtils.formatDate("MMM dd yyyy", getWarrantyExpiresOnDate());
    }

    public int getmBumpIntrv () {
        return ByteUtils.readInt(mBumpIntrv, 0, true);
    }

    public byte[] getmBumpTime () {
        return mBumpTime;
    }

    public String getmCF () {
        return getFloatFromDataFmt(mCF);
    }

    public byte getmCalType () {
        return mCalType;
    }

    public int getmCaliIntrv () {
        return ByteUtils.readInt(mCaliIntrv, 0, true);
    }

    public byte getmDataFmt1 () {
        return mDataFmt1;
    }

    public byte getmDataFmt2 () {
        return mDataFmt2;
    }

    public byte getmDataLen () {
        return mDataLen;
    }

    @Override
    public int getmDecimalPoint () {
        // The top three bits of format byte 2 give 0 to 7 decimal places; for 0x44, (0x44 & 0xFF)
        // >>> 5 = 2.
        return (getmDataFmt2() & 0xFF) >>> 5;
    }

    public int getmDevideFactor () {
        // Bits 2 to 4 of format byte 2 give a power of ten from 0 to 7 to divide by. For 0x44,
        // (0x44 & 0x1C) >>> 2 = 1, so raw values are divided by 10, and with the 2 decimal places
        // from getmDecimalPoint this is the case worked in getFloatFromDataFmt.
        return (getmDataFmt2() & 0x1C) >>> 2;
    }

    public String getmDrift () {
        return getFloatFromDataFmt(mDrift);
    }

    @Override
    public byte getmDspUnitCode () {
        return mDspUnitCode;
    }

    public byte[] getmFreshCalTime () {
        return mFreshCalTime;
    }

    public String getmHigh () {
        return getFloatFromDataFmt(mHigh);
    }

    public byte getmInstallIdx () {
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

    public String getmLow () {
        return getFloatFromDataFmt(mLow);
    }

    @Override
    public String getmName () {
        return mName;
    }

    public String getmOvrLoad () {
        return getFloatFromDataFmt(mOvrLoad);
    }

    public String getmOvrRange () {
        return getFloatFromDataFmt(mOvrRange);
    }

    @Override
    public int getmParaMask () {
        // Only bits 0 to 7, 11 and 12 of the two mask bytes survive the 0x18FF mask, so every test
        // of another bit reports false.
        return ByteUtils.readInt(mParaMask, 0, true) & 0x18FF;
    }

    public short getmProdDay () {
        return (short) (mProdDay & 0xFFFF);
    }

    public short getmProdMonth () {
        return (short) (mProdMonth & 0xFFFF);
    }

    public short getmProdYear () {
        return (short) (mProdYear & 0xFFFF);
    }

    public byte getmRawUnitCode () {
        return mRawUnitCode;
    }

    public byte getmResExp () {
        return mResExp;
    }

    public byte getmResInt () {
        return mResInt;
    }

    public byte[] getmReserved () {
        return mReserved;
    }

    public String getmSTEL () {
        return getFloatFromDataFmt(mSTEL);
    }

    public byte getmSenID () {
        return mSenID;
    }

    @Override
    public String getmSerialNumber () {
        return mSerialNumber;
    }

    public String getmSpan () {
        return getFloatFromDataFmt(mSpan);
    }

    public byte[] getmSpanCalTime () {
        return mSpanCalTime;
    }

    public String getmSpanH () {
        return getFloatFromDataFmt(mSpanH);
    }

    public byte[] getmSpanHCalTime () {
        return mSpanHCalTime;
    }

    public byte getmSubID () {
        return mSubID;
    }

    public String getmTWA () {
        return getFloatFromDataFmt(mTWA);
    }

    public byte[] getmWarmupTime () {
        return mWarmupTime;
    }

    public int getmWarranty () {
        // Warranty length in days, added to the start date decoded from the serial number by
        // getWarrantyExpiresOnDate.
        return ByteUtils.readInt(mWarranty, 0, true);
    }

    public byte[] getmZeroCalTime () {
        return mZeroCalTime;
    }

    public boolean hasHighValue() {
        // These four checks each read the bit that the matching SensorReadingType reports, from
        // the same masked parameter mask that gates getSensorReadingMapVal.
        return isParaMaskBitSet(SensorReadingType.High.getBit());
    }

    public boolean hasLowValue() {
        return isParaMaskBitSet(SensorReadingType.Low.getBit());
    }

    public boolean hasSTELValue() {
        return isParaMaskBitSet(SensorReadingType.STEL.getBit());
    }

    public boolean hasTWAValue() {
        return isParaMaskBitSet(SensorReadingType.TWA.getBit());
    }

    public boolean isWarrantyAvailable() {
        boolean available = true;
        // At least two characters are needed so that both code positions exist; a null or empty
        // serial also counts as unavailable.
        if(StringUtil.isEmpty(mSerialNumber)||mSerialNumber.length()<2) return false;
        char y = mSerialNumber.charAt(mSerialNumber.length()-2);
        char m = mSerialNumber.charAt(mSerialNumber.length()-1);
        int year = yearFromCode(y);
        int month = monthFromCode(m);
        // A -1 from either table, for any character not listed there (lowercase letters, letters
        // after W, and I, L and O for the year, for example), makes the warranty unavailable.
        if(year==-1||month==-1){
            available = false;
        }
        return available;
    }

    /**
     * Reads a 128-byte record starting at startOffset. idx always points at the first byte of the
     * field being read: it moves by ++idx after a one-byte field and by += length after a longer
     * one. Offsets from the start are 2 and 12 for the 10-byte name and serial, 24 and 25 for the
     * format bytes, 26 for the mask, 32 to 71 for the 4-byte readings, 76 to 81 for intervals and
     * warranty, 88 and 96 for the 8-byte dates, and 114 to 127 for the reserved bytes.
     */
    public void parseData (byte[] data, int startOffset) {
        int idx = startOffset;
        // A record that ends before offset 86 from startOffset makes one of the direct data[idx]
        // reads throw ArrayIndexOutOfBoundsException.
        setmSenID(data[idx]);
        setmSubID(data[++idx]);
        setmName(ByteUtils.copyRange(data, ++idx, 10));
        setmSerialNumber(ByteUtils.copyRange(data, idx += 10, 10));
        setmDspUnitCode(data[idx += 10]);
        setmRawUnitCode(data[++idx]);
        setmDataFmt1(data[++idx]);
        // Format byte 2 must be set before the readings below, because each map entry is formatted
        // with the scale in force when it is stored; a later setmDataFmt2 call does not refresh
        // the stored texts.
        setmDataFmt2(data[++idx]);
        setmParaMask(ByteUtils.copyRange(data, ++idx, 2));
        setmDataLen(data[idx += 2]);
        setmCalType(data[++idx]);
        setmResInt(data[++idx]);
        setmResExp(data[++idx]);
        setmSpan(ByteUtils.copyRange(data, ++idx, 4));
        sensorReadingMap.put(SensorReadingType.Span,getmSpan());
        setmSpanH(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.Span2,getmSpanH());
        setmLow(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.Low,getmLow());
        setmHigh(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.High,getmHigh());
        // Drift and overload are kept only as raw bytes and get no map entry, so
        // getSensorReadingMapVal never returns them.
        setmDrift(ByteUtils.copyRange(data, idx += 4, 4));
        setmOvrRange(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.OverRange,getmOvrRange());
        setmOvrLoad(ByteUtils.copyRange(data, idx += 4, 4));
        setmSTEL(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.STEL,getmSTEL());
        setmTWA(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.TWA,getmTWA());
        setmCF(ByteUtils.copyRange(data, idx += 4, 4));
        sensorReadingMap.put(SensorReadingType.CF,getmCF());
        setmReserved(ByteUtils.copyRange(data, idx += 4, 4));
        setmBumpIntrv(ByteUtils.copyRange(data, idx += 4, 2));
        setmCaliIntrv(ByteUtils.copyRange(data, idx += 2, 2));
        setmWarranty(ByteUtils.copyRange(data, idx += 2, 2));
        setmProdYear(data[idx += 2]);
        setmProdMonth(data[++idx]);
        setmProdDay(data[++idx]);
        setmInstallIdx(data[++idx]);
        setmWarmupTime(ByteUtils.copyRange(data, ++idx, 2));
        // Both date setters store null unless bytes 1 and 2 of their 8-byte field are nonzero.
        setmLastCali(ByteUtils.copyRange(data, idx += 2, 8));
        setmLastBump(ByteUtils.copyRange(data, idx += 8, 8));
        setmFreshCalTime(ByteUtils.copyRange(data, idx += 8, 2));
        setmSpanCalTime(ByteUtils.copyRange(data, idx += 2, 2));
        setmZeroCalTime(ByteUtils.copyRange(data, idx += 2, 2));
        setmSpanHCalTime(ByteUtils.copyRange(data, idx += 2, 2));
        setmBumpTime(ByteUtils.copyRange(data, idx += 2, 2));
        setReserve(ByteUtils.copyRange(data, idx += 2, 14));
    }

    public void setReserve (byte[] reserve) {
        this.reserve = reserve;
    }

    public void setmBumpIntrv (byte[] mBumpIntrv) {
        this.mBumpIntrv = mBumpIntrv;
    }

    public void setmBumpTime (byte[] mBumpTime) {
        this.mBumpTime = mBumpTime;
    }

    public void setmCF (byte[] mCF) {
        this.mCF = mCF;
    }

    public void setmCalType (byte mCalType) {
        this.mCalType = mCalType;
    }

    public void setmCaliIntrv (byte[] mCaliIntrv) {
        this.mCaliIntrv = mCaliIntrv;
    }

    public void setmDataFmt1 (byte mDataFmt1) {
        this.mDataFmt1 = mDataFmt1;
    }

    public void setmDataFmt2 (byte mDataFmt2) {
        this.mDataFmt2 = mDataFmt2;
    }

    public void setmDataLen (byte mDataLen) {
        this.mDataLen = mDataLen;
    }

    public void setmDrift (byte[] mDrift) {
        this.mDrift = mDrift;
    }

    public void setmDspUnitCode (byte mDspUnitCode) {
        this.mDspUnitCode = mDspUnitCode;
    }

    public void setmFreshCalTime (byte[] mFreshCalTime) {
        this.mFreshCalTime = mFreshCalTime;
    }

    public void setmHigh (byte[] mHigh) {
        this.mHigh = mHigh;
    }

    public void setmInstallIdx (byte mInstallIdx) {
        this.mInstallIdx = mInstallIdx;
    }

    public void setmLastBump(byte[] ba) {
        // Only when bytes 1 and 2 are both nonzero is the array converted with DateUtils.toDate;
        // otherwise the date counts as absent, and the bump due-date methods report not available.
        // The array needs at least three bytes.
        if(ba[1]!=0&&ba[2]!=0){
            mLastBump = DateUtils.toDate(ba);
        } else {
            mLastBump = null;
        }
    }

    public void setmLastCali(byte[] ba) {
        // The same test as setmLastBump, written the other way round: a zero in byte 1 or byte 2
        // means there is no calibration date.
        if(ba[1]==0||ba[2]==0){
            mLastCali = null;
        } else {
            mLastCali = DateUtils.toDate(ba);
        }
    }

    public void setmLow (byte[] mLow) {
        this.mLow = mLow;
    }

    public void setmName (byte[] v) {
        byte[] s = ByteUtils.cutAtChar(v, '\0');
        this.mName = ByteUtils.toText(s);

    }

    public void setmOvrLoad (byte[] mOvrLoad) {
        this.mOvrLoad = mOvrLoad;
    }

    public void setmOvrRange (byte[] mOvrRange) {
        this.mOvrRange = mOvrRange;
    }

    public void setmParaMask (byte[] mParaMask) {
        this.mParaMask = mParaMask;
    }

    public void setmProdDay (byte mProdDay) {
        this.mProdDay = mProdDay;
    }

    public void setmProdMonth (byte mProdMonth) {
        this.mProdMonth = mProdMonth;
    }

    public void setmProdYear (byte mProdYear) {
        this.mProdYear = mProdYear;
    }

    public void setmRawUnitCode (byte mRawUnitCode) {
        this.mRawUnitCode = mRawUnitCode;
    }

    public void setmResExp (byte mResExp) {
        this.mResExp = mResExp;
    }

    public void setmResInt (byte mResInt) {
        this.mResInt = mResInt;
    }

    public void setmReserved (byte[] mReserved) {
        this.mReserved = mReserved;
    }

    public void setmSTEL (byte[] mSTEL) {
        this.mSTEL = mSTEL;
    }

    public void setmSenID (byte mSenID) {
        this.mSenID = mSenID;
    }

    public void setmSerialNumber (byte[] v) {
        byte[] s = ByteUtils.cutAtChar(v, '\0');
        // getWarrantyExpiresOnDate and isWarrantyAvailable read the last two characters of this
        // text, so whatever the conversion keeps at the end decides the warranty codes.
        this.mSerialNumber = ByteUtils.toText(s);

    }

    public void setmSpan (byte[] mSpan) {
        this.mSpan = mSpan;
    }

    public void setmSpanCalTime (byte[] mSpanCalTime) {
        this.mSpanCalTime = mSpanCalTime;
    }

    public void setmSpanH (byte[] mSpanH) {
        this.mSpanH = mSpanH;
    }

    public void setmSpanHCalTime (byte[] mSpanHCalTime) {
        this.mSpanHCalTime = mSpanHCalTime;
    }

    public void setmSubID (byte mSubID) {
        this.mSubID = mSubID;
    }

    public void setmTWA (byte[] mTWA) {
        this.mTWA = mTWA;
    }

    public void setmWarmupTime (byte[] mWarmupTime) {
        this.mWarmupTime = mWarmupTime;
    }

    public void setmWarranty (byte[] mWarranty) {
        this.mWarranty = mWarranty;
    }

    public void setmZeroCalTime (byte[] mZeroCalTime) {
        this.mZeroCalTime = mZeroCalTime;
    }

    @Override
    public String toString () {
        // Byte-array fields print as raw bytes through Arrays.toString, not through the scaling
        // the getters apply; the two dates print through Date.toString, or as null.
        return "MultiRAESensor{" +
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

    private int monthFromCode(char code){
        // Maps '1' to '9' and 'A' to 'C' onto the zero-based months 0 to 11 that Date(int, int,
        // int) expects; any other character gives -1.
        if(code=='1') return 0;
        if(code=='2') return 1;
        if(code=='3') return 2;
        if(code=='4') return 3;
        if(code=='5') return 4;
        if(code=='6') return 5;
        if(code=='7') return 6;
        if(code=='8') return 7;
        if(code=='9') return 8;
        if(code=='A') return 9;
        if(code=='B') return 10;
        if(code=='C') return 11;
        return -1;
    }

    private int yearFromCode(char code){
        // Returns years since 1900 for Date(int, int, int): 'A' is 100 and each following listed
        // letter adds one, skipping I, L and O, up to 'W' at 119; any other character gives -1.
        if(code=='A') return 100;
        if(code=='B') return 101;
        if(code=='C') return 102;
        if(code=='D') return 103;
        if(code=='E') return 104;
        if(code=='F') return 105;
        if(code=='G') return 106;
        if(code=='H') return 107;
        if(code=='J') return 108;
        if(code=='K') return 109;
        if(code=='M') return 110;
        if(code=='N') return 111;
        if(code=='P') return 112;
        if(code=='Q') return 113;
        if(code=='R') return 114;
        if(code=='S') return 115;
        if(code=='T') return 116;
        if(code=='U') return 117;
        if(code=='V') return 118;
        if(code=='W') return 119;
        return -1;
    }

}
