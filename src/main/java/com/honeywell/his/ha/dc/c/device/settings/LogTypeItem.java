/*
 * Holds a log start type byte and a memory-full action byte and tracks whether they differ from
 * what the device last reported. A read reply fills both fields and params with the first two data
 * bytes. After a write acknowledgement, params take the local values and changed is cleared.
 * Setters and setOptions recompute changed against params. getChangedItems builds one display
 * entry per differing field with a revert tag, and revertItem feeds the stored device value back
 * through the setters.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.j.settings.LogStartType;
import com.honeywell.his.ha.dc.c.j.settings.MemoryFullAction;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class LogTypeItem extends AbstractCalCommand {


    private byte logType;
    private byte logLevel;

    /**
     * buildFrame sends the GET command held in writeCommand for reads and the SET command in
     * readCommand for writes, reusing this two-byte payload each time.
     */
    public LogTypeItem() {
        this.writeCommand = DeviceCommand.LOG_TYPE_GET;
        this.readCommand = DeviceCommand.LOG_TYPE_SET;
        this.payload = new byte[2];
    }


    /**
     * params must already hold two Bytes from parseResponse; otherwise get throws.
     */
    private void updateChanged() {
        byte receivedLogType = (Byte) this.params.get(0);
        byte receivedLogLevel = (Byte) this.params.get(1);
        // The Byte values taken from params are unboxed and compared as primitives.
        if (receivedLogType == this.logType && receivedLogLevel == this.logLevel) {
            this.changed = false;
        } else {
            this.changed = true;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        if (isRead) {
            return new CommandFrame(this.writeCommand.getCmdValue(),
                    this.requestBytes,
                    this.writeCommand.getCmdVer());
        }

        // Type goes first and level second, the order parseResponse reads them back.
        this.payload[0] = this.logType;
        this.payload[1] = this.logLevel;

        return new CommandFrame(this.readCommand.getCmdValue(),
                this.payload,
                this.readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt together, so an index into items is valid in itemTags.
        this.items.clear();
        this.itemTags.clear();

        byte logTypeParam = (Byte) this.params.get(0);
        if (logTypeParam != this.logType) {
            CalParamItem typeItem = new CalParamItem();
            typeItem.setText(MCSApplication.getInstance().getString(R.string.datalog_type));
            typeItem.setEnabled(false);
            // A device type of 0 reads as automatic and any other value as manual; the local text
            // uses the same mapping.
            String deviceText = (logTypeParam == 0) ?
                    MCSApplication.getInstance().getString(R.string.log_type_auto) :
                    MCSApplication.getInstance().getString(R.string.log_type_manual);
            String currentText = (this.logType != 0) ?
                    MCSApplication.getInstance().getString(R.string.log_type_manual) :
                    MCSApplication.getInstance().getString(R.string.log_type_auto);
            typeItem.setUnit(deviceText);
            typeItem.setValue(currentText);
            this.items.add(typeItem);


            // Stored as Byte so revertItem can cast item[1] back.
            this.itemTags.add(new Object[]{0, logTypeParam});
        }

        byte logLevelParam = (Byte) this.params.get(1);
        if (logLevelParam != this.logLevel) {
            CalParamItem levelItem = new CalParamItem();
            levelItem.setText(MCSApplication.getInstance().getString(R.string.log_mode));
            levelItem.setEnabled(false);
            // For the level, 0 shows the stop text and any other value the overwrite text, on both
            // sides.
            String deviceText = (logLevelParam == 0) ?
                    MCSApplication.getInstance().getString(R.string.log_memory_stop) :
                    MCSApplication.getInstance().getString(R.string.log_memory_overwrite);
            String currentText = (this.logLevel != 0) ?
                    MCSApplication.getInstance().getString(R.string.log_memory_overwrite) :
                    MCSApplication.getInstance().getString(R.string.log_memory_stop);
            levelItem.setUnit(deviceText);
            levelItem.setValue(currentText);
            this.items.add(levelItem);

            this.itemTags.add(new Object[]{1, logLevelParam});
        }

        return this.items;
    }

    @Override
    public String[] getOptions() {
        LogStartType logStartType = LogStartType.fromValue(this.logType);
        MemoryFullAction logLevelAction = MemoryFullAction.fromValue(this.logLevel);
        return new String[]{logStartType.getKey(), logLevelAction.getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] cmdBytes = ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand dc = DeviceCommand.fromValue(cmdBytes, true);
        // A reply whose decoded command index matches writeCommand is a read reply; any other
        // command is taken as the write acknowledgement.
        if (dc.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            this.logType = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE);
            this.logLevel = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 1);

            // The bytes are autoboxed to Byte, the type that updateChanged and getChangedItems
            // cast back to.
            this.params.add(this.logType);
            this.params.add(this.logLevel);

            this.state = SensorState.GET_SUCCESS;
        } else {
            this.changed = false;
            this.params.clear();
            this.params.add(this.logType);
            this.params.add(this.logLevel);
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int index) {
        Object[] item = this.itemTags.get(index);
        // Tag 0 restores the type and tag 1 the level; the setters also recompute changed.
        int tag = (int) ((Integer) item[0]);
        switch (tag) {
            case 0: {
                this.setLogType((Byte) item[1]);
                break;
            }
            case 1: {
                this.setLogLevel((Byte) item[1]);
                break;
            }
        }
    }

    @Override
    public void setOptions(String[] options) {

        try {
            // Only NumberFormatException is caught, so a null or shorter array throws out of the
            // method. changed is recomputed only when both lookups succeed.
            this.logType = LogStartType.fromKey(options[0]).getByteValue();
            this.logLevel = MemoryFullAction.fromKey(options[1]).getByteValue();
            this.updateChanged();
        } catch (NumberFormatException ignored) {
        }
    }


    public byte getLogLevel() {
        return logLevel;
    }

    public byte getLogType() {
        return this.logType;
    }

    public void setLogLevel(byte logLevel) {
        this.logLevel = logLevel;
        this.updateChanged();
    }

    public void setLogType(byte logType) {
        this.logType = logType;
        this.updateChanged();
    }
}
