package com.honeywell.his.ha.dc.app.rtm

import java.io.Serializable

/**
 * MQTT部分消息基类
 */
abstract class BaseMQTTMessage<T : Any> : RtmMessage, Serializable {

    /**
     * 消息各种类型常量
     */
    companion object {
        /**
         * 代理版本
         */
        const val AGENT_VAERSION_DEFAULT = "1.0"

        /**
         * hub➜cloud
         * 事件上报
         */
        const val MESSAGE_TYPE_UPLOAD = "upload"

        /**
         *  hub⬅cloud
         *  数据，指令下发
         */
        const val MESSAGE_TYPE_COMMAND = "command"

        /**
         * 消息标志位 - 请求
         */
        const val FLAG_REQUEST = "request"

        /**
         * 消息ID长度
         */
        const val MESSAGE_ID_LENGTH: Int = 20
    }

    /**
     * 消息ID
     * 消息唯一标识
     */
    var messageId: String? = null

    /**
     * 消息类型
     * "upload"：上报数据
     * "command"：指令下行
     */
    var messageType: String? = null

    /**
     * 消息标志位
     */
    var flags: Array<String>? = null

    /**
     * 消息体
     */
    var data: MessagePayload<T>? = null

    /**
     * 查询是否需要发送给上层做出逻辑判断
     * true需要，false不需要
     * @return Boolean
     */
    open fun retained(): Boolean {
        // Defaults to true; subclasses override this to keep a message from being passed up for a
        // logic decision.
        return true
    }

    /**
     * mqtt发送时的优先级参数
     * @return Int
     */
    open fun priority(): Int = RtmManager.MqttMessage.defaultPriority.qos

    /**
     * Returns the stored id, which stays null until a subclass init or deserialization sets it.
     */
    override fun messageId() = messageId

    /**
     * 获取消息类型
     * @return String?
     */
    fun messageType() = messageType

    /**
     * 生成MQTT消息主题
     * @return String
     */
    open fun topic(): String = RtmManager.sharedAccess.manager.buildCloudTopic()

    /**
     * 生成数据包
     * @return ByteArray
     */
    abstract override fun toBytes(): ByteArray

    /**
     * 获取消息的body类型
     * 默认 0
     */
    open fun bodyType(): Int {
        // 0 matches encodePacket's own default for bodyType, which is written into a two-byte
        // header field.
        return 0
    }

    /**
     * 获取profileId
     * @return String
     */
    abstract fun profileId(): String?

    /**
     * meassageP里面的action值
     * @return String
     */
    abstract fun actionName(): String?

    /**
     * 消息体结构
     */
    open class MessagePayload<T : Any>(
            /**
             * 数据
             */
            var data: T?, request: BaseMQTTMessage<T>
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
        var agentVersion = AGENT_VAERSION_DEFAULT

        /**
         * 发送时间
         */
        var sndTime = System.currentTimeMillis()

    }
}
