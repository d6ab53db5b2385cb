/*
 * Converts between byte arrays and numbers, text, hex and dotted or colon-separated addresses.
 * Nearly every public method is a one-line alias that leads to a small core. subBytes and
 * cutAtChar handle ranges, readUnsigned handles every integer read, the private toBytes(long, int,
 * boolean) handles every integer write, and toHexString builds every hex, MAC and module-id
 * string. A change to a core method therefore changes all of its aliases at once. The class holds
 * no mutable state, only constant charsets and the hex digit table.
 */
package com.honeywell.his.ha.dc.util;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes numbers, text and hex in byte arrays, as the instrument frames, log files and
 * firmware images carry them.
 * <p>
 * Where a method takes {@code littleOrder}, true means little-endian (lowest byte first) and false
 * big-endian; the binary frames are big-endian, the log and configuration records say their order
 * in their header. Many names below mean the same thing: each synonym calls the method that does
 * the work in one line.
 */
public class ByteUtils {

    /**
     * Decoding with US-ASCII turns any byte above 0x7F into the replacement character.
     */
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");
    private static final Charset UTF_16BE = Charset.forName("UTF-16BE");
    /**
     * Indexed by a 4-bit nibble, 0 to 15, so each nibble picks its upper-case digit directly.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    // Parts of an array

    /**
     * Copies length bytes from offset. Bytes past the end of data read as zero.
     */
    public static byte[] subBytes(byte[] data, int offset, int length) {
        // Only the tail past the end is zero-filled. A negative offset, an offset beyond
        // data.length or a negative length throws. Example: 3-byte data with offset 2 and length 3
        // gives data[2], 0, 0.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] readBytes(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] copyBytes(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] getBytes(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] slice(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] sliceBytes(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    public static byte[] subByteArray(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    /**
     * Returns the bytes before the first c, or all of data when c does not occur.
     */
    public static byte[] cutAtChar(byte[] data, char c) {
        // The char is narrowed to a byte, so only its low 8 bits are matched; '\0' matches a zero
        // byte.
        int index = indexOf(data, (byte) c);
        // When c is absent, data itself is returned rather than a copy, so writing into the result
        // writes into data.
        return index < 0 ? data : subBytes(data, 0, index);
    }

    public static byte[] cutAt(byte[] data, char c) {
        return cutAtChar(data, c);
    }

    public static byte[] trimAt(byte[] data, char c) {
        return cutAtChar(data, c);
    }

    public static byte[] truncateAt(byte[] data, char c) {
        return cutAtChar(data, c);
    }

    public static byte[] truncateAtChar(byte[] data, char c) {
        return cutAtChar(data, c);
    }

    /**
     * Index of the first b in data, or -1.
     */
    public static int indexOf(byte[] data, byte b) {
        // Linear scan; the first match wins, and an empty array gives -1.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Arrays.equals is true for two nulls, false when only one is null, and otherwise compares the
     * lengths and every byte.
     */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * A copy of data in reverse order.
     */
    public static byte[] reverse(byte[] data) {
        // Builds a new array and leaves data untouched; an empty array gives an empty array.
        byte[] ret = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            ret[i] = data[data.length - 1 - i];
        }
        return ret;
    }

    // Single bytes

    public static byte getByte(byte[] data, int offset) {
        // Returns the signed value -128..127. An offset past the end throws here, unlike the
        // number readers, which clip.
        return data[offset];
    }

    public static byte readByte(byte[] data, int offset) {
        return getByte(data, offset);
    }

    public static byte byteAt(byte[] data, int offset) {
        return getByte(data, offset);
    }

    public static byte byteValueAt(byte[] data, int offset) {
        return getByte(data, offset);
    }

    public static byte bytesToByte(byte[] data, int offset) {
        return getByte(data, offset);
    }

    public static byte toByte(byte[] data, int offset) {
        return getByte(data, offset);
    }

    /**
     * The byte at offset as 0..255.
     */
    public static int readUnsignedByte(byte[] data, int offset) {
        // Masking with 0xFF undoes sign extension: byte -1 becomes 255.
        return data[offset] & 0xFF;
    }

    public static int readUInt8(byte[] data, int offset) {
        return readUnsignedByte(data, offset);
    }

    public static int getUnsignedByte(byte[] data, int offset) {
        return readUnsignedByte(data, offset);
    }

    public static int readByteAsInt(byte[] data, int offset) {
        return readUnsignedByte(data, offset);
    }

    public static int bytesToUnsignedByte(byte[] data, int offset) {
        return readUnsignedByte(data, offset);
    }

    // Numbers of any width

    /**
     * Reads length bytes from offset as an unsigned number; a length that runs past the end of
     * data stops at the end. Example: 01 02 is 0x0102 big-endian and 0x0201 little-endian.
     */
    public static long readUnsigned(byte[] data, int offset, int length, boolean littleOrder) {
        // count is clipped to the bytes that remain. When offset is at or past the end, count is
        // zero or negative, the loop does not run and the result is 0.
        int count = Math.min(length, data.length - offset);
        long value = 0;
        for (int i = 0; i < count; i++) {
            // Little order walks the range from its last byte to its first, so in both orders the
            // most significant byte is shifted in first. Example 01 02 in little order: index
            // offset+1 gives 0x02, then index offset gives 0x0201.
            int index = littleOrder ? offset + count - 1 - i : offset + i;
            // Each step shifts the earlier bytes up 8 bits, so with more than eight bytes the
            // earliest ones are shifted out of the long.
            value = (value << 8) | (data[index] & 0xFF);
        }
        return value;
    }

    public static long readUnsignedBytes(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long readUnsignedValue(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long getUnsignedValue(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long bytesToUnsigned(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long readNumber(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long readValue(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long bytesToLong(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long toLong(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    public static long readLongWithLength(byte[] data, int offset, int length, boolean littleOrder) {
        return readUnsigned(data, offset, length, littleOrder);
    }

    /**
     * Reads the bytes from offset to the end, at most four, as an unsigned number.
     */
    public static int readIntFrom(byte[] data, int offset, boolean littleOrder) {
        // The cast keeps all 32 bits, so a value with the top bit set comes back negative: FF FF
        // FF FF gives -1.
        return (int) readUnsigned(data, offset, 4, littleOrder);
    }

    /**
     * A whole value of data.length bytes: signed values of 1, 2, 4 or 8 bytes (any other length
     * gives 0), unsigned values of any length.
     */
    public static long bytesToValue(boolean littleOrder, boolean signed, byte[] data) {
        // Unsigned values of any width go through readUnsigned, so a 3-byte field can be read here
        // only when signed is false.
        if (!signed) {
            return readUnsigned(data, 0, data.length, littleOrder);
        }
        switch (data.length) {
            case 1:
                // A Java byte is already signed, so it is returned with its sign, and byte order
                // does not matter.
                return data[0];
            case 2:
                return readShort(data, 0, littleOrder);
            case 4:
                return readInt(data, 0, littleOrder);
            case 8:
                return readInt64(data, 0, littleOrder);
            default:
                // Signed widths of 3, 5, 6 or 7 bytes, and an empty array, give 0 rather than an
                // exception.
                return 0;
        }
    }

    public static long toNumber(boolean littleOrder, boolean signed, byte[] data) {
        return bytesToValue(littleOrder, signed, data);
    }

    // 16-bit values

    public static short readShort(byte[] data, int offset, boolean littleOrder) {
        // The narrowing cast turns the unsigned 0..65535 into a signed short: FF FE gives -2.
        return (short) readUnsigned(data, offset, 2, littleOrder);
    }

    public static short bytesToShort(byte[] data, int offset, boolean littleOrder) {
        return readShort(data, offset, littleOrder);
    }

    public static short toShort(byte[] data, int offset, boolean littleOrder) {
        return readShort(data, offset, littleOrder);
    }

    public static short getShort(byte[] data, int offset, boolean littleOrder) {
        return readShort(data, offset, littleOrder);
    }

    public static short readInt16(byte[] data, int offset, boolean littleOrder) {
        return readShort(data, offset, littleOrder);
    }

    public static short shortAt(byte[] data, int offset, boolean littleOrder) {
        return readShort(data, offset, littleOrder);
    }

    public static int readShortAsInt(byte[] data, int offset, boolean littleOrder) {
        // Widening keeps the sign, so this returns -32768..32767, unlike readUnsignedShort.
        return readShort(data, offset, littleOrder);
    }

    /**
     * Two bytes as 0..65535.
     */
    public static int readUnsignedShort(byte[] data, int offset, boolean littleOrder) {
        // Two bytes always fit an int without a sign: FF FE gives 65534.
        return (int) readUnsigned(data, offset, 2, littleOrder);
    }

    public static int readUInt16(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedShort(data, offset, littleOrder);
    }

    public static int getUnsignedShort(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedShort(data, offset, littleOrder);
    }

    public static int bytesToUnsignedShort(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedShort(data, offset, littleOrder);
    }

    public static int toUnsignedShort(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedShort(data, offset, littleOrder);
    }

    public static int readLength(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedShort(data, offset, littleOrder);
    }

    public static int readWord(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedShort(data, offset, littleOrder);
    }

    // 32-bit values

    public static int readInt(byte[] data, int offset, boolean littleOrder) {
        // Narrowing the unsigned 32-bit value makes bit 31 the sign: 80 00 00 00 gives
        // Integer.MIN_VALUE.
        return (int) readUnsigned(data, offset, 4, littleOrder);
    }

    /**
     * Big-endian, as in the frames.
     */
    public static int readInt(byte[] data, int offset) {
        // Example: 00 00 01 00 gives 256.
        return readInt(data, offset, false);
    }

    public static int bytesToInt(byte[] data, int offset, boolean littleOrder) {
        return readInt(data, offset, littleOrder);
    }

    public static int toInt(byte[] data, int offset, boolean littleOrder) {
        return readInt(data, offset, littleOrder);
    }

    public static int getInt(byte[] data, int offset, boolean littleOrder) {
        return readInt(data, offset, littleOrder);
    }

    public static int getInt(byte[] data, int offset) {
        return readInt(data, offset);
    }

    public static int readInt32(byte[] data, int offset, boolean littleOrder) {
        return readInt(data, offset, littleOrder);
    }

    public static int readSigned(byte[] data, int offset, boolean littleOrder) {
        return readInt(data, offset, littleOrder);
    }

    public static int readValue(byte[] data, int offset, boolean littleOrder) {
        return readInt(data, offset, littleOrder);
    }

    /**
     * Four bytes as 0..0xFFFFFFFF.
     */
    public static long readUnsignedInt(byte[] data, int offset, boolean littleOrder) {
        // Returned as a long so that values above Integer.MAX_VALUE stay positive.
        return readUnsigned(data, offset, 4, littleOrder);
    }

    public static long readUInt32(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedInt(data, offset, littleOrder);
    }

    public static long getUnsignedInt(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedInt(data, offset, littleOrder);
    }

    public static long toUnsignedInt(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedInt(data, offset, littleOrder);
    }

    /**
     * A 32-bit field (a packed time, a date in seconds, a set of flags) as an unsigned long.
     */
    public static long readLong(byte[] data, int offset, boolean littleOrder) {
        return readUnsignedInt(data, offset, littleOrder);
    }

    public static long getLong(byte[] data, int offset, boolean littleOrder) {
        return readLong(data, offset, littleOrder);
    }

    public static long bytesToLong(byte[] data, int offset, boolean littleOrder) {
        return readLong(data, offset, littleOrder);
    }

    /**
     * A time stamp field: the bytes from offset to the end, at most eight, unsigned.
     */
    public static long readTimestamp(byte[] data, int offset, boolean littleOrder) {
        // Eight unsigned bytes fill a signed long, so a value with the top byte at 0x80 or more
        // comes back negative.
        return readUnsigned(data, offset, 8, littleOrder);
    }

    // 64-bit values and floats

    public static long readInt64(byte[] data, int offset, boolean littleOrder) {
        // Reads the two 32-bit halves separately and joins them. In little order the upper half is
        // the second group of four bytes, hence offset + 4. Example big-endian 00 00 00 01 00 00
        // 00 02 gives 0x0000000100000002.
        long high = readUnsignedInt(data, littleOrder ? offset + 4 : offset, littleOrder);
        long low = readUnsignedInt(data, littleOrder ? offset : offset + 4, littleOrder);
        return (high << 32) | low;
    }

    /**
     * An IEEE 754 float stored little-endian, as the records and the reversed frame values are.
     */
    public static float readFloat(byte[] data, int offset) {
        // The four bytes are read as an int in little order and its bits reinterpreted: 00 00 80
        // 3F gives 1.0f.
        return Float.intBitsToFloat(readInt(data, offset, true));
    }

    public static float bytesToFloat(byte[] data, int offset) {
        return readFloat(data, offset);
    }

    public static float bytesToFloat(byte[] data) {
        // Uses the first four bytes of data.
        return readFloat(data, 0);
    }

    public static float toFloat(byte[] data, int offset) {
        return readFloat(data, offset);
    }

    public static float toFloat(byte[] data) {
        return readFloat(data, 0);
    }

    public static byte[] floatToBytes(float value) {
        // Uses the same little order as readFloat, so floatToBytes followed by readFloat gives
        // back any non-NaN value; floatToIntBits maps every NaN to one pattern.
        return intToBytes(Float.floatToIntBits(value), true);
    }

    // Numbers to bytes

    /**
     * The low 16 bits of value as two bytes.
     */
    public static byte[] shortToBytes(int value, boolean littleOrder) {
        // Bits above the low 16 are dropped: 0x12345 gives 23 45 in big order.
        return toBytes(value, 2, littleOrder);
    }

    /**
     * Big-endian, as in the frames.
     */
    public static byte[] shortToBytes(int value) {
        return shortToBytes(value, false);
    }

    public static byte[] toShortBytes(int value) {
        return shortToBytes(value);
    }

    public static byte[] shortToByteArray(int value) {
        return shortToBytes(value);
    }

    /**
     * Gives two bytes, not four, because it forwards to shortToBytes.
     */
    public static byte[] toByteArray(int value) {
        return shortToBytes(value);
    }

    /**
     * Also two bytes, big-endian, through shortToBytes.
     */
    public static byte[] toBytes(int value) {
        return shortToBytes(value);
    }

    public static byte[] intToBytes(int value, boolean littleOrder) {
        return toBytes(value, 4, littleOrder);
    }

    /**
     * Big-endian, as in the frames.
     */
    public static byte[] intToBytes(int value) {
        return intToBytes(value, false);
    }

    public static byte[] toIntBytes(int value) {
        return intToBytes(value);
    }

    public static byte[] toBytes(int value, boolean littleOrder) {
        return intToBytes(value, littleOrder);
    }

    /**
     * Four bytes in the given order, the same as intToBytes.
     */
    public static byte[] toPackageHeader(int value, boolean littleOrder) {
        return intToBytes(value, littleOrder);
    }

    /**
     * Eight bytes, big-endian.
     */
    public static byte[] longToBytes(long value) {
        // Most significant byte first, with all 64 bits kept.
        return toBytes(value, 8, false);
    }

    private static byte[] toBytes(long value, int size, boolean littleOrder) {
        byte[] ret = new byte[size];
        for (int i = 0; i < size; i++) {
            // In little order, byte i of the result holds bits 8i..8i+7, so the lowest byte comes
            // first; big order mirrors the index. Example value 0x0102, size 2: little gives 02
            // 01, big gives 01 02. An int widened to long keeps its sign, but only the low size
            // bytes are written.
            ret[littleOrder ? i : size - 1 - i] = (byte) (value >> (8 * i));
        }
        return ret;
    }

    // Text

    /**
     * Text of a fixed-width field: up to the first zero byte, as the fields are zero-padded.
     */
    public static String bytesToString(byte[] data) {
        // Bytes after the first zero are dropped even if they hold text, and a field without a
        // zero byte decodes in full. Invalid UTF-8 decodes to replacement characters.
        return new String(cutAtChar(data, '\0'), UTF_8);
    }

    /**
     * With unicode, two bytes a character (UTF-16, lowest byte first); else one. All of data.
     */
    public static String bytesToString(byte[] data, boolean unicode) {
        // Unlike the one-argument form, zero bytes are not cut off, so padding appears as NUL
        // characters in the string.
        return new String(data, unicode ? UTF_16LE : UTF_8);
    }

    public static String decode(byte[] data, boolean unicode) {
        return bytesToString(data, unicode);
    }

    public static String toText(byte[] data) {
        return bytesToString(data);
    }

    public static String readString(byte[] data) {
        return bytesToString(data);
    }

    public static String decodeString(byte[] data) {
        return bytesToString(data);
    }

    public static String toAsciiString(byte[] data) {
        return new String(data, ASCII);
    }

    public static String toAscii(byte[] data) {
        return toAsciiString(data);
    }

    /**
     * Text up to the first zero byte.
     */
    public static String decodeCString(byte[] data) {
        // Gives the same text as bytesToString(data), which also stops at the first zero byte.
        return bytesToString(cutAtChar(data, '\0'));
    }

    public static String readCString(byte[] data) {
        return decodeCString(data);
    }

    public static byte[] stringToBytes(String text, boolean unicode) {
        // No terminator or byte-order mark is added; the UTF-16LE charset writes none.
        return unicode ? text.getBytes(UTF_16LE) : text.getBytes(UTF_8);
    }

    /**
     * The text in a field of length bytes: cut or padded with zeros.
     */
    public static byte[] stringToBytes(String text, boolean unicode, int length) {
        // Short text is zero-padded to length; long text is cut at length bytes, which can split a
        // multi-byte character.
        return Arrays.copyOf(stringToBytes(text, unicode), length);
    }

    public static byte[] stringToUnicodeBytes(String text, boolean littleOrder) {
        return text.getBytes(littleOrder ? UTF_16LE : UTF_16BE);
    }

    public static String unicodeBytesToString(byte[] data, boolean littleOrder) {
        // The order must match the one used by stringToUnicodeBytes, or characters come out
        // byte-swapped.
        return new String(data, littleOrder ? UTF_16LE : UTF_16BE);
    }

    /**
     * Text of the form yyyyMMdd, or null when the bytes are no such date.
     */
    public static Date decodeDate(byte[] data) {
        // A new formatter is made on each call, so no instance is shared between callers. Strict
        // mode rejects out-of-range fields such as month 13.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setLenient(false);
        try {
            // parse reads only as far as the pattern needs, so characters after the eight digits
            // are ignored.
            return format.parse(toAsciiString(data));
        } catch (ParseException e) {
            // Unparseable text gives null instead of an exception, which validateTimestamp relies
            // on.
            return null;
        }
    }

    public static boolean validateTimestamp(byte[] data) {
        // True only when the bytes parse as a strict yyyyMMdd date; no time of day is checked.
        return decodeDate(data) != null;
    }

    /**
     * False when every byte is 0x00 or every byte is 0xFF, the values of an unwritten field.
     */
    public static boolean validateBytes(byte[] data) {
        boolean allZero = true;
        boolean allFf = true;
        for (byte b : data) {
            // Both flags start true and any other byte clears them, so an empty array counts as
            // all zero and gives false.
            allZero &= b == 0;
            allFf &= b == (byte) 0xFF;
        }
        return !allZero && !allFf;
    }

    // Hex

    /**
     * Hex, two digits a byte, with separator between bytes. Example: 01 AB with "" gives "01AB"
     * (upper case) or "01ab".
     */
    public static String toHexString(byte[] data, String separator, boolean upperCase) {
        // null gives an empty string, so callers can log a missing array without a check.
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The separator goes only between bytes, never before the first or after the last.
            if (i > 0) {
                sb.append(separator);
            }
            // The shift sign-extends negative bytes, so the mask is needed: 0xAB gives nibbles 10
            // and 11, that is 'A' 'B'.
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        // HEX is upper case, so lower case comes from converting the finished string.
        // Locale.ENGLISH keeps that conversion the same whatever the device language.
        return upperCase ? sb.toString() : sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Upper-case hex without separator; littleOrder writes the last byte first. Example: E0 00 00
     * 01 gives "E0000001", or "010000E0" in little order.
     */
    public static String toHexString(byte[] data, boolean littleOrder) {
        // reverse works on a copy, so data keeps its order; null is passed through and gives an
        // empty string.
        return toHexString(littleOrder && data != null ? reverse(data) : data, "", true);
    }

    public static String toHexString(byte[] data) {
        return toHexString(data, false);
    }

    public static String toHex(byte[] data) {
        return toHexString(data);
    }

    public static String toHex(byte[] data, boolean littleOrder) {
        return toHexString(data, littleOrder);
    }

    public static String bytesToHex(byte[] data) {
        return toHexString(data);
    }

    public static String bytesToHex(byte[] data, boolean littleOrder) {
        return toHexString(data, littleOrder);
    }

    public static String bytesToHex(byte[] data, String separator, boolean upperCase) {
        return toHexString(data, separator, upperCase);
    }

    public static String bytesToHexString(byte[] data) {
        return toHexString(data);
    }

    public static String formatHex(byte[] data, boolean littleOrder) {
        return toHexString(data, littleOrder);
    }

    public static String bytesToText(byte[] data, boolean littleOrder) {
        return toHexString(data, littleOrder);
    }

    /**
     * A module id is this upper-case hex of the bytes, with the byte order chosen by littleOrder.
     */
    public static String toModuleId(byte[] data, boolean littleOrder) {
        return toHexString(data, littleOrder);
    }

    public static String bytesToModuleId(byte[] data, boolean littleOrder) {
        return toHexString(data, littleOrder);
    }

    public static String formatBytes(byte[] data, String separator, boolean upperCase) {
        return toHexString(data, separator, upperCase);
    }

    public static String toIdString(byte[] data, String separator, boolean upperCase) {
        return toHexString(data, separator, upperCase);
    }

    /**
     * Hex with a blank between bytes, for the log.
     */
    public static String toDebugString(byte[] data) {
        // Example: 01 AB gives "01 AB".
        return toHexString(data, " ", true);
    }

    /**
     * Logs length bytes from offset in hex.
     */
    public static void printBytes(byte[] data, int offset, int length) {
        // A range running past the end of data is logged with 00 bytes, because subBytes pads.
        Log.log(Log.LogLevel.DEBUG, "ByteUtils", toDebugString(subBytes(data, offset, length)));
    }

    /**
     * Each byte as two hex digits in ASCII, as the text frames carry binary values.
     */
    public static byte[] toAsciiBytes(byte[] data, boolean needCapital) {
        // Two ASCII bytes per input byte: 0x4F with needCapital false gives '4' 'f'.
        return toHexString(data, "", needCapital).getBytes(ASCII);
    }

    public static byte[] encodeHex(byte[] data, boolean needCapital) {
        // Keeps null as null, whereas toAsciiBytes turns null into an empty array through
        // toHexString.
        return data == null ? null : toAsciiBytes(data, needCapital);
    }

    /**
     * A short as four ASCII hex digits, big-endian.
     */
    public static byte[] shortToAsciiBytes(short value, boolean needCapital) {
        // The short is widened to an int and only its low 16 bits are written, so -1 gives "FFFF".
        return toAsciiBytes(shortToBytes(value), needCapital);
    }

    /**
     * The value of two ASCII hex digits, e.g. '4' 'F' gives 0x4F.
     */
    public static int asciiToByte(byte high, byte low) {
        // Character.digit accepts both 'a'..'f' and 'A'..'F'.
        return (Character.digit(high, 16) << 4) | Character.digit(low, 16);
    }

    /**
     * ASCII hex digits, two a byte, from offset to offset + length, back to bytes.
     */
    public static byte[] decodeHex(byte[] ascii, int offset, int length) {
        // Half the length, rounded down, so an odd length leaves the last digit unread. The caller
        // must keep offset + length within ascii.
        byte[] ret = new byte[length / 2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (byte) asciiToByte(ascii[offset + 2 * i], ascii[offset + 2 * i + 1]);
        }
        return ret;
    }

    /**
     * A hex text such as "7B41" to bytes.
     */
    public static byte[] toBytes(String hex) {
        // Example: "7B41" gives 7B 41, and lower-case digits work too.
        byte[] ascii = hex.getBytes(ASCII);
        return decodeHex(ascii, 0, ascii.length);
    }

    // Addresses and versions

    /**
     * Dotted decimal, e.g. C0 A8 01 0A gives "192.168.1.10".
     */
    public static String toIpString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            // Masking gives 0..255, so C0 prints as 192 rather than -64. Arrays of any length are
            // joined, not only four-byte ones.
            sb.append(data[i] & 0xFF);
        }
        return sb.toString();
    }

    public static String bytesToIpString(byte[] data) {
        return toIpString(data);
    }

    public static String formatAddress(byte[] data) {
        return toIpString(data);
    }

    /**
     * Hex bytes joined by colons, e.g. "00:1A:7D:DA:71:13".
     */
    public static String toMacAddress(byte[] data) {
        // Same as toHexString with ':' and upper case; the length of data is not checked.
        return toHexString(data, ":", true);
    }

    public static String toAddressString(byte[] data) {
        return toMacAddress(data);
    }

    /**
     * A version written as text, up to the first zero byte, e.g. "1.05a".
     */
    public static String toVersionString(byte[] data) {
        // Decoded as ASCII and trimmed, so blanks around the version text are dropped.
        return toAsciiString(cutAtChar(data, '\0')).trim();
    }

    public static String bytesToVersion(byte[] data) {
        return toVersionString(data);
    }
}
