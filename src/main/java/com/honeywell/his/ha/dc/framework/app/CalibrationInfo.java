/*
 * Read-only per-sensor calibration entry: display name, result, gas name and concentration,
 * readings before and after, bracketed unit and two flags.
 */
package com.honeywell.his.ha.dc.framework.app;

public interface CalibrationInfo {
    public String getmSensorDisPlayName();

    public String getCalibrationResult();

    public String getmConc();

    public String getmGasName();

    public String getmBeforeCal();

    public String getmAfterCal();

    public String getUnitWithBracket();

    public boolean isPhysicalSensor();

    boolean isRequestMatchPerformed();
}
