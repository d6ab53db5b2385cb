package com.honeywell.his.ha.dc.cmap.handlers

import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.DeviceManager
import com.honeywell.his.ha.dc.cmap.CommandHandler

/**
 * Get current paired device information
 */
class CurrentDeviceHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        // get current paired device
        val mgr: DeviceManager = DeviceManager.getInstance(AppHolder.context)
        val device = mgr.currentDevice
        // format to result and return to the caller
        val ret = CMAPConnector.deviceToJsObject(device)
        CMAPConnector.sendFinish(request, ret)
        // Always true, so the request counts as handled whatever the device state.
        return true
    }
}
