package com.honeywell.his.ha.dc.c.d.n.model;

import java.io.Serializable;

/**
 * Class representing a single reading from a sensor.
 */
public class SensorReading implements Serializable {
    /**
     * The reading value in the units of the sensor.
     */
    private float mReadingValue;
    /**
     * TWA reading value
     */
    private float mTwaValue;
    /**
     * Stays false unless the eight-argument constructor or setTwaSpecialReading changes it;
     * setTwaStelPeakVlue leaves it alone.
     */
    private boolean isTwaSpecialReading = false;
    /**
     * STEL reading value
     */
    private float mStelValue;
    private boolean isStelSpecialReading = false;
    /**
     * Peak reading value
     */
    private float mPeakValue;
    private boolean isPeakSpecialReading = false;

    /**
     * The name of the sensor taking the reading.
     */
    private String mSensorName;
    /**
     * Kept until setLineType or setOtherData replaces it.
     */
    private String mLineType = "3gpid";
    /**
     * Starts empty rather than null, so getLeftStr returns "" until a setter passes something
     * else, null included.
     */
    private String mLeftStr = "";
    /**
     * Starts empty rather than null, so getRightStr returns "" until a setter passes something
     * else.
     */
    private String mRightStr = "";
    /**
     * The unit definition for the reading value
     */
    private String mReadingUnit = "";
    /**
     * The unit definition for twa,stel and peak reading value
     */
    private String mTwaAndStelUnit;
    /**
     * The level of the reading with regard to alarm levels. 0 is a normal reading - no alarm.
     */
    private int mReadingLevel = 0;
    /**
     * The amount of decimal places to display.
     */
    private int mDecimalNumber;
    /**
     * False unless setOxy changes it.
     */
    private boolean isOxy = false;

    /**
     * Null unless the eight-argument constructor or setLineChartData supplies it.
     */
    private LineChartData mLineChartData;

    /**
     * Default empty constructor
     */
    public SensorReading() {
    }

    /**
     * Sets only the TWA, STEL and peak values, their flags, unit and chart; the reading value,
     * level and name keep their defaults of 0, 0 and null.
     */
    public SensorReading(float twaValue, boolean twaSpecial, float stelValue, boolean stelSpecial,
                         float peakValue, boolean peakSpecial, String twaAndStelUnit,
                         LineChartData lineChartData) {
        mTwaValue = twaValue;
        isTwaSpecialReading = twaSpecial;
        mStelValue = stelValue;
        isStelSpecialReading = stelSpecial;
        mPeakValue = peakValue;
        isPeakSpecialReading = peakSpecial;
        mTwaAndStelUnit = twaAndStelUnit;
        mLineChartData = lineChartData;
    }

    /**
     * True only when the value is exactly -1.0F; float equality is exact, so -0.99F or NaN gives
     * false.
     */
    public static boolean isInitReading(float value) {
        return value == -1.0F;
    }

    /**
     * Getter for the decimal place number
     *
     * @return the integer decimal place number
     */
    public int getDecimalNumber() {
        return mDecimalNumber;
    }

    /**
     * Get the left string
     *
     * @return the left part
     */
    public String getLeftStr() {
        return mLeftStr;
    }

    /**
     * Get the chart data structure
     *
     * @return the chart structure
     */
    public LineChartData getLineChartData() {
        return mLineChartData;
    }

    /**
     * Getter for the line type, default to 3gpid
     *
     * @return the line type
     */
    public String getLineType() {
        return mLineType;
    }

    /**
     * Getter for the sensor's peak reading value
     *
     * @return the peak value
     */
    public float getPeakValue() {
        return mPeakValue;
    }

    /**
     * Getter for getting the reading level. Zero is the default level which means no alarm.
     *
     * @return the reading level
     */
    public int getReadingLevel() {
        return mReadingLevel;
    }

    /**
     * Getter for the reading's units.
     */
    public String getReadingUnit() {
        return mReadingUnit;
    }

    /**
     * Getter for the sensor's reading value
     *
     * @return the reading value
     */
    public float getReadingValue() {
        return mReadingValue;
    }

    /**
     * Getter for the string at the right part
     *
     * @return the string
     */
    public String getRightStr() {
        return mRightStr;
    }

    /**
     * Getter for the name of the sensor creating this reading.
     *
     * @return the string
     */
    public String getSensorName() {
        return mSensorName;
    }

    /**
     * Getter for the sensor's stel value
     *
     * @return the stel value
     */
    public float getStelValue() {
        return mStelValue;
    }

    public String getTwaAndStelUnit() {
        return mTwaAndStelUnit;
    }

    /**
     * Getter for the sensor's twa value
     *
     * @return the twa value
     */
    public float getTwaValue() {
        return mTwaValue;
    }

    /**
     * Any nonzero level counts as an alarm, negative levels included.
     */
    public boolean hasAlarm() {
        return (mReadingLevel != 0);
    }

    public boolean isOxy() {
        return isOxy;
    }

    public boolean isPeakSpecialReading() {
        return isPeakSpecialReading;
    }

    public boolean isStelSpecialReading() {
        return isStelSpecialReading;
    }

    public boolean isTwaSpecialReading() {
        return isTwaSpecialReading;
    }

    // --------------------- Setters

    /**
     * Setter for the decimal length
     */
    public void setDecimalNumber(int decimalLength) {
        // Stored as given, with no range check; a negative count is kept too.
        this.mDecimalNumber = decimalLength;
    }

    /**
     * Setter for the left string
     *
     * @param name the left string
     */
    public void setLeftStr(String name) {
        this.mLeftStr = name;
    }

    /**
     * Setter for the chart data
     *
     * @param chartData the draw data
     */
    public void setLineChartData(LineChartData chartData) {
        this.mLineChartData = chartData;
    }

    public void setLineType(String type) {
        mLineType = type;
    }

    /**
     * Replaces all three strings together; a null argument overrides the non-null defaults.
     */
    public void setOtherData(String type, String left, String right) {
        mLineType = type;
        mLeftStr = left;
        mRightStr = right;
    }

    public void setOxy(boolean oxy) {
        isOxy = oxy;
    }

    public void setPeakSpecialReading(boolean special) {
        isPeakSpecialReading = special;
    }

    /**
     * Setter for the sensor's peak reading value.
     *
     * @param peakValue the peak value
     */
    public void setPeakValue(float peakValue) {
        this.mPeakValue = peakValue;
    }

    public void setReadingLevel(int readingLevel) {
        mReadingLevel = readingLevel;
    }

    public void setReadingUnit(String readingUnit) {
        mReadingUnit = readingUnit;
    }

    /**
     * Setter for the sensor's reading value
     *
     * @param readingValue the value
     */
    public void setReadingValue(float readingValue) {
        this.mReadingValue = readingValue;
    }

    public void setRightStr(String string) {
        mRightStr = string;
    }

    /**
     * Setter for the name of the sensor creating this reading.
     *
     * @param sensorName the name
     */
    public void setSensorName(String sensorName) {
        mSensorName = sensorName;
    }

    public void setStelSpecialReading(boolean special) {
        isStelSpecialReading = special;
    }

    /**
     * Setter for the sensor's stel reading value.
     *
     * @param stelValue the stel value
     */
    public void setStelValue(float stelValue) {
        this.mStelValue = stelValue;
    }

    public void setTwaAndStelUnit(String twaAndStelUnit) {
        mTwaAndStelUnit = twaAndStelUnit;
    }

    public void setTwaSpecialReading(boolean special) {
        isTwaSpecialReading = special;
    }

    /**
     * Setter for the sensor's twa, stel and peak reading values and their unit.
     *
     * @param twaValue the twa value
     */
    public void setTwaStelPeakVlue(float twaValue, float stelValue, float peakValue, String unit) {
        // Overwrites all three values and the shared unit; the three special flags keep their
        // current values.
        setTwaValue(twaValue);
        setStelValue(stelValue);
        setPeakValue(peakValue);
        setTwaAndStelUnit(unit);
    }

    /**
     * Setter for the sensor's twa value
     *
     * @param twaValue the value
     */
    public void setTwaValue(float twaValue) {
        this.mTwaValue = twaValue;
    }
}
