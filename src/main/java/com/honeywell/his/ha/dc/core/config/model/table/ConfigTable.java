/*
 * Models a device's user configuration as an ordered list of entries (command, value text,
 * read-only flag), plus per-slot SlotConfig records keyed by slot index. ConfigCodec.decode parses
 * the device text into entries, converting each value by its command's data type and building slot
 * records from sensor-name and sensor-unit commands. encode writes the entries back, in list
 * order, into the same header-plus-key=value; frame. Entry order therefore matters: decode places
 * display-unit entries ahead of the latest calibration-interval entry.
 */
package com.honeywell.his.ha.dc.core.config.model.table;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.device.raccoon.SensorSlotCommand;
import com.honeywell.his.ha.dc.device.raccoon.SensorType;
import com.honeywell.his.ha.dc.device.raccoon.SlotId;
import com.honeywell.his.ha.dc.c.d.sensor.GasUnit;
import com.honeywell.his.ha.dc.c.c.c.eventlog.TrailerChecker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConfigTable {
    /**
     * Sorted ascending by slot index, so getSlotConfigs returns slots in index order whatever the
     * insertion order.
     */
    private Map<Integer, SlotConfig> slotConfigs = new TreeMap<>(new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
            return o1 - o2;
        }
    });
    /**
     * List order is the order in which encode writes the entries.
     */
    private List<Entry> entries = new ArrayList<>();

    /**
     * 这个 就是一个条目.
     */
    public static class Entry {
        private SensorSlotCommand command;
        private String value;
        /**
         * Set by decode when a hex-typed value passes TrailerChecker.isFfTrailer; it makes
         * isEditable false even for writable commands.
         */
        private boolean readOnly;

        public Entry(SensorSlotCommand cmd, String value, boolean readOnly) {
            this.command = cmd;
            this.value = value;
            this.readOnly = readOnly;
        }

        public SensorSlotCommand getCommand() {
            return command;
        }

        public String getValue() {
            return value;
        }

        public boolean isEditable() {
            return command.isWritable() && !readOnly;
        }

        public boolean isReadOnly()
        {
            return readOnly;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public void addEntry(Entry entry) {
        entries.add(entry);
    }

    /**
     * Shifts the entry at index, and every later one, back by one. The index must be between 0 and
     * getEntryCount(), otherwise List.add throws IndexOutOfBoundsException.
     */
    public void insertEntry(Entry entry, int index) {
        entries.add(index, entry);
    }

    /**
     * A null config is ignored; a second config for the same slot replaces the first.
     */
    public void putSlotConfig(int slotIndex, SlotConfig slotConfig)
    {
        if(null != slotConfig)
            slotConfigs.put(slotIndex, slotConfig);
    }

    public int getEntryCount() {
        return entries.size();
    }

    /**
     * Returns null instead of throwing for an index outside 0..count-1.
     */
    public Entry getEntry(int idx) {
        if (idx >= 0 && idx < entries.size()) {
            return entries.get(idx);
        } else {
            return null;
        }
    }

    public SlotConfig getSlotConfig(int slotIndex) {
        return slotConfigs.get(slotIndex);
    }

    /**
     * Returns a new list in ascending slot order; the SlotConfig objects themselves are shared
     * with the table.
     */
    public List<SlotConfig> getSlotConfigs() {
        return new ArrayList<>(slotConfigs.values());
    }

    /**
     * Empty string when the slot has no config; a config whose name was never set yields null.
     */
    public String getSlotName(int slotIndex) {
        final SlotConfig slotConfig = slotConfigs.get(slotIndex);
        return null == slotConfig ? "" : slotConfig.getName();
    }

    public static class ConfigCodec {
        /**
         * Silently skips a null list or array, so a null from toValueBytes leaves nothing between
         * '=' and ';'.
         */
        private static void appendBytes(List<Byte> result, byte[] bytes) {
            if (null == result || null == bytes) {
                return;
            }
            for (int i = 0; i < bytes.length; i++) {
                result.add(bytes[i]);
            }
        }
        /**
         * <p>先来一个字符串开头: &lt;CONFIG USER  &gt;</p>
         * <p>然后是 一堆的键值对, 每个键值对以 分号 结尾. 每一个键的长度是 4, 使用一个 '=' 分隔键值</p>
         * <p>这个字符串命令的开头的长度是: 15 个字节</p>
         */
        public static byte[] encode(final ConfigTable table) {
            final List<Byte> result = new ArrayList<>();
            // Fifteen-byte header, encoded with the platform default charset, like the keys and
            // values.
            appendBytes(result, "<CONFIG USER  >".getBytes());
            // A null table yields the header alone.
            if (null != table) {
                for (int i = 0; i < table.getEntryCount(); ++i) {
                    final Entry entry = table.getEntry(i);
                    final SensorSlotCommand command = entry.getCommand();

                    // Each entry becomes key, '=', converted value, ';'. For example, a
                    // data-type-1 entry holding "7" is written as its key followed by "=1;".
                    appendBytes(result, command.getCmd().getBytes());
                    result.add((byte) '=');
                    appendBytes(result,toValueBytes(command, entry.getValue()));
                    /*
                     * 值中不应包含分号, 否则解码会出错.
                     */
                    result.add((byte) ';');
                }
            }

            final int len = result.size();
            final byte[] bytes = new byte[len];
            for (int i = 0; i < len; ++i) {
                bytes[i] = result.get(i);
            }
            return bytes;
        }

        /**
         * <p>跳过 15 字节的开头, 逐个搜索 '=' 号, 取其前面 4 个字符作为命令, 其后到分号为止作为值.</p>
         */
        public static ConfigTable decode(String strRead) {
            final ConfigTable table = new ConfigTable();

            int lastCommandInsertIndex = 0;
            int idxEqual;
            // Each pass resumes just after the previous '=', including passes that end in
            // continue. Input of 15 characters or fewer, or with no further '=', ends the loop.
            for (int offset = 15; offset < strRead.length(); offset = idxEqual + 1) {
                idxEqual = strRead.indexOf('=', offset);
                if (idxEqual < 0) {
                    break;
                }
                Log.logDebug("Raccoon", "offset: " + offset);

                // The search starts at 15, so idxEqual is at least 15 and the four-character key
                // window never starts below index 11.
                final String strID = strRead.substring(idxEqual - 4, idxEqual);
                final SensorSlotCommand command = SensorSlotCommand.fromCmd(strID);
                // Unknown keys add no entry; the scan moves on past their '='.
                if (SensorSlotCommand.UNKNOWN == command) {
                    continue;
                }

                // If no ';' follows, idxEnd is -1 and the difference below is negative, so the
                // entry gets an empty value with readOnly false.
                final int idxEnd = strRead.indexOf(';', idxEqual);

                String valueText;
                boolean readOnly;
                /*
                 * 等号与分号之间有内容时, 才解析值以及是否需要校验.
                 */
                if (idxEnd - idxEqual > 1) {
                    final String strValue = strRead.substring(idxEqual + 1, idxEnd);
                    valueText = toValueText(command, strValue);
                    readOnly = hasFfTrailer(command, strValue);
                } else {
                    valueText = "";
                    readOnly = false;
                }

                // Unit values are parsed as decimal integers, so a non-numeric value throws
                // NumberFormatException. This branch makes sure a SlotConfig exists for the
                // command's slot.
                if (command.isSensorUnitCMD() && !StringUtil.isEmpty(valueText)) {
                    final String unitName = GasUnit.fromValue(Integer.parseInt(valueText)).getName();
                    final int slotIndex = command.getSlotIndex();
                    SlotConfig slotConfig = table.getSlotConfig(slotIndex);
                    if (null == slotConfig) {
                        slotConfig = new SlotConfig();
                        slotConfig.setSlot(SlotId.fromSlotIndex(slotIndex));
                        table.putSlotConfig(slotIndex, slotConfig);
                    }
                    slotConfig.setNameNoop(unitName);
                } else if (command.isSensorNameCMD() && !StringUtil.isEmpty(valueText)) {
                    // SensorType here is the device.raccoon enum, not the config-model one; the
                    // decimal value is its index.
                    final SensorType type = SensorType.valueOfIndex(Integer.parseInt(valueText));
                    final int typeIndex = type.getIndex();
                    final int slotIndex = command.getSlotIndex();
                    SlotConfig slotConfig = table.getSlotConfig(slotIndex);
                    if (null == slotConfig) {
                        slotConfig = new SlotConfig();
                        slotConfig.setSlot(SlotId.fromSlotIndex(slotIndex));
                        slotConfig.setIndex(typeIndex);
                        table.putSlotConfig(slotIndex, slotConfig);
                    }
                    slotConfig.setName(type.getSensorName());
                    slotConfig.setIndex(type.getIndex());
                    // The slot is reset from the first byte of the command, replacing the one set
                    // from the slot index when the record was created.
                    slotConfig.setSlot(SlotId.fromCmd(command.getByteCmd()[0]));
                }

                /*
                 * 显示单位条目插入到最近一个校准间隔条目之前的位置.
                 */
                switch (command) {
                    // Records the position this interval entry is about to take, since it is
                    // appended after the switch.
                    case USER_CAL_INTERVAL1:
                    case USER_CAL_INTERVAL2:
                    case USER_CAL_INTERVAL3:
                    case USER_CAL_INTERVAL4:
                    case USER_CAL_INTERVAL5:
                        lastCommandInsertIndex = table.getEntryCount();
                        break;

                    // These entries are inserted at the remembered position, not appended. With
                    // entries [A, B], INTERVAL1 is appended at 2, giving [A, B, I1]. UNIT1 then
                    // goes to 2, giving [A, B, U1, I1], and a later UNIT2 also goes to 2, giving
                    // [A, B, U2, U1, I1]. Before any interval the position is 0, the front of the
                    // list.
                    case USER_SENSOR_DISPLAY_UNIT1:
                    case USER_SENSOR_DISPLAY_UNIT2:
                    case USER_SENSOR_DISPLAY_UNIT3:
                    case USER_SENSOR_DISPLAY_UNIT4:
                    case USER_SENSOR_DISPLAY_UNIT5:
                        table.insertEntry(new Entry(command, valueText, readOnly), lastCommandInsertIndex);
                        continue;

                    default:
                        break;
                }
                table.addEntry(new Entry(command, valueText, readOnly));
            }
            return table;
        }

        /**
         * Converts an entry's display text back to wire bytes by data type; a null result writes
         * no value. Non-numeric text for the numeric types throws NumberFormatException.
         */
        private static byte[] toValueBytes(final SensorSlotCommand command, final String value) {
            byte[] ret = null;
            switch (command.getDataType()) {
                // Boolean: any non-empty text other than "0" is sent as "1", so "7" and "true"
                // both become "1".
                case 1:
                    if (StringUtil.isEmpty(value)) {
                        ret = null;
                    } else {
                        ret = (!value.equals("0") ? "1" : "0").getBytes();
                    }
                    break;
                // Decimal text is parsed as a short, so the range is -32768 to 32767, and its two
                // bytes are hex-encoded.
                case 8:
                    ret = ByteUtils.encodeHex(!StringUtil.isEmpty(value)
                                    ? ByteUtils.shortToBytes(Short.parseShort(value, 10))
                                    : null,
                            false
                    );
                    break;
                case 0:
                    ret = value.getBytes();
                    break;
                case 9:
                    ret = value.getBytes();
                    break;
                // Parsed as a short but narrowed to one byte, so "300" is sent as byte 44 and
                // "255" as byte -1.
                case 10:
                    ret = ByteUtils.encodeHex(!StringUtil.isEmpty(value)
                                    ? new byte[]{(byte) Short.parseShort(value)}
                                    : null,
                            false
                    );
                    break;
                // Parsed as a long and truncated to int, so "4294967297" is sent as the four bytes
                // of 1.
                case 11:
                    ret = ByteUtils.encodeHex(!StringUtil.isEmpty(value)
                                    ? ByteUtils.intToBytes((int) Long.parseLong(value, 10))
                                    : null,
                            false
                    );
                    break;
                // Parsed as an int and narrowed to short, so "70000" is sent as 4464.
                case 12:
                    ret = ByteUtils.encodeHex(!StringUtil.isEmpty(value)
                            ? ByteUtils.shortToBytes((short) Integer.parseInt(value, 10))
                            : null,
                            false);
                    break;
                // Unhandled data types return null, so no value is written.
                default:
                    break;
            }
            return ret;

        }

        /**
         * Only the hex-encoded types 8, 10, 11 and 12 are checked. The raw value is hex-decoded,
         * and the result of TrailerChecker.isFfTrailer becomes the entry's readOnly flag.
         */
        private static boolean hasFfTrailer(final SensorSlotCommand command, final String strValue) {
            switch (command.getDataType()) {
                case 8:
                case 10:
                case 11:
                case 12:
                    final byte[] bytesValue = strValue.getBytes();
                    return TrailerChecker.isFfTrailer(
                            ByteUtils.decodeHex(bytesValue, 0, bytesValue.length),
                            false
                    );
                default:
                    return false;
            }
        }

        /**
         * Inverse of toValueBytes: turns wire text into decimal display text. decode calls it only
         * with a non-empty value, and unhandled types give an empty string.
         */
        private static String toValueText(final SensorSlotCommand command, final String value) {
            String ret = "";
            switch (command.getDataType()) {
                case 1:
                    ret = !value.equals("0") ? "1" : "0";
                    break;
                // Reads a short from offset 0 of the hex-decoded bytes.
                case 8:
                    final byte[] bytesValue = value.getBytes();
                    ret = String.valueOf(
                            ByteUtils.readShort(
                                    ByteUtils.decodeHex(bytesValue, 0, bytesValue.length),
                                    0,
                                    false
                            )
                    );
                    break;
                case 0:
                    ret = value;
                    break;
                case 9:
                    ret = value;
                    break;
                // Parsed as hex into a short rather than a byte, so "FF" shows as 255, which
                // toValueBytes narrows back to the same byte. Text above 7FFF throws
                // NumberFormatException.
                case 10:
                    ret = !StringUtil.isEmpty(value) ? String.valueOf(Short.parseShort(value, 16)) : ret;
                    break;
                // Hex is parsed as a long, so "FFFFFFFF" shows as 4294967295 and encodes back to
                // the same four bytes through the int cast.
                case 11:
                    ret = !StringUtil.isEmpty(value) ? String.valueOf(Long.parseLong(value, 16)) : ret;
                    break;
                case 12:
                    ret = !StringUtil.isEmpty(value) ? String.valueOf(Integer.parseInt(value, 16)) : ret;
                    break;
                default:
                    break;
            }

            return ret;
        }
    }

}
