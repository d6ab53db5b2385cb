/*
 * Holds the decoded header of an event log: instrument identity, firmware bytes, start and stop
 * times, logging mode, sizes and a list of per-sensor descriptors, each filled through plain
 * setters. Callers fill the sensor list through the live list returned by getSensorInfos. Either
 * buildHeadInfo overload then fills in each sensor's min, max and average values, one by reading
 * them from a LamEventLog and the other by copying them from another header with matching sensor
 * IDs. Mode-dependent answers such as isDiagnostic and isSnapShot come from the shared LogMode,
 * whose diagnostic code also selects which values the LamEventLog overload reads.
 */
package com.honeywell.his.ha.dc.datalog.model;

import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EventLogHeadInfo implements LogHeader {
    private static final long serialVersionUID = 1234567890L;
    /**
     * The class has no setter for this list, so entries are added through the reference
     * getSensorInfos returns, and both buildHeadInfo overloads then update those entries in place.
     */
    private List<SensorData> mMicroRAESensorInfos = new ArrayList<SensorData>();
    private long mInstrID, mDataSize, mRecordNum, mNextEventPtr;
    private int mSenNum, mRecord, mStopReason, mDataType, mEndian, mVersion;
    private int mDataLogInterval, mHeaderSize, mTimeZone, mIndex, mDataSum;
    private byte mSensorInforRevision, mDataRecordRevision, mHeaderRev;
    private String mSiteID, mUserID, mInstrSN, mModelNumber;
    private Date mStartTime, mStopTime;
    /**
     * Three bytes read as major, minor and patch; it stays null until setFwVer is called, so
     * getFwVer and the three byte getters throw NullPointerException before then.
     */
    private byte[] mFwVer;
    private int mHeadSum;
    /**
     * A fresh LogMode has all codes at zero, which decode to Auto start and Normal mode, so
     * getMode returns non-null unless setMode(null) is called.
     */
    private LogMode mMode = new LogMode();

    public EventLogHeadInfo() {
        mVersion = 1;
    }

    /**
     * Asks the log for part 0 as minimum, part 2 as maximum and part 1 as average, scaled by each
     * sensor's decimal point and read for the header's current diagnostic or normal mode. A null
     * log leaves the sensors and the version untouched.
     */
    @Override
    public void buildHeadInfo(LogData mLogData) {
        if (mLogData != null) {
            // The LogData must be a LamEventLog; any other type throws ClassCastException.
            LamEventLog eventLog = (LamEventLog) mLogData;

            // Sensors are changed in place, so the list must already be filled before this call;
            // with an empty list only mVersion is set.
            for (SensorData sensorData : this.mMicroRAESensorInfos) {
                // sensor IDs 291 and 546 get no min/max/avg edge values
                if ((sensorData.getSensorID() != 291) && (sensorData.getSensorID() != 546)) {
                    sensorData.setMinVal(eventLog.getEdgeMeasTypeVal(getMode().getDiagnosticOrNormal(),
                            sensorData.getSensorID(), 0, sensorData.getDecimalPoint()));
                    sensorData.setMaxVal(eventLog.getEdgeMeasTypeVal(getMode().getDiagnosticOrNormal(),
                            sensorData.getSensorID(), 2, sensorData.getDecimalPoint()));
                    sensorData.setAvgVal(eventLog.getEdgeMeasTypeVal(getMode().getDiagnosticOrNormal(),
                            sensorData.getSensorID(), 1, sensorData.getDecimalPoint()));
                }
            }
            mVersion = 1;
        }
    }

    /**
     * Sensors with no matching ID in the source keep their values, and if the source holds one ID
     * twice the later entry wins because the inner loop never stops early. The argument must be
     * non-null. For example, own sensors {1, 5} and source sensors {5, 7} update only sensor 5.
     */
    public void buildHeadInfo(EventLogHeadInfo mEventLogHeadInfo) {
        for (SensorData sensorData : this.mMicroRAESensorInfos) {
            for (SensorData sensorDataTemp : mEventLogHeadInfo.getSensorInfos()) {
                if (sensorDataTemp.getSensorID() == sensorData.getSensorID()) {
                    sensorData.setMinVal(sensorDataTemp.getMinVal());
                    sensorData.setMaxVal(sensorDataTemp.getMaxVal());
                    sensorData.setAvgVal(sensorDataTemp.getAvgVal());
                }
            }
        }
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
     * Produces five characters: the major as one digit, the minor split into tens and ones digits,
     * then the patch byte taken directly as a character code. Bytes {2, 5, 65} give "2.05A"; a
     * major above 9 or a minor above 99 no longer yields digits in those places.
     */
    @Override
    public String getFwVer() {
        char major = (char) (mFwVer[0] + '0');
        char minor = (char) mFwVer[1];
        char subMinor = (char) mFwVer[2];

        char[] fullVer = {major, '.', (char) (minor / 10 + '0'), (char) (minor % 10 + '0'), subMinor};
        return String.valueOf(fullVer);
    }

    public int getHeadSum() {
        return mHeadSum;
    }

    /**
     * Reinterprets the raw revision byte as a character code, so revision 3 gives the character
     * with code 3, not the digit '3'.
     */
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
    public LogMode getMode() {
        return mMode;
    }

    /**
     * Formats mStartTime with the default pattern from DateUtils; mTimeZone is not applied here.
     */
    @Override
    public String getLocalStartTime() {
        return DateUtils.formatDate(DateUtils.getDefaultFormat(), mStartTime);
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
    public List<SensorData> getSensorInfos() {
        return mMicroRAESensorInfos;
    }

    @Override
    public String getSiteID() {
        return mSiteID;
    }

    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * The raw code stored by setStopReason is translated through EventStopReason on every call.
     */
    @Override
    public String getStopReason() {
        return getStopReasonInfo().getReason();
    }

    public EventStopReason getStopReasonInfo() {
        return EventStopReason.fromValue(mStopReason);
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


    /**
     * Returns true only for an endian code of 1; the default 0 and any other value mean no
     * byte-order transform.
     */
    public boolean ifNeedTransform() {
        return mEndian == 1;
    }

    /**
     * A diagnostic code other than 0 or 1 decodes to null and therefore reads as not diagnostic.
     */
    @Override
    public boolean isDiagnostic() {
        return getMode().getDiagnosticOrNormal() == LogMode.DiagnosticMode.Diagnostic_1;
    }

    /**
     * Returns true only when the start-type code is 4; an unknown code decodes to null and gives
     * false.
     */
    @Override
    public boolean isSnapShot() {
        return getMode().getDatalogStartType() == LogMode.StartType.Snapshot_4;
    }

    public void setDataLogInterval(int mDataLogInterval) {
        this.mDataLogInterval = mDataLogInterval;
    }

    public void setDataRecordRevision(byte mDataRecordRevision) {
        this.mDataRecordRevision = mDataRecordRevision;
    }

    public void setDataSize(long mDataSize) {
        this.mDataSize = mDataSize;
    }

    public void setDataSum(int mDataSum) {
        this.mDataSum = mDataSum;
    }

    public void setEndian(int mEndian) {
        this.mEndian = mEndian;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show through getFwVer and
     * the byte getters; it needs at least three elements.
     */
    public void setFwVer(byte[] mFwVer) {
        this.mFwVer = mFwVer;
    }

    public void setHeadSum(int mHeadSum) {
        this.mHeadSum = mHeadSum;
    }

    public void setHeaderRev(byte mHeaderRev) {
        this.mHeaderRev = mHeaderRev;
    }

    public void setHeaderSize(int mHeaderSize) {
        this.mHeaderSize = mHeaderSize;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setInstrID(long mInstrId) {
        this.mInstrID = mInstrId;
    }

    public void setInstrSN(String mInstrSN) {
        this.mInstrSN = mInstrSN;
    }

    public void setMode(LogMode mMode) {
        this.mMode = mMode;
    }

    public void setModelNumber(String mModelNumber) {
        this.mModelNumber = mModelNumber;
    }

    public void setNextEventPtr(long mNextEventPtr) {
        this.mNextEventPtr = mNextEventPtr;
    }

    public void setRecord(int mRecord) {
        this.mRecord = mRecord;
    }

    public void setRecordNum(long mRecordNum) {
        this.mRecordNum = mRecordNum;
    }

    public void setSenNum(int mSenNum) {
        this.mSenNum = mSenNum;
    }

    public void setSensorInforRevision(byte mSensorInforRevision) {
        this.mSensorInforRevision = mSensorInforRevision;
    }

    public void setSiteID(String mSiteID) {
        this.mSiteID = mSiteID;

    }

    public void setStartTime(Date mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setStopReason(int mStopReason) {
        this.mStopReason = mStopReason;
    }

    public void setStopTime(Date mStopTime) {
        this.mStopTime = mStopTime;
    }

    public void setTimeZone(int mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public void setUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public void setmDataType(int mDataType) {
        this.mDataType = mDataType;
    }

    /**
     * Labels the output LAMEventLogHeadInfo and leaves out the sensor list, model number, time
     * zone, both sums and the sensor and data record revisions. mFwVer is printed as raw bytes, or
     * as null when unset.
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

}
