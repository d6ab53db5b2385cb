/*
 * Keeps an editable list of bytes, builds the frames that exchange it with the device, and parses
 * the device's replies into it. A reply whose command index matches writeCommand is taken as fresh
 * device data: it refills values and the params.get(0) snapshot. Any other reply marks the current
 * list as stored. setValues and setOptions compare against that snapshot to set changed, so a read
 * reply must be parsed before they are called.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ByteListSetting extends CommandSetting {
	/**
	 * The edited list; params.get(0) holds a separate copy as last seen on the device.
	 */
	private List<Byte> values = new ArrayList<Byte>();

	public ByteListSetting(Command writeCommand, Command readCommand) {
		this.writeCommand = writeCommand;
		this.readCommand = readCommand;
		// This fixed two-byte body is sent with writeCommand for every request this class builds.
		requestBytes = new byte[]{0x00, 0x28};
	}

	@Override
	public CommandFrame buildFrame(boolean write) {
		if (write) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// The layout is a leading 0x00, a count byte, the values, then a 0xFF terminator, so the
		// payload is size + 3 bytes. For values [5, 7] it is {0x00, 3, 5, 7, 0xFF}.
		payload = new byte[values.size() + 1 + 1 + 1];
		int size = values.size();
		byte[] bytes = new byte[size];
		for (int i = 0; i < values.size(); i++) {
			bytes[i] = values.get(i);
		}
		payload[0] = 0x00;
		// The count covers the values plus the terminator and is cast to a byte, so a list of 255
		// values wraps to 0.
		payload[1] = (byte) (values.size() + 1);
		System.arraycopy(bytes, 0, payload, 2, size);
		payload[payload.length - 1] = (byte) 0xFF;
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		CalParamItem ci = new CalParamItem();
		// A copy, so later edits to values do not change the item handed out.
		ci.setExtra(new ArrayList<Byte>(values));

		items.add(ci);

		return items;
	}

	@Override
	public String[] getOptions() {
		String[] options = new String[values.size()];
		for (int i = 0; i < options.length; i++) {
			options[i] = String.valueOf(values.get(i));
		}
		return options;
	}

	@Override
	public SensorState parseResponse(byte[] bytes) {
		// The header slice identifies which command this reply answers; the subclass decodes it.
		byte[] headerBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		int cmdIndex = parseCmdIndex(headerBytes);
		if (cmdIndex == writeCommand.getCmdIndex()) {
			params.clear();
			values.clear();

			int i;
			ByteUtils.byteAt(bytes, CommandFrame.TAIL_SIZE);
			// index of the 0xFF terminator, 0 when none is found
			int endIndex = 0;
			// Values start at TAIL_SIZE + 1; byte -1 is the 0xFF terminator written by buildFrame.
			for (i = CommandFrame.TAIL_SIZE + 1; i < bytes.length; i++) {
				if (bytes[i] == -1) {
					endIndex = i;
					break;
				}
			}
			// The length spans from the first value up to, but not including, the terminator. A
			// terminator at TAIL_SIZE + 4 gives 3 value bytes.
			byte[] valueBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE + 1,
					endIndex - (CommandFrame.TAIL_SIZE + 1));
			for (i = 0; i < valueBytes.length; i++) {
				values.add(valueBytes[i]);
			}

			// The snapshot is a distinct list so that edits to values leave the baseline intact.
			ArrayList<Byte> list = new ArrayList<Byte>();
			list.addAll(values);
			params.add(list);
			state = SensorState.GET_SUCCESS;
		} else {
			// The list just sent is now what the device holds, so it becomes the new baseline.
			changed = false;
			params.clear();
			params.add(new ArrayList<Byte>(values));
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	@Override
	public void revertItem(int index) {
		// The index is ignored; setValues copies the elements, so values stays separate from the
		// snapshot.
		this.setValues((List) params.get(0));
	}

	@Override
	public void setOptions(String[] options) {
		// All strings are parsed before anything is applied. A non-numeric or out-of-range entry
		// (outside -128..127) leaves values untouched.
		try {
			List<Byte> values = new ArrayList<Byte>();
			for (int i = 0; i < options.length; i++) {
				values.add(Byte.parseByte(options[i]));
			}
			setValues(values);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the live list; editing it directly does not update changed.
	 */
	public List<Byte> getValues() {
		return values;
	}

	/**
	 * changed is true when the sizes differ or any element differs. Needs params.get(0) to hold a
	 * list, which parseResponse provides.
	 */
	public void setValues(List<Byte> values) {
		this.values.clear();
		this.values.addAll(values);
		List list = (List) params.get(0);
		if (this.values.size() != list.size()) {
			changed = true;
		} else {
			for (int i = 0; i < this.values.size(); i++) {
				// The first mismatch settles the result, so the method returns with changed
				// already true.
				if (this.values.get(i).byteValue() != ((Byte) list.get(i)).byteValue()) {
					changed = true;
					return;
				}
			}
			changed = false;
		}
	}
}
