/*
 * Mutable record of one download's URL and target file. The engine sets them before the request
 * starts and reads the file back when writing bytes; subclasses add engine state.
 */
package com.honeywell.his.ha.dc.download

import java.io.File

open class DownloadTask {
    private var url: String? = null
    private var file: File? = null

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setSize(size: Long) {
        // the value is not kept
    }

    fun setFile(file: File?) {
        this.file = file
    }

    fun getUrl(): String? {
        return url
    }

    fun getFile(): File? {
        return file
    }
}
