package com.honeywell.his.ha.dc.app.rtm.request

import com.honeywell.his.ha.dc.app.rtm.MQTTMessage

/**
 * Sends the "updateIntervalSetting" action with no payload, passing null to the base message.
 */
class IntervalSettingMessage : MQTTMessage<Void>(null) {

    override fun actionName(): String {
        return "updateIntervalSetting"
    }
}
