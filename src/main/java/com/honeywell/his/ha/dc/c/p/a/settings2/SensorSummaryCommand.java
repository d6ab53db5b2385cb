/*
 * Reads which sensors are present and which are enabled, and writes the enabled set back.
 * parseResponse turns a get reply into a flat params list and into enabledMap, keyed by sensor
 * bit. setOptions, setEnabled and revertItem edit enabledMap, and checkEnabledChanged compares it
 * with the flags in params. buildFrame packs enabledMap into a one-byte mask for the set code, and
 * a set acknowledgement copies enabledMap into params as the new baseline.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SensorSummaryCommand extends AbstractCalCommand {
    private Map<Integer, Boolean> enabledMap = new HashMap<Integer, Boolean>();

    public SensorSummaryCommand() {
        writeCommand = CommandCode.SENSOR_SUMMARY;
        readCommand = CommandCode.SENSOR_ENABLE_SET;
    }


    /**
     * indexOf finds the key among the Integer sensor bits, never the Byte count at index 0, and
     * adding the map size, which equals the count, reaches that sensor's flag; the != on Boolean
     * works because boxing yields the two shared Boolean instances.
     */
    private void checkEnabledChanged() {
        for (Integer key : enabledMap.keySet()) {
            int offset = params.indexOf(key);
            Boolean v = (Boolean) params.get(offset + enabledMap.size());
            if (v != enabledMap.get(key)) {
                changed = true;
                return;
            }
        }
        changed = false;
    }

    @Override
    public CommandFrame buildFrame(boolean isReadMode) {
        if (isReadMode) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        byte value = 0;
        for (Integer key : enabledMap.keySet()) {
            if (enabledMap.get(key)) {
                // Each enabled sensor sets the bit at its key, and |= narrows the result to a
                // byte, so only keys 0 to 7 reach the payload. Example: {0: true, 2: true, 5:
                // false} gives 0x05.
                value |= (1 << key);
            }
        }
        payload = new byte[1];
        payload[0] = value;
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte total = (byte) params.get(0);
        for (int i = 0; i < total; i++) {
            // Lists only sensors whose pending state differs from the device flag at i + 1 +
            // total; the value shows the pending state and the unit the device state.
            if (enabledMap.get(params.get(i + 1)) != params.get(i + 1 + total)) {
                CalParamItem item = new CalParamItem();
                item.setIndex((int) params.get(i + 1));
                item.setValue(enabledMap.get(params.get(i + 1)) ? "Enabled" : "DISABLED");
                item.setUnit((boolean) params.get(i + 1 + total) ? "Enabled" : "DISABLED");
                items.add(item);
                // Tags hold the sensor bit and its device flag at the same position as the item,
                // for revertItem.
                Object[] item_tag = new Object[2];
                item_tag[0] = params.get(i + 1);
                item_tag[1] = params.get(i + 1 + enabledMap.size());
                itemTags.add(item_tag);
            }
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        byte total = (byte) params.get(0);
        String[] options = new String[total];
        for (int i = 0; i < options.length; i++) {
            Integer key = (Integer) params.get(i + 1);
            options[i] = !enabledMap.get(key) ? "0" : "1";
        }
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            enabledMap.clear();
            // This count byte is replaced below by the number of bits actually set in the sensor
            // word.
            byte total = bytes[CommandFrame.TAIL_SIZE];
            params.add(total);
            // params layout: [count, sensor bits..., enabled flags...]
            short sensorBits = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE + 1, false);
            int count = 0;
            // Example: sensor word 0x0005 and enabled word 0x0001 give params [2, 0, 2, true,
            // false] and enabledMap {0: true, 2: false}.
            for (int bit = 0; bit < 16; bit++) {
                if (((1 << bit) & sensorBits) > 0) {
                    count = (byte) (count + 1);
                    params.add(bit);
                }
            }
            params.set(0, (byte) count);
            short enabledBits = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE + 3, false);
            for (int i = 1; i <= count; i++) {
                boolean enabled = ((1 << ((Integer) params.get(i)).intValue()) & enabledBits) > 0;
                params.add(enabled);
            }
            for (int i = 1; i <= count; i++) {
                enabledMap.put(((Integer) params.get(i)).intValue(), (Boolean) params.get(i + count));
            }
            return state = SensorState.GET_SUCCESS;
        }
        // Any other reply code counts as a set acknowledgement: the flag slots take the values in
        // enabledMap and become the new baseline.
        changed = false;
        byte total = (Byte) params.get(0);
        for (int i = 1; i <= total; i++) {
            params.set(i + total, enabledMap.get(((Integer) params.get(i)).intValue()));
        }
        return state = SensorState.SET_SUCCESS;
    }

    @Override
    public void revertItem(int tag) {
        Object[] item_tag = itemTags.get(tag);
        setEnabled(((Integer) item_tag[0]).intValue(), (boolean) item_tag[1]);
    }

    @Override
    public void setOptions(String[] options) {
        try {
            byte total = (byte) params.get(0);
            for (int i = 0; i < total; i++) {
                Integer key = (Integer) params.get(i + 1);
                // Options map to sensors in getOptions order: -1 leaves a sensor as it is, 1
                // enables it and any other number disables it. A failure such as too few options
                // skips the rest, and changed is not recomputed.
                int v = Integer.parseInt(options[i]);
                if (v != -1) {
                    enabledMap.put(key, v == 1);
                }
            }
            checkEnabledChanged();
        } catch (Exception e) {
            // ignore
        }
    }

    public Map<Integer, Boolean> getEnabledMap() {
        return enabledMap;
    }

    public void setEnabled(Integer key, boolean enabled) {
        if (enabledMap.containsKey(key)) {
            enabledMap.put(key, enabled);
            checkEnabledChanged();
        } else {
            Log.logDebug(Log.LogLevel.DEBUG, "SensorSummaryCommand", " mSensorMap do not containsKey: " +  key);
        }
    }

}
