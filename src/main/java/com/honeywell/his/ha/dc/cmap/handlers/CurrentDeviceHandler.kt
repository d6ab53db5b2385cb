package com.honeywell.his.ha.dc.cmap.handlers

import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.framework.app.AppContext
import com.honeywell.his.ha.dc.framework.app.LiveModelManager
import com.honeywell.his.ha.dc.cmap.CommandHandler

/**
 * Get current paired device information
 */
class CurrentDeviceHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        // get current paired device
        val mgr: LiveModelManager = LiveModelManager.shareInstance(AppContext.getContext())
        val device = mgr.currentPairDevice
        // format to result and return to the caller
        val ret = CMAPConnector.buildDeviceInfo(device)
        CMAPConnector.sendFinish(request, ret)
        // Always true, so the request counts as handled whatever the device state.
        return true
    }
}
