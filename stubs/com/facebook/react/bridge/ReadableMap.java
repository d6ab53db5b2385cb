// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a JS object read by native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMap getMap(String name);

    HashMap<String, Object> toHashMap();
}
