/*
 * Opens a system share action for several files named in a bridge request. sendFiles reads the
 * "param" array of the nested "data" object, with index 0 as the subject and index 1 as an array
 * of file paths. It turns each path into a content URI through the FileProvider authority and
 * starts an ACTION_SEND_MULTIPLE activity. handle finishes with an empty object whether or not
 * sharing worked.
 */
package com.honeywell.his.ha.dc.file

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.getcapacitor.JSObject
import com.honeywell.cmap.CMAPBridge
import com.honeywell.his.ha.dc.MCSApplication
import com.honeywell.his.ha.dc.cmap.CMAPConnector
import com.honeywell.his.ha.dc.cmap.CommandHandler
import java.io.File

class ShareFilesHandler : CommandHandler {

    private fun sendFiles(args: JSObject?) {
        if (args == null) return
        val jsArray = args.getJSObject("data").getJSONArray("param")
        val contentUris = ArrayList<Uri>()
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        val subject = jsArray.getString(0)
        val filePaths = jsArray.getJSONArray(1)
        for (i in 0 until filePaths.length()) {
            val filePath = filePaths.getString(i)
            val file = File(filePath)
            // getUriForFile throws for paths outside the provider's configured roots, and handle's
            // catch then skips the share.
            val contentUri = FileProvider.getUriForFile(MCSApplication.getInstance(), "com.honeywell.dc.GenericFileProvider", file)
            contentUris.add(contentUri)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, contentUris)
        intent.type = "application/octet-stream"
        Intent.createChooser(intent, "Choose Email Client")
        // NEW_TASK is needed because the activity starts from the application context rather than
        // from an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        MCSApplication.getInstance().startActivity(intent)
    }

    override fun handle(request: CMAPBridge.CMAPRequest?): Boolean {

        try {
            sendFiles(request?.data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        CMAPConnector.sendFinish(request,JSObject())
        return true
    }

}
