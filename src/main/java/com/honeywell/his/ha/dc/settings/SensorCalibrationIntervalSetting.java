/*
 * Edits the calibration interval of the one sensor chosen by the sensorId given at construction.
 * Get requests carry only the sensor id byte, while set frames carry the id followed by the 2-byte
 * interval. The device interval sits at params index 0 as a Short and is also copied into the
 * single row's tag, which revertItem restores from. setInterval and getChangedItems need a parsed
 * get reply first, and revertItem needs getChangedItems to have run.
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

public class SensorCalibrationIntervalSetting extends AbstractCalCommand {
    private short interval;
    private int sensorId;

    public SensorCalibrationIntervalSetting(int sensorId) {
        this.readCommand = CommandCode.SENSOR_CALIBRATION_INTERVAL_SET;
        this.writeCommand = CommandCode.SENSOR_CALIBRATION_INTERVAL_GET;

        // The id is cast to a byte, so only its low 8 bits are sent: 300 goes out as 44.
        requestBytes = new byte[]{(byte) sensorId};
        payload = new byte[3];

        this.sensorId = sensorId;
    }

    public short getInterval() {
        return interval;
    }

    public void setInterval(short interval) {
        this.interval = interval;

        // params index 0 must hold a Short, and an Integer there would fail the cast.
        short deviceInterval = (Short) params.get(0);
        if(deviceInterval != this.interval)
            changed = true;
        else
            changed = false;
    }

    @Override
    public CommandFrame buildFrame(boolean isGet){
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes,writeCommand.getCmdVer());
        }
        else{
            payload[0] = (byte)sensorId;
            // payload[0] is the sensor id and payload[1..2] the interval, in the byte order that
            // ByteUtils.shortToBytes produces.
            System.arraycopy(ByteUtils.shortToBytes(interval),0,payload, 1,2);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem subItem = new CalParamItem();

        subItem.setValue(String.valueOf(interval));
        short deviceInterval = (Short) params.get(0);
        subItem.setUnit(String.valueOf(deviceInterval));
        // The row is always produced, even when the interval is unchanged, and the index ties it
        // to its sensor.
        subItem.setIndex(sensorId);

        subItem.setText(MCSApplication.getInstance().getString(R.string.COMMON_TEXT_SENSOR_NAME));
        items.add(subItem);

        Object[] tags = new Object[1];
        // Keeping the device value in the tag lets revertItem restore it without reading params.
        tags[0] = deviceInterval;
        itemTags.add(tags);

        return items;
    }

    @Override
    public String[] getOptions(){
        String[] options = new String[1];
        options[0] = String.valueOf(interval);

        return options;
    }

    @Override
    public void setOptions(String[] options){
        try {
            // Exactly one option is accepted. Text outside the short range, such as "40000", or
            // non-numeric text throws, the exception is ignored, and the interval is left
            // unchanged.
            if (options == null || options.length != 1)
                return;

            short interval = Short.parseShort(options[0]);
            setInterval(interval);
        } catch (Exception e) {
        }
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode code = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE),true);
        if(code.getCmdIndex() == writeCommand.getCmdIndex()){

            params.clear();

            // The interval starts one byte past TAIL_SIZE, and the byte before it is skipped.
            interval = ByteUtils.readShort(response, CommandFrame.TAIL_SIZE+1,false);
            params.add(interval);

            state = SensorState.GET_SUCCESS;
        }
        else{
            changed = false;
            params.clear();
            params.add(interval);

            state = SensorState.SET_SUCCESS;
        }
        return state;    }

    @Override
    public void revertItem(int index) {
        // There is only one row, so tag 0 is read whatever index is passed.
        short deviceInterval = (Short)(itemTags.get(0))[0];
        this.setInterval(deviceInterval);
    }
}
