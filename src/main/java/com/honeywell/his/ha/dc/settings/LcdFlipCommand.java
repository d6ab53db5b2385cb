/*
 * Holds the LCD flip setting as one byte and moves it between the device and an edit screen. A get
 * response stores the device byte both in flipValue and as the snapshot params[0]. setFlip and
 * setOptions edit flipValue and set changed by comparing it with that snapshot. A set
 * acknowledgement makes the snapshot match flipValue. A get response must be parsed first, because
 * setFlip, revertItem and getChangedItems all read params.get(0).
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.List;

public class LcdFlipCommand extends AbstractCalCommand {

    /**
     * Edited value; 1 is shown as on and any other byte as off.
     */
    private byte flipValue;

    public LcdFlipCommand() {
        super();
        // readCommand holds the SET code and writeCommand the GET code, and buildFrame and
        // parseResponse use them in that sense.
        readCommand = CommandCode.LCD_LCDFLIP_SET;
        writeCommand = CommandCode.LCD_LCDFLIP_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        // true sends the GET code with requestBytes; false copies flipValue into the one-byte
        // payload for the set frame.
        if (write) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        payload[0] = flipValue;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        // Value text shows the edited state and unit text the device state; one item is returned
        // whether or not they differ.
        byte value = (byte) params.get(0);
        CalParamItem item = new CalParamItem();
        String showText = flipValue == 1 ?
                MCSApplication.getInstance().getString(R.string.systemsetting_lcdflip_on) :
                MCSApplication.getInstance().getString(R.string.systemsetting_lcdflip_off);
        item.setValue(showText);
        showText = value == 1 ?
                MCSApplication.getInstance().getString(R.string.systemsetting_lcdflip_on) :
                MCSApplication.getInstance().getString(R.string.systemsetting_lcdflip_off);
        item.setUnit(showText);
        showText = MCSApplication.getInstance()
                .getString(R.string.systemsetting_multirae_smart_orientation_detection);
        item.setText(showText);
        item.setEnabled(false);

        items.add(item);

        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{String.valueOf(flipValue)};
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        // A GET index marks a query reply, whose value byte sits at TAIL_SIZE; any other index is
        // taken as the set acknowledgement.
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();

            byte deviceFlip = ByteUtils.bytesToByte(data, CommandFrame.TAIL_SIZE);
            flipValue = deviceFlip;
            params.add(deviceFlip);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;

            params.clear();
            params.add(flipValue);

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index) {
        setFlip((byte) params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        // A string that does not parse as a byte leaves the value untouched.
        try {
            setFlip(Byte.parseByte(options[0]));
        } catch (Exception e) {

        }
    }

    public byte getFlip() {
        return flipValue;
    }

    public void setFlip(byte value) {
        this.flipValue = value;
        byte flip = (byte) params.get(0);
        if (flipValue != flip) {
            changed = true;
        } else {
            changed = false;
        }
    }

}
