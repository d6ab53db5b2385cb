/*
 * Reads and writes a pump speed setting held in two bytes, speedLevel and speedLevel2. Only
 * speedLevel goes into params as the baseline, is offered as an option through PumpOption keys and
 * is compared to set changed. speedLevel2 is kept from the last GET response and sent back as
 * read. Any response with another command index counts as the write acknowledgement and makes the
 * current speedLevel the baseline.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.j.settings.PumpOption;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class PumpSpeedCommand extends AbstractCalCommand {
    private byte speedLevel;
    private byte speedLevel2;

    public PumpSpeedCommand() {
        this.writeCommand = DeviceCommand.PUMP_SPEED_GET;
        this.readCommand = DeviceCommand.PUMP_SPEED_SET;
        this.payload = new byte[2];
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        byte[] devCmd = ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        if (DeviceCommand.fromValue(devCmd, true).getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            this.speedLevel = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE);
            // speedLevel2 is not put into params, and no method here changes it after this read.
            this.speedLevel2 = ByteUtils.getByte(data, CommandFrame.TAIL_SIZE + 1);
            this.params.add(this.speedLevel);

            this.state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;
            this.params.clear();
            this.params.add(this.speedLevel);
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public CommandFrame buildFrame(boolean isGetParamsReq) {
        CommandFrame frame;
        if (isGetParamsReq) {
            frame = new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            this.payload[0] = this.speedLevel;
            this.payload[1] = this.speedLevel2;
            frame = new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }

        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        this.items.clear();
        this.itemTags.clear();

        // The item is added even when speedLevel equals the baseline. Level 0 shows the
        // option_nosmoke text and any other level shows the option_smoke text, for both the new
        // and the old value.
        byte oldValue = (Byte) this.params.get(0);
        CalParamItem item = new CalParamItem();
        item.setValue(this.speedLevel == 0 ? MCSApplication.getInstance().getString(R.string.option_nosmoke) : MCSApplication.getInstance().getString(R.string.option_smoke));
        item.setUnit(oldValue == 0 ? MCSApplication.getInstance().getString(R.string.option_nosmoke) : MCSApplication.getInstance().getString(R.string.option_smoke));
        item.setText(MCSApplication.getInstance().getString(R.string.calibrate_selection));
        item.setEnabled(false);
        this.items.add(item);

        return this.items;
    }

    @Override
    public String[] getOptions() {
        // PumpOption.fromValue maps the byte to its option key, and the result is a one-entry
        // array.
        return new String[]{PumpOption.fromValue(this.speedLevel).getKey()};
    }

    @Override
    public void setOptions(String[] options) {
        try {

            // Maps the key back to its byte. A failing lookup or an empty array is swallowed and
            // leaves the level unchanged.
            this.setSpeedLevel(PumpOption.fromKey(options[0]).getByteValue());
        } catch (Exception e) {
        }
    }

    @Override
    public void revertItem(int index) {
        byte oldValue = (Byte) this.params.get(0);
        this.setSpeedLevel(oldValue);
    }

    public byte getSpeedLevel() {
        return this.speedLevel;
    }

    public void setSpeedLevel(byte optStatus) {
        this.speedLevel = optStatus;
        byte oldValue = (Byte) this.params.get(0);
        // Needs a prior GET response for the baseline at params index 0.
        this.changed = this.speedLevel != oldValue;
    }

}
