/*
 * Bridges the web layer and connected devices. Requests arriving on EventBus are dispatched by
 * command name to handlers from CMAPHandlerRegistry, while device connect, disconnect and ready
 * events from the app manager's bus become status notifications. Notifications sent before the
 * plugin reports loaded are held in pendingResponses and replayed once a loaded CMAPOnLoad event
 * arrives. init must run before getInstance returns anything but null, and construction registers
 * the instance on both buses.
 */
package com.honeywell.his.ha.dc.cmap;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.BleCommandHandler;
import com.honeywell.his.ha.dc.c.d.n.event.ReadyDevice;
import com.honeywell.his.ha.dc.c.event.DeviceHandle;
import com.honeywell.his.ha.dc.c.event.ReadyStateHolder;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;


import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * handles communication between the CMAPBridge and the device(s)
 */
public class CMAPConnector {
    DeviceManager deviceManager;
    AppManager appManager;
    private boolean pluginLoaded;

    /**
     * Holds notifications built while pluginLoaded is false, in arrival order, until
     * onPluginLoaded replays and empties the list.
     */
    private ArrayList<CMAPBridge.CMAPResponse> pendingResponses;
    private static CMAPConnector instance;

    private CMAPConnector(Context context) {
        deviceManager = DeviceManager.getInstance(context);
        appManager = AppManager.getInstance(context);
        pendingResponses = new ArrayList<>();
        register();
    }

    /**
     * Returns null until init has been called once, since this method never creates the instance
     * itself.
     */
    public static synchronized CMAPConnector getInstance() {
        return instance;
    }

    /**
     * Only the first call builds and registers the instance; later calls, even with a different
     * Context, keep the first one.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CMAPConnector(context);
        }
    }

    /**
     * Replies to a single request by carrying the request's cmd and call, so the reply can be
     * matched to it. It is posted at once, without the pluginLoaded check that sendNotify applies.
     */
    public static void sendFinish(CMAPBridge.CMAPRequest req, JSObject result) {
        CMAPBridge.CMAPResponse response = new CMAPBridge.CMAPResponse(CMAPBridge.kPluginCommandFinish, req.cmd);
        response.result = result;
        response.call = req.call;
        response.success = true;
        EventBusUtils.post(response);
    }

    // notifications are queued until the plugin has loaded
    public void sendNotify(String subtype, JSObject result) {
        CMAPBridge.CMAPResponse response = new CMAPBridge.CMAPResponse(CMAPBridge.kPluginNotify, subtype);
        response.result = result;
        response.success = true;
        if (this.pluginLoaded) {
            EventBusUtils.post(response);
        } else {
            this.pendingResponses.add(response);
        }
    }

    public void register() {
        // Registered with both buses: EventBus delivers the @Subscribe methods and the app manager
        // delivers the @com.squareup.otto.Subscribe methods.
        EventBusUtils.registerIfAbsent(this);
        appManager.registerQuietly(this);
    }


    /**
     * Runs on the posting thread. A command with no registered handler is dropped without any
     * reply.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(CMAPBridge.CMAPRequest req) {
        Log.logError("CMAPConnector", "got event from h5:" + req.cmd);
        CommandHandler h = CMAPHandlerRegistry.getHandler(req.cmd);
        if (h != null) {
            h.handle(req);
        }
    }

    /**
     * Stores the device, makes a BleCommandHandler for it the device manager's callback, marks it
     * connected and then announces it.
     */
    @com.squareup.otto.Subscribe
    public void onBLEConnectedReceived(DeviceHandle deviceHandle) {
        Log.log(Log.Level.INFO, "CMAPConnector", "onBLEConnectedReceived");
        BaseDevice device = deviceHandle.getDevice();
        deviceManager.addDevice(device);
        BleCommandHandler commandHandler = new BleCommandHandler(MCSApplication.getInstance(), device);
        deviceManager.setCallback(commandHandler);
        deviceManager.addDevice(device);
        // Set before deviceToJsObject so that the snapshot already reports the connection.
        device.setDeviceConnected(true);
        JSObject connectInfo = deviceToJsObject(device);
        connectInfo.put("isConnect", true);
        this.sendNotify("sbc_device_statusChanged", connectInfo);
    }

    @com.squareup.otto.Subscribe
    public void onBLEDisconnectedReceived(ReadyStateHolder readyStateHolder) {
        Log.log(Log.Level.INFO, "CMAPConnector", "onBLEDisconnectedReceived");
        BaseDevice device = readyStateHolder.getDevice();
        // The snapshot is taken before the connected flag is cleared, so isConnect is overwritten
        // with false afterwards, and isReady is forced false in the message.
        JSObject connectInfo = deviceToJsObject(device);
        device.setDeviceConnected(false);
        connectInfo.put("isConnect", false);
        connectInfo.put("isReady", false);
        this.sendNotify("sbc_device_statusChanged", connectInfo);
    }

    @com.squareup.otto.Subscribe
    public void onDeviceReadyEventReceived(ReadyDevice readyDevice) {
        Log.log(Log.Level.ERROR, "CMAPConnector", "onDeviceReadyEventReceived received");
        BaseDevice device = readyDevice.getBaseDevice();
        JSObject connectInfo = deviceToJsObject(device);
        // Only isReady is overridden here; isConnect keeps whatever the device currently reports.
        connectInfo.put("isReady", true);
        this.sendNotify("sbc_device_statusChanged", connectInfo);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPluginLoaded(CMAPBridge.CMAPOnLoad event) {
        if (event.loaded) {
            // Set before the replay so that each sendNotify call below posts straight away. If it
            // were still false, each call would append to the list being walked and the loop would
            // never end.
            this.pluginLoaded = true;
            if (this.pendingResponses.size() > 0) {
                for (int i = 0; i < this.pendingResponses.size(); i++) {
                    CMAPBridge.CMAPResponse resp = this.pendingResponses.get(i);
                    this.sendNotify(resp.cmd, resp.result);
                }
                // Cleared only after the loop, because removing entries while indexing through
                // them would skip some.
                this.pendingResponses.clear();
            }
        }
    }

    /**
     * Builds the payload sent with sbc_device_statusChanged. A null device is replaced by an
     * empty-address placeholder, so every key is still filled instead of failing on the null.
     * hasLogin is read from the auth manager on each call rather than from the device.
     */
    public static JSObject deviceToJsObject(BaseDevice device) {
        JSObject deviceInfo = new JSObject();
        if (device == null) {
            device = new BaseDevice("") {
                @Override
                public int getProductId() {
                    return 0;
                }

                @Override
                public boolean supportChart() {
                    return false;
                }

                @Override
                protected UpgradeController buildUpgradeManager() {
                    return null;
                }
            };
        }
        deviceInfo.put("deviceID", device.getAddress());
        deviceInfo.put("deviceName", device.getModelName());
        deviceInfo.put("serialNumber", device.getSerialNumber());
        deviceInfo.put("modelNumber", device.getModelNumber());
        deviceInfo.put("manufacturer", device.getManufacturerName());
        deviceInfo.put("firmwareVersion", device.getFirmwareVersion());
        deviceInfo.put("isConnect", device.isDeviceConnected());
        deviceInfo.put("isReady", device.isReady());
        deviceInfo.put("hasLogin", AppManager.getInstance(AppHolder.INSTANCE.getContext()).getAuthManager().isLoggedInConnected());
        Log.log(Log.Level.WARN, "CMAPConnector", "isConnect:" + device.isDeviceConnected());
        return deviceInfo;
    }
}
