/*
 * Uploads a local log file named by a bridge request over RTM and resolves the plugin call with a
 * boolean result. handle reads the path from data.response and the kind from data.type, then
 * uploadLogs builds the matching message and sends it. The callback reports success or failure and
 * deletes the file only after a successful upload. handle returns true on every path.
 */
package com.honeywell.his.ha.dc.cmap.handler

import com.honeywell.his.ha.dc.cmap.CommandHandler
import com.getcapacitor.JSObject
import com.getcapacitor.PluginCall
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.app.rtm.MQTTMessage
import com.honeywell.his.ha.dc.app.rtm.MQTTRespMessage
import com.honeywell.his.ha.dc.app.rtm.RtmManager
import com.honeywell.his.ha.dc.app.rtm.request.DataLogMessage
import com.honeywell.his.ha.dc.app.rtm.request.EventLogMessage
import com.honeywell.his.ha.dc.util.FileUtil
import com.honeywell.his.ha.dc.util.Log
import com.honeywell.his.ha.dc.util.StringUtil
import com.honeywell.his.ha.dc.auth.callback.ApiCallback
import java.io.File

class DataLogUploader : CommandHandler {

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        val taskName = request?.data?.getJSObject("data")?.getString("response")
        val filePathType = request?.data?.getJSObject("data")?.getString("type")
        // An empty path answers false at once, without touching the file system.
        if (StringUtil.isEmpty(taskName)) {
            replyResult(request?.call, false)
            return true
        }
        var file = File(taskName!!)
        uploadLogs(request?.call, filePathType, file)
        return true
    }

    fun uploadLogs(call: PluginCall?, filePathType: String?, file: File?) {
        // A missing file also answers false before any request is sent, so no callback runs for
        // it.
        if (file == null || !file.exists()) {
            replyResult(call, false)
            return
        }
        Log.logDebug("DataLogUploader", "Handle sendDataLogList event.")
        // The match is exact and case-sensitive, so "datalog", a null type or any other value
        // sends an EventLogMessage.
        val request: MQTTMessage<*> = if (filePathType == "DataLog") {
            DataLogMessage(file)
        } else {
            EventLogMessage(file)
        }
        RtmManager.getInstance().sendRequest(request, object :
            ApiCallback<MQTTRespMessage> {

            override fun onFailure(
                code: Int,
                msg: String?,
                e: Throwable?
            ) {
                // On failure the file is left in place.
                replyResult(call, false)
            }

            override fun onSuccess(response: MQTTRespMessage?) {
                // The caller is answered before the file is deleted.
                replyResult(call, true)
                // The local log file is removed once it has been uploaded.
                FileUtil.deleteFile(file)
            }
        })
    }

    private fun replyResult(call: PluginCall?, result: Boolean) {
        // With no call the upload still runs, but nobody receives the result.
        if (call == null) {
            return
        }
        val obj = JSObject()
        obj.put("result", result)
        call.resolve(obj)
    }

}
