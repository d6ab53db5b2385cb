/*
 * Binds the multi-calibration get and set codes to BitmaskSetting and decides its changed flag.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.BitmaskSetting;

public class MultiCalibrationSetting extends BitmaskSetting {

    public MultiCalibrationSetting() {
        super(CommandCode.SENSOR_MULTI_CALIBRATION_GET, CommandCode.SENSOR_MULTI_CALIBRATION_SET);
    }

    @Override
    public int parseCmdIndex(byte[] bytes) {
        return CommandCode.fromValue(bytes, true).getCmdIndex();
    }

    @Override
    protected void onSelectionChanged() {
        // changed is true only when the mask built from the current selection differs from the
        // device byte in params[0].
        byte mask = toBitmask();
        if (((Byte) params.get(0)).byteValue() != mask) {
            changed = true;
        } else {
            changed = false;
        }
    }

}
