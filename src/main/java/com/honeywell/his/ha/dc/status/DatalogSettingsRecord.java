/*
 * Gives typed access to the items of a datalog settings record, stored in the inherited
 * mDatalogRecordItemMap under the short key of each DeviceCommand. Per-slot getters for slots 1 to
 * 5 read bump, calibration, STEL and TWA intervals and periods as floats through getReadingOfUS.
 * Alarm set points are read as strings through getReadingOfULAndScale100; both readers are defined
 * on a supertype. Option flags come back as a SensorStatus per slot or an InstrumentOption for the
 * whole instrument, and either is null when its item is absent.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.command.device.DeviceCommand;

import java.util.Map;

public class DatalogSettingsRecord extends Record {

	/**
	 * Fixed serial version for Java serialization; changing it breaks reading instances written
	 * with the old value.
	 */
	private static final long serialVersionUID = 12345678996L;

	/**
	 * Builds a new SensorStatus from the item's raw bytes on every call, or returns null if the
	 * record holds no item for cmd, so callers must check for null.
	 */
	private SensorStatus getSensorStatus(DeviceCommand cmd){
		short key = DeviceCommand.getCmdShortValue(cmd);
		RecordItem item = mDatalogRecordItemMap.get(key);
		if(item == null){
			return null;
		} else {
			return new SensorStatus(item.getData());
		}
	}

	@Override
	public Record copy() {
		DatalogSettingsRecord copied = new DatalogSettingsRecord();
		copied.setRecordType(this.getRecordType());

		for(Map.Entry<Short, RecordItem> entry : this.mDatalogRecordItemMap.entrySet()){
			RecordItem item = entry.getValue();
			copied.addOrSetRecordItem(entry.getKey(), item);
		}

		return copied;
	}

	/**
	 * Single instrument-wide interval, not per slot, read with getReadingOfUS.
	 */
	public float getDataLogInterval() {
		return this.getReadingOfUS(DeviceCommand.USER_DATALOG_INTERVAL);
	}

	/**
	 * Decodes afresh on each call; null when the item is absent. The InstrumentOption constructor
	 * throws a RuntimeException when the data is null or shorter than 4 bytes. It then sets one
	 * flag per bit from 0x01 to 0x20 of the value read at offset 0.
	 */
	public InstrumentOption getInstrumentOption(){
		short key = DeviceCommand.getCmdShortValue(DeviceCommand.INSTRUMENT_OPTIONS);
		RecordItem item = mDatalogRecordItemMap.get(key);
		if(item == null){
			return null;
		} else {
			return new InstrumentOption(item.getData());
		}
	}

	/**
	 * Slot option getters for slots 1 to 5 pass SENSOR_OPTION_FLAGS_SLOTn to getSensorStatus and
	 * so may return null.
	 */
	public SensorStatus getSensorOptionFlagsSlot1(){
		return getSensorStatus(DeviceCommand.SENSOR_OPTION_FLAGS_SLOT1);
	}
	public SensorStatus getSensorOptionFlagsSlot2(){
		return getSensorStatus(DeviceCommand.SENSOR_OPTION_FLAGS_SLOT2);
	}
	public SensorStatus getSensorOptionFlagsSlot3(){
		return getSensorStatus(DeviceCommand.SENSOR_OPTION_FLAGS_SLOT3);
	}
	public SensorStatus getSensorOptionFlagsSlot4(){
		return getSensorStatus(DeviceCommand.SENSOR_OPTION_FLAGS_SLOT4);
	}
	public SensorStatus getSensorOptionFlagsSlot5(){
		return getSensorStatus(DeviceCommand.SENSOR_OPTION_FLAGS_SLOT5);
	}

	/**
	 * Slot 1 values use keys ending in 1; each later slot block repeats these getters with keys
	 * ending in its own number.
	 */
	public float getSlot1BumpDueInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_BUMP_INTERVAL1)	;
	}

	public float getSlot1CalibrationDueInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_CAL_INTERVAL1);
	}

	//=========== Slot 1 ===========
	public String getSlot1HighAlarmSetPoint(){
		// Set points are returned as strings from getReadingOfULAndScale100, unlike the interval
		// getters, which return floats.
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_HIGH_NO_UNIT1);
	}

	public String getSlot1LowAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_LOW_NO_UNIT1);
	}

	public String getSlot1StelAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_STEL_NO_UNIT1);
	}

	public float getSlot1StelInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_STEL_INTERVAL1);
	}

	public String getSlot1TwaAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_TWA_NO_UNIT1);
	}

	public float getSlot1TwaPeriod(){
		// The TWA period key is TWA_PERIOD_SLOTn rather than a USER_ key, unlike the other slot
		// intervals.
		return this.getReadingOfUS(DeviceCommand.TWA_PERIOD_SLOT1);
	}

	//===========Slot 2===========
	public float getSlot2BumpDueInterval(){
		// Slot 2 mirrors slot 1 with keys ending in 2; a key change in one slot block has to be
		// matched in the others to keep them aligned.
		return this.getReadingOfUS(DeviceCommand.USER_BUMP_INTERVAL2);
	}

	public float getSlot2CalibrationDueInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_CAL_INTERVAL2);
	}

	public String getSlot2HighAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_HIGH_NO_UNIT2);
	}

	public String getSlot2LowAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_LOW_NO_UNIT2);
	}

	public String getSlot2StelAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_STEL_NO_UNIT2);
	}

	public float getSlot2StelInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_STEL_INTERVAL2);
	}

	public String getSlot2TwaAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_TWA_NO_UNIT2);
	}

	public float getSlot2TwaPeriod(){
		return this.getReadingOfUS(DeviceCommand.TWA_PERIOD_SLOT2);
	}


	//===========Slot 3===========
	public float getSlot3BumpDueInterval(){
		// Slot 3 mirrors slot 1 with keys ending in 3.
		return this.getReadingOfUS(DeviceCommand.USER_BUMP_INTERVAL3);
	}

	public float getSlot3CalibrationDueInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_CAL_INTERVAL3);
	}

	public String getSlot3HighAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_HIGH_NO_UNIT3);
	}

	public String getSlot3LowAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_LOW_NO_UNIT3);
	}

	public String getSlot3StelAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_STEL_NO_UNIT3);
	}

	public float getSlot3StelInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_STEL_INTERVAL3);
	}

	public String getSlot3TwaAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_TWA_NO_UNIT3);
	}

	public float getSlot3TwaPeriod(){
		return this.getReadingOfUS(DeviceCommand.TWA_PERIOD_SLOT3);
	}

	//===========Slot 4===========
	public float getSlot4BumpDueInterval(){
		// Slot 4 mirrors slot 1 with keys ending in 4.
		return this.getReadingOfUS(DeviceCommand.USER_BUMP_INTERVAL4);
	}

	public float getSlot4CalibrationDueInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_CAL_INTERVAL4);
	}

	public String getSlot4HighAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_HIGH_NO_UNIT4);
	}

	public String getSlot4LowAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_LOW_NO_UNIT4);
	}

	public String getSlot4StelAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_STEL_NO_UNIT4);
	}

	public float getSlot4StelInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_STEL_INTERVAL4);
	}

	public String getSlot4TwaAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_TWA_NO_UNIT4);
	}

	public float getSlot4TwaPeriod(){
		return this.getReadingOfUS(DeviceCommand.TWA_PERIOD_SLOT4);
	}

	//===========Slot 5===========
	public float getSlot5BumpDueInterval(){
		// Slot 5 mirrors slot 1 with keys ending in 5.
		return this.getReadingOfUS(DeviceCommand.USER_BUMP_INTERVAL5);
	}

	public float getSlot5CalibrationDueInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_CAL_INTERVAL5);
	}

	public String getSlot5HighAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_HIGH_NO_UNIT5);
	}

	public String getSlot5LowAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_LOW_NO_UNIT5);
	}

	public String getSlot5StelAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_STEL_NO_UNIT5);
	}

	public float getSlot5StelInterval(){
		return this.getReadingOfUS(DeviceCommand.USER_STEL_INTERVAL5);
	}

	public String getSlot5TwaAlarmSetPoint(){
		return this.getReadingOfULAndScale100(DeviceCommand.USER_ALARM_TWA_NO_UNIT5);
	}

	public float getSlot5TwaPeriod(){
		return this.getReadingOfUS(DeviceCommand.TWA_PERIOD_SLOT5);
	}
}
