/*
 * Supplies the GATT service and characteristic UUID strings the connection manager looks up, as
 * fixed literals: the standard Device Information ones as static methods and the device-specific
 * ones as instance methods, most of them from GattUuidProvider.
 */
package com.honeywell.his.ha.dc.app.bletool;

import com.honeywell.his.ha.dc.core.device.GattUuidProvider;

public class BleGattUuids implements GattUuidProvider {
    /**
     * These four use the Bluetooth base UUID with the assigned numbers 0x180A, 0x2A26, 0x2A29 and
     * 0x2A24, and are static so callers need no instance.
     */
    public static String getDeviceInfoServiceUuid() {
        return "0000180a-0000-1000-8000-00805f9b34fb";
    }
    public static String getFirmwareRevisionUuid() {
        return "00002a26-0000-1000-8000-00805f9b34fb";
    }
    public static String getManufacturerNameUuid() {
        return "00002a29-0000-1000-8000-00805f9b34fb";
    }
    public static String getModelNumberUuid() {
        return "00002a24-0000-1000-8000-00805f9b34fb";
    }

    /**
     * Callers turn these strings into UUID objects with UUID.fromString, so each must stay in
     * canonical 8-4-4-4-12 hex form.
     */
    @Override
    public String getFfc4CharacteristicUuid() {
        return "f000ffc4-0451-4000-b000-000000000000";
    }

    @Override
    public String getDataCharacteristicUuid() {
        return "f000ffc5-0451-4000-b000-000000000000";
    }

    @Override
    public String getCustomCharacteristicUuid() {
        return "3d115840-6e0b-11e4-b24f-0002a5d5c51b";
    }

    @Override
    public String getCustomNotifyCharacteristicUuid() {
        return "f833d6c0-6e0b-11e4-9136-0002a5d5c51b";
    }

    @Override
    public String getCustomServiceUuid() {
        return "fc247940-6e08-11e4-80fc-0002a5d5c51b";
    }

    @Override
    public String getFfc3CharacteristicUuid() {
        return "f000ffc3-0451-4000-b000-000000000000";
    }

    @Override
    public String getMainServiceUuid() {
        return "f000ffc0-0451-4000-b000-000000000000";
    }

    @Override
    public String getFfc1CharacteristicUuid() {
        return "f000ffc1-0451-4000-b000-000000000000";
    }

    @Override
    public String getFfc2CharacteristicUuid() {
        return "f000ffc2-0451-4000-b000-000000000000";
    }

    /**
     * The vendor service and characteristic are not part of GattUuidProvider.
     */
    public String getVendorServiceUuid() {
        return "9e5d1e47-5c13-43a0-8635-82ad38a1386f";
    }
    public String getVendorCharacteristicUuid() {
        return "347f7608-2e2d-47eb-913b-75d4edc4de3b";
    }
}
