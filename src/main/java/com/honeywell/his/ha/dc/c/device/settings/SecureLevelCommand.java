/*
 * Reads and writes the device's security level and numeric code as one setting. A get reply stores
 * the level as params[0] and the code as params[1], keeping the code as zero-padded text in code;
 * this baseline drives updateChanged, getChangedItems and revertItem. setLevel and setCode edit
 * the values. buildFrame(false) packs both into the four-byte payload for readCommand.
 * getChangedItems adds one item per differing field, with a parallel itemTags entry that
 * revertItem restores by position.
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
import java.util.Locale;

public class SecureLevelCommand extends AbstractCalCommand
{
    /**
     * Held as text such as "0012", while params[1] keeps the original code as an int.
     */
    private String code;
    private byte level;

    public SecureLevelCommand()
    {
        this.writeCommand = DeviceCommand.SECURE_LEVEL_GET;
        this.readCommand = DeviceCommand.SECURE_LEVEL_SET;
        this.payload = new byte[4];
    }

    /**
     * Needs params filled by parseResponse and a code that parses as an int; otherwise the cast or
     * parse throws. Codes are compared as numbers, so "0012" equals "12".
     */
    private void updateChanged()
    {
        byte srcLevel = (byte) this.params.get(0);
        int srcCode = (Integer) this.params.get(1);
        int curCode = Integer.valueOf(this.code);

        if ((curCode == srcCode) && (srcLevel == this.level))
        {
            this.changed = false;
        }
        else
        {
            this.changed = true;
        }
    }

    /**
     * Only levels 0, 1 and 2 have a label; any other value returns null, and that null goes into
     * the item's value or unit.
     */
    private String getLevelText(byte lv)
    {
        switch (lv)
        {
            case 0:
                return MCSApplication.getInstance().getString(R.string.secure_level_text_easy);

            case 1:
                return MCSApplication.getInstance().getString(R.string.secure_level_text_normal);

            case 2:
                return MCSApplication.getInstance().getString(R.string.secure_level_text_strong);
        }

        return null;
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
            // level byte followed by the low three bytes of the code
            this.payload[0] = this.level;
            // Byte 0 of the converted int is dropped. parseResponse reads the three code bytes back
            // into positions 1-3 of a four-byte array, so the round trip matches.
            byte[] data = ByteUtils.intToBytes(Integer.parseInt(this.code));
            System.arraycopy(data, 1, this.payload, 1, 3);
            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems()
    {
        this.items.clear();
        this.itemTags.clear();

        Object[] curItem;
        byte srcLevel = (byte) this.params.get(0);
        int srcCode = (Integer) this.params.get(1);

        // Each differing field adds one item and one tag at the same position. With both fields
        // changed, item 0 is the level and item 1 the code, so revertItem(1) restores the code.
        if (this.level != srcLevel)
        {
            CalParamItem item = new CalParamItem();
            item.setValue(getLevelText(this.level));
            item.setUnit(getLevelText(srcLevel));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.secure_level_text_setting));

            this.items.add(item);

            curItem = new Object[2];
            curItem[0] = 0;
            curItem[1] = srcLevel;

            this.itemTags.add(curItem);
        }
        // The parsed code is unboxed before comparing, so "0012" against 12 counts as unchanged,
        // the same rule updateChanged uses.
        if (Integer.valueOf(this.code) != srcCode)
        {
            CalParamItem item = new CalParamItem();
            item.setValue(this.code);
            // The original is shown at least four digits wide: 12 becomes "0012", while 12345
            // keeps all five digits.
            item.setUnit(String.format(Locale.ENGLISH, "%04d", srcCode));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.secure_code_text_setting));

            this.items.add(item);

            curItem = new Object[2];
            curItem[0] = 1;
            curItem[1] = srcCode;

            this.itemTags.add(curItem);
        }

        return this.items;
    }

    @Override
    public SensorState parseResponse(byte[] msg)
    {
        byte[] tmp = ByteUtils.subBytes(msg, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand cmd = DeviceCommand.fromValue(tmp, true);

        if (cmd.getCmdIndex() == this.writeCommand.getCmdIndex())
        {
            this.params.clear();

            // Byte 0 of the data is the level and the next three bytes are the code; tmpData[0]
            // stays 0, mirroring the byte buildFrame drops.
            byte curLevel = msg[CommandFrame.TAIL_SIZE];
            byte[] tmpData = new byte[4];
            System.arraycopy(msg, CommandFrame.TAIL_SIZE + 1, tmpData, 1, 3);

            int curCode = ByteUtils.bytesToInt(tmpData, 0, false);

            // Padding makes a stored 7 read back as "0007".
            this.code = String.format(Locale.ENGLISH, "%04d", curCode);
            this.level = curLevel;

            this.params.add(this.level);
            this.params.add(curCode);

            this.state = SensorState.GET_SUCCESS;
        }
        else
        {
            // Any non-get reply counts as the set acknowledgement; the baseline becomes the held
            // level and code, so later edits compare against them.
            this.changed = false;

            this.params.clear();
            this.params.add(this.level);
            this.params.add(Integer.valueOf(this.code));

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int selected)
    {
        // Tags come from the latest getChangedItems call, so selected must index that list; a
        // tag's second entry holds the original value.
        Object[] srcItem = this.itemTags.get(selected);
        int itemType = (int) srcItem[0];

        switch (itemType)
        {
            case 0:
            {
                byte lv = (byte) srcItem[1];

                setLevel(lv);
                break;
            }

            case 1:
            {
                int curCode = (Integer) srcItem[1];

                // Reformatting keeps the four-digit text form, and setCode then recomputes
                // changed.
                setCode(String.format(Locale.ENGLISH, "%04d", curCode));
                break;
            }
        }
    }

    public String getCode()
    {
        return this.code;
    }

    public byte getLevel()
    {
        return this.level;
    }

    /**
     * Any string is stored, but updateChanged parses it as an int at once, and buildFrame parses
     * it again.
     */
    public void setCode(String code)
    {
        this.code = code;

        this.updateChanged();
    }

    public void setLevel(byte lv)
    {
        this.level = lv;

        this.updateChanged();
    }
}
