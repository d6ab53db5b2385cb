/*
 * Describes one instrument kind on top of BaseDevice. Both constructors tag it with
 * DeviceType.MICRO_RAE, and it reports chart support. For firmware upgrades it supplies a
 * LamUpgradeManager bound to the application instance and to itself. Its product id comes from a
 * private enum that maps the stored model number to a numeric instrument id.
 */
package com.honeywell.his.ha.dc.instrument;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.upgrade.manager.LamUpgradeManager;

import java.io.Serializable;

public class MicroRaeInstrument extends BaseDevice implements Serializable {

    @Override
    protected UpgradeController buildUpgradeManager() {
        return new LamUpgradeManager(MCSApplication.getInstance(), this);
    }

    @Override
    public int getProductId() {
        // Every ModelId name is empty, so an empty mModelNumber matches the first constant,
        // PGM2600, and gives 0x05200000. Any other string, or null (String.equals returns false
        // for it), falls through to that same default.
        return ModelId.fromValue(mModelNumber).mInsturmentID;
    }

    public MicroRaeInstrument() {
        super(null);
        mDeviceClass = DeviceType.MICRO_RAE;
    }

    public MicroRaeInstrument(String name) {
        super(name);
        mDeviceClass = DeviceType.MICRO_RAE;
        mModelNumber = "";
    }

    @Override
    public boolean supportChart() {
        return true;
    }

    private enum ModelId implements Serializable {
        PGM2600("", 0x05200000),
        PGM2601("", 0x05230000),
        PGM2602("", 0x05240000),
        PGM2603("", 0x05250000),
        PGM2680("", 0x05210000),
        PGM2681("", 0x05220000);

        private String mModelName;
        private int mInsturmentID;

        ModelId(String modelName, int modelId) {
            this.mModelName = modelName;
            this.mInsturmentID = modelId;
        }

        public static ModelId fromValue(String name) {
            for (ModelId model : ModelId.values()) {
                if (model.mModelName.equals(name)) {
                    return model;
                }
            }
            // Default value
            return ModelId.PGM2600;
        }
    }
}
