/*
 * Decodes a 32-bit instrument status word into an alarm type and eight boolean flags. The
 * constructor does all the work. It reads the first four bytes as an unsigned value, takes the low
 * four bits as the alarm type and tests one bit per flag, storing each result through its setter.
 * toString shows the alarm's error message followed by the flag values.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class InstrumentStatus {

    private GasAlarmType alarmStatus;
    private boolean sensorExpired;
    private boolean sensorNotReady;
    private boolean calibrationDue;
    private boolean bumpFail;
    private boolean calibrationFail;
    private boolean calibrationWarning;
    private boolean bumpDueCountDown;
    private boolean calibrationDueCountDown;

    /**
     * Null input or an array shorter than four bytes throws a RuntimeException; bytes after the
     * fourth are ignored.
     */
    public InstrumentStatus(byte[] data) {
        if (data==null || data.length<4){
            throw new RuntimeException("Invalid data when parse InstrumentStatus");
        }
        long status = ByteUtils.readUInt32(data,0,false);
        // The low nibble selects the alarm type and bit 0x10 is not read. For example, status
        // 0x0203 gives alarm value 3 and sets only calibrationFail (0x200).
        alarmStatus = GasAlarmType.fromValue((int) (status & 0xf));
        // The flags take bits 5 through 12, one mask each, in the order of the setter calls below.
        setSensorExpired((status & 0x20) > 0);
        setSensorNotReady((status & 0x40) > 0);
        setCalibrationDue((status & 0x80) > 0);
        setBumpFail((status & 0x100) > 0);
        setCalibrationFail((status & 0x200) > 0);
        setCalibrationWarning((status & 0x400) > 0);
        setBumpDueCountDown((status & 0x800) > 0);
        setCalibrationDueCountDown((status & 0x1000) > 0);
    }

    public void setSensorNotReady(boolean sensorNotReady) {
        this.sensorNotReady = sensorNotReady;
    }

    public void setBumpDueCountDown(boolean bumpDueCountDown) {
        this.bumpDueCountDown = bumpDueCountDown;
    }

    public void setBumpFail(boolean bumpFail) {
        this.bumpFail = bumpFail;
    }

    public void setCalibrationDue(boolean calibrationDue) {
        this.calibrationDue = calibrationDue;
    }

    public void setCalibrationDueCountDown(boolean calibrationDueCountDown) {
        this.calibrationDueCountDown = calibrationDueCountDown;
    }

    public void setCalibrationFail(boolean calibrationFail) {
        this.calibrationFail = calibrationFail;
    }

    public void setCalibrationWarning(boolean calibrationWarning) {
        this.calibrationWarning = calibrationWarning;
    }

    public void setSensorExpired(boolean sensorExpired) {
        this.sensorExpired = sensorExpired;
    }


    @Override
    public String toString() {
        return "{mAlarmStatus=" + alarmStatus.getErrorMessage() +
                ", mIsSensorExpired=" + sensorExpired +
                "" + sensorNotReady +
                ", mIsCalibrationDue=" + calibrationDue +
                ", mIsBumpFail=" + bumpFail +
                ", mIsCalibrationFail=" + calibrationFail +
                "" + calibrationWarning +
                ", mIsBumpDueCountDown=" + bumpDueCountDown +
                ", mIsCalibrationDueCountDown=" + calibrationDueCountDown +
                '}';
    }
}
