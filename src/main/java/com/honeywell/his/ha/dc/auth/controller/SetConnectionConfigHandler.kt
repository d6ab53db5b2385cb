/*
 * Copies the host address and port from a bridge request's nested "data" object into the
 * communication preferences. Each lookup falls back to the current value, so an absent key leaves
 * that setting unchanged.
 */
package com.honeywell.his.ha.dc.auth.controller

import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.cmap.CommandHandler

class SetConnectionConfigHandler : CommandHandler {

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        if (request == null) return true
        // A null request or payload returns true without changing anything.
        val data = request.data ?: return true
        val args = data.getJSObject("data")
        val config = CommunicationPreferences.getInstance(AppHolder.context)
        config.rtmUrl = args.getString("hostAddress",config.rtmUrl)
        config.rtmDataPort = args.getInteger("connectionPort",config.rtmDataPort)
        return true
    }

}
