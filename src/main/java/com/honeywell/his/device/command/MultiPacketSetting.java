/*
 * Collects a payload that the device returns over several reply packets into a 10240-byte buffer,
 * then parses it into a CalReferenceParsedInfo and a CalReading view. Each write frame carries
 * paramA, paramB and a two-byte retryCount. Every incomplete reply increments retryCount, so the
 * next frame carries the new count. isValid reports only whether the last collection finished.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.app.setup.view.CalReading;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public abstract class MultiPacketSetting extends AbstractCalCommand {
	protected byte paramA;
	protected byte paramB;
	protected byte retryCount;
	protected byte[] buffer = new byte[10240];
	protected int dataLength = 0;
	protected boolean complete;
	protected CalReferenceParsedInfo result;
	protected CalReading setupView;

	public MultiPacketSetting(Command writeCommand, byte paramA, byte paramB) {
		this.writeCommand = writeCommand;
		this.paramA = paramA;
		this.paramB = paramB;
		// The layout is {paramA, paramB, two counter bytes}; buildFrame fills in the counter.
		requestBytes = new byte[4];
		requestBytes[0] = paramA;
		requestBytes[1] = paramB;
	}

	protected abstract Command buildCommand(byte[] header, boolean flag);

	@Override
	public CommandFrame buildFrame(boolean write) {
		if (write) {
			// retryCount is a byte, so after 127 it wraps to -128 before being widened.
			byte[] bytes = ByteUtils.shortToBytes((short)retryCount);
			System.arraycopy(bytes, 0, requestBytes, 2, bytes.length);
			return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
		}
		return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
	}

	@Override
	public boolean isValid() {
		return this.complete;
	}

	@Override
	public SensorState parseResponse(byte[] receivedData) {
		byte[] headBytes = ByteUtils.subBytes(receivedData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
		Command commandByHead = buildCommand(headBytes, true);
		if (commandByHead.getCmdIndex() == writeCommand.getCmdIndex()) {
			// The packet length read at ADDRESS_SIZE, minus 6 and then minus 4, gives the data
			// bytes. For example, 30 becomes 24 and then 20. The copy is also clamped to the bytes
			// actually in the frame and the space left in the buffer.
			short packetLength = ByteUtils.shortAt(receivedData, CommandFrame.ADDRESS_SIZE, false);
			packetLength = (short) (packetLength - 6);
			int dataOffset = CommandFrame.TAIL_SIZE + 4;
			int copyLength = Math.min(packetLength - 4,
					Math.min(receivedData.length - dataOffset, buffer.length - dataLength));
			if (copyLength > 0) {
				System.arraycopy(receivedData, dataOffset, buffer, dataLength, copyLength);
				dataLength += copyLength;
			}
			// A 1 in the byte after TAIL_SIZE marks the last packet.
			complete = receivedData[CommandFrame.TAIL_SIZE + 1] == 1;
			if (complete) {
				// The data is copied out before resetBuffer, which clears complete; complete is
				// therefore set true again afterwards.
				byte[] bytes = ByteUtils.subBytes(buffer, 0, dataLength);
				resetBuffer();
				complete = true;
				result = new CalReferenceParsedInfo(bytes, paramB);
				setupView = result.toSetupView();
				params.clear();
				state = SensorState.GET_SUCCESS;
			} else {
				retryCount++;
				// GETTING signals that more packets are still expected.
				state = SensorState.GETTING;
			}
		} else {
			changed = false;
			params.clear();
			state = SensorState.SET_SUCCESS;
		}
		return state;
	}

	public CalReading getSetupView() {
		return setupView;
	}

	protected void resetBuffer() {
		// Old buffer bytes are not zeroed. Resetting dataLength is enough because only the first
		// dataLength bytes are ever read.
		dataLength = 0;
		retryCount = 0;
		complete = false;
		result = null;
		setupView = null;
	}
}
