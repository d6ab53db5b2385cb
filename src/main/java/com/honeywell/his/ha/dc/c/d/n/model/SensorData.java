/*
 * Pairs a sensor's basic information with its measurement data so that both travel as one
 * serializable payload, as in the data of a MeasureTable.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;

public class SensorData implements Serializable {

    private static final long serialVersionUID = 5309321051386485581L;

    private SensorBasicInformation mBasicInformation;

    private MeasureDataInfo mMeasureDataInfo;

    /**
     * Creates both parts empty so the getters return non-null objects. The two-argument
     * constructor keeps whatever it is given, including null.
     */
    public SensorData() {
        mBasicInformation = new SensorBasicInformation();
        mMeasureDataInfo = new MeasureDataInfo();
    }

    public SensorBasicInformation getBasicInformation() {
        return mBasicInformation;
    }

    public MeasureDataInfo getMeasureDataInfo() {
        return mMeasureDataInfo;
    }

    public void setBasicInformation(SensorBasicInformation sensorBasicInformation) {
        mBasicInformation = sensorBasicInformation;
    }

    public void setMeasureDataInfo(MeasureDataInfo measureDataInfo) {
        mMeasureDataInfo = measureDataInfo;
    }

    public SensorData(SensorBasicInformation basicInformation, MeasureDataInfo measureDataInfo) {
        mBasicInformation = basicInformation;
        mMeasureDataInfo = measureDataInfo;
    }
}
