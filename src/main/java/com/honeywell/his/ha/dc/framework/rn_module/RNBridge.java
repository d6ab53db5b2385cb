/*
 * React Native native module, reached from JavaScript as "RNBridge", that links the JS pages to
 * the native app in both directions. Methods marked @ReactMethod answer through a Callback with
 * device or preference data, start activities, or post plain event objects on the app event bus
 * through AppManager, where native screens such as the bump activity subscribe. The static
 * sendEvent family goes the other way, copying a Java map into a WritableMap and emitting it
 * through RCTDeviceEventEmitter on the shared ReactInstanceManager's current context. Device data
 * comes from the DeviceManager singleton's current device and its controller; the Raccoon methods
 * fill that device's sensor and parameter maps or read a firmware file from disk.
 */
package com.honeywell.his.ha.dc.framework.rn_module;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.honeywell.his.ha.dc.ActivityTracker;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.devicelist.controller.DeviceListActivity;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.event.SensorListResult;
import com.honeywell.his.ha.dc.c.history.model.DeviceInfo;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.core.event.FindDeviceEvent;
import com.honeywell.his.ha.dc.core.event.SensorInfoLoadedEvent;
import com.honeywell.his.ha.dc.core.event.UpgradeProgressEvent;
import com.honeywell.his.ha.dc.core.config.store.sensor.SensorConfigStore;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.update.UpdatePaths;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RNBridge extends ReactContextBaseJavaModule {

    private static final String TAG = "RNBridge";

    /**
     * Event names emitted to JS; the page must listen under exactly these strings.
     */
    public static final String FIND_DEVICE = "FindDevice";
    public static final String KEY_DEVICE_QUICK_SETUP = "DeviceQuickSetup";

    public static final String KEY_CURRENT_STEP = "CurrentStep";
    public static final String KEY_PROGRESS = "Progress";
    public static final String KEY_DOWNLOAD_HISTORY_MODULE = "HistoryDevice";
    public static final String KEY_DOWNLOAD_SENSOR_INFO = "DownLoadSensorInfo";
    public static final String KEY_UPRADE_TYPE = "UpradeType";
    public static final String KEY_FILE_NAME = "FileName";
    public static final String KEY_DEVICE_NAME = "DeviceName";

    public static final String EVENT_CHECK_FW_INSTALLABLE = "event_check_fw_installable";
    public static final String EVENT_START_FIRMWARE_UPGRADE = "event_start_firmware_upgrade";

    /**
     * JavaScript finds this module under NativeModules by this returned name.
     */
    @Override
    public String getName() {
        return "RNBridge";
    }

    public RNBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Posts a NavigationVisibleEvent for the hosting activity, which applies it on the UI thread;
     * the callback fires right after posting, not after the bar has changed.
     */
    @ReactMethod
    public void appNavigationShowOrHidden(final boolean visible, Callback callback) {
        AppManager.getInstance(MCSApplication.getInstance())
                .post(new NavigationVisibleEvent(visible));
        callback.invoke();
    }

    @ReactMethod
    public void enableAndroidBack(boolean enabled) {
        AppManager.getInstance(MCSApplication.getInstance())
                .post(new AndroidBackEvent(enabled));
    }

    @ReactMethod
    public void getLoadConnectModelCallback(Callback callback) {
        BaseDevice deviceInfo = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();
        // With no current device all six values are empty strings; otherwise the last value is
        // "YES", so JS can test that position for a device.
        if (deviceInfo == null) {
            callback.invoke("", "", "", "", "", "");
        } else {
            callback.invoke(deviceInfo.getAddress(),
                    deviceInfo.getModelName(),
                    deviceInfo.getModelNumber(),
                    deviceInfo.getFirmwareVersion(),
                    deviceInfo.getManufacturerName(),
                    "YES");
        }
    }

    /**
     * Replaces whatever activity is on top with the device list, using a slide-from-right
     * animation, and finishes the old one before answering JS.
     */
    @ReactMethod
    public void pushDeviceListPageCallback(Callback callback) {
        Activity activity = ActivityTracker.getTopActivity();
        activity.startActivity(new Intent(activity, DeviceListActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        activity.finish();
        callback.invoke();
    }

    /**
     * Each array element describes one sensor; its thresholds, due intervals and unit are written
     * into the current device's maps keyed by sensor index, then one SensorInfoLoadedEvent tells
     * native listeners the data is ready.
     */
    @ReactMethod
    public void getRaccoonSensorInfoList(ReadableArray objArray) {
        Log.log(Log.LogLevel.ERROR, TAG, "getRaccoonSensorInfoList： " + objArray);

        DeviceManager deviceManager = DeviceManager.getInstance(MCSApplication.getInstance());
        // The controller's device object is the one filled, so listeners reading the device
        // through the controller see the new maps.
        BaseDevice deviceInfo = deviceManager.getController(deviceManager.getCurrentDevice()).getDevice();
        // Devices of any other type are ignored, and no event is posted for them.
        if (deviceInfo instanceof RaccoonDevice) {
            RaccoonDevice raccoonDevice = ((RaccoonDevice) deviceInfo);
            SensorConfigStore sensorConfigStore = SensorConfigStore.getInstance();
            if (objArray != null) {
                for (int i = 0; i < objArray.size(); i++) {
                    ReadableMap transInfoMap = objArray.getMap(i);
                    String sensorName = transInfoMap.getString("sensorName");
                    String unitName = transInfoMap.getString("unitName");
                    // Digits become subscript characters for display, e.g. "CO2" becomes "CO₂" and
                    // "H2S" becomes "H₂S"; this name is also the key used in SensorConfigStore.
                    sensorName = sensorName.replace("2", "₂")
                            .replace("3", "₃")
                            .replace("4", "₄");

                    // A missing or non-numeric index leaves 0, so such an entry writes into slot
                    // 0.
                    int sensorIndex = 0;
                    try {
                        sensorIndex = Integer.parseInt(transInfoMap.getString("sensorIndex"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    float highAlarm = getFloat(transInfoMap.getString("highAlarmThreshold"));
                    float lowAlarm = getFloat(transInfoMap.getString("lowAlarmThreshold"));
                    float twaAlarm = getFloat(transInfoMap.getString("twaAlarmThreshold"));
                    float stelAlarm = getFloat(transInfoMap.getString("stelAlarmThreshold"));

                    String calDate = transInfoMap.getString("calibrationDueInterval");
                    String bumpDate = transInfoMap.getString("bumpDueInterval");

                    // 惰性氧分别获取 高报和低报阈值
                    if (transInfoMap.getString("sensorName").equals("O2")) {
                        // This test reads the raw "O2" again because sensorName is already "O₂";
                        // only inertType "1" swaps in the inert high and low thresholds.
                        String inertType = transInfoMap.getString("inertType");
                        if (inertType.equals("1")) {
                            highAlarm = getFloat(transInfoMap.getString("inertHighAlarm"));
                            lowAlarm = getFloat(transInfoMap.getString("inertLowAlarm"));
                        }
                    }

                    // A new map per sensor; putting it under sensorIndex replaces any earlier
                    // entry for the same index.
                    Map<Integer, Float> paraMap = new HashMap<Integer, Float>();
                    paraMap.put(5, stelAlarm);
                    paraMap.put(6, twaAlarm);
                    paraMap.put(2, highAlarm);
                    paraMap.put(1, lowAlarm);

                    sensorConfigStore.setLowAlarm(sensorName, lowAlarm);
                    sensorConfigStore.setHighAlarm(sensorName, highAlarm);
                    raccoonDevice.getParaValueMap().put(sensorIndex, paraMap);

                    SensorInfo sensorParaInfo = new SensorInfo();
                    sensorParaInfo.setName(sensorName);
                    sensorParaInfo.setCalDateStr(calDate);
                    sensorParaInfo.setBumpDateStr(bumpDate);

                    sensorParaInfo.setSensorUnitName(transInfoMap.getString("unitName"));

                    sensorParaInfo.setIndex(sensorIndex);

                    raccoonDevice.getSensorParaInfoMap().put(sensorIndex, sensorParaInfo);
                }

                // Posted once, after the whole array, not per sensor.
                sendNativeEvent(new SensorInfoLoadedEvent());
            }
        }
    }

    /**
     * Empty text, "N/A" and unparsable text all give Float.MIN_VALUE, the smallest positive float,
     * as the no-value marker. Example: "12.5" gives 12.5, while "abc" prints a stack trace and
     * gives Float.MIN_VALUE.
     */
    private float getFloat(String input) {
        if (StringUtil.isEmpty(input) || input.equals("N/A")) {
            return Float.MIN_VALUE;
        } else {
            try {
                return Float.parseFloat(input);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return Float.MIN_VALUE;
    }

    /**
     * Picks the firmware folder by model, Flex or standard, and returns the first regular file
     * ending in ".rfp", in any letter case, in the order listFiles yields, which the platform does
     * not define. Returns null when the folder is absent, cannot be listed or has no such file.
     */
    private File getLocalLatestRFPFile() {
        File iconDir = new File(UpdatePaths.getFirmwarePath("BWIcon"));
        File file = iconDir;  // Default: Assume  Standard
        DeviceManager deviceManager = DeviceManager.getInstance(MCSApplication.getInstance());

        BaseDevice deviceInfo = deviceManager.getCurrentDevice();
        if (DeviceType.isRaccoonFlex(deviceInfo.getModelName())) {
            // Update Flex Firmware Path
            file = new File(UpdatePaths.getFirmwarePath("BWFlex"));
        }
        if (file.exists()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (int i = 0; i < subFiles.length; ++i) {
                    File subFile = subFiles[i];
                    if (subFile.isFile()) {
                        if (subFile.getName().toLowerCase().endsWith(".rfp")) {
                            return subFile;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds one DeviceInfo per distinct deviceName; a later entry with a name already seen is
     * skipped, so the first wins. The list handed on keeps HashMap order, not the input order.
     */
    @ReactMethod
    public void getRaccoonDeviceWithObject(ReadableArray objArray) {
        Log.log(Log.LogLevel.ERROR, TAG, "getRaccoonDeviceWithObject： " + objArray);

        Map<String, DeviceInfo> devicesMap = new HashMap<>();
        for (int i = 0; i < objArray.size(); i++) {
            ReadableMap transInfoMap = objArray.getMap(i);

            String fileName = transInfoMap.getString("deviceName");

            if (devicesMap.get(fileName) == null) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setFileName(fileName);
                deviceInfo.setHasDatalog(true);
                // isConnect may arrive as a number or a boolean; getInt fails on a boolean, so
                // e.g. true falls through to getBoolean, while the number 1 gives true directly.
                try {
                    deviceInfo.setmHasConnected(transInfoMap.getInt("isConnect") == 1);
                } catch (Exception e) {
                    deviceInfo.setmHasConnected(transInfoMap.getBoolean("isConnect"));
                }
                deviceInfo.setDeviceID(transInfoMap.getString("deviceID"));
                deviceInfo.setDeviceName(transInfoMap.getString("deviceName"));
                deviceInfo.setModelNumber(transInfoMap.getString("modelNumber"));
                deviceInfo.setFirmwareRevision(transInfoMap.getString("firmwareRevision"));
                deviceInfo.setManufacturerName(transInfoMap.getString("manufacturerName"));

                devicesMap.put(fileName, deviceInfo);
            }
        }

        List<DeviceInfo> devices = new ArrayList<>(devicesMap.values());
        // The "rn" tag marks the result as coming from this bridge for bus subscribers.
        sendNativeEvent(new SensorListResult(devices, "rn"));
    }

        /**
         * Shows a short toast when num is 1 and otherwise does nothing.
         */
        @ReactMethod
    public void getLoadDataWithObject(String str, int num, Callback callback) {
        if (num == 1) {
            Toast.makeText(MCSApplication.getInstance(), "getLoadData", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Element 0 of the array is the subject and element 1 an array of file paths; each path
     * becomes a content URI under the app's FileProvider authority and is attached to one
     * multi-file send intent.
     */
    @ReactMethod
    public void sendEmailWithObject(ReadableArray array, Callback callback) {
        // 必须两字段都填
        // 获取标题
        // 获取附件的地址组
        ArrayList<Uri> uris = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);// 发送多附件的邮件

        String title = array.getString(0);
        ReadableArray files = array.getArray(1);

        for (int i = 0; i < files.size(); i++) {
            String filePath = files.getString(i);
            File file = new File(filePath);

            Uri uri = FileProvider.getUriForFile(MCSApplication.getInstance(), "com.honeywell.dc.GenericFileProvider", file);

            uris.add(uri);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType("application/octet-stream");

        // 调用系统的邮件系统
        Intent.createChooser(intent, "Choose Email Client");
        // setFlags replaces every flag, so it must come before addFlags or the read grant for the
        // attachments would be wiped.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting from the application context is why FLAG_ACTIVITY_NEW_TASK is set.
        MCSApplication.getInstance().startActivity(intent);

        callback.invoke();
    }

    /**
     * Reads the whole chosen .rfp file into memory and hands JS the result of ByteUtils.decode;
     * when no file is found or reading throws, firmwareData stays null and is passed to decode as
     * it is.
     */
    @ReactMethod
    public void loadRaccoonFirmwareFile(Callback callback) {
        byte[] firmwareData = null;
        try {
            File file = getLocalLatestRFPFile();
            if (file != null) {
                firmwareData = new byte[(int)file.length()];
                FileInputStream in = new FileInputStream(file);
                in.read(firmwareData);
                in.close();
            }
        } catch (Exception e) {
        }
        String json = ByteUtils.decode(firmwareData, false);
        callback.invoke(json);
    }

    /**
     * Called from native code to hand the firmware JSON to the page under
     * event_start_firmware_upgrade, in the "dataValue" field.
     */
    public static void sendRaccoonDeviceFirmwareDataInfo(String json) {
        Log.log(Log.LogLevel.ERROR, "RNBridge", "sendRaccoonDeviceFirmwareDataInfo");

        HashMap<String, Object> params = new HashMap<>();
        params.put("dataValue", json);

        sendEvent(RNBridge.EVENT_START_FIRMWARE_UPGRADE, params);
    }

    @ReactMethod
    public void raccoonDeviceConnectCallback(Callback callback) {
        // The DeviceConnectEvent carries no data; its type alone is the signal to subscribers.
        AppManager.getInstance(MCSApplication.getInstance()).post(new DeviceConnectEvent());
        Toast.makeText(MCSApplication.getInstance(), "Device connect", Toast.LENGTH_SHORT).show();
        callback.invoke();
    }

    @ReactMethod
    public void sendBLERequestWithData(String hexString) {
        // The command is sent only when text is given and DeviceManager has a callback set;
        // otherwise the request is dropped without telling JS.
        if (hexString != null && DeviceManager.getInstance(MCSApplication.getInstance()).getCallback() != null) {
            DeviceManager.getInstance(MCSApplication.getInstance()).getCallback().sendCommand(hexString, false);
        }
    }

    /**
     * Copies the JS progress map into a HashMap and posts it with the current device, which may be
     * null.
     */
    @ReactMethod
    public void sendUpgradeProgressEvent(ReadableMap map) {
        BaseDevice connectedDeviceInfo = DeviceManager.getInstance(MCSApplication.getInstance()).getCurrentDevice();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params = map.toHashMap();
        sendNativeEvent(new UpgradeProgressEvent(connectedDeviceInfo, params));
    }

    @ReactMethod
    public void getAutoRefreshSetupConfig(Callback callback) {
        callback.invoke(AppPreferences.getInstance(MCSApplication.getInstance()).isAutoRefreshSetUp());
    }

    /**
     * Returns, as a string, the cutoff time in ms: now minus the purge timeout in days. Example: 7
     * days gives now minus 604,800,000. The long literals keep the product in long arithmetic so
     * larger day counts do not overflow int.
     */
    @ReactMethod
    public void getAutoPurgeDeleteUnusedData(Callback callback) {
        callback.invoke(String.valueOf(System.currentTimeMillis() - (AppPreferences.getInstance(MCSApplication.getInstance())
                .getAutoPurgeTimeout() * 24L * 3600L * 1000L)));
    }

    /**
     * Posts on the app event bus, where each subscriber method taking the event's class receives
     * it.
     */
    private void sendNativeEvent(Object event) {
        AppManager.getInstance(MCSApplication.getInstance())
               .post(event);
    }

    /**
     * Emits with no payload, so JS receives an empty map.
     */
    public static void sendDownLoadHistoryModuleEvent() {
        Log.log(Log.LogLevel.ERROR, TAG, "sendDownLoadHistoryModuleEvent");

        sendEvent(KEY_DOWNLOAD_HISTORY_MODULE);
    }

    public static void sendDownLoadSensorInfoEvent() {
        Log.log(Log.LogLevel.ERROR, TAG, "sendDownLoadSensorInfoEvent");

        sendEvent(KEY_DOWNLOAD_SENSOR_INFO);
    }

    /**
     * Sends the quick-setup choices to the page as three string fields.
     */
    public static void sendDeviceQuickSetupEvent(String selectLanguageIndex, String selectTimeZone, String timeZone) {
        // 快速设置广播map
        HashMap<String, Object> params = new HashMap<>();
        params.put("selectLanguageIndex", selectLanguageIndex);
        params.put("selectTimeZone", selectTimeZone);
        params.put("timeZone", timeZone);

        sendEvent(KEY_DEVICE_QUICK_SETUP, params);
    }

    /**
     * Emits "DeviceStateChange" for the current device. With none, every field is a placeholder,
     * connectStatus is "NO" and currentPage is empty even when one is given; otherwise the
     * controller's device supplies the fields and connectStatus is "YES" only while DeviceManager
     * reports its address as connected.
     */
    public static void sendDeviceStateEvent(String currentPage) {
        // 设备实时状态广播map
        DeviceManager deviceManager = DeviceManager.getInstance(MCSApplication.getInstance());
        BaseDevice selectedDeviceInfo = deviceManager.getCurrentDevice();
        if (selectedDeviceInfo == null) {
            HashMap params = new HashMap();
            params.put("deviceID", "");
            params.put("deviceName", "");
            params.put("connectStatus", "NO");
            params.put("modelNumber", "");
            params.put("firmwareRevision", "");
            params.put("currentPage", "");
            params.put("deviceType", "");
            params.put("manufacturerName", "Example Instruments");
            RNBridge.sendEvent("DeviceStateChange", params);
        } else {
            BaseDevice deviceInfo = deviceManager.getController(selectedDeviceInfo).getDevice();
            HashMap params = new HashMap();
            params.put("deviceID", deviceInfo.getAddress());
            params.put("deviceName", deviceInfo.getModelName());

            boolean hasConnected = deviceManager.isAddressConnected(deviceInfo.getAddress());
            params.put("connectStatus", hasConnected ? "YES" : "NO");

            params.put("modelNumber", deviceInfo.getModelNumber());
            params.put("firmwareRevision", deviceInfo.getFirmwareVersion());
            params.put("manufacturerName", deviceInfo.getManufacturerName());
            params.put("currentPage", currentPage);
            params.put("deviceType", "");
            RNBridge.sendEvent("DeviceStateChange", params);
        }
    }

    /**
     * Same event, with every field supplied by the caller and deviceType always empty.
     */
    public static void sendDeviceStateEvent(String deviceId, String deviceName, String connectStatus, String modelNumber, String firmwareRevision, String manufacturerName, String currentPage) {
        HashMap params = new HashMap();
        params.put("deviceID", deviceId);
        params.put("deviceName", deviceName);
        params.put("connectStatus", connectStatus);
        params.put("modelNumber", modelNumber);
        params.put("firmwareRevision", firmwareRevision);
        params.put("manufacturerName", manufacturerName);
        params.put("currentPage", currentPage);
        params.put("deviceType", "");
        RNBridge.sendEvent("DeviceStateChange", params);
    }

    /**
     * 广播设备事件
     */
    public static void sendEvent(String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * Copies only Boolean, String, Integer and WritableMap values; others, such as a Long, a
     * Double or null, are skipped. Example: {"a":1, "b":2.0} reaches JS as {"a":1}. Null params
     * give an empty map.
     */
    public static void sendEvent(String eventName, Map params) {
        WritableMap writableMap = new WritableNativeMap();
        if (params != null) {
            Iterator<String> keyIterator = params.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                Object valueObj = params.get(key);
                if (valueObj instanceof Boolean) {
                    writableMap.putBoolean(key, (boolean) valueObj);
                } else if (valueObj instanceof String) {
                    writableMap.putString(key, (String) valueObj);
                } else if (valueObj instanceof Integer) {
                    writableMap.putInt(key, (Integer) valueObj);
                } else if (valueObj instanceof WritableMap) {
                    writableMap.putMap(key, (WritableMap) valueObj);
                }
            }
        }
        // When no React context exists yet, getCurrentReactContext gives null and the exception is
        // caught, so the event is dropped instead of failing the caller.
        try {
            RNManager.getInstance().getReactInstanceManager()
                    .getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, writableMap);
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void findeviceSuccessfully() {
        sendNativeEvent(new FindDeviceEvent());
    }

    /**
     * Passes the page's quick-setup result text on to native subscribers as a MessageEvent.
     */
    @ReactMethod
    public void getDeviceQuickSetupResult(String messageInfo) {
        Log.log(Log.LogLevel.DEBUG, "messageInfo === ", "messageInfo === " + messageInfo);
        sendNativeEvent(new MessageEvent(messageInfo));
    }

    /**
     * Bus payloads are inner, non-static classes, so they are created through a bridge instance;
     * subscribers are matched by class.
     */
    public class MessageEvent {
        public String message;

        public MessageEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }


    public class NavigationVisibleEvent {
        public boolean visible;

        public NavigationVisibleEvent(boolean visible) {
            this.visible = visible;
        }
    }

    public class AndroidBackEvent {
        public boolean enabled;

        public AndroidBackEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public class DeviceConnectEvent {

    }

    public class EmptyEvent {}
}
