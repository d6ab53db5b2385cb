/*
 * Queries one item by its index and decodes the reply into a status, an enabled flag and a name.
 * The constructor puts the index into the request bytes, buildFrame sends them with the get
 * command, and parseResponse fills the fields and the params list from the reply. The getters hold
 * decoded values only after parseResponse has run; before that the name is null and the flag
 * false.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public class GlanceItemInfo extends AbstractCalCommand {
    private byte itemIndex;
    private byte status;
    private boolean enabled;
    private String itemName;

    public GlanceItemInfo(byte index) {
        this.itemIndex = index;
        writeCommand = CommandCode.GLANCE_ITEM_INFO_GET;
        requestBytes = new byte[]{index};
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {

        if (isGet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] dat) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(dat, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        // A reply whose command index matches the get command is decoded as item data; any other
        // command code is taken as a set acknowledgement and only clears the changed flag.
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            status = ByteUtils.getByte(dat, CommandFrame.TAIL_SIZE);
            params.add(status);
            // Enabled and name are read only when the status byte is 1, so params holds just the
            // status on any other status, and status, enabled and name in that order on status 1.
            if (status == 1) {
                byte enabledByte = ByteUtils.getByte(dat, CommandFrame.TAIL_SIZE + 1);

                enabled = enabledByte == 1;
                // The name field is a fixed 40 bytes starting two bytes after the status byte.
                byte[] nameByte = ByteUtils.subBytes(dat, CommandFrame.TAIL_SIZE + 2, 40);
                int endIndex = 0;
                for (int i = 0; i < nameByte.length; i++) {
                    if (nameByte[i] == 0) {
                        endIndex = i;
                        break;
                    }
                }
                // The kept bytes run up to and including the first zero byte. For "AB\0..."
                // endIndex is 2, so nameBytes holds 3 bytes.
                byte[] nameBytes = new byte[endIndex + 1];
                System.arraycopy(nameByte, 0, nameBytes, 0, endIndex + 1);
                itemName = ByteUtils.readCString(nameBytes);
                params.add(enabled);
                params.add(itemName);
            }

            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public byte getItemIndex() {
        return itemIndex;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
