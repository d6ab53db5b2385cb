/*
 * Receives service events: broadcast intents, characteristic notifications and write completions,
 * on callbackHandler's thread.
 */
package com.honeywell.his.ha.dc.lib.ble;

import android.content.Intent;

public interface LeCallback {
    void onBroadcast(Intent intent);

    void onDataChanged(String uuid, byte[] value, String address, String name);

    void onWriteComplete(String uuid, String address, String name);
}
