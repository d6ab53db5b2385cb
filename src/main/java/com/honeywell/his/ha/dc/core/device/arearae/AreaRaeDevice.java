/*
 * Describes an AreaRae-class device for the BLE layer. It fixes the device class and stores the
 * BLE version and instrument ID strings that other code sets. It builds a LamUpgradeManager for
 * firmware upgrades and turns its model-number string into a product ID through the private
 * DeviceModel table.
 */
package com.honeywell.his.ha.dc.core.device.arearae;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.ota2.LamUpgradeManager;

import java.io.Serializable;

public class AreaRaeDevice extends BaseDevice implements Serializable {
	private String mBLEVersion;
	private String mBLEInstruID;

	{
		// This runs for both constructors, after the BaseDevice constructor, so the class is set
		// even on the no-argument path.
		mDeviceClass = DeviceType.AREA_RAE;
	}

	public AreaRaeDevice() {
		// There is no device name, and mModelNumber keeps whatever BaseDevice gives it.
		super(null);
	}

	public AreaRaeDevice(String deviceName) {
		super(deviceName);
		mDeviceClass = DeviceType.AREA_RAE;
		// An empty model number matches no DeviceModel entry, so getProductId reports PGM2600's ID
		// until a real model string is stored.
		mModelNumber = "";
	}

	@Override
	protected UpgradeController buildUpgradeManager() {
		return new LamUpgradeManager(MCSApplication.getInstance()
				.getApplicationContext(), this);
	}

	public String getBLEInstruID() {
		return mBLEInstruID;
	}

	public String getBLEVersion() {
		return mBLEVersion;
	}

	@Override
	public int getProductId() {
		// The lookup is by exact model name; for example "PGM-2601" yields 86179840, and anything
		// unmatched yields PGM2600's ID.
		return DeviceModel.fromValue(mModelNumber).mInsturmentID;
	}

	@Override
	public boolean supportChart() {
		return true;
	}

	public void setBLEInstruID(String mBLEInstruID) {
		this.mBLEInstruID = mBLEInstruID;
	}

	public void setBLEVersion(String mBLEVersion) {
		this.mBLEVersion = mBLEVersion;
	}

	private static enum DeviceModel implements Serializable {
		PGM2600("PGM-2600", 85983232), PGM2601(
				"PGM-2601", 86179840), PGM2602(
				"PGM-2602", 86245376);

		private String mModelName;
		private int mInsturmentID;

		private DeviceModel(String name, int insturmentID) {
			mModelName = name;
			mInsturmentID = insturmentID;
		}

		// Unknown model names fall back to PGM2600
		public static DeviceModel fromValue(String value) {
			DeviceModel deviceModel;
			DeviceModel[] arrayOfDeviceModel = values();
			int i = arrayOfDeviceModel.length;
			for (int j = 0; j < i; j++) {
				deviceModel = arrayOfDeviceModel[j];
				// A null value never equals a model name, so null also falls through to PGM2600.
				if (deviceModel.mModelName.equals(value)) {
					return deviceModel;
				}
			}

			return PGM2600;
		}
	}
}
