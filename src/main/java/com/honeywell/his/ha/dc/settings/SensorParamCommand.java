/*
 * Reads and writes a sensor's numeric parameters, one value per bit set in the format's parameter
 * mask. buildGetRequest fills requestBytes for the query frame, and parseResponse decodes the
 * reply into paramValues and saves a copy as the snapshot params[0]. setParam and setOptions edit
 * paramValues and set changed against that snapshot. buildFrame(false) encodes paramValues into
 * the set payload, and the set acknowledgement replaces the snapshot. A get reply must be parsed
 * before editing or encoding, because those steps read params.get(0) and expect a value for every
 * mask index.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.c.alarm.threshold.SensorReadingType;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SensorParamCommand extends AbstractCalCommand {

    private SensorInfo sensor;
    /**
     * Edited values keyed by mask bit index, kept in ascending key order so that getOptions and
     * setOptions walk them in the same order; keys from decodeIndices are 0 to 15.
     */
    private Map<Integer, Float> paramValues = new TreeMap<Integer, Float>(new Comparator<Integer>() {
        @Override
        public int compare(Integer arg0, Integer arg1) {
            return arg0 - arg1;
        }

    });

    /**
     * Four bytes taken from a get reply whose mask has bit 7 set, written back unchanged at the
     * end of every set payload.
     */
    private byte[] extraBytes;

    public SensorParamCommand(SensorInfo sensor) {
        super();
        readCommand = CommandCode.SENSOR_PARA_SET;
        writeCommand = CommandCode.SENSOR_PARA_GET;
        this.sensor = sensor;
    }

    private void encodeParams() {
        short mask = sensor.getFormat().getParamMask();
        // decodeIndices drops bit 7, so that bit gets no value slot and only controls the trailing
        // bytes.
        List<Integer> indices = decodeIndices(mask);

        int paramSize = sensor.getFormat().getDataLen();
        // sensor index (1) + mask (2) + values, plus 4 trailing bytes when present
        int length = indices.size() * paramSize + 3;

        // Example: mask 0x0005 gives indices 0 and 2; with dataLen 2 the values fill offsets 3 to
        // 6, so length is 7, or 11 with the trailing bytes at offsets 7 to 10.
        if (extraBytes != null) {
            length += 4;
        }

        payload = new byte[length];
        payload[0] = (byte) sensor.getIndex();
        System.arraycopy(ByteUtils.shortToBytes(mask), 0, payload, 1, 2);

        sensor.getFormat().getDataRange();
        double scale = Math.pow(10d, sensor.getFormat().getDecimalPoint());
        double precision = Math.pow(10d, sensor.getFormat().getDevideFactor());

        for (int i = 0; i < indices.size(); i++) {
            Integer index = indices.get(i);
            // Every mask index needs an entry here; a missing one throws NullPointerException on
            // unboxing.
            Float value = paramValues.get(index);
            double scaled = scaleValue(value.floatValue(), scale, precision);

            // The casts keep only the low bytes of the scaled value; a dataLen other than 1, 2 or
            // 4 leaves its slots zero.
            if (paramSize == 2) {
                System.arraycopy(ByteUtils.shortToBytes((short) (int) scaled), 0, payload, i * paramSize + 3, paramSize);
            } else if (paramSize == 4) {
                System.arraycopy(ByteUtils.intToBytes((int) scaled), 0, payload, i * paramSize + 3, paramSize);
            } else if (paramSize == 1) {
                payload[i * paramSize + 3] = (byte) (int) scaled;
            }
        }
        if (extraBytes != null) {
            System.arraycopy(extraBytes, 0, payload, payload.length - 4, 4);
        }

    }

    /**
     * Inverse of the decoding in parseResponse: round(value * 10^devideFactor) * 10^decimalPoint.
     * Example: 12.34 with devideFactor 2 and decimalPoint 0 gives 1234.
     */
    private static double scaleValue(float value, double scale, double precision) {
        return Math.round(value * precision) * scale;
    }

    /**
     * Walks the snapshot keys and sets changed on the first exact float mismatch; if every value
     * equals the snapshot, changed is cleared.
     */
    private void checkChanged() {
        Map<Integer, Float> map = (Map<Integer, Float>) params.get(0);
        for (int key : map.keySet()) {
            if (paramValues.get(key).floatValue() != map.get(key).floatValue()) {
                changed = true;
                return;
            }
        }

        changed = false;
    }


    /**
     * Lists the set bit positions from low to high after clearing bit 7. Example: 0x0085 becomes
     * 0x0005 and yields [0, 2].
     */
    private static List<Integer> decodeIndices(short mask) {
        List<Integer> result = new ArrayList<Integer>();

        mask = (short) (mask & 0xFF7F);
        int index = 0;
        while (mask != 0) {
            if ((mask & 1) == 1) {
                result.add(index);
            }
            // Masking to 16 bits makes the shift fill with zeros, so a mask with bit 15 set still
            // reaches zero and the loop ends.
            mask = (short) ((mask & 0xFFFF) >>> 1);

            index++;
        }

        return result;
    }

    /**
     * Signed data uses the sign-extending reader for 1, 2, 4 or 8 bytes and yields 0 for any other
     * length; unsigned data reads any length.
     */
    private static long readValue(boolean littleEndian, boolean signed, byte[] data) {
        long result;

        if (signed) {
            switch (data.length) {
                case 1:
                    result = ByteUtils.bytesToByte(data, 0);
                    break;
                case 2:
                    result = ByteUtils.bytesToShort(data, 0, littleEndian);
                    break;
                case 4:
                    result = ByteUtils.bytesToInt(data, 0, littleEndian);
                    break;
                case 8:
                    result = ByteUtils.bytesToLong(data, 0, littleEndian);
                    break;
                default:
                    result = 0;
            }
        } else {
            result = ByteUtils.bytesToUnsigned(data, 0, data.length, littleEndian);
        }

        return result;
    }

    /**
     * The get request body is the sensor index plus the mask, kept in requestBytes for
     * buildFrame(true).
     */
    public void buildGetRequest() {
        byte[] data = new byte[3];
        data[0] = (byte) sensor.getIndex();
        System.arraycopy(ByteUtils.shortToBytes(sensor.getFormat().getParamMask()), 0, data, 1, 2);

        setRequestBytes(data);
    }

    /**
     * Accepts any key, then recomputes changed against the snapshot.
     */
    public void setParam(int index, float value) {
        paramValues.put(index, value);

        checkChanged();
    }

    @Override
    public CommandFrame buildFrame(boolean write) {
        // true sends the query with the body stored by buildGetRequest; false rebuilds the payload
        // from the current edits under the SET code that readCommand holds.
        if (write) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }

        encodeParams();
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    /**
     * Lists only keys that differ from the snapshot, with the new value as value and the old value
     * as unit. itemTags stays aligned with items so revertItem(i) can restore item i.
     */
    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        Map<Integer, Float> map = (Map<Integer, Float>) params.get(0);
        Iterator<Integer> iterator = map.keySet().iterator();
        int precision = sensor.getFormat().getDevideFactor();
        while (iterator.hasNext()) {
            int key = iterator.next();
            float value = paramValues.get(key).floatValue();
            float oldValue = (float) map.get(key);

            if (value != oldValue) {
                CalParamItem item = new CalParamItem();

                String format = "%.0" + precision + "f";
                item.setValue(String.format(Locale.ENGLISH, format, value));
                item.setUnit(String.format(Locale.ENGLISH, format, oldValue));
                item.setIndex(sensor.getIndex());
                SensorReadingType readingType = SensorReadingType.fromBit(key);
                item.setText(readingType.getAliasName());
                items.add(item);
                itemTags.add(new Object[]{key, oldValue});
            }
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        // The first entry is the mask as a signed decimal short, followed by one value per key in
        // ascending order. Example: mask 5 with {0=1.5, 2=3.0} gives [5, 1.5, 3.0].
        String[] result = new String[paramValues.size() + 1];
        result[0] = String.valueOf(sensor.getFormat().getParamMask());
        int index = 1;

        Iterator<Integer> iterator = paramValues.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            result[index++] = String.valueOf(paramValues.get(key));
        }

        return result;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if (cmdIndex == writeCommand.getCmdIndex()) {
            params.clear();
            paramValues.clear();

            // The length field is read big-endian at offset ADDRESS_SIZE; the value block is that
            // length minus 6 bytes, starting at TAIL_SIZE.
            short length = ByteUtils.bytesToShort(data, CommandFrame.ADDRESS_SIZE, false);
            byte[] valueBytes = ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE, length - 6);
            short mask = sensor.getFormat().getParamMask();
            List<Integer> indices = decodeIndices(mask);

            int paramSize = sensor.getFormat().getDataLen();

            // dataRange 1 selects signed decoding; any other value reads the bytes as unsigned.
            boolean signed = sensor.getFormat().getDataRange() == 1 ? true : false;
            double scale = Math.pow(10d, sensor.getFormat().getDecimalPoint());
            double precision = Math.pow(10d, sensor.getFormat().getDevideFactor());
            for (int i = 0; i < indices.size(); i++) {
                // raw / 10^scale, plus 0.5, floored to int, then / 10^precision. Example: raw
                // 1234, scale 0, precision 2 gives (int) 1234.5 = 1234, then 12.34. Values are
                // read big-endian.
                float value = (float) ((int) Math.floor((float) readValue(false, signed,
                        ByteUtils.subBytes(valueBytes, i * paramSize, paramSize)) / scale + 0.5) / precision);
                int index = indices.get(i);
                paramValues.put(index, value);
            }
            // Bit 7 of the mask marks four trailing bytes at offset length minus 3; when the bit
            // is clear, extraBytes keeps what it held before.
            boolean isExtra = (mask & 0x80) != 0;
            if (isExtra) {
                extraBytes = ByteUtils.subBytes(data, length - 1 + 2 - 4, 4);
            }
            // A copy, so later edits to paramValues leave the snapshot intact for checkChanged and
            // getChangedItems.
            params.add(new HashMap<Integer, Float>(paramValues));
            state = SensorState.GET_SUCCESS;
        } else {
            // An acknowledgement makes the current values the new snapshot and clears changed.
            changed = false;

            params.clear();
            params.add(new HashMap<Integer, Float>(paramValues));

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index) {
        // index is a position in the last getChangedItems list; the tag restores that key's old
        // value and recomputes changed.
        Object[] tag = itemTags.get(index);

        setParam((int) tag[0], (float) tag[1]);
    }

    @Override
    public void setOptions(String[] options) {
        if (options == null) {
            return;
        }

        try {
            // Only an array shaped like getOptions output, with the same mask, is applied. Keys
            // that MeasurementType marks as fixed keep their value but still use up a slot, so
            // positions stay aligned. A parse error stops midway, with earlier keys already
            // updated and changed not recomputed.
            if (options.length == paramValues.size() + 1) {
                short mask = Short.parseShort(options[0]);
                if (sensor.getFormat().getParamMask() == mask) {
                    Iterator<Integer> iterator = paramValues.keySet().iterator();
                    int index = 1;
                    while (iterator.hasNext()) {
                        int key = iterator.next();
                        if (MeasurementType.isParamCanBeChanged(key)) {
                            paramValues.put(key, Float.parseFloat(options[index]));
                        }
                        index++;
                    }

                    checkChanged();
                }
            }
        } catch (Exception e) {

        }
    }

    public Float getParam(int index) {
        return paramValues.get(index);
    }

    /**
     * Returns the live map; edits made through it skip checkChanged.
     */
    public Map<Integer, Float> getParamMap() {
        return paramValues;
    }

    public SensorInfo getSensor() {
        return sensor;
    }

}
