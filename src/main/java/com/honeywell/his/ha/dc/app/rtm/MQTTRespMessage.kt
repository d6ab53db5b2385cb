/*
 * Holds a cloud-to-hub reply with success and error fields and a payload whose inner data can be
 * read back as a typed object; it builds no outgoing bytes.
 */
package com.honeywell.his.ha.dc.app.rtm

import com.google.gson.Gson

/**
 * cloud ➜ hub
 * 可读取 Json 部分
 */
class MQTTRespMessage : BaseMQTTMessage<Any>() {

    var errorEnum: String? = null
    var errorMsg: String? = null
    var success = true
    override fun toBytes(): ByteArray {
        return byteArrayOf()
    }

    override fun actionName(): String? {
        return null
    }

    override fun profileId(): String? {
        return null
    }

    fun isSuccess(): Boolean {
        return success
    }

    /**
     * The inner data is turned into JSON and parsed as cls, so its field names must match; returns
     * null when there is no payload or no inner data.
     */
    fun <T> responseData(cls: Class<T>): T? {
        if (data != null && data?.data != null) {
            val gson = Gson()
            val jsonData = gson.toJson(data!!.data!!)
            return gson.fromJson(jsonData, cls)
        }
        return null
    }
}
