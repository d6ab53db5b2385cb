package com.honeywell.his.ha.dc.app.rtm

/**
 * 按 priority 升序比较消息。
 */
object PriorityComparator : Comparator<RtmManager.MqttMessage> {
    /**
     * Ascending priority, so smaller values sort first.
     */
    override fun compare(a: RtmManager.MqttMessage, b: RtmManager.MqttMessage): Int =
        a.priority - b.priority
}
