/*
 * Builds file-system paths for app output under one storage root. Above Android 9 the root is the
 * app-specific external files directory, otherwise the shared external storage directory. The PDF
 * and photo paths add fixed subfolders by string concatenation and create no directory.
 */
package com.honeywell.his.ha.dc.c.l.metric;

import android.os.Build;
import android.os.Environment;

import com.honeywell.his.ha.dc.MCSApplication;

import java.io.File;

public class StoragePaths {
    public static File getStorageRoot() {
        File appCustomExternalRootPath;
        // Build.VERSION_CODES.P is API level 28.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            appCustomExternalRootPath = MCSApplication.getInstance().getApplicationContext().getExternalFilesDir(null);
        } else {
            appCustomExternalRootPath = Environment.getExternalStorageDirectory();
        }

        return appCustomExternalRootPath;
    }

    public static String getPdfDirectory() {
        return getStorageRoot() + File.separator + "Android" + File.separator + "pdf";
    }
    public static String getPhotosDirectory() {
        return getStorageRoot() + File.separator + "Android" + File.separator + "DeviceConfigurator" + File.separator + "3GPID" + File.separator + "photos";
    }
}
