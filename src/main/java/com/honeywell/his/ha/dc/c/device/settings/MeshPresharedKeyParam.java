/*
 * Reads and writes a mesh preshared key of up to 32 characters. parseResponse decodes a 32-byte,
 * zero-terminated field into presharedKey and stores it in params as the baseline. setPresharedKey
 * truncates its input and compares it with that baseline to set changed. buildFrame(false) writes
 * the key into a zero-filled 32-byte payload. getChangedItems and revertItem report and undo a
 * difference through a tag that holds the old key.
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

public class MeshPresharedKeyParam extends AbstractCalCommand {
	private String presharedKey;

	public MeshPresharedKeyParam() {
		writeCommand = DeviceCommand.MESH_PRESHARED_KEY_GET;
		readCommand = DeviceCommand.MESH_PRESHARED_KEY_SET;
		// A fixed 32-byte field that matches both the reply size read in parseResponse and the
		// truncation limit in setPresharedKey.
		payload = new byte[32];
	}

	/**
	 * Uses string equality with the baseline, so presharedKey must be non-null here.
	 */
	private void checkChanged() {
		String oldKey = (String) params.get(0);
		if (!presharedKey.equals(oldKey)) {
			this.changed = true;
		} else {
			this.changed = false;
		}
	}

	private void clearBuffer() {
		for (int i = 0; i < payload.length; i++) {
			payload[i] = 0;
		}
	}

	@Override
	public CommandFrame buildFrame(boolean packCmd) {
		if (packCmd) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// Zeroing first matters: without it, sending "abc" after "abcdef" would send "abcdef",
		// because the old bytes would remain.
		clearBuffer();

		for (int i = 0; i < presharedKey.length(); i++) {
			// Each char is cast to a byte, which keeps its low 8 bits. Keys are capped at 32
			// characters, so the index stays inside payload.
			payload[i] = (byte) presharedKey.charAt(i);
		}

		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		String oldOption = (String) params.get(0);
		if (!this.presharedKey.equals(oldOption)) {
			CalParamItem deviceSetting = new CalParamItem();
			deviceSetting.setValue(presharedKey);
			deviceSetting.setUnit(oldOption);
			deviceSetting.setEnabled(false);
			deviceSetting.setText(MCSApplication.getInstance().getString(R.string.text_preshared_key));
			items.add(deviceSetting);

			// Tag 0 marks the key item, and the old key is stored alongside it for revertItem.
			Object[] objs = new Object[] {0, oldOption};
			itemTags.add(objs);
		}

		return items;
	}

	@Override
	public void revertItem(int index){
		Object[] objs = itemTags.get(index);
		int tag = (Integer) objs[0];
		if (tag == 0) {
			setPresharedKey((String) objs[1]);
		}
	}

	@Override
	public SensorState parseResponse(byte[] data) {
		DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
		if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			byte[] recv = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, 32);
			// Decoding stops at the first zero byte, so 'k','e','y',0 gives "key". A field with no
			// zero byte gives all 32 characters.
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < recv.length; i++) {
				if (recv[i] == 0) {
					break;
				}
				sb.append((char) recv[i]);
			}
			presharedKey = sb.toString();
			params.add(sb.toString());
			this.state = GET_SUCCESS;
		} else {
			this.changed = false;
			params.clear();
			params.add(presharedKey);
			this.state = SET_SUCCESS;
		}
		return this.state;
	}

	public String getPresharedKey() {
		return presharedKey;
	}

	public void setPresharedKey(String presharedKey) {
		// Example: a 40-character input keeps only its first 32 characters before the comparison.
		if (presharedKey.length() > 32)
			this.presharedKey = presharedKey.substring(0, 32);
		else
			this.presharedKey = presharedKey;
		checkChanged();
	}

}
