// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a JS callback handed to a @ReactMethod.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
