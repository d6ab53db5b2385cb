package com.honeywell.his.ha.dc.app.rtm

/**
 * 按 stateCode 升序比较消息。
 */
object PriorityComparator : Comparator<RtmManager.MqttMessage> {
    /**
     * Ascending stateCode, so smaller codes sort first.
     */
    override fun compare(a: RtmManager.MqttMessage, b: RtmManager.MqttMessage): Int =
        a.stateCode - b.stateCode
}
