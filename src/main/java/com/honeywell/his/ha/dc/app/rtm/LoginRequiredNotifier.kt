/*
 * Tells an optional callback that login is required, as failure code -2 with an IOException; null
 * callbacks are skipped.
 */
package com.honeywell.his.ha.dc.app.rtm

import com.honeywell.his.ha.dc.auth.callback.ApiCallback
import java.io.IOException

internal class LoginRequiredNotifier(private val callback: ApiCallback<MQTTRespMessage>?) : () -> Unit {
    override fun invoke() {
        if (callback != null) {
            callback.onFailure(-2, "not login", IOException("not login"))
        }
    }
}
