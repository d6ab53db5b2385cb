/*
 * Uploads a log file as a binary body, reported through bodyType as 1, with an empty action name.
 * The body is two single-byte markers, 1 and 2, followed by the gzip-compressed file.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.util.ByteUtils
import com.honeywell.his.ha.dc.util.GzipCompressor
import java.io.File

class EventLogMessage(
    private val logFile: File
) : MQTTMessage<ByteArray>() {

    override fun bodyType(): Int {
        return 1
    }

    override fun bodyToBytes(): ByteArray {
        var datagram: ByteArray = GzipCompressor.compressFile(logFile) ?: return ByteArray(0)
        val payload = ByteArray(2 + datagram.size)
        var index = 0
        System.arraycopy(ByteUtils.intToBytes(1, true), 0, payload, index, 1)
        index += 1
        // The second marker byte is 2 here, where the data log message writes 1.
        System.arraycopy(ByteUtils.intToBytes(2, true), 0, payload, index, 1)
        index += 1
        System.arraycopy(datagram, 0, payload, index, datagram.size)
        return payload
    }

    override fun actionName(): String {
        return ""
    }
}
