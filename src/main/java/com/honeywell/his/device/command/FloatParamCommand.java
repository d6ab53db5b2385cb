/*
 * Holds a set of float parameters keyed by index, which are read from a device response and
 * written back as scaled integers. When parseResponse gets a response carrying writeCommand's
 * index, it decodes one fixed-length raw value per enabled mask bit into values, stores a copy in
 * params[0] as the snapshot, and sizes payload. Edits made through setOptions or setValue
 * recompute changed against that snapshot. getChangedItems lists the entries that differ and
 * records their old values so revertItem can restore them, and buildFrame(false) encodes values
 * into payload.
 */
package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.c.c.datalog.BitField;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public abstract class FloatParamCommand extends AbstractCalCommand {
    /**
     * Supplies the parameter mask, data length, signedness, scale exponents and sensor index, used
     * both to decode responses and to encode payloads.
     */
    protected SensorInfo format;

    /**
     * index + value
     */
    protected Map<Integer, Float> values = new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            // Ascending key order keeps iteration over values in step with the ascending list from
            // indexesOf, which both decoding and the options array rely on.
            return lhs - rhs;
        }
    });

    /**
     * getCmd is stored as writeCommand and setCmd as readCommand; buildFrame sends writeCommand
     * for a get, and parseResponse treats a response with writeCommand's index as read data.
     */
    public FloatParamCommand(Command getCmd, Command setCmd, SensorInfo format) {
        writeCommand = getCmd;
        readCommand = setCmd;
        this.format = format;
    }

    @Override
    public String[] getOptions() {
        // Element 0 is the mask as a decimal string, then one value per index in ascending order;
        // mask 5 with values {0: 1.5, 2: 3.0} gives ["5", "1.5", "3.0"].
        String[] options = new String[values.size() + 1];
        options[0] = String.valueOf(format.getFormat().getParamMask());
        int i = 1;
        for (Integer index : values.keySet()) {
            options[i] = String.valueOf(values.get(index));
            i++;
        }
        return options;
    }

    @Override
    public void setOptions(String[] options) {
        // Input is applied only when its length matches getOptions output and its first element
        // equals the current mask; anything else is ignored without error.
        if (options != null && options.length == values.size() + 1) {
            try {
                // A parse failure is swallowed below, so values parsed before the bad entry stay
                // updated while refreshChangedFlag is skipped.
                short enableFlag = Short.parseShort(options[0]);

                if (format.getFormat().getParamMask() == enableFlag) {
                    int i = 1;
                    for (Integer index : values.keySet()) {
                        // A non-editable index keeps its value but still uses an option slot, so i
                        // advances for every index.
                        if (isEditable(index)) {
                            values.put(index, Float.parseFloat(options[i]));
                        }
                        i++;
                    }

                    // refresh the change flag.
                    refreshChangedFlag();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Payload layout is byte 0 sensor index, bytes 1-2 enable flag, then one value per enabled
     * index. Only lengths 1, 2 and 4 are written. payload is sized in onResponse, so a read
     * response must come first.
     */
    private void encodeValues() {
        short enableFlag = format.getFormat().getParamMask();
        // Slot i of the payload holds the value of the i-th set mask bit, with bit 7 excluded.
        List<Integer> indexes = indexesOf(enableFlag);

        int enableIndex = enableFlag & 0x80;
        int length = format.getFormat().getDataLen();

        // Only the header and value slots are written; the trailing bytes that parseResponse
        // copied in when bit 7 is set are left as they are.
        payload[0] = (byte) format.getIndex();
        System.arraycopy(ByteUtils.shortToBytes(enableFlag), 0, payload, 1, 2);

        format.getFormat().getDataRange();
        double a = Math.pow(10, format.getFormat().getDecimalPoint());
        double b = Math.pow(10, format.getFormat().getDevideFactor());
        for (int i = 0; i < indexes.size(); i++) {
            float value = values.get(indexes.get(i));

            final double rawValue = toRawValue(value, a, b);

            // Casting truncates a raw value that is too wide: for example, 300 in a 1-byte field
            // is sent as 44.
            if (length == 2) {
                System.arraycopy(ByteUtils.shortToBytes((short) rawValue), 0, payload, 1 + 2 + i * length, length);
            } else if (length == 4) {
                System.arraycopy(ByteUtils.intToBytes((int) rawValue), 0, payload, 1 + 2 + i * length, length);
            } else if (length == 1) {
                payload[1 + 2 + i * length] = (byte) rawValue;
            }
        }
    }

    /**
     * Convert float value to raw value
     *
     * @param value value to convert
     * @param a scale factor 1, an integer of power of 10
     * @param b scale factor 2, an integer of power of 10
     * @return raw value
     */
    private static double toRawValue(float value, double a, double b) {
        // This is the inverse of toFloat. With decimalPoint 1 and devideFactor 1, 12.3 becomes
        // round(123.0) * 10 = 1230, and toFloat turns 1230 back into 12.3.
        return Math.round(value * b) * a;
    }

    private void refreshChangedFlag() {
        // Requires the snapshot map that parseResponse places in params[0].
        Map<Integer, Float> cachedValues = (Map) params.get(0);

        // Only snapshot keys are compared: changed becomes true at the first key whose value
        // differs, and false only when every key matches.
        for (int index : cachedValues.keySet()) {
            if (values.get(index).floatValue() != cachedValues.get(index).floatValue()) {
                changed = true;
                return;
            }
        }
        changed = false;
    }

    /**
     * Get enabled indexes according to enable flag.
     *
     * @param enableFlag enable flag
     * @return indexes of enabled items
     */
    private static List<Integer> indexesOf(short enableFlag) {
        List<Integer> indexes = new ArrayList<>();
        int i = 0;

        // ignore bit 0x80
        enableFlag &= 0xFF7F;

        while (enableFlag != 0) {
            if ((enableFlag & 1) == 1) {
                indexes.add(i);
            }
            // Masking to 16 bits before the unsigned shift stops a negative short from
            // sign-filling, so the loop ends within 16 steps.
            enableFlag = (short) ((enableFlag & 0xFFFF) >>> 1);

            i++;
        }
        return indexes;
    }

    /**
     * Signed reads handle only widths 1, 2, 4 and 8, and any other width returns 0; unsigned reads
     * accept any width.
     */
    private static long readValue(boolean isBigEndian, boolean isSigned, byte[] data) {
        long result = 0;

        if (isSigned) {
            switch (data.length) {
                case 1:
                    result = (long) ByteUtils.readByte(data, 0);
                    break;
                case 2:
                    result = (long) ByteUtils.readShort(data, 0, isBigEndian);
                    break;
                case 4:
                    result = (long) ByteUtils.readInt(data, 0, isBigEndian);
                    break;
                case 8:
                    result = ByteUtils.readLong(data, 0, isBigEndian);
                    break;
            }
        } else {
            result = ByteUtils.readUnsigned(data, 0, data.length, isBigEndian);
        }
        return result;
    }

    /**
     * Returns the live map, so writes made through it bypass refreshChangedFlag.
     */
    public Map<Integer, Float> getValues() {
        return values;
    }

    public SensorInfo getFormat() {
        return format;
    }

    protected float toFloat(int a, int b, int c, int d, long value) {
        // c and d do not affect the result. Example: raw 1234 with a = 1 and b = 1 gives 123.4 +
        // 0.5, floored to 123, then 12.3.
        int res = (int) Math.floor((float) value / Math.pow(10, a) + 0.5);

        // Rounding happens once, after the division by 10^a; dividing by 10^b afterwards only
        // moves the decimal point.
        return (float) (res / Math.pow(10, b));
    }

    /**
     * An index missing from the snapshot is added to values but can never set changed, since
     * refreshChangedFlag checks only snapshot keys.
     */
    public void setValue(int index, float value) {
        values.put(index, value);
        refreshChangedFlag();
    }

    public Float getValue(int index) {
        return values.get(index);
    }

    /**
     * The returned item's alias name becomes the label text of each change item.
     */
    protected abstract BitField getItem(int index);

    /**
     * Gates which indexes setOptions may overwrite; setValue does not consult it.
     */
    protected abstract boolean isEditable(int index);

    @Override
    public CommandFrame buildFrame(boolean forGet) {
        if (forGet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
                    writeCommand.getCmdVer());
        } else {
            encodeValues();
            return new CommandFrame(readCommand.getCmdValue(),
                    payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt together so that entry i of itemTags stays paired with item i.
        items.clear();
        itemTags.clear();

        Map<Integer, Float> cachedValues = (Map) params.get(0);

        Iterator<Integer> it = cachedValues.keySet().iterator();

        final int exponent = format.getFormat().getExtraA();
        // A negative extraA gives that many decimals, otherwise none; extraA -2 formats 12.3 as
        // "12.30".
        final int decimals = exponent < 0 ? -exponent : 0;


        while(it.hasNext()) {
            int index = it.next();

            if (values.get(index).floatValue() != cachedValues.get(index).floatValue()) {
                CalParamItem item = new CalParamItem();

                item.setValue(String.format(Locale.ENGLISH, "%." + decimals + "f", values.get(index)));
                // The old snapshot value, formatted the same way, goes into the unit field.
                item.setUnit(String.format(Locale.ENGLISH, "%." + decimals + "f", cachedValues.get(index)));
                // Every item carries the sensor index; the parameter index is kept in itemTags.
                item.setIndex(format.getIndex());
                item.setText(getItem(index).getAliasName());
                items.add(item);

                Object[] oldValues = new Object[2];
                oldValues[0] = Integer.valueOf(index);
                oldValues[1] = cachedValues.get(index);
                // Entry i pairs with change item i and holds [index, old value] for revertItem.
                itemTags.add(oldValues);
            }
        }
        return items;
    }

    @Override
    public void revertItem(int index) {
        // index is a position in the list from the last getChangedItems call, not a parameter
        // index.
        Object[] oldValues = itemTags.get(index);
        setValue((int) oldValues[0], (float) oldValues[1]);
    }

    @Override
    public SensorState parseResponse(byte[] sensorData) {
        Command response = buildCommand(ByteUtils.subBytes(sensorData,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

        // A response with writeCommand's index is read data; any other response is taken as
        // acknowledging a set.
        if (response.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            values.clear();

            // The two-byte length field after the address, read with isBigEndian false, minus 6
            // gives the number of value bytes.
            int dataLength = ByteUtils.readShort(sensorData,
                    CommandFrame.ADDRESS_SIZE, false) - 6;
            byte[] data = ByteUtils.subBytes(sensorData, CommandFrame.TAIL_SIZE,
                    dataLength);

            int enableFlag = format.getFormat().getParamMask();
            List<Integer> indexes = indexesOf((short) enableFlag);
            int length = format.getFormat().getDataLen();
            int dataType = format.getFormat().getDataRange();
            int a = format.getFormat().getDecimalPoint();
            int b = format.getFormat().getDevideFactor();
            int c = format.getFormat().getExtraB();
            int d = format.getFormat().getExtraA();
            for (int i = 0; i < indexes.size(); i++) {
                byte[] valueBytes = ByteUtils.subBytes(data, i * length, length);
                // A data range of 1 selects a signed read; values are decoded with isBigEndian
                // false.
                long rawValue = readValue(false, dataType == 1, valueBytes);

                float value = toFloat(a, b, c, d, rawValue);

                values.put(indexes.get(i), value);
            }

            // Storing a copy means later edits to values leave the snapshot unchanged.
            params.add(new HashMap<Integer, Float>(values));

            boolean enableIndex = (enableFlag & 0x80) != 0x0;
            int payloadExtraLength = enableIndex ? 4 : 0;

            // With mask 0x0085 and a data length of 2, the size is 3 + 2 * 2 + 4 = 11 bytes.
            payload = new byte[1 + 2 + indexes.size() * length + payloadExtraLength];
            if (enableIndex) {
                // When bit 7 is set, the 4 bytes ending 3 bytes before the frame's end are kept as
                // the payload tail; in a 30-byte frame these are bytes 23 to 26.
                System.arraycopy(sensorData, sensorData.length - 3 - payloadExtraLength, payload, payload.length - payloadExtraLength, payloadExtraLength);
            }
            state = SensorState.GET_SUCCESS;
        } else {
            // Set Success
            changed = false;
            params.clear();
            // After a set, the snapshot becomes the current values, so changed stays false until
            // the next edit.
            params.add(new HashMap<Integer, Float>(values));
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    protected abstract Command buildCommand(byte[] commandFrame, boolean forGet);


}
