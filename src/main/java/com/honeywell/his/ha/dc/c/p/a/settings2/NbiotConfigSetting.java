/*
 * Reads a 41-byte cellular configuration block and writes back three fields edited inside it: a
 * two-byte level, a four-byte address and a two-byte port. parseResponse keeps the whole block and
 * the decoded fields in params as the baseline, and the setters compare the pending fields against
 * it through checkChanged. buildFrame patches the pending fields into the stored block, so the
 * other bytes go back as they were read. getChangedItems lists the differing fields and tags each
 * with a code that revertItem uses to restore the baseline.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class NbiotConfigSetting extends AbstractCalCommand {

    // 2 bytes
    private int level;
    // 4 bytes
    private byte[] address;
    // 2 bytes
    private int port;

    // 41 bytes
    private byte[] rawData;

    public NbiotConfigSetting() {
        writeCommand = CommandCode.NBIOT_CONFIG_INFO_GET;
        readCommand = CommandCode.NBIOT_CONFIG_INFO_SET;
    }

    private void checkChanged(){
        int oldLevel = (int) params.get(0);
        byte[] oldAddress = (byte[]) params.get(1);
        int oldPort = (int) params.get(2);
        // Level and port are compared first, and the address bytes are compared only when both
        // match.
        if (oldLevel != level){
            this.changed = true;
        } else if (oldPort != port) {
            this.changed = true;
        } else {
            this.changed = !ByteUtils.bytesEqual(oldAddress, address);
        }
    }

    @Override
    public CommandFrame buildFrame(boolean writeOrRead) {
        if (writeOrRead) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // payload is the very array held in params, so the writes below modify it in place;
            // bytes 8 to 40 keep the values that were read.
            payload = (byte[]) params.get(3);
            // The cast keeps only the low 16 bits, so a level of 70000 is sent as 4464.
            byte[] levelBytes = ByteUtils.shortToBytes((short) level);
            System.arraycopy(levelBytes, 0, payload, 0, 2);
            // address must hold at least four bytes or arraycopy throws.
            System.arraycopy(address, 0, payload, 2, 4);
            byte[] portBytes = ByteUtils.shortToBytes((short) port);
            System.arraycopy(portBytes, 0, payload, 6, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        byte[] address = (byte[]) params.get(1);
        // Items are built in the order address, port, level and tagged 0, 1 and 2; their list
        // position depends on which fields differ.
        if (!ByteUtils.bytesEqual(address, this.address)) {
            CalParamItem item = new CalParamItem();
            item.setValue(ByteUtils.toIpString(getAddress()));
            item.setUnit(ByteUtils.toIpString((byte[])params.get(1)));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.nbiot_address));
            items.add(item);
            Object[] itemTag = {0, (byte[]) params.get(1)};
            itemTags.add(itemTag);
        }

        int oldValue = (int) params.get(2);
        if (this.port != oldValue) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(port));
            item.setUnit(String.valueOf(params.get(2)));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.nbiot_port));
            items.add(item);
            // revertItem does not read the tag's second slot and goes back to params instead.
            Object[] itemTag = {1, (int) params.get(2)};
            itemTags.add(itemTag);
        }

        oldValue = (int) params.get(0);
        if (this.level != oldValue) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(level));
            item.setUnit(String.valueOf(params.get(0)));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.nbiot_level));
            items.add(item);
            Object[] itemTag = {2, (int) params.get(0)};
            itemTags.add(itemTag);
        }


        return items;
    }


    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] address = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode commandCode = CommandCode.fromValue(address, true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 获取
            params.clear();
            rawData = new byte[41];
            System.arraycopy(bytes, CommandFrame.TAIL_SIZE, rawData, 0, rawData.length);

            // From TAIL_SIZE, level is at offset 0, address at 2 to 5 and port at 6 to 7; the
            // address is copied into its own array, separate from rawData.
            level = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE, false);

            this.address = new byte[4];
            System.arraycopy(bytes, CommandFrame.TAIL_SIZE + 2, this.address, 0, this.address.length);

            port = ByteUtils.readShort(bytes, CommandFrame.TAIL_SIZE + 6, false);
            params.add(level);
            params.add(this.address);
            params.add(port);
            params.add(rawData);
            state = SensorState.GET_SUCCESS;
        } else {
            // 设置
            this.changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        Object[] itemTag = this.itemTags.get(index);
        switch ((int)itemTag[0]) {
            case 0:
                // setAddress receives the baseline array itself, so this.address and params then
                // share one array.
                setAddress((byte[])params.get(1));
                break;
            case 1:
                setPort((int)params.get(2));
                break;
            case 2:
                setLevel((int)params.get(0));
                break;
        }
    }

    public int getLevel() {
        return level;
    }

    public byte[] getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Each setter recomputes changed from scratch, so reverting every differing field clears it.
     */
    public void setLevel(int level) {
        this.level = level;
        checkChanged();
    }

    public void setAddress(byte[] address) {
        this.address = address;
        checkChanged();
    }

    public void setPort(int port) {
        this.port = port;
        checkChanged();
    }
}
