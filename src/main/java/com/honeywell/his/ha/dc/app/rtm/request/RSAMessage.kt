/*
 * Builds the "signV2" message, whose payload is a Base64 signature with no line breaks. The
 * message's init creates RSAData and passes the message itself. RSAData reads the encrypt key and
 * client id from CommunicationPreferences and signs, with SHA-384, the client id, profileId and
 * send time joined into one string.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import android.util.Base64
import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.app.rtm.RtmManager
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.util.RsaSigner
import java.io.Serializable

class RSAMessage : MQTTMessage<RSAMessage.RSAData>(null) {

    class RSAData(request: RSAMessage): Serializable {

        var sign: String? = null

        init {

            val preferences = CommunicationPreferences.getInstance(AppHolder.context)
            val encryptKey = preferences?.getRtmEncryptKey()
            // If preferences or the send time is null, Kotlin's nullable string concatenation
            // inserts the text "null" into the signed string.
            val sign = RsaSigner.signSha384(encryptKey, preferences?.getRtmClientId() + request.profileId() + request.data?.sndTime)
            com.honeywell.his.ha.dc.util.Log.logDebug("RSARequest","sendMqttLoginInfo: mClientId: " + preferences?.getRtmClientId())
            this.sign = Base64.encodeToString(sign, Base64.NO_WRAP)
        }
    }

    /**
     * Runs after the base constructor, so data and its sndTime already exist when RSAData reads
     * them. If data is null, the assignment is skipped.
     */
    init {
        this.data?.data = RSAData(this)
    }

    override fun actionName(): String {
        return "signV2"
    }

    override fun priority(): Int {
        return RtmManager.MqttMessage.Priority.value()
    }

}
