/*
 * Downloads the device's configuration file in chunks and turns it into a ConfigTable. The
 * inherited buildFrame first asks for the file size, then asks for successive chunks.
 * parseResponse uses the first reply to size dataBuffer, then decrypts each later chunk and copies
 * it in at the previous offset. When the offset reaches totalLength, the buffer is decoded into
 * config, which getConfig returns.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.checksum.TeaCipher;
import com.honeywell.his.ha.dc.core.config.model.table.ConfigTable;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class ConfigDownloader extends FileDownloadCommand {
    /**
     * Null until a download completes; each completed download replaces it.
     */
    private ConfigTable config;

    public ConfigDownloader() {
        writeCommand = com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.CONFIG_TRANSFER;
    }

    @Override
    public SensorState parseResponse(byte[] data) {

        int payloadlength = DeviceCommand.parseLength(data);
        DeviceCommand response;
        byte[] cmd = DeviceCommand.getCmd(data);
        // The checksum DeviceCommand parses frames, while the same-named raccoon type maps the raw
        // command bytes; only CONFIG_TRANSFER replies are processed here.
        if (com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.fromValue(cmd) == writeCommand) {
            // Only the first 17 + payload length bytes reach the parser, so a payload length of
            // 200 gives a 217-byte slice and any extra bytes are ignored.
            response = DeviceCommand.createFileDownloadResponseCMD(ByteUtils.copyRange(data, 0, 17 + payloadlength));
            // totalLength is -1 only before the size reply, so this branch handles that reply and
            // the else branch handles chunk replies.
            if (totalLength == -1) {
                totalLength = response.getCurrentFileOffset();
                currentOffset = 0;
                // A 4-byte payload or a negative size fails the download before any buffer is
                // allocated.
                if (payloadlength == 4 || totalLength < 0) {
                    state = SensorState.GET_FAILED;
                } else {
                    dataBuffer = new byte[totalLength];
                    state = SensorState.GETTING;
                }
            } else {
                // The chunk CRC is stored so that buildFrame sends it with the next chunk request.
                crc = response.getFileSubDataCrc();
                int offset = currentOffset;
                currentOffset = response.getCurrentFileOffset();
                byte[] filedata = response.getIcapData();
                if (filedata == null) {
                    return state = SensorState.GET_FAILED;
                }
                // Chunks are decrypted in place before any bytes are copied.
                TeaCipher.decrypt(filedata);
                // The reply offset marks where the file stands after this chunk, so a previous
                // offset of 200 and a reply offset of 400 copy 200 bytes into positions 200..399.
                int copyLength = currentOffset - offset;
                if (dataBuffer == null || offset < 0 || copyLength < 0 || copyLength > filedata.length
                        || currentOffset > dataBuffer.length) {
                    return state = SensorState.GET_FAILED;
                }
                System.arraycopy(filedata, 0, dataBuffer, offset, copyLength);
                if (currentOffset >= totalLength) {
                    state = SensorState.GET_SUCCESS;


                    // The buffer up to totalLength is read as a platform-charset string and
                    // parsed; it is re-encoded only for the log line.
                    config = ConfigTable.ConfigCodec.decode(new String(ByteUtils.copyRange(dataBuffer, 0, totalLength)));
                    byte[] bytes = ConfigTable.ConfigCodec.encode(config);
                    Log.log(Log.LogLevel.ERROR, "kkkk", "onCharacteristicDataTotallyGet downloadData: " + ByteUtils.toHexString(bytes));
                } else {
                    state = SensorState.GETTING;
                }
            }
        } else if (com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.fromValue(cmd) != readCommand) {
            Log.log(Log.LogLevel.ERROR, "kkkk", "Can not parse data because if an unknown cmd: " + ByteUtils.toHexString(cmd));
        }

        return state;
    }


    public ConfigTable getConfig() {
        return config;
    }
}
