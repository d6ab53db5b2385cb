/*
 * Base for decoded datalog records: a map from command code to RecordItem, a record type and an
 * epoch-millisecond date. Parsers add items through addOrSetRecordItem, and subclasses turn item
 * bytes back into readings with the protected helpers.
 */
package com.honeywell.his.ha.dc.status;

import android.content.Context;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.command.device.DeviceCommand;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Record implements Serializable {
	protected Map<Short,RecordItem> mDatalogRecordItemMap = new HashMap<>();
	protected short mRecordType;
	protected long mDate;

	public Record() {
		super();
	}

	/**
	 * A duplicate code does not replace the stored item. Instead it updates that item in place
	 * with the new item's cmd, type and a copy of its data.
	 */
	public void addOrSetRecordItem(short cmd, RecordItem recordItem) {
		RecordItem old = mDatalogRecordItemMap.get(cmd);
		if (old != null){
			old.inflate(recordItem);
		}else{
			mDatalogRecordItemMap.put(cmd, recordItem);
		}

	}

	public abstract Record copy();

	public long getDate() {
		return mDate;
	}

	public short getRecordType() {
		return mRecordType;
	}

	/**
	 * A missing item gives "", and the special codes give localized text. Any other value gives
	 * the parsed integer divided by 100, so "1234" becomes "12.34".
	 */
	protected String getReadingOfULAndScale100(DeviceCommand command) {
		short cmd = DeviceCommand.getCmdShortValue(command);
		RecordItem recordItem = mDatalogRecordItemMap.get(cmd);
		if (recordItem == null) {
			return "";
		}
		String ret = getSpecialReading(recordItem.getData());

		if(StringUtil.isEmpty(ret)) {
			return String.valueOf(Integer.parseInt(DeviceCommand.parseValue(command, recordItem.getData()))/100f);
		}else {
			return ret;
		}
	}

	/**
	 * Integer.MIN_VALUE marks a missing item.
	 */
	protected int getReadingOfUS(DeviceCommand command) {
		short cmd = DeviceCommand.getCmdShortValue(command);
		RecordItem recordItem = mDatalogRecordItemMap.get(cmd);
		if (recordItem == null) {
			return Integer.MIN_VALUE;
		}

		return Integer.parseInt(DeviceCommand.parseValue(command, recordItem.getData()));
	}

	/**
	 * Only 4-byte values are checked. -1, -2 and -4 map to localized strings through the
	 * application context, and anything else yields null.
	 */
	protected String getSpecialReading(byte[] data){
		Context context = MCSApplication.getInstance();

		if(data!=null && data.length ==4) {
			int value = ByteUtils.readInt32(data,0,false);
			if(value == -1 ){
				return context.getString(R.string.gas_is_off_scale);
			}else if(value == -2){
				return context.getString(R.string.sensor_warming_up);
			}else if(value ==-4){
				return context.getString(R.string.accumulating);
			}
		}

		return null;
	}
	/**
	 * Takes the other record's type and merges in all of its items; the date is left unchanged.
	 */
	public void inflate(Record oldRecord) {
		setRecordType(oldRecord.getRecordType());
		for (Map.Entry<Short, RecordItem> entry : oldRecord.mDatalogRecordItemMap.entrySet()) {
			RecordItem item = entry.getValue();
			addOrSetRecordItem(entry.getKey(), item);
		}
	}

	public boolean isEmpty(){
		return false;
	}
	public void setDate(long mDate) {
		this.mDate = mDate;
	}



	public void setRecordType(short recordType) {
		mRecordType = recordType;
	}
}
