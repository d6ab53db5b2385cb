/*
 * Keeps a device's one-byte time format setting and compares the local choice with the last value
 * the device reported. On a get reply, parseResponse stores the device byte in both params and
 * format. On a set reply, it makes format the new snapshot. setFormat and setOptions then change
 * format and recompute changed, so a reply must be parsed first. Text options are mapped to and
 * from the byte through ResetMode.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.j.settings.ResetMode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class TimeFormatCommand extends AbstractCalCommand {
	//  1 byte
	private byte format;
	
	public TimeFormatCommand() {
		writeCommand = DeviceCommand.TIME_FORMAT_GET;
		readCommand = DeviceCommand.TIME_FORMAT_SET;
		payload = new byte[1];
	}
	
	/**
	 * Byte 0 maps to the m_12 string and 1 maps to h_24. Any other byte returns null, which
	 * getChangedItems places into the item unchanged.
	 */
	private String formatString(byte format) {
		switch (format) {
		case 0:
			return MCSApplication.getInstance().getString(R.string.m_12);
		case 1:
			return MCSApplication.getInstance().getString(R.string.h_24);
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Throws if params is still empty, that is, before any reply has been parsed.
	 */
	private void checkChanged() {
		byte deviceFormat = (Byte)params.get(0);
		if (this.format != deviceFormat) {
			changed = true;
		} else {
			changed = false;
		}
	}

	@Override
	public CommandFrame buildFrame(boolean send) {
		if( send )
		{
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		else
		{
			payload[0] = format;
			return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
		}
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();
		//time format
		byte deviceFormat = (Byte)params.get(0);
		if (this.format != deviceFormat) {
			CalParamItem item = new CalParamItem();
			String formatText = formatString(format);
			String deviceFormatText = formatString(deviceFormat);
			item.setValue(formatText);
			// As in the other settings, unit holds the device text and value holds the local text.
			item.setUnit(deviceFormatText);
			item.setEnabled(false);
			item.setText(MCSApplication.getInstance().getString(R.string.title_time_format));
			items.add(item);
			
			// A single-element tag holding the device byte is enough, because this command
			// produces at most one item.
			Object[] tag = new Object[1];
			tag[0] = deviceFormat;
			itemTags.add(tag);
		}
		return items;
	}

	@Override
	public String[] getOptions() {
		// Only format is exported, as the key ResetMode gives for it; setOptions reverses this
		// with fromKey.
		return new String[] { ResetMode.fromValue(format).getKey() };
	}

	@Override
	public SensorState parseResponse(byte[] responseBytes) {
		byte[] addressBytes = ByteUtils.subBytes(responseBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		DeviceCommand deviceCommand = DeviceCommand.fromValue(addressBytes, true);
		if( deviceCommand.getCmdIndex() == writeCommand.getCmdIndex() )
		{
			params.clear();
			//time format
			byte timeFormat = ByteUtils.readByte(responseBytes, CommandFrame.TAIL_SIZE);
			params.add(timeFormat);
			// After a get, the local and device values agree until the next edit.
			format = timeFormat;
			state = SensorState.GET_SUCCESS;
		}
		else
		{
			changed = false;
			params.clear();
			params.add(format);
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	@Override
	public void revertItem(int option) {
		// option is ignored because at most one item exists, so tag 0 is the only possible tag.
		// setFormat then recomputes changed, which becomes false once the device byte is restored.
		Object tag[] = itemTags.get(0);
		setFormat((Byte)tag[0]);
	}

	@Override
	public void setOptions(String[] options) {
		try {
			// If the key lookup throws, the assignment does not happen, so format and changed keep
			// their old values.
			format = ResetMode.fromKey(options[0]).getByteValue();
			checkChanged();
		} catch (Exception e) {
		}
	}

	public byte getFormat() {
		return format;
	}

	public void setFormat(byte format) {
		this.format = format;
		checkChanged();
	}
}
