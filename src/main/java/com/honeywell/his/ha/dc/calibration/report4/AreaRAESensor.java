/*
 * Decodes one sensor's configuration and calibration record from a 128-byte block and turns it
 * into report values. parseData reads the block in a fixed order and stores each field through its
 * setter. For the ten four-byte readings it also caches a formatted string in sensorReadingMap,
 * which needs mDataFmt2 to be set first because getFloatFromDataFmt takes its scaling from that
 * byte. The due-date methods add the stored day intervals to the last bump or calibration date,
 * and the warranty methods build a start date from the last two serial characters. A missing date,
 * a zero interval or a serial that does not decode gives the NA name from BumpResult.
 */
package com.honeywell.his.ha.dc.calibration.report4;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.bumpcalireport.BumpResult;
import com.honeywell.his.ha.dc.framework.app.SensorInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AreaRAESensor implements SensorInfo, Serializable {
  private static final long serialVersionUID = 1234567898L;
  private byte mSenID;
  private byte mSubID;
  private String mName;
  private String mSerialNumber;
  private byte mRawUnitCode;
  private byte mDspUnitCode;
  private byte mDataFmt1;
  private byte mDataFmt2;
  /**
   * The multi-byte fields start as zero-filled arrays of their wire size, and parseData replaces
   * each one with the slice it copies from the input.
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
  private byte[] mBumpIntrv = new byte[2];
  private byte[] mCaliIntrv = new byte[2];
  private byte[] mWarranty = new byte[2];
  private byte mProdYear;
  private byte mProdMonth;
  private byte mProdDay;
  private byte mInstallIdx;
  private byte[] mWarmupTime = new byte[2];
  private Date mLastCali;
  private Date mLastBump;
  private byte[] mFreshCalTime = new byte[2];
  private byte[] mSpanCalTime = new byte[2];
  private byte[] mZeroCalTime = new byte[2];
  private byte[] mSpanHCalTime = new byte[2];
  private byte[] mBumpTime = new byte[2];
  private byte[] reserve = new byte[14];
  /**
   * Formatted reading strings keyed by reading type, filled once in parseData. A later change to
   * mDataFmt2 or to a reading array through its setter does not refresh these cached strings.
   */
  private HashMap<com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo, String> sensorReadingMap = new HashMap();

  /**
   * Both dates are cut to midnight before the difference is taken, so the result counts whole
   * calendar days. The value is negative once dueDate has passed.
   */
  private long daysUntil(Date dueDate) {
    Date today = new Date();
    today = new Date(today.getYear(), today.getMonth(), today.getDate());
    dueDate = new Date(dueDate.getYear(), dueDate.getMonth(), dueDate.getDate());

    // Math.round absorbs the 23- or 25-hour days that occur when a daylight-saving change falls
    // between the two local midnights, so the quotient still lands on a whole day count.
    return Math.round((double) (dueDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24));
  }

  /**
   * Maps a month character to the zero-based month that the Date(int,int,int) constructor expects:
   * '1'..'9' give 0..8 and 'A'..'C' give 9..11. Any other character, lower case included, gives
   * -1.
   */
  private int monthCodeToIndex(char c) {
    if (c == '1') {
      return 0;
    } else if (c == '2') {
      return 1;
    } else if (c == '3') {
      return 2;
    } else if (c == '4') {
      return 3;
    } else if (c == '5') {
      return 4;
    } else if (c == '6') {
      return 5;
    } else if (c == '7') {
      return 6;
    } else if (c == '8') {
      return 7;
    } else if (c == '9') {
      return 8;
    } else if (c == 'A') {
      return 9;
    } else if (c == 'B') {
      return 10;
    } else if (c == 'C') {
      return 11;
    }
    return -1;
  }

  /**
   * Maps a year character to a Date year offset from 1900, counting up from 100 for 'A'. The
   * letters I, L and O have no entry, so 'H' gives 107 and 'J' gives 108, and 'W' ends the range
   * at 119. Any other character gives -1.
   */
  private int yearCodeToIndex(char c) {
    if (c == 'A') {
      return 100;
    } else if (c == 'B') {
      return 101;
    } else if (c == 'C') {
      return 102;
    } else if (c == 'D') {
      return 103;
    } else if (c == 'E') {
      return 104;
    } else if (c == 'F') {
      return 105;
    } else if (c == 'G') {
      return 106;
    } else if (c == 'H') {
      return 107;
    } else if (c == 'J') {
      return 108;
    } else if (c == 'K') {
      return 109;
    } else if (c == 'M') {
      return 110;
    } else if (c == 'N') {
      return 111;
    } else if (c == 'P') {
      return 112;
    } else if (c == 'Q') {
      return 113;
    } else if (c == 'R') {
      return 114;
    } else if (c == 'S') {
      return 115;
    } else if (c == 'T') {
      return 116;
    } else if (c == 'U') {
      return 117;
    } else if (c == 'V') {
      return 118;
    } else if (c == 'W') {
      return 119;
    }
    return -1;
  }

  private Date addDays(Date date, int days) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // Adding to DAY_OF_YEAR lets Calendar roll the month and year as needed, so adding 30 days to
    // a date late in December lands in January of the next year.
    cal.add(Calendar.DAY_OF_YEAR, days);
    return cal.getTime();
  }

  /**
   * Returns the whole days left until the bump test is due, as a string. A due date of today or
   * one already past both give "0". The NA name is returned when there is no last bump or the
   * interval is zero.
   */
  public String getBumpTestDueIn() {
    final Date lastBump = getmLastBump();

    if (lastBump == null) {
      return BumpResult.NA.getName();
    }

    Date dueDate = getBumpTestDueOnDate();
    if (dueDate == null) {
      return BumpResult.NA.getName();
    }

    long days = daysUntil(dueDate);

    if (days <= 0) {
      return String.valueOf(0);
    }

    return String.valueOf(days);
  }

  @Override
  public Date getBumpTestDueOnDate() {
    // A zero interval is treated as no schedule, so no due date is produced even when a last bump
    // date exists.
    if ((getmLastBump() != null) && (getmBumpIntrv() != 0)) {
      return addDays(getmLastBump(), getmBumpIntrv());
    }
    return null;
  }

  @Override
  public String getBumpTestDueOnString() {
    if (getBumpTestDueOnDate() == null) {
      return BumpResult.NA.getName();
    }
    return DateUtils.formatDate("MMM dd yyyy", getBumpTestDueOnDate());
  }

  @Override
  public String getDisPlayName() {
    return this.mName;
  }

  /**
   * Scales a four-byte raw reading with the two fields packed into mDataFmt2 and formats the
   * result. For example, with mDataFmt2 = 0x64 the divide factor is 1 and the decimal point is 3.
   * A raw 12345 then becomes (int)(1234.5 + 0.5) = 1235, divided by 1000 gives 1.235, formatted
   * with 3 decimals.
   */
  public String getFloatFromDataFmt(byte[] raw) {
    double base = Math.pow(10d, getmDevideFactor());
    double disp = Math.pow(10d, getmDecimalPoint());

    // Adding 0.5 before the int cast rounds positive values half up. For negative values the cast
    // truncates toward zero, so -1234.5 becomes -1234.
    int data = (int) (ByteUtils.readLong(raw, 0, true) / base + 0.5);
    float res = (float) (data / disp);

    return FormatUtil.formatFloat(res, getmDecimalPoint());
  }

  /**
   * Works the same way as getBumpTestDueIn, but uses the last calibration date and the calibration
   * interval.
   */
  public String getNextCaliDueIn() {
    final Date lastCali = getmLastCali();

    if (lastCali == null) {
      return BumpResult.NA.getName();
    }

    Date dueDate = getNextCaliDueOnDate();
    if (dueDate == null) {
      return BumpResult.NA.getName();
    }

    long days = daysUntil(dueDate);

    if (days <= 0) {
      return String.valueOf(0);
    }

    return String.valueOf(days);
  }

  @Override
  public Date getNextCaliDueOnDate() {
    if ((getmLastCali() != null) && (getmCaliIntrv() != 0)) {
      return addDays(getmLastCali(), getmCaliIntrv());
    }
    return null;
  }

  @Override
  public String getNextCaliDueOnString() {
    if (getNextCaliDueOnDate() == null) {
      return BumpResult.NA.getName();
    }
    return DateUtils.formatDate("MMM dd yyyy", getNextCaliDueOnDate());
  }

  public byte[] getReserve() {
    return this.reserve;
  }

  /**
   * Packs the sensor ID and sub-ID bytes into one 16-bit value. The byte order follows readShort's
   * flag.
   */
  public short getSensorPRGValue() {
    byte[] ids = new byte[2];
    ids[0] = this.mSenID;
    ids[1] = this.mSubID;
    return ByteUtils.readShort(ids, 0, true);
  }

  @Override
  public String getSensorReadingMapVal(BitField bitField) {
    if (bitField == null) {
      return null;
    }
    if (isParaBitSet(bitField.getBit())) {
      return this.sensorReadingMap.get(bitField);
    }
    return null;
  }

  /**
   * Shifts the masked parameter word right by num and tests the low bit. Bits that getmParaMask
   * masks off always read as not set.
   */
  private boolean isParaBitSet(int num) {
    int t = getmParaMask();
    return (t >>> num & 0x1) == 1;
  }

  /**
   * Returns the whole days left before the warranty expires, as a string. It returns "0" once that
   * day is reached or passed, and the NA name when the serial does not decode.
   */
  public String getWarrantyExpiresIn() {
    if (!isWarrantyAvailable()) {
      return BumpResult.NA.getName();
    }

    Date dueDate = getWarrantyExpiresOnDate();

    if (dueDate == null) {
      return BumpResult.NA.getName();
    }

    long days = daysUntil(dueDate);

    if (days <= 0) {
      return String.valueOf(0);
    }

    return String.valueOf(days);
  }

  @Override
  public Date getWarrantyExpiresOnDate() {
    // These length and emptiness checks avoid charAt failures, but they do not check that the two
    // characters decode. Callers in this class run isWarrantyAvailable first.
    if ((StringUtil.isEmpty(this.mSerialNumber)) || (this.mSerialNumber.length() < 2)) {
      return null;
    }

    // The last two serial characters encode production year and month
    char yearChar = this.mSerialNumber.charAt(this.mSerialNumber.length() - 2);
    char monthChar = this.mSerialNumber.charAt(this.mSerialNumber.length() - 1);

    int year = yearCodeToIndex(yearChar);
    int month = monthCodeToIndex(monthChar);

    // The warranty period is counted in days from the first day of the decoded production month.
    // For example, a serial ending "C5" gives Date year 102 and month index 4, and the warranty
    // days are then added to the first of that month.
    return addDays(new Date(year, month, 1), getmWarranty());
  }

  public String getWarrantyExpiresOnString() {
    if (!isWarrantyAvailable()) {
      return BumpResult.NA.getName();
    }
    return DateUtils.formatDate("MMM dd yyyy", getWarrantyExpiresOnDate());
  }

  /**
   * Reads the two stored bytes as an interval that getBumpTestDueOnDate adds as whole days.
   */
  public int getmBumpIntrv() {
    return ByteUtils.readInt(this.mBumpIntrv, 0, true);
  }

  public byte[] getmBumpTime() {
    return this.mBumpTime;
  }

  public String getmCF() {
    return getFloatFromDataFmt(this.mCF);
  }

  public byte getmCalType() {
    return this.mCalType;
  }

  public int getmCaliIntrv() {
    return ByteUtils.readInt(this.mCaliIntrv, 0, true);
  }

  public byte getmDataFmt1() {
    return this.mDataFmt1;
  }

  public byte getmDataFmt2() {
    return this.mDataFmt2;
  }

  public byte getmDataLen() {
    return this.mDataLen;
  }

  @Override
  public int getmDecimalPoint() {
    // The top three bits of mDataFmt2 give the number of decimals to display, in the range 0..7.
    // Masking with 0xFF first stops a negative byte from dragging sign bits into the shift.
    int t = getmDataFmt2() & 0xFF;
    return t >>> 5;
  }

  public byte[] getmFreshCalTime() {
    return this.mFreshCalTime;
  }

  public byte[] getmSpanHCalTime() {
    return this.mSpanHCalTime;
  }

  public int getmDevideFactor() {
    // Bits 2..4 of mDataFmt2 give the power of ten that divides the raw reading, in the range
    // 0..7. No sign handling is needed here because 0x1C drops the high bits.
    int t = getmDataFmt2() & 0x1C;
    return t >>> 2;
  }

  public String getmDrift() {
    return getFloatFromDataFmt(this.mDrift);
  }

  @Override
  public byte getmDspUnitCode() {
    return this.mDspUnitCode;
  }

  public String getmHigh() {
    return getFloatFromDataFmt(this.mHigh);
  }

  public byte getmInstallIdx() {
    return this.mInstallIdx;
  }

  @Override
  public Date getmLastBump() {
    return this.mLastBump;
  }

  @Override
  public Date getmLastCali() {
    return this.mLastCali;
  }

  public String getmLow() {
    return getFloatFromDataFmt(this.mLow);
  }

  @Override
  public String getmName() {
    return this.mName;
  }

  public String getmOvrLoad() {
    return getFloatFromDataFmt(this.mOvrLoad);
  }

  public String getmOvrRange() {
    return getFloatFromDataFmt(this.mOvrRange);
  }

  @Override
  public int getmParaMask() {
    // Only bits 0..7, 11 and 12 of the two-byte parameter word survive the 0x18FF mask. These are
    // the bits that isParaBitSet and the has...Value methods can report.
    return ByteUtils.readInt(this.mParaMask, 0, true) & 0x18FF;
  }

  public short getmProdDay() {
    // The byte is sign-extended before the 16-bit mask, so 0..127 come back unchanged while a
    // stored 0xFF still returns -1. The same holds for the month and year getters.
    return (short) (this.mProdDay & 0xFFFF);
  }

  public short getmProdMonth() {
    return (short) (this.mProdMonth & 0xFFFF);
  }

  public short getmProdYear() {
    return (short) (this.mProdYear & 0xFFFF);
  }

  public byte getmRawUnitCode() {
    return this.mRawUnitCode;
  }

  public byte getmResExp() {
    return this.mResExp;
  }

  public byte getmResInt() {
    return this.mResInt;
  }

  public byte[] getmReserved() {
    return this.mReserved;
  }

  public String getmSTEL() {
    return getFloatFromDataFmt(this.mSTEL);
  }

  public byte getmSenID() {
    return this.mSenID;
  }

  @Override
  public String getmSerialNumber() {
    return this.mSerialNumber;
  }

  public String getmSpan() {
    return getFloatFromDataFmt(this.mSpan);
  }

  public byte[] getmSpanCalTime() {
    return this.mSpanCalTime;
  }

  public String getmSpanH() {
    return getFloatFromDataFmt(this.mSpanH);
  }

  public byte getmSubID() {
    return this.mSubID;
  }

  public String getmTWA() {
    return getFloatFromDataFmt(this.mTWA);
  }

  public byte[] getmWarmupTime() {
    return this.mWarmupTime;
  }

  public int getmWarranty() {
    return ByteUtils.readInt(this.mWarranty, 0, true);
  }

  public byte[] getmZeroCalTime() {
    return this.mZeroCalTime;
  }

  /**
   * Each of these four checks tests the parameter-mask bit that belongs to one reading key. A
   * false result means getSensorReadingMapVal returns null for that reading.
   */
  public boolean hasHighValue() {
    return isParaBitSet(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High.getBit());
  }

  public boolean hasLowValue() {
    return isParaBitSet(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low.getBit());
  }

  public boolean hasSTELValue() {
    return isParaBitSet(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL.getBit());
  }

  public boolean hasTWAValue() {
    return isParaBitSet(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA.getBit());
  }

  /**
   * True only when the serial has at least two characters and both its year and month characters
   * decode. For example, "...C5" passes, while "...I5" fails because 'I' has no year code.
   */
  public boolean isWarrantyAvailable() {
    boolean available = false;
    if (StringUtil.isEmpty(this.mSerialNumber)) {
      return false;
    }

    if (this.mSerialNumber.length() < 2) {
      return false;
    }

    char yearChar = this.mSerialNumber.charAt(this.mSerialNumber.length() - 2);
    char monthChar = this.mSerialNumber.charAt(this.mSerialNumber.length() - 1);

    int year = yearCodeToIndex(yearChar);
    int month = monthCodeToIndex(monthChar);

    if ((year != -1) && (month != -1)) {
      available = true;
    }
    return available;
  }

  /**
   * The record spans 128 bytes from offset. Each single-byte field is read by direct index, so a
   * buffer that ends early throws ArrayIndexOutOfBoundsException.
   */
  public void parseData(byte[] bytes, int offset) {
    int start = offset;

    setmSenID(bytes[start]);
    start++;
    setmSubID(bytes[start]);
    start++;
    setmName(ByteUtils.copyRange(bytes, start, 10));
    start += 10;
    setmSerialNumber(ByteUtils.copyRange(bytes, start, 10));
    start += 10;
    setmDspUnitCode(bytes[start]);
    start++;
    setmRawUnitCode(bytes[start]);
    start++;
    setmDataFmt1(bytes[start]);
    start++;
    setmDataFmt2(bytes[start]);
    start++;
    // The two mask bytes are copied as one slice and the cursor then moves past both of them.
    setmParaMask(ByteUtils.copyRange(bytes, start, 2));
    start++;
    start++;
    setmDataLen(bytes[start]);
    start++;
    setmCalType(bytes[start]);
    start++;
    setmResInt(bytes[start]);
    start++;
    setmResExp(bytes[start]);
    start++;
    // The readings come after mDataFmt2 in the block, so each cached string below is formatted
    // with this record's own scale and decimal settings.
    setmSpan(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span, getmSpan());
    setmSpanH(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Span2, getmSpanH());
    setmLow(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Low, getmLow());
    setmHigh(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.High, getmHigh());
    setmDrift(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.Drift, getmDrift());
    setmOvrRange(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverRange, getmOvrRange());
    setmOvrLoad(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.OverLoad, getmOvrLoad());
    setmSTEL(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.STEL, getmSTEL());
    setmTWA(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.TWA, getmTWA());
    setmCF(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    this.sensorReadingMap.put(com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo.CF, getmCF());
    setmReserved(ByteUtils.copyRange(bytes, start, 4));
    start += 4;
    setmBumpIntrv(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmCaliIntrv(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmWarranty(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmProdYear(bytes[start]);
    start++;
    setmProdMonth(bytes[start]);
    start++;
    setmProdDay(bytes[start]);
    start++;
    setmInstallIdx(bytes[start]);
    start++;
    setmWarmupTime(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    // Both dates use 8-byte fields, and their setters store null when the bytes carry no date.
    setmLastCali(ByteUtils.copyRange(bytes, start, 8));
    start += 8;
    setmLastBump(ByteUtils.copyRange(bytes, start, 8));
    start += 8;
    setmFreshCalTime(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmSpanCalTime(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmZeroCalTime(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmSpanHCalTime(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    setmBumpTime(ByteUtils.copyRange(bytes, start, 2));
    start += 2;
    // The trailing 14 bytes end the 128-byte record at offset + 127.
    setReserve(ByteUtils.copyRange(bytes, start, 14));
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

  public void setmLastBump(byte[] dateBytes) {
    // A zero in byte 1 or byte 2 of the 8-byte field means no recorded date. The field is left
    // null, so the bump due-date methods report NA.
    if ((dateBytes[1] == 0) || (dateBytes[2] == 0)) {
      this.mLastBump = null;
    } else {
      this.mLastBump = DateUtils.bytesToDate(dateBytes);
    }
  }

  public void setmLastCali(byte[] dateBytes) {
    // Uses the same zero test as setmLastBump. A null last calibration makes the calibration
    // due-date methods report NA.
    if ((dateBytes[1] == 0) || (dateBytes[2] == 0)) {
      this.mLastCali = null;
    } else {
      this.mLastCali = DateUtils.bytesToDate(dateBytes);
    }
  }

  public void setmLow(byte[] mLow) {
    this.mLow = mLow;
  }

  public void setmName(byte[] mName) {
    // The 10-byte field is cut at its first NUL, so trailing zero padding does not end up in the
    // name.
    this.mName = ByteUtils.bytesToString(ByteUtils.truncateAt(mName, '\000'));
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

  public void setmSerialNumber(byte[] mSerialNumber) {
    // The serial is cut at the first NUL as well. The warranty code therefore comes from the last
    // two characters before any padding.
    this.mSerialNumber = ByteUtils.bytesToString(ByteUtils.truncateAt(mSerialNumber, '\000'));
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
    // The multi-byte fields are printed as raw byte arrays, not as the scaled reading strings.
    return "AreaRAESensor{mSenID=" + this.mSenID + ", mSubID=" + this.mSubID + ", mName='" + this.mName + '\'' + ", mSerialNumber='" + this.mSerialNumber + '\'' + ", mRawUnitCode=" + this.mRawUnitCode + ", mDataFmt1=" + this.mDataFmt1 + ", mDataFmt2=" + this.mDataFmt2 + ", mParaMask=" + Arrays.toString(this.mParaMask) + ", mDataLen=" + this.mDataLen + ", mCalType=" + this.mCalType + ", mResInt=" + this.mResInt + ", mResExp=" + this.mResExp + ", mSpan=" + Arrays.toString(this.mSpan) + ", mSpanH=" + Arrays.toString(this.mSpanH) + ", mLow=" + Arrays.toString(this.mLow) + ", mHigh=" + Arrays.toString(this.mHigh) + ", mDrift=" + Arrays.toString(this.mDrift) + ", mOvrRange=" + Arrays.toString(this.mOvrRange) + ", mOvrLoad=" + Arrays.toString(this.mOvrLoad) + ", mSTEL=" + Arrays.toString(this.mSTEL) + ", mTWA=" + Arrays.toString(this.mTWA) + ", mCF=" + Arrays.toString(this.mCF) + ", mReserved=" + Arrays.toString(this.mReserved) + ", mBumpIntrv=" + Arrays.toString(this.mBumpIntrv) + ", mCaliIntrv=" + Arrays.toString(this.mCaliIntrv) + ", mWarranty=" + Arrays.toString(this.mWarranty) + ", mProdYear=" + this.mProdYear + ", mProdMonth=" + this.mProdMonth + ", mProdDay=" + this.mProdDay + ", mInstallIdx=" + this.mInstallIdx + ", mWarmupTime=" + Arrays.toString(this.mWarmupTime) + ", mLastCali=" + this.mLastCali + ", mLastBump=" + this.mLastBump + ", mFreshCalTime=" + Arrays.toString(this.mFreshCalTime) + ", mSpanCalTime=" + Arrays.toString(this.mSpanCalTime) + ", mZeroCalTime=" + Arrays.toString(this.mZeroCalTime) + ", mSpanHCalTime=" + Arrays.toString(this.mSpanHCalTime) + ", mBumpTime=" + Arrays.toString(this.mBumpTime) + ", reserve=" + Arrays.toString(this.reserve) + '}';
  }
}
