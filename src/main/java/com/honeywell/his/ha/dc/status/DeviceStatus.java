/*
 * Decodes a device status word into an alarm type and a set of boolean flags. The constructor
 * reads a long from the start of the array and masks single bits out of it. The results are kept
 * in fields that only toString reports.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class DeviceStatus {
	 private boolean isCharging;
	 private boolean isChargingFault;
	 private boolean isBatteryCritical;
	 private boolean isDatalogLost;
	 private boolean isVibratorFail;
	 
	 // Status bits that are only reported, named by their bit position
	 private boolean flagBit7;
	 private boolean flagBit10;
	 private boolean flagBit11;
	 private boolean flagBit12;
	 private boolean flagBit13;
	 
	 private GasAlarmType alarmStatus;
	 
	 public DeviceStatus (byte[] b)
	 {
		 // A null array or one with fewer than 4 bytes throws a RuntimeException whose message
		 // names SensorStatus.
		 if (b == null || b.length < 4)
			 throw new RuntimeException ("Invalid data when parse SensorStatus");
		 long value = ByteUtils.readLong (b, 0, false);
		 // Bits 0 to 3 give the alarm type, and bit 4 is not read. For example, a value of 0x0123
		 // gives alarm type 3 with charging and battery-critical set, since 0x20 and 0x100 are
		 // present.
		 alarmStatus = GasAlarmType.fromValue((int)value&0xF);
		 setCharging ((value&0x20) > 0);
		 setChargingFault ((value&0x40) > 0);
		 setFlagBit7 ((value&0x80) > 0);
		 setBatteryCritical ((value&0x100) > 0);
		 setDatalogLost ((value&0x200) > 0);
		 setFlagBit10 ((value&0x400) > 0);
		 setFlagBit11 ((value&0x800) > 0);
		 setFlagBit12 ((value&0x1000) > 0);
		 setFlagBit13 ((value&0x2000) > 0);
		 setVibratorFail ((value&0x4000) > 0);
	 }
	public void setFlagBit12 (boolean flagBit12) {
		this.flagBit12 = flagBit12;
	}
	public void setFlagBit13 (boolean flagBit13) {
		this.flagBit13 = flagBit13;
	}
	public void setVibratorFail (boolean vibratorFail) {
		this.isVibratorFail = vibratorFail;
	}
	public void setFlagBit11 (boolean flagBit11) {
		this.flagBit11 = flagBit11;
	}
	public void setFlagBit10 (boolean flagBit10) {
		this.flagBit10 = flagBit10;
	}
	public void setBatteryCritical (boolean isBatteryCritical) {
		this.isBatteryCritical = isBatteryCritical;
	}
	public void setFlagBit7 (boolean flagBit7) {
		this.flagBit7 = flagBit7;
	}
	public void setCharging (boolean isCharging) {
		this.isCharging = isCharging;
	}
	public void setChargingFault (boolean isChargingFault) {
		this.isChargingFault = isChargingFault;
	}
	public void setDatalogLost (boolean isDatalogLost) {
		this.isDatalogLost = isDatalogLost;
	}
	@Override
	public String toString() {
		// The flags named by bit position are appended without labels, so only their place in the
		// string identifies them.
		return "{mAlarmStatus="+alarmStatus.getErrorMessage()+", mIsCharging="+isCharging+", mIsChargingFault="+isChargingFault+	flagBit7+
				", mIsBatteryCritical="+isBatteryCritical+", mIsDatalogLost="+isDatalogLost +	flagBit10+	flagBit11+	flagBit12+	flagBit13+
				", vibratorFail="+isVibratorFail+"}";
	}
}
