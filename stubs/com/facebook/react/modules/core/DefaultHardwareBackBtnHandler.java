// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): the host's back handling when JS does not take the press.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
