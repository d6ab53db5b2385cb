/*
 * Reacts to Wi-Fi broadcasts and to the custom SCREEN_OFF, SCREEN_ON and WIFI_LOCK actions.
 * SCREEN_OFF sets shouldReconnect and turns on keep-alive and auto-reconnect in DeviceConnection,
 * but only when Wi-Fi is enabled and DeviceManager holds at least one device; SCREEN_ON clears the
 * flag and turns both off. While the flag is set, network-state and WIFI_LOCK broadcasts force
 * Wi-Fi on and reconnect, and scan results re-enable saved networks seen in the scan.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.lib.device.DeviceConnection;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts false. Only SCREEN_OFF sets it and only SCREEN_ON clears it, and every reconnect path
     * checks it first.
     */
    private boolean shouldReconnect = false;

    private void enableDevices(Context context) {
        DeviceConnection.setKeepAlive(context, true);
        DeviceConnection.setAutoReconnect(context, true);
    }

    private void disableDevices(Context context) {
        DeviceConnection.setKeepAlive(context, false);
        DeviceConnection.setAutoReconnect(context, false);
    }

    /**
     * Synchronized, so calls on one receiver instance run one at a time.
     */
    private synchronized void reconnectWifi(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();

        // Turns Wi-Fi on when it is off or turning off. The radio may still report disabled right
        // after this call, in which case the reconnect steps wait for a later broadcast.
        if (!wifiManager.isWifiEnabled() || wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_DISABLING) {
            wifiManager.setWifiEnabled(true);
        }

        // wifiNetworkInfo was read before Wi-Fi was enabled above. The reconnect steps run only
        // when Wi-Fi is on but neither connected nor connecting.
        if (wifiManager.isWifiEnabled() && !wifiNetworkInfo.isConnectedOrConnecting()) {
            wifiManager.pingSupplicant();
            wifiManager.startScan();

            wifiManager.reassociate();
            wifiManager.reconnect();
        }
    }

    private boolean isWifiConnected(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Missing Wi-Fi network info counts as not connected.
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            if (shouldReconnect) {
                reconnectWifi(context);
            }
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // Becomes true only when at least one saved network appears in the scan; reassociate
            // and reconnect are called only then.
            boolean reconnect = false;

            if (shouldReconnect) {
                if (!isWifiConnected(context)) {
                    Map<String, Integer> savedNetworks = new HashMap<>();
                    List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();

                    if (existingConfigs != null && existingConfigs.size() > 0) {
                        for (WifiConfiguration config : existingConfigs) {
                            // Quote marks are stripped from saved SSIDs so they compare equal to
                            // scan SSIDs: a stored Lab in quotes becomes Lab. When two configs
                            // share an SSID, the later networkId overwrites the earlier one.
                            savedNetworks.put(config.SSID.replaceAll("\"", ""), config.networkId);
                        }
                    }

                    List<ScanResult> results = wifiManager.getScanResults();

                    if (results != null && results.size() > 0) {
                        for (ScanResult result : results) {
                            Integer networkId = savedNetworks.get(result.SSID);

                            if (networkId != null) {
                                // Removing the entry means an SSID reported by several access
                                // points enables its network only once.
                                savedNetworks.remove(result.SSID);
                                // Passing false leaves other networks enabled, so every saved
                                // network that matched stays a candidate.
                                wifiManager.enableNetwork(networkId, false);
                                reconnect = true;
                            }
                        }
                    }
                }

                if (reconnect) {
                    wifiManager.reassociate();
                    wifiManager.reconnect();
                }
            }
        } else if (intent.getAction().equals("android.hl.action.WIFI_LOCK")) {
            if (shouldReconnect) {
                reconnectWifi(context);
            }
        } else if (intent.getAction().equals("android.hl.action.SCREEN_OFF")) {
            WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // The device list must not be null; an empty list leaves the flag unchanged.
            List<BaseDevice> baseDeviceList = DeviceManager.getInstance(context).getDevices();

            // When Wi-Fi is off or no device is known, the flag keeps its earlier value, which is
            // false after SCREEN_ON.
            if (wManager.isWifiEnabled() && baseDeviceList.size() > 0) {
                Log.log(Log.LogLevel.DEBUG, "NetworkBroadcastReceiver", "should reconnect wifi");
                shouldReconnect = true;
                enableDevices(context);
            }
        } else if (intent.getAction().equals("android.hl.action.SCREEN_ON")) {
            // SCREEN_ON always clears the flag and turns keep-alive and auto-reconnect off,
            // whatever SCREEN_OFF did before.
            shouldReconnect = false;
            disableDevices(context);
        }
    }
}
