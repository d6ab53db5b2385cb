/*
 * Device and app helpers for Android. A lazily created singleton caches the device identifier,
 * phone number, package name and version name, read through the context it stores. Static helpers
 * block text selection, kill processes and run foreground services. getDeviceId walks a fallback
 * chain from telephony IDs to the Wi-Fi MAC and then the wlan0 interface MAC. startServiceCompat
 * and startForegroundNotification pair up: on API 26 and later, a service started through
 * startForegroundService must call startForeground, which startForegroundNotification does.
 */
package com.honeywell.his.ha.dc.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.MCSApplication;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class SystemUtil {

    /**
     * Created on the first getInstance call and kept for the life of the process; its context is
     * the one passed that first time.
     */
    private static SystemUtil instance;
    private Context context;
    /**
     * Starts as "" so that the first getDeviceId call treats it as empty and runs the lookup.
     */
    private String deviceId = "";
    private TelephonyManager telephonyManager;
    private String phoneNumber;
    private String packageName;
    private String versionName;

    private SystemUtil(Context context) {
        this.context = context;
    }

    public static void disableTextSelection(EditText editText) {
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        // onCreateActionMode returns false, so the selection action mode never starts and no
        // copy/paste bar appears.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
    }

    /**
     * Finds the interface named wlan0 and formats its hardware address as uppercase,
     * colon-separated hex; for example, bytes 0A 1B become "0A:1B". Returns the constant
     * 02:00:00:00:00:00 when the interface is missing, has no address, or enumeration throws.
     */
    private String getWlanMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "02:00:00:00:00:00";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    builder.append(String.format("%02X:", b));
                }
                // Drops the trailing colon that the loop leaves.
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception e) {
            Log.log(Log.LogLevel.ERROR, "SystemUtil", "getMacAddr exception" + e.toString());
        }
        return "02:00:00:00:00:00";
    }

    public static void killAllProcesses() {

        android.app.ActivityManager am = (ActivityManager) MCSApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procinfo : processes) {
            // Every other listed process is killed first, since killing this process's own pid
            // ends execution.
            if (procinfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(procinfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The context argument matters only on the first call and is ignored afterwards.
     */
    public static SystemUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SystemUtil(context);
        }
        return instance;
    }

    public static void startForegroundNotification(Context context) {
        // Below API 26 nothing happens. From API 26 on, the context must be a Service, or the cast
        // below throws ClassCastException.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "com.honeywell.his.ha.dc";
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_NONE);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(context, channelId).build();
            ((Service)context).startForeground(1, notification);
        }
    }

    public static void startServiceCompat(Context context, Class clazz) {
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and later, the started service must call startForeground soon after, as
            // startForegroundNotification does.
            context.startForegroundService(new Intent(context, clazz));
        } else {
            context.startService(new Intent(context, clazz));
        }
    }

    public String getDeviceId() {
        try {
            // Telephony lookups run only while the cached value is empty, so an ID once found is
            // reused. Telephony failures are swallowed and the chain moves on.
            if (StringUtil.isEmpty(deviceId)) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
                }
                deviceId = telephonyManager.getDeviceId();
            }
            // An empty result or "0" counts as missing and falls back to the subscriber ID.
            if (StringUtil.isEmpty(deviceId) || deviceId.equals("0")) {
                deviceId = telephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
        }

        // This step is outside the try, so an exception from getWifiMacAddress reaches the caller.
        if (StringUtil.isEmpty(deviceId) || deviceId.equals("0")) {
            deviceId = getWifiMacAddress();
        }
        // When the Wi-Fi manager reports the constant 02:00:00:00:00:00, the wlan0 interface scan
        // is tried instead; that scan returns the same constant if it finds nothing.
        if ("02:00:00:00:00:00".equals(deviceId)) {
            deviceId = getWlanMacAddress();
        }
        return deviceId;
    }

    public String getWifiMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Reads the MAC of the current Wi-Fi connection, which feeds the fallback check in
        // getDeviceId.
        return info.getMacAddress();
    }



    public String getPackageName() {
        try {
            // Caches context.getPackageName() and returns null only if that call throws.
            if (StringUtil.isEmpty(packageName)) {
                packageName = context.getPackageName();
            }
        } catch (Exception e) {
            return null;
        }
        return packageName;
    }

    /**
     * The result is cached after the first non-empty value. Unlike getDeviceId, this method does
     * not catch exceptions from TelephonyManager.
     */
    public String getPhoneNumber() {
        if (StringUtil.isEmpty(phoneNumber)) {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            }
            phoneNumber = telephonyManager.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * Looks up the PackageInfo for getPackageName(). Any failure is ignored, leaving versionName
     * null until a later call succeeds.
     */
    public String getVersionName() {
        try {
            if (StringUtil.isEmpty(versionName)) {
                versionName = context.getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
            }
        } catch (Exception e) {

        }
        return versionName;
    }

}
