/*
 * Fetches calibration reference data page by page. Each request frame names a gas index and a page
 * number, and each reply is checked, appended to a 1024-byte buffer and decoded into three ints.
 * Call setGasIndex first, then alternate buildFrame and parseResponse until the result is
 * GET_SUCCESS or GET_FAILED; GETTING means the next frame should be sent.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class CalReferenceDataRequest extends AbstractCalCommand {
    /**
     * Page number carried in request bytes 1 and 2; it advances only when a reply with status 0 is
     * accepted.
     */
    private short nextIndex = 0;
    private byte[] buffer = new byte[1024];
    private int bufferIndex = 0;
    private SensorValues calData = new SensorValues();

    public CalReferenceDataRequest() {
        writeCommand = CommandType.CAL_REFERENCE_GET;
        requestBytes = new byte[3];
    }

    private void dataParser() {
        calData.setFirst(ByteUtils.readInt(buffer, 16));
        calData.setSecond(ByteUtils.readInt(buffer, 20));
        calData.setThird(ByteUtils.readInt(buffer, 24));
    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        // Byte 0 keeps the gas index from setGasIndex, so only the page number is refreshed here;
        // the write flag is ignored.
        System.arraycopy(ByteUtils.shortToBytes(nextIndex, false), 0, requestBytes, 1, 2);
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        if (response == null || response.length <= 14) {
            return SensorState.GET_FAILED;
        }
        int index = ByteUtils.readShort(response, CommandFrame.TAIL_SIZE + 2, false);
        // A reply echoing a different page is not stored, and the same page is requested again.
        if (index != nextIndex) {
            return SensorState.GETTING;
        }

        int frameLength = ByteUtils.readShort(response, CommandFrame.ADDRESS_SIZE, false);
        if (frameLength < CommandFrame.TAIL_SIZE + 3 || frameLength > response.length) {
            return SensorState.GET_FAILED;
        }
        byte[] frame = ByteUtils.subBytes(response, 0, frameLength);
        int length = frame.length - CommandFrame.TAIL_SIZE - 3;
        // Example: with bufferIndex at 1000 only 24 bytes still fit, so a 30-byte page is rejected
        // instead of overrunning the buffer.
        if (length < 0 || length > buffer.length - bufferIndex) {
            return SensorState.GET_FAILED;
        }
        System.arraycopy(frame, CommandFrame.TAIL_SIZE, buffer, bufferIndex, length);
        bufferIndex += length;

        byte status = frame[CommandFrame.TAIL_SIZE + 1];
        // Status 0 means more pages follow, and any other value ends the transfer. Because the
        // ints are decoded after every page, calData can hold partial values while GETTING.
        if (status == 0) {
            nextIndex++;
            dataParser();
            return SensorState.GETTING;
        } else {
            dataParser();
            return SensorState.GET_SUCCESS;
        }
    }


    public SensorValues getCalData() {
        return calData;
    }

    /**
     * Rewinds the page number and the write position only; calData and the buffer contents keep
     * their last values.
     */
    public void reset() {
        nextIndex = 0;
        bufferIndex = 0;
    }

    public void setGasIndex(byte gasIndex) {
        this.requestBytes[0] = gasIndex;
    }
}
