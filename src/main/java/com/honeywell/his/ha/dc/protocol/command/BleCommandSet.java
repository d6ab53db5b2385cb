/*
 * Supplies fixed GATT service and characteristic UUID strings for one device family. The
 * GattUuidProvider methods give the vendor main and custom services and their characteristics, and
 * four extra getters give the standard device-information service and three of its
 * characteristics.
 */
package com.honeywell.his.ha.dc.protocol.command;

import com.honeywell.his.ha.dc.core.device.GattUuidProvider;

public class BleCommandSet implements GattUuidProvider {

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
        // BleDeviceInfo subscribes to this service's notify characteristic first, before any
        // main-service characteristic.
        return "fc247940-6e08-11e4-80fc-0002a5d5c51b";
    }

    @Override
    public String getFfc3CharacteristicUuid() {
        return "f000ffc3-0451-4000-b000-000000000000";
    }

    @Override
    public String getMainServiceUuid() {
        // BleDeviceInfo looks up the ffc1, ffc2, ffc4 and data characteristics under this service.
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
     * Not declared on GattUuidProvider, so a caller holding that interface must cast to
     * BleCommandSet to reach this getter and the next three.
     */
    public String getDeviceInfoServiceUuid() {
        return "0000180a-0000-1000-8000-00805f9b34fb";
    }
    
    public String getFirmwareRevisionUuid() {
        return "00002a26-0000-1000-8000-00805f9b34fb";
    }
    
    public String getManufacturerNameUuid() {
        return "00002a29-0000-1000-8000-00805f9b34fb";
    }
    
    public String getModelNumberUuid() { 
        return "00002a24-0000-1000-8000-00805f9b34fb";
    }

}
