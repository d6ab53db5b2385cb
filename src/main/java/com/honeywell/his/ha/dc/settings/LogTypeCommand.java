/*
 * Reads and writes two one-byte logging settings, the log start type and the memory-full action,
 * as one command. A get frame goes out on writeCommand (LOG_TYPE_GET), and its reply fills
 * typeValue, modeValue and params, with params holding the device values as a baseline. The
 * setters and setOptions change the local bytes and recompute changed against params.
 * getChangedItems lists the differing fields, and revertItem restores one of them from its tag. A
 * set frame on readCommand carries both bytes, and a get must succeed before any setter because
 * they all read params.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.j.settings.LogStartType;
import com.honeywell.his.ha.dc.c.j.settings.MemoryFullAction;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

public class LogTypeCommand extends AbstractCalCommand {
    /**
     * These are the local edit values; after any get or set reply they equal the two bytes in
     * params.
     */
    private byte typeValue;
    private byte modeValue;


    public LogTypeCommand(){
        readCommand = CommandCode.LOG_TYPE_SET;
        writeCommand = CommandCode.LOG_TYPE_GET;
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {

        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }else{
            // The payload order is fixed: start type first, then memory-full action.
            payload[0] = typeValue;
            payload[1] = modeValue;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params must already hold two values from parseResponse. Each differing field adds a row
        // whose unit shows the device value and whose value shows the edit. Its tag {field index,
        // device value} is what revertItem uses.
        byte deviceType = (byte)params.get(0);
        // Casting a params element with (byte) unboxes a Byte, so params must hold Byte values, as
        // parseResponse stores them.
        if(deviceType != typeValue){
            CalParamItem item = new CalParamItem();
            item.setText(MCSApplication.getInstance().getString(R.string.ms_text_084_log_start));
            item.setEnabled(false);
            // The start type text comes from describeValue, which maps 0, 1 and 2 to strings and
            // anything else to an empty string.
            item.setUnit(describeValue(deviceType));
            item.setValue(describeValue(typeValue));
            items.add(item);
            itemTags.add(new Object[]{0, deviceType});
        }

        byte deviceMode = (byte)params.get(1);
        if(deviceMode != modeValue){
            CalParamItem item = new CalParamItem();
            item.setText(MCSApplication.getInstance().getString(R.string.ms_text_076_memory_full_id));
            item.setEnabled(false);
            // Mode 0 shows one string and every other value shows the other, so modes 1 and 5 look
            // the same here.
            item.setUnit(deviceMode == 0? MCSApplication.getInstance().getString(R.string.ms_gas_method_stop): MCSApplication.getInstance().getString(R.string.ms_text_008_memory_stop));
            item.setValue(modeValue == 0? MCSApplication.getInstance().getString(R.string.ms_gas_method_stop): MCSApplication.getInstance().getString(R.string.ms_text_008_memory_stop));
            items.add(item);
            itemTags.add(new Object[]{1, deviceMode});
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{
                LogStartType.fromValue(typeValue).getKey(),
                MemoryFullAction.fromValue(modeValue).getKey()
        };
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        // The command code is read from the reply bytes after the header. Any reply that is not
        // the get command is taken as the set acknowledgement: the local values become the new
        // baseline and changed is cleared.
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();

        if(cmdIndex != writeCommand.getCmdIndex()){
            changed = false;
            params.clear();

            params.add(typeValue);
            params.add(modeValue);
            state = SensorState.SET_SUCCESS;
        }else{
            params.clear();
            // Reply data starts at offset TAIL_SIZE, with the type at that byte and the mode in
            // the next one.
            this.typeValue = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE);
            this.modeValue = ByteUtils.readByte(response, CommandFrame.TAIL_SIZE + 1);
            params.add(typeValue);
            params.add(modeValue);
            state = SensorState.GET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int i) {
        // Tag slot 0 holds the field index as an Integer and slot 1 holds the device byte. The
        // setter then recomputes changed, so reverting the only differing field makes changed
        // false.
        int itemIndex = (Integer)itemTags.get(i)[0];
        switch (itemIndex){
            //log type changed
            case 0:
                byte type = (byte)itemTags.get(i)[1];
                setTypeValue(type);
                break;
            //log mode changed
            case 1:
                byte mode = (byte)itemTags.get(i)[1];
                setModeValue(mode);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        try{
            // Only NumberFormatException is caught. If the second lookup throws it, typeValue
            // keeps its new value and changed is not recomputed.
            this.typeValue = LogStartType.fromKey(options[0]).getByteValue();
            this.modeValue = MemoryFullAction.fromKey(options[1]).getByteValue();

            updateChangedState();
        }catch (NumberFormatException e){

        }

    }


    private void updateChangedState(){
        byte deviceType = (byte)params.get(0);
        byte deviceMode = (byte)params.get(1);

        // changed becomes true when either byte differs from its baseline in params.
        if(deviceType == typeValue && deviceMode == modeValue){
            changed = false;
        }else{
            changed = true;
        }

    }

    private String describeValue(byte value){
        int resId = -1;
        switch (value){
            case 0:
                resId = R.string.ms_text_053_manual;
                break;
            case 1:
                resId = R.string.ms_text_080_per_min;
                break;
            case 2:
                resId = R.string.ms_log_limit;
                break;
        }
        return resId != -1? MCSApplication.getInstance().getString(resId): "";
    }

    public byte getTypeValue(){
        return typeValue;
    }

    public byte getModeValue(){
        return modeValue;
    }

    public void setTypeValue(byte type){
        this.typeValue = type;
        updateChangedState();
    }

    public void setModeValue(byte mode){
        this.modeValue = mode;
        updateChangedState();
    }
}
