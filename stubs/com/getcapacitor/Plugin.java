// Stand-in for Capacitor 2.x's Plugin: the base of a native plugin. A page listens for an event by calling
// addListener({eventName}); notifyListeners answers each listening call with the event's data, or keeps the
// data for the first listener when asked to retain it.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    protected Bridge bridge;
    private final Map<String, List<PluginCall>> eventListeners = new HashMap<>();
    private final Map<String, List<JSObject>> retainedEvents = new HashMap<>();

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public Bridge getBridge() {
        return bridge;
    }

    public Context getContext() {
        return bridge.getContext();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    /** Called once the plugin is registered with its bridge. */
    public void load() {
    }

    /**
     * Capacitor's plugin also has a removeAllListeners method, which this stub lacks, so a
     * listener here stays registered for the plugin's life.
     */
    @PluginMethod(returnType = PluginMethod.RETURN_NONE)
    public void addListener(PluginCall call) {
        String eventName = call.getString("eventName");
        List<JSObject> retained;
        synchronized (this) {
            List<PluginCall> calls = eventListeners.get(eventName);
            if (calls == null) {
                calls = new ArrayList<>();
                eventListeners.put(eventName, calls);
            }
            calls.add(call);
            retained = retainedEvents.remove(eventName);
        }
        if (retained != null) {
            for (JSObject data : retained) {
                call.success(data);
            }
        }
    }

    protected void notifyListeners(String eventName, JSObject data, boolean retainUntilConsumed) {
        List<PluginCall> calls;
        synchronized (this) {
            calls = eventListeners.get(eventName);
            if (calls == null || calls.isEmpty()) {
                if (retainUntilConsumed) {
                    List<JSObject> retained = retainedEvents.get(eventName);
                    if (retained == null) {
                        retained = new ArrayList<>();
                        retainedEvents.put(eventName, retained);
                    }
                    retained.add(data);
                }
                return;
            }
            calls = new ArrayList<>(calls);
        }
        for (PluginCall call : calls) {
            call.success(data);
        }
    }

    protected void notifyListeners(String eventName, JSObject data) {
        notifyListeners(eventName, data, false);
    }

    protected void handleOnNewIntent(Intent intent) {
    }

    protected void handleOnDestroy() {
    }
}
