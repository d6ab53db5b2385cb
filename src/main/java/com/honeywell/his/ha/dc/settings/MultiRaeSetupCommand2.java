/*
 * Reads a block of settings: an address byte, a count byte, a two-byte threshold, then count
 * two-byte values. Writes send back a mode byte with the threshold. parseResponse fills params in
 * a fixed order: address at 0, count at 1, the value list at 2 and threshold at 3. setThreshold,
 * clearThreshold and revertItem all treat index 3 as the device threshold, so a read reply must be
 * parsed before any of them is called.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiRaeSetupCommand2 extends AbstractCalCommand {
    private byte mode;
    private byte address;
    private byte channel;
    private byte count;
    private short threshold;
    private List<Short> values = new ArrayList<>();

    @Override
    public CommandFrame buildFrame(boolean isGetMode) {
        Log.log(Log.Level.DEBUG, "MultiRAESetupCommand", "SocketInfoCommandMode AssembleCMD");
        if (isGetMode) return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        else {
            payload[0] = mode;
            // The threshold is split low byte first: 500 (0x01F4) gives payload[1] = 0xF4 and
            // payload[2] = 0x01.
            payload[1] = (byte) (threshold & 0x00ff);
            payload[2] = (byte) ((threshold & 0xff00) >> 8);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        CommandCode commandCode = CommandCode.fromValue(ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            values.clear();
            // These four header bytes are address, count and the two threshold bytes; only the
            // first two are read from this copy.
            byte[] data = ByteUtils.subBytes(bytes, CommandFrame.TAIL_SIZE, 4);
            address = data[0];
            params.add(address);
            count = data[1];
            params.add(count);
            // The threshold is taken from bytes 2 and 3 of that header, straight from the reply.
            threshold = ByteUtils.getShort(bytes, CommandFrame.TAIL_SIZE + 2, true);

            List<Short> list = new ArrayList<>();
            // count is a signed byte, so a count above 127 reads as negative and the loop reads no
            // values.
            for (int i = 0; i < count; i++) {
                // Value i is read after the threshold, at TAIL_SIZE+4+2i; for example, count 3
                // reads offsets +4, +6 and +8.
                int index = CommandFrame.TAIL_SIZE + 4 + i * 2;
                Short shortValue = ByteUtils.getShort(bytes, index, true);
                list.add(shortValue);
            }
            values.addAll(list);
            // params gets its own list, while values holds a separate copy of the same elements.
            params.add(list);
            params.add(threshold);
            state = SensorState.GET_SUCCESS;
        } else {
            // Any other reply code is treated as the set acknowledgement: changed is cleared and
            // params is rebuilt in the same four-slot order.
            changed = false;
            params.clear();
            values.clear();
            params.add(address);
            params.add(count);
            List<Short> list = new ArrayList<>(values);
            params.add(list);
            params.add(threshold);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int which) {
        // Restores the threshold held at params index 3, which also leaves changed false.
        setThreshold((Short) params.get(3));
    }

    public void clearThreshold() {
        // Sets both the pending and the stored device threshold to 0, without recomputing changed.
        threshold = 0;
        params.set(3, threshold);
    }

    public byte getMode() {
        return mode;
    }


    public byte getChannel() {
        return channel;
    }

    public short getThreshold() {
        return threshold;
    }

    public void setThreshold(short threshold) {
        this.threshold = threshold;
        Short deviceThreshold = (Short) params.get(3);
        // The stored Short is unboxed for this comparison, so values are compared, not references.
        if (deviceThreshold == this.threshold) changed = false;
        else changed = true;
    }

}
