/*
 * Keeps the signed-in user name in its own user_config file, through a singleton created on first
 * use with the first Context passed.
 */
package com.honeywell.his.ha.dc.data.store;

import android.content.Context;

public class UserPreferences extends BasePreferences {

    private static UserPreferences instance;

    private UserPreferences(Context context) {
        super(context);
        prefsName = "user_config";
    }

    public static UserPreferences getInstance(Context c) {
        if (instance == null) {
            instance = new UserPreferences(c);
        }

        return instance;
    }

    public String getUserName() {
        // Returns null, not an empty string, when no name has been stored.
        return getPrefs().getString("userName", null);
    }

    public void setUserName(String newValue) {
        getEditor().putString("userName", newValue);
        getEditor().commit();
    }

}
