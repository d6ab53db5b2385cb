package com.honeywell.his.ha.dc.auth.controller

import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.core.config.CommunicateConfig
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.cmap.CommandHandler

class SetConnectionConfigHandler : CommandHandler {

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        if (request == null) return true
        val data = request.data ?: return true
        val args = data.getJSObject("data")
        val config = CommunicateConfig.shareInstance(AppHolder.getContext())
        config.rtmUrl = args.getString("hostAddress",config.rtmUrl)
        config.rtmDataPort = args.getInteger("connectionPort",config.rtmDataPort)
        return true
    }

}
