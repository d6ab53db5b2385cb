/*
 * Capacitor plugin that relays commands between the web layer and native code over the default
 * greenrobot EventBus. sendCommand wraps the JavaScript call in a start request and posts it. A
 * handler elsewhere answers with a response event, which onReportChange receives on the main
 * thread. That handler either settles the original call or pushes a named event to JavaScript. The
 * plugin is on the bus from load until handleOnDestroy, and the first JavaScript listener for
 * "sbc_native_request" posts a one-time load notice.
 */
package com.honeywell.cmap;

import android.content.Intent;
import android.os.Bundle;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NativePlugin
public class CMAPBridge extends Plugin {

    public static String kPluginCommandStart = "kPluginCommandStart";
    public static String kPluginCommandFinish = "kPluginCommandFinish";
    public static String kPluginNotify = "kPluginNotify";

    /**
     * Bus event saying the web layer has begun listening; this plugin posts it at most once per
     * instance, always with true.
     */
    public static class CMAPOnLoad {
        public final boolean loaded;
        public CMAPOnLoad(boolean loaded) {
            this.loaded = loaded;
        }
    }

    public static class CMAPRequest {
        public final String type;
        public final String cmd;
        public JSObject data;
        public PluginCall call;

        public CMAPRequest(String type, String cmd) {
            this.type = type;
            this.cmd = cmd;
        }
    }

    public static class CMAPResponse {
        public final String type;
        public final String cmd;
        public PluginCall call;
        public boolean success;
        public JSObject result;
        public String errorCode;
        public String errorMessage;

        public CMAPResponse(String type, String cmd) {
            this.type = type;
            this.cmd = cmd;
        }
    }

    /* Set once the JS side first listens for "sbc_native_request" */
    private boolean loaded = false;

    @Override
    @PluginMethod(returnType = PluginMethod.RETURN_NONE)
    public void addListener(PluginCall call) {
        super.addListener(call);

        String eventName = call.getString("eventName");

        // The flag limits this to the first such listener, so adding the listener again does not
        // repost the load event.
        if (!this.loaded && eventName.equals("sbc_native_request")) {
            this.loaded = true;
            EventBus.getDefault().post(new CMAPOnLoad(this.loaded));
        }
    }

    @Override
    protected void handleOnDestroy() {
        super.handleOnDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void handleOnNewIntent(Intent intent) {
        super.handleOnNewIntent(intent);

        Bundle extras = intent.getExtras();
        JSObject data = new JSObject();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);

                data.put(key, value != null ? value.toString() : null);
            }
        }

        // The final true asks Capacitor to keep the event until a listener is attached, so intent
        // data arriving before the page subscribes is not lost; each extra is sent as its string
        // form, or null.
        notifyListeners("sbc_initial_data", data, true);
    }

    @Override
    public void load() {
        super.load();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReportChange(CMAPResponse response) {
        String type = response.type;
        String cmd = response.cmd;
        boolean success = response.success;
        JSObject result = response.result;
        String errorCode = response.errorCode;
        String errorMessage = response.errorMessage;

        // Responses of any other type are ignored; on failure the message and code go to the
        // call's error.
        if (type.equals(CMAPBridge.kPluginCommandFinish)) {
            PluginCall call = response.call;
            if (call != null) {
                if (success) {
                    if (result != null) {
                        call.success(result);
                    } else {
                        call.success();
                    }
                } else {
                    call.error(errorMessage, errorCode, null);
                }
            }
        } else if (type.equals(CMAPBridge.kPluginNotify)) {
            // Notify events reach JavaScript under the command name itself, with an empty object
            // when no result was set.
            notifyListeners(cmd, result != null ? result : new JSObject());
        }
    }

    @PluginMethod
    public void sendCommand(PluginCall call) {
        String cmd = call.getString("cmd");

        CMAPRequest request = new CMAPRequest(CMAPBridge.kPluginCommandStart, cmd);
        request.call = call;
        // The whole call payload, cmd key included, travels as the request data, so the handler
        // sees every argument.
        request.data = call.getData();
        EventBus.getDefault().post(request);
    }

}
