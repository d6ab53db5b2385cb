/*
 * Holds a sensor logging interval and a logging on/off flag and tracks whether they differ from
 * the device's last reported values. A read reply fills the fields and params with the interval
 * short and the flag. A write acknowledgement makes the local values the new baseline in params
 * and clears changed. The setters recompute changed, getChangedItems lists each differing field
 * with a revert tag, and revertItem feeds the device value back through the setters.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;

import java.util.List;

public class SensorLogIntervalItem extends AbstractCalCommand {


    private short sensorInterval;
    private boolean logEnabled;

    /**
     * buildFrame sends the GET command from writeCommand for reads. Writes use the SET command
     * from readCommand with a three-byte payload: two interval bytes and one flag byte.
     */
    public SensorLogIntervalItem() {
        this.writeCommand = DeviceCommand.SENSOR_LOG_INTERVAL_GET;
        this.readCommand = DeviceCommand.SENSOR_LOG_INTERVAL_SET;
        this.payload = new byte[3];
    }

    private void updateChanged() {
        // params holds a Short then a Boolean, filled by parseResponse; both are unboxed for the
        // comparison.
        Short receivedSensorInterval = (Short) this.params.get(0);
        Boolean receivedLogEnabledFlag = (Boolean) this.params.get(1);
        if (this.sensorInterval == receivedSensorInterval && this.logEnabled == receivedLogEnabledFlag) {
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

        int index = 0;
        // The interval bytes fill payload positions 0 and 1 in the order shortToBytes returns
        // them.
        System.arraycopy(ByteUtils.shortToBytes(this.sensorInterval), index, this.payload, index, 2);
        // index is still 0 here, so a disabled flag is written as 0 and an enabled one as 1.
        this.payload[2] = this.logEnabled ? (byte) 1 : (byte) index;

        return new CommandFrame(this.readCommand.getCmdValue(),
                this.payload,
                this.readCommand.getCmdVer());

    }

    @Override
    public List<CalParamItem> getChangedItems() {
        this.items.clear();
        this.itemTags.clear();

        // The unboxed Short is compared as a short against the local interval.
        short deviceInterval = (Short) this.params.get(0);
        if (this.sensorInterval != deviceInterval) {
            CalParamItem intervalItem = new CalParamItem();
            intervalItem.setText(MCSApplication.getInstance().getString(R.string.log_interval));
            intervalItem.setEnabled(false);
            // Value shows the local setting and unit the device's, as numbers here and as
            // enabled/disabled text below.
            intervalItem.setValue(String.valueOf(this.sensorInterval));
            intervalItem.setUnit(String.valueOf(deviceInterval));
            this.items.add(intervalItem);
            // The device value is boxed as Short here and as Boolean below, matching the casts in
            // revertItem.
            this.itemTags.add(new Object[]{0, deviceInterval});
        }

        boolean deviceLogEnabled = (Boolean) this.params.get(1);
        if (this.logEnabled != deviceLogEnabled) {
            CalParamItem switchItem = new CalParamItem();
            switchItem.setEnabled(false);
            switchItem.setText(MCSApplication.getInstance().getString(R.string.sensor_logging));
            switchItem.setValue(MCSApplication.getInstance().getString((this.logEnabled) ? R.string.state_enabled : R.string.state_disabled));
            switchItem.setUnit(MCSApplication.getInstance().getString(deviceLogEnabled ? R.string.state_enabled : R.string.state_disabled));
            this.items.add(switchItem);
            this.itemTags.add(new Object[]{1, deviceLogEnabled});
        }

        return this.items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] cmdBytes = ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand dc = DeviceCommand.fromValue(cmdBytes, true);
        if (dc.getCmdIndex() == this.writeCommand.getCmdIndex()) {
            this.params.clear();

            // The interval is decoded from the first two data bytes.
            this.sensorInterval = ByteUtils.toShort(response, CommandFrame.TAIL_SIZE, false);

            // The flag byte is signed, so 1 to 127 count as enabled, while 0 and 0x80 to 0xFF
            // (negative) count as disabled.
            boolean enabled = ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 2) > 0;
            this.logEnabled = enabled;
            this.params.add(this.sensorInterval);
            this.params.add(this.logEnabled);
            this.state = SensorState.GET_SUCCESS;
        } else {
            // After a write the local values replace the baseline, so changed stays false until a
            // setter edits a field.
            this.changed = false;
            this.params.clear();
            this.params.add(this.sensorInterval);
            this.params.add(this.logEnabled);
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int index) {
        Object[] tag = this.itemTags.get(index);
        // Tag 0 carries a Short interval and tag 1 a Boolean flag; any other tag is ignored.
        int tagType = (int) ((Integer) tag[0]);
        switch(tagType) {
            case 0: {
                this.setSensorInterval((Short) tag[1]);
                return;
            }
            case 1: {
                this.setLogEnabled((Boolean) tag[1]);
                return;
            }
            default: {
                return;
            }
        }
    }

    public short getSensorInterval() {
        return this.sensorInterval;
    }

    public boolean isLogEnabled() {
        return this.logEnabled;
    }

    /**
     * Both setters call updateChanged, which needs params filled by parseResponse first.
     */
    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled=logEnabled;
        this.updateChanged();
    }

    public void setSensorInterval(short sensorInterval) {
        this.sensorInterval=sensorInterval;
        this.updateChanged();
    }
}
