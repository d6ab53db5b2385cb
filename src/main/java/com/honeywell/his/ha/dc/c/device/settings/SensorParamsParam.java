/*
 * Reads and writes the parameter values of one sensor entry described by a SensorInfo, whose
 * format gives the parameter mask, the byte width of each value, the scaling exponents and the
 * display decimals. buildHeader sets the get request body. parseResponse decodes a get reply into
 * paramValues, keyed by bit position, stores a copy in params as the device snapshot and sizes
 * payload. setValue, setOptions and revertItem edit paramValues and recompute changed against that
 * snapshot, and buildFrame(false) encodes paramValues back into payload. A get reply must
 * therefore be parsed before any edit or set frame.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.e.d.numeric.DecimalRounder;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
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

public class SensorParamsParam extends AbstractCalCommand {

  /**
   * Parameter values keyed by index, kept in ascending key order
   */
  private Map<Integer, Float> paramValues = new TreeMap<>(new Comparator<Integer>() {
    @Override
    public int compare(Integer o1, Integer o2) {
      return o1 - o2;
    }
  });

  /**
   * Identifies the sensor entry and its format; it is set once in the constructor.
   */
  private SensorInfo paramItem;

  public SensorParamsParam(SensorInfo item) {
    writeCommand = DeviceCommand.SENSOR_PARA_GET;
    readCommand = DeviceCommand.SENSOR_PARA_SET;
    this.paramItem = item;
  }

  /**
   * Used for building request frame to set parameters. The payload stores the parameter
   * index, the type bits and the scaled parameter values.
   * Pre-conditions:
   * - paramItem
   * - paramValues
   * <p>
   * <p>
   * Post-conditions:
   * - payload
   */
  private void encodeParams() {
    // Get param type bit map here
    short typeBits = paramItem.getFormat().getParamMask();

    // Get param type indexes here, ascending order
    List<Integer> indexInParam = bitsToIndexes(typeBits);

    int paramCompose = typeBits & 0x80;
    int byteSize = paramItem.getFormat().getDataLen();

    // Set the first byte of payload as param type index
    payload[0] = (byte) paramItem.getIndex();

    // Bytes 1-2 of the payload hold the type bits
    System.arraycopy(ByteUtils.shortToBytes(typeBits), 0, payload, 1, 2);

    boolean sign = paramItem.getFormat().getDataRange() == 1;
    // divisor is 10 to the power of the decimal point and multiplier is 10 to the power of
    // getDevideFactor; scaleValue multiplies by multiplier, rounds, and then multiplies by
    // divisor.
    double divisor = Math.pow(10, paramItem.getFormat().getDecimalPoint());
    double multiplier = Math.pow(10, paramItem.getFormat().getDevideFactor());
    for (int i = 0; i < indexInParam.size(); i++) {
      // Every index in the mask needs a value in paramValues, or unboxing the null throws a
      // NullPointerException.
      float value = paramValues.get(indexInParam.get(i));
      // For example, a value of 12.34 with getDevideFactor 2 and decimal point 0 gives
      // round(1234.0) times 1, which is 1234.
      double d = scaleValue(value, divisor, multiplier);
      // Value i goes at offset 3 + i*byteSize, after the index byte and the two mask bytes; with
      // byteSize 2 the values land at bytes 3-4, 5-6 and so on. Widths other than 1, 2 or 4 write
      // nothing, and the narrowing casts keep only the low bytes.
      if (byteSize == 2) {
        System.arraycopy(ByteUtils.shortToBytes((short) d), 0, payload, i * byteSize + 3,
            byteSize);
      } else if (byteSize == 4) {
        System.arraycopy(ByteUtils.intToBytes((int) d), 0, payload, i * byteSize + 3, byteSize);
      } else if (byteSize == 1) {
        payload[i * byteSize + 3] = (byte) d;
      }

    }
  }

  private static double scaleValue(float value, double divisor, double multiplier) {
    return Math.round(value * multiplier) * divisor;
  }

  /**
   * Check parameter changed
   */
  private void checkChanged() {
    // Walks the keys of the device snapshot: the first value that differs sets changed, and if all
    // values are equal changed is cleared. The cast relies on params.get(0) being the map that
    // parseResponse stored.
    Map<Integer, Float> deviceValues = ((Map<Integer, Float>) params.get(0));
    for (int i : deviceValues.keySet()) {
      if (paramValues.get(i).floatValue() != deviceValues.get(i).floatValue()) {
        changed = true;
        return;
      }
    }
    changed = false;
  }

  private static List<Integer> bitsToIndexes(short bits) {
    final List<Integer> indexes = new ArrayList<>();
    // Bit 7 (0x80) is a flag rather than a parameter, so it is cleared first; 0x0085, for example,
    // becomes 0x0005 and yields [0, 2].
    bits = (short) (bits & 0xff7f);
    int i = 0;
    while (bits != 0) {
      if ((bits & 1) != 0) {
        indexes.add(i);
      }
      // Masking with 0xffff before the unsigned shift stops sign extension from shifting ones back
      // in when bit 15 is set, so the loop ends.
      bits = (short) ((bits & 0xffff) >>> 1);
      i++;
    }
    return indexes;
  }

  private static long readValue(boolean sign, boolean fixed, byte[] dataArr) {
    long val;
    // When fixed is true, the reader is chosen by length (1, 2, 4 or 8 bytes), and any other
    // length gives 0; otherwise readNumber reads the whole array.
    if (fixed) {
      switch (dataArr.length) {
        case 1:
          val = ByteUtils.readByte(dataArr, 0);
          break;
        case 2:
          val = ByteUtils.readShort(dataArr, 0, sign);
          break;
        case 4:
          val = ByteUtils.readInt(dataArr, 0, sign);
          break;
        case 8:
          val = ByteUtils.readLong(dataArr, 0, sign);
          break;
        default:
          val = 0;
      }
    } else {
      val = ByteUtils.readNumber(dataArr, 0, dataArr.length, sign);
    }
    return val;
  }

  /**
   * Sets the GET request body: the parameter index followed by the 2-byte type bits.
   */
  public void buildHeader() {
    byte[] header = new byte[3];
    header[0] = (byte) paramItem.getIndex();
    byte[] deviceBits = ByteUtils.shortToBytes(paramItem.getFormat().getParamMask());
    System.arraycopy(deviceBits, 0, header, 1, 2);

    // The same three leading bytes start the set payload in encodeParams.
    setRequestBytes(header);
  }

  /**
   * Use {@link TreeMap} to put the value, because the {@link TreeMap} will sort the value
   * by the
   * key automatically.
   */
  public void setValue(int key, float value) {
    // Putting an existing key replaces its value without changing its position; checkChanged needs
    // the device snapshot in params.
    paramValues.put(key, value);

    checkChanged();
  }

  @Override
  public CommandFrame buildFrame(boolean get) {
    if (get) {
      return new CommandFrame(writeCommand.getCmdValue(), requestBytes,
          writeCommand.getCmdVer());
    } else {
      // payload must already have been sized by a parsed get reply; encodeParams writes into it
      // but does not allocate it.
      encodeParams();
      return new CommandFrame(readCommand.getCmdValue(), payload,
          readCommand.getCmdVer());
    }
  }

  @Override
  public SensorState parseResponse(byte[] dataArr) {
    byte[] cmdVal = ByteUtils.subBytes(dataArr, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
    DeviceCommand deviceCommand = DeviceCommand.fromValue(cmdVal, true);
    // A reply with any other command is handled as a set acknowledgement.
    if (deviceCommand.getCmdIndex() == writeCommand.getCmdIndex()) {
      params.clear();
      // Clearing first means only the values from this reply remain.
      paramValues.clear();

      // The value bytes' length is the short at ADDRESS_SIZE minus 6, and they are read starting
      // at TAIL_SIZE.
      int payloadLen = ByteUtils.readShort(dataArr, CommandFrame.ADDRESS_SIZE, false) - 3 - 3;
      byte[] valueBytes = ByteUtils.subBytes(dataArr, CommandFrame.TAIL_SIZE, payloadLen);

      // Get param type bits
      short typeBits = paramItem.getFormat().getParamMask();

      // Get param type indexes here, ascending order
      List<Integer> indexInParam = bitsToIndexes(typeBits);

      // Get byteSize of current parameter
      int byteSize = paramItem.getFormat().getDataLen();

      // Get sign flag
      boolean signFlag = paramItem.getFormat().getDataRange() == 1;

      // Get divisorExp
      int divisorExp = paramItem.getFormat().getDecimalPoint();
      int multiplierExp = paramItem.getFormat().getDevideFactor();

      // Get range
      int range = paramItem.getFormat().getExtraB();

      // Get decimals
      int decimal = paramItem.getFormat().getExtraA();

      for (int i = 0; i < indexInParam.size(); i++) {
        // Value i is taken from offset i*byteSize, in the same slot order that encodeParams
        // writes.
        byte[] buf = ByteUtils.subBytes(valueBytes, i * byteSize, byteSize);
        // The raw integer is passed to DecimalRounder.roundTo together with the two exponents and
        // the range and decimal settings from the format.
        float f = DecimalRounder
            .roundTo(readValue(false, signFlag, buf), divisorExp,
                multiplierExp, range, decimal);
        paramValues.put(indexInParam.get(i), f);
      }

      // Stores a copy, so later edits to paramValues leave the device snapshot untouched.
      params.add(new HashMap<>(paramValues));
      boolean hasCompose = (typeBits & 0x80) != 0;
      // Sizes the set payload as 3 header bytes, one slot per value, and 4 more bytes when bit 7
      // of the mask is set; two 2-byte values with the flag set give 11 bytes.
      this.payload = new byte[3 + indexInParam.size() * byteSize + (hasCompose ? 4 : 0)];
      if (hasCompose) {
        // The 4 bytes starting 7 bytes before the end of the reply are copied to the end of the
        // payload; encodeParams never writes there, so a set resends them as received.
        System.arraycopy(dataArr, dataArr.length - 7, this.payload, this.payload.length - 4, 4);
      }
      state = SensorState.GET_SUCCESS;
    } else {
      changed = false;
      params.clear();
      // After a set, the local values become the new device snapshot.
      params.add(new HashMap<>(paramValues));
      state = SensorState.SET_SUCCESS;
    }
    return state;
  }

  @Override
  public List<CalParamItem> getChangedItems() {
    items.clear();
    itemTags.clear();
    Map<Integer, Float> deviceValues = ((Map<Integer, Float>) params.get(0));
    Iterator<Integer> it = deviceValues.keySet().iterator();
    int decimal = paramItem.getFormat().getExtraA();
    // A negative getExtraA sets the number of decimals shown, so -2 gives "%.2f"; zero or a
    // positive value gives whole numbers.
    if (decimal < 0) {
      decimal = -decimal;
    } else {
      decimal = 0;
    }
    String valueFormat = "%." + decimal + "f";

    while (it.hasNext()) {
      Integer next = it.next();
      // localVal is the local value and deviceVal the device value. The tag stores the device
      // value, so revertItem reverts that key.
      float localVal = paramValues.get(next);
      float deviceVal = deviceValues.get(next);
      // Uses exact float comparison. items and itemTags grow together, so revertItem can index
      // both by the same position.
      if (localVal != deviceVal) {
        CalParamItem item = new CalParamItem();
        item.setValue(String.format(Locale.ENGLISH, valueFormat, localVal));
        item.setUnit(String.format(Locale.ENGLISH, valueFormat, deviceVal));
        item.setIndex(paramItem.getIndex());
        item.setText(MeasurementType.fromBit(next).getAliasName());
        items.add(item);
        itemTags.add(new Object[]{next, deviceVal});
      }
    }

    return items;
  }

  @Override
  public String[] getOptions() {
    // options[0] is the mask as a decimal string, followed by each value in ascending key order;
    // setOptions expects this same layout.
    String[] options = new String[paramValues.size() + 1];
    options[0] = paramItem.getFormat().getParamMask() + "";
    int i = 1;
    for (int key : paramValues.keySet()) {
      options[i] = paramValues.get(key) + "";
      i++;
    }
    return options;
  }

  @Override
  public void setOptions(String[] options) {
    // The input is ignored unless its length and its mask match the current entry.
    if (options != null && options.length == paramValues.size() + 1) {
      try {
        short bits = Short.parseShort(options[0]);
        if (paramItem.getFormat().getParamMask() == bits) {
          int i = 1;
          for (int key : paramValues.keySet()) {
            // Keys that MeasurementType does not allow to change keep their value, but i still
            // advances so later options stay aligned with their keys.
            if (MeasurementType.isParamCanBeChanged(key)) {
              paramValues.put(key, Float.parseFloat(options[i]));
            }
            i++;
          }
          checkChanged();
        }
      } catch (Exception ignore) {
      }
    }
  }

  /**
   * Process cal parameter config action.
   *
   * @param position {@link CalParamItem} position
   */
  @Override
  public void revertItem(int position) {
    Object[] obj = itemTags.get(position);
    // The tag holds the key and its device value, so this restores that single value and
    // recomputes changed.
    setValue((int) obj[0], (float) obj[1]);
  }

  public Float getValue(int key) {
    return paramValues.get(key);
  }

  public Map<Integer, Float> getValues() {
    // Returns the live map itself, so edits made through it bypass checkChanged.
    return paramValues;
  }

  public SensorInfo getParamItem() {
    return paramItem;
  }
}
