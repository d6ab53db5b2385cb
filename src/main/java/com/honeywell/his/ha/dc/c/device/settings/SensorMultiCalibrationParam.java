/*
 * Tracks the selected calibration items as bit indices in the inherited selected list and converts
 * between that list and a 16-bit mask. parseResponse rebuilds selected from a get reply and stores
 * the resulting mask in params as the baseline. onSelectionChanged compares the current mask with
 * that baseline to set changed. buildFrame(false) sends the mask as two bytes, and getChangedItems
 * lists the differences.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.sensor.model.SensorState.GET_SUCCESS;
import static com.honeywell.his.ha.dc.sensor.model.SensorState.SET_SUCCESS;

import com.honeywell.his.device.command.BitmaskSetting;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

public class SensorMultiCalibrationParam extends BitmaskSetting {
	public SensorMultiCalibrationParam() {
		super(DeviceCommand.SENSOR_MULTI_CALIBRATION_GET, DeviceCommand.SENSOR_MULTI_CALIBRATION_SET);
	}

	@Override
	public CommandFrame buildFrame(boolean read) {
		if (read) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		payload = ByteUtils.shortToBytes(getBitmask());
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();
	
		int orignMask = (Short) params.get(0);
		int bitMask = getBitmask();
	
		// Only bits 0 to 7 are compared, so a difference in bits 8 to 15 produces no item.
		for (int i = 0; i < 8; i++) {
			int curBit = bitMask & (1 << i);
			int oldBit = orignMask & (1 << i);
			if (curBit != oldBit) {
				CalParamItem deviceSetting = new CalParamItem();
				deviceSetting.setValue(curBit > 0 ? "Enable" : "Disable");
				deviceSetting.setUnit(oldBit > 0 ? "Enable" : "Disable");
				deviceSetting.setIndex(i);
				items.add(deviceSetting);
				// The tag holds the bit index and the bit's old on or off state.
				Object[] objs = new Object[] {i, oldBit > 0};
				itemTags.add(objs);
			}
		}
	
		return items;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int parseCmdIndex(byte[] bytes) {
		// Looks the command up directly from the given bytes, whereas parseResponse first slices
		// out the address bytes.
		DeviceCommand cmd = DeviceCommand.fromValue(bytes, true);
		return cmd.getCmdIndex();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SensorState parseResponse(byte[] data) {
		DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			short bitmask = ByteUtils.bytesToShort(data, CommandFrame.TAIL_SIZE, false);
			selected.clear();
			for (int i = 0; i < 16; i++) {
				// ignore the unknown items.
				if (allowedItems != null && allowedItems.get(i) == null) {
					continue;
				}
				if ((bitmask & (1 << i)) > 0) {
					selected.add(i);
				}
			}
			// The baseline is built from selected rather than from the raw reply mask, so it
			// matches what getBitmask later returns.
			params.add(getBitmask());
			this.state = GET_SUCCESS;
		} else {
			this.changed = false;
			params.clear();
			params.add(getBitmask());
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSelectionChanged() {
		int bitmask = getBitmask();
		int oldMask = (Short) params.get(0);
		if (oldMask != bitmask) {
			this.changed = true;
		} else {
			this.changed = false;
		}
	}
	
	public short getBitmask() {
		short bitMask = 0;
	
		// ORs in one bit per selected index, so [0, 3] gives 0x0009. A duplicate index does not
		// change the result.
		for (int i = 0; i < selected.size(); i++) {
			bitMask |= (1 << selected.get(i));
		}
		return bitMask;
	}
}
