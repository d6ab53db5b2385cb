/*
 * Sends a DMPermissionCheckMessage over RTM and leaves the reply to PermissionCheckCallback,
 * returning true at once, before any response arrives, even when the request is null.
 */
package com.honeywell.his.ha.dc.cmap.handler

import com.honeywell.his.ha.dc.cmap.CommandHandler
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.app.rtm.RtmManager
import com.honeywell.his.ha.dc.app.rtm.request.DMPermissionCheckMessage

class PermissionCheckHandler : CommandHandler {

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        RtmManager
            .getInstance()
            .sendRequest(
                DMPermissionCheckMessage(),
                PermissionCheckCallback(request)
            )
        return true
    }
}
