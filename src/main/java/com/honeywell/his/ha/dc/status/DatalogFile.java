/*
 * Holds the records that RecordParser.parseRecords decodes from one device's datalog bytes.
 */
package com.honeywell.his.ha.dc.status;

import com.honeywell.his.ha.dc.device.data.DeviceRecords;

public class DatalogFile extends DeviceRecords{
	private static final long serialVersionUID = 12345678995L;

	public DatalogFile() {
		super();
	}

}
