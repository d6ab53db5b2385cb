// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a JS object that native code fills.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
