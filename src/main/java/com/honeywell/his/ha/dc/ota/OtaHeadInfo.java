/*
 * Parses an OTA image header byte array. parseHeader copies the version bytes, steps over the
 * length-prefixed version text and the GUID block, and returns the offset where the header ends,
 * or -1 on any failure. formatVersion and getVersionText read the parsed values, so parseHeader
 * must run first.
 */
package com.honeywell.his.ha.dc.ota;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

/**
 * OTA头信息
 *
 */
public class OtaHeadInfo {
    /**
     * 版本字节
     */
    private byte[] versionBytes = new byte[3];
    /**
     * 版本附加文本
     */
    private String versionText = "";

    /**
     * 头信息字节
     */
    private byte[] header;

    public OtaHeadInfo(byte[] head) {
        header = head;
    }

    /**
     * 固件版本格式化
     */
    public String formatVersion() {
        // Worked example: versionBytes {1, 2, 'B'} gives "1", then ".", then 2/10 = '0' and 2%10 =
        // '2', then 'B', so the result is "1.02B".
        return String.valueOf((char) ((char) versionBytes[0] + 0x30))
                + "." + (char) ((char) versionBytes[1] / 0x0A + 0x30) + (char) ((char) versionBytes[1] % 0x0A + 0x30)
                + (char) versionBytes[2];
    }

    public int parseHeader() {
        int ptr;
        try {
            versionBytes[0] = header[8];
            versionBytes[1] = header[9];
            versionBytes[2] = header[10];

            // Worked example with header[14] = 2, a count of 1 and a GUID count of 1: ptr is 17,
            // then 18, the text covers 18 to 21, ptr moves to 22, then 23, and the result is 37.
            ptr = 15 + header[14];//header[14] 为其后可变字段的长度
            int count = header[ptr];

            ptr++;

            byte[] txt = ByteUtils.copyRange(header, ptr, 4 * count);
            versionText = ByteUtils.bytesToText(txt, false);

            ptr = ptr + 4 * count;

            int guid = header[ptr];

            ptr++;

            ptr = ptr + 14 * guid;
        } catch (Exception ex) {
            Log.log(Log.LogLevel.ERROR, "OTAHeadInfo", "");
            return -1;
        }

        return ptr;
    }

    public String getVersionText() {
        return versionText;
    }
}
