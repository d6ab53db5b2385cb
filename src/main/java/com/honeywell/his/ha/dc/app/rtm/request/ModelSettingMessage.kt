/*
 * Sends a "modelSetting" action whose data lists models. Each model has an id, a name and
 * per-sensor settings holding float value lists. The message passes true as a second argument to
 * the base class and takes its priority from RtmManager.MqttMessage.Priority.value().
 */
package com.honeywell.his.ha.dc.app.rtm.request

import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.app.rtm.RtmManager
import java.io.Serializable

class ModelSettingMessage(
    data: ModelSettingMessage.ModelSettingData
) : MQTTMessage<ModelSettingMessage.ModelSettingData>(data, true) {

    class ModelSettingData : java.io.Serializable {

        var modelList: List<Model> = ArrayList()

        public open class Model(modelId: Int, modelName: String) : java.io.Serializable {
            var modelId: Int = modelId

            var modelName: String = modelName

            var setting: List<Set> = ArrayList()

            // Every field is nullable and starts as null, so a setting may be serialized without a
            // sensor id, name or values.
            class Set : java.io.Serializable {
                var sensorId: Int? = null

                var sensorName: String? = null

                var values: ArrayList<Float>? = null
            }
        }
    }

    override fun actionName(): String {
        return "modelSetting"
    }

    override fun priority(): Int {
        return RtmManager.MqttMessage.Priority.value()
    }

}
