/*
 * Passes the command string found at data.param.command of a bridge request to the device
 * callback, then acknowledges the request with an empty object.
 */
package com.honeywell.his.ha.dc.cmap.handlers

import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.framework.app.DeviceManager
import com.honeywell.his.ha.dc.cmap.CommandHandler
import java.util.Date

/**
 * Send the requested command to the device
 */
class LiveCommandHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        val mgr: DeviceManager = DeviceManager.getInstance(AppHolder.context)
        // remember when the latest command was sent
        mgr.callback.startTime = Date()
        // If the request, its data, param or command is missing, null is passed on as the command.
        mgr.callback.sendCommand(request?.data?.getJSObject("param")?.getString("command"), true)
        CMAPConnector.sendFinish(request, JSObject())
        return true
    }
}
