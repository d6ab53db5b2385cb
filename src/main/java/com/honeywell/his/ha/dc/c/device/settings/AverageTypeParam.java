/*
 * Holds a sensor's average type as an int. parseResponse fills it from a get reply and records it
 * in params as the baseline. setValue and setOptions change it and set changed whenever it differs
 * from that baseline. buildFrame(false) sends it as a one-byte payload, and getChangedItems shows
 * the new value beside the baseline by name. params must already hold the baseline before
 * setValue, getChangedItems or revertItem run, because each reads params.get(0).
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.GET_SUCCESS;
import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.getByte;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class AverageTypeParam extends AbstractCalCommand {
	/**
	 * getChangedItems names the values 0, 1 and 2; any other value leaves the item's text unset.
	 */
	private int averageType;

	public AverageTypeParam() {
		writeCommand = DeviceCommand.AVERAGE_TYPE_GET;
		readCommand = DeviceCommand.AVERAGE_TYPE_SET;
		// A one-byte buffer that is overwritten by every set frame.
		payload = new byte[1];
	}

	@Override
	public CommandFrame buildFrame(boolean packCmd) {
		if (packCmd) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// The cast keeps the low 8 bits, so type 2 is sent as 0x02.
		payload[0] = (byte) averageType;
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The single reply byte at TAIL_SIZE is the type. It is also stored in params as the
			// baseline that later edits are compared against.
			averageType = getByte(bytes, CommandFrame.TAIL_SIZE);
			params.add(averageType);
			this.state = GET_SUCCESS;
		} else {
			// On acknowledgement the current value becomes the new baseline, so changed stays
			// false until the next edit.
			this.changed = false;
			params.clear();
			params.add(averageType);
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	@Override
    public void setOptions(String[] options) {
		// Any exception, such as a non-numeric string or an empty array, is swallowed.
		try {
			int newAverageType = Integer.parseInt(options[0]);
			setValue(newAverageType);
		} catch (Exception ex) {
		}
	}

	@Override
    public String[] getOptions() {
		String[] options = new String[] {String.valueOf(averageType)};
		return options;
	}

	@Override
    public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		// The baseline goes into the item's unit and the current value into its value.
		int orignAverageType = (Integer)params.get(0);
		CalParamItem paramItem = new CalParamItem();

		// Exactly one item is built, whether or not the two values differ.
		switch (averageType) {
			case 0:
				paramItem.setValue(MCSApplication.getInstance().getString(R.string.text_moving_average));
				break;
			case 1:
				paramItem.setValue(MCSApplication.getInstance().getString(R.string.text_simple_average));
				break;
			case 2:
				paramItem.setValue(MCSApplication.getInstance().getString(R.string.text_autorange));
				break;
		}

		switch (orignAverageType) {
			case 0:
				paramItem.setUnit(MCSApplication.getInstance().getString(R.string.text_moving_average));
				break;
			case 1:
				paramItem.setUnit(MCSApplication.getInstance().getString(R.string.text_simple_average));
				break;
			case 2:
				paramItem.setUnit(MCSApplication.getInstance().getString(R.string.text_autorange));
				break;
		}
		paramItem.setEnabled(false);
		paramItem.setText(MCSApplication.getInstance().getString(R.string.text_average_type));
		items.add(paramItem);

		return items;
	}

	@Override
    public void revertItem(int index) {
		Integer orignAverageType = (Integer)params.get(0);
		setValue(orignAverageType);
	}

	public int getValue() {
		return averageType;
	}

	/**
	 * Example: with baseline 1, setValue(2) sets changed to true, and setValue(1) sets it back to
	 * false.
	 */
	public void setValue(int value) {
		this.averageType = value;
		int orignAverageType = (Integer)params.get(0);
		changed = averageType != orignAverageType;
	}
}
