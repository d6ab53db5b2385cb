package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.util.ByteUtils;

/**
 * Six option flags decoded from one stored value. The trailing comment on each field gives its bit
 * mask.
 */
public class InstrumentOption {
	private boolean confidenceBeep; //0x01
	private boolean forceCal; //0x02
	private boolean forceBump;//0x04
	private boolean calLock;//0x08
	private boolean latchingAlarms;//0x10
	private boolean intelliflash;//0x20

	/**
	 * Fewer than 4 bytes, or null, throws instead of yielding all flags false.
	 */
	public InstrumentOption(byte[] data){
		if(data == null || data.length < 4){
			throw new RuntimeException("Invalid data when parse InstrumentOption");
		}

		// Each flag is one bit of the value read from offset 0. For example, a value of 0x0A sets
		// forceCal (0x02) and calLock (0x08) and clears the other four.
		long value = ByteUtils.readLong(data, 0, false);
		this.setConfidenceBeep((value & 1) > 0);
		this.setForceCal((value & 2) > 0);
		this.setForceBump((value & 4) > 0);
		this.setCalLock((value & 8) > 0);
		this.setLatchingAlarms((value & 0x10) > 0);
		this.setIntelliflash((value & 0x20) > 0);
	}
	/**
	 * @param calLock the calLock to set
	 */
	public void setCalLock(boolean calLock) {
		this.calLock = calLock;
	}
	/**
	 * @param confidenceBeep the confidenceBeep to set
	 */
	public void setConfidenceBeep(boolean confidenceBeep) {
		this.confidenceBeep = confidenceBeep;
	}
	/**
	 * @param forceBump the forceBump to set
	 */
	public void setForceBump(boolean forceBump) {
		this.forceBump = forceBump;
	}
	/**
	 * @param forceCal the forceCal to set
	 */
	public void setForceCal(boolean forceCal) {
		this.forceCal = forceCal;
	}
	/**
	 * @param intelliflash the intelliflash to set
	 */
	public void setIntelliflash(boolean intelliflash) {
		this.intelliflash = intelliflash;
	}
	/**
	 * @param latchingAlarms the latchingAlarms to set
	 */
	public void setLatchingAlarms(boolean latchingAlarms) {
		this.latchingAlarms = latchingAlarms;
	}
	/**
	 * The keys printed here differ from the field names, so anything parsing this text must use
	 * these keys.
	 */
	@Override
	public String toString() {
		return "{mIsConfidenceBeep=" + confidenceBeep 
				+ ", mIsForceCal=" + forceCal
				+ ", mIsForceBump=" + forceBump
				+ ", mIsCalLock=" + calLock 
				+ ", mIsLatchingAlarms=" + latchingAlarms
				+ ", mIsIntelliiflash=" + intelliflash
				+ "}";
	}

}
