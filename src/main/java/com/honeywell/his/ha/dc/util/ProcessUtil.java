/*
 * Reports whether a process with exactly the given name appears in the ActivityManager's list of
 * running app processes.
 */
package com.honeywell.his.ha.dc.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppRunning = false;
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // The loop doesn't stop at the first match. The result is true if any entry's processName
        // equals the argument, compared case-sensitively.
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.processName.equals(processName)) {
                isAppRunning = true;
            }
        }
        return isAppRunning;
    }
}
