/*
 * Reads which sensor slots exist and which are enabled, lets them be toggled, and sends the result
 * as one enable mask. params is laid out as [count, slot indices..., device flags...]. The slot
 * indices are bit positions in ascending order, and each device flag sits count places after its
 * index. enabledMap holds the edited flag per slot. A get reply builds both, edits go through
 * setEnabled or setOptions, and a set acknowledgement copies the edits into the device flags.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorSummaryCommand extends AbstractCalCommand {

    private Map<Integer, Boolean> enabledMap = new HashMap<Integer, Boolean>();

    public SensorSummaryCommand() {
        super();
        writeCommand = CommandCode.SENSOR_SUMMARY;
        readCommand = CommandCode.SENSOR_ENABLE_SET;
    }

    /**
     * indexOf with an Integer matches only the slot-index block, and adding the map size, which
     * equals count, reaches that slot's device flag.
     */
    private void checkChanged() {
        for (Integer key : enabledMap.keySet()) {
            int index = params.indexOf(key);
            if ((Boolean) params.get(index + enabledMap.size()) != enabledMap.get(key)) {
                changed = true;
                return;
            }
        }

        changed = false;
    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        if (write) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        // Bit k is set for each enabled slot k. Example: slots 0 and 3 enabled give mask 0x09;
        // disabled slots stay 0.
        byte mask = 0;
        for (Integer key : enabledMap.keySet()) {
            if (enabledMap.get(key)) {
                mask |= 1 << key;
            }
        }

        payload = new byte[]{mask};
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        int count = (byte) params.get(0);
        for (int i = 0; i < count; i++) {
            if (enabledMap.get(params.get(i + 1)) != params.get(i + 1 + count)) {
                CalParamItem item = new CalParamItem();
                item.setIndex((int) params.get(i + 1));
                // Value shows the edited state and unit the device state. The tag keeps the key
                // and old flag for revertItem.
                item.setValue(enabledMap.get(params.get(i + 1)) ? "Enabled" : "DISABLED");
                item.setUnit((boolean) params.get(i + 1 + count) ? "Enabled" : "DISABLED");
                items.add(item);

                // enabledMap.size() equals count here, so this is the same device flag read above.
                itemTags.add(new Object[]{params.get(i + 1), params.get(enabledMap.size() + i + 1)});
            }
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        String[] result = null;

        // One 1 or 0 per slot, in the order of params, which is the order setOptions expects back.
        int count = (byte) params.get(0);
        result = new String[count];
        for (int i = 0; i < count; i++) {
            int key = (int) params.get(i + 1);
            result[i] = enabledMap.get(key) ? "1" : "0";
        }

        return result;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            enabledMap.clear();

            // The reply body from TAIL_SIZE is a count byte, a presence mask, then an enable mask.
            // Example: presence 0x05 and enable 0x04 give params [2, 0, 2, false, true] and
            // enabledMap {0=false, 2=true}.
            int index = CommandFrame.TAIL_SIZE;
            int count = data[index++];
            params.add((byte) count);

            byte mask = data[index++];
            count = 0;
            for (int i = 0; i < 8; i++) {
                int tmp = 1 << i;
                // The byte mask sign-extends when promoted, so bit 7 still tests nonzero against
                // 128.
                if ((tmp & mask) > 0) {
                    params.add(i);
                    ++count;
                }
            }
            // The device's count byte is replaced by the number of presence bits actually set.
            params.set(0, (byte) count);

            mask = data[index++];
            for (int i = 0; i < count; i++) {
                int tmp = 1 << (int) params.get(i + 1);
                boolean value = (tmp & mask) > 0;
                params.add(value);
            }

            for (int i = 0; i < count; i++) {
                enabledMap.put((int) params.get(i + 1), (boolean) params.get(i + 1 + count));
            }
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            // The device flags are overwritten with the edits only when a summary has been parsed,
            // so the next compare sees no change.
            if (params.size() > 1 && params.get(0) != null) {
                int count = (byte) params.get(0);
                for (int i = 0; i < count; i++) {
                    params.set(i + count + 1, enabledMap.get(params.get(i + 1)));
                }
            }

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        Object[] tag = itemTags.get(index);

        setEnabled((int) tag[0], (boolean) tag[1]);
    }

    @Override
    public void setOptions(String[] options) {
        // options follow getOptions order: -1 leaves a slot as is, 1 enables it and any other
        // number disables it. A parse failure or too short an array stops midway, keeping earlier
        // updates without recomputing changed.
        try {
            int count = (byte) params.get(0);
            for (int i = 0; i < count; i++) {
                int key = (int) params.get(i + 1);

                int value = Integer.parseInt(options[i]);
                if (value != -1) {
                    enabledMap.put(key, value == 1 ? true : false);
                }
            }

            checkChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the live map; edits made through it skip checkChanged.
     */
    public Map<Integer, Boolean> getEnabledMap() {
        return enabledMap;
    }

    /**
     * Only slots present in the last get reply are accepted; others are logged and ignored.
     */
    public void setEnabled(Integer sensorType, boolean enabled) {
        if (enabledMap.containsKey(sensorType)) {
            enabledMap.put(sensorType, enabled);

            checkChanged();
        } else {
            Log.log(Log.LogLevel.DEBUG, "SensorSummaryCommand", " mSenorMap do not containsKey: " + sensorType);
        }
    }

}
