package com.honeywell.his.ha.dc.cmap.handlers

import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.data.store.AppPreferences
import com.honeywell.his.ha.dc.framework.app.AppHolder
import com.honeywell.his.ha.dc.cmap.CommandHandler

/**
 * Reads the auto refresh setup flag and the auto purge timeout from AppPreferences, sends both to the
 * caller, and always reports the request as handled.
 */
class AppSettingsHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        val ret = JSObject()
        val preferences = AppPreferences.getInstance(AppHolder.context)
        ret.put("autoRefreshSetup", preferences.isAutoRefreshSetUp)
        val preferences1 = AppPreferences.getInstance(AppHolder.context)
        ret.put("autoPurgeTimeout", preferences1.getAutoPurgeTimeout())
        CMAPConnector.sendFinish(request, ret)
        return true
    }
}
