/*
 * Caller-facing download events, with progress given as downloaded and total byte counts.
 */
package com.honeywell.his.ha.dc.download

interface DownloadCallback {
    fun onProgress(downloaded: Long, total: Long)
    fun onComplete()
    fun onError(error: Throwable?)
}
