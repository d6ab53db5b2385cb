/*
 * GATT UUID provider in which each of the nine getters returns an empty string instead of a real
 * UUID. A caller looking up a service or characteristic through it has nothing to find.
 */
package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.core.device.GattUuidProvider;

public class EmptySensorInfo implements GattUuidProvider {
    @Override
    public String getDataCharacteristicUuid() {
        return "";
    }
    @Override
    public String getMainServiceUuid() {
        return "";
    }
    @Override
    public String getFfc1CharacteristicUuid() {
        return "";
    }
    @Override
    public String getFfc2CharacteristicUuid() {
        return "";
    }
    @Override
    public String getCustomServiceUuid() {
        return "";
    }

    @Override
    public String getCustomNotifyCharacteristicUuid() {
        return "";
    }
    
    @Override
    public String getFfc3CharacteristicUuid() {
        return "";
    }
    @Override
    public String getFfc4CharacteristicUuid()
    {
    	return "";
    }
    
    @Override
    public String getCustomCharacteristicUuid() {
        return "";
    }
}
