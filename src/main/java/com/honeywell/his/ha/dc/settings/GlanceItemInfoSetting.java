/*
 * Fetches the label and highlight flag of one glance item, chosen by the index byte given to the
 * constructor. The isWrite frame sends writeCommand with that index as its only body byte.
 * parseResponse stores the status, flag and label in fields and in params, and reports GET_SUCCESS
 * when the reply's command index matches writeCommand. Any other reply only clears changed and
 * reports SET_SUCCESS.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class GlanceItemInfoSetting extends AbstractCalCommand {

    private byte index;
    private byte status;
    private String label;
    private boolean highlighted;

    public GlanceItemInfoSetting(byte index) {
        super();
        this.index = index;
        writeCommand = CommandCode.GLANCE_ITEM_INFO_GET;
        requestBytes = new byte[]{index};
    }

    @Override
    public CommandFrame buildFrame(boolean isWrite) {
        if (isWrite) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // The status byte at offset TAIL_SIZE decides the rest. Only status 1 reads the flag
            // and the label, so for any other status params holds just [status] and label and
            // highlighted keep their earlier values.
            status = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            params.add(status);
            if (status == 1) {
                highlighted = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE + 1) == 1 ? true : false;
                byte[] strBytes = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE + 2, 40);
                // position of the terminating zero byte, 0 if there is none
                int strLen = 0;
                for (int i = 0; i < strBytes.length; i++) {
                    if (strBytes[i] == 0) {
                        strLen = i;
                        break;
                    }
                }
                // The copy keeps the terminating zero: for bytes 'A','B',0, strLen is 2 and
                // glanceStr gets 3 bytes. With no zero in the 40 bytes, only the first byte is
                // copied.
                byte[] glanceStr = new byte[strLen + 1];
                System.arraycopy(strBytes, 0, glanceStr, 0, glanceStr.length);
                label = ByteUtils.decodeCString(glanceStr);
                params.add(highlighted);
                params.add(label);
            }
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public byte getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
