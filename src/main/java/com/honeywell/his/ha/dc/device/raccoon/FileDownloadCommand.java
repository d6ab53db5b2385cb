/*
 * Holds the shared state of a chunked file download and builds its requests. While totalLength is
 * -1 it sends a property request for the file size; after that it sends download requests carrying
 * the last chunk CRC and the offset reached. Subclasses update these fields in parseResponse.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public abstract class FileDownloadCommand extends AbstractCalCommand {
    protected byte[] dataBuffer;
    protected int totalLength = -1;
    protected int currentOffset = 0;
    /**
     * Stays 0xFFFF until the first chunk reply supplies a CRC.
     */
    protected byte[] crc = new byte[]{(byte) 0xff, (byte) 0xff};
    protected DeviceCommand lastRequest;

    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        DeviceCommand deviceCommand;
        if (totalLength == -1) {
            deviceCommand = DeviceCommand.createPropertyRequestCMD(writeCommand.getCmdValue());

        } else {
            deviceCommand = DeviceCommand.createFileDownloadRequestCMD(writeCommand.getCmdValue(), crc, currentOffset);
        }

        lastRequest = deviceCommand;
        return lastRequest;

    }


    public byte[] getData() {
        return dataBuffer;
    }


    public float getProgress() {
        String progressInfo = "getProgress: mCurrentOffset: " + currentOffset + "---mTotalLength: " + totalLength;
        // Gives the fraction downloaded once the size is known, for example 400 of 1000 gives 0.4.
        return (float) currentOffset / (float) totalLength;
    }


    public void reset() {
        // Returns to the size-request phase; dataBuffer keeps its contents until the next size
        // reply replaces it.
        totalLength = -1;
        currentOffset = 0;
    }

}
