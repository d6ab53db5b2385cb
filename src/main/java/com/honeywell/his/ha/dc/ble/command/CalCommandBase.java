/*
 * Wraps one command string as a CommandFrame; getSendCmd returns the string converted by
 * ByteUtils.toBytes, stored in mSendByte.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

public class CalCommandBase extends CommandFrame {

    public CalCommandBase(String oneCommand) {
        super(new byte[]{0x01, 0x02}, ByteUtils.toBytes(oneCommand));
        this.mSendByte = ByteUtils.toBytes(oneCommand);
    }

    @Override
    public byte[] getSendCmd() {
        return mSendByte;
    }
}
