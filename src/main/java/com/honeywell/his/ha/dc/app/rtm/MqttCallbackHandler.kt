/*
 * Turns MQTT client events for an RtmManager into request callbacks and connection-state changes.
 * Payloads are parsed on an EventBus task, where an embedded message ID selects the entry in
 * manager.pendingRequests and the JSON tail becomes an MQTTRespMessage whose result is posted to
 * that entry's callback. A delivery clears the publishing flag and drains manager's pending queue,
 * so sends go one at a time. Lost or failed connections reset state and reconnect only while the
 * network is up, and clearResponseCallback fails requests older than publishTimeoutMs.
 */
package com.honeywell.his.ha.dc.app.rtm

import android.os.Handler
import com.honeywell.his.ha.dc.app.rtm.request.MQTTHistoryMessage
import com.honeywell.his.ha.dc.core.data.model.event.MessageEvent
import com.honeywell.his.ha.dc.common.task.EventBus
import com.honeywell.his.ha.dc.util.EventTask
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.util.ByteUtils as ByteUtil
import com.honeywell.his.ha.dc.util.Log
import com.honeywell.his.ha.dc.util.NetworkUtils
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import java.io.IOException
import java.util.Arrays
import kotlin.text.Charsets
import android.text.TextUtils

/**
 * MQTT 连接与消息回调处理器。
 */
class MqttCallbackHandler(
    private val manager: RtmManager
) : RtmManager.PublishCallback {
    /**
     * Parses one payload; a payload byte-equal to manager.saltBytes is a kick-off signal and stops
     * handling before any parsing.
     */
    private fun handleMessage(bytes: ByteArray) {
        var messageID: String? = null
        try {
            // 收到被踢下线的指令
            if (Arrays.equals(bytes, manager.saltBytes)) {
                clearResponseCallback(true)
                manager.disconnectMqtt()
                manager.applyCurrentStep(manager.stepIdle)
                Log.logError(manager.tag, "Mqtt was kick off by others")
                return
            }
            manager.lastMqttTime = System.currentTimeMillis()
            // 下标 9 为 messageId 长度，messageId 从下标 10 开始
            val idLength = bytes[9]
            val idBytes = ByteUtil.subByteArray(bytes, 10, idLength.toInt())
            // The ID is the idLength bytes cut from index 10; for example, bytes[9] = 4 takes
            // indexes 10 to 13.
            messageID = java.lang.String(idBytes, Charsets.UTF_8) as String
            Log.logDebug(
                manager.tag,
                "MQTT messageArrived1 messageID: " + manager.lastMessage
            )
            Log.logDebug(manager.tag, "MQTT messageArrived2 messageID: " + messageID)
            // A reply to manager.lastMessage advances the publish handshake state.
            if (messageID == manager.lastMessage) {
                switchConnectionState()
            }
            // Removing instead of reading makes each request answer once; a late duplicate finds
            // no entry, so no callback runs.
            val request = manager.pendingRequests.remove(messageID)
            // 从下标 5 读出偏移量，JSON 内容位于其后 9 字节处直至末尾
            val subIndex = ByteUtil.readInt(bytes, 5, true)
            // For example, an offset of 20 puts the JSON at index 29 and takes bytes.size - 29
            // bytes to the end.
            val jsonBytes = ByteUtil.subByteArray(bytes, subIndex + 9, bytes.size - subIndex - 9)
            val json = java.lang.String(jsonBytes, Charsets.UTF_8) as String
            Log.logDebug(manager.tag, "MQTT messageArrived3: $json")
            val response = manager.gson!!.fromJson(json, MQTTRespMessage::class.java)
            if (response.success) {
                AppHolder.post {
                    request?.callback?.onSuccess(response)
                }
            } else {
                AppHolder.post {
                    // A blank errorEnum becomes code -1; any other value is converted with toInt.
                    val code = if (TextUtils.isEmpty(response.errorEnum)) -1 else response.errorEnum!!.toInt()
                    request?.callback?.onFailure(code, response.errorMsg, null)
                }
            }
        } catch (exception: Exception) {
            try {
                // If parsing failed before the ID was read, nothing is removed and the request
                // waits for the timeout sweep.
                val request = if (messageID != null) manager.pendingRequests.remove(messageID) else null
                AppHolder.post {
                    request?.callback?.onFailure(-1, exception.localizedMessage, exception)
                }
            } catch (ignored: Throwable) {
                // ignore
            }
            exception.printStackTrace()
        }
    }

    /**
     * Only stepReady and stepWait move forward; any other publish state stays as it is.
     */
    private fun switchConnectionState() {
        val state = manager.publishState
        when (state) {
            manager.stepReady -> manager.applyPublishState(manager.stepWait)
            manager.stepWait -> manager.applyPublishState(manager.stepThird)
        }
    }

    @Synchronized
    override fun connectionLost(cause: Throwable?) {
        Log.logError(manager.tag, "MQTT connectionLost: this: " + cause?.message)
        manager.setPublishing(false)
        // A fresh buffer queues offline publishes in memory up to 300 messages; with
        // isDeleteOldestMessages false, Paho rejects new ones when full.
        manager.bufferOptions = DisconnectedBufferOptions()
        val options = manager.bufferOptions!!
        options.isBufferEnabled = true
        options.bufferSize = 300
        options.isPersistBuffer = false
        options.isDeleteOldestMessages = false
        try {
            manager.getMqttService()?.client?.setBufferOpts(manager.bufferOptions)
        } catch (ignore: Exception) {
            // ignore
        }
        Log.logError(manager.tag, "333 set idle")
        manager.applyCurrentStep(manager.stepIdle)
        if (NetworkUtils.isNetworkConnected(manager.context)) {
            // Handler() binds to the calling thread's Looper; the reconnect runs 2 seconds later,
            // and not at all without network.
            Handler().postDelayed(Runnable {
                Log.log(Log.LogLevel.ERROR, manager.tag, "reconnect MQTT")
                manager.connectMqtt("444")
            }, 2000L)
        }
    }

    override fun onDeliveryComplete(token: IMqttDeliveryToken?) {
        // Delivery while stepRsaSent means the RSA request went out, so regular publishing starts.
        if (manager.currentStep == manager.stepRsaSent) {
            manager.startPublishing()
        }
        AppHolder.removeCallbacks(manager.getPublishTimeoutTask())
        if (manager.currentMessage != null) {
            // History messages are deleted from the local database by their dataIndexes only after
            // delivery completes.
            if (manager.currentMessage!!.messageClass == MQTTHistoryMessage::class) {
                manager.database!!.deleteByIndexes(manager.currentMessage!!.dataIndexes)
            }
        }
        // Clearing the publishing flag before processPendingQueue lets the next queued message go
        // out; the event tells listeners a delivery finished.
        synchronized(this) {
            manager.setPublishing(false)
            manager.lastMqttTime = System.currentTimeMillis()
            manager.postEvent(MessageEvent(""))
            manager.processPendingQueue()
        }
    }

    override fun messageArrived(topic: String?, payload: ByteArray?, qos: Int) {
        Log.logDebug(manager.tag, "messageArrivedBytes: $topic")
        if (payload != null) {
            // Parsing runs on an EventBus task instead of the MQTT callback thread, and expired
            // requests are swept afterwards.
            EventBus.getInstance().submit(object : EventTask.Action {
                override fun execute() {
                    handleMessage(payload)
                    clearResponseCallback(false)
                }
            })
        }
    }

    @Synchronized
    override fun clearResponseCallback(force: Boolean) {
        if (manager.pendingRequests.isEmpty()) {
            return
        }
        val now = System.currentTimeMillis()
        val iterator = manager.pendingRequests.keys.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Example: timestamp 1000 with publishTimeoutMs 5000 expires once now passes 6000;
            // force fails every entry regardless of age.
            if (force || (manager.pendingRequests[key] != null && manager.pendingRequests[key]!!.timestamp + manager.publishTimeoutMs < now)) {
                // taken before the entry is removed below: the posted block runs later
                val request = manager.pendingRequests[key]
                AppHolder.post {
                    request?.callback?.onFailure(
                        -3,
                        "Request time out",
                        IOException("Request time out")
                    )
                }
                iterator.remove()
            }
        }
    }

    override fun onConnectSuccess(asyncActionToken: IMqttToken?) {
        AppHolder.removeCallbacks(manager.getConnectFailedTask())
        Log.logDebug(manager.tag, "MQTT connectSuccess")
        // Expired requests are failed before the RSA, interval and model setting requests are
        // triggered in that order.
        clearResponseCallback(false)
        manager.triggerRsaRequest()
        manager.triggerIntervalSetting()
        manager.triggerModelSetting()
    }

    override fun onConnectFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        AppHolder.removeCallbacks(manager.getConnectFailedTask())
        clearResponseCallback(false)
        manager.setPublishing(false)
        if (asyncActionToken != null && exception != null) {
            Log.logDebug(
                manager.tag,
                "MQTT connectFailed\nIMqttToken: " + asyncActionToken.exception?.message + "Throwable: " + exception.message
            )
            Log.log(Log.LogLevel.ERROR, "==", "===========================")
        }
        // Connect failures retry after 1 second, half the delay used after a lost connection, and
        // only with network.
        if (NetworkUtils.isNetworkConnected(manager.context)) {
            Handler().postDelayed(Runnable { manager.connectMqtt("333") }, 1000L)
        }
    }
}
