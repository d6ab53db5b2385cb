/*
 * Deletes aged files under the app's datalog and report directories and purges measurement reports
 * past a fixed cutoff, on a background thread. The lazily created singleton reads the purge
 * timeout once, at construction. startCleanup measures free internal space first; at or under 100
 * MB every file is deleted regardless of age. The running flag drops repeat calls until the thread
 * finishes.
 */
package com.honeywell.his.ha.dc.files;

import android.content.Context;
import android.os.StatFs;

import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.database.MeasurementReportDao;

import java.io.File;
import java.util.Calendar;

public class StorageCleaner {
    private static StorageCleaner instance;
    private Context context;
    private boolean running = false;
    private boolean lowSpace = false;
    private long maxAgeMillis;

	private StorageCleaner(Context context) {
        this.context = context;
        long timeoutDays = AppPreferences.getInstance(context).getAutoPurgeTimeout();
        int millisInDay = 1000 * 60 * 60 * 24;
        // The timeout is read only here, so later preference changes need a new instance; for
        // example, 30 days gives 30 × 86,400,000 = 2,592,000,000 ms.
        maxAgeMillis = timeoutDays * millisInDay;
	}
	
	private void checkLowSpace() {
		String internalDir = context.getFilesDir().getAbsolutePath();
        StatFs stats = new StatFs(internalDir);

        // The cast comes before multiplying so the free byte count is computed in long.
        long size = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        long sizeMb = size / (1024 * 1024);

        if (sizeMb <= 100) {
        	lowSpace = true;
        }
        else {
        	lowSpace = false;
        }
	}
	
	/**
	 * Returns true only when nothing under path was kept. A directory that is already empty when
	 * listed deletes itself, and a subdirectory is removed by its parent once its recursive call
	 * returns true.
	 */
	private boolean deleteOldFiles(String path) {
		boolean ok = true;
		File dir = new File(path);
		if (dir.exists() == false) {
			return ok;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return ok;
		}
		if (files.length <= 0) {
			dir.delete();
			return ok;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				Calendar now = Calendar.getInstance();
				long nowMillis = now.getTimeInMillis();
				long lastModified = file.lastModified();
				// Keeping any file makes this call return false, so none of its ancestor
				// directories are removed.
				if (lowSpace || nowMillis - lastModified >= maxAgeMillis) {
					file.delete();					
				}
				else {
					ok = false;
				}
			}
			else if (file.isDirectory()) {
				String subDir = file.getAbsolutePath();
				boolean allDeleted = deleteOldFiles(subDir);
				if (allDeleted) {
					file.delete();
				}
				else {
					ok = false;
				}
			}
		}
		return ok;
	}
	
	public static StorageCleaner getInstance(Context context) {
		if (instance == null) {
			instance = new StorageCleaner(context);
		}
		return instance;
	}
	
	public void startCleanup() {
		if (running) {
			return;
		}
		
		checkLowSpace();
		
		running = true;
        // run the cleanup in the background
		Thread t = new Thread( new Runnable() {
			public void run() {
				// delete old files in internal store
		        String internalStorage = context.getFilesDir()+"/datalog";
		        deleteOldFiles(internalStorage);
		        
		        String reportFolder = context.getFilesDir()+"/report";
		        deleteOldFiles(reportFolder);
		        
		        // delete old report data in the measurement reports table.
		        long cutoffTime = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 31;
		        // Database rows use a fixed 31-day cutoff rather than the preference timeout.
		        MeasurementReportDao reportDao = new MeasurementReportDao(context);
		        reportDao.deleteOlderThan(cutoffTime);
		        
		        // allow the next cleanup to start
				running = false;
			}
		});
		t.start();
		
	}
}
