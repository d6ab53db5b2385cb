/*
 * Reads and writes a one-byte security status whose bits hold an enabled flag, a security switch
 * and a lock switch. A get reply splits the byte into the three fields and stores them, in that
 * order, as params[0..2], the baseline for change tracking. Only security and lock have setters,
 * and changed compares just those two. getChangedItems builds one item and one matching itemTags
 * entry per differing switch, and revertItem restores a switch by that position. buildFrame(false)
 * packs the switches into the payload byte for readCommand.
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
import com.honeywell.his.ha.dc.util.Log;

import java.util.List;

public class SecurityFlagCommand extends AbstractCalCommand
{
    /**
     * Decoded from bit 0 and republished in params, but never written back: buildFrame sets bit 0
     * whatever this holds.
     */
    private boolean enabled;
    private boolean lockOn;
    private boolean securityOn;

    public SecurityFlagCommand()
    {
        this.writeCommand = DeviceCommand.CS_GET_SEC_FLAG;
        this.readCommand = DeviceCommand.SECURITY_FLAG_SET;

        this.payload = new byte[1];
    }

    private void updateChanged()
    {
        boolean srcSecOn = (boolean) this.params.get(1);
        boolean srcLock = (boolean) this.params.get(2);

        // True when either switch differs from its baseline; params[0] plays no part.
        this.changed = !((this.securityOn == srcSecOn) && (this.lockOn == srcLock));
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
            // bit 0 is always set, bit 1 is security, bit 2 is lock
            this.payload[0] = 0;
            this.payload[0] |= 0x01;

            // With security on and lock off, the byte is 0x01 | 0x02 = 0x03.
            if (this.securityOn)
            {
                this.payload[0] |= 0x02;
            }

            if (this.lockOn)
            {
                this.payload[0] |= 0x04;
            }

            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        this.items.clear();

        this.itemTags.clear();

        Object[] curItem;
        boolean srcSecOn = (boolean) this.params.get(1);
        boolean srcLock = (boolean) this.params.get(2);

        // The item shows current text as value and original text as unit. Its tag holds type 0 and
        // the original boolean so revertItem can restore it.
        if (this.securityOn != srcSecOn)
        {
            CalParamItem item = new CalParamItem();

            item.setValue(MCSApplication.getInstance().getString(this.securityOn ? R.string.combobox_text_enable : R.string.combobox_text_disable));
            item.setUnit(MCSApplication.getInstance().getString(srcSecOn ? R.string.combobox_text_enable : R.string.combobox_text_disable));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.cal_param_security_switch_tip));

            this.items.add(item);

            curItem = new Object[2];

            curItem[0] = 0;
            curItem[1] = srcSecOn;

            this.itemTags.add(curItem);
        }

        // Lock uses type 1; if only lock differs it becomes item 0 and tag 0, so tags are matched
        // by position, not by type.
        if (this.lockOn != srcLock)
        {
            CalParamItem item = new CalParamItem();

            item.setValue(MCSApplication.getInstance().getString(this.lockOn ? R.string.combobox_text_enable : R.string.combobox_text_disable));
            item.setUnit(MCSApplication.getInstance().getString(srcLock ? R.string.combobox_text_enable : R.string.combobox_text_disable));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.cal_param_security_lock_tip));

            this.items.add(item);

            curItem = new Object[2];

            curItem[0] = 1;
            curItem[1] = srcLock;

            this.itemTags.add(curItem);
        }

        return this.items;
    }

    @Override
    public SensorState parseResponse(byte[] msg)
    {
        // Every reply is written to the log as hex at error level before parsing.
        Log.log(Log.LogLevel.ERROR, "kkkk", "parseCMD: " + ByteUtils.toHexString(msg));

        byte[] tmp = ByteUtils.subBytes(msg, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand cmd = DeviceCommand.fromValue(tmp, true);

        if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
        {
            this.params.clear();

            // For example, status 0x05 gives enabled true, security false and lock true; higher
            // bits are ignored.
            byte status = msg[CommandFrame.TAIL_SIZE];
            boolean curEnabled = (status & 0x01) > 0;
            boolean curSecOn = (status & 0x02) > 0;
            boolean curLock = (status & 0x04) > 0;

            this.enabled = curEnabled;
            this.securityOn = curSecOn;
            this.lockOn = curLock;

            this.params.add(this.enabled);
            this.params.add(this.securityOn);
            this.params.add(this.lockOn);

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            // Any non-get reply counts as the set acknowledgement: the held values become the new
            // baseline, and changed is reset.
            this.changed = false;

            this.params.clear();
            this.params.add(this.enabled);
            this.params.add(this.securityOn);
            this.params.add(this.lockOn);

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int selected)
    {
        // selected indexes the itemTags built by the latest getChangedItems, and the setter called
        // also recomputes changed.
        Object[] srcItem = this.itemTags.get(selected);
        int itemType = (int) srcItem[0];

        switch (itemType)
        {
            case 0:
            {
                setSecurityOn((boolean) srcItem[1]);
                break;
            }

            case 1:
            {
                setLockOn((boolean) srcItem[1]);
                break;
            }
        }
    }

    public boolean getSecurityOn()
    {
        return this.securityOn;
    }

    public boolean getLockOn()
    {
        return this.lockOn;
    }

    /**
     * Both setters need params filled by a parsed reply, since updateChanged reads params[1] and
     * params[2].
     */
    public void setSecurityOn(boolean flag)
    {
        this.securityOn = flag;

        this.updateChanged();
    }

    public void setLockOn(boolean flag)
    {
        this.lockOn = flag;

        this.updateChanged();
    }
}
