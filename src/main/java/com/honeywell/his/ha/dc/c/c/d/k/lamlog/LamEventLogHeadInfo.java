/*
 * Holds the parsed header of an event log: instrument identity, firmware bytes, log mode, timing,
 * stop reason, record counts, checksums and per-sensor info. It exposes these through LogHeader
 * getters and plain setters. buildHeadInfo(LogData) fills each sensor's min, max and average from
 * event data for the current diagnostic or normal mode, except for two fixed sensor IDs. The other
 * buildHeadInfo overload copies those statistics from another header, matching sensors by ID. The
 * sensor list has no setter, and getSensorInfos returns the field itself, so edits to the returned
 * list change this header.
 */
package com.honeywell.his.ha.dc.c.c.d.k.lamlog;

import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LamEventLogHeadInfo implements LogHeader {
    private static final long serialVersionUID = 1234567890L;

    /**
     * Starts at 1, and buildHeadInfo(LogData) sets it to 1 again whenever it gets non-null data.
     */
    private int mVersion = 1;
    private int mIndex;
    private byte mHeaderRev;
    private int mEndian;
    private long mInstrID;
    private String mInstrSN;
    private byte[] mFwVer;
    private int mDataType;
    /**
     * Defaults to a fresh DatalogConfig so that getMode, isSnapShot, isDiagnostic and
     * buildHeadInfo can read it before setLAMMode is called. Passing null to setLAMMode would make
     * those calls throw NullPointerException.
     */
    private DatalogConfig mLAMMode = new DatalogConfig();
    private int mSenNum;
    private int mRecord;
    private int mDataLogInterval;
    private int mHeaderSize;
    private String mSiteID;
    private String mUserID;
    private Date mStartTime;
    private Date mStopTime;
    private int mStopReason;
    private long mDataSize;
    private long mRecordNum;
    private long mNextEventPtr;
    private byte mDataRecordRevision;
    private int mDataSum;
    private String mModelNumber;
    private int mTimeZone;
    private byte mSensorInforRevision;
    private int mHeadSum;
    private List<SensorInfo> mLAMSensorInfos = new ArrayList<>();

    @Override
    public int getVersion() {
        return mVersion;
    }

    public int getIndex() {
        return mIndex;
    }

    public char getHeaderRev() {
        return (char)mHeaderRev;
    }

    @Override
    public int getEndian() {
        return mEndian;
    }

    @Override
    public long getInstrID() {
        return mInstrID;
    }

    @Override
    public String getInstrSN() {
        return mInstrSN;
    }

    // firmware version as "major.minor(two digits)patch" followed by a NUL char
    @Override
    public String getFwVer() {
        // Needs mFwVer set with at least three bytes, or this throws. Major only renders as a
        // digit for 0..9, minor always gives two digits, and patch is used as a raw character. For
        // example, {1, 5, 'a'} gives "1.05a".
        char major = (char) mFwVer[0];
        char minor = (char) mFwVer[1];
        char patch = (char) mFwVer[2];
        return String.valueOf(new char[]{(char) (major + '0'), '.', (char) (minor / 10 + '0'), (char) (minor % 10 + '0'), patch});
    }

    /**
     * The three byte getters return the raw firmware bytes. setFwVer must have been called with an
     * array of at least three bytes first, or these throw.
     */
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

    public void setmDataType(int mDataType) {
        this.mDataType = mDataType;
    }

    public int getSenNum() {
        return mSenNum;
    }

    public void setSenNum(int senNum) {
        this.mSenNum = senNum;
    }

    public int getRecord() {
        return mRecord;
    }

    @Override
    public int getDataLogInterval() {
        return mDataLogInterval;
    }

    @Override
    public int getHeaderSize() {
        return mHeaderSize;
    }

    @Override
    public String getSiteID() {
        return mSiteID;
    }

    @Override
    public String getUserID() {
        return mUserID;
    }

    // local start date & time
    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    @Override
    public String getLocalStartTime() {
        return DateUtils.formatDate(DateUtils.getDefaultFormat(), mStartTime);
    }

    @Override
    public Date getStopTime() {
        return mStopTime;
    }

    @Override
    public String getStopReason() {
        // Maps the stored integer code through StopReason.fromValue and returns that reason's
        // text.
        return getStopReasonInfo().getReason();
    }


    public StopReason getStopReasonInfo() {
        return StopReason.fromValue(mStopReason);
    }

    public long getDataSize() {
        return mDataSize;
    }

    @Override
    public long getRecordNum() {
        return mRecordNum;
    }

    public long getNextEventPtr() {
        return mNextEventPtr;
    }

    public byte getDataRecordRevision() {
        return mDataRecordRevision;
    }

    public int getDataSum() {
        return mDataSum;
    }

    @Override
    public String getModelNumber() {
        return mModelNumber;
    }

    public int getTimeZone() {
        return mTimeZone;
    }

    public byte getSensorInforRevision() {
        return mSensorInforRevision;
    }

    public int getHeadSum() {
        return mHeadSum;
    }

    @Override
    public List<SensorInfo> getSensorInfos() {
        // Returns the live list, not a copy, so callers share its contents with both buildHeadInfo
        // methods.
        return mLAMSensorInfos;
    }

    @Override
    public boolean isSnapShot() {
        // True only when the mode's start type is Snapshot_4; every other start type counts as not
        // a snapshot.
        return getMode().getDatalogStartType() == DatalogConfig.DatalogStartType.Snapshot_4;
    }

    @Override
    public boolean isDiagnostic() {
        return getMode().getDiagnosticOrNormal() == DatalogConfig.DiagnosticMode.Diagnostic_1;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setHeaderRev(byte headerRev) {
        mHeaderRev = headerRev;
    }

    public void setEndian(int endian) {
        mEndian = endian;
    }

    public void setInstrID(long instrID) {
        mInstrID = instrID;
    }

    public void setInstrSN(String instrSN) {
        mInstrSN = instrSN;
    }


    public void setFwVer(byte[] fwVer) {
        mFwVer = fwVer;
    }

    public void setLAMMode(DatalogConfig mode) {
        mLAMMode = mode;
    }


    public void setRecord(int record) {
        mRecord = record;
    }

    public void setDataLogInterval(int dataLogInterval) {
        mDataLogInterval = dataLogInterval;
    }

    public void setHeaderSize(int headerSize) {
        mHeaderSize = headerSize;
    }

    public void setSiteID(String siteID) {
        mSiteID = siteID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public void setStopTime(Date stopTime) {
        mStopTime = stopTime;
    }

    public void setStopReason(int stopReason) {
        mStopReason = stopReason;
    }

    public void setDataSize(long dataSize) {
        mDataSize = dataSize;
    }

    public void setRecordNum(long recordNum) {
        mRecordNum = recordNum;
    }

    public void setNextEventPtr(long nextEventPtr) {
        mNextEventPtr = nextEventPtr;
    }

    public void setDataRecordRevision(byte dataRecordRevision) {
        mDataRecordRevision = dataRecordRevision;
    }

    public void setDataSum(int dataSum) {
        mDataSum = dataSum;
    }

    public void setModelNumber(String modelNumber) {
        mModelNumber = modelNumber;
    }

    public void setTimeZone(int timeZone) {
        mTimeZone = timeZone;
    }

    public void setSensorInforRevision(byte sensorInforRevision) {
        mSensorInforRevision = sensorInforRevision;
    }

    public void setHeadSum(int headSum) {
        mHeadSum = headSum;
    }

    /**
     * True only when mEndian equals 1; any other value, including 0, returns false.
     */
    public boolean ifNeedTransform() {
        return mEndian == 0x01;
    }

    /**
     * Prints fields only up to mNextEventPtr, leaving out the revisions, sums, model number, time
     * zone and sensor list. It prints mHeaderRev as a signed number, unlike getHeaderRev, which
     * returns it as a char.
     */
    @Override
    public String toString() {
        return "LAMEventLogHeadInfo{" +
                "mVersion=" + mVersion +
                ", mIndex=" + mIndex +
                ", mHeaderRev=" + mHeaderRev +
                ", mEndian=" + mEndian +
                ", mInstrID=" + mInstrID +
                ", mInstrSN='" + mInstrSN + '\'' +
                ", mFwVer=" + Arrays.toString(mFwVer) +
                ", mDataType=" + mDataType +
                ", mLAMMode=" + mLAMMode +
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

    /**
     * A null logData is a no-op. A non-null one must be a com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData, or the cast throws
     * ClassCastException. Statistics are read for the current diagnostic/normal mode.
     */
    @Override
    public void buildHeadInfo(LogData logData) {
        if (logData != null) {
            com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData eventLogData = (com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData)logData;
            for (SensorInfo si : mLAMSensorInfos) {
                // The resolution exponent is turned into a non-negative digit count. A negative
                // exponent gives its magnitude and any other gives 0; for example, -2 gives 2 and
                // 3 gives 0. Negating as an int means -128 gives 128 without overflowing.
                byte exp = si.getResExp();
                int positiveExp = 0;
                if (exp < 0) {
                    positiveExp = -exp;
                }
                // sensors 0x0123 and 0x0222 keep their min/max/avg values
                if (si.getSensorID() != 0x0123) {
                    if (si.getSensorID() != 0x0222) {
                        // The third argument picks the statistic, as the setters show: 0 for
                        // minimum, 2 for maximum, 1 for average. All three are read using the
                        // header's current diagnostic or normal mode, so setLAMMode must come
                        // before this call.
                        si.setMinVal(eventLogData.getEdgeMeasTypeVal(mLAMMode.getDiagnosticOrNormal(), si, 0, positiveExp));
                        si.setMaxVal(eventLogData.getEdgeMeasTypeVal(mLAMMode.getDiagnosticOrNormal(), si, 2, positiveExp));
                        si.setAvgVal(eventLogData.getEdgeMeasTypeVal(mLAMMode.getDiagnosticOrNormal(), si, 1, positiveExp));
                    }
                }
            }
            // Only reached when logData is non-null; a null call leaves every field, including the
            // sensor statistics, unchanged.
            mVersion = 1;
        }
    }


    @Override
    public DatalogConfig getMode() {
        return mLAMMode;
    }

    /**
     * For each sensor here, scans every sensor in info and copies min, max and average from each
     * one with an equal ID, so with duplicate IDs the last match wins. Sensors with no match keep
     * their values. Unlike the LogData overload, IDs 0x0123 and 0x0222 are not skipped. The cost
     * is the product of the two list sizes. info.getSensorInfos is only called when this header
     * has at least one sensor, so a null info throws only in that case.
     */
    public void buildHeadInfo(LamEventLogHeadInfo info) {
        for (SensorInfo si : mLAMSensorInfos) {
            for (SensorInfo siB : info.getSensorInfos()) {
                if (siB.getSensorID() == si.getSensorID()) {
                    si.setMinVal(siB.getMinVal());
                    si.setMaxVal(siB.getMaxVal());
                    si.setAvgVal(siB.getAvgVal());
                }
            }
        }
    }
}
