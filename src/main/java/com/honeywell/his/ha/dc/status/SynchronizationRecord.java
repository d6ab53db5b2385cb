/*
 * Gives typed access to the device state built up from a synchronization record and its deltas:
 * instrument status, per-slot sensor status, per-slot gas, STEL and TWA readings, and temperature.
 * Every accessor reads the item map inherited from Record, so it reflects whatever items the
 * parser has merged in. Status objects are decoded from item bytes on demand and held in transient
 * fields, so they are not serialized and are rebuilt after deserialization.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.command.device.DeviceCommand;

import java.util.Map;

/**
 * Record built from synchronization and delta records.
 */
public class SynchronizationRecord extends Record {
	private static final long serialVersionUID = 12345678999L;
	private transient InstrumentStatus instrumentStatus;

	private transient DeviceStatus sensorStatusSlot1;
	private transient DeviceStatus sensorStatusSlot2;
	private transient DeviceStatus sensorStatusSlot3;
	private transient DeviceStatus sensorStatusSlot4;
	private transient DeviceStatus sensorStatusSlot5;

	public SynchronizationRecord() {
		super();
	}

	/**
	 * Copies the type and the item entries into a new map but not the date, which parseDeltaRecord
	 * sets on the result. The entries refer to the same RecordItem objects.
	 */
	@Override
	public Record copy() {
		SynchronizationRecord newRecord = new SynchronizationRecord();
		newRecord.setRecordType(getRecordType());
		for (Map.Entry<Short, RecordItem> entry : mDatalogRecordItemMap.entrySet()) {
			RecordItem item = entry.getValue();
			newRecord.addOrSetRecordItem(entry.getKey(), item);
		}
		return newRecord;
	}

	/**
	 * While the field is null, decodes a new InstrumentStatus from the item on every call without
	 * storing it. Returns null if the item is absent; the constructor throws if the data is
	 * shorter than four bytes.
	 */
	public InstrumentStatus getInstrumentStatus() {
		if(instrumentStatus == null) {
			short cmd = DeviceCommand.getCmdShortValue(DeviceCommand.INSTRUMENT_STATUS);
			RecordItem recordItem = mDatalogRecordItemMap.get(cmd);
			if (recordItem == null) {
				return null;
			}
			return new InstrumentStatus(recordItem.getData());
		}else{
			return instrumentStatus;
		}

	}

	/**
	 * Decodes a new DeviceStatus from the item for the given command on each call, or returns null
	 * if the item is absent.
	 */
	public DeviceStatus getSensorStatus(DeviceCommand deviceCommand) {
		short cmd = DeviceCommand.getCmdShortValue(deviceCommand);
		RecordItem recordItem = mDatalogRecordItemMap.get(cmd);
		if (recordItem == null) {
			return null;
		}
		return new DeviceStatus(recordItem.getData());
	}

	/**
	 * Caches the first non-null result. A missing item is looked up again on the next call, and a
	 * cached value is kept even if the item changes later.
	 */
	public DeviceStatus getSensorStatusSlot1() {
		if (sensorStatusSlot1 == null) {
			sensorStatusSlot1 = getSensorStatus(DeviceCommand.SENSOR_STATUS_SLOT1);
		}
		return sensorStatusSlot1;
	}

	public DeviceStatus getSensorStatusSlot2() {
		if (sensorStatusSlot2 == null) {
			sensorStatusSlot2 = getSensorStatus(DeviceCommand.SENSOR_STATUS_SLOT2);
		}
		return sensorStatusSlot2;
	}

	public DeviceStatus getSensorStatusSlot3() {
		if (sensorStatusSlot3 == null) {
			sensorStatusSlot3 = getSensorStatus(DeviceCommand.SENSOR_STATUS_SLOT3);
		}
		return sensorStatusSlot3;
	}

	public DeviceStatus getSensorStatusSlot4() {
		if (sensorStatusSlot4 == null) {
			sensorStatusSlot4 = getSensorStatus(DeviceCommand.SENSOR_STATUS_SLOT4);
		}
		return sensorStatusSlot4;
	}

	public DeviceStatus getSensorStatusSlot5() {
		if (sensorStatusSlot5 == null) {
			sensorStatusSlot5 = getSensorStatus(DeviceCommand.SENSOR_STATUS_SLOT5);
		}
		return sensorStatusSlot5;
	}

	/**
	 * All slot readings share one scaling rule: a missing item gives "", special codes give text,
	 * and other values are divided by 100.
	 */
	public String getSlot1GasReading() {
		return getReadingOfULAndScale100(DeviceCommand.GAS_READING_SLOT1);
	}

	public String getSlot1StelReading() {
		return getReadingOfULAndScale100(DeviceCommand.STEL_READING_SLOT1);
	}

	public String getSlot1TwaReading() {
		return getReadingOfULAndScale100(DeviceCommand.TWA_READING_SLOT1);
	}


	public String getSlot2GasReading() {
		return getReadingOfULAndScale100(DeviceCommand.GAS_READING_SLOT2);
	}

	public String getSlot2StelReading() {
		return getReadingOfULAndScale100(DeviceCommand.STEL_READING_SLOT2);
	}

	public String getSlot2TwaReading() {
		return getReadingOfULAndScale100(DeviceCommand.TWA_READING_SLOT2);
	}

	public String getSlot3GasReading() {
		return getReadingOfULAndScale100(DeviceCommand.GAS_READING_SLOT3);
	}

	public String getSlot3StelReading() {
		return getReadingOfULAndScale100(DeviceCommand.STEL_READING_SLOT3);
	}

	public String getSlot3TwaReading() {
		return getReadingOfULAndScale100(DeviceCommand.TWA_READING_SLOT3);
	}

	public String getSlot4GasReading() {
		return getReadingOfULAndScale100(DeviceCommand.GAS_READING_SLOT4);
	}

	public String getSlot4StelReading() {
		return getReadingOfULAndScale100(DeviceCommand.STEL_READING_SLOT4);
	}

	public String getSlot4TwaReading() {
		return getReadingOfULAndScale100(DeviceCommand.TWA_READING_SLOT4);
	}

	public String getSlot5GasReading() {
		return getReadingOfULAndScale100(DeviceCommand.GAS_READING_SLOT5);
	}

	public String getSlot5StelReading() {
		return getReadingOfULAndScale100(DeviceCommand.STEL_READING_SLOT5);
	}

	public String getSlot5TwaReading() {
		return getReadingOfULAndScale100(DeviceCommand.TWA_READING_SLOT5);
	}


	/**
	 * Uses the same lookup as getReadingOfUS: Integer.MIN_VALUE when the item is absent, otherwise
	 * the parsed integer without scaling.
	 */
	public int getTemperature() {
		DeviceCommand command = DeviceCommand.TEMPERATURE;
		short cmd = DeviceCommand.getCmdShortValue(command);
		RecordItem recordItem = mDatalogRecordItemMap.get(cmd);
		if (recordItem == null) {
			return Integer.MIN_VALUE;
		}
		return Integer.parseInt(DeviceCommand.parseValue(command, recordItem.getData()));
	}
}
