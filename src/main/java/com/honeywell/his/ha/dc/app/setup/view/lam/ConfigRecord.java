/*
 * Holds one configuration record (three text identifiers, three scale and three offset floats, a
 * limit and five integer levels) and converts it to and from a fixed byte layout. toBytes writes a
 * 132-byte array that starts with a 4-byte header: the type byte, then 0x01, 0 and 0. fromBytes
 * reads every field at an offset 4 lower than toBytes writes it, so it expects the record body
 * without that header, and it never sets type. scaleB, scaleC, offsetA and offsetC have no
 * accessors and are set only by fromBytes.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import com.honeywell.his.ha.dc.util.ByteUtils;

public class ConfigRecord {
    /**
     * Written to byte 0 by toBytes; fromBytes never reads it, so it keeps whatever setType last
     * stored.
     */
    private byte type;
    private String name;//Saved Name
    private String model;//Model Type
    private String serialNumber;//Serial Number

    /**
     * toBytes writes the scales as 4-byte floats at 0x54 to 0x5F and the offsets at 0x60 to 0x6B,
     * each group in A, B, C order.
     */
    private float scaleA; //A,B,C
    private float scaleB;
    private float scaleC;
    private float offsetA;
    private float offsetB;
    private float offsetC;

    private float limit;
    /**
     * The levels are written through ByteUtils.intToBytes with the same true flag that fromBytes
     * passes to bytesToInt; the two flags must stay matched for a record to round-trip.
     */
    private int levelA;
    private int levelB;
    private int levelC;
    private int levelD;
    private int levelE;

    public float getOffsetB() {
        return offsetB;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public int getLevelA() {
        return levelA;
    }

    public int getLevelB() {
        return levelB;
    }

    public float getScaleA() {
        return scaleA;
    }

    public float getLimit() {
        return limit;
    }

    public int getLevelD() {
        return levelD;
    }

    public int getLevelE() {
        return levelE;
    }


    public int getLevelC() {
        return levelC;
    }

    public byte[] toBytes() {
        // The size is the end of the last field: levelE starts at 0x80 and takes 4 bytes, so 0x80
        // + 4 = 0x84 = 132. Bytes that are never written stay zero, so shorter strings end up
        // zero-padded.
        byte[] dst = new byte[132];

        dst[0] = type;

        dst[1] = 0x01;
        dst[2] = 0;
        dst[3] = 0;

        // Strings go into fixed areas: name at 0x04 to 0x33 (48 bytes), serial number at 0x34 to
        // 0x43 and model at 0x44 to 0x53 (16 bytes each). All three must be non-null, since
        // getBytes is called on each.
        System.arraycopy(name.getBytes(), 0x00, dst, 0x04, name.length());
        System.arraycopy(serialNumber.getBytes(), 0x00, dst, 0x34, serialNumber.length());
        System.arraycopy(model.getBytes(), 0x00, dst, 0x44, model.length());

        System.arraycopy(ByteUtils.floatToBytes(scaleA), 0x00, dst, 0x54, 4);
        System.arraycopy(ByteUtils.floatToBytes(scaleB), 0x00, dst, 0x58, 4);
        System.arraycopy(ByteUtils.floatToBytes(scaleC), 0x00, dst, 0x5C, 4);

        System.arraycopy(ByteUtils.floatToBytes(offsetA), 0x00, dst, 0x60, 4);
        System.arraycopy(ByteUtils.floatToBytes(offsetB), 0x00, dst, 0x64, 4);
        System.arraycopy(ByteUtils.floatToBytes(offsetC), 0x00, dst, 0x68, 4);

        System.arraycopy(ByteUtils.floatToBytes(limit), 0x00, dst, 0x6C, 4);

        System.arraycopy(ByteUtils.intToBytes(levelA, true), 0x00, dst, 0x70, 4);
        System.arraycopy(ByteUtils.intToBytes(levelB, true), 0x00, dst, 0x74, 4);
        System.arraycopy(ByteUtils.intToBytes(levelC, true), 0x00, dst, 0x78, 4);
        System.arraycopy(ByteUtils.intToBytes(levelD, true), 0x00, dst, 0x7c, 4);
        System.arraycopy(ByteUtils.intToBytes(levelE, true), 0x00, dst, 0x80, 4);

        return dst;
    }

    public void fromBytes(byte[] data) {
        // Each offset here is the toBytes offset minus 4: name at 0x00 here matches 0x04 there,
        // and levelE at 0x7C matches 0x80. So data must start after the header and hold at least
        // 0x80 bytes to cover the last int.
        name = ByteUtils.bytesToString(ByteUtils.subBytes(data, 0x00, 0x30));
        serialNumber = ByteUtils.bytesToString(ByteUtils.subBytes(data, 0x30, 0x10));
        model = ByteUtils.bytesToString(ByteUtils.subBytes(data, 0x40, 0x10));

        scaleA = ByteUtils.bytesToFloat(data, 0x50);
        scaleB = ByteUtils.bytesToFloat(data, 0x54);
        scaleC = ByteUtils.bytesToFloat(data, 0x58);

        offsetA = ByteUtils.bytesToFloat(data, 0x5C);
        offsetB = ByteUtils.bytesToFloat(data, 0x60);
        offsetC = ByteUtils.bytesToFloat(data, 0x64);

        limit = ByteUtils.bytesToFloat(data, 0x68);

        levelA = ByteUtils.bytesToInt(data, 0x6C, true);
        levelB = ByteUtils.bytesToInt(data, 0x70, true);
        levelC = ByteUtils.bytesToInt(data, 0x74, true);
        levelD = ByteUtils.bytesToInt(data, 0x78, true);
        levelE = ByteUtils.bytesToInt(data, 0x7C, true);

    }

    public void setOffsetB(float offsetB) {
        this.offsetB = offsetB;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLevelA(int levelA) {
        this.levelA = levelA;
    }

    public void setLevelB(int levelB) {
        this.levelB = levelB;
    }

    public void setScaleA(float scaleA) {
        this.scaleA = scaleA;
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    public void setLevelD(int levelD) {
        this.levelD = levelD;
    }

    public void setLevelE(int levelE) {
        this.levelE = levelE;
    }

    public void setLevelC(int levelC) {
        this.levelC = levelC;
    }
}
