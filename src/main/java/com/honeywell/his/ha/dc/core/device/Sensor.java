package com.honeywell.his.ha.dc.core.device;

import com.honeywell.his.ha.dc.protocol.command.Threshold;

import java.io.Serializable;

public interface Sensor extends Serializable{
    /**
     * Indicates whether the sensor is a physical component of
     * the instrument.
     * 
     * @return true if the sensor is physical
     */
    public boolean isPhysicalSensor();
    
    /**
     * Gets an optional threshold associated with this sensor.
     * 
     * @return the threshold or null if no threshold exists
     */
    public Threshold getThreshold();
    
    /**
     * Indicates whether this sensor has a threshold.
     * 
     * @return true if this sensor has a threshold
     */
    public boolean hasThreshold();
    
    public boolean isShowIntegerValue();

	public String getName();
	public String getPRGNameOrSensorType();
}
