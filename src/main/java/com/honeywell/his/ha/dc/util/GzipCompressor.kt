/*
 * Gzip-compresses a whole file into an in-memory byte array and returns null on any failure.
 */
package com.honeywell.his.ha.dc.util

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPOutputStream

object GzipCompressor {

    /**
     * 支持Gzip压缩
     * @param file 要压缩的文件
     */
    fun compressFile(file: File?): ByteArray? {
        var input: FileInputStream? = null
        var bos: ByteArrayOutputStream? = null
        var gos: GZIPOutputStream? = null
        try {
            input = FileInputStream(file)
            // available() only sizes the initial buffer; the array still grows as needed.
            bos = ByteArrayOutputStream(input.available())
            gos = GZIPOutputStream(bos)
            val buffer = ByteArray(1024)
            var len: Int
            // read returns -1 at the end of the file, which ends the loop.
            while (input.read(buffer).also { len = it } > 0) {
                gos.write(buffer, 0, len)
            }
            // finish writes the gzip trailer, so the bytes taken next form a complete stream.
            gos.finish()
            return bos.toByteArray()
        } catch (ignore: Throwable) {
            // any failure yields null below
        } finally {
            input?.close()
            gos?.close()
            bos?.close()
        }
        return null
    }
}
