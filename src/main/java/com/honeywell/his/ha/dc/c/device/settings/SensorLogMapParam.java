/*
 * Manages a 16-bit log mask in which each bit turns one log entry on or off. parseResponse loads
 * the mask from a get reply and stores it in params as the baseline. setOptions, setBit and
 * revertItem change single bits and recompute changed against that baseline. getChangedItems lists
 * one item per differing bit, and buildFrame(false) sends the mask as two bytes.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.GET_SUCCESS;
import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class SensorLogMapParam extends AbstractCalCommand {
	/**
	 * Stored as a short, so a set bit 15 makes the value negative. setOptions masks with 0xffff to
	 * work on the unsigned value.
	 */
	private short logMask;

	public SensorLogMapParam() {
		writeCommand = DeviceCommand.SENSOR_LOGMAP_GET;
		readCommand = DeviceCommand.SENSOR_LOGMAP_SET;
	}

	private void checkChanged() {
		short oldMask = (Short) params.get(0);
		if (oldMask != logMask) {
			this.changed = true;
		} else {
			this.changed = false;
		}
	}

	@Override
	public CommandFrame buildFrame(boolean packCmd) {
		if (packCmd) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// payload is replaced on each call with the two bytes of the current mask.
		payload = ByteUtils.shortToBytes(logMask);
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		// Both shorts are sign-extended the same way, so for example 0x8000 becomes -32768 on both
		// sides and the comparison still holds.
		int oldOption = (Short) params.get(0);
		if (this.logMask != oldOption) {
			// Each of the 16 bits that differs from the baseline produces an enabled item. The
			// item's index is the bit number, and a tag holding that number is added for
			// revertItem.
			for (int i = 0; i < 16; i++) {
				int curBit = this.logMask & (1 << i);
				int oldBit = oldOption & (1 << i);
				if (curBit == oldBit) continue;
					CalParamItem deviceSetting = new CalParamItem();
					deviceSetting.setEnabled(true);
					deviceSetting.setIndex(i);
					deviceSetting.setValue(curBit != 0 ? MCSApplication.getInstance().getString(R.string.text_enabled)
							: MCSApplication.getInstance().getString(R.string.text_disabled));
					deviceSetting.setUnit(oldBit != 0 ? MCSApplication.getInstance().getString(R.string.text_enabled)
							: MCSApplication.getInstance().getString(R.string.text_disabled));
					items.add(deviceSetting);
					Object[] objs = new Object[] {i};
					itemTags.add(objs);
			}
		}

		return items;
	}

	@Override
	public void revertItem(int index) {
		Object[] objs = itemTags.get(index);
		int bitIndex = (Integer) objs[0];
		boolean curSelect = isBitSet(bitIndex);
		setBit(bitIndex, !curSelect);
	}

	@Override
	public void setOptions(String[] options) {
		try {
			// options come in pairs: bit index, then 1 to enable or anything else to disable
			for (int i = 0; i < options.length; i=i+2) {
				int bitIndex = Integer.parseInt(options[i]);
				boolean enable = Integer.parseInt(options[i+1]) == 1;
				int mask = 1 << bitIndex;
				// The mask is read as an unsigned value from 0 to 65535.
				int currentMask = logMask & 0xffff;

				if (enable) {
					// Example: starting from 0x0001, options {"3","1","0","0"} give 0x0009 and
					// then 0x0008.
					logMask = (short) ((mask | currentMask) & 0xffff);
				} else {
					logMask = (short) (~mask & currentMask);
				}
			}
			checkChanged();
		} catch (Exception ex) {
		}
	}

	@Override
	public String[] getOptions() {
		// The mask is reported as a signed decimal, so 0x8001 appears as "-32767".
		String[] options = new String[] {String.valueOf(logMask)};
		return options;
	}
	@Override
	public SensorState parseResponse(byte[] data) {
		DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			logMask = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false);
			params.add(logMask);
			this.state = GET_SUCCESS;
		} else {
			this.changed = false;
			params.clear();
			params.add(logMask);
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	public boolean isBitSet(int bit) {
		// Sign extension keeps bit 15 at 0x8000 after the AND, so the test also works for bit 15.
		return (logMask & (1 << bit)) > 0;
	}

	public void setBit(int bit, boolean enable) {
		// Clears the bit, then ORs in the new value. Example: 0x000F with setBit(1, false) becomes
		// 0x000D.
		short mask = getMaskWithout(bit);
		logMask = (short) (mask & logMask);
		logMask |= (enable ? 1 : 0) << bit;

		checkChanged();
	}

	/**
	 * Returns every bit of the 16 set except the given one; for bit 2 that is 0xFFFB.
	 */
	private short getMaskWithout(int bit) {
		short mask = 0;
		for (int i = 0; i < 16; i++) {
			if (i != bit) {
				mask |= (1 << i);
			}
		}
		return mask;
	}
}
