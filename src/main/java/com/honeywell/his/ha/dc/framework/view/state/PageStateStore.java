/*
 * Keeps page selection state such as sort types, selected days and selected items in the private
 * SharedPreferences file named by prefsName, reached through a singleton created on first use. The
 * first getInstance call in a process wipes the whole file, so state never carries over from an
 * earlier run. Lists and maps are stored as string sets, which keep neither order nor duplicates.
 * Every write goes through commit, which applies it in the background.
 */
package com.honeywell.his.ha.dc.framework.view.state;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PageStateStore {
    /**
     * Created with whatever context the first caller passes; later calls ignore their context
     * argument.
     */
    private static PageStateStore instance;
    private Context context;
    protected String prefsName = "page_state";

    private PageStateStore(Context context) {
        this.context = context;
        // Clearing in the constructor means each process starts with empty page state.
        clearAll();
    }

    private void commit(SharedPreferences.Editor editor) {
        // apply writes in the background and returns no success flag.
        editor.apply();
    }

    private Set<String> getStringSet(String key) {
        // A missing key yields an empty set, so the list and map getters return empty rather than
        // null.
        TreeSet<String> defValue = new TreeSet<>();
        return getPrefs().getStringSet(key, defValue);
    }

    private SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private SharedPreferences getPrefs() {
        return this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static PageStateStore getInstance(Context context) {
        if(instance == null) {
            instance = new PageStateStore(context);
        }
        return instance;
    }

    public void clearAll() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear().apply();
    }

    /**
     * Clear selection of page
     *
     * @param isHistory if it is history page
     */
    public void clearKeys(boolean isHistory) {
        // The history branch also removes the two SN keys, while the other branch leaves any SN
        // key in place.
        SharedPreferences.Editor editor = getEditor();
        if (isHistory) {
            editor.remove("historyDatalogSN");
            editor.remove("historyDatalogSortType");
            editor.remove("historyDatalogSelectDayList");
            editor.remove("historyDatalogSelectItemsMap");
            editor.remove("historyReportSN");
            editor.remove("historyReportSortType");
            editor.remove("historyReportSelectDayList");
            editor.remove("historyReportSelectItemsMap");
        } else {
            editor.remove("dataLogSortType");
            editor.remove("dataLogSelectDayList");
            editor.remove("dataLogSelectItemsMap");
            editor.remove("reportSortType");
            editor.remove("reportSelectDayList");
            editor.remove("reportSelectItemsMap");
        }
        commit(editor);
    }

    public boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    // get values
    public int getIntValue(String key) {
        // A missing key returns 0, so use hasKey to tell a stored 0 from no value.
        return  getPrefs().getInt(key,0);
    }
    public List<Long> getLongList(String key) {
        // Each stored string must parse as a long, or parseLong throws; the order of the list
        // follows the set returned from storage.
        Set<String> storedSet = getStringSet(key);
        List<Long> longList = new ArrayList<>();
        for (String s : storedSet) {
            longList.add(Long.parseLong(s));
        }
        return longList;
    }

    public String getStringValue(String key) {
        // Returns null when nothing is stored under the key.
        return getPrefs().getString(key, null);
    }
    public Map<String, Boolean> getBooleanMap(String key) {
        // Every stored key maps to true, because only keys are kept.
        Set<String> storedSet = getStringSet(key);
        Map<String, Boolean> map = new HashMap<>();
        for (String s : storedSet) {
            map.put(s, true);
        }
        return map;
    }

    // set values
    public void putIntValue(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        commit(editor);
    }

    public void putStringList(String key, List<String> list) {
        SharedPreferences.Editor editor = getEditor();
        // The TreeSet merges duplicates and sorts strings; for example, ["b", "a", "a"] is stored
        // as {"a", "b"}.
        Set<String> stringSet = new TreeSet<>();
        stringSet.addAll(list);
        editor.putStringSet(key, stringSet);
        commit(editor);
    }

    public void putLongList(String key, List<Long> list) {
        List<String> strings = new ArrayList<>();
        for (Long l : list) {
            // The values become decimal strings, so when sorted as strings 10 and 9 are ordered
            // "10" before "9".
            strings.add(String.valueOf(l));
        }
        putStringList(key, strings);
    }

    public void putStringValue(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key, value);
        commit(editor);
    }

    public void putBooleanMap(String key, Map<String, Boolean> map) {
        SharedPreferences.Editor editor = getEditor();
        // Only the keys are written, whatever their Boolean values, so a key mapped to false reads
        // back as true.
        Set<String> stringSet = map.keySet();
        editor.putStringSet(key, stringSet);
        commit(editor);
    }

}
