// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): the view that shows one JS page (a registered component) of a React instance.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String moduleName;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Only stores both here; React Native's version also attaches the view and renders the
     * component.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        this.reactInstanceManager = reactInstanceManager;
        this.moduleName = moduleName;
    }

    public void unmountReactApplication() {
        reactInstanceManager = null;
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }
}
