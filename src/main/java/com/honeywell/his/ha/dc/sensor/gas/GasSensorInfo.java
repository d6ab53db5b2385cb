/*
 * Splits a multi-sensor payload into one GasSensorInfo per three-byte slice after a three-byte
 * header, pairs each slice with a sensor id taken from the list in reverse order, and resolves a
 * sensor's class from mSensorID through GasSensorType.fromValue.
 */
package com.honeywell.his.ha.dc.sensor.gas;

import com.honeywell.his.ha.dc.ble.command.SensorInfo;
import java.io.Serializable;
import java.util.List;

public class GasSensorInfo extends SensorInfo implements Serializable {

    public GasSensorInfo(){}

    public GasSensorInfo(byte[] data, int sensorId) {
        super(data, sensorId);
    }

    /**
     * parse byte data to get each gas sensor
     */
    @Override
    public SensorInfo[] getSensorInfos(byte[] data,int equipType,List<Integer> sensorIdList){
        // Integer division drops a trailing partial slice: 12 bytes give (12-3)/3 = 3 sensors, and
        // 13 bytes also give 3.
        int length=(data.length-3)/3;
        GasSensorInfo[] sensorInfos=new GasSensorInfo[length];
        if(length!=sensorIdList.size()){
            return null;//sensorInfo quantity parse error
        }
        for (int i = 0; i < length; i++) {
            byte[] bytes=new byte[3];
            System.arraycopy(data,i*3+3,bytes,0,3);//bytes length: 3
            // Slice i takes the id at index size-i-1, so with ids [A,B,C] the first slice gets C.
            sensorInfos[i]=new GasSensorInfo(bytes,sensorIdList.get(sensorIdList.size()-i-1));
        }
        return sensorInfos;
    }

    @Override
    public void parseSensorClass() {
        mSensorClass = GasSensorType.fromValue(mSensorID);
    }

}
