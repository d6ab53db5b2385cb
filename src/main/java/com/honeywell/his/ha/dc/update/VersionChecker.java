/*
 * Decides whether an offered version string is newer than the installed app's versionName.
 * hasNewerVersion returns false at once on identical strings and otherwise relies on
 * compareVersions, which compares dot-separated parts as integers.
 */
package com.honeywell.his.ha.dc.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionChecker {

    /**
     * Check if the given version is newer than the current version
     *
     * @param context        The current context
     * @param updateVersion  The version being checked
     */
    public static boolean hasNewerVersion(Context context, String updateVersion) {

        String currentVersion = null;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // never happen
        }

        // Versions are the same, so no newer version
        if (currentVersion.equals(updateVersion)) {
            return false;
        }

        // if comp > 0 then updateVersion != version
        int comp = compareVersions(updateVersion, currentVersion).intValue();

        // UpdateVersion is strictly greater than currentVersion
        return comp > 0;
    }

    /**
     * This compares two dot-formatted version strings in the proper sense of
     * version ordering.
     *
     * @param versionStrA
     * @param versionStrB
     * @return Returns 1 if (a > b), 0 if (a == b), and -1 if (a < b)
     */
    public static Integer compareVersions(String versionStrA, String versionStrB) {
        String[] versionA = versionStrA.split("\\.");
        String[] versionB = versionStrB.split("\\.");

        // lastEqualIdx moves past leading parts that are equal as text, so 1.2.3 against 1.2.7
        // stops at index 2.
        int lastEqualIdx = 0;
        while (lastEqualIdx < versionA.length && lastEqualIdx < versionB.length &&
            versionA[lastEqualIdx].equals(versionB[lastEqualIdx])) {
            ++lastEqualIdx;
        }

        Integer sign;

        try {
            // If one list runs out, the longer one wins even when its extra parts are zero: 1.2
            // against 1.2.0 gives -1. Otherwise the first differing parts are compared as
            // integers, so 1.10 against 1.9 gives 1. 1.02 against 1.2 gives 0, which makes
            // hasNewerVersion return false.
            sign = (lastEqualIdx >= versionA.length || lastEqualIdx >= versionB.length)

                // One version string is substring of another so the larger length version is greater
                ? Integer.signum(versionA.length - versionB.length)

                // Compare subversion components
                : Integer.signum(Integer.valueOf(versionA[lastEqualIdx]).compareTo(
                    Integer.valueOf(versionB[lastEqualIdx])));
        } catch (NumberFormatException e) {
            // Can't compare versions
            sign = 0;
        }

        // A differing part that is not a number, such as 3a, makes the result 0, so
        // hasNewerVersion treats such versions as not newer.
        return sign;
    }
}
