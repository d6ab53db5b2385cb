// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): the array that crosses between JS and native code, kept here in an ArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements ReadableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    /**
     * Only maps can be pushed here; React Native's array also pushes strings, numbers, booleans
     * and arrays.
     */
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
