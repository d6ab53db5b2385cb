/*
 * Gives subclasses access to one named preferences file and a lazily cached editor. A subclass
 * switches files by assigning prefsName before the first access.
 */
package com.honeywell.his.ha.dc.data.store;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreferences {

    protected Context context;

    // one editor is shared by the single-process and the multi-process preferences
    private SharedPreferences.Editor editor;

    /**
     * Read on every getPrefs call, so a change takes effect for all later reads.
     */
    protected String prefsName = "sc_config";

    public BasePreferences(Context context) {
        this.context = context;
    }

    public SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public SharedPreferences getMultiProcessPrefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * Because the editor is cached, separate getEditor() calls for put and for commit act on the
     * same pending edits.
     */
    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getPrefs().edit();
        }
        return editor;
    }

    public SharedPreferences.Editor getMultiProcessEditor() {
        if (editor == null) {
            editor = getMultiProcessPrefs().edit();
        }
        return editor;
    }
}
