package com.honeywell.his.ha.dc.c.device.settings;

import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.GET_SUCCESS;
import static com.honeywell.his.ha.dc.core.comm.result.CommandResult.SET_SUCCESS;
import static com.honeywell.his.ha.dc.util.ByteUtils.getByte;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.core.comm.result.CommandResult;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.core.protocol.command.type.CommandType;
import com.honeywell.his.ha.dc.data.packet.CommandPacket;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * Gets and sets a one-byte average type. params[0] holds the last type read or written, and
 * changed compares against it.
 */
public class AverageTypeParam extends AbstractCalCommand {
	private int averageType;

	public AverageTypeParam() {
		writeCommand = CommandType.AVERAGE_TYPE_GET;
		readCommand = CommandType.AVERAGE_TYPE_SET;
		payload = new byte[1];
	}

	@Override
	public CommandPacket buildPacket(boolean packCmd) {
		if (packCmd) {
			return new CommandPacket(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
		}
		// Only the low 8 bits of averageType are sent.
		payload[0] = (byte) averageType;
		return new CommandPacket(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public CommandResult parseResponse(byte[] bytes) {
		CommandType cmd = CommandType.fromValue(ByteUtils.subBytes(bytes, CommandPacket.CMD_OFFSET, CommandPacket.CMD_LENGTH), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			averageType = getByte(bytes, CommandPacket.DATA_OFFSET);
			params.add((int) averageType);
			this.state = GET_SUCCESS;
		} else {
			// Any other reply is the write acknowledgement. The sent type becomes the baseline, so
			// nothing counts as changed until setValue differs from it.
			this.changed = false;
			params.clear();
			params.add(averageType);
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	@Override
    public void setOptions(String[] options) {
		// Non-numeric text or an empty array is ignored, and the type keeps its current value.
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

		// This needs a prior read reply so that params holds the baseline as an Integer.
		int orignPowerLevel = (Integer)params.get(0);
		CalParamItem paramItem = new CalParamItem();

		// Only types 0, 1 and 2 have labels. Any other value leaves the item's value unset, and
		// the same holds for the unit below.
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

		switch (orignPowerLevel) {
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
		// There is a single item, so index is ignored and the baseline type is restored.
		Integer orignPowerLevel = (Integer)params.get(0);
		setValue(orignPowerLevel);
	}

	public int getValue() {
		return averageType;
	}

	public void setValue(int styleIndex) {
		this.averageType = styleIndex;
		// Requires parseResponse to have filled params first.
		int orignAverageType = (Integer)params.get(0);
		changed = averageType != orignAverageType;
	}
}
