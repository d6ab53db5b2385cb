/*
 * Passes a caught exception to a pending request's callback as failure -1, skipping a missing
 * request or callback.
 */
package com.honeywell.his.ha.dc.app.rtm

/**
 * 内部异常通知器，pending 可能为 null。
 */
internal class InternalErrorNotifier(
    private val pending: RtmManager.PendingRequest?,
    private val e: Exception
) : () -> Unit {
    override fun invoke() {
        pending?.callback?.onFailure(-1, "internal error", e)
    }
}
