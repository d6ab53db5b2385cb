/*
 * Decodes a sensor status word into a display unit, a gas type and three boolean flags, all read
 * from one long taken from the start of the array. Both enums are looked up by a linear search on
 * their numeric value, with UNKNOWN as the fallback.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class SensorStatus {
	 public enum UnitType
	 {
		 PPM(0,""), MG_EACH_M3(1,""), UMOL_EACH_MOL(2,""), VOL(3,""),
		 /**
		  * The three-bit unit field cannot produce UNKNOWN's value of 0xFFFF, so UNKNOWN is
		  * reached only by fallback, as it is for values 5 to 7.
		  */
		 LEL(4,""), UNKNOWN(0xFFFF, "Unknown") ;
		 private int mValue;
		 private String mUnitName;
		 UnitType (int value, String status)
		 {
			 mValue = value;
			 mUnitName = status;
		 }

		 public static UnitType fromValue(int value)
		 {
			UnitType[] paras = values();
			for (int i=0; i < paras.length; i++)
			{
				if (paras[i].getValue() == value)
				{
					return paras[i];
				}
			}
			return UNKNOWN;
		 }
		 public String getUnitName()
		 {
			 return mUnitName;
		 }
		 public int getValue()
		 {
			 return this.mValue;
		 }
	 }
	 
	 public enum GasType
	 {
		 CO(0,""), H2S(1,""), O2(2,""),
		 LEL(3,""), SO2(4, ""),
		 UNKNOWN (0xFFFF, "Unknown");
		 
		 private int mValue;
		 private String mSensorName;
		 GasType (int value, String name)
		 {
			 mValue = value;
			 mSensorName = name;
		 }
		 public static GasType fromValue (int value)
		 {
			 GasType[] paras = values();
			 for (int i=0; i < paras.length; i++)
			 {
				 if (paras[i].getValue() == value)
					 return paras[i];
			 }
			 
			 return UNKNOWN;
		 }
		 
		 public String getSensorName()
		 {
			 return this.mSensorName;
		 }
		 
		 public int getValue()
		 {
			 return this.mValue;
		 }
	 }
	 
	 private boolean sensorDisabled;
	 private boolean autoZero;
	 private boolean decimal;
	 private UnitType displayUnit;
	 private GasType gasType;
	 public SensorStatus (byte[] b)
	 {
		 if (b == null || b.length < 4)
			 throw new RuntimeException ("Invalid data when parse SensorStatus");
		 long value = ByteUtils.readLong (b, 0, false);
		 setSensorDisabled ((value&0x20) > 0);
		 setAutoZero ((value&0x40) > 0);
		 setDecimal ((value&0x80) > 0);
		 // Bits 0 to 2 select the unit and bits 8 to 15 the gas type, while bits 3 and 4 are not
		 // read. For example, 0x0344 gives unit LEL (4), auto zero set by 0x40, and gas type 3,
		 // also LEL. A gas byte above 4 maps to UNKNOWN.
		 displayUnit = UnitType.fromValue((int)(value&0x07));
		 gasType = GasType.fromValue((int) ((value&0xFF00) >> 8));
	 }
	public void setAutoZero (boolean autoZero) {
		this.autoZero = autoZero;
	}
	public void setDecimal (boolean decimal) {
		this.decimal = decimal;
	}
	public void setSensorDisabled (boolean sensorDisabled) {
		this.sensorDisabled = sensorDisabled;
	}

	@Override
	public String toString() {
		return "{mIsSensorDisabled="+sensorDisabled+", mIsAutoZero="+autoZero+", mIsDecimal="+decimal +
				", mDisplayUnit="+displayUnit.getUnitName()+""+gasType.getSensorName()+"}";
	}
}
