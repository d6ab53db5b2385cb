// Stand-in for Capacitor 2.x's JSObject (npm @capacitor/android 2.x cannot be built here: its Bridge needs
// Cordova and Firebase, which no reachable registry serves). A JSONObject whose getters answer a default
// instead of throwing and whose put calls chain.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {

    public JSObject() {
        super();
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    public static JSObject fromJSONObject(JSONObject obj) throws JSONException {
        return new JSObject(obj.toString());
    }

    @Override
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
    }

    public Integer getInteger(String key) {
        return getInteger(key, null);
    }

    public Integer getInteger(String key, Integer defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public Boolean getBool(String key) {
        Object value = opt(key);
        // Only a JSON boolean counts here; Capacitor's getBool goes through JSONObject.getBoolean,
        // which also takes the strings "true" and "false".
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public JSObject getJSObject(String key) {
        Object value = opt(key);
        try {
            return value instanceof JSONObject ? fromJSONObject((JSONObject) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public JSObject put(String key, boolean value) {
        return putSafe(key, value);
    }

    @Override
    public JSObject put(String key, int value) {
        return putSafe(key, value);
    }

    @Override
    public JSObject put(String key, long value) {
        return putSafe(key, value);
    }

    @Override
    public JSObject put(String key, double value) {
        return putSafe(key, value);
    }

    @Override
    public JSObject put(String key, Object value) {
        return putSafe(key, value);
    }

    public JSObject put(String key, String value) {
        return putSafe(key, value);
    }

    private JSObject putSafe(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // a non-finite number is left out, as JSON cannot carry it
        }
        return this;
    }
}
