/*
 * Builds the device object for a device name. The name is resolved to a DeviceType, and the switch
 * picks the concrete BaseDevice subclass and hands the same name to its constructor. Names whose
 * type has no branch get null back, so callers must check the result.
 */
package com.honeywell.his.ha.dc.core.device;

import com.honeywell.his.ha.dc.core.device.arearae.AreaRaeDevice;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.sensor.ble.BleDevice;
import com.honeywell.his.ha.dc.instrument.MicroRaeInstrument;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;

public class DeviceFactory {
	
	public static BaseDevice create(String deviceName)
	{
    	switch (DeviceType.fromValue(deviceName))
    	{
    	case AREA_RAE:
    		return new AreaRaeDevice(deviceName);
    	case BW_Ultra:
    		return new BwUltraDevice (deviceName);
    	case BW_SOLO:
    		return new BWSoloDevice (deviceName);
    	case LAM:
    		return new BleDevice (deviceName);
    	case MICRO_RAE:
    		return new MicroRaeInstrument (deviceName);
		// All twelve constants from here down fall through to a single DeviceInfo construction.
		case MULTI_RAE:
		case MULTI_RAE_:
		case MULTI_RAE_Benzene:
		case MULTI_RAE_PRO:
		case MultiRAE_LITE_NEW1:
		case MultiRAE_LITE_NEW2:
		case MULTI_RAE_PRO_NEW:
		case MULTI_RAE_NEW:
		case MULTI_RAE_BENZENE_NEW:
		case MULTIRAE_MARINE:
		case MULTIRAE_ECO:
		case MULTIRAE_IAQ:
			return new DeviceInfo (deviceName);
    	case RACCOON_FLEX:
		case RACCOON_ICON:

    		return new RaccoonDevice (deviceName);
		// The eight numbered constants share one SensorDevice construction.
		case THREEGPID1:
		case THREEGPID2:
		case THREEGPID3:
		case THREEGPID4:
		case THREEGPID5:
		case THREEGPID6:
		case THREEGPID7:
		case THREEGPID8:

			return new SensorDevice(deviceName);
    	default:
    		break;
    	}
    	
    	// Reached only from the default branch; a null return means the name maps to no supported
    	// type.
    	return null;
	}
}
