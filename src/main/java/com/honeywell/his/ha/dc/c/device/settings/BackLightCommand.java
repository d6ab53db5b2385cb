/*
 * Holds three one-byte settings (the first shown as yes or no, the other two as numbers) and
 * tracks whether local edits differ from what the device last reported. parseResponse fills params
 * with the device values and copies them into the fields. Setters, setOptions and revertItem
 * change the fields and call updateChanged to compare them with params. getChangedItems lists each
 * differing setting, and buildFrame sends either a read request or the three fields as a write
 * payload. A device read must come first, because the comparisons index params directly.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

public class BackLightCommand extends AbstractCalCommand {

    /**
     * Edited value of the first setting; 0 is shown as no and any other value as yes.
     */
    private byte levelA;

    private byte levelB;

    private byte levelC;

    public BackLightCommand() {
        super();
        // buildFrame sends writeCommand for a get and readCommand for a set, and parseResponse
        // treats a reply matching writeCommand as a get reply.
        writeCommand = DeviceCommand.BACK_LIGHT_GET;
        readCommand = DeviceCommand.BACK_LIGHT_SET;
        // Reused for every set frame; buildFrame overwrites all three bytes before sending.
        this.payload = new byte[3];
    }

    /**
     * Expects params to hold three Byte entries in order A, B, C, as parseResponse leaves them;
     * changed is true if any field differs.
     */
    private void updateChanged(){
        byte levelA = (Byte)this.params.get(0);
        byte levelB = (Byte)this.params.get(1);
        byte levelC = (Byte)this.params.get(2);

        if (this.levelA == levelA && this.levelB == levelB && this.levelC == levelC) {
            changed = false;
        } else {
            changed = true;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            // The write payload order A, B, C matches the order parseResponse reads the levels
            // back.
            payload[0] = levelA;
            payload[1] = levelB;
            payload[2] = levelC;
            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    /**
     * Adds one item per level that differs from the device value. value is the edited level and
     * unit is the device level. itemTags is kept in the same order as items so revertItem(position)
     * can restore the device value.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        byte levelA = (Byte)this.params.get(0);
        byte levelB = (Byte)this.params.get(1);
        byte levelC = (Byte)this.params.get(2);
        // Example: field 0 and device 1 give a row with value no and unit yes, tagged {0, 1}, so
        // revertItem restores 1.
        if (this.levelA != levelA) {
            CalParamItem item = new CalParamItem();
            item.setValue(MCSApplication.getInstance().getString(this.levelA == 0 ? R.string.no : R.string.yes));
            item.setUnit(MCSApplication.getInstance().getString(levelA == 0 ? R.string.no : R.string.yes));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.power_source_availability));

            items.add(item);
            itemTags.add(new Object[]{0, levelA});
        }
        if (this.levelB != levelB) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(this.levelB));
            item.setUnit(String.valueOf(levelB));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.battery_backlight));

            items.add(item);
            itemTags.add(new Object[]{1, levelB});
        }
        if (this.levelC != levelC) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(this.levelC));
            item.setUnit(String.valueOf(levelC));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.usb_backlight));

            items.add(item);
            itemTags.add(new Object[]{2, levelC});
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // Same A, B, C order that setOptions parses back.
        return new String[]{String.valueOf(this.levelA), String.valueOf(this.levelB), String.valueOf(this.levelC)};
    }

    @Override
    public SensorState parseResponse(byte[] receivedBytes) {
        // The command id sits at HEADER_SIZE in the reply; a match with writeCommand means a get
        // reply, and anything else is taken as the set acknowledgement.
        DeviceCommand rspCmd = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (rspCmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The levels are the three bytes starting at TAIL_SIZE.
            byte levelA = ByteUtils.getByte(receivedBytes, CommandFrame.TAIL_SIZE);
            byte levelB = ByteUtils.getByte(receivedBytes, CommandFrame.TAIL_SIZE + 1);
            byte levelC = ByteUtils.getByte(receivedBytes, CommandFrame.TAIL_SIZE + 2);

            params.add(levelA);
            params.add(levelB);
            params.add(levelC);

            // The fields start equal to params, so later edits are compared against this snapshot.
            this.levelA = levelA;
            this.levelB = levelB;
            this.levelC = levelC;
            this.state = SensorState.GET_SUCCESS;
        } else {
            // After a set, the sent field values become the new device snapshot in params, and
            // changed is cleared.
            this.changed = false;
            this.params.clear();
            this.params.add(this.levelA);
            this.params.add(this.levelB);
            this.params.add(this.levelC);
            this.state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public void revertItem(int position) {
        // position indexes itemTags in the row order built by getChangedItems; tag[0] picks the
        // level and tag[1] is its device value, and the setter reruns updateChanged.
        Object[] levelInfo = itemTags.get(position);
        int sourceType = (int)levelInfo[0];
        byte level = (byte)levelInfo[1];
        switch (sourceType){
            case 0:
                setLevelA(level);
                break;
            case 1:
                setLevelB(level);
                break;
            case 2:
                setLevelC(level);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        // Parses A, B and C in order, and the swallowed exception stops at the first bad or
        // missing entry; for example {"1","x","3"} sets levelA to 1 and leaves B, C and changed as
        // they were.
        try{
            levelA = Byte.parseByte(options[0]);
            levelB = Byte.parseByte(options[1]);
            levelC = Byte.parseByte(options[2]);
            updateChanged();
        }
        catch(Exception e){
        }
    }

    public byte getLevelB() {
        return levelB;
    }

    public byte getLevelA() {
        return levelA;
    }

    public byte getLevelC() {
        return levelC;
    }

    /**
     * Each setter recomputes changed against params.
     */
    public void setLevelB(byte levelB) {
        this.levelB = levelB;
        updateChanged();
    }

    public void setLevelA(byte levelA) {
        this.levelA = levelA;
        updateChanged();
    }

    public void setLevelC(byte levelC) {
        this.levelC = levelC;
        updateChanged();
    }
}
