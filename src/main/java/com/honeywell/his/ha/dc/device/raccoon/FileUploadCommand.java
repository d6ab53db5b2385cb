/*
 * Splits uploadData into request frames. The first frame announces the total length with the
 * payload CRC. Each later frame carries up to 200 bytes plus the CRC the device returned for the
 * previous frame, and subclasses update defaultCrc from the replies.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public abstract class FileUploadCommand extends AbstractCalCommand {
    protected byte[] uploadData;
    protected int sentLength = 0;
    protected boolean uploadStarted = false;
    protected byte[] crc = new byte[2];
    protected byte[] defaultCrc = new byte[]{(byte) 0xff, (byte) 0xff};

    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        // No frame is built until a subclass sets uploadData.
        if (uploadData == null) {
            return null;
        }

        byte[] crcBytes = uploadStarted ? defaultCrc : crc;
        if (!uploadStarted) {
            uploadStarted = true;
            return DeviceCommand.createFileUploadRequestCMD(readCommand.getCmdValue(), crcBytes, uploadData.length, null);
        } else {
            if (uploadData.length > sentLength) {
                // The offset sent is the running total after the chunk, so 450 bytes go out as
                // 200, 200 and 50 with offsets 200, 400 and 450.
                int lengthToSend = Math.min(uploadData.length - sentLength, 200);
                byte[] toSend = ByteUtils.copyRange(uploadData, sentLength, lengthToSend);
                sentLength += lengthToSend;
                return DeviceCommand.createFileUploadRequestCMD(readCommand.getCmdValue(), crcBytes, sentLength, toSend);
            } else {
                // A null frame signals that every byte has been sent.
                return null;
            }
        }
    }


    public void reset() {
        // Restarts from the announcement frame; uploadData and crc are kept, so the same payload
        // can be sent again.
        sentLength = 0;
        uploadStarted = false;
        defaultCrc = new byte[]{(byte) 0xff, (byte) 0xff};
    }
}
