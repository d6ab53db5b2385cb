/*
 * Holds a date-time setting on the device: it reads the device clock and sends back either a
 * chosen date or the clock time at the moment of sending. The values travel as six bytes (year
 * since 2000, month, day, hour, minute, second). params.get(0) keeps the device date from the last
 * read reply. setDate and setUseCurrentTime recompute changed against it, and getChangedItems
 * turns the difference into one review row. Unlike ByteListSetting, the constructor takes the read
 * command first.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.util.Date;
import java.util.List;

public abstract class DateSetting extends CommandSetting {
	/**
	 * The edited date, compared with params.get(0) by milliseconds.
	 */
	private Date date;
	/**
	 * When true, buildFrame stamps the time at build rather than using date.
	 */
	private boolean useCurrentTime;
	/**
	 * The date actually put into the last payload; it becomes the baseline once the device
	 * confirms.
	 */
	private Date lastDate;

	public DateSetting(Command readCommand, Command writeCommand) {
		this.writeCommand = writeCommand;
		this.readCommand = readCommand;
		payload = new byte[6];
	}

	/**
	 * Current-time mode always counts as a change because the clock keeps moving. Otherwise only a
	 * millisecond difference from the device date does.
	 */
	private void updateChanged() {
		if (useCurrentTime) {
			changed = true;
		} else {
			Date oldDate = (Date) params.get(0);
			if (date.getTime() != oldDate.getTime()) {
				changed = true;
			} else {
				changed = false;
			}
		}
	}

	@Override
	public CommandFrame buildFrame(boolean write) {
		if (write) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		Date currentDate = useCurrentTime ? new Date(System.currentTimeMillis()) : date;
		lastDate = currentDate;
		// The deprecated Date getters are used: getYear() counts from 1900, so 124 becomes 24
		// after subtracting 100. getMonth() is zero-based, so index 2 is sent as 3.
		payload[0] = (byte) (lastDate.getYear() - 100);
		payload[1] = (byte) (lastDate.getMonth() + 1);
		payload[2] = (byte) lastDate.getDate();
		payload[3] = (byte) lastDate.getHours();
		payload[4] = (byte) lastDate.getMinutes();
		payload[5] = (byte) lastDate.getSeconds();

		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();
		CalParamItem ci = null;
		if (useCurrentTime) {
			Date date = (Date) params.get(0);
			ci = new CalParamItem();
			ci.setValue(MCSApplication.getInstance().getString(R.string.use_current_time));
			ci.setUnit(DateUtils.formatDate(DateUtils.getDateFormat(), date));
			ci.setText(MCSApplication.getInstance().getString(R.string.review_value));
			ci.setEnabled(false);

			items.add(ci);
			itemTags.add(new Object[]{1});
		} else {
			ci = new CalParamItem();
			Date oldDate = (Date) params.get(0);
			ci.setValue(DateUtils.formatDate(DateUtils.getDateFormat(), date));
			ci.setUnit(DateUtils.formatDate(DateUtils.getDateFormat(), oldDate));
			ci.setText(MCSApplication.getInstance().getString(R.string.review_value));
			ci.setEnabled(false);

			items.add(ci);
			itemTags.add(new Object[]{0});
		}
		return items;
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		byte[] headerBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		int cmdIndex = parseCmdIndex(headerBytes);
		if (cmdIndex == writeCommand.getCmdIndex()) {
			params.clear();
			state = SensorState.GET_SUCCESS;
			// The six date bytes start at TAIL_SIZE and mirror the payload that buildFrame writes.
			byte[] bytesFromSensor = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, 6);
			byte year = bytesFromSensor[0];
			byte month = bytesFromSensor[1];
			byte day = bytesFromSensor[2];
			byte hour = bytesFromSensor[3];
			byte minute = bytesFromSensor[4];
			byte second = bytesFromSensor[5];
			// This reverses the encoding: year byte 24 becomes getYear() 124, and month 3 becomes
			// index 2.
			date = new Date(year + 100, month - 1, day, hour, minute, second);
			// A second Date object, so the snapshot does not share state with the editable date.
			Date dateFromDevice = new Date(year + 100, month - 1, day, hour, minute, second);
			params.add(dateFromDevice);
		} else {
			// Relies on buildFrame(false) having set lastDate before this confirmation arrives.
			date = lastDate;
			changed = false;
			useCurrentTime = false;
			params.clear();
			params.add(new Date(lastDate.getTime()));
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	@Override
	public void revertItem(int index) {
		useCurrentTime = false;
		// After a revert, date and the snapshot refer to the same Date object.
		date = (Date) params.get(0);
		changed = false;
	}

	public Date getDate() {
		return date;
	}

	public boolean isUseCurrentTime() {
		return useCurrentTime;
	}

	public void setDate(Date date) {
		this.date = date;
		updateChanged();
	}

	public void setUseCurrentTime(boolean useCurrentTime) {
		this.useCurrentTime = useCurrentTime;
		updateChanged();
	}
}
