/*
 * Holds the decoded header of one event log: instrument identity, firmware bytes, mode codes,
 * times, sizes, checksums and a list of per-sensor entries. Setters fill it field by field, and
 * the getters mostly return the stored values. Only the firmware text, the stop reason and the
 * start time are converted: the firmware bytes become text, the stop-reason code goes through
 * StopReason and the start time through DateUtils. The two buildHeadInfo overloads fill each
 * sensor entry's min, max and average. One reads them from a parsed log body using the mode's
 * diagnostic flag; the other copies them from another header whose sensors share IDs.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LogHeadInfo implements LogHeader {

    private static final long serialVersionUID = 1234567890L;

    /**
     * Starts at 1 and is set to 1 again only by buildHeadInfo(LogData); nothing else here changes
     * it.
     */
    private int mVersion = 1;

    private int mIndex;

    //header data
    private byte mHeaderRev;
    private int mEndian;
    private long mInstrID;
    private String mInstrSN;
    private byte[] mFwVer;
    private int mDataType;
    /**
     * Created up front so mode queries work before setMode is called; its codes default to 0, so
     * isDiagnostic and isSnapShot both return false on a fresh object.
     */
    private LogMode mMode = new LogMode();
    /**
     * Sensor entries whose min, max and average the buildHeadInfo methods overwrite in place;
     * getSensorInfos returns this list itself.
     */
    private List<SensorData> mMultiRAESensorInfos = new ArrayList<SensorData>();
    private int mSenNum;
    private int mRecord;
    private int mDataLogInterval;
    private int mHeaderSize;
    private String mModelNumber;
    private String mSiteID;
    private String mUserID;
    private Date mStartTime;
    private Date mStopTime;
    private int mStopReason;
    private long mDataSize;
    private long mRecordNum;
    private int mTimeZone;
    private long mNextEventPtr;
    private byte mDataRecordRevision;
    private int mDataSum;
    private byte mSensorInforRevision;
    private int mHeadSum;

    /**
     * Null input leaves everything unchanged and also skips the version reset. Any other LogData
     * must be a LAMEventLogBody, or the cast throws ClassCastException. For each sensor the body
     * is queried with the current diagnostic/normal mode, the sensor ID, a selector and the
     * sensor's decimal point. Selector 0 feeds the minimum, 2 the maximum and 1 the average.
     */
    @Override
    public void buildHeadInfo(LogData logData) {
        if (logData == null) {
            return;
        }
        LAMEventLogBody logBody = (LAMEventLogBody) logData;
        for (SensorData sensorData : mMultiRAESensorInfos) {
            // Sensors with ID 0x0123 or 0x0222 are skipped here and keep whatever min, max and
            // average they already had.
            if (sensorData.getSensorID() == 0x0123 || sensorData.getSensorID() == 0x0222) {
                continue;
            }

            sensorData.setMinVal(logBody.getEdgeMeasTypeVal(mMode.getDiagnosticOrNormal(), sensorData.getSensorID(), 0, sensorData.getDecimalPoint()));
            sensorData.setMaxVal(logBody.getEdgeMeasTypeVal(mMode.getDiagnosticOrNormal(), sensorData.getSensorID(), 2, sensorData.getDecimalPoint()));
            sensorData.setAvgVal(logBody.getEdgeMeasTypeVal(mMode.getDiagnosticOrNormal(), sensorData.getSensorID(), 1, sensorData.getDecimalPoint()));
        }

        mVersion = 1;
    }

    /**
     * Copies min, max and average from the other header's sensor with the same ID. Every pair is
     * compared, so if the other header lists one ID twice the last match wins. Unlike the LogData
     * overload, no IDs are skipped, sensors with no match keep their values, and mVersion is not
     * touched. A null argument throws NullPointerException.
     */
    public void buildHeadInfo(LogHeadInfo headInfo) {
        for (SensorData mineSensorData : mMultiRAESensorInfos) {
            for (SensorData logSensorData : headInfo.getSensorInfos()) {
                if (logSensorData.getSensorID() == mineSensorData.getSensorID()){
                    mineSensorData.setMinVal(logSensorData.getMinVal());
                    mineSensorData.setMaxVal(logSensorData.getMaxVal());
                    mineSensorData.setAvgVal(logSensorData.getAvgVal());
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
     * Major is shown as one digit, minor as two, and the third byte is used as a character
     * unchanged. Example: bytes {1, 5, 'b'} give "1.05b", five chars in all.
     * mFwVer needs at least three bytes, with major 0..9 and minor 0..99, for the digits to
     * stay digits.
     */
    @Override
    public String getFwVer() {

        // The byte-to-char casts sign-extend, so a byte above 127 becomes a char near 0xFFFF
        // rather than 128..255. A null mFwVer, or one under three bytes, throws before any text is
        // built.
        char v1 = (char) mFwVer[0];
        char v2 = (char) mFwVer[1];
        char v3 = (char) mFwVer[2];
        char c0 = (char) (v1 + 0x30);
        char c1 = (char) (v2 / 0x0a + 0x30);
        char c2 = (char) (v2 % 0x0a + 0x30);
        char c3 = v3;
        char dot = '.';
        return String.valueOf(new char[]{c0, dot, c1, c2, c3});
    }

    public int getHeadSum() {
        return mHeadSum;
    }

    /**
     * The same sign extension applies here: a negative stored byte gives a char near 0xFFFF.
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

    /**
     * Formats mStartTime with the default pattern from DateUtils; no null check happens here.
     */
    @Override
    public String getLocalStartTime() {
        return DateUtils.formatDate(DateUtils.getDefaultFormat(), mStartTime);
    }

    @Override
    public String getModelNumber() {
        return mModelNumber;
    }

    @Override
    public LogMode getMode() {
        return mMode;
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

    /**
     * Returns the live list, not a copy, so changes made by callers alter this header's sensor
     * data.
     */
    @Override
    public List<SensorData> getSensorInfos() {
        return mMultiRAESensorInfos;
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
        return getStopReasonInfo().getReason();
    }

    /**
     * Maps the raw stop-reason code on every call; getStopReason reads the reason text from this
     * result.
     */
    public StopReason getStopReasonInfo() {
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

    /**
     * Raw bytes of mFwVer, unconverted; each getter needs the array to exist and to be long enough
     * for its index.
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

    /**
     * True only for endian code 1; the default 0 and any other code mean no transform.
     */
    public boolean ifNeedTransform() {
        return mEndian == 1;
    }

    /**
     * Resolves the mode code on each call; an unknown code resolves to null, which never equals
     * Diagnostic_1, so the answer is false.
     */
    @Override
    public boolean isDiagnostic() {
        return getMode().getDiagnosticOrNormal() == LogMode.DiagnosticOrNormal.Diagnostic_1;
    }

    /**
     * Same rule for the start type: only code 4 counts as snapshot, and an unknown code gives
     * false.
     */
    @Override
    public boolean isSnapShot() {
        return getMode().getDatalogStartType() == LogMode.DatalogStartType.Snapshot_4;
    }

    public void setDataLogInterval(int dataLogInterval) {
        mDataLogInterval = dataLogInterval;
    }

    public void setDataRecordRevision(byte dataRecordRevision) {
        mDataRecordRevision = dataRecordRevision;
    }

    public void setDataSize(long dataSize) {
        mDataSize = dataSize;
    }

    public void setDataSum(int dataSum) {
        mDataSum = dataSum;
    }

    public void setEndian(int endian) {
        mEndian = endian;
    }

    public void setFwVer(byte[] fwVer) {
        mFwVer = fwVer;
    }

    public void setHeadSum(int headSum) {
        mHeadSum = headSum;
    }

    public void setHeaderRev(byte headerRev) {
        mHeaderRev = headerRev;
    }

    public void setHeaderSize(int headerSize) {
        mHeaderSize = headerSize;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setInstrID(long instrID) {
        mInstrID = instrID;
    }

    public void setInstrSN(String instrSN) {
        mInstrSN = instrSN;
    }

    /**
     * After storing null, isDiagnostic and isSnapShot throw NullPointerException. So does
     * buildHeadInfo(LogData) once it reaches a sensor that is not skipped.
     */
    public void setMode(LogMode mode) {
        mMode = mode;
    }

    public void setModelNumber(String modelNumber) {
        mModelNumber = modelNumber;
    }

    public void setNextEventPtr(long nextEventPtr) {
        mNextEventPtr = nextEventPtr;
    }

    public void setRecord(int record) {
        mRecord = record;
    }

    public void setRecordNum(long recordNum) {
        mRecordNum = recordNum;
    }

    public void setSenNum(int senNum) {
        mSenNum = senNum;
    }

    public void setSensorInforRevision(byte sensorInforRevision) {
        mSensorInforRevision = sensorInforRevision;
    }

    public void setSiteID(String siteID) {
        mSiteID = siteID;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public void setStopReason(int stopReason) {
        mStopReason = stopReason;
    }

    public void setStopTime(Date stopTime) {
        mStopTime = stopTime;
    }

    public void setTimeZone(int timeZone) {
        mTimeZone = timeZone;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }

    public void setmDataType(int mDataType) {
        this.mDataType = mDataType;
    }

    /**
     * The label reads LAMEventLogHeadInfo. The text leaves out the model number, time zone,
     * checksums, revisions and sensor list.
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
