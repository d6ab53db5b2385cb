/*
 * Lazily builds one ReactInstanceManager whose single package exposes RNBridge as the native
 * module and RNChartViewManager as the view manager, and caches one ReactRootView per page name in
 * a static map. getReactRootView starts a page on first use and reuses its view afterwards, so
 * React state survives moving between hosts; releaseReactRootView unmounts and drops it, so the
 * next request starts the page afresh.
 */
package com.honeywell.his.ha.dc.framework.rn_module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.honeywell.his.ha.dc.MCSApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the app's React instance, which loads the RNBridge module and the chart view manager, and
 * the root view of each React page by its registered name.
 */
public class RNManager {

    private static RNManager instance;
    /**
     * A plain HashMap with no lock, so it must be touched from one thread only, the UI thread on
     * which the views are built.
     */
    private static final HashMap<String, ReactRootView> rootViews = new HashMap<>();

    private final ReactInstanceManager reactInstanceManager;

    private RNManager() {
        ReactPackage dcPackage = new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Collections.<NativeModule>singletonList(new RNBridge(reactContext));
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Collections.<ViewManager>singletonList(new RNChartViewManager());
            }
        };
        reactInstanceManager = new ReactInstanceManager(MCSApplication.getInstance(), Collections.singletonList(dcPackage));
    }

    public static synchronized RNManager getInstance() {
        if (instance == null) {
            instance = new RNManager();
        }
        return instance;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    /**
     * The page's root view is made once and kept until releaseReactRootView; a later call hands
     * the same view to the new host, taken out of its old parent.
     */
    public static View getReactRootView(Activity activity, String pageName) {
        ReactRootView rootView = rootViews.get(pageName);
        if (rootView == null) {
            rootView = new ReactRootView(activity);
            rootView.startReactApplication(getInstance().getReactInstanceManager(), pageName);
            rootViews.put(pageName, rootView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The view returned has no parent, since Android's addView throws IllegalStateException
        // for a child already attached elsewhere.
        return rootView;
    }

    public static void releaseReactRootView(String pageName) {
        // Releasing an unknown or already released name does nothing.
        ReactRootView rootView = rootViews.remove(pageName);
        if (rootView != null) {
            rootView.unmountReactApplication();
        }
    }
}
