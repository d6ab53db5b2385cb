/*
 * Holds a single index value that can be read from and written to the device. A reply matching
 * writeCommand's index loads the device index into the field and into params.get(0). Any other
 * reply confirms a store and makes the current index the baseline. setIndex and getChangedItems
 * compare against params.get(0), so a read reply must come first. revertItem reads the tags built
 * by the most recent getChangedItems call.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public abstract class IndexSetting extends AbstractCalCommand {
	protected byte index;

	public IndexSetting(Command writeCommand, Command readCommand, byte index) {
		this.writeCommand = writeCommand;
		this.readCommand = readCommand;
		// The constructor argument is sent with the request. The index field itself stays 0 until
		// parseResponse or setIndex sets it.
		requestBytes = new byte[]{index};
		payload = new byte[2];
	}

	protected abstract Command buildCommand(byte[] header, boolean flag);

	@Override
	public CommandFrame buildFrame(boolean isWrite) {
		if (isWrite) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// payload[0] stays 0 from allocation, so the body is {0, index}.
		payload[1] = index;
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		// A row appears only when the edited index differs from the device's. Both are shown
		// one-based, so an index of 2 displays as 3.
		byte i = (Byte) params.get(0);
		if (i != index) {
			CalParamItem changeItem = new CalParamItem();
			changeItem.setText(MCSApplication.getInstance().getString(R.string.review_limit));
			changeItem.setEnabled(false);
			changeItem.setValue(String.valueOf(index + 1));
			changeItem.setUnit(String.valueOf(i + 1));

			items.add(changeItem);
			// Tag {0, sensor index} lets revertItem restore the sensor value.
			itemTags.add(new Object[]{0, i});
		}
		return items;
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		byte[] headerArr = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		Command commandByHead = buildCommand(headerArr, true);
		if (commandByHead.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The device index is the byte at TAIL_SIZE.
			index = bytes[CommandFrame.TAIL_SIZE];
			params.add(index);
			state = SensorState.GET_SUCCESS;
		} else {
			changed = false;
			params.clear();
			params.add(index);
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	@Override
	public void revertItem(int index) {
		Object[] tags = itemTags.get(index);
		int forSensor = (Integer) tags[0];
		// Only tags marked 0 revert. The tag list must come from the latest getChangedItems call.
		if (forSensor == 0) {
			setIndex((Byte) tags[1]);
		}
	}

	public byte getIndex() {
		return index;
	}

	/**
	 * changed becomes false again when the index is set back to the device value.
	 */
	public void setIndex(byte index) {
		this.index = index;
		byte i = (Byte) params.get(0);
		if (i != index) {
			changed = true;
		} else {
			changed = false;
		}
	}
}
