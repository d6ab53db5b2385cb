package com.honeywell.his.ha.dc.bumpcalireport;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Dev_Info - This class is to hold the device information data.
 **/
public class DevInfo implements Serializable {

    /**
     * Changing this value stops instances serialized earlier from deserializing.
     */
    private static final long serialVersionUID = 1234567892L;
    private String mSerialNumber;
    private int mInstrID;
    private String mModelName;
    private String mProductName;
    private byte[] mFwVer = new byte[4];//printed as a char array with "." after the first byte {V, ".", H, L, SUBCOMP ID}
    private Date mFwBuild;

    /**
     * Gets Serial Number.
     *
     * @return Value of mSerialNumber.
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Gets VerMajor.
     *
     * @return Value of mFwVer[0].
     */
    public byte getfwVerMajor() {
        // The version getters need mFwVer to have at least three bytes, since setmFwVer accepts
        // any length.
        return mFwVer[0];
    }

    /**
     * Gets VerMinor.
     *
     * @return Value of mFwVer[1].
     */
    public byte getfwVerMinor() {
        return mFwVer[1];
    }

    /**
     * Gets VerPatch.
     *
     * @return Value of mFwVer[2].
     */
    public byte getfwVerPatch() {
        return mFwVer[2];
    }

    /**
     * Gets mFwBuild.
     *
     * @return Value of mFwBuild.
     */
    public Date getmFwBuild() {
        return mFwBuild;
    }

    /**
     * Gets mFwVer.
     *
     * @return Value of mFwVer.
     */
    public String getmFwVer() {
        // Example: mFwVer {1, 23, 0x41, x} gives "1.23A". Major must be 0 to 9 and minor 0 to 99
        // to come out as digits. The patch byte is used as a character as is, and mFwVer[3] is not
        // shown.
        char major = (char) ((char) mFwVer[0] + '0');
        char minorL = (char) ((char) mFwVer[1] / 10 + '0');
        char minorH = (char) ((char) mFwVer[1] % 10 + '0');
        char patch = (char) mFwVer[2];

        return String.valueOf(new char[]{major, '.', minorL, minorH, patch});
    }

    /**
     * Gets mInstrId.
     *
     * @return Value of mInstrID.
     */
    public int getmInstrID() {
        return mInstrID;
    }

    /**
     * Gets mModelName.
     *
     * @return Value of mModelName.
     */
    public String getmModelName() {
        return mModelName;
    }

    /**
     * Gets mProductName.
     *
     * @return Value of mProductName.
     */
    public String getmProductName() {
        return mProductName;
    }

    /**
     * parse the device info structure.
     *
     * @param vGoDevInfo The input byte array.
     * @param vStart     The start position.
     */
    public void parseData(byte[] vGoDevInfo, int vStart) {
        // Layout from vStart: a 16-byte serial, a 4-byte instrument id at 0x10, a 16-byte model at
        // 0x14, a 32-byte product at 0x24, a 4-byte firmware version at 0x44 and an 8-byte build
        // date at 0x48, 0x50 (80) bytes in all.
        setSerialNumber(ByteUtils.subBytes(vGoDevInfo, vStart, 0x10));
        setmInstrID(ByteUtils.readInt32(vGoDevInfo, vStart + 0x10, true));
        setmModelName(ByteUtils.subBytes(vGoDevInfo, vStart + 0x14, 0x10));
        setmProductName(ByteUtils.subBytes(vGoDevInfo, vStart + 0x24, 0x20));
        setmFwVer(ByteUtils.subBytes(vGoDevInfo, vStart + 0x44, 4));
        setmFwBuild(ByteUtils.subBytes(vGoDevInfo, vStart + 0x48, 8));
    }

    /**
     * Sets SerialNumber.
     *
     * @param vSerialNumber The value.
     */
    public void setSerialNumber(byte[] vSerialNumber) {
        // Serial, model and product names are all truncated at char 0 before conversion.
        mSerialNumber = ByteUtils.toAsciiString(ByteUtils.truncateAtChar(vSerialNumber, (char) 0));
    }

    /**
     * Sets mFwBuild.
     *
     * @param vFwBuild The value.
     */
    public void setmFwBuild(byte[] vFwBuild) {
        // The bytes are converted without the zero-byte check that CaliRaw.setmCaliTime applies.
        mFwBuild = DateUtils.toDate(vFwBuild);
    }

    /**
     * Sets mFwVer.
     *
     * @param vFwVer The value.
     */
    public void setmFwVer(byte[] vFwVer) {
        mFwVer = vFwVer;
    }

    /**
     * Sets mInstrId.
     *
     * @param vInstrID The value.
     */
    public void setmInstrID(int vInstrID) {
        mInstrID = vInstrID;
    }

    /**
     * Sets ModelName.
     *
     * @param vModelName The value.
     */
    public void setmModelName(byte[] vModelName) {
        mModelName = ByteUtils.toAsciiString(ByteUtils.truncateAtChar(vModelName, (char) 0));
    }

    /**
     * Sets ProductName.
     *
     * @param vProductName The value.
     */
    public void setmProductName(byte[] vProductName) {
        mProductName = ByteUtils.toAsciiString(ByteUtils.truncateAtChar(vProductName, (char) 0));
    }

    @Override
    public String toString() {
        // Shows the formatted version from getmFwVer, not the raw bytes.
        return "Dev_Info{"
                + "mSerialNumber='" + mSerialNumber + '\''
                + ", mInstrID=" + mInstrID
                + ", mModelName='" + mModelName + '\''
                + ", mProductName='" + mProductName + '\''
                + ", mFwVer=" + getmFwVer()
                + ", mFwBuild=" + mFwBuild
                + '}';
    }
}
