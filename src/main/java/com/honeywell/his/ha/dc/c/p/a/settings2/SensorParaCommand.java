/*
 * Reads and writes the numeric parameters of one sensor, each keyed by a reading-type bit of the
 * sensor format's parameter mask. parseResponse decodes a get reply into paramValues and stores a
 * copy at params index 0 as the device baseline. setParam, setOptions and revertItem edit
 * paramValues and recompute changed against that baseline. buildFrame encodes paramValues with the
 * inverse scaling, and getChangedItems lists only the entries that differ, so a get reply must be
 * parsed before any edit or write.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

public class SensorParaCommand extends AbstractCalCommand {
    private SensorInfo sensorConfig;
    /**
     * Keeps entries in ascending reading-type order, so getOptions and setOptions walk the values
     * in the same order.
     */
    private Map<Integer, Float> paramValues = new TreeMap<Integer, Float>(new Comparator<Integer>() {
        @Override
        public int compare(Integer first, Integer second) {
            return first - second;
        }
    });

    public SensorParaCommand(SensorInfo sensor) {
        readCommand = CommandCode.SENSOR_PARA_SET;
        writeCommand = CommandCode.SENSOR_PARA_GET;
        sensorConfig = sensor;
    }

    /**
     * Walks the baseline keys and sets changed as soon as one local value differs from its
     * baseline; otherwise it clears changed.
     */
    private void checkParamsChanged() {
        Map<Integer, Float> paramsFromDevice = (Map<Integer, Float>) params.get(0);
        for (Integer readingType : paramsFromDevice.keySet()) {
            float value = paramValues.get(readingType);
            float valueFromDevice = paramsFromDevice.get(readingType);
            if (value != valueFromDevice) {
                changed = true;
                return;
            }
        }
        changed = false;
    }

    /**
     * Lists set bit positions from lowest to highest, skipping bit 7. Example: 0x8085 becomes
     * 0x8005 after the mask and gives [0, 2, 15].
     */
    private static List<Integer> getSetBitIndices(short bits) {
        List<Integer> indices = new ArrayList<>();
        // bit 7 is ignored
        bits &= 0xff7f;
        int index = 0;
        while (bits != 0) {
            if ((bits & 1) != 0) {
                indices.add(index);
            }
            // Masking to 16 bits before the unsigned shift stops a set bit 15 from sign-extending
            // back in, which would keep bits non-zero and never end the loop.
            bits = (short) ((bits & 0xffff) >>> 1);
            index++;
        }
        return indices;
    }

    /**
     * Rounds param times decimalPrecision to a whole number, then multiplies by scale. Example:
     * 12.34 with decimalPrecision 100 and scale 1 gives 1234.
     */
    private static double scaleValue(float param, double scale, double decimalPrecision) {
        return Math.round(param * decimalPrecision) * scale;
    }

    /**
     * With precision, the width picks a fixed-size read of 1, 2, 4 or 8 bytes, and any other width
     * gives 0; without it, readNumber reads the whole array as one number.
     */
    private static long readValue(boolean isSigned, boolean precision, byte[] bytes) {
        long ret;
        if (precision) {
            switch (bytes.length) {
                case 1:
                    ret = ByteUtils.readByte(bytes, 0);
                    break;
                case 2:
                    ret = ByteUtils.readShort(bytes, 0, isSigned);
                    break;
                case 4:
                    ret = ByteUtils.readInt(bytes, 0, isSigned);
                    break;
                case 8:
                    ret = ByteUtils.readLong(bytes, 0, isSigned);
                    break;
                default:
                    ret = 0;
            }
        } else {
            ret = ByteUtils.readNumber(bytes, 0, bytes.length, isSigned);
        }
        return ret;
    }

    /**
     * Builds the write payload: byte 0 is the sensor index, bytes 1 and 2 the unmasked parameter
     * mask, then one dataLen-byte value per set bit in index order from byte 3. Example: three set
     * bits and dataLen 2 give 3 * 2 + 3 = 9 bytes.
     */
    private void assemblePayload() {
        short format = sensorConfig.getFormat().getParamMask();
        List<Integer> indices = getSetBitIndices(format);
        int bytesPerValue = sensorConfig.getFormat().getDataLen();
        payload = new byte[indices.size() * bytesPerValue + 3];
        payload[0] = (byte) sensorConfig.getIndex();
        System.arraycopy(ByteUtils.shortToBytes(format), 0, payload, 1, 2);
        sensorConfig.getFormat().getDataRange();
        double integerPrecision = Math.pow(10.0, sensorConfig.getFormat().getDecimalPoint());
        double decimalPrecision = Math.pow(10.0, sensorConfig.getFormat().getDevideFactor());
        for (int i = 0; i < indices.size(); i++) {
            // Each value is multiplied by 10 to the power getDevideFactor, rounded, then
            // multiplied by 10 to the power getDecimalPoint, undoing the decoding in
            // parseResponse; a data length other than 1, 2 or 4 leaves the slot zero.
            double scaledValue = scaleValue(paramValues.get(indices.get(i)), integerPrecision, decimalPrecision);
            if (bytesPerValue == 2) {
                byte[] bytes = ByteUtils.shortToBytes((short) scaledValue);
                System.arraycopy(bytes, 0, payload, i * bytesPerValue + 3, bytesPerValue);
            } else if (bytesPerValue == 4) {
                byte[] bytes = ByteUtils.intToBytes((int) scaledValue);
                System.arraycopy(bytes, 0, payload, i * bytesPerValue + 3, bytesPerValue);
            } else if (bytesPerValue == 1) {
                payload[i * bytesPerValue + 3] = (byte) scaledValue;
            }
        }
    }

    public void setParam(int reading, float val) {
        paramValues.put(reading, val);
        checkParamsChanged();
    }

    @Override
    public CommandFrame buildFrame(boolean isReadMode) {
        // A read sends the get code with requestBytes as its payload.
        if (isReadMode) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // The payload is rebuilt from paramValues on every write frame before the set code is
        // sent.
        assemblePayload();
        return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        Map<Integer, Float> paramsFromDevice = (Map<Integer, Float>) params.get(0);
        Iterator<Integer> iterator = paramsFromDevice.keySet().iterator();
        int numOfPrecision = sensorConfig.getFormat().getDevideFactor();
        while( iterator.hasNext() ){
            Integer type = iterator.next();
            float value = paramValues.get(type);
            float valueFromDevice = paramsFromDevice.get(type);

            if( value != valueFromDevice ){ // only parameters that differ from the device
                CalParamItem item = new CalParamItem();
                // Builds a pattern with getDevideFactor decimals: a factor of 2 yields "%.02f",
                // which prints 12.3 as "12.30".
                String format = "%.0" + Integer.toString(numOfPrecision) + "f";
                item.setValue(String.format(Locale.ENGLISH, format, value));
                item.setUnit(String.format(Locale.ENGLISH, format, valueFromDevice));
                item.setIndex(sensorConfig.getIndex());
                item.setText(SensorReadingType.fromBit(type).getAliasName());

                items.add(item);
                // Each tag holds the type and its baseline value at the same position as its item,
                // so revertItem can use the item position as the tag.
                Object[] item_tag = new Object[2];
                item_tag[0] = type;
                item_tag[1] = valueFromDevice;
                itemTags.add(item_tag);
            }

        }

        return items;
    }

    @Override
    public String[] getOptions() {
        // Option 0 is the parameter mask in decimal, followed by one value per type in ascending
        // type order; setOptions expects this same shape back.
        String[] options = new String[paramValues.size() + 1];
        options[0] = String.valueOf(sensorConfig.getFormat().getParamMask());
        int index = 1;
        for (Integer type : paramValues.keySet()) {
            options[index] = String.valueOf(paramValues.get(type));
            index++;
        }
        return options;
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] cmdBytes = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        boolean precision = true;
        if (CommandCode.fromValue(cmdBytes, true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            paramValues.clear();
            // Values are taken from this data block in mask-bit order, dataLen bytes each.
            int dataLength = ByteUtils.readShort(bytes, CommandFrame.ADDRESS_SIZE, false) - 6;
            byte[] data = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, dataLength);
            List<Integer> indices = getSetBitIndices(sensorConfig.getFormat().getParamMask());
            int bytesPerValue = sensorConfig.getFormat().getDataLen();
            // A data range other than 1 makes readValue read each value as one number of its full
            // width instead of using a fixed-size read.
            if (sensorConfig.getFormat().getDataRange() != 1) {
                precision = false;
            }
            double integerPrecision = Math.pow(10.0, sensorConfig.getFormat().getDecimalPoint());
            double decimalPrecision = Math.pow(10.0, sensorConfig.getFormat().getDevideFactor());
            for (int i = 0; i < indices.size(); i++) {
                byte[] valueBytes = ByteUtils.subBytes(data, i * bytesPerValue, bytesPerValue);
                // Computes floor(raw / integerPrecision + 0.5) / decimalPrecision, reading raw as
                // unsigned. Example: raw 1234, integer scale 1 and decimal scale 100 give 12.34.
                float value = (float) ((int) Math.floor((float) readValue(false, precision, valueBytes) / integerPrecision
                        + 0.5) / decimalPrecision);
                paramValues.put(indices.get(i), value);
            }
            // A copy is stored, so later edits to paramValues leave the baseline as it is.
            params.add(new HashMap<>(paramValues));
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(new HashMap<>(paramValues));
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int tag) {
        // The tag is a position in itemTags as filled by the last getChangedItems call.
        Object[] item_tag = itemTags.get(tag);
        setParam((int) item_tag[0], (float) item_tag[1]);
    }

    @Override
    public void setOptions(String[] options) {
        if (options != null) {
            try {
                // Options are applied only when their count and mask match the current format.
                // Types that SensorReadingType.isParamCanBeChanged rejects are skipped but still
                // use up their position.
                if (options.length == paramValues.size() + 1) {
                    // If a number fails to parse, the catch ends the loop; values already put stay
                    // in paramValues, and changed keeps its old value.
                    short format = Short.parseShort(options[0]);
                    int index = 1;
                    if (sensorConfig.getFormat().getParamMask() == format) {
                        for (Integer type : paramValues.keySet()) {
                            if(SensorReadingType.isParamCanBeChanged(type)){
                                paramValues.put(type, Float.parseFloat(options[index]));
                            }
                            index++;
                        }
                        checkParamsChanged();
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns the live map, so writes made through it do not go through checkParamsChanged.
     */
    public Map<Integer, Float> getParamValues() {
        return paramValues;
    }

    public SensorInfo getSensorConfig() {
        return sensorConfig;
    }
}
