/*
 * Implements GattUuidProvider without real identifiers: the four Ffc getters and the main-service
 * getter return null, while the data getter and the three custom getters return an empty string,
 * so callers must handle both cases.
 */
package com.honeywell.his.ha.dc.c.d.device;

import com.honeywell.his.ha.dc.core.device.GattUuidProvider;

public class NullSensorNames implements GattUuidProvider {

    @Override
    public String getFfc4CharacteristicUuid() {
        return null;
    }

    @Override
    public String getDataCharacteristicUuid() {
        return "";
    }

    @Override
    public String getCustomCharacteristicUuid() {
        return "";
    }

    @Override
    public String getCustomNotifyCharacteristicUuid() {
        return "";
    }

    @Override
    public String getCustomServiceUuid() {
        return "";
    }

    @Override
    public String getFfc3CharacteristicUuid() {
        return null;
    }

    @Override
    public String getMainServiceUuid() {
        return null;
    }

    @Override
    public String getFfc1CharacteristicUuid() {
        return null;
    }

    @Override
    public String getFfc2CharacteristicUuid() {
        return null;
    }
}
