/*
 * Reads and writes one text entry chosen by an index byte. A get sends just that index byte. A set
 * sends a 43-byte payload made of the index, the encoded text, and zero padding. A response
 * carrying writeCommand's index decodes 40 bytes into text and stores it in params[0] as the
 * snapshot, which setText and getChangedItems compare against.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public abstract class SocketInfoCommand extends CommandSetting {
    private String text;
    private byte index;

    public SocketInfoCommand(byte index, Command getCmd, Command setCmd) {
        this.index = index;
        writeCommand = getCmd;
        readCommand = setCmd;
        requestBytes = new byte[1];
        requestBytes[0] = index;
        // The layout is 1 index byte, then 40 text bytes, then 2 more bytes.
        payload = new byte[1 + 40 + 2];
    }

    private void clearBuffer() {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) 0x0;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean forGet) {
        Log.log(Log.Level.DEBUG, "BaseSetupCommand", "SocketInfoCommandMode AssembleCMD");
        if (forGet) {
            return new CommandFrame(writeCommand.getCmdValue(),
                    requestBytes, writeCommand.getCmdVer());
        } else {
            // Zeroing first stops bytes left over from a longer earlier text from being sent after
            // a shorter one; the encoded text must fit in the 42 bytes after the index, or
            // arraycopy throws.
            clearBuffer();
            payload[0] = index;

            byte[] textBytes = ByteUtils.stringToBytes(text, true);
            System.arraycopy(textBytes, 0, payload, 1, textBytes.length);

            return new CommandFrame(readCommand.getCmdValue(),
                    payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        itemTags.clear();
        items.clear();

        // At most one item is produced; it is disabled and labelled with the address string and
        // index + 1.
        String cachedText = (String) params.get(0);

        if (!text.equals(cachedText)) {
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setValue(text);
            item.setUnit(cachedText);
            item.setText(MCSApplication.getInstance().getString(R.string.address) + " " + (index + 1));
            items.add(item);
        }

        return items;
    }

    @Override
    public SensorState parseResponse(byte[] sensorData) {
        byte[] addressBytes = ByteUtils.subBytes(sensorData,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        int commandIndex = parseCmdIndex(addressBytes);
        if (commandIndex == writeCommand.getCmdIndex()) {
            params.clear();

            byte[] textBytes = ByteUtils.subBytes(sensorData, CommandFrame.TAIL_SIZE, 40);
            byte[] trimmedBytes = null;

            // Trim trailing two-byte zero characters.
            for (int i = 20 - 1; i >= 0; i--) {
                if (textBytes[i * 2] != (byte) 0x0 || textBytes[i * 2 + 1] != (byte) 0x0) {
                    trimmedBytes = new byte[2 * (i + 1)];
                    System.arraycopy(textBytes, 0, trimmedBytes, 0, trimmedBytes.length);
                    break;
                }
            }

            if (trimmedBytes != null) {
                text = ByteUtils.bytesToString(trimmedBytes, true);
            } else {
                text = "";
            }

            params.add(text);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(text);
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index) {
        // The index argument is ignored because there is only ever one item; the text is restored
        // from the snapshot.
        setText((String) params.get(0));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // limit text length to 20
        if (text.length() > 20) {
            // Keeps the last 20 characters, so a 25-character string loses its first 5.
            this.text = text.substring(text.length() - 20, text.length());
        } else {
            this.text = text;
        }

        // update changed
        String cachedValue = (String) params.get(0);
        // Requires the snapshot in params[0]; a null argument throws at the length check above.
        if (!this.text.equals(cachedValue)) {
            changed = true;
        } else {
            changed = false;
        }

    }
}
