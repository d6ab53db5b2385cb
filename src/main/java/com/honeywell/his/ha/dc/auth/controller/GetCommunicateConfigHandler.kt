/*
 * Resolves a bridge request's call with the stored communication preferences converted by
 * toJsObject; a null request or call is skipped silently.
 */
package com.honeywell.his.ha.dc.auth.controller

import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences
import com.honeywell.his.ha.dc.cmap.CommandHandler

class GetCommunicateConfigHandler : CommandHandler {
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        request?.call?.run{
            CommunicationPreferences.getInstance(MCSApplication.getInstance()).let {
                resolve(it.toJsObject())
            }
        }
        // Returns true whether or not anything was resolved.
        return true
    }
}
