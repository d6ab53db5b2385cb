/*
 * Holds a manual power setting as an int. parseResponse loads it from a get reply and stores it in
 * params as the baseline. setValue and setOptions change it and compare it with that baseline to
 * set changed. buildFrame(false) sends it as a single byte, and getChangedItems reports the
 * current and baseline values by name. params must hold the baseline before setValue,
 * getChangedItems or revertItem run, because each reads params.get(0).
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.GET_SUCCESS;
import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.getByte;
import static com.honeywell.his.ha.dc.util.ByteUtils.subBytes;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class ManualPowerParam extends AbstractCalCommand {
	/**
	 * getChangedItems labels 0 as main power and 1 as battery; other values get no label.
	 */
	private int powerLevel;

	public ManualPowerParam() {
		writeCommand = DeviceCommand.MANUALLY_POWER_GET;
		readCommand = DeviceCommand.MANUALLY_POWER_SET;
		// A one-byte buffer that is reused by every set frame.
		payload = new byte[1];
	}

	@Override
	public CommandFrame buildFrame(boolean packCmd) {
		if (packCmd) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// The cast keeps the low 8 bits, so level 1 is sent as 0x01.
		payload[0] = (byte) powerLevel;
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		DeviceCommand cmd = DeviceCommand.fromValue(subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The level is the single byte at TAIL_SIZE and also becomes the baseline.
			powerLevel = getByte(bytes, CommandFrame.TAIL_SIZE);
			params.add(powerLevel);
			this.state = GET_SUCCESS;
		} else {
			// On acknowledgement the current level becomes the baseline, so later comparisons
			// start from the value just written.
			this.changed = false;
			params.clear();
			params.add(powerLevel);
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	@Override
    public void setOptions(String[] options) {
		// Parse errors and an empty array are swallowed, and only options[0] is read.
		try {
			int newPowerLevel = Integer.parseInt(options[0]);
			setValue(newPowerLevel);
		} catch (Exception ex) {
		}
	}

	@Override
    public String[] getOptions() {
		String[] options = new String[] {String.valueOf(powerLevel)};
		return options;
	}

	@Override
    public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		// The baseline is shown as the unit and the current level as the value. One item is
		// returned even when the two match.
		int orignPowerLevel = (Integer)params.get(0);
		CalParamItem paramItem = new CalParamItem();

		switch (powerLevel) {
			case 0:
				paramItem.setValue(MCSApplication.getInstance().getString(R.string.text_main_power));
				break;
			case 1:
				paramItem.setValue(MCSApplication.getInstance().getString(R.string.text_battery));
				break;
		}

        switch (orignPowerLevel) {
            case 0:
                paramItem.setUnit(MCSApplication.getInstance().getString(R.string.text_main_power));
                break;
            case 1:
                paramItem.setUnit(MCSApplication.getInstance().getString(R.string.text_battery));
                break;
        }
		paramItem.setEnabled(false);
		paramItem.setText(MCSApplication.getInstance().getString(R.string.text_manual_power));
		items.add(paramItem);

		return items;
	}

	@Override
    public void revertItem(int index) {
		Integer orignPowerLevel = (Integer)params.get(0);
		setValue(orignPowerLevel);
	}

	public int getValue() {
		return powerLevel;
	}

	public void setValue(int value) {
		// Example: with baseline 0, setValue(1) marks the setting changed, and setValue(0) clears
		// it again.
		this.powerLevel = value;
		int orignPowerLevel = (Integer)params.get(0);
		changed = powerLevel != orignPowerLevel;
	}
}
