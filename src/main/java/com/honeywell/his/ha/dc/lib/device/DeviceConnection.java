/*
 * Writes two booleans into a private preferences file, opened anew on each call.
 */
package com.honeywell.his.ha.dc.lib.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the instrument connections are kept alive and reconnected on their own while the screen
 * is off. NetworkBroadcastReceiver sets both; they are kept in the "device_connection"
 * preferences.
 */
public class DeviceConnection {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("device_connection", Context.MODE_PRIVATE);
    }

    public static void setKeepAlive(Context context, boolean keepAlive) {
        // apply() updates memory at once and writes the file in the background without reporting
        // errors, unlike commit(), which blocks.
        preferences(context).edit().putBoolean("keep_alive", keepAlive).apply();
    }

    public static void setAutoReconnect(Context context, boolean autoReconnect) {
        preferences(context).edit().putBoolean("auto_reconnect", autoReconnect).apply();
    }
}
