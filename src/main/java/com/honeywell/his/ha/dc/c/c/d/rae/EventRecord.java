/*
 * Holds one event-log record: its index, its time and a map from sensor ID to SensorData, where
 * each SensorData keeps string values keyed by an integer type. The code's own labels make 0 min,
 * 1 avg, 2 max and 3 real, and getDetectionMode reads 4, 5, 6 and 8 alongside them. Lookups for
 * display, upload and detection mode pick one of these keys from the sensor's measurement type
 * flags, with a priority order that differs between O2 sensors and others. Battery sensors are not
 * kept, so the battery methods answer false or null.
 */
package com.honeywell.his.ha.dc.c.c.d.rae;

import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EventRecord implements Serializable, EventData {

	private static final long serialVersionUID = 287648765490L;

	private int mIndex;
	private Date mDateTime;
    /**
     * Keyed by sensor ID; addSensorData replaces an entry with the same ID.
     */
    private HashMap<Short, SensorData> mSensorDataList = new HashMap<Short, SensorData>();

	@Override
	public boolean hasBatterySensor() {
		return false;
	}

	@Override
	public com.honeywell.his.ha.dc.c.c.datalog.SensorData getBatterySensor(String batterySensorName) {
		return null;
	}

	public Map<String, ? extends com.honeywell.his.ha.dc.c.c.datalog.SensorData> getBatterySensors() {
		return null;
	}

	/**
	 * Returns null when the record has no data for the sensor. Special sensors always use the real
	 * value. Otherwise the first flagged type wins, in the order min, real, avg, max for O2
	 * sensors and max, real, avg, min for the rest, with null if no flag is set.
	 */
	@Override
	public String getDetailMeasTypeValue(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo sensorInfo, boolean isSpecial) {
		SensorData sensorData = mSensorDataList.get(sensorInfo.getSensorID());
		if (sensorData == null) {
			return null;
		}

		if (isSpecial) {
			return sensorData.getValue(3);
		}

		if (GasSensor.isO2Sensor(sensorInfo.getSensorID())) {
			if(sensorInfo.meaTypeHasMin()){
				return sensorData.getValue(0);//min
			}
			if(sensorInfo.meaTypeHasReal()){
				return sensorData.getValue(3);//REAL
			}
			if(sensorInfo.meaTypeHasAvg()){
				return sensorData.getValue(1);//AVG
			}
			if(sensorInfo.meaTypeHasMax()){
				return sensorData.getValue(2);//Max
			}
		} else {
			if(sensorInfo.meaTypeHasMax()){
				return sensorData.getValue(2);//Max
			}
			if(sensorInfo.meaTypeHasReal()){
				return sensorData.getValue(3);//REAL
			}
			if(sensorInfo.meaTypeHasAvg()){
				return sensorData.getValue(1);//AVG
			}
			if(sensorInfo.meaTypeHasMin()){
				return sensorData.getValue(0);//min
			}
		}
		return null;
	}

	/**
	 * Returns the live map, so a caller's changes show up in this record.
	 */
	@Override
	public HashMap<Short, SensorData> getSensorDataMap() {
		return mSensorDataList;
	}

	@Override
	public Date getDateTime() {
		return mDateTime;
	}

    /**
     * Reads the detection mode from the key paired with the first flagged type: 8 for real, 5 for
     * avg, 4 for min, 6 for max. O2 sensors check min before max, and high/low alarm sensors check
     * max before min. Any other sensor, a missing sensor or a non-SensorReading gives 0.
     * Integer.valueOf throws NumberFormatException if the stored string is missing or not an
     * integer.
     */
    @Override
    public int getDetectionMode(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo info) {
        if (info == null || !(info instanceof SensorReading)) {
            return 0;
        }

        SensorReading sr = (SensorReading) info;
        SensorData sd = mSensorDataList.get(sr.getSensorID());
        Object detectionMode = 0;

        if(sd != null)
        {
            if(GasSensor.isO2Sensor(sd.getID()))
            {
                if (sr.getMeasType().hasReal()) {
                    detectionMode = Integer.valueOf(sd.getValue(8));
                } else if (sr.getMeasType().hasAVG()) {
                    detectionMode = Integer.valueOf(sd.getValue(5));
                } else if (sr.getMeasType().hasMin()) {
                    detectionMode = Integer.valueOf(sd.getValue(4));
                } else if (sr.getMeasType().hasMax()) {
                    detectionMode = Integer.valueOf(sd.getValue(6));
                }
            }
            else if (AreaEventData.isHighLowAlarmSensorId(sd.getID()))
            {
                if (sr.getMeasType().hasReal()) {
                    detectionMode = Integer.valueOf(sd.getValue(8));
                } else if (sr.getMeasType().hasAVG()) {
                    detectionMode = Integer.valueOf(sd.getValue(5));
                } else if (sr.getMeasType().hasMax()) {
                    detectionMode = Integer.valueOf(sd.getValue(6));
                }  else if (sr.getMeasType().hasMin()) {
                    detectionMode = Integer.valueOf(sd.getValue(4));
                }
            }
        }
        return (int) detectionMode;
    }

    /**
     * True as soon as any sensor in the record has its alarm flag set; an empty record gives
     * false.
     */
    @Override
	public boolean hasAlarm() {
		for (SensorData sensor : mSensorDataList.values()) {
			if (sensor.getHasAlarm()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives an empty string for a null or non-SensorReading info. It gives null when the record
	 * lacks the sensor, when the sensor is not O2, high/low alarm or motion, or when no type flag
	 * is set. Motion values come back as alarm level names through getValue.
	 */
	@Override
	public String getRealValueForUpload2PRG(com.honeywell.his.ha.dc.c.c.datalog.SensorInfo info) {
        String valueForUpload = null;
        if (info == null || !(info instanceof SensorReading)) {
            return "";
        }

        SensorReading sr = (SensorReading) info;
        SensorData sd = mSensorDataList.get(sr.getSensorID());

        if(sd != null) {
            if (GasSensor.isO2Sensor(sd.getID())) {
                if (sr.getMeasType().hasReal())
                    valueForUpload = sd.getValue(3);
                else if (sr.getMeasType().hasAVG())
                    valueForUpload = sd.getValue(1);
                else if (sr.getMeasType().hasMin())
                    valueForUpload = sd.getValue(0);
                else if (sr.getMeasType().hasMax())
                    valueForUpload = sd.getValue(2);
            } else if (AreaEventData.isHighLowAlarmSensorId(sd.getID())) {
                if (sr.getMeasType().hasReal())
                    valueForUpload = sd.getValue(3);
                else if (sr.getMeasType().hasAVG())
                    valueForUpload = sd.getValue(1);
                else if (sr.getMeasType().hasMax())
                    valueForUpload = sd.getValue(2);
                else if (sr.getMeasType().hasMin())
                    valueForUpload = sd.getValue(0);
            } else if (sd.getID() == GasSensor.MOTION.getPRGValue()) {
                if (sr.getMeasType().hasReal())
                    valueForUpload = sd.getValue(3);
                else if (sr.getMeasType().hasAVG())
                    valueForUpload = sd.getValue(1);
                else if (sr.getMeasType().hasMin())
                    valueForUpload = sd.getValue(0);
                else if (sr.getMeasType().hasMax())
                    valueForUpload = sd.getValue(2);
            }
        }

        return valueForUpload;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public int getIndex() {
		return mIndex;
	}

	/**
	 * Keyed by getID at insertion time, so a later setID does not move the entry.
	 */
	public void addSensorData(SensorData sensorData) {
		mSensorDataList.put(sensorData.getID(), sensorData);
	}

	public void setDateTime(Date dateTime) {
		mDateTime = dateTime;
	}

	/**
	 * Values for one sensor in one record, stored as strings by type so that markers such as "N/A"
	 * or "--" can be stored. Readers check for those markers or catch parse failures.
	 */
	public static class SensorData implements Serializable, com.honeywell.his.ha.dc.c.c.datalog.SensorData {
		private static final long serialVersionUID = 1324354635243L;
		private boolean mHasAlarm;
		private int mAlarmStatus;
		private short mID;

		private HashMap<Integer, String> mValueMaps = new HashMap<Integer, String>();

		/**
		 * Reads key 2 as a count and is true when it parses to 4 or more, so "5" gives true and
		 * "3" false. A missing value, "N/A", "Not available" and "--" give false, while other
		 * non-numeric text makes Integer.valueOf throw.
		 */
		@Override
        public boolean isGPSValid() {
            String numberOfSV = mValueMaps.get(2);
            if (numberOfSV != null && !"N/A".equals(numberOfSV) && !"Not available".equals(numberOfSV)
                    && !"--".equals(numberOfSV))
                if (Integer.valueOf(numberOfSV).intValue() >= 4) {
                    return true;
                } else {
                    return false;
                }
            else {
                return false;
            }
        }

		public void setHasAlarm(boolean hasAlarm) {
			mHasAlarm = hasAlarm;
		}

		public boolean getHasAlarm() {
			return mHasAlarm;
		}

		public void setID(short ID) {
			mID = ID;
		}

		@Override
		public short getID() {
			return mID;
		}

		/**
		 * Alarm status 1 is caution and 2 is warning; any other value is neither.
		 */
		@Override
		public boolean isCautionAlarm() {
			return getAlarmStatus() == 1;
		}

		@Override
		public boolean isWarningAlarm() {
			return getAlarmStatus() == 2;
		}

		public int getAlarmStatus() {
			return mAlarmStatus;
		}

		public void setmAlarmStatus(int mAlarmStatus) {
			this.mAlarmStatus = mAlarmStatus;
		}

		public boolean hasMeasType(int type) {
			return mValueMaps.containsKey(type);
		}

		/**
		 * @param type which type of value you want to use
		 * @return value
		 */
		@Override
		public String getValue(int type) {
			// For the motion sensor the stored number is parsed as a float, truncated to int and
			// mapped to its AlarmLevel name, so "2.0" becomes the name of level 2. A missing or
			// unparseable value gives null and an unknown level gives "N/A". Other sensors return
			// the stored string or null.
			if (mID == GasSensor.MOTION.getPRGValue()) {
				float rv;
				try {
					rv = Float.valueOf(mValueMaps.get(type));
				} catch (Exception e) {
					return null;
				}
				AlarmLevel al = AlarmLevel.fromValue((int) rv);
				if (al != null) {
					return al.getName();
				} else {
					return "N/A";
				}
			} else {
				return mValueMaps.get(type);
			}
		}

		/**
		 * Diagnostic logs use only the real value. Otherwise the first present type wins, in the
		 * same O2 and non-O2 orders as getDetailMeasTypeValue, but chosen by which keys are stored
		 * rather than by measurement flags. No usable type gives null. A value that does not parse
		 * as a float, such as a motion sensor's level name, gives Float.MAX_VALUE.
		 */
		@Override
		public Float getRealReading(LogHeader logHeader) {
			float realReading = Float.MAX_VALUE;
			boolean diagnostic = logHeader.isDiagnostic();

			if (diagnostic) {
				if (hasMeasType(3)) {
					try {
						realReading = Float.valueOf(getValue(3));
					} catch (NumberFormatException | NullPointerException e) {
						realReading = Float.MAX_VALUE;
					}
				} else {
					return null;
				}
			} else {
				if (GasSensor.isO2Sensor(getID())) {
					if (hasMeasType(0)) {//min
						try {
							realReading = Float.valueOf(getValue(0));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else if (hasMeasType(3)) {// REAL
						try {
							realReading = Float.valueOf(getValue(3));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else if (hasMeasType(1)) {// AVG
						try {
							realReading = Float.valueOf(getValue(1));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else if (hasMeasType(2)) {// Max
						try {
							realReading = Float.valueOf(getValue(2));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else {
						return null;
					}
				} else {
					if (hasMeasType(2)) {// Max
						try {
							realReading = Float.valueOf(getValue(2));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else if (hasMeasType(3)) {// real
						try {
							realReading = Float.valueOf(getValue(3));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else if (hasMeasType(1)) {// AVG
						try {
							realReading = Float.valueOf(getValue(1));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else if (hasMeasType(0)) {// min
						try {
							realReading = Float.valueOf(getValue(0));
						} catch (NumberFormatException | NullPointerException e) {
							realReading = Float.MAX_VALUE;
						}
					} else {
						return null;
					}
				}
			}
			return realReading;
		}

		/**
		 * Overwrites any earlier value of the same type.
		 */
		public void pushValue(int type, String value) {
			mValueMaps.put(type, value);
		}

	}
}
