/*
 * Generic result callback: success carries the data, and failure carries a code, a message and a
 * cause.
 */
package com.honeywell.his.ha.dc.auth.callback

interface ApiCallback<T> {
    fun onSuccess(data: T?)

    fun onFailure(code: Int, message: String?, throwable: Throwable?)
}
