/*
 * A message exposes an optional ID and serializes itself to bytes.
 */
package com.honeywell.his.ha.dc.app.rtm

interface RtmMessage {
    fun messageId(): String?

    fun toBytes(): ByteArray
}
