/*
 * Uploads a configuration payload using the chunking in FileUploadCommand. setUploadData pads,
 * encrypts and checksums the bytes, and parseResponse takes the CRC the device returns after each
 * chunk.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.checksum.Crc16;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.checksum.TeaCipher;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class ConfigUploader extends FileUploadCommand {
    public ConfigUploader() {
        readCommand = com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.CONFIG_TRANSFER;
    }

    @Override
    public SensorState parseResponse(byte[] received) {
        int responseLength = DeviceCommand.parseLength(received) + 17;
        if (sentLength != 0) {
            // After a chunk has been sent, the CRC in the reply becomes defaultCrc, which the next
            // chunk request carries.
            defaultCrc = DeviceCommand.createFileUploadResponseCMD(ByteUtils.copyRange(received, 0, responseLength)).getFileSubDataCrc();
        }
        if (sentLength < uploadData.length) {
            return SensorState.SETTING;
        }
        return SensorState.SET_SUCCESS;
    }

    public void setUploadData(byte[] checksummedPayload) {
        int len = checksummedPayload.length;
        int per = 8;
        // Pads with spaces to a multiple of 8: 13 bytes get 3 more, while 16 bytes get a full 8
        // and become 24.
        int delta = per - len % per;
        byte[] padded = new byte[len + delta];
        System.arraycopy(checksummedPayload, 0, padded, 0, len);
        for (int i = 0; i < delta; i++) {
            padded[len + i] = 0x20;
        }

        TeaCipher.encrypt(padded);

        uploadData = padded;
        // The CRC covers the encrypted bytes and goes out in the opening announcement frame.
        crc = Crc16.checksum(uploadData);
    }
}
