/*
 * Uploads a log file as a binary body, reported through bodyType as 1, with an empty action name.
 * The body is two single-byte markers, 1 and 1, followed by the gzip-compressed file.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.util.ByteUtils
import com.honeywell.his.ha.dc.util.GzipCompressor
import java.io.File

class DataLogMessage(
    private val logFile: File
) : MQTTMessage<ByteArray>() {

    override fun bodyType(): Int {
        return 1
    }

    override fun bodyToBytes(): ByteArray {
        // If compression returns null, the body is an empty array with no marker bytes.
        var datagram: ByteArray = GzipCompressor.compressFile(logFile) ?: return ByteArray(0)
        val payload = ByteArray(2 + datagram.size)
        var index = 0
        // Only the first byte of each encoded int is copied; a 100-byte gzip result gives a
        // 102-byte payload.
        System.arraycopy(ByteUtils.intToBytes(1, true), 0, payload, index, 1)
        index += 1
        System.arraycopy(ByteUtils.intToBytes(1, true), 0, payload, index, 1)
        index += 1
        System.arraycopy(datagram, 0, payload, index, datagram.size)
        return payload
    }

    override fun actionName(): String {
        return ""
    }
}
