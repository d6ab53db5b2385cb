/*
 * Downloads the device's event log as raw bytes through the request cycle of FileDownloadCommand.
 * The first reply gives the log size and allocates dataBuffer. Each later reply copies one chunk
 * in at the previous offset until the offset reaches the size, and getData then returns the
 * finished buffer.
 */
package com.honeywell.his.ha.dc.device.raccoon;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.checksum.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

/**
 * 下载事件日志
 */
public class EventLogDownloader extends FileDownloadCommand {

    public EventLogDownloader() {
        writeCommand = com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.DOWNLOAD_EVENT_LOG;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        int lengthCurrentPacket = DeviceCommand.parseLength(bytes);
        byte[] cmd = DeviceCommand.getCmd(bytes);
        if (com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.fromValue(cmd) == writeCommand) {
            //解析Event Log命令响应
            DeviceCommand responseCMD = DeviceCommand.createFileDownloadResponseCMD(ByteUtils.copyRange(bytes, 0, 17 + lengthCurrentPacket));
            // totalLength of -1 marks the size reply; every later reply carries a chunk.
            if (totalLength == -1) {
                //把Event Log的总长度存到totalLength里面
                totalLength = responseCMD.getCurrentFileOffset();
                //初始化累积数据为0
                currentOffset = 0;
                // A size of zero or less returns GET_FAILED directly and leaves the state field as
                // it was.
                if (totalLength <= 0) {
                    return SensorState.GET_FAILED;
                } else {
                    dataBuffer = new byte[totalLength];
                    state = SensorState.GETTING;
                }

            } else {
                //Event Log数据文件CRC校验值为每次响应中的crc值
                crc = responseCMD.getFileSubDataCrc();
                int offset = currentOffset;
                currentOffset = responseCMD.getCurrentFileOffset();
                byte[] subData = responseCMD.getIcapData();
                // Rejects a chunk that moves backwards, claims more bytes than it carries or runs
                // past the buffer. For example, a previous offset of 0 and a reply offset of 150
                // with 150 data bytes copies positions 0..149.
                if (subData == null || dataBuffer == null || offset < 0 || currentOffset < offset
                        || currentOffset - offset > subData.length || currentOffset > dataBuffer.length) {
                    return SensorState.GET_FAILED;
                } else {

                    // Chunks are copied as received, with no decryption step.
                    System.arraycopy(subData, 0, dataBuffer, offset, currentOffset - offset);
                    if (currentOffset >= totalLength) {
                        state = SensorState.GET_SUCCESS;

                        Log.log(Log.LogLevel.ERROR, "kkkk", "onCharacteristicDataTotallyGet: " + ByteUtils.toHexString(dataBuffer));

                    } else {
                        state = SensorState.GETTING;
                    }
                }
            }

        } else if (com.honeywell.his.ha.dc.device.raccoon.DeviceCommand.fromValue(cmd) != readCommand) {
            // A reply for neither command is only logged, and the current state is returned
            // unchanged.
            Log.log(Log.LogLevel.ERROR, "kkkk", "Can not parse data because if an unknown cmd: " + ByteUtils.toHexString(cmd));
        }

        return state;
    }

}
