/*
 * Sends a "checkDevicePermission" action for one device. The message forwards its serial number,
 * product id and product name to PermissionCheckData, and each of that class's constructors adds
 * one DeviceInfo to the device list.
 */
package com.honeywell.his.ha.dc.app.rtm.request

import com.honeywell.his.ha.dc.app.rtm.MQTTMessage

public class PermissionCheckMessage(serialNum: String, productId: String, productName: String)
    : MQTTMessage<PermissionCheckMessage.PermissionCheckData>(PermissionCheckMessage.PermissionCheckData(serialNum, productId, productName)) {

    override fun actionName(): String {
        return "checkDevicePermission"
    }

    public open class PermissionCheckData {

        /**
         * The initializer runs before either constructor body, so the list exists when the
         * constructor adds to it and ends up holding exactly one entry.
         */
        private var device: ArrayList<DeviceInfo>? = ArrayList()

        public open class DeviceInfo(val serialNo: String, val prdId: String, val prdName: String) {

        }

        constructor(serialNum: String, productId: String, productName: String) {
            device?.add(DeviceInfo(serialNum, productId, productName))
        }

        constructor(deviceInfo: DeviceInfo) {
            device?.add(deviceInfo)
        }
    }

}
