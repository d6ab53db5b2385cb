/*
 * Downloads a URL with an OkHttp client from WebServiceClient: startDownload builds a task holding
 * the URL, the file and the Call, enqueues the call, and returns the task at once.
 * DownloadResponseHandler then runs on an OkHttp background thread and streams the body into the
 * task's file. It reads up to 8192 bytes at a time and reports progress after each read, then ends
 * with onComplete or onFailure. A non-success HTTP code, a missing body and any exception while
 * writing all reach the listener as an IOException.
 */
package com.honeywell.his.ha.dc.download

import com.honeywell.his.ha.dc.util.IoUtils
import com.honeywell.his.ha.dc.framework.webservice.WebServiceClient

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import okio.BufferedSink
import okio.BufferedSource
import okio.Okio

import java.io.File
import java.io.IOException

import kotlin.random.Random

class OkHttpDownloadEngine : DownloadEngine {
    private val client: OkHttpClient? = WebServiceClient.createHttpClient()

    override fun startDownload(url: String, targetFile: File?, listener: DownloadListener?): DownloadTask? {
        val task = OkHttpDownloadTask()
        task.setUrl(url)
        task.setSize(Random.nextLong())
        task.setFile(targetFile)

        // The URL was just set on the task, so the !! holds; an invalid URL makes the builder
        // throw before anything is enqueued.
        val request: Request = Request.Builder()
            .url(task.getUrl()!!)
            .build()
        // The client is nullable; when it is null no call is made, and the task is returned
        // without any listener callback.
        task.setCall(client?.newCall(request))
        task.getCall()?.enqueue(DownloadResponseHandler(listener, task))
        return task
    }

    private class DownloadResponseHandler(private val listener: DownloadListener?, private val task: OkHttpDownloadTask) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            listener?.onFailure(task, e)
        }

        override fun onResponse(call: Call, response: Response) {
            var sink: BufferedSink? = null
            var source: BufferedSource? = null
            try {
                // The body will not be read, so closing the response here releases its connection.
                if (!response.isSuccessful) {
                    response.close()
                    onFailure(call, IOException("HTTP " + response.code()))
                    return
                }
                val responseBody = response.body()
                if (responseBody == null) {
                    onFailure(call, IOException("Empty body!"))
                    return
                }
                // OkHttp gives -1 when the length is unknown, and that -1 is passed unchanged as
                // the total in onProgress.
                val total = responseBody.contentLength()
                source = responseBody.source()
                val file: File = task.getFile()!!
                sink = Okio.buffer(Okio.sink(file))
                // Reading straight into the sink's own buffer avoids a copy; emitCompleteSegments
                // then writes only full segments to the file and leaves a partial tail in memory
                // until flush.
                val buffer = sink.buffer()
                var totalRead: Long = 0
                var read: Long
                // Each read returns at most 8192 bytes, or -1 at the end of the stream; for a
                // 20000-byte body the reads could be 8192, 8192 and 3616, giving totals of 8192,
                // 16384 and 20000.
                while (source.read(buffer, 8192L).also { read = it } != -1L) {
                    totalRead += read
                    sink.emitCompleteSegments()
                    // progress is reported as the number of bytes downloaded so far
                    listener?.onProgress(task, totalRead, total)
                }
                sink.flush()
            } catch (e: Exception) {
                e.printStackTrace()
                onFailure(call, IOException(e))
                return
            } finally {
                IoUtils.closeQuietly(sink)
                IoUtils.closeQuietly(source)
            }

            // Reached only when no early return happened, after finally has closed both streams.
            listener?.onComplete(task)
        }
    }

    /**
     * Keeps the Call beside the URL and file so that it can be read back from the returned task.
     */
    internal class OkHttpDownloadTask : DownloadTask() {
        private var call: Call? = null
        fun getCall(): Call? {
            return call
        }

        fun setCall(call: Call?) {
            this.call = call
        }
    }
}
