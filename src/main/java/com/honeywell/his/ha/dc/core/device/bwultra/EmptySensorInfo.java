package com.honeywell.his.ha.dc.core.device.bwultra;

import com.honeywell.his.ha.dc.core.device.GattProfile;

public class EmptySensorInfo implements GattProfile {
    @Override
    public String getIdentityUuid() {
        return "";
    }
    @Override
    public String getMainServiceUuid() {
        return "";
    }
    @Override
    public String getFirstNotifyUuid() {
        return "";
    }
    @Override
    public String getSecondNotifyUuid() {
        return "";
    }
    @Override
    public String getSecondaryServiceUuid() {
        return "";
    }

    @Override
    public String getSecondaryNotifyUuid() {
        return "";
    }
    
    @Override
    public String getWriteServiceUuid() {
        return "";
    }
    @Override
    public String getThirdNotifyUuid()
    {
    	return "";
    }
    
    @Override
    public String getWriteCharacteristicUuid() {
        return "";
    }
}
