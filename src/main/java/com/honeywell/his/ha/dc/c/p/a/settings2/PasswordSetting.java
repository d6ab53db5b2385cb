/*
 * Holds a device password as decimal digit text and moves it to and from the device as a two-byte
 * short. A read reply stores the password as a four-digit zero-padded string and puts the raw
 * short in params. A write acknowledgment stores the parsed password in params. setPassword casts
 * params.get(0) to Short, so params must hold a Short from an earlier response.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.Locale;

public class PasswordSetting extends AbstractCalCommand {

    private String password;

    public PasswordSetting() {
        readCommand = CommandCode.PASSWORD_SET;
        writeCommand = CommandCode.PASSWORD_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean fromDevice) {
        if (fromDevice) {
            return new CommandFrame(writeCommand.getCmdValue(), this.requestBytes, writeCommand.getCmdVer());
        } else {
            // Short.parseShort throws NumberFormatException for text that is not a whole number
            // from -32768 to 32767; the payload array is replaced on every write.
            payload = ByteUtils.shortToBytes(Short.parseShort(password));
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] deviceBytes) {
        byte[] cmdBytes = ByteUtils.subBytes(deviceBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode cmd = CommandCode.fromValue(cmdBytes, true);
        if (cmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            short value = ByteUtils.bytesToShort(deviceBytes, CommandFrame.TAIL_SIZE, false);
            // Pads to four digits, e.g. 42 becomes "0042"; a value with more digits prints in
            // full.
            password = String.format(Locale.ENGLISH, "%04d", value);
            params.add(value);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(Short.valueOf(password));
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        short value = Short.valueOf(password);
        short currentValue = (Short) params.get(0);
        this.password = password;
        // The comparison is numeric, so "0042" and "42" count as unchanged.
        if (value != currentValue) {
            this.changed = true;
        } else {
            this.changed = false;
        }
    }
}
