/*
 * Sends a "syncFirmware" MQTT request whose payload lists the current controller's product id, and
 * models the firmware reply the server sends back. The SkuList payload is built when the message
 * is constructed. The FirmwareResponse helpers read only the first entry of productFirmwareItem,
 * and they return null or a fallback whenever that entry or its FirmwareItem is absent.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import android.net.Uri
import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.DeviceManager
import org.apache.commons.lang3.StringUtils
import java.io.Serializable

class SyncFirmwareMessage :
    MQTTMessage<SyncFirmwareMessage.SkuList>(SkuList(), true) {

    override fun actionName() = "syncFirmware"

    class SkuList {
        var skuList: List<Int> = listOf()

        /**
         * This runs once, when the message is constructed, so the list reflects the controller
         * selected at that moment: it holds one productId, or is empty when there is no
         * controller.
         */
        init {
            val deviceManager = DeviceManager.getInstance(AppHolder.context)
            val device = deviceManager.getCurrentController()
            skuList = if (device != null) {
                arrayListOf(device.productId)
            } else {
                arrayListOf()
            }
        }
    }

    class FirmwareResponse : Serializable {
        var errorCode = 0
        var productFirmwareItem: ArrayList<Firmware>? = null

        /**
         * The result is null when the list is null or empty or its first FirmwareItem is null;
         * otherwise it is that item's checkSum, which may itself be null.
         */
        fun checkSum(): String? {
            productFirmwareItem?.run {
                if (isNotEmpty()) {
                    productFirmwareItem!![0].firmwareItem?.run {
                        return checkSum
                    }
                }
            }
            return null
        }

        fun firmwareDownloadUri(): Uri? {
            productFirmwareItem?.run {
                // StringUtils.isNotEmpty rejects both a null and an empty URL, so Uri.parse is
                // only reached with a non-empty string.
                if (isNotEmpty() &&
                    StringUtils.isNotEmpty(productFirmwareItem!![0].firmwareItem?.firmwareUrl)
                ) {
                    return Uri.parse(productFirmwareItem!![0].firmwareItem?.firmwareUrl)
                }
                return null
            }
            return null
        }

        // Falls back to the current timestamp when no package name is known.
        fun firmwareName(): String {
            // The timestamp fallback also applies when the list is null or empty, and because it
            // is taken per call, two calls can return different names.
            productFirmwareItem?.run {
                if (isNotEmpty() &&
                    productFirmwareItem!![0].firmwareItem?.packageName != null
                ) {
                    return productFirmwareItem!![0].firmwareItem!!.packageName!!
                }
                return System.currentTimeMillis().toString()
            }
            return System.currentTimeMillis().toString()
        }
    }

    class Firmware {

        var productId: String? = null

        var firmwareItem: FirmwareItem? = null
    }

    class FirmwareItem {
        var firmwareUrl: String? = null
        var packageName: String? = null
        var checkSum: String? = null
        var firmwareVersion: FirmwareVersion? = null
    }

    class FirmwareVersion {
        var revisionString: String? = null
        var formattedVersion: String? = null

        /**
         * -1 stays in any version component that the response did not fill in.
         */
        var major = -1
        var minor = -1
        var revision = -1
        var buildNumber = -1
    }
}
