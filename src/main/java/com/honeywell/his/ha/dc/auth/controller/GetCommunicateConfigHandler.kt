package com.honeywell.his.ha.dc.auth.controller

import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.core.config.CommunicateConfig
import com.honeywell.his.ha.dc.cmap.CommandHandler

class GetCommunicateConfigHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        request?.call?.run{
            CommunicateConfig.shareInstance(MCSApplication.getInstance()).let {
                resolve(it.toJsObject())
            }
        }
        return true
    }
}
