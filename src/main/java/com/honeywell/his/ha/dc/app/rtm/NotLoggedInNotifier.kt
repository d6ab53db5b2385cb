/*
 * Fails a pending request's callback with code -2 and an IOException when no login exists; null
 * pieces are skipped.
 */
package com.honeywell.his.ha.dc.app.rtm

import java.io.IOException

/**
 * 未登录通知器，pending 可能为 null。
 */
internal class NotLoggedInNotifier(private val pending: RtmManager.PendingRequest?) : () -> Unit {
    override fun invoke() {
        pending?.callback?.onFailure(
            -2,
            "Not login",
            IOException("Not login")
        )
    }
}
