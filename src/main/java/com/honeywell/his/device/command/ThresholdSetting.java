/*
 * Holds one threshold setting, chosen by type: a current value, a target (a byte and a short) and
 * a limit (a byte and a short). A read reply fills these fields and a five-entry params snapshot
 * [current, targetByte, targetShort, limitByte, limitShort]. setTarget and setLimit edit the
 * fields and compare them with that snapshot to set changed, targetChanged and limitChanged.
 * buildFrame(false) sends the edited values, and a store confirmation makes them the new snapshot.
 * params must be filled before setTarget, setLimit, getChangedItems or revertItem run.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public abstract class ThresholdSetting extends AbstractCalCommand {
	/**
	 * The type is sent in the request and as the first payload byte.
	 */
	private byte type;
	private byte currentValue;
	private byte targetByte;
	private byte limitByte;
	private short targetShort;
	private short limitShort;
	// check target value validity.
	private boolean targetMatched;
	/**
	 * Set by updateChanged when either limit field differs from the snapshot.
	 */
	private boolean limitChanged;
	/**
	 * Set by updateChanged when either target field differs from the snapshot.
	 */
	private boolean targetChanged;

	public ThresholdSetting(Command writeCommand, Command readCommand, int type) {
		this.writeCommand = writeCommand;
		this.readCommand = readCommand;
		requestBytes = new byte[1];
		requestBytes[0] = (byte) type;
		this.type = (byte) type;
		payload = new byte[7];
	}

	protected abstract Command buildCommand(byte[] header, boolean flag);

	protected abstract boolean checkRange(byte current, byte target, short threshold);

	/**
	 * Reads the snapshot at indices 1 to 4 and marks a pair as changed if either its byte or its
	 * short differs.
	 */
	private void updateChanged() {
		boolean limitChanged;
		boolean targetChanged;
		short targetShort = (Short) params.get(2);
		byte targetByte = (Byte) params.get(1);
		short limitShort = (Short) params.get(4);
		byte limitByte = (Byte) params.get(3);
		this.targetChanged = targetChanged = targetShort != this.targetShort || targetByte != this.targetByte;
		this.limitChanged = limitChanged = limitShort != this.limitShort || limitByte != this.limitByte;
		this.changed = targetChanged || limitChanged;
	}

	public byte getCurrentValue() {
		return currentValue;
	}

	public boolean isAtTarget() {
		return currentValue == targetByte;
	}

	public boolean isAtLimit() {
		return currentValue == limitByte;
	}

	/**
	 * Status 0 takes the current value as targetByte; any other status uses 4. If the subclass
	 * range check fails, setLimit is called with the same arguments, so the limit follows the
	 * target. For status 0 with a current value of 2, targetByte becomes 2, and on failure
	 * limitByte becomes 2 too. Either path recomputes the changed flags.
	 */
	public boolean setTarget(int status, short tempThreshold) {
		if (status == 0) {
			this.targetByte = this.currentValue;
		} else {
			this.targetByte = 4;
		}
		this.targetShort = tempThreshold;
		this.targetMatched = this.checkRange(this.currentValue, this.targetByte, tempThreshold);
		if (!this.targetMatched) {
			this.setLimit(status, tempThreshold);
		} else {
			this.updateChanged();
		}
		return this.targetMatched;
	}

	/**
	 * Status 0 copies the current value into limitByte, matching the rule in setTarget.
	 */
	public void setLimit(int status, short thresholdValue) {
		if (status == 0) {
			this.limitByte = currentValue;
		} else {
			this.limitByte = 4;
		}
		this.limitShort = thresholdValue;
		this.updateChanged();
	}

	@Override
	public CommandFrame buildFrame(boolean write) {
		if (write) {
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		// The seven bytes are [type, targetByte, targetShort×2, limitByte, limitShort×2]. This
		// mirrors the reply layout, with type in place of the current value.
		payload[0] = type;
		payload[1] = targetByte;
		System.arraycopy(ByteUtils.shortToBytes(targetShort), 0, payload, 2, 2);
		payload[4] = limitByte;
		System.arraycopy(ByteUtils.shortToBytes(limitShort), 0, payload, 5, 2);
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public List<CalParamItem> getChangedItems() {
		items.clear();
		itemTags.clear();

		// params: currentValue, targetByte, targetShort, limitByte, limitShort
		byte targetByteFromSensor = (Byte) params.get(1);
		short targetShortFromSensor = (Short) params.get(2);
		byte limitByteFromSensor = (Byte) params.get(3);
		short limitShortFromSensor = (Short) params.get(4);

		// Yields at most one row, and only when any of the four edited fields differs from the
		// snapshot.
		if (targetByte != targetByteFromSensor || targetShort != targetShortFromSensor
				|| limitByte != limitByteFromSensor || limitShort != limitShortFromSensor) {
			CalParamItem ci = new CalParamItem();
			ci.setEnabled(true);
			// The eight ints hold the edited values first, then the device values, in the same
			// field order.
			ci.setExtra(new int[]{targetByte, targetShort, limitByte, limitShort, targetByteFromSensor,
					targetShortFromSensor, limitByteFromSensor, limitShortFromSensor});
			ci.setIndex(type);
			items.add(ci);
		}
		return items;
	}

	@Override
	public SensorState parseResponse(byte[] receivedData) {
		byte[] headerBytes = ByteUtils.subBytes(receivedData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		Command commandByHeader = buildCommand(headerBytes, true);
		if (commandByHeader.getCmdIndex() == writeCommand.getCmdIndex()) {
			params.clear();
			// The reply offsets from TAIL_SIZE are: current at +0, target byte at +1, target short
			// at +2 and +3, limit byte at +4, limit short at +5 and +6.
			currentValue = ByteUtils.byteAt(receivedData, CommandFrame.TAIL_SIZE);

			targetByte = ByteUtils.byteAt(receivedData, CommandFrame.TAIL_SIZE + 1);
			targetShort = ByteUtils.shortAt(receivedData, CommandFrame.TAIL_SIZE + 2, false);

			limitByte = ByteUtils.byteAt(receivedData, CommandFrame.TAIL_SIZE + 4);
			limitShort = ByteUtils.shortAt(receivedData, CommandFrame.TAIL_SIZE + 5, false);

			// params currentValue, targetByte, targetShort, limitByte,
			// limitShort
			params.add(currentValue);
			params.add(targetByte);
			params.add(targetShort);
			params.add(limitByte);
			params.add(limitShort);

			state = SensorState.GET_SUCCESS;
		} else {
			// The confirmed fields become the snapshot, with the same five-entry order as a read
			// reply.
			changed = false;
			params.clear();
			params.add(currentValue);
			params.add(targetByte);
			params.add(targetShort);
			params.add(limitByte);
			params.add(limitShort);
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	@Override
	public void revertItem(int index) {
		// The index is ignored; all four edited fields return to the snapshot values.
		targetByte = (Byte) params.get(1);
		targetShort = (Short) params.get(2);
		limitByte = (Byte) params.get(3);
		limitShort = (Short) params.get(4);
		changed = false;
	}

	public byte getTargetByte() {
		return targetByte;
	}

	public short getTargetShort() {
		return targetShort;
	}

	public byte getLimitByte() {
		return limitByte;
	}

	public short getLimitShort() {
		return limitShort;
	}
}
