/*
 * Holds the data shapes used to talk to a server and over MQTT: login and client-id replies, salt
 * replies, password requests and results, runtime readings, calibration and bump records, device
 * configuration and permission replies. Gson maps most fields through their @SerializedName keys,
 * while classes without the annotation map by property name. The classes share no state and call
 * no other class's methods. Only the configuration classes override equality, so two configuration
 * snapshots can be compared by device identity and sensor layout rather than by reference.
 */
package com.honeywell.his.ha.dc.app.rtm

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
open class RTMModels {

  /**
   * This model is for Response entity to struct model:
   *
   *         {
   *             "errorCode":"i32_t"
   *             "errorMsg":"string"
   *             "data": {
   *                      "clientId" : "String",
   *                      "mqttSvr" : "String",
   *                      "mqttWsSvr" : "String",
   *                      "encryptKey" : "String",
   *                      "maxDeviceConnectionNum" : "Int",
   *                      "nowTime": "Long",
   *                      "passwordUpdateTime": "Long"
   *                      "errorLoginCount" : "Int",
   *                      "dataPrivateAgreeFlag": "String"
   *                      "documents": "DocumentData"
   *                  }
   *         }
   */
  open class GetClintIDResult {
    @SerializedName("errorCode")
    var errorCode: Int = 0

    @SerializedName("errorMsg")
    var errorMsg: String? = null

    @SerializedName("data")
    var data: DataBean? = null

    class DataBean {
      @SerializedName("clientId")
      var clientId: String? = null

      @SerializedName("mqttSvr")
      var mqttSvr: String? = null

      @SerializedName("mqttWsSvr")
      var mqttWsSvr: String? = null

      @SerializedName("encryptKey")
      var encryptKey: String? = null

      @SerializedName("maxDeviceConnectionNum")
      var maxDeviceConnectionNum: Int = 0

      @SerializedName("nowTime")
      var nowTime: Long = 0

      @SerializedName("passwordUpdateTime")
      var passwordUpdateTime: Long = 0

      /**
       * Starts at -1 so that a reply without this key can be told apart from a real count of zero.
       */
      @SerializedName("errorLoginCount")
      var errorLoginCount: Int = -1

      @SerializedName("dataPrivateAgreeFlag")
      var dataPrivateAgreeFlag: String? = null

      /**
       * A reply that leaves out this key keeps the empty list, so callers can iterate it without
       * first checking for absence.
       */
      @SerializedName("documents")
      var documents: ArrayList<DocumentData> = ArrayList()

      /**
       * The four constructor properties come from the JSON keys. content and downloadCode are
       * mutable and sit outside the constructor, so they can be filled in after the document entry
       * is built.
       */
      open class DocumentData(
        @SerializedName("docName")
        val docName: String,
        @SerializedName("docType")
        val docType: Int,
        @SerializedName("docVersion")
        val docVersion: String,
        @SerializedName("token")
        val token: String
      ) {
        @SerializedName("content")
        var content: ByteArray? = null

        @SerializedName("downloadCode")
        var downloadCode: Int = -1
      }
    }
  }

  /**
   * Its data field has type RTMModels.DataBean, the salt and key holder declared below, because
   * this class declares no nested DataBean of its own.
   */
  class GetSaltResult {
    @SerializedName("errorCode")
    var errorCode: Int = 0

    @SerializedName("errorMsg")
    var errorMsg: String = ""

    @SerializedName("data")
    var data: DataBean? = null
  }

  class DataBean {
    @SerializedName("salt")
    var salt: String = ""

    @SerializedName("key")
    var key: String = ""
  }

  open class ClintIdRequest : Serializable {
    @SerializedName("userName")
    var userName: String? = null

    @SerializedName("userPwd")
    var userPwd: String? = null

    /**
     * Private, so Kotlin callers can only write it through setAesKey. Gson still reads the field
     * directly when it serializes the request.
     */
    @SerializedName("key")
    private var key: String? = null

    fun setAesKey(key: String?) {
      this.key = key
    }
  }

  open class ResetPwdRequest : Serializable {
    @SerializedName("oldPassword")
    var oldPassword: String? = null

    @SerializedName("newPassword")
    var newPassword: String? = null

    @SerializedName("key")
    var key: String? = null
  }

  open class ForgetPasswordResult {
    @SerializedName("errorCode")
    var errorCode: Int = 0

    @SerializedName("errorMsg")
    var errorMsg: String = ""

    /**
     * Empty placeholder with no fields. The same holds for the DataBean inside
     * ResetPasswordResult.
     */
    class DataBean
  }

  open class ResetPasswordResult {
    @SerializedName("errorCode")
    var errorCode: Int = 0

    @SerializedName("errorMsg")
    var errorMsg: String = ""

    class DataBean
  }


  class IntervalData : Serializable {
    @SerializedName("deviceDataInterval")
    var deviceDataInterval: Int = 0

    @SerializedName("cloudDataInterval")
    var cloudDataInterval: Int = 0
  }

  open class MQTTRuntimeData(
    val device: List<DeviceRuntime>,
    val time: Long,
    val userAlarm: Int,
    val phoneBatteryPer: Int,
    val manDown: Int,
    val fallDown: Int
  ) : Serializable {
    /**
     * Not a constructor argument, so it stays null until a caller assigns a position after
     * building the object.
     */
    var position: Position? = null

    open class DeviceRuntime(
      val appAlarm: Int,
      val batteryPer: Int,
      val faultStatus: List<Int>,
      val instrumentAlarm: List<Int>,
      val sensor: List<SensorDetail>,
      val serialNo: String,
      val time: Long,
      val useConfigV: Long
    ) : Serializable {

      var location: Position? = null

      class SensorDetail(
        val detectionMode: Int,
        val idx: Int,
        val name: String,
        val unit: String
      ) {
        /**
         * These three stay null unless set after construction, which lets a sensor carry no alarm
         * list, precision or replacement value.
         */
        var alarm: ArrayList<Int>? = null
        var decimalPoint: Int? = null
        var valReplace: Float? = null
      }
    }
  }

  open class CalBumpData : Serializable {
    @SerializedName("device")
    var device: ArrayList<Device> = ArrayList()

    open class Device(val serialNo: String, val sensor: List<Sensor>) : Serializable {
      open class Sensor(
        val idx: Int,
        val name: String,
        val interval: Long,
        val time: Long,
        val type: Int,
        val success: Int
      ) : Serializable {
        /**
         * The two values that Sensor.type is expected to carry, one for calibration and one for
         * bump records. The private setters leave both readable but not writable from outside.
         */
        companion object {
          var TYPE_CAL = 1
            private set
          var TYPE_BUMP = 2
            private set
        }
      }
    }
  }

  open class Position(val gps: GpsInfo)

  open class GpsInfo(val lat: String, val lng: String)

  // DeviceConfig
  open class ConfigData : Serializable {

    @SerializedName("config")
    var config: ArrayList<ConfigSubData> = ArrayList()

    open class ConfigSubData(
      val configV: Long,
      val serialNo: String,
      val prdId: Long,
      val prdName: String,
      val fwV: String,
      val powerType: Int,
      val time: Long
    ) : Serializable {

      var sensorInfo: List<SensorInfoItem> = ArrayList()

      // Equality looks only at serialNo, prdId, prdName and each sensorInfo entry in order, and it
      // ignores configV, fwV, powerType and time. For example, the same device reported twice with
      // different configV and time values counts as equal. The loop runs x from 1 to size and
      // reads index x-1; with size 0 the range is empty, so two empty sensor lists match.
      override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other !is ConfigSubData) return false

        if (this.serialNo != other.serialNo) return false

        if (this.prdId != other.prdId) return false

        if (this.prdName != other.prdName) return false

        if (this.sensorInfo == null || other.sensorInfo == null || this.sensorInfo.size != other.sensorInfo.size) return false

        for (x in 1..this.sensorInfo.size) {
          if (!this.sensorInfo[x - 1].equals(other.sensorInfo[x - 1])) {
            return false
          }
        }

        return true
      }

      // Hashes only fields that equals also checks, so equal objects hash equally. prdId.toInt()
      // keeps just the low 32 bits; for example, 4294967297 adds 1.
      override fun hashCode(): Int {
        var result = serialNo.hashCode()
        result = 31 * result + prdId.toInt()
        result = 31 * result + prdName.hashCode()
        return result
      }

      open class SensorInfoItem(
        val idx: Int,
        val name: String,
        val unit: String,
        val vocGasName: String
      ) : Serializable {
        /**
         * Compares all four properties, and hashCode below combines those same four.
         */
        override fun equals(other: Any?): Boolean {
          if (this === other) return true

          if (other !is SensorInfoItem) return false

          if (this.idx != other.idx) return false

          if (this.name != other.name) return false

          if (this.unit != other.unit) return false

          if (this.vocGasName != other.vocGasName) return false

          return true
        }

        override fun hashCode(): Int {
          var result = idx
          result = 31 * result + name.hashCode()
          result = 31 * result + unit.hashCode()
          result = 31 * result + vocGasName.hashCode()
          return result
        }
      }
    }

    /**
     * Comparison depends on order: the same ConfigSubData items listed in a different order are
     * unequal. Two empty config lists are equal, and any object that is not a ConfigData is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
      if (other is ConfigData) {
        if (this.config.size != other.config.size) return false
        for (x in 1..this.config.size) {
          if (!this.config[x - 1].equals(other.config[x - 1])) return false
        }
        return true
      }
      return false
    }
  }

  /**
   * Passes null as the first argument of the MessagePayload constructor and the wrapped request as
   * the second. MQTTCalBumpSubData below does the same for calibration and bump data.
   */
  open class MQTTConfigRequestSubData(request: MQTTMessage<ConfigData>) : MQTTMessage.MessagePayload<ConfigData>(
    null,
    request
  ), Serializable

  open class MQTTCalBumpSubData(request: MQTTMessage<CalBumpData>) : MQTTMessage.MessagePayload<CalBumpData>(
    null,
    request
  ), Serializable

  open class MQTTConfigMessage : MQTTMessage<ConfigData>(null) {
    /**
     * Defaults to 0 and is written under the key configVersion alongside the inherited message
     * fields.
     */
    @SerializedName("configVersion")
    var configVersion = 0L

    override fun actionName(): String {
      TODO("Not yet implemented")
    }

    override fun topic(): String {
      TODO("Not yet implemented")
    }

    override fun toBytes(): ByteArray {
      TODO("Not yet implemented")
    }
  }


  open class GetDevicePermissionResponse {
    var messageType: String? = null
    var data: DataBeanX? = null
    var success: Boolean = false
    var connectorUid: String? = null
    var messageId: String? = null
    var errorEnum: Int? = null
    var flags: List<String>? = null


    class DataBeanX {
      var profileId: String? = null
      var action: String? = null
      var sndTime: Long = 0
      var data: DataBean? = null


      class DataBean {
        var allow: List<String>? = null
      }
    }
  }
}
