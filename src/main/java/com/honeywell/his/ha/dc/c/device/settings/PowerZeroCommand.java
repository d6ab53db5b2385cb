/*
 * Reads and writes a single on/off power-zero setting and tracks whether the user changed it. A
 * get reply stores the device value both in zeroEnabled and as params[0]. That baseline is what
 * setZeroEnabled, revertItem and getChangedItems compare against. buildFrame(false) encodes the
 * edited value as a one-byte payload for readCommand. A later non-get reply resets changed and
 * moves the baseline to the value just sent.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class PowerZeroCommand extends AbstractCalCommand
{
    private boolean zeroEnabled;

    public PowerZeroCommand()
    {
        this.writeCommand = DeviceCommand.POWER_ZERO_GET;
        this.readCommand = DeviceCommand.POWER_ZERO_SET;

        this.payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean readFlag)
    {
        if (readFlag)
        {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        }
        else
        {
            // The payload is refilled on every build, so it mirrors the current zeroEnabled: 0x01
            // for enabled, 0x00 otherwise.
            this.payload[0] = this.zeroEnabled ? (byte) 0x01 : (byte) 0x00;

            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        // Always returns exactly one item, even when nothing changed; itemTags is cleared and left
        // empty because revertItem does not read it.
        this.items.clear();

        this.itemTags.clear();

        boolean srcMode;

        CalParamItem item = new CalParamItem();

        srcMode = (boolean) this.params.get(0);
        item.setValue(this.zeroEnabled ? "Enable" : "Disable");
        // The unit slot carries the baseline, so the item shows current against original, e.g.
        // Enable next to Disable.
        item.setUnit(srcMode ? "Enable" : "Disable");
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getResources().getString(R.string.cal_param_power_zero_set_tip));

        this.items.add(item);

        return this.items;
    }

    @Override
    public String[] getOptions()
    {
        String[] options = new String[1];

        options[0] = this.zeroEnabled ? "1" : "0";

        return options;
    }

    @Override
    public SensorState parseResponse(byte[] msg)
    {
        byte[] tmp = ByteUtils.subBytes(msg, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand cmd = DeviceCommand.fromValue(tmp, true);

        if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
        {
            this.params.clear();

            byte zeroFlag = ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE);
            boolean curZeroEnabled = zeroFlag == 0x01;

            this.zeroEnabled = curZeroEnabled;
            this.params.add(curZeroEnabled);

            ByteUtils.byteAt(msg, CommandFrame.TAIL_SIZE);

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            this.changed = false;

            this.params.clear();
            this.params.add(this.zeroEnabled);

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int selected)
    {
        // selected is ignored; the one setting is restored from the baseline, which also sets
        // changed back to false.
        this.setZeroEnabled((boolean) this.params.get(0));
    }

    @Override
    public void setOptions(String[] options)
    {
        try
        {
            // "1" enables and any other number, such as "0" or "2", disables. A non-numeric or
            // missing entry throws, and the exception is swallowed, leaving the setting as it was.
            this.setZeroEnabled(Integer.parseInt(options[0]) == 1);
        }
        catch (Exception e)
        {
            // do nothing.
        }
    }

    public boolean getZeroEnabled()
    {
        return this.zeroEnabled;
    }

    public void setZeroEnabled(boolean flag)
    {
        // Needs params[0] from a parsed reply; changed stays true only while the value differs
        // from that baseline.
        this.zeroEnabled = flag;

        boolean srcFlag = (boolean) this.params.get(0);

        this.changed = this.zeroEnabled != srcFlag;
    }
}
