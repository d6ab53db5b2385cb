/*
 * Holds a brightness byte and a timeout short, fills them from a device reply and packs them into
 * a three-byte payload to send back. parseResponse sets the baseline in params, with brightness at
 * index 0 and timeout at index 1, and the setters and setOptions compare against it to keep the
 * changed flag current. buildFrame(true) builds the query frame from requestBytes with
 * writeCommand, and buildFrame(false) builds the frame carrying the edited values with
 * readCommand. A baseline must be in params before any setter runs.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.j.settings.RecordMode;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class BacklightOption extends AbstractCalCommand {
    private byte brightness;
    private short timeout;

    public BacklightOption() {
        readCommand = CommandCode.BACKLIGHT_OPTION_SET;
        writeCommand = CommandCode.BACKLIGHT_OPTION_GET;
        payload = new byte[3];
    }

    /**
     * Sets changed when either field differs from the baseline. params must already hold a Byte at
     * index 0 and a Short at index 1, which a get reply supplies.
     */
    private void refreshChanged() {
        byte oldBrightness = (Byte) params.get(0);
        short oldTimeout = (Short) params.get(1);
        if (brightness == oldBrightness && timeout == oldTimeout) {
            changed = false;
        } else {
            changed = true;
        }
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode cmdCode = CommandCode.fromValue(
                ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        // The command index read just after the header picks the branch: a reply matching
        // writeCommand carries values, and any other reply is taken as the acknowledgement of a
        // set.
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();

            brightness = ByteUtils.getByte(bytes, CommandFrame.TAIL_SIZE);
            params.add(brightness);
            timeout = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE + 1, false);
            params.add(timeout);
            state = SensorState.GET_SUCCESS;
        } else {
            // On a set reply the values just sent become the new baseline, so changed is cleared.
            changed = false;
            params.clear();
            params.add(brightness);
            params.add(timeout);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public CommandFrame buildFrame(boolean b) {
        if (b) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            payload[0] = brightness;
            // The timeout fills payload bytes 1 and 2, after the brightness byte at 0.
            System.arraycopy(ByteUtils.shortToBytes(timeout), 0, payload, 1, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public String[] getOptions() {
        // Brightness is shown by the RecordMode key for its value, so setOptions can map it back
        // with fromKey.
        return new String[]{RecordMode.fromValue(brightness).getKey(), String.valueOf(timeout)};
    }

    @Override
    public void setOptions(String[] options) {
        try {
            brightness = RecordMode.fromKey(options[0]).getByteValue();
            timeout = Short.parseShort(options[1]);
            // Any parse or lookup failure is swallowed. A field assigned before the failure keeps
            // its new value, and refreshChanged does not run.
            refreshChanged();
        } catch (Exception ignored) {
        }
    }

    public byte getBrightness() {
        return this.brightness;
    }

    public short getTimeout() {
        return this.timeout;
    }

    public void setBrightness(byte brightness) {
        this.brightness = brightness;
        this.refreshChanged();
    }

    public void setTimeout(short timeout) {
        this.timeout = timeout;
        this.refreshChanged();
    }
}
