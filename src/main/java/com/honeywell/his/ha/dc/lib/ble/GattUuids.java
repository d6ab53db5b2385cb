package com.honeywell.his.ha.dc.lib.ble;

import java.util.HashMap;

/**
 * @className: GattUuids
 */
public class GattUuids {
    /**
     * For any new services and characteristics you want to have a human readable name for, just add them to the maps.
     */
    private static HashMap<String, String> serviceNames = new HashMap<String, String>();

    /**
     * This must stay above the static block, because static initializers run in textual order and
     * the block reads it.
     */
    public static String measurementUuid = "00002a37-0000-1000-8000-00805f9b34fb";
    /**
     * This is the Client Characteristic Configuration descriptor. setCharacteristicNotification
     * writes it to turn on notifications.
     */
    public static String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    static {
        // Services.
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");

        // Characteristics.
        serviceNames.put(measurementUuid, "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");

        serviceNames.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access Profile");
        serviceNames.put("00001801-0000-1000-8000-00805F9b34fb", "Generic Attribute Profile");
    }
}
