/*
 * Holds one sensor's settings and readings and exposes them through the SensorInfo interface.
 * Scalar settings live in fields filled by plain setters. Threshold-type readings such as Span,
 * Low, High, STEL and CF are kept as strings in a map keyed by SensorReadingType and read back
 * through getSensorReadingMapVal. Float readings are formatted with the current decimal-point
 * count at the moment they are stored, so setDecimalPoint must run before the float overload of
 * putSensorReadingIntoMap. Motion sensors are special-cased: their alarm readings are decoded into
 * AlarmType labels instead of being returned as numbers.
 */
package com.honeywell.his.ha.dc.c.alarm.threshold;

import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.c.c.datalog.SensorInfo;
import com.honeywell.his.ha.dc.core.device.Sensor;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.util.ByteUtils;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 与仪器获得的传感器数据对应的实体类
 */
public class SensorData implements Serializable, SensorInfo {

	/**
	 * Fixed stream version for Java serialization; the nested MeasTypeFlags and the enum-keyed map
	 * are serialized along with the fields.
	 */
	private static final long serialVersionUID = 26384085320L;

	private short mParaMask;
	private byte[] mSensorParamaskBytes;
	/**
	 * 传感器的ID
	 */
	private short mSensorID;
	private int mCalGasIDx;
	/**
	 * 序列号
	 */
	private String mSenSN;
	/**
	 * 设备默认名称
	 */
	private String mSenName;
	/**
	 * 校准时间
	 */
	private Date mCarlibTime;
	private int mResInt;
	private byte mResExp;

	private int mMeaGasIDx;

	/**
	 * 传感器测量气体名称
	 */
	private byte[] mMeaGasName;
	/**
	 * 传感器的平均值
	 */
	private String mAvgVal;
	/**
	 * 传感器的最小值
	 */
	private String mMinVal;
	/**
	 * 传感器的最大值
	 */
	private String mMaxVal;
	/**
	 * 传感器的bump test 时间
	 */
	private Date mBumpTime;
	/**
	 * 传感器读数的长度
	 */
	private int mDataLength;
	/**
	 * 0 表示无符号
	 */
	private int mDataRange;

	/**
	 * 设备浓度单位
	 */
	private int mRawUnitCode;
	/**
	 * 显示浓度单位
	 */
	private int mDispUnitCode;

	/**
	 * 小数位数
	 */
	private int mDecimalPoint;

	private int mDevideFactor;
	/**
	 * 传感器测量类型
	 */
	private MeasTypeFlags mMeasType;

	//放阈值等读数数据
	private HashMap<SensorReadingType, String> sensorReadingMap = new HashMap<>();


	/**
	 * Looks up the reading by its enum constant and, if present, stores it under the constant's
	 * name (for example "Low") as a Float. A stored string that is not a number makes
	 * Float.valueOf throw NumberFormatException.
	 */
	private void addReadingToMap(HashMap<String, Float> map, BitField reading) {
		String value = sensorReadingMap.get(reading);
		if (value != null) {
			map.put(reading.getName(), Float.valueOf(value));
		}
	}

	/**
	 * @return AlarmReadingMap
	 */
	@Override
	public HashMap<String, Float> getAlarmReadingMap() {
		// Only Low and High are collected, and an absent reading leaves its key out, so an empty
		// map means neither threshold was stored.
		HashMap<String, Float> resultMap = new HashMap<String, Float>();

		addReadingToMap(resultMap, SensorReadingType.Low);
		addReadingToMap(resultMap, SensorReadingType.High);


		return resultMap;
	}

	@Override
	public String getAvgVal() {
		return mAvgVal;
	}

	@Override
	public Date getBumpTime() {
		return mBumpTime;
	}

	public int getCalGasIDx() {
		return mCalGasIDx;
	}

	@Override
	public Date getCarlibTime() {
		return mCarlibTime;
	}

	public int getDataLength() {
		return mDataLength;
	}

	public SignStatus getDataRange() {
		return SignStatus.fromValue(mDataRange);
	}

	@Override
	public int getDecimalPoint() {
		return mDecimalPoint;
	}

	public int getDevideFactor() {
		return mDevideFactor;
	}

	@Override
	public int getDispUnitCode() {
		return mDispUnitCode;
	}

	@Override
	public String getHighSensorReading() {
		return getSensorReadingMapVal(SensorReadingType.High);
	}

	@Override
	public String getLowSensorReading() {
		return getSensorReadingMapVal(SensorReadingType.Low);
	}

	/**
	 * @return the mMaxVal
	 */
	@Override
	public String getMaxVal() {
		return mMaxVal;
	}

	public int getMeaGasIDx() {
		return mMeaGasIDx;
	}

	@Override
	public String getMeaGasName2Show() {
		// setCf stores CF through String.valueOf, so 1.5f is held as "1.5" and shown here as
		// "1.50" in parentheses after the gas name; without both gas-name bytes and a CF entry the
		// result is "N/A". Locale.ENGLISH keeps '.' as the decimal separator.
		String meaVal = sensorReadingMap.get(SensorReadingType.CF);
		if (mMeaGasName != null && meaVal != null) {
			float fMeaVal = Float.parseFloat(meaVal);
			String sFormat = "%.02f";
			String sVal2Show = String.format(Locale.ENGLISH, sFormat, fMeaVal);
			return ByteUtils.bytesToString(mMeaGasName) + "(" + sVal2Show + ")";
		}
		return "N/A";
	}

	public MeasTypeFlags getMeasType() {
		return mMeasType;
	}

	@Override
	public String getMeasTypeFromByte() {
		// Builds a list in the fixed order Min, Avg, Max, Real, with ";" only between entries:
		// flag byte 0b0101 gives "Min;Max", and no flags give an empty string. setMeasType must
		// have been called first.
		StringBuffer sb2Show = new StringBuffer();
		MeasTypeFlags measTypeFlags = getMeasType();
		if (measTypeFlags.hasMin()) {
			sb2Show.append("Min");
		}
		if (measTypeFlags.hasAVG()) {
			if (sb2Show.length() > 0) {
				sb2Show.append(";");
			}
			sb2Show.append("Avg");
		}
		if (measTypeFlags.hasMax()) {
			if (sb2Show.length() > 0) {
				sb2Show.append(";");
			}
			sb2Show.append("Max");
		}
		if (measTypeFlags.hasReal()) {
			if (sb2Show.length() > 0) {
				sb2Show.append(";");
			}
			sb2Show.append("Real");
		}
		return sb2Show.toString();
	}

	/**
	 * @return the mMinVal
	 */
	@Override
	public String getMinVal() {
		return mMinVal;
	}

	@Override
	public String getOverRangeSensorReading() {
		return getSensorReadingMapVal(SensorReadingType.OverRange);
	}

	@Override
	public short getParaMask() {
		return mParaMask;
	}

	public int getRawUnitCode() {
		return mRawUnitCode;
	}

	public byte getResExp() {
		return mResExp;
	}

	public int getResInt() {
		return mResInt;
	}

	@Override
	public String getSTELSensorReading() {
		return getSensorReadingMapVal(SensorReadingType.STEL);
	}


	public String getSenName() {
		return mSenName;
	}

	@Override
	public String getSenSN() {
		// The serial is stored without the prefix and "SC" is prepended on every read, so "1234"
		// is returned as "SC1234".
		return "SC"+mSenSN;// SC Serial number Prefix
	}


	@Override
	public Sensor getSensorClass() {
		return GasSensor.fromPRGValue(mSensorID);
	}

	@Override
	public short getSensorID() {
		return mSensorID;
	}

	@Override
	public String getSensorName() {
		// GPS and motion IDs are answered before the GasSensor lookup, so they never get a unit
		// suffix; other sensors return the gas name followed by the display unit in parentheses.
		if (mSensorID == 0x0222) {//546
			return "Motion";
		}
		if (mSensorID == 0x0123) {//291
			return "GPS";
		}

		return GasSensor.fromPRGValue(getSensorID()).getName() + "(" + Unit2.fromValue(getDispUnitCode()).getName() + ")";
	}

	public byte[] getSensorParamaskBytes() {
		return mSensorParamaskBytes;
	}


	@Override
	public String getSensorReadingMapVal(BitField bitField) {
		// A null key yields an empty string, whereas a reading type that was never stored yields
		// null further down.
		if (bitField == null) {
			return "";
		}
		// For the motion sensor, Low, High and OverRange hold alarm codes rather than
		// concentrations: "2.0" parses to 2, maps to Worker_Down and returns "ManDown".
		if (mSensorID == GasSensor.MOTION.getPRGValue()) {
			if (bitField == SensorReadingType.Low
					|| bitField == SensorReadingType.High
					|| bitField == SensorReadingType.OverRange) {
				// 运动传感器的报警读数按 AlarmType 的值解析
				try {
					// A missing entry makes Float.valueOf throw NullPointerException, and a
					// non-numeric one throws NumberFormatException; both are caught and turned
					// into null, as is a code with no AlarmType.
					int tempValue = Float.valueOf(sensorReadingMap.get(bitField)).intValue();
					AlarmType att = AlarmType.fromValue(tempValue);
					if (att == null) {
						return null;
					}
					return att.getName();
				} catch (Exception ex) {
					return null;
				}

			} else {
				return sensorReadingMap.get(bitField);
			}
		} else {
			// Non-motion sensors get the stored string unchanged, or null when that reading type
			// was never stored.
			if (sensorReadingMap.containsKey(bitField)) {
				return sensorReadingMap.get(bitField);
			} else {
				return null;
			}
		}

	}

	@Override
	public String getSensorUnit() {
		Unit2 unit = Unit2.fromValue(mDispUnitCode);
		if (unit != Unit2.UNKNOWN) {
			return unit.getName();
		} else {
			return "";
		}
	}

	@Override
	public boolean shouldBeShowingOnUI() {
		return true;
	}

	@Override
	public String getSpan2SensorReading() {
		return getSensorReadingMapVal(SensorReadingType.Span2);
	}

	@Override
	public String getSpanSensorReading() {
		return getSensorReadingMapVal(SensorReadingType.Span);
	}

	@Override
	public String getTWASensorReading() {
		return getSensorReadingMapVal(SensorReadingType.TWA);
	}

	@Override
	public boolean isGPSSensor() {
		return getSensorID() == (short) 0x0123;
	}

	@Override
	public boolean isMotionSensor() {
		return getSensorID() == (short) 0x0222;
	}


	@Override
	public String getLowLowSensorReading() {
		// Always null, even when a LowLow entry is in the map; the HighHigh getter below behaves
		// the same way.
		return null;
	}

	@Override
	public String getHighHighSensorReading() {
		return null;
	}

	@Override
	public boolean isNeedDiscard(short sensorID) {
		// The GPS and motion checks use this object's own ID, but the physical-sensor check uses
		// the sensorID argument; any one of the three makes the result true.
		boolean bResult = false;
		if (isGPSSensor()) {
			bResult = true;
		} else if (isMotionSensor()) {
			bResult = true;
		} else if (GasSensor.fromPRGValue(sensorID).isPhysicalSensor()) {
			bResult = true;
		}
		return bResult;
	}

	public boolean isUnsigned() {
		// Zero marks an unsigned reading; any other range value makes this false.
		return mDataRange == 0;
	}

	@Override
	public boolean meaTypeHasAvg() {
		// This delegate and the three after it read the flags set by setMeasType, which must have
		// been called first.
		return getMeasType().hasAVG();
	}

	@Override
	public boolean meaTypeHasMax() {
		return getMeasType().hasMax();
	}

	@Override
	public boolean meaTypeHasMin() {
		return getMeasType().hasMin();
	}

	@Override
	public boolean meaTypeHasReal() {
		return getMeasType().hasReal();
	}

	public void putSensorReadingIntoMap(SensorReadingType sensorReadingType, String readingVal) {
		// Replaces any previous value for the same type and stores the string exactly as given,
		// without decimal formatting.
		sensorReadingMap.put(sensorReadingType, readingVal);
	}

	public void setAvgVal(String mAvgVal) {
		this.mAvgVal = mAvgVal;
	}

	public void setBumpTime(Date mBumpTime) {
		this.mBumpTime = mBumpTime;
	}

	public void setCalGasIDx(int mCalGasIDx) {
		this.mCalGasIDx = mCalGasIDx;
	}

	public void setCarlibTime(Date carlibTime) {
		this.mCarlibTime = carlibTime;
	}

	public void setCf(float meaVal) {
		putSensorReadingIntoMap(SensorReadingType.CF, String.valueOf(meaVal));
	}


	public void setDataLength(int dataLength) {
		this.mDataLength = dataLength;
	}

	public void setDataRange(int dataRange) {
		this.mDataRange = dataRange;
	}

	public void setDecimalPoint(int decimalPoint) {
		this.mDecimalPoint = decimalPoint;
	}

	public void setDevideFactor(int devideFactor) {
		this.mDevideFactor = devideFactor;
	}

	public void setDispUnitCode(int dispUnitCode) {
		this.mDispUnitCode = dispUnitCode;
	}

	public void setMaxVal(String mMaxVal) {
		this.mMaxVal = mMaxVal;
	}


	public void setMeaGasIDx(int meaGasIDx) {
		this.mMeaGasIDx = meaGasIDx;
	}

	public void setMeaGasName(byte[] meaGasName) {
		this.mMeaGasName = meaGasName;
	}

	public void setMeasType(MeasTypeFlags measType) {
		this.mMeasType = measType;
	}

	public void setMinVal(String mMinVal) {
		this.mMinVal = mMinVal;
	}


	public void setParaMask(short paraMask) {
		this.mParaMask = paraMask;
	}

	public void setRawUnitCode(int rawUnitCode) {
		this.mRawUnitCode = rawUnitCode;
	}

	public void setResExp(byte resExp) {
		this.mResExp = resExp;
	}
	public void setResInt(int resInt) {
		this.mResInt = resInt;
	}

	public void setSenName(String senName) {
		this.mSenName = senName;
	}
	public void setSenSN(String senSN) {
		this.mSenSN = senSN;
	}

	public void setSensorID(short sensorID) {
		this.mSensorID = sensorID;
	}

	public void setSensorParamaskBytes(byte[] sensorParamaskBytes) {
		this.mSensorParamaskBytes = sensorParamaskBytes;
	}

	/**
	 * Decodes a measurement-type byte in which bit 0 is Min, bit 1 Avg, bit 2 Max and bit 3 Real;
	 * higher bits are ignored. For example, 0x0B (binary 1011) gives Min, Avg and Real, for a
	 * count of 3.
	 */
	public static class MeasTypeFlags implements Serializable {
		private static final long serialVersionUID = 352541635363L;

		private byte mMeasTypeValue;

		public MeasTypeFlags(byte measTypeVal) {
			mMeasTypeValue = measTypeVal;
		}

		public int getMeasTypeCount() {
			int nMeasTypeCnt = 0;
			if (hasMin()) {
				nMeasTypeCnt++;
			}
			if (hasAVG()) {
				nMeasTypeCnt++;
			}
			if (hasMax()) {
				nMeasTypeCnt++;
			}
			if (hasReal()) {
				nMeasTypeCnt++;
			}
			return nMeasTypeCnt;
		}

		public boolean hasAVG() {
			// Shifting a byte sign-extends it, but masking with 1 keeps only the tested bit, so
			// negative bytes decode correctly.
			byte result = (byte) (mMeasTypeValue >> 1);
			result = (byte) (result & 1);
			if (result == 1) {
				return true;
			} else {
				return false;
			}
		}

		public boolean hasMax() {
			byte result = (byte) (mMeasTypeValue >> 2);
			result = (byte) (result & 1);
			if (result == 1) {
				return true;
			} else {
				return false;
			}
		}

		public boolean hasMin() {
			byte result = (byte) (mMeasTypeValue >> 0);
			result = (byte) (result & 1);
			if (result == 1) {
				return true;
			} else {
				return false;
			}
		}

		public boolean hasReal() {
			byte result = (byte) (mMeasTypeValue >> 3);
			result = (byte) (result & 1);
			if (result == 1) {
				return true;
			} else {
				return false;
			}
		}

	}

	public void putSensorReadingIntoMap(SensorReadingType sensorReadingType, float readingVal) {
		// Builds a format such as "%.02f" from the decimal-point count. With 2 decimals, 5.5f is
		// stored as "5.50"; with 0 it becomes "6" because %f rounds half-up. A negative count
		// produces an invalid format and String.format throws. Locale.ENGLISH keeps '.' so that
		// Float.valueOf can parse the string later.
		String sFormat = "%.0" + getDecimalPoint() + "f";
		sensorReadingMap.put(sensorReadingType, String.format(Locale.ENGLISH, sFormat, readingVal));
	}

}
