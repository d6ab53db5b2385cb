/*
 * Reads and writes the one-byte temperature unit setting. The byte from a get reply is widened
 * into unit and stored in params as an Integer baseline. setUnit, setOptions and revertItem
 * compare against that baseline to set changed, and the set frame sends the low byte of unit. A
 * get must succeed before setUnit is called, because it reads params.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.j.settings.TemperatureUnit;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class TemperatureUnitCommand extends AbstractCalCommand {
    private int unit;

    public TemperatureUnitCommand(){
        readCommand = CommandCode.TEMPERATURE_UNIT_SET;
        writeCommand = CommandCode.TEMPERATURE_UNIT_GET;
        payload = new byte[1];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }else{
            payload[0] = (byte)unit;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int deviceUnit = (Integer)params.get(0);
        CalParamItem item = new CalParamItem();
        // One row is always built, whether or not unit differs from the device value. Value 0
        // shows the Fahrenheit string and any other value shows Celsius.
        item.setValue(MCSApplication.getInstance().getString(unit == 0? R.string.ms_text_029_fahrenheit: R.string.ms_text_030_celsius));
        item.setUnit(MCSApplication.getInstance().getString(deviceUnit == 0? R.string.ms_text_029_fahrenheit: R.string.ms_text_030_celsius));
        item.setText(MCSApplication.getInstance().getString(R.string.ms_text_118_pressure_unit));
        item.setEnabled(false);
        items.add(item);
        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{
                TemperatureUnit.fromValue((byte)unit).getKey()};
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();

        if(cmdIndex != writeCommand.getCmdIndex()){
            changed = false;
            params.clear();
            params.add(unit);
            state = SensorState.SET_SUCCESS;
        }else{
            params.clear();
            // The byte widens to int with its sign, and boxing it gives the Integer that the
            // (Integer) casts in this class expect.
            this.unit = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);
            params.add(unit);
            state = SensorState.GET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int i) {
        // Restoring the baseline through setUnit also resets changed to false.
        int deviceUnit = (Integer)params.get(0);
        setUnit(deviceUnit);
    }

    @Override
    public void setOptions(String[] options) {
        try{
            // Any exception, such as one from an unmatched key, leaves unit and changed as they
            // were.
            setUnit(TemperatureUnit.fromKey(options[0]).getByteValue().byteValue());
        }catch (Exception e){

        }
    }

    public int getUnit(){
        return this.unit;
    }

    public void setUnit(int unit){
        this.unit = unit;
        int deviceUnit = (Integer) params.get(0);
        // changed is true only while unit differs from the baseline stored by the last get or set
        // reply.
        if(this.unit != deviceUnit){
            this.changed = true;
        }else{
            this.changed = false;
        }
    }
}
