/*
 * Reads which sensor types a device supports and which of them are enabled, and sends enable
 * changes one sensor per set frame. parseResponse turns the two bit masks of a get reply into
 * params and seeds sensorMap with the same flags. setOptions, setSensorEnabled and revertItem edit
 * sensorMap and then recompute changed through updateSensorFlag. buildFrame(false) picks the first
 * differing sensor, and the set acknowledgement copies only that first difference into params, so
 * sets repeat until nothing differs. Every editing path reads params, so a get must succeed first.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Enable state of the device's sensors. params keeps the values last read from the device,
 * sensorMap keeps the local edits keyed by sensor type, and changed is true while the two differ.
 */
public class SensorSummaryCommand extends AbstractCalCommand {

    /**
     * Keys are the same Integer sensor types stored in params, and only types read from the device
     * are added.
     */
    private Map<Integer, Boolean> sensorMap = new HashMap<Integer, Boolean>();

    /**
     * Gets are sent with writeCommand and sets with readCommand. A set payload is [sensor type, 0 or 1].
     */
    public SensorSummaryCommand() {
        writeCommand = DeviceCommand.SENSOR_SUMMARY;
        readCommand = DeviceCommand.SENSOR_ENABLE_SET;
        payload = new byte[2];
    }

    // Builds a set command for the first sensor whose local state differs from the device.
    private CommandFrame buildSetCommand() {
        // The cast requires params[0] to be a Byte, which parseResponse stores there. A null
        // return means no sensor differs.
        byte length = (byte) params.get(0);
        for (byte i = 0; i < length; ++i) {
            Integer sensorType = (Integer) params.get(i + 1);
            boolean enable = (Boolean) params.get(i + 1 + length);
            if (enable != sensorMap.get(sensorType)) {
                payload[0] = sensorType.byteValue();
                payload[1] = Byte.valueOf((byte) (sensorMap.get(sensorType).booleanValue() ? 1 : 0));
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }
        return null;
    }

    private void updateSensorFlag() {
        Set<Integer> keySet = sensorMap.keySet();
        for (Iterator<Integer> iter = keySet.iterator(); iter.hasNext(); ) {
            Integer type = iter.next();
            // indexOf finds the type among the leading Integer entries, because the count is a
            // Byte and the flags are Booleans. Adding sensorMap.size(), which equals the count,
            // lands on that type's flag. For example, with params [3, 0, 2, 5, true, false, true],
            // type 2 is at index 2 and its flag is at 2 + 3 = 5.
            int index = params.indexOf(type);
            Boolean enable = (Boolean) params.get(index + sensorMap.size());
            // Both sides are Boolean objects, and the comparison holds because autoboxing yields
            // the shared Boolean.TRUE and Boolean.FALSE instances.
            if (enable != sensorMap.get(type)) {
                changed = true;
                return;
            }
        }
        changed = false;
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if (get) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            return buildSetCommand();
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // itemTags is cleared together with the items so tag positions stay equal to item positions,
        // which revertItem uses as its index.
        items.clear();
        itemTags.clear();
        byte length = (byte) params.get(0);
        for (byte i = 0; i < length; ++i) {
            Integer sensorType = (Integer) params.get(i + 1);
            boolean local = sensorMap.get(sensorType);
            boolean remote = (boolean) params.get(i + length + 1);
            if (local != remote) {
                CalParamItem item = new CalParamItem();
                // The value shows the local state and the unit shows the read state, each as an
                // enable or disable string from application resources.
                item.setValue(MCSApplication.getInstance().getString(local ? R.string.enable : R.string.disable));
                item.setUnit(MCSApplication.getInstance().getString(remote ? R.string.enable : R.string.disable));
                item.setIndex(sensorType);
                item.setEnabled(true);
                items.add(item);
                // The tag keeps the type and the read value so revertItem can put that value back.
                Object[] obj = {sensorType, remote};
                itemTags.add(obj);
            }
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // Returns one "0" or "1" per supported sensor, in params order, which is the order
        // setOptions reads them back.
        byte length = (byte) params.get(0);
        String[] options = new String[length];
        for (byte i = 0; i < length; ++i) {
            Integer sensorType = (Integer) params.get(i + 1);
            boolean enable = sensorMap.get(sensorType);
            if (!enable) {
                options[i] = "0";
            } else {
                options[i] = "1";
            }
        }
        return options;
    }

    // Parameters are laid out as [count, sensor types..., enabled flags...].
    @Override
    public SensorState parseResponse(byte[] received) {
        DeviceCommand cmd = DeviceCommand.fromValue(ByteUtils.subBytes(received, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            sensorMap.clear();
            // The reply's count byte is only a placeholder here; it is replaced below by the
            // number of set bits in the mask.
            byte count = received[CommandFrame.TAIL_SIZE];
            params.add(count);
            // bit 7 is masked out of the supported sensor bits
            short supported = ByteUtils.toShort(received, CommandFrame.TAIL_SIZE + 1, false);
            supported &= (short)0xff7f;
            count = 0;
            // Each set bit i of the masked 16-bit mask adds type i in ascending order. For
            // example, supported 0x0085 becomes 0x0005, which gives types 0 and 2 and a count of
            // 2.
            for (byte i = 0, index = 0; i < 16; i++) {
                if ((1 << i & supported) > 0) {
                    index++;
                    count = index;
                    params.add(Integer.valueOf(i));
                }
            }
            // count is a byte, so params[0] becomes a Byte, as the (byte) casts elsewhere expect.
            params.set(0, count);
            // The enabled mask at TAIL_SIZE + 3 is masked the same way. One flag is appended per
            // type, then copied into sensorMap so the local and read states start equal.
            short enabled = ByteUtils.toShort(received, CommandFrame.TAIL_SIZE + 3, false);
            enabled &= (short)0xff7f;
            for (byte i = 0; i < count; ++i) {
                Integer sensorType = (Integer)params.get(i + 1);
                boolean enable = (1 << sensorType.intValue() & enabled) > 0;
                params.add(enable);
            }
            for(byte i = 0; i < count; ++i){
                sensorMap.put((Integer)params.get(i + 1), (boolean)params.get(i + count + 1));
            }
            state = SensorState.GET_SUCCESS;
        } else {
            // A set frame carries only the first difference, so only that flag is copied into
            // params. multiChanged counts all differences, and changed is cleared only when there
            // was exactly one. For example, with two differences the first is recorded and changed
            // stays true for the next set.
            byte count = (byte) params.get(0);
            byte multiChanged = 0;
            for (byte i = 0; i < count; ++i) {
                boolean remote = (boolean) params.get(i + count + 1);
                if (remote != sensorMap.get((Integer)params.get(i + 1))) {
                    if (0 == multiChanged) {
                        params.set(i + count + 1, sensorMap.get((Integer)params.get(i + 1)));
                    }
                    ++multiChanged;
                }
            }
            if (multiChanged == 1) {
                changed = false;
            }
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is a position in itemTags from the last getChangedItems call.
        Object[] obj = itemTags.get(index);
        // The tag holds the sensor type and the read flag that getChangedItems saved.
        int sensorType = (int) obj[0];
        boolean enabled = (boolean) obj[1];
        sensorMap.put(sensorType, enabled);
        updateSensorFlag();
    }

    @Override
    public void setOptions(String[] options) {
        try {
            byte length = (byte) params.get(0);
            for (byte i = 0; i < length; ++i) {
                Integer sensorType = (Integer) params.get(i + 1);
                // "1" enables a sensor, -1 skips it, and any other number disables it. A
                // non-number or a too-short array throws at that sensor, which keeps the earlier
                // updates but skips updateSensorFlag.
                int enable = Integer.parseInt(options[i]);
                if(enable == -1){
                    continue;
                }
                sensorMap.put(sensorType, enable == 1);
            }
            updateSensorFlag();
        } catch (Exception e) {
            // malformed options are ignored
        }
    }

    /**
     * Returns the field itself, so edits made through it do not recompute changed.
     */
    public Map<Integer, Boolean> getSensorMap() {
        return sensorMap;
    }

    public void setSensorEnabled(Integer type, boolean enable) {
        // Unknown types are only logged, so the map keeps just the types read from the device.
        if (sensorMap.containsKey(type)) {
            sensorMap.put(type, enable);
            updateSensorFlag();
        } else {
            Log.write(Log.LogLevel.DEBUG, "SensorSummaryCommand", " mSenorMap do not containsKey: " + type);
        }
    }
}
