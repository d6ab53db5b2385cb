/*
 * Holds the metadata that comes with an event log: instrument identity, firmware, revisions, an
 * endian flag, logging mode and interval, site and user, start and stop times, sizes, sums and a
 * per-sensor info list. Values are filled one by one through setters and read through the
 * LogHeader getters. Some getters derive text: firmware version, stop reason and local start time.
 * buildHeadInfo merges statistics from another header into this header's sensors by sensor ID.
 * EventLogData reads the sensor list when folding statuses into one alarm level.
 */
package com.honeywell.his.ha.dc.eventlog2;

import com.honeywell.his.ha.dc.c.c.d.k.lamlog.DatalogConfig;
import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.StopReason;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LamEventLogHeader implements LogHeader {
	private static final long serialVersionUID = 1234567890L;
	/**
	 * Fixed at 1; no setter changes it.
	 */
	private int mVersion = 1;
	private int mIndex;
	private byte mHeaderRev;
	private byte mDataRecordRevision;
	private byte mSensorInforRevision;
	/**
	 * Read by ifNeedTransform, where only the value 1 counts.
	 */
	private int mEndian;
	private long mInstrID;
	private String mInstrSN;
	private byte[] mFwVer;
	private int mDataType;
	/**
	 * Starts as a default DatalogConfig, so getMode and isSnapShot work before setLAMMode is
	 * called; setting null makes isSnapShot throw.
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
	/**
	 * Raw code; StopReason.fromValue maps it to a reason only when it is read.
	 */
	private int mStopReason;
	private long mDataSize;
	private long mRecordNum;
	private long mNextEventPtr;
	private int mDataSum;
	private int mHeadSum;
	private String mModelNumber;
	private int mTimeZone;
	/**
	 * Created empty in the constructor and never replaced, so it is not null; sensors are appended
	 * with addSensorInfo.
	 */
	private List<SensorInfo> mLAMSensorInfos;

	public LamEventLogHeader() {
		this.mLAMSensorInfos = new ArrayList();
	}

	/**
	 * Does nothing for a generic log object; merging happens only in the overload that takes
	 * another LamEventLogHeader.
	 */
	@Override
	public void buildHeadInfo(LogData logFile) {
	}

	/**
	 * For each sensor here, copies min, max and average from every sensor in headInfo that has the
	 * same ID. When several match, the last one wins, and sensors with no match keep their values.
	 * Sensors found only in headInfo are not added. The nested loop makes the cost grow with the
	 * product of both list sizes.
	 */
	public void buildHeadInfo(LamEventLogHeader headInfo) {
		Iterator sensorIterator = this.mLAMSensorInfos.iterator();

		while (sensorIterator.hasNext()) {
			SensorInfo sensorInfo = (SensorInfo) sensorIterator.next();
			Iterator tempIterator = headInfo.getSensorInfos().iterator();

			while (tempIterator.hasNext()) {
				SensorInfo tempSensorInfo = (SensorInfo) tempIterator.next();
				if (tempSensorInfo.getSensorID() == sensorInfo.getSensorID()) {
					sensorInfo.setMinVal(tempSensorInfo.getMinVal());
					sensorInfo.setMaxVal(tempSensorInfo.getMaxVal());
					sensorInfo.setAvgVal(tempSensorInfo.getAvgVal());
				}
			}
		}

	}

	public void addSensorInfo(SensorInfo sensorInfo) {
		this.mLAMSensorInfos.add(sensorInfo);
	}

	@Override
	public int getVersion() {
		return this.mVersion;
	}

	public int getIndex() {
		return this.mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	/**
	 * Casts the stored revision byte to char.
	 */
	public char getHeaderRev() {
		return (char) this.mHeaderRev;
	}

	public void setHeaderRev(byte headerRev) {
		this.mHeaderRev = headerRev;
	}

	public byte getDataRecordRevision() {
		return this.mDataRecordRevision;
	}

	public void setDataRecordRevision(byte dataRecordRevision) {
		this.mDataRecordRevision = dataRecordRevision;
	}

	public byte getSensorInforRevision() {
		return this.mSensorInforRevision;
	}

	public void setSensorInforRevision(byte sensorInforRevision) {
		this.mSensorInforRevision = sensorInforRevision;
	}

	@Override
	public int getEndian() {
		return this.mEndian;
	}

	public void setEndian(int endian) {
		this.mEndian = endian;
	}

	@Override
	public long getInstrID() {
		return this.mInstrID;
	}

	public void setInstrID(long instrID) {
		this.mInstrID = instrID;
	}

	@Override
	public String getInstrSN() {
		return this.mInstrSN;
	}

	public void setInstrSN(String instrSN) {
		this.mInstrSN = instrSN;
	}

	@Override
	public String getFwVer() {
		// Formats the major byte as one digit, a dot, the minor byte as two digits, then the patch
		// byte as a character: {1, 23, 'A'} gives "1.23A". Major must be 0-9 and minor 0-99 to
		// stay digits. mFwVer must be set with at least three bytes, or the call throws.
		return String.valueOf(new char[]{(char) (this.mFwVer[0] + 48), '.',
				(char) ((char) this.mFwVer[1] / 10 + 48), (char) ((char) this.mFwVer[1] % 10 + 48),
				(char) this.mFwVer[2]});
	}

	@Override
	public byte getfwVerMajor() {
		// Like the other firmware getters, this throws if mFwVer was never set.
		return this.mFwVer[0];
	}

	@Override
	public byte getfwVerMinor() {
		return this.mFwVer[1];
	}

	@Override
	public byte getfwVerPatch() {
		return this.mFwVer[2];
	}

	public void setFwVer(byte[] fwVer) {
		this.mFwVer = fwVer;
	}

	public int getmDataType() {
		return this.mDataType;
	}

	public void setmDataType(int dataType) {
		this.mDataType = dataType;
	}

	@Override
	public DatalogConfig getMode() {
		// Returns the stored config object itself.
		return this.mLAMMode;
	}

	public void setLAMMode(DatalogConfig LAMMode) {
		this.mLAMMode = LAMMode;
	}

	public int getSenNum() {
		return this.mSenNum;
	}

	public void setSenNum(int senNum) {
		this.mSenNum = senNum;
	}

	public int getRecord() {
		return this.mRecord;
	}

	public void setRecord(int record) {
		this.mRecord = record;
	}

	@Override
	public int getDataLogInterval() {
		return this.mDataLogInterval;
	}

	public void setDataLogInterval(int dataLogInterval) {
		this.mDataLogInterval = dataLogInterval;
	}

	@Override
	public int getHeaderSize() {
		return this.mHeaderSize;
	}

	public void setHeaderSize(int headerSize) {
		this.mHeaderSize = headerSize;
	}

	@Override
	public String getSiteID() {
		return this.mSiteID;
	}

	public void setSiteID(String siteID) {
		this.mSiteID = siteID;
	}

	@Override
	public String getUserID() {
		return this.mUserID;
	}

	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	@Override
	public Date getStartTime() {
		return this.mStartTime;
	}

	public void setStartTime(Date startTime) {
		this.mStartTime = startTime;
	}

	@Override
	public Date getStopTime() {
		return this.mStopTime;
	}

	public void setStopTime(Date stopTime) {
		this.mStopTime = stopTime;
	}

	@Override
	public List<SensorInfo> getSensorInfos() {
		// Returns the live list, so callers' changes affect this header.
		return this.mLAMSensorInfos;
	}

	@Override
	public String getStopReason() {
		// Maps the stored integer through StopReason and returns its text.
		return this.getStopReasonInfo().getReason();
	}

	public StopReason getStopReasonInfo() {
		return StopReason.fromValue(this.mStopReason);
	}

	public void setStopReason(int stopReason) {
		this.mStopReason = stopReason;
	}

	public long getDataSize() {
		return this.mDataSize;
	}

	public void setDataSize(long dataSize) {
		this.mDataSize = dataSize;
	}

	@Override
	public long getRecordNum() {
		return this.mRecordNum;
	}

	public void setRecordNum(long recordNum) {
		this.mRecordNum = recordNum;
	}

	public long getNextEventPtr() {
		return this.mNextEventPtr;
	}

	public void setNextEventPtr(long nextEventPtr) {
		this.mNextEventPtr = nextEventPtr;
	}

	public int getDataSum() {
		return this.mDataSum;
	}

	public void setDataSum(int dataSum) {
		this.mDataSum = dataSum;
	}

	public int getHeadSum() {
		return this.mHeadSum;
	}

	public void setHeadSum(int headSum) {
		this.mHeadSum = headSum;
	}

	public boolean ifNeedTransform() {
		// True only when the endian value is 1.
		return this.mEndian == 1;
	}

	@Override
	public String getLocalStartTime() {
		// Formats the start time with DateUtils' default format.
		return DateUtils.formatDate(DateUtils.getDefaultFormat(), this.mStartTime);
	}

	@Override
	public boolean isDiagnostic() {
		// Always false for this header.
		return false;
	}

	@Override
	public boolean isSnapShot() {
		// True only when the logging mode's start type is Snapshot_4.
		return this.getMode().getDatalogStartType() == DatalogConfig.DatalogStartType.Snapshot_4;
	}

	@Override
	public String getModelNumber() {
		return this.mModelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.mModelNumber = modelNumber;
	}

	public int getTimeZone() {
		return this.mTimeZone;
	}

	public void setTimeZone(int timeZone) {
		this.mTimeZone = timeZone;
	}

	@Override
	public String toString() {
		// Leaves out the data-record and sensor-info revisions, both sums, the model number, the
		// time zone and the sensor list; firmware prints as a byte array.
		return "LAMEventLogHeadInfo{mVersion=" + this.mVersion + ", mIndex=" + this.mIndex
				+ ", mHeaderRev=" + this.mHeaderRev + ", mEndian=" + this.mEndian + ", mInstrID="
				+ this.mInstrID + ", mInstrSN=\'" + this.mInstrSN + '\'' + ", mFwVer=" + Arrays.toString(this.mFwVer)
				+ ", mDataType=" + this.mDataType + ", mLAMMode=" + this.mLAMMode + ", mSenNum="
				+ this.mSenNum + ", mRecord=" + this.mRecord + ", mDataLogInterval=" + this.mDataLogInterval
				+ ", mHeaderSize=" + this.mHeaderSize + ", mSiteID=\'" + this.mSiteID + '\'' + ", mUserID=\'"
				+ this.mUserID + '\'' + ", mStartTime=" + this.mStartTime + ", mStopTime=" + this.mStopTime
				+ ", mStopReason=" + this.mStopReason + ", mDataSize=" + this.mDataSize
				+ ", mRecordNum=" + this.mRecordNum + ", mNextEventPtr=" + this.mNextEventPtr + '}';
	}
}
