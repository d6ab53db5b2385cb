/*
 * Builds outgoing hub-to-cloud MQTT messages as a binary header followed by a JSON body. On
 * construction each message gets the request flag, a random 20-character id, a type of command or
 * upload, and a payload stamped with the action, profile id, agent version and current time.
 * toBytes serializes the whole message with Gson, then asks encodePacket for a header that records
 * the id, send time, body length, profile id and body type, and joins the two. encodePacket reads
 * the stored client id from a preferences object held by the companion. sendToCloud hands the
 * message to the RTM manager.
 */
package com.honeywell.his.ha.dc.app.rtm

import com.google.gson.Gson
import com.honeywell.his.ha.dc.auth.callback.ApiCallback
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.util.ByteUtils
import com.honeywell.his.ha.dc.util.StringUtil
import java.io.Serializable
import kotlin.jvm.JvmOverloads

/**
 * hub ➜ cloud
 * mqtt消息
 *
 * 数据包编码实现
 */
abstract class MQTTMessage<T : Any>(body: T? = null,
                                    isCommand: Boolean = false)
    : BaseMQTTMessage<T>() {

    /**
     * 消息体结构
     */
    open class MessagePayload<T : Any>(
            /**
             * 数据
             */
            var data: T?, request: MQTTMessage<T>
    ) : Serializable {

        /**
         * 消息动作
         */
        var action: String? = request.actionName()

        /**
         * 协议ID
         */
        var profileId: String? = request.profileId()

        /**
         * 代理版本，1.0
         */
        var agentVersion = BaseMQTTMessage.AGENT_VAERSION_DEFAULT

        /**
         * 发送时间
         */
        var sndTime = System.currentTimeMillis()

    }

    /**
     * 添加默认值
     */
    init {
        flags = arrayOf(FLAG_REQUEST)
        messageId = StringUtil.randomAlphanumeric(MESSAGE_ID_LENGTH)
        // 设置消息类型，默认是 upload
        messageType = if (isCommand) MESSAGE_TYPE_COMMAND else MESSAGE_TYPE_UPLOAD
        // The payload constructor calls actionName() and profileId() here, while a subclass's own
        // properties are not yet initialized, so overrides must return values that do not depend
        // on subclass state.
        data = BaseMQTTMessage.MessagePayload(body, this)
    }

    // region body

    /**
     * 生成 body 数据包
     * 将消息序列化为 json 格式
     * @return ByteArray
     */
    open fun bodyToBytes(): ByteArray {
        // The body is the JSON of this message's instance fields, including messageId,
        // messageType, flags and data from the base class, plus any fields a subclass adds.
        return Gson().toJson(this).toByteArray()
    }

    // endregion

    // region send

    /**
     * 发送MQTT消息 到cloud
     */
    @JvmOverloads
    fun sendToCloud(callback: ApiCallback<MQTTRespMessage>? = null) {
        // @JvmOverloads lets Java callers omit the callback; a null callback is passed to the
        // manager as is.
        RtmManager.sharedAccess.manager.sendMessage(this, callback)
    }

    // endregion

    // region packet
    /**
     * 生成完整数据包（消息头 + body）
     * @return ByteArray
     */
    override fun toBytes(): ByteArray {
        // 1.获取 body 数据
        val bodyBytes = bodyToBytes()

        // 2.获取正文前面的数据包
        val jsonHeaderBytes = encodePacket(messageId, data!!.sndTime, bodyBytes.size, profileId(), bodyType())

        // 3.拼接整个数据包
        val packet = ByteArray(jsonHeaderBytes.size + bodyBytes.size)
        // Header bytes come first and the body follows at offset jsonHeaderBytes.size; the
        // header's bodyLength field equals bodyBytes.size, which lets a reader find where the body
        // ends.
        System.arraycopy(jsonHeaderBytes, 0, packet, 0, jsonHeaderBytes.size)
        System.arraycopy(bodyBytes, 0, packet, jsonHeaderBytes.size, bodyBytes.size)

        return packet
    }

    /**
     * 协议ID，默认 sc
     */
    override fun profileId(): String {
        // Two characters, matching the two bytes encodePacket reserves for the profile id in its
        // header length.
        return "sc"
    }

    /**
     * [encodePacket]
     */
    companion object {

        /**
         * 存储的 client id
         */
        private var mCommunicateConfig: CommunicationPreferences? =
            CommunicationPreferences.getInstance(AppHolder.context)

        /**
         * 组装数据头
         * @param msgId String 消息id
         * @param sndTime Long 发送时间
         * @param bodyLength Int body数据总长度
         * @param profileId String protocol id
         * @param bodyType Int data type
         * @return ByteArray
         */
        fun encodePacket(
            msgId: String?, sndTime: Long, bodyLength: Int,
            profileId: String, bodyType: Int = 0
        ): ByteArray {
            // 0.准备
            val deviceUuidLength = mCommunicateConfig?.rtmClientId?.length ?: 0;

            // 1.计算消息头长度
            // messageId长度 + messageId + profileId标记 + profileId + deviceUuid长度 + deviceUuid
            // + 发送时间 + '3' + agentVersion + bodyType + 保留位 + bodyLength
            val headerLength = 1 + BaseMQTTMessage.MESSAGE_ID_LENGTH + 1 + 2 + 1 + deviceUuidLength + 8 + 1 + 3 + 2 + 2 + 4

            // 2.准备字节数组，"DC" + version + 消息类型 + 消息头长度 共 9 字节
            val buffer = ByteArray(9 + headerLength)
            // Worked example: with a 36-character client id, headerLength is 45 + 36 = 81 and the
            // buffer is 9 + 81 = 90 bytes, so position should reach exactly 90 at the end.
            var position = 0

            // 3.放入 "DC"
            System.arraycopy("DC".toByteArray(), 0, buffer, position, "DC".toByteArray().size)
            position += "DC".toByteArray().size

            // 放入 version 2byte
            buffer[position] = 0.toByte()
            buffer[position + 1] = 1.toByte()
            position += 2

            // 放入消息类型 数据
            buffer[position] = 0.toByte()
            position += 1

            // 放入消息头长度
            val headerLengthBytes = ByteUtils.intToBytes(headerLength, true)
            // The 9-byte prefix budget leaves 4 bytes here, after 2 for "DC", 2 for the version
            // and 1 for the message type.
            System.arraycopy(headerLengthBytes, 0, buffer, position, headerLengthBytes.size)
            position += headerLengthBytes.size

            // 放入消息 id 长度
            buffer[position] = BaseMQTTMessage.MESSAGE_ID_LENGTH.toByte()
            position += 1

            // 放入消息 id
            val msgIdBytes = (msgId ?: StringUtil.randomAlphanumeric(BaseMQTTMessage.MESSAGE_ID_LENGTH)).toByteArray()
            // A null msgId falls back to a fresh random id of the same length, so the slot sized
            // for 20 bytes is still filled.
            System.arraycopy(msgIdBytes, 0, buffer, position, msgIdBytes.size)
            position += msgIdBytes.size

            // 放入 profileId
            buffer[position] = 2.toByte()
            position += 1
            System.arraycopy(profileId.toByteArray(), 0, buffer, position, profileId.toByteArray().size)
            position += profileId.toByteArray().size

            // 放入 deviceUuid，前一字节为其长度
            val deviceUuidBytes = mCommunicateConfig?.rtmClientId?.toByteArray()
            // The uuid length byte is skipped first and backfilled below; when no client id is
            // stored it stays 0 and no uuid bytes follow, matching the 0 used in headerLength.
            position += 1
            if (deviceUuidBytes != null) {
                buffer[position - 1] = (deviceUuidBytes.size and 0xff).toByte()
                System.arraycopy(deviceUuidBytes, 0, buffer, position, deviceUuidBytes.size)
                position += deviceUuidBytes.size
            }

            // 放入 发送时间
            val sndTimeBytes = ByteUtils.longToBytes(sndTime)
            System.arraycopy(sndTimeBytes, 0, buffer, position, sndTimeBytes.size)
            position += sndTimeBytes.size

            // 放入 '3'
            buffer[position] = 3.toByte()
            // Fixed marker byte 3 precedes the 3-byte agent version "1.0".
            position += 1

            // 放入 agentVersion
            System.arraycopy(BaseMQTTMessage.AGENT_VAERSION_DEFAULT.toByteArray(), 0, buffer, position, BaseMQTTMessage.AGENT_VAERSION_DEFAULT.toByteArray().size)
            position += BaseMQTTMessage.AGENT_VAERSION_DEFAULT.toByteArray().size

            // 放入 bodyType
            val bodyTypeBytes = ByteUtils.shortToBytes(bodyType, true)
            System.arraycopy(bodyTypeBytes, 0, buffer, position, bodyTypeBytes.size)
            position += bodyTypeBytes.size

            // 放入 0
            val reservedBytes = ByteUtils.shortToBytes(0, true)
            System.arraycopy(reservedBytes, 0, buffer, position, reservedBytes.size)
            // Two reserved bytes, always zero.
            position += reservedBytes.size

            // 放入 bodyLength
            val bodyLengthBytes = ByteUtils.intToBytes(bodyLength, true)
            System.arraycopy(bodyLengthBytes, 0, buffer, position, bodyLengthBytes.size)
            position += bodyLengthBytes.size
            return buffer
        }
    }
    // endregion packet
}
