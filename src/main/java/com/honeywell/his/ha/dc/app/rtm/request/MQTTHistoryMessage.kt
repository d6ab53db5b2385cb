/*
 * Combines stored history records into a single MQTT upload. mergeHistoryData decodes each record,
 * deserializes it with Gson and folds it into the first record through merge. merge adds config
 * entries that are not already present and appends all history entries. The combined object is
 * serialized again, placed after a packet header built from the first record's id and send time,
 * and returned as a builder-made message with QoS 1 and no retain flag.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.app.rtm.RTMModels
import com.honeywell.his.ha.dc.app.rtm.RtmManager
import com.honeywell.his.ha.dc.framework.database.HistoryDataRecord
import java.io.Serializable

class MQTTHistoryMessage(
    @Expose
    private val originData: ArrayList<HistoryDataRecord>
) : MQTTMessage<MQTTHistoryMessage.MQTTHistoryData>(null) {

    open class MQTTHistoryData(
        val config:  ArrayList<RTMModels.ConfigData.ConfigSubData>,
        val history: ArrayList<RTMModels.MQTTRuntimeData>
    ): Serializable

    override fun actionName(): String {
        return ""
    }

    override fun retained(): Boolean {
        return false
    }

    /**
     * Sets only the routing fields; the payload and data index are set later by mergeHistoryData.
     */
    private fun getEmptyHistoryUploadInfoBuilder(): RtmManager.MqttMessage.Builder {

        val uploadMessageBuilder = RtmManager.MqttMessage.Builder()
        uploadMessageBuilder.setTopic(topic())
        uploadMessageBuilder.setQos(1)
        uploadMessageBuilder.setRetained(retained())
        uploadMessageBuilder.setPriority(priority())
        uploadMessageBuilder.setMessageClass(MQTTHistoryMessage::class)
        return uploadMessageBuilder
    }

    /**
     * Compares entries with ==, so the result depends on ConfigSubData's equals; this is a linear
     * scan of the list.
     */
    private fun isConfigDataContain(configList: ArrayList<RTMModels.ConfigData.ConfigSubData>, configData: RTMModels.ConfigData.ConfigSubData): Boolean {

        configList.forEach {
            if (it == configData) {
                return true
            }
        }

        return false
    }

    private fun addConfigDataContain(configList: ArrayList<RTMModels.ConfigData.ConfigSubData>, configData: RTMModels.ConfigData.ConfigSubData) {

        if (!isConfigDataContain(configList, configData)) {
            configList.add(configData)
        }
    }

    /**
     * Changes this message's lists in place and does nothing if either side lacks data. Old config
     * [A, B] merged with new [B, C] gives [A, B, C]; history entries are appended without any
     * duplicate check.
     */
    fun merge(newData: MQTTHistoryMessage) {

        val oldMQTTHistoryData = this.data?.data
        val newMQTTHistoryData = newData.data?.data

        if (null != oldMQTTHistoryData && null != newMQTTHistoryData) {

            val oldConfig = oldMQTTHistoryData.config
            val newConfig = newMQTTHistoryData.config

            newConfig.forEach {
                addConfigDataContain(oldConfig, it)
            }

            oldMQTTHistoryData.history.addAll(newMQTTHistoryData.history)
        }
    }

    fun mergeHistoryData(): RtmManager.MqttMessage {

        var historyMessage: MQTTHistoryMessage? = null

        val gson = Gson()
        val historyUploadInfoBuilder = getEmptyHistoryUploadInfoBuilder()

        originData.forEach {

            val originBytes = it.getDataBytes()
            val jsonByte = String(originBytes, Charsets.UTF_8)

            // stored records carry a binary header before the JSON body
            val startIndex = jsonByte.indexOf("{\"")
            // If the marker is absent, indexOf returns -1 and substring throws.
            val json = jsonByte.substring(startIndex)

            val logHistoryMessage = gson.fromJson(json, MQTTHistoryMessage::class.java)

            // The first record becomes the base, so its messageId and sndTime end up in the
            // header.
            if (null == historyMessage) {
                historyMessage = logHistoryMessage

            } else {
                historyMessage!!.merge(logHistoryMessage)
            }

            // Called once per record in order, ending with the last record's index.
            historyUploadInfoBuilder.setDataIndex(it.getDataIndex())
        }

        val message = gson.toJson(historyMessage)
        // The replace runs over the whole JSON text, so any "valReplace" inside values is
        // rewritten as well.
        var fixedVal = message.replace("valReplace", "val")
        val messageBytes = fixedVal.toByteArray(Charsets.UTF_8)

        // An empty originData leaves historyMessage null, and !! throws. The length passed is the
        // UTF-8 byte count, not the character count.
        val head = MQTTMessage.encodePacket(historyMessage!!.messageId, historyMessage!!.data!!.sndTime, messageBytes.size, profileId())

        // The final layout is the header bytes followed directly by the JSON bytes.
        val messageBody = ByteArray(head.size + messageBytes.size)

        System.arraycopy(head, 0, messageBody, 0, head.size)

        System.arraycopy(messageBytes, 0, messageBody, head.size, messageBytes.size)

        historyUploadInfoBuilder.setPayload(messageBody)

        return historyUploadInfoBuilder.build()
    }
}
