// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a native module that JS finds by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
