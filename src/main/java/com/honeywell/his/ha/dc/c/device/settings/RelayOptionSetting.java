/*
 * Holds a three-relay option setting: a mode byte plus a number and an event byte per relay, read
 * from and written to the device as one seven-byte block. parseResponse stores the block and
 * records mode and the three event bytes in params as the device baseline. setMode and
 * setRelayEvent change local values and recompute changed against it. getChangedItems lists
 * differences, revertItem restores them one at a time, and buildFrame sends a request or the full
 * block. Relay numbers are sent and used in labels but never compared, so they never mark the
 * setting as changed.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

/**
 * The type Relay option setting.
 */
public class RelayOptionSetting extends AbstractCalCommand {

    /**
     * params holds four bytes in this order: mode, relay 0 event, relay 1 event, relay 2 event.
     * The relay numbers have no entry there.
     */
    private byte mode;
    /**
     * Relay numbers are filled only from a read reply and written back unchanged, since no setter
     * here changes them.
     */
    private byte relay0Number;
    private byte relay0Event;
    private byte relay1Number;
    private byte relay1Event;
    private byte relay2Number;
    private byte relay2Event;
    /**
     * Instantiates a new Relay option setting.
     */
    public RelayOptionSetting() {
        this.writeCommand = DeviceCommand.RELAY_OPT_GET;
        this.readCommand = DeviceCommand.RELAY_OPT_SET;
        this.payload = new byte[7];
    }
    /**
     * Requires the four baseline entries added by parseResponse, so before the first reply
     * params.get throws.
     */
    private void updateDirtyState() {
        byte deviceMode = (Byte) params.get(0);
        byte deviceRelay0Event = (Byte) params.get(1);
        byte deviceRelay1Event = (Byte) params.get(2);
        byte deviceRelay2Event = (Byte) params.get(3);

        // Only mode and the three events are compared. For example, changing the relay 1 event
        // from 0x01 to 0x04 sets changed, and setting it back to 0x01 clears it when nothing else
        // differs.
        if (mode != deviceMode || relay0Event != deviceRelay0Event || relay1Event != deviceRelay1Event
                || relay2Event != deviceRelay2Event) {
            changed = true;
        } else {
            changed = false;
        }
    }

    private String relayEventName(byte relayEvent) {
        // Event codes 0x01, 0x03 and 0x04 have labels. Any other code, such as 0x02, yields null,
        // which then becomes the item's value or unit.
        switch (relayEvent) {
            case 0x01:
                return MCSApplication.getInstance().getString(R.string.Cal_Option_Alarm_Type);
            case 0x03:
                return MCSApplication.getInstance().getString(R.string.Cal_Option_EventMode);
            case 0x04:
                return MCSApplication.getInstance().getString(R.string.Cal_Option_Span_Timer);
        }
        return null;
    }

    /**
     * Mode codes 0 and 1 have labels, and other codes yield null.
     */
    private String relayModeName(byte type) {
        switch (type) {
            case 0:
                return MCSApplication.getInstance().getString(R.string.Single_Alarm_Out);
            case 1:
                return MCSApplication.getInstance().getString(R.string.Dual_Alarm_Out);
        }
        return null;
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
            // The write payload layout matches the read reply: mode, then the number and event for
            // relays 0, 1 and 2 in turn, seven bytes in all.
            payload[0] = mode;
            payload[1] = relay0Number;
            payload[2] = relay0Event;
            payload[3] = relay1Number;
            payload[4] = relay1Event;
            payload[5] = relay2Number;
            payload[6] = relay2Event;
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
        // One item per differing field, in the order mode, relay 0, relay 1, relay 2. itemTags
        // keeps the same order for revertItem.
        items.clear();
        itemTags.clear();
        byte deviceMode = Byte.valueOf((byte) params.get(0));
        byte deviceRelay0Event = Byte.valueOf((byte) params.get(1));
        byte deviceRelay1Event = Byte.valueOf((byte) params.get(2));
        byte deviceRelay2Event = Byte.valueOf((byte) params.get(3));

        if (mode != deviceMode) {
            CalParamItem item = new CalParamItem();
            String value = relayModeName(mode);
            String unit = relayModeName(deviceMode);
            item.setValue(value);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.Cal_Option_Mode));
            items.add(item);
            // Tag type 0 is the mode and types 1 to 3 are relays 0 to 2. The second entry is the
            // device value that revertItem writes back.
            Object[] objs = new Object[]{0, deviceMode};
            itemTags.add(objs);
        }

        if (relay0Event != deviceRelay0Event) {
            CalParamItem item = new CalParamItem();
            String value = relayEventName(relay0Event);
            String unit = relayEventName(deviceRelay0Event);
            item.setValue(value);
            item.setUnit(unit);
            item.setEnabled(false);
            // The relay number is shown one-based, and (1 + relay0Number) is int arithmetic, so a
            // relay number of 2 appends "3" to the label.
            item.setText(MCSApplication.getInstance().getString(R.string.Cal_Option_Relay_Event) + (1 + relay0Number));
            items.add(item);
            Object[] objs = new Object[]{1, deviceRelay0Event};
            itemTags.add(objs);
        }
        if (relay1Event != deviceRelay1Event) {
            CalParamItem item = new CalParamItem();
            String value = relayEventName(relay1Event);
            String unit = relayEventName(deviceRelay1Event);
            item.setValue(value);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.Cal_Option_Relay_Event) + (1 + relay1Number));
            items.add(item);
            Object[] objs = new Object[]{2, deviceRelay1Event};
            itemTags.add(objs);
        }
        if (relay2Event != deviceRelay2Event) {
            CalParamItem item = new CalParamItem();
            String value = relayEventName(relay2Event);
            String unit = relayEventName(deviceRelay2Event);
            item.setValue(value);
            item.setUnit(unit);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.Cal_Option_Relay_Event) + (1 + relay2Number));
            items.add(item);
            Object[] objs = new Object[]{3, deviceRelay2Event};
            itemTags.add(objs);
        }
        return items;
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

        // A GET reply carries the seven bytes starting at TAIL_SIZE, in the same order as the
        // write payload.
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            mode = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE);
            relay0Number = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE + 1);
            relay0Event = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE + 2);
            relay1Number = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE + 3);
            relay1Event = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE + 4);
            relay2Number = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE + 5);
            relay2Event = ByteUtils.byteAt(receivedBytes, CommandFrame.TAIL_SIZE + 6);

            Log.log(Log.LogLevel.ERROR, "mtagg","parseCMD: mRelay0Event = "+relay0Event + " mRelay1Event = "+relay1Event + " mRelay2Event = "+relay2Event);

            params.add(mode);
            params.add(relay0Event);
            params.add(relay1Event);
            params.add(relay2Event);

            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply is taken as a SET acknowledgement. The local mode and events become
            // the new baseline, and changed is cleared.
            changed = false;
            params.clear();
            params.add(mode);
            params.add(relay0Event);
            params.add(relay1Event);
            params.add(relay2Event);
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
    public void revertItem(final int index) {
        // Reverting sets one field back to its device value through the normal setters, so changed
        // is recomputed. The other entries in itemTags keep their positions until getChangedItems
        // rebuilds both lists.
        Object[] objs = itemTags.get(index);
        int type = (int) objs[0];
        byte value = (byte) objs[1];
        switch (type) {
            case 0:
                setMode(value);
                break;
            case 1:
                setRelayEvent(0, value);
                break;
            case 2:
                setRelayEvent(1, value);
                break;
            case 3:
                setRelayEvent(2, value);
                break;
        }
    }

    /**
     * Get relay event byte.
     *
     * @param index the index
     *
     * @return the byte
     */
    public byte getRelayEvent(int index) {
        switch (index) {
            case 0:
                Log.log(Log.LogLevel.ERROR, "mtagg","getRelayEvent: "+ index +" mRelay0Event "+relay0Event);
                return relay0Event;
            case 1:
                Log.log(Log.LogLevel.ERROR, "mtagg","getRelayEvent: "+ index +" mRelay1Event = "+relay1Event);
                return relay1Event;
            case 2:
                Log.log(Log.LogLevel.ERROR, "mtagg","getRelayEvent: "+ index +" mRelay2Event = "+relay2Event);
                return relay2Event;
            // Indexes outside 0 to 2 return -1 rather than throwing.
            default:
                return -1;
        }
    }

    /**
     * Gets mode.
     *
     * @return the mode
     */
    public byte getMode() {
        return this.mode;
    }

    /**
     * Sets relay event.
     *
     * @param index the index
     * @param value the value
     */
    public void setRelayEvent(int index, byte value) {
        // An index outside 0 to 2 changes no field but still recomputes changed.
        switch (index) {
            case 0:
                this.relay0Event = value;
                break;
            case 1:
                this.relay1Event = value;
                break;
            case 2:
                this.relay2Event = value;
                break;
        }
        updateDirtyState();
    }

    /**
     * Sets mode.
     *
     * @param mode the mode
     */
    public void setMode(byte mode) {
        this.mode = mode;
        updateDirtyState();
    }
}
