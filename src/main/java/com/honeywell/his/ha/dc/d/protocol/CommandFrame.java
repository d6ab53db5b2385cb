/*
 * Builds an outgoing command frame from a two-byte command, optional data and a command version
 * byte. The constructors copy their inputs and record a length of six plus the data size.
 * getSendCmd assembles the bytes on first use and caches them, in the order 0x7B 0x41, length,
 * command, version, data, checksum, 0x7D.
 */
package com.honeywell.his.ha.dc.d.protocol;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.ChecksumUtils;

import java.io.Serializable;

public class CommandFrame implements Serializable {

    public static int HEADER_SIZE = 4;
    public static int ADDRESS_SIZE = 2;
    public static int CMD_SIZE = 2;
    public static int MAX_DATA_SIZE = 10;
    public static int CRC_SIZE = 4;
    public static int TAIL_SIZE = 7;



    private static final long serialVersionUID = 6253728291723L;

    protected short mLength;
    protected byte[] mCmd;
    protected byte[] mCrc;
    private byte mCMDVER = 0x01;


    protected byte[] mSendByte = null;

    /**
     * buildFrame copies exactly two command bytes into positions 4 and 5, so a null command or one
     * of any other length throws IllegalArgumentException.
     */
    private static void validateCmd(byte[] cmd) {
        if (cmd == null || cmd.length != 2) {
            throw new IllegalArgumentException("invalid cmd:" + ByteUtils.bytesToHex(cmd));
        }
    }

    private byte[] mData;

    public CommandFrame(byte[] cmd, byte[] data,byte cmdVer) {
        validateCmd(cmd);
        this.mCMDVER = cmdVer;
        mCmd = new byte[cmd.length];
        System.arraycopy(cmd, 0, mCmd, 0, cmd.length);
        // The arrays are copied, so later changes to the caller's arrays do not alter the frame;
        // for example, three data bytes give a length of 9, and with no data it stays 6.
        if (data != null) {
            mData = new byte[data.length];
            System.arraycopy(data, 0, mData, 0, data.length);

            mLength = (short) (6 + mData.length);
        } else {
            mLength = 6;
        }
    }

    /**
     * Same as the other constructor but keeps the default command version 0x01.
     */
    public CommandFrame(byte[] cmd, byte[] data) {
        validateCmd(cmd);
        mCmd = new byte[cmd.length];
        System.arraycopy(cmd, 0, mCmd, 0, cmd.length);
        if (data != null) {
            mData = new byte[data.length];
            System.arraycopy(data, 0, mData, 0, data.length);

            mLength = (short) (6 + mData.length);
        } else {
            mLength = 6;
        }
    }

    // header, length, command, command version and data
    private byte[] buildFrame() {
        int tempInt = (mData != null) ? mData.length : 0;
        // 7 = 2 header bytes + 2 length bytes + 2 command bytes + 1 command version byte
        byte[] frame = new byte[7 + tempInt];
        frame[0] = 0x7B;//fixed {
        frame[1] = 0x41;//fixed A

        // The length field fills positions 2 and 3, in the byte order ByteUtils.shortToBytes uses.
        final byte tempLength[] = ByteUtils.shortToBytes(mLength);

        //长度位
        System.arraycopy(tempLength, 0, frame, 2, 2);
        //Cmd
        System.arraycopy(mCmd, 0, frame, 4, 2);

        //CMDVER
        frame[6] = mCMDVER;


        final int dataIndex = 7;
        if (mData != null) {
            System.arraycopy(mData, 0, frame, dataIndex, mData.length);
        }

        return frame;
    }


    public byte[] getCMDByte(){
        return mCmd;
    }
    public byte[] getCmd() {
        return mCmd;
    }

    public byte[] getData() {
        return mData;
    }

    public byte[] getSendCmd() {
        // Built once and cached; getCmd and getData return the internal arrays, so changes made to
        // them after this point no longer reach the sent bytes.
        if (mSendByte == null) {
            byte[] command = buildFrame();
            // The three extra bytes hold a two-byte checksum and the closing 0x7D; with no data
            // the result is 7 + 3 = 10 bytes.
            mSendByte = new byte[command.length + 3];
            mCrc = ChecksumUtils.calculateCrc(command);
            System.arraycopy(command, 0, mSendByte, 0, command.length);
            System.arraycopy(mCrc, 0, mSendByte, command.length, mCrc.length);
            mSendByte[mSendByte.length - 1] = 0x7D;//fixed "}"
        }
        return mSendByte;
    }

    public byte getVER(){
        return mCMDVER;
    }

}
