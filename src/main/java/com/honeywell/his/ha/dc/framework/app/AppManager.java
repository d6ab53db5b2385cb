/*
 * Process-wide holder of one Otto event bus and a lazily built AuthManager; callers post events
 * and register or unregister subscribers through it.
 */
package com.honeywell.his.ha.dc.framework.app;

import android.content.Context;

import com.honeywell.his.ha.dc.auth.controller.AuthManager;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class AppManager {

    /**
     * Set by the first getInstance call; later calls return it and ignore the context they pass.
     */
    private static AppManager instance;
    private Bus eventBus;
    private Context context;
    private AuthManager authManager;

    public AppManager(Context context) {
        // ThreadEnforcer.ANY lets posting and registration run on any thread without Otto's
        // main-thread check.
        this.eventBus = new Bus(ThreadEnforcer.ANY);
        this.context = context;
    }

    public static AppManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new AppManager(context);
        }
        return instance;
    }

    public AuthManager getAuthManager(){
        if(authManager==null) {
            // Built on first request with the context this manager was created with.
            authManager = new AuthManager(context);
        }
        return authManager;
    }

    public void post(Object o) {
        eventBus.post(o);
    }

    public void unregister(Object o) {
        eventBus.unregister(o);
    }
    /**
     * Subscribes o to the event bus; any exception from registration is discarded.
     */
    public void registerQuietly(Object o) {
        try {
            eventBus.register(o);
        } catch (Exception ex) {
        }
    }
}
