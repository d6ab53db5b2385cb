/*
 * Turns the RTM reply to a permission check into a string result code resolved on the bridge call.
 * A failure maps its numeric code to "0", "7" or "2". A success gives "4" only when the allow list
 * contains the current controller's serial number, and "5" otherwise.
 */
package com.honeywell.his.ha.dc.cmap.handler

import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.app.rtm.MQTTRespMessage
import com.honeywell.his.ha.dc.app.rtm.request.DMPermissionCheckMessage
import com.honeywell.his.ha.dc.util.Log
import com.honeywell.his.ha.dc.auth.callback.ApiCallback
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.DeviceManager

class PermissionCheckCallback(private val request: CMAPBridge.CMAPRequest?)
    : ApiCallback<MQTTRespMessage> {

    override fun onFailure(
        code: Int,
        msg: String?,
        e: Throwable?
    ) {
        Log.logDebug("CheckPermission", "Handle check_permissions event failed. ${e?.message} ($code)")
        val obj = JSObject()
        // Maps the failure code to the result value reported back to the caller.
        when (code) {
            -3 -> {
                obj.put("result", "0")
            }
            -2 -> {
                obj.put("result", "7")
            }
            else -> {
                // Any other code, for example -1, reports "2".
                obj.put("result", "2")
            }
        }
        // When request or its call is null, no reply is sent.
        request?.call?.success(obj)
    }

    override fun onSuccess(response: MQTTRespMessage?) {
        Log.logDebug("CheckPermission", "Handle check_permissions event success.")
        val resp = response?.responseData(DMPermissionCheckMessage.PermissionCheckResp::class.java)
        val obj = JSObject()
        val allow = resp?.allow
        // A null response, a missing PermissionCheckResp or an empty allow list all give "5".
        if (allow.isNullOrEmpty()) {
            obj.put("result", "5")
        } else {
            val deviceManager = DeviceManager.getInstance(AppHolder.context)
            val device = deviceManager.getCurrentController()
            // The serial number must equal an allow entry exactly, and having no current
            // controller also gives "5".
            if (device != null && allow.contains(device.serialNumber)) {
                obj.put("result", "4")
            } else {
                obj.put("result", "5")
            }
        }
        request?.call?.success(obj)
    }
}
