/*
 * Reports an empty message to an optional callback as failure code -1 with an IOException; a null
 * callback gets nothing.
 */
package com.honeywell.his.ha.dc.app.rtm

import com.honeywell.his.ha.dc.auth.callback.ApiCallback
import java.io.IOException

internal class EmptyMessageNotifier(private val callback: ApiCallback<MQTTRespMessage>?) : () -> Unit {
    override fun invoke() {
        if (callback != null) {
            callback.onFailure(-1, "Empty message", IOException("Empty message"))
        }
    }
}
