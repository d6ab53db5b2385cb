/*
 * Contract for starting a download from a URL into a file, with events sent to a listener.
 */
package com.honeywell.his.ha.dc.download

import java.io.File

interface DownloadEngine {
    fun startDownload(url: String, targetFile: File?, listener: DownloadListener?): DownloadTask?
}
