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

/**
 * The type Request power setting.
 */
public class RequestPowerSetting extends AbstractCalCommand {
    private boolean enabled;

    /**
     * Instantiates a new Request power setting.
     */
    public RequestPowerSetting() {
        this.writeCommand = DeviceCommand.REQ_POWER_GET;
        this.readCommand = DeviceCommand.REQ_POWER_SET;
        this.payload = new byte[1];
    }

    /**
     * Builds the command frame.
     *
     * @param isToRead the to read
     *
     * @return the command frame
     */
    @Override
    public CommandFrame buildFrame(boolean isToRead) {
        if (isToRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // Enabled is sent as 0x01 and disabled as 0x00.
            payload[0] = enabled ? (byte) 0x01 : (byte) 0x00;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    /**
     * Gets the changed items.
     *
     * @return the list
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        // Always returns exactly one item, changed or not, and leaves itemTags empty.
        items.clear();
        itemTags.clear();
        CalParamItem item = new CalParamItem();
        boolean cmdParam = (boolean) params.get(0);
        // Value is the local state and unit is the baseline, both as plain English text.
        String value = enabled ? "Enable" : "Disable";
        String unit = cmdParam ? "Enable" : "Disable";
        item.setValue(value);
        item.setUnit(unit);
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getResources().getString(R.string.Text_Request_Power));
        items.add(item);
        return items;
    }

    /**
     * Get options string [ ].
     *
     * @return the string [ ]
     */
    @Override
    public String[] getOptions() {
        return new String[]{enabled ? "1" : "0"};
    }

    /**
     * Parses the response.
     *
     * @param receivedBytes the received bytes
     *
     * @return the sensor state
     */
    @Override
    public SensorState parseResponse(final byte[] receivedBytes) {
        int cmdIndex = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();

        // A GET reply's first payload byte (0x01 enabled) sets both the local state and the
        // baseline.
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            enabled = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE) == 0x01;
            params.add(enabled);
            state = SensorState.GET_SUCCESS;
        } else {
            // After a SET the local state becomes the baseline.
            changed = false;
            params.clear();
            params.add(enabled);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }


    /**
     * Applies the change at the given index.
     *
     * @param index the index
     */
    @Override
    public void revertItem(int index) {
        // index is ignored. Restoring the baseline clears changed.
        setEnabled((boolean) params.get(0));
    }

    /**
     * Sets options.
     *
     * @param options the options
     */
    @Override
    public void setOptions(String[] options) {
        try {
            // Only "1" enables. A non-number or a missing entry is swallowed and changes nothing.
            setEnabled(Integer.parseInt(options[0]) == 1);
        } catch (Exception e) {
            //nothing to do
        }
    }

    /**
     * Gets enabled.
     *
     * @return the enabled
     */
    public boolean getEnabled() {
        return this.enabled;
    }

    /**
     * Sets enabled.
     *
     * @param enabled the enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Needs params filled by parseResponse, with a Boolean at index 0 for this cast.
        boolean paramFlag = (boolean)params.get(0);
         if(this.enabled != paramFlag)
            changed = true;
         else
             changed = false;

    }
}
