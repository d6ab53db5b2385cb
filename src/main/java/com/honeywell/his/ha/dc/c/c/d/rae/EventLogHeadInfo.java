/*
 * Holds the header fields of an event log as plain mutable properties, filled in by setters and
 * read back through the LogHeader interface. Several getters derive a value instead of returning a
 * field. The firmware version string is built from three raw bytes, the stop reason and mode flags
 * are mapped through enums, and the start time is formatted through DateUtils. The per-sensor
 * reading list is filled after the other fields: one buildHeadInfo overload writes min, max and
 * average values computed by an AreaEventData, and the other copies them from another header that
 * has the same sensor IDs.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * description  : Event log Head Information
 */
public class EventLogHeadInfo implements LogHeader{

    private static final long serialVersionUID = 1234567890L;

    private long mRecordNum;

    private long mNextEventPtr;

    private int mIndex;

    private byte mHeaderRev;

    private int mEndian;

    private long mInstrID;

    private String mInstrSN;

    private String mModelNumber;

    private byte[] mFwVer;

    private int mDataType;

    /**
     * Starts as a fresh LogMode whose three codes are all zero, so until setMode is called the
     * mode reads as Normal_0, Auto_0 and Search_Mode_0.
     */
    private LogMode mMode = new LogMode();

    private int mSenNum;

    private int mRecord;

    private int mDataLogInterval;

    private int mHeaderSize;

    private String mSiteID;

    private String mUserID;

    private Date mStartTime;

    private Date mStopTime;

    private int mStopReason;

    private int mTimeZone;

    private byte mSensorInforRevision;

    /**
     * No setter replaces this list, so callers fill it through the live reference returned by
     * getSensorInfos, and both buildHeadInfo overloads then update the readings in place.
     */
    private List<SensorReading> mAreaRAESensorInfos = new ArrayList<>();

    /**
     * Starts at 1, and buildHeadInfo(LogData) sets it to 1 again, so in this class it never holds
     * another value.
     */
    private int mVersion = 1;

    private int mDataSum;
    private int mHeadSum;
    private long mDataSize;
    private byte mDataRecordRevision;

    @Override
    public void buildHeadInfo(final LogData logData) {
        // A null argument leaves the readings and mVersion unchanged.
        if (logData == null)
            return;

        // Any other LogData type fails here with ClassCastException before any reading is touched.
        final AreaEventData areaEventData = (AreaEventData) logData;
        for (final SensorReading sensorReading : mAreaRAESensorInfos) {
            // Readings with sensor ID 0x123 or 0x222 keep whatever min, max and average values
            // they already had.
            if (sensorReading.getSensorID() == 0x123 || sensorReading.getSensorID() == 0x222)
                continue;

            // The third argument picks which statistic the AreaEventData returns: 0 is stored as
            // the minimum, 2 as the maximum and 1 as the average. Each is scaled with the
            // reading's own decimal point and taken for the current diagnostic-or-normal mode,
            // which is null when the mode code is neither 0 nor 1.
            sensorReading.setMinVal(areaEventData.getEdgeMeasTypeVal(mMode.getDiagnosticOrNormal(), sensorReading.getSensorID(), 0, sensorReading.getDecimalPoint()));
            sensorReading.setMaxVal(areaEventData.getEdgeMeasTypeVal(mMode.getDiagnosticOrNormal(), sensorReading.getSensorID(), 2, sensorReading.getDecimalPoint()));
            sensorReading.setAvgVal(areaEventData.getEdgeMeasTypeVal(mMode.getDiagnosticOrNormal(), sensorReading.getSensorID(), 1, sensorReading.getDecimalPoint()));
        }
        mVersion = 1;
    }

    @Override
    public int getDataLogInterval() {
        return mDataLogInterval;
    }

    public byte getDataRecordRevision() {
        return mDataRecordRevision;
    }

    public long getDataSize() {
        return mDataSize;
    }

    public int getDataSum() {
        return mDataSum;
    }

    @Override
    public int getEndian() {
        return mEndian;
    }

    /**
     * Example: bytes {2, 15, 'a'} give "2.15a", five chars. Major must be 0 to
     * 9 and minor 0 to 99 to come out as digits. A negative byte sign-extends into a large char.
     */
    @Override
    public String getFwVer() {
        // mFwVer must hold at least three bytes; a null or shorter array makes this method throw
        // before any string is built.
        final char major = (char) mFwVer[0];
        final char minor = (char) mFwVer[1];
        final char patch = (char) mFwVer[2];

        // major as one digit, minor as two digits, patch as the raw character
        return String.valueOf(new char[]{
                (char) (major + '0'),
                '.',
                (char) (minor / 10 + '0'),
                (char) (minor % 10 + '0'),
                patch
        });
    }

    public int getHeadSum() {
        return mHeadSum;
    }

    public char getHeaderRev() {
        return (char) mHeaderRev;
    }

    @Override
    public int getHeaderSize() {
        return mHeaderSize;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public long getInstrID() {
        return mInstrID;
    }

    @Override
    public String getInstrSN() {
        return mInstrSN;
    }

    @Override
    public String getLocalStartTime() {
        return DateUtils.format(DateUtils.getDefaultPattern(), mStartTime);
    }

    @Override
    public String getModelNumber() {
        return mModelNumber;
    }

    public long getNextEventPtr() {
        return mNextEventPtr;
    }

    public int getRecord() {
        return mRecord;
    }

    @Override
    public long getRecordNum() {
        return mRecordNum;
    }

    public int getSenNum() {
        return mSenNum;
    }

    public byte getSensorInforRevision() {
        return mSensorInforRevision;
    }

    @Override
    public List<SensorReading> getSensorInfos() {
        // Returns the internal list itself, so any additions or removals by the caller change this
        // header.
        return mAreaRAESensorInfos;
    }

    @Override
    public String getSiteID() {
        return mSiteID;
    }

    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    @Override
    public String getStopReason() {
        // Maps the stored int code through StopReason.fromValue on every call; toString prints the
        // raw code instead.
        return getStopReasonInfo().getReason();
    }

    public StopReason getStopReasonInfo(){
        return StopReason.fromValue(mStopReason);
    }

    @Override
    public Date getStopTime() {
        return mStopTime;
    }

    public int getTimeZone() {
        return mTimeZone;
    }

    @Override
    public String getUserID() {
        return mUserID;
    }

    @Override
    public int getVersion() {
        return mVersion;
    }

    @Override
    public byte getfwVerMajor() {
        return mFwVer[0];
    }

    @Override
    public byte getfwVerMinor() {
        return mFwVer[1];
    }

    @Override
    public byte getfwVerPatch() {
        return mFwVer[2];
    }

    public int getmDataType() {
        return mDataType;
    }

    public boolean ifNeedTransform() {
        // True only for an endian value of exactly 1; 0 and every other value give false.
        return mEndian == 1;
    }

    @Override
    public boolean isDiagnostic() {
        // A diagnostic code other than 0 or 1 maps to null and so reads as not diagnostic; a null
        // mode stored through setMode throws NullPointerException here.
        return getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Diagnostic_1;
    }

    @Override
    public boolean isSnapShot() {
        // True only when the start-type code is 4; unknown codes map to null and give false.
        return getMode().getDatalogStartType() == LogMode.DatalogStartType.Snapshot_4;
    }

    public void setDataLogInterval(final int dataLogInterval) {
        mDataLogInterval = dataLogInterval;
    }

    public void setDataRecordRevision(final byte dataRecordRevision) {
        mDataRecordRevision = dataRecordRevision;
    }

    public void setDataSize(final long dataSize) {
        mDataSize = dataSize;
    }

    public void setDataSum(final int dataSum) {
        mDataSum = dataSum;
    }

    public void setEndian(final int endian) {
        mEndian = endian;
    }

    public void setFwVer(final byte[] fwVer) {
        // Keeps the caller's array rather than a copy, so later writes to that array show up in
        // getFwVer and the three byte getters.
        mFwVer = fwVer;
    }

    public void setHeadSum(final int headSum) {
        mHeadSum = headSum;
    }

    public void setHeaderRev(final byte headerRev) {
        mHeaderRev = headerRev;
    }

    public void setHeaderSize(final int headerSize) {
        mHeaderSize = headerSize;
    }

    public void setIndex(final int index) {
        mIndex = index;
    }

    public void setInstrID(final long instrID) {
        mInstrID = instrID;
    }

    public void setInstrSN(final String instrSN) {
        mInstrSN = instrSN;
    }

    public void setMode(final LogMode mode) {
        // A null argument is stored as is, after which isDiagnostic, isSnapShot and
        // buildHeadInfo(LogData) throw NullPointerException.
        mMode = mode;
    }

    public void setModelNumber(String modelNumber) {this.mModelNumber = modelNumber;}

    public void setNextEventPtr(final long nextEventPtr) {
        mNextEventPtr = nextEventPtr;
    }

    public void setRecord(final int record) {
        mRecord = record;
    }

    public void setRecordNum(final long recordNum) {
        mRecordNum = recordNum;
    }

    public void setSenNum(final int senNum) {
        mSenNum = senNum;
    }

    public void setSensorInforRevision(final byte sensorInforRevision) {
        mSensorInforRevision = sensorInforRevision;
    }

    public void setSiteID(final String siteID) {
        mSiteID = siteID;
    }

    public void setStartTime(final Date startTime) {
        mStartTime = startTime;
    }

    public void setStopReason(final int stopReason) {
        mStopReason = stopReason;
    }

    public void setStopTime(final Date stopTime) {
        mStopTime = stopTime;
    }

    public void setTimeZone(final int timeZone) {
        mTimeZone = timeZone;
    }

    public void setUserID(final String userID) {
        mUserID = userID;
    }

    public void setmDataType(final int dataType) {
        mDataType = dataType;
    }

    @Override
    public String toString() {
        // Leaves out mModelNumber, mTimeZone, mSensorInforRevision, mDataSum, mHeadSum,
        // mDataRecordRevision and the sensor list. The firmware bytes print raw through
        // Arrays.toString, or as "null" when unset.
        return "LAMEventLogHeadInfo{" +
                "mVersion=" + mVersion +
                ", mIndex=" + mIndex +
                ", mHeaderRev=" + mHeaderRev +
                ", mEndian=" + mEndian +
                ", mInstrID=" + mInstrID +
                ", mInstrSN='" + mInstrSN + '\'' +
                ", mFwVer=" + Arrays.toString(mFwVer) +
                ", mDataType=" + mDataType +
                ", mMode=" + mMode +
                ", mSenNum=" + mSenNum +
                ", mRecord=" + mRecord +
                ", mDataLogInterval=" + mDataLogInterval +
                ", mHeaderSize=" + mHeaderSize +
                ", mSiteID='" + mSiteID + '\'' +
                ", mUserID='" + mUserID + '\'' +
                ", mStartTime=" + mStartTime +
                ", mStopTime=" + mStopTime +
                ", mStopReason=" + mStopReason +
                ", mDataSize=" + mDataSize +
                ", mRecordNum=" + mRecordNum +
                ", mNextEventPtr=" + mNextEventPtr +
                '}';
    }

    @Override
    public LogMode getMode() {
        return mMode;
    }

    /**
     * For each reading here, copies min, max and average from every reading in source that has the
     * same sensor ID. If source holds that ID twice, the last match wins, and readings with no
     * match keep their values. Unlike the LogData overload, it skips no IDs, leaves mVersion alone
     * and needs a non-null source. The work grows with the product of the two list sizes.
     */
    public void buildHeadInfo(EventLogHeadInfo source) {
        for (final SensorReading sensorReading : mAreaRAESensorInfos) {
            for (final SensorReading sourceReading : source.getSensorInfos()) {
                if (sourceReading.getSensorID() == sensorReading.getSensorID()) {
                    sensorReading.setMinVal(sourceReading.getMinVal());
                    sensorReading.setMaxVal(sourceReading.getMaxVal());
                    sensorReading.setAvgVal(sourceReading.getAvgVal());
                }
            }
        }
    }
}
