/*
 * Singleton front end for downloads: callers pass a URL or Uri, a target file is chosen, and the
 * request is handed to the configured engine. By default the file is named by the MD5 of the URL
 * under the download storage directory. setEngine must run before any download, because checkSetup
 * throws otherwise. Each returned task stays in a shared list while it runs; ListenerAdapter
 * forwards engine events to the caller's DownloadCallback and removes the task from that list on
 * completion or failure.
 */
package com.honeywell.his.ha.dc.download

import android.net.Uri

import com.honeywell.his.ha.dc.util.FileUtil
import com.honeywell.his.ha.dc.util.Md5Util

import java.io.File

object FileDownloader {
    private var engine: DownloadEngine? = null
    private val tasks = ArrayList<DownloadTask?>()
    /**
     * Resolved again on every access, not cached.
     */
    private val downloadDir: File
        get() = FileUtil.getStorageFile("download")

    private fun getDefaultFile(url: String): File {
        return File(downloadDir, Md5Util.md5(url))
    }

    private fun checkSetup() {
        if (engine == null) {
            throw RuntimeException("Please call FileDownloader.setup() before use FileDownloader")
        }
    }

    @JvmOverloads
    fun downloadUri(uri: Uri, targetFile: File? = null, callback: DownloadCallback? = null): DownloadTask? {
        return downloadUrl(uri.toString(), targetFile, callback)
    }

    @JvmOverloads
    fun downloadUrl(url: String, targetFile: File? = null, callback: DownloadCallback? = null): DownloadTask? {
        checkSetup()

        var file = targetFile
        if (file == null) {
            file = getDefaultFile(url)
        }
        // Only the missing parent directories are created; an existing file is passed on as it is.
        if (!file.exists()) {
            file.parentFile?.mkdirs()
        }

        // The start and the add share the lock that the adapter uses for removal, so a callback on
        // another thread cannot remove a task before it has been added.
        return synchronized(tasks) {
            engine?.startDownload(url, file, ListenerAdapter(callback)).also { tasks.add(it) }
        }
    }

    fun getTasks(): ArrayList<DownloadTask?> {
        return tasks
    }

    private class ListenerAdapter(private val callback: DownloadCallback?) : DownloadListener {
        override fun onProgress(task: DownloadTask, downloaded: Long, total: Long) {
            callback?.onProgress(downloaded, total)
        }

        override fun onFailure(task: DownloadTask, error: Throwable?) {
            callback?.onError(error)
            synchronized(tasks) { tasks.remove(task) }
        }

        override fun onComplete(task: DownloadTask) {
            callback?.onComplete()
            synchronized(tasks) { tasks.remove(task) }
        }
    }

    fun setEngine(engine: DownloadEngine?) {
        FileDownloader.engine = engine
    }
}
