package com.honeywell.his.ha.dc.cmap.handlers

import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.data.store.AppConfig
import com.honeywell.his.ha.dc.framework.app.AppContext
import com.honeywell.his.ha.dc.cmap.CommandHandler

/**
 * Reads the auto refresh setup flag and the auto purge timeout from AppConfig, sends both to the
 * caller, and always reports the request as handled.
 */
class AppSettingsHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        val ret = JSObject()
        val preferences = AppConfig.shareInstance(AppContext.getContext())
        ret.put("autoRefreshSetup", preferences.isAutoRefreshSetUp)
        val preferences1 = AppConfig.shareInstance(AppContext.getContext())
        ret.put("autoPurgeTimeout", preferences1.getAutoPurgeTimeout())
        CMAPConnector.sendFinish(request, ret)
        return true
    }
}
