/*
 * Stores app-wide flags and settings in the preferences file named by BasePreferences, using one
 * key per value. Each setter writes through the cached editor and commits at once. Each getter
 * reads the file directly, so apart from ipSet no value is held in a field.
 */
package com.honeywell.his.ha.dc.data.store;

import android.content.Context;

import com.honeywell.his.ha.dc.util.Log;

public class AppPreferences extends BasePreferences {

    private static AppPreferences instance;

    private boolean ipSet = false;

    private AppPreferences(Context context) {
        super(context);
    }

    /**
     * Only the first Context passed is kept; every later call returns the same instance.
     */
    public static AppPreferences getInstance(Context c) {
        if (instance == null) {
            instance = new AppPreferences(c);
        }

        return instance;
    }

    public boolean isStartLegalAccepted() {
        return getPrefs().getBoolean("app_start_legal_accept", false);
    }

    public String getAppVersion() {
        return getPrefs().getString("app_version", "");
    }

    public int getAutoPurgeTimeout() {
        // Returns 31 when nothing has been stored.
        return getPrefs().getInt("auto_purge_timeout", 31);
    }

    public void setStartLegalAccepted(boolean newValue) {
        getEditor().putBoolean("app_start_legal_accept", newValue);
        // commit writes synchronously, and its success result is ignored here and in the other
        // setters.
        getEditor().commit();
    }

    public void setAppVersion(String newValue) {
        getEditor().putString("app_version", newValue);
        getEditor().commit();
    }

    public void setAutoPurgeTimeout(int newValue) {
        getEditor().putInt("auto_purge_timeout", newValue);
        getEditor().commit();
    }

    public boolean isAutoRefreshSetUp() {
        return getPrefs().getBoolean("auto_refresh_set_up", false);
    }

    public void setAutoRefreshSetUp(boolean autoRefreshSetUp) {
        getEditor().putBoolean("auto_refresh_set_up", autoRefreshSetUp);
        getEditor().commit();
    }

    public void setIpSet(boolean ipSet) {
        // The field mirrors the stored isIPSet value, which this class writes but none of its
        // getters read.
        this.ipSet= ipSet;
        getEditor().putBoolean("isIPSet", this.ipSet);
        getEditor().commit();
    }

    public boolean isRememberUser() {
        // Defaults to true, so a user is remembered until this is set to false.
        return getPrefs().getBoolean("IsRememberUser", true);
    }

    public void setRememberUser(boolean rememberUser) {
        getEditor().putBoolean("IsRememberUser", rememberUser);
        getEditor().commit();
    }

    /**
     * The caller chooses the value returned when no status has been stored.
     */
    public int getLoginStatus(int defaultStatus) {
        return getPrefs().getInt("login_status", defaultStatus);
    }

    public void setLoginStatus(int loginStatus) {
        // A status of 0 is logged as an error but is still stored.
        if (loginStatus == 0) {
            Log.log(Log.Level.ERROR, "kkkk", "setLoginStatus: 0");
        }
        getEditor().putInt("login_status", loginStatus);
        getEditor().commit();

    }

    public void clearState() {

    }
}
