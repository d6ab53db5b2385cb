/*
 * Receives a list of devices from a bridge request, turns each distinct device name into a
 * DeviceInfo, and posts them together as a SensorListResult through AppManager. handle always
 * answers the request with an empty object and returns true, even when the JSON could not be read.
 */
package com.honeywell.his.ha.dc.cmap.handlers

import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.c.event.SensorListResult
import com.honeywell.his.ha.dc.c.history.model.DeviceInfo
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.AppManager
import com.honeywell.his.ha.dc.util.Log
import com.honeywell.his.ha.dc.cmap.CommandHandler
import org.json.JSONArray
import org.json.JSONException

class HistoryDevicesHandler : CommandHandler {
    // collect the devices by name and hand them over as a sensor list
    private fun saveDevices(devices: JSONArray?) {
        if (devices == null) return
        Log.log(Log.LogLevel.ERROR, "SaveHistoryDevices", "saveHistoryDevices： $devices")
        val deviceMap = HashMap<String, DeviceInfo>()
        var i = 0
        val length = devices.length()
        // A JSONException from any missing or mistyped key leaves the loop. handle catches it, so
        // no event is posted for that request.
        while (i < length) {
            val device  = devices.getJSONObject(i)
            val deviceInfoJSON = device.getJSONObject("deviceInfo")
            if (deviceInfoJSON != null) {
                val deviceName = deviceInfoJSON.getString("deviceName")
                // Devices are keyed by deviceName, so only the first entry with a given name is
                // kept.
                if (deviceMap[deviceName] == null) {
                    val deviceInfo = DeviceInfo()
                    deviceInfo.fileName = deviceName
                    val mask = deviceInfoJSON.getInt("hasHistory")
                    deviceInfo.deviceInfo = deviceInfoJSON.toString()
                    // Bit 0 of hasHistory marks a data log and bit 1 an event log. For example, a
                    // mask of 3 sets both, and a mask of 2 sets only the event log.
                    deviceInfo.setHasDatalog(mask and 0x01 > 0)
                    deviceInfo.setHasEventLog(mask and 0x02 > 0)
                    deviceInfo.setHasReport(false)
                    try {
                        // isConnect may arrive as the number 1 or as a boolean. getInt fails on a
                        // boolean, so the fallback reads it with getBoolean.
                        deviceInfo.setmHasConnected(deviceInfoJSON.getInt("isConnect") == 1)
                    } catch (e: Exception) {
                        deviceInfo.setmHasConnected(deviceInfoJSON.getBoolean("isConnect"))
                    }
                    deviceInfo.deviceID = deviceInfoJSON.getString("deviceID")
                    deviceInfo.deviceName = deviceInfoJSON.getString("deviceName")
                    deviceInfo.modelNumber = deviceInfoJSON.getString("modelNumber")
                    deviceInfo.firmwareRevision = deviceInfoJSON.getString("firmwareVersion")
                    deviceInfo.manufacturerName = deviceInfoJSON.getString("manufacturer")
                    deviceMap[deviceName] = deviceInfo
                }
            }
            ++i
        }
        // The order of the list follows HashMap iteration, not the input order.
        val event = SensorListResult(ArrayList<DeviceInfo>(deviceMap.values), "h5")
        AppManager.getInstance(AppHolder.context).post(event)
    }

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        try {
            val data = request?.data
            val devices = if (request == null || data == null) null else data.getJSONArray("devices")
            saveDevices(devices)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        CMAPConnector.sendFinish(request, JSObject())
        return true
    }
}
