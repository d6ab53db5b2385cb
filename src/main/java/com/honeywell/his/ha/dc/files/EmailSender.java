/*
 * Builds an Android send intent that attaches one file, or each regular file in a directory,
 * through a FileProvider, and starts it. Every convenience overload funnels into sendFiles; the
 * overloads without a type use type 1 (the single file), and those without a title pass null.
 */
package com.honeywell.his.ha.dc.files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

public class EmailSender {
	public static boolean sendFileWithTitle(Context context, String filePath, String title) {
		return sendFileWithSubject(context, filePath, 1, title);
	}
	
	public static boolean sendFileWithSubject(Context context, String filePath, int type, String title) {
		File file = new File(filePath);

	    return sendFiles(context, file, title, type);
	}
	
    public static boolean sendFileOfType(Context context, String filePath, int type) {
    	return sendFileWithSubject(context, filePath, type, null);
    }
	
    public static boolean sendFile(Context context, String filePath) {
        return sendFileOfType(context, filePath, 1);
    }
    
    // mailType 1 attaches the file itself, 2 attaches every file inside the directory
    public static boolean sendFiles(Context context, File f, String title, int mailType) {
        // A missing path is logged and reported as false, and no activity is started.
        if(!f.exists()) {
            Log.log(Log.LogLevel.ERROR,"EmailSendManager","sendEmail file not exist");
            return false;
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // When StringUtil.isEmpty accepts the title, the subject falls back to the file or
        // directory name; for example, a path ending in log.csv gives the subject log.csv.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, StringUtil.isEmpty(title) ? f.getName() : title);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Any mailType other than 1 or 2 leaves the list empty, so the intent starts with no
        // attachments.
        if (mailType == 1) {
            // The authority must match a FileProvider configured for the app, and the file must
            // lie under one of its shared paths, or getUriForFile throws.
            uris.add(FileProvider.getUriForFile(context, "com.honeywell.dc.GenericFileProvider", f));
            
        }else if (mailType == 2) {
        	File files[] = f.listFiles();
        	for (int k = 0; k < files.length; k++) {
				File file = files[k];
				// Subdirectories are skipped; only regular files directly inside the directory are
				// attached.
				if (file.isFile()) {
					uris.add(FileProvider.getUriForFile(context, "com.honeywell.dc.GenericFileProvider", file));
				}
			}
		}
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        emailIntent.setType("text/comma-separated-values");
        Intent.createChooser(emailIntent, "Choose Email Client");
        // NEW_TASK is required when startActivity is called from a context that is not an
        // Activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(emailIntent);

       // True only means the intent was started, not that anything was sent.
       return true;
    }

}
