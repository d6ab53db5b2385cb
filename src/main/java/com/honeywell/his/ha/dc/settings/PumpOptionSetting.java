/*
 * Holds the pump option as two bytes and keeps it in step with the device through
 * AbstractCalCommand. parseResponse stores the device's first option byte as params[0].
 * setOptionValue and setOptions compare later edits against that byte to set changed, and
 * revertItem restores it. buildFrame sends optionValue and secondOptionValue as a two-byte
 * payload, and getChangedItems shows the edited and device values as labels. params needs an entry
 * before any setter runs, since the setters read params.get(0).
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.PumpOption;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class PumpOptionSetting extends AbstractCalCommand {
    private byte optionValue;
    private byte secondOptionValue;


    public PumpOptionSetting() {
        this.readCommand = CommandCode.PUMP_OPTION_SET;
        this.writeCommand = CommandCode.PUMP_OPTION_GET;
        // The same payload array is reused and both bytes are refilled on every non-respond build.
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isRespond) {
        CommandFrame commandFrame;
        // A respond frame uses writeCommand with requestBytes as they stand; otherwise readCommand
        // carries the current option bytes.
        if(isRespond) {
            commandFrame = new CommandFrame(writeCommand.getCmdValue(),
                    requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = optionValue;
            payload[1] = secondOptionValue;
            commandFrame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
        return commandFrame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        // params[0] is the device-side option recorded by parseResponse.
        byte deviceOptionValue = (byte)params.get(0);

        CalParamItem calParamItem = new CalParamItem();
        // Value shows the edited option and unit shows the device's; 0 maps to the vol label and
        // any other byte to the l/min label, e.g. optionValue 1 against device 0 gives value
        // l/min, unit vol.
        calParamItem.setValue(optionValue == 0 ? MCSApplication.getInstance().getString(R.string.common_vol) :
                MCSApplication.getInstance().getString(R.string.common_l_min));
        calParamItem.setUnit(deviceOptionValue == 0 ? MCSApplication.getInstance().getString(R.string.common_vol) :
                MCSApplication.getInstance().getString(R.string.common_l_min));
        calParamItem.setText(MCSApplication.getInstance().getString(R.string.D_PUMP_OPTION));
        calParamItem.setEnabled(false);

        items.add(calParamItem);
        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{PumpOption.fromValue(optionValue).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        // A reply with the GET code's index reloads both option bytes from offsets TAIL_SIZE and
        // TAIL_SIZE+1; any other code is taken as a set acknowledgement, so the edited value
        // becomes the new baseline and changed clears.
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            optionValue = ByteUtils.byteAt(response, CommandFrame.TAIL_SIZE);
            secondOptionValue = ByteUtils.byteAt(response, CommandFrame.TAIL_SIZE+1);
            // Only the first byte is tracked in params; secondOptionValue is kept so the next
            // payload sends it back.
            params.add(optionValue);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(optionValue);
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index) {
        setOptionValue((byte)params.get(0));
    }

    @Override
    public void setOptions(String[] options) {
        // An exception from options[0] or the key lookup is discarded before setOptionValue runs,
        // so the option and changed stay as they were.
        try {
            setOptionValue(PumpOption.fromKey(options[0]).getByteValue());
        } catch (Exception e) {
        }
    }


    public byte getOptionValue() { return optionValue; }


    /**
     * changed is true exactly when the new value differs from the device byte, e.g. device 0 and
     * new 1 gives true, and setting 0 again gives false.
     */
    public void setOptionValue(byte optionValue) { this.optionValue = optionValue;
        byte deviceOptionValue = (byte) params.get(0);
        changed = this.optionValue != deviceOptionValue;
    }


}
