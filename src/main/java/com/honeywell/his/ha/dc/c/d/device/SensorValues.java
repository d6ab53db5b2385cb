/*
 * Holds three independent float readings named first, second and third, each with a plain getter
 * and setter; no constructor sets them, so each starts at 0.0.
 */
package com.honeywell.his.ha.dc.c.d.device;

public class SensorValues {
    private float first;
    private float second;
    private float third;

    public float getSecond() {
        return second;
    }

    public float getThird() {
        return third;
    }

    public float getFirst() {
        return first;
    }

    public void setSecond(float value) {
        second = value;
    }

    public void setThird(float value) {
        third = value;
    }

    public void setFirst(float value) {
        first = value;
    }
}
