/*
 * Starts an AsyncTask by handing it unchanged to TaskExecutor.execute.
 */
package com.honeywell.his.ha.dc.util;

import android.os.AsyncTask;

public class AsyncTaskRunner {

    public static void execute(AsyncTask task) {
        TaskExecutor.execute(task);
    }
}
