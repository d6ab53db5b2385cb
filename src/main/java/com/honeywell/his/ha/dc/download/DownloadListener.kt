/*
 * Engine-side download events; each one names its task so receivers can tell concurrent tasks
 * apart.
 */
package com.honeywell.his.ha.dc.download

interface DownloadListener {
    fun onProgress(task: DownloadTask, downloaded: Long, total: Long)
    fun onFailure(task: DownloadTask, error: Throwable?)
    fun onComplete(task: DownloadTask)
}
