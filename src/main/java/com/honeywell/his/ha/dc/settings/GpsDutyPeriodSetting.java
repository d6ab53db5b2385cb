/*
 * Edits four GPS timing values (on duration, off duration, on delay, off delay) and compares them
 * with the device's last reported copies, which are kept in params at indexes 0 to 3.
 * parseResponse fills params from a get reply; after a set reply it copies the local values into
 * params and clears changed. The setters store a value and recompute changed through
 * updateDirtyFlag. getChangedItems builds one row per differing value, tagged with its params
 * index, and revertItem uses that tag to restore the value. params must hold four Integers, so a
 * get reply has to be parsed before any setter, getChangedItems or revertItem is called.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class GpsDutyPeriodSetting extends AbstractCalCommand {

    /**
     * These local values are sent as 16 bits each, and the (short) cast in buildFrame keeps only
     * the low 16 bits, so 70000 goes out as 4464.
     */
    private int onDuration;
    private int offDuration;
    private int onDelay;
    private int offDelay;

    public GpsDutyPeriodSetting() {
        this.readCommand = CommandCode.GPS_DUTY_PERIOD_SET;
        this.writeCommand = CommandCode.GPS_DUTY_PERIOD_GET;

        // The set payload holds on duration, off duration, on delay and off delay as 2-byte fields
        // at offsets 0, 2, 4 and 6.
        payload = new byte[8];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet){

        // A get sends writeCommand with requestBytes as they stand; a set packs the four local
        // values into payload and sends readCommand.
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
        }
        else{
            // The byte order of each field is whatever ByteUtils.shortToBytes produces, and
            // parseResponse reads replies at the same relative offsets.
            System.arraycopy(ByteUtils.shortToBytes((short)onDuration),0,payload, 0,2);
            System.arraycopy(ByteUtils.shortToBytes((short)offDuration),0,payload, 2,2);
            System.arraycopy(ByteUtils.shortToBytes((short)onDelay),0,payload, 4,2);
            System.arraycopy(ByteUtils.shortToBytes((short)offDelay),0,payload, 6,2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt together so that row i in items and tag i in itemTags stay
        // paired, which revertItem depends on.
        items.clear();
        itemTags.clear();

        int deviceOnDuration = (Integer) params.get(0);
        int deviceOffDuration = (Integer) params.get(1);
        int deviceOnDelay = (Integer) params.get(2);
        int deviceOffDelay = (Integer) params.get(3);
        if (onDuration != deviceOnDuration){
            CalParamItem item = new CalParamItem();

            // The row shows the local value and puts the device value in the unit slot, so a local
            // 300 against a device 120 gives value "300" and unit "120".
            item.setValue(String.valueOf(onDuration));
            item.setUnit(String.valueOf(deviceOnDuration));
            item.setText(MCSApplication.getInstance().getString(R.string.common_on_duration));

            item.setEnabled(false);

            items.add(item);

            // The tag keeps the params index because unchanged fields add no row: if only the off
            // delay differs, row 0 carries tag 3.
            Object[] tags = new Object[1];
            tags[0] = 0;
            itemTags.add(tags);
        }
        if (offDuration != deviceOffDuration){
            CalParamItem item = new CalParamItem();

            item.setValue(String.valueOf(offDuration));
            item.setUnit(String.valueOf(deviceOffDuration));
            item.setText(MCSApplication.getInstance().getString(R.string.common_off_duration));

            item.setEnabled(false);

            items.add(item);

            Object[] tags = new Object[1];
            tags[0] = 1;
            itemTags.add(tags);
        }
        if (onDelay != deviceOnDelay){
            CalParamItem item = new CalParamItem();

            item.setValue(String.valueOf(onDelay));
            item.setUnit(String.valueOf(deviceOnDelay));
            item.setText(MCSApplication.getInstance().getString(R.string.common_on_delay));

            item.setEnabled(false);

            items.add(item);

            Object[] tags = new Object[1];
            tags[0] = 2;
            itemTags.add(tags);
        }
        if (offDelay != deviceOffDelay){
            CalParamItem item = new CalParamItem();

            item.setValue(String.valueOf(offDelay));
            item.setUnit(String.valueOf(deviceOffDelay));
            item.setText(MCSApplication.getInstance().getString(R.string.common_off_delay));

            item.setEnabled(false);

            items.add(item);

            Object[] tags = new Object[1];
            tags[0] = 3;
            itemTags.add(tags);
        }

        return items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode code = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),true);
        // A reply whose command index matches writeCommand is a get report; any other reply is
        // taken as the acknowledgement of a set.
        if(code.getCmdIndex() == writeCommand.getCmdIndex()){

            params.clear();

            // Each value is read as unsigned 16-bit, so it lands in 0 to 65535 and is boxed as an
            // Integer, the type that getChangedItems and revertItem cast to.
            onDuration = ByteUtils.readUnsignedShort(response, CommandFrame.TAIL_SIZE,false);
            params.add(onDuration);
            offDuration = ByteUtils.readUnsignedShort(response, CommandFrame.TAIL_SIZE + 2,false);
            params.add(offDuration);
            onDelay = ByteUtils.readUnsignedShort(response, CommandFrame.TAIL_SIZE + 4,false);
            params.add(onDelay);
            offDelay = ByteUtils.readUnsignedShort(response, CommandFrame.TAIL_SIZE + 6,false);
            params.add(offDelay);

            state = SensorState.GET_SUCCESS;
        }
        else{
            // After a set, the device is assumed to hold the local values, so params is refilled
            // from them and nothing is left marked changed.
            changed = false;
            params.clear();
            params.add(onDuration);
            params.add(offDuration);
            params.add(onDelay);
            params.add(offDelay);

            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int index){
        // The tag, not the row index, picks the field; a tag outside 0 to 3 changes nothing.
        int tag = (Integer) itemTags.get(index)[0];
        switch (tag){
            case 0:
                // Going through the setter recomputes changed after the restore.
                setOnDuration((Integer) params.get(0));
                break;
            case 1:
                setOffDuration((Integer) params.get(1));
                break;
            case 2:
                setOnDelay((Integer) params.get(2));
                break;
            case 3:
                setOffDelay((Integer) params.get(3));
                break;
        }
    }

    protected void updateDirtyFlag(){
        int deviceOnDuration = (Integer) params.get(0);
        int deviceOffDuration = (Integer) params.get(1);
        int deviceOnDelay = (Integer) params.get(2);
        int deviceOffDelay = (Integer) params.get(3);

        // changed is true if any one of the four values differs from its params copy.
        if(onDuration != deviceOnDuration || offDuration != deviceOffDuration || onDelay != deviceOnDelay || offDelay != deviceOffDelay )
            changed = true;
        else
            changed = false;
    }

    public void setOnDuration(int onDuration) {
        this.onDuration = onDuration;
        updateDirtyFlag();
    }
    public void setOffDuration(int offDuration) {
        this.offDuration = offDuration;
        updateDirtyFlag();
    }

    public void setOnDelay(int onDelay) {
        this.onDelay = onDelay;
        updateDirtyFlag();
    }
    public void setOffDelay(int offDelay) {
        this.offDelay = offDelay;
        updateDirtyFlag();
    }
}
