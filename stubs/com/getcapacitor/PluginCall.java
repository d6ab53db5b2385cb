// Stand-in for Capacitor 2.x's PluginCall: one call from the page to a plugin method. It records what the
// plugin answers (each success, or the error) where the page side, Bridge.callPluginMethod's caller, reads it.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

public class PluginCall {
    private final JSObject data;
    private final List<JSObject> results = new ArrayList<>();
    private String errorMessage;

    /**
     * methodName is not kept here; Capacitor's call stores it for getMethodName.
     */
    public PluginCall(String methodName, JSObject data) {
        this.data = data != null ? data : new JSObject();
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String name) {
        return data.getString(name);
    }

    public String getString(String name, String defaultValue) {
        return data.getString(name, defaultValue);
    }

    public synchronized void success(JSObject result) {
        results.add(result != null ? result : new JSObject());
        notifyAll();
    }

    public void success() {
        success(new JSObject());
    }

    public void resolve(JSObject result) {
        success(result);
    }

    /**
     * code and ex are dropped here; Capacitor's call also passes the code to the page.
     */
    public synchronized void error(String msg, String code, Exception ex) {
        errorMessage = msg != null ? msg : "";
        notifyAll();
    }

    public void error(String msg) {
        error(msg, null, null);
    }

    /** What the page got back: every resolved value, in order (a listener's call gets one per event). */
    public synchronized List<JSObject> getResults() {
        return new ArrayList<>(results);
    }

    /** The page's rejected message, or null while the call is not rejected. */
    public synchronized String getErrorMessage() {
        return errorMessage;
    }
}
