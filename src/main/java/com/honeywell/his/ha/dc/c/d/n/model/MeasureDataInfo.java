/*
 * Collects one measurement (location, site, capture details, exposure values with their
 * special-reading flags and units, and chart data) together with a list of SensorReading objects.
 * The two rebuild methods, changeToSensorReadingItemDbModelList and setTwaStelPeakVlue, each clear
 * that list and put back a single SensorReading built from the scalar fields, while
 * addSensorReadingItem appends to it. Calling a rebuild after addSensorReadingItem therefore
 * discards the items that were added.
 */
package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeasureDataInfo implements Serializable {

    /**
     * Latitude and longitude both stay at -1.0 until setLatitude or setLongitude is called.
     */
    private double mLatitude = -1.0d;

    private double mLongitude = -1.0d;

    private String mSiteId;

    private long mCaptureTime;

    private String mComments;

    private String mInspectorName;

    private List<String> mSitePicturePaths = new ArrayList<String>();

    private String mGpsMapPath;

    private float mTwaValue;

    private float mStelValue;

    private float mPeakValue;

    private float mReadingValue;

    private boolean isTwaSpecialReading = false;

    private boolean isStelSpecialReading = false;

    private boolean isPeakSpecialReading = false;

    /**
     * Starts as an empty string rather than null, so a reading built before setReadingUnit is
     * called carries an empty unit.
     */
    private String mReadingUnit = "";

    private String mTwaAndStelUnit;

    private String mTrendPath;

    public void setReadingValue(float mReadingValue) {
        this.mReadingValue = mReadingValue;
    }

    public void setReadingUnit(String mReadingUnit) {
        this.mReadingUnit = mReadingUnit;
    }

    /**
     * Has a getter but no setter; it is passed into the SensorReading that
     * changeToSensorReadingItemDbModelList builds.
     */
    private LineChartData mLineChartData;

    private List<SensorReading> mSensorReadingItemDbModels = new ArrayList<SensorReading>();

    /**
     * Recreates the list when it is null and then appends the item; a null item is appended like
     * any other.
     */
    public void addSensorReadingItem(SensorReading item) {
        if (mSensorReadingItemDbModels == null) {
            mSensorReadingItemDbModels = new ArrayList<SensorReading>();
        }
        mSensorReadingItemDbModels.add(item);
    }

    /**
     * This function is used to change "MeasureDataInfo" to
     * SensorReadingItemDbModelList, which is a member of MeasureDataInfo.
     */
    public void changeToSensorReadingItemDbModelList() {
        if (mSensorReadingItemDbModels == null) {
            mSensorReadingItemDbModels = new ArrayList<SensorReading>();
        }

        // Clearing first means the list ends with exactly one reading, however many were in it
        // before.
        mSensorReadingItemDbModels.clear();

        // The reading takes the TWA, STEL and peak values with their special flags, the shared
        // TWA/STEL unit and the chart data. The reading value and unit are not among these
        // constructor arguments, so they are set on the next two lines.
        SensorReading sensorReadingItemDbModel = new SensorReading(mTwaValue,
                isTwaSpecialReading, mStelValue,
                isStelSpecialReading, mPeakValue, isPeakSpecialReading,
                mTwaAndStelUnit, mLineChartData);

        sensorReadingItemDbModel.setReadingValue(mReadingValue);
        sensorReadingItemDbModel.setReadingUnit(mReadingUnit);
        mSensorReadingItemDbModels.add(sensorReadingItemDbModel);
    }

    public long getCaptureTime() {
        return mCaptureTime;
    }

    public String getComments() {
        return mComments;
    }

    public String getGpsMapPath() {
        return mGpsMapPath;
    }

    public String getInspectorName() {
        return mInspectorName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public LineChartData getLineChartData() {
        return mLineChartData;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public List<SensorReading> getSensorReadingItemDbModels() {
        return mSensorReadingItemDbModels;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public List<String> getSitePicturePaths() {
        return mSitePicturePaths;
    }

    public void setCaptureTime(long captureTime) {
        mCaptureTime = captureTime;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public void setGpsMapPath(String mGpsMapPath) {
        this.mGpsMapPath = mGpsMapPath;
    }

    public void setInspectorName(String inspectorName) {
        mInspectorName = inspectorName;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setPeakSpecialReading(boolean isSpecialReading) {
        this.isPeakSpecialReading = isSpecialReading;
    }

    public void setPeakValue(float peakValue) {
        mPeakValue = peakValue;
    }

    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }

    /**
     * Stores the caller's list itself in place of the default empty list, so a null argument makes
     * getSitePicturePaths return null.
     */
    public void setSitePicturePaths(List<String> sitePicturePaths) {
        mSitePicturePaths = sitePicturePaths;
    }

    public void setStelSpecialReading(boolean isSpecialReading) {
        this.isStelSpecialReading = isSpecialReading;
    }

    public void setStelValue(float stelValue) {
        mStelValue = stelValue;
    }

    public void setTwaAndStelUnit(String twaAndStelUnit) {
        mTwaAndStelUnit = twaAndStelUnit;
    }

    public void setTwaSpecialReading(boolean isSpecialReading) {
        this.isTwaSpecialReading = isSpecialReading;
    }

    /**
     * Stores the three values and the unit on this object, then rebuilds the list as one reading
     * with the same values. Unlike changeToSensorReadingItemDbModelList, it does not pass the
     * special-reading flags, the reading value and unit, or the chart data to the new reading.
     */
    public void setTwaStelPeakVlue(float twaValue, float stelValue,
                                   float peakValue, String unit) {
        setTwaValue(twaValue);
        setStelValue(stelValue);
        setPeakValue(peakValue);
        setTwaAndStelUnit(unit);

        if (mSensorReadingItemDbModels == null) {
            mSensorReadingItemDbModels = new ArrayList<SensorReading>();
        }
        mSensorReadingItemDbModels.clear();

        SensorReading sensorReadingItemDbModel = new SensorReading();
        sensorReadingItemDbModel.setTwaStelPeakVlue(twaValue, stelValue,
                peakValue, unit);
        sensorReadingItemDbModel.setOtherData("3gpid", "", "");
        mSensorReadingItemDbModels.add(sensorReadingItemDbModel);
    }

    public void setTwaValue(float twaValue) {
        mTwaValue = twaValue;
    }
}
