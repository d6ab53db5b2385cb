// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): a JS-side module that native code calls through ReactContext.getJSModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
