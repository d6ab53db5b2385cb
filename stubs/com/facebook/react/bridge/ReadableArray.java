// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a JS array read by native code.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);
}
