/*
 * Mutable bean describing one sensor. It holds identity (a byte index, an int id, name, serial and
 * type), calibration and bump-test dates and intervals, span values, alarm thresholds, over-range
 * and conversion factor, gas lists, and active, locked and enabled flags. Readings and dates are
 * kept as already formatted strings, so no parsing or unit handling happens here. Each field
 * starts at its Java default (0, false or null) until its setter runs, and toString renders most
 * fields for logging.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import java.util.List;

public class SensorDetailInfo {
  /**
   * Kept as a byte beside the int sensorId; the two are set independently and nothing here ties
   * them together.
   */
  private byte sensorIndex;
  private int sensorId;
  private String sensorName;
  private String sensorSerial;
  /**
   * Dates and intervals are stored exactly as passed, with no format check.
   */
  private String calibrationDate;
  private String calInterval;
  private String bumpTestDate;
  private String bumpTestInterval;
  private String span;
  private String span2;
  private String sensorUnit;
  /**
   * Thresholds are text, so any numeric comparison is left to callers.
   */
  private String lowAlarm;
  private String highAlarm;
  private String lowLowAlarm;
  private String stelAlarm;
  private String twaAlarm;
  private String overRange;
  /**
   * Written by setConversionFactor and read only by toString, which prints it under the label mCF.
   */
  private String conversionFactor;

  /**
   * Independent flags; no rule here links active, locked and enabled.
   */
  private boolean active;
  private boolean locked;
  private String sensorType;
  /**
   * Setters store the caller's list and getters return that same reference, so a change made
   * through either side shows on both.
   */
  private List<String> calibrationGases;
  private List<String> measureGases;
  private boolean enabled;

  public void setConversionFactor(String conversionFactor) {
    this.conversionFactor = conversionFactor;
  }

  public void setCalInterval(String calInterval) {
    this.calInterval = calInterval;
  }

  public void setCalibrationDate(String calibrationDate) {
    this.calibrationDate = calibrationDate;
  }

  public void setCalibrationGases(List<String> calibrationGases) {
    this.calibrationGases = calibrationGases;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setHighAlarm(String highAlarm) {
    this.highAlarm = highAlarm;
  }

  public void setLowAlarm(String lowAlarm) {
    this.lowAlarm = lowAlarm;
  }

  public void setLowLowAlarm(String lowLowAlarm) {
    this.lowLowAlarm = lowLowAlarm;
  }

  public void setMeasureGases(List<String> measureGases) {
    this.measureGases = measureGases;
  }

  public void setOverRange(String overRange) {
    this.overRange = overRange;
  }

  public void setStelAlarm(String stelAlarm) {
    this.stelAlarm = stelAlarm;
  }

  public void setSensorId(int sensorId) {
    this.sensorId = sensorId;
  }

  public void setSensorIndex(byte sensorIndex) {
    this.sensorIndex = sensorIndex;
  }

  public void setSensorName(String sensorName) {
    this.sensorName = sensorName;
  }

  public void setSensorSerial(String sensorSerial) {
    this.sensorSerial = sensorSerial;
  }

  public void setSensorUnit(String sensorUnit) {
    this.sensorUnit = sensorUnit;
  }

  public void setSpan(String span) {
    this.span = span;
  }

  public void setSpan2(String span2) {
    this.span2 = span2;
  }

  public void setTwaAlarm(String twaAlarm) {
    this.twaAlarm = twaAlarm;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public String getSensorType() {
    return sensorType;
  }

  public String getBumpTestDate() {
    return bumpTestDate;
  }

  public String getBumpTestInterval() {
    return bumpTestInterval;
  }

  public String getCalInterval() {
    return calInterval;
  }

  public String getCalibrationDate() {
    return calibrationDate;
  }

  public List<String> getCalibrationGases() {
    return calibrationGases;
  }

  public String getHighAlarm() {
    return highAlarm;
  }

  public String getLowAlarm() {
    return lowAlarm;
  }

  public String getLowLowAlarm() {
    return lowLowAlarm;
  }

  public List<String> getMeasureGases() {
    return measureGases;
  }

  public String getOverRange() {
    return overRange;
  }

  public String getStelAlarm() {
    return stelAlarm;
  }

  public int getSensorId() {
    return sensorId;
  }

  public byte getSensorIndex() {
    return sensorIndex;
  }

  public String getSensorName() {
    return sensorName;
  }

  public String getSensorSerial() {
    return sensorSerial;
  }

  public String getSensorUnit() {
    return sensorUnit;
  }

  public String getSpan() {
    return span;
  }

  public String getSpan2() {
    return span2;
  }

  public String getTwaAlarm() {
    return twaAlarm;
  }

  @Override
  public String toString() {
    // Labels differ from the field names (mSensorSN for sensorSerial, mCF for conversionFactor),
    // and active, locked, enabled and sensorType are left out. String fields are wrapped in single
    // quotes, so a null name prints as mSensorName='null'. Lists print through their own toString,
    // so a two-element list prints as [x, y].
    return "SensorDetailInfo{" +
        "mSensorIndex=" + sensorIndex +
        ", mSensorID=" + sensorId +
        ", mSensorName='" + sensorName + '\'' +
        ", mSensorUnit='" + sensorUnit + '\'' +
        ", mSensorSN='" + sensorSerial + '\'' +
        ", mCalibrationDate='" + calibrationDate + '\'' +
        ", mCalInterval='" + calInterval + '\'' +
        ", mBumpTestDate='" + bumpTestDate + '\'' +
        ", mBumpTestInterval='" + bumpTestInterval + '\'' +
        ", mSpan='" + span + '\'' +
        ", mSpan2='" + span2 + '\'' +
        ", mLowAlarm='" + lowAlarm + '\'' +
        ", mHighAlarm='" + highAlarm + '\'' +
        ", mLowlowAlarm='" + lowLowAlarm + '\'' +
        ", mSTELAlarm='" + stelAlarm + '\'' +
        ", mTWAAlarm='" + twaAlarm + '\'' +
        ", mOverRange='" + overRange + '\'' +
        ", mCalibrationGas=" + calibrationGases +
        ", mMeasureGas=" + measureGases +
        ", mCF='" + conversionFactor + '\'' +
        '}';
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isActive() {
    return active;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setSensorType(String sensorType) {
    this.sensorType = sensorType;
  }

  public void setBumpTestDate(String bumpTestDate) {
    this.bumpTestDate = bumpTestDate;
  }

  public void setBumpTestInterval(String bumpTestInterval) {
    this.bumpTestInterval = bumpTestInterval;
  }

}
