/*
 * Runs file operations requested over the bridge inside the app's internal or external files
 * directory. handle delegates to handleFileAction, which resolves the path against the chosen
 * base, rejects paths that leave it, and writes results into a JSObject. handle then always sends
 * that object through sendFinish, so a failure shows only as missing keys. File contents cross the
 * bridge as Base64 text.
 */
package com.honeywell.his.ha.dc.file

import android.util.Base64
import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.cmap.CommandHandler
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

class FileHandler : CommandHandler {

    /**
     * The getter runs on every access, so it follows the current storage state and is null when
     * external storage is unavailable.
     */
    private val externalFilesDir: File?
        get() = MCSApplication.getInstance().getExternalFilesDir(null)

    private val internalFilesDir: File?
        get() = MCSApplication.getInstance().filesDir

    // Runs the file action named in the request; results are put into args
    private fun handleFileAction(request: CMAPBridge.CMAPRequest?, args: JSObject): Boolean {
        if (request?.data == null) return false
        val param = request.data.getJSObject("data") ?: return false
        val action = param.getString("action")
        val storageLocation = param.getString("directory")
        val filePath = param.getString("path")
        // Any directory value other than "external", including null, selects internal storage.
        val baseDir: File? = if ("external" == storageLocation) {
            externalFilesDir
        } else {
            internalFilesDir
        }
        val file = File(baseDir, filePath)
        // This check runs before any file access; a rejection returns before filePath is put, so
        // the reply object stays empty.
        if (!isInsideBase(baseDir, file)) return false
        args.put("filePath", file.path)
        // An unknown or null action matches no branch and returns true with only filePath set.
        when (action) {
            "readFile" -> {
                if (file.exists()) {
                    var br: BufferedReader? = null
                    try {
                        br = BufferedReader(InputStreamReader(FileInputStream(file)))
                        val sb = StringBuilder()
                        var tempString: String? = null
                        // Reads the whole file as text and re-encodes it to bytes before Base64,
                        // so a file holding "hi" gives "aGk=".
                        sb.append(br.readText())
                        args.put("content", Base64.encodeToString(sb.toString().toByteArray(), Base64.NO_WRAP))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return false
                    } finally {
                        try {
                            br?.close()
                        } catch (e1: IOException) {
                            e1.printStackTrace()
                        }

                    }
                } else {
                    return false
                }
            }
            "writeFile" -> {
                val data = param.getString("content")
                // The content must be Base64 without line breaks.
                val output = Base64.decode(data, Base64.NO_WRAP)
                var out: FileOutputStream? = null
                var writeFailed = false
                try {
                    // FileOutputStream truncates an existing file, and its parent directories must
                    // already exist, for example through "mkdirs".
                    out = FileOutputStream(file)
                    out.write(output)
                    out.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    writeFailed = true
                }
                // The stream is closed after both outcomes before the failure flag is acted on.
                try {
                    out?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (writeFailed) return false
            }
            "deleteFile" -> return file.delete()
            "exists" -> args.put("exists", file.exists())
            "mkdirs" -> return file.mkdirs()
        }
        return true
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks; with base /data/files, the path
     * "../x" becomes /data/x and fails the prefix test. Adding the separator stops /data/files2
     * from matching /data/files.
     */
    private fun isInsideBase(baseDir: File?, file: File): Boolean {
        val base = (baseDir ?: File("")).canonicalFile
        val target = file.canonicalFile
        return target == base || target.path.startsWith(base.path.trimEnd(File.separatorChar) + File.separator)
    }

    /**
     * Exceptions are caught here so that sendFinish always runs.
     */
    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {
        val args = JSObject()
        try {
            handleFileAction(request, args)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        CMAPConnector.sendFinish(request, args)
        return true
    }

}
