/*
 * Lists the stages of reading and writing a sensor, each paired with a numeric code.
 */
package com.honeywell.his.ha.dc.sensor.model;

public enum SensorState {
    IDLE(0),
    GETTING(1),
    GET_SUCCESS(2),
    GET_FAILED(3),
    SETTING(4),
    SET_SUCCESS(5),
    SET_FAILED(6);
    private int mStatus;

    SensorState(int status){
        mStatus = status;
    }
}
