/*
 * Builds a "dmCheckPermission" request whose payload describes the controller that DeviceManager
 * reports as current when the payload is created. PermissionCheckData's init looks that controller
 * up and, if there is one, wraps it in a DeviceNode, which copies four of its properties into a
 * DeviceInfo. Every other field keeps its default value. PermissionCheckResp is a separate type
 * holding two nullable string lists, allow and notAllow.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import com.google.gson.annotations.SerializedName
import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.ble.command.BaseDevice
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.DeviceManager

public class DMPermissionCheckMessage() : MQTTMessage<DMPermissionCheckMessage.PermissionCheckData>(DMPermissionCheckMessage.PermissionCheckData()) {

    override fun actionName(): String {
        return "dmCheckPermission"
    }

    public open class PermissionCheckData() {

        @SerializedName("enrollType")
        private var enrollType: Int = 1

        @SerializedName("deviceTreeNode")
        private var deviceTreeNode: ArrayList<DeviceNode> = ArrayList(1)

        /**
         * Runs for every instance, including the default built in the message's superclass call,
         * so the controller is captured when the message is constructed. A controller selected
         * later is not reflected in an existing message.
         */
        init {
            val deviceManager = DeviceManager.getInstance(AppHolder.context)
            val controller = deviceManager.currentController
            if (controller != null) {
                deviceTreeNode.add(DeviceNode(controller))
            }
        }

        /**
         * Only deviceCommonInfo gets a value here; the connectivity fields stay null and
         * gMTLastUpdateTime stays 0.
         */
        public class DeviceNode(controller: BaseDevice) {

            var parentDeviceSN: String? = null

            var deviceConnectivityStatus: String? = null

            var deviceConnectivityMode: String? = null

            var physicalConnectedString: String? = null

            var gMTLastUpdateTime: Long = 0

            var physicalConnection: PhysicalConnection? = null

            var deviceCommonInfo: DeviceInfo? = null

            init {
                deviceCommonInfo = DeviceInfo(controller)
            }
        }

        public class PhysicalConnection() {

            private var physicalConnectType: Int? = null

            private var dockstationIp: String? = null

            private var dockstationPort: String? = null

        }

        public class DeviceInfo(controller: BaseDevice) {

            private var deviceMacAddress: String? = null

            private var modelName: String? = null

            private var deviceIPAddress: String? = null

            private var productId: Int? = null

            private var deviceIPModeType: Int = 0

            private var passcode: String? = null

            private var serialNumber: String? = null

            private var sensorFirmwareVersion: String? = null

            private var firmwareVersion: FirmwareVersion? = null

            private var productType: Int = 4

            private var productName: String? = null

            private var hardwareModules: List<String>? = null

            private var deviceCategory: Int = 0

            private var deviceStatus: Int = 0

            /**
             * Only these four properties come from the controller; the rest keep their declared
             * defaults, for example productType 4 and deviceIPModeType 0.
             */
            init {
                deviceIPAddress = controller.address
                modelName = controller.modelName
                productId = controller.productId
                serialNumber = controller.serialNumber
            }
        }

        public class FirmwareVersion() {

            private var formattedVersion: String? = null

            private var revision: Int = 0

            private var minor: Int = 0

            private var major: Int = 0

            private var buildNumber: String? = null

            private var revisionString: String? = null
        }

    }

    public open class PermissionCheckResp() {

        var allow: ArrayList<String>? = null

        var notAllow: ArrayList<String>? = null
    }
}
