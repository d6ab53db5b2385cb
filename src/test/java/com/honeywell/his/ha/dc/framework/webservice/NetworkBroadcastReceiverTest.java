/*
 * Checks the Wi-Fi keep-alive of the network receiver registered by the application. A screen-off
 * broadcast, sent while a device is known, arms it: Wi-Fi that drops is then switched back on and
 * a keep-alive flag is stored. A screen-on broadcast disarms it, so a later drop stays.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver that the application registers re-enables Wi-Fi while armed by screen off. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns Wi-Fi off, reports the change through the network-state broadcast and returns whether
     * the receiver switched Wi-Fi back on.
     */
    private boolean wifiBackOnAfterItDrops() {
        wifi.setWifiEnabled(false);
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return wifi.isWifiEnabled();
    }

    @Test
    public void screenOffWithAKnownDeviceKeepsWifiUpUntilScreenOn() {
        // The device is added before screen off, since the receiver only arms itself when a device
        // is known.
        DeviceManager.getInstance(app).addDevice(new RaccoonDevice("BW Icon"));
        wifi.setWifiEnabled(true);

        broadcast("android.hl.action.SCREEN_OFF");
        assertTrue(wifiBackOnAfterItDrops());
        assertTrue(app.getSharedPreferences("device_connection", 0).getBoolean("keep_alive", false));

        broadcast("android.hl.action.SCREEN_ON");
        // After screen on, the same drop leaves Wi-Fi off.
        assertFalse(wifiBackOnAfterItDrops());
    }
}
