/*
 * Reads and writes four GPS duty periods as one block. parseResponse reads them from consecutive
 * two-byte slots and stores them in params as the originals. Each setter then recomputes changed
 * against all four, so a query must be parsed before any setter runs. getChangedItems lists one
 * item per period that differs from its original, tagged with the period index, and revertItem
 * uses that tag to restore the original through the matching setter. buildFrame(false) packs the
 * current periods into the eight-byte payload, and a non-query response adopts them as the new
 * originals.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * Request GPS reporting Period from the instrument
 */

public class GpsDutyPeriodCommand extends AbstractCalCommand {
    private int period0;  //Value of GPS Duty Cycle Period0
    private int period1;  //Value of GPS Duty Cycle Period1
    private int period2;  //Value of GPS Duty Cycle Period2
    private int period3;  //Value of GPS Duty Cycle Period3

    public GpsDutyPeriodCommand() {
        readCommand = CommandCode.GPS_DUTY_PERIOD_SET;
        writeCommand = CommandCode.GPS_DUTY_PERIOD_GET;
        payload = new byte[8]; // 4 * 2;
    }

    @Override
    public CommandFrame buildFrame(boolean get) {
        if(get){
            return new CommandFrame(
                    writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        // Period0 fills bytes 0 and 1 and period3 fills bytes 6 and 7, matching the offsets
        // parseResponse reads. Each value is cast to short, so only its low 16 bits are sent; for
        // example, 70000 goes out as 4464.
        System.arraycopy(ByteUtils.shortToBytes((short)period0), 0, payload, 0, 2);
        System.arraycopy(ByteUtils.shortToBytes((short)period1), 0, payload, 2, 2);
        System.arraycopy(ByteUtils.shortToBytes((short)period2), 0, payload, 4, 2);
        System.arraycopy(ByteUtils.shortToBytes((short)period3), 0, payload, 6, 2);
        return new CommandFrame(
                readCommand.getCmdValue(), payload, readCommand.getCmdVer());
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        // params must hold four Integers from a parsed query or a set acknowledgment, or these
        // casts throw.
        int origWakeTime0 = (int)params.get(0);
        int origWakeTime1 = (int)params.get(1);
        int origWakeTime2 = (int)params.get(2);
        int origWakeTime3 = (int)params.get(3);

        // Only periods that differ produce items, so the list can be empty and an item's position
        // need not match its period index. The tag records that index, and the unit slot carries
        // the original value as text.
        if(period0 != origWakeTime0){
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(period0));
            item.setUnit(String.valueOf(origWakeTime0));
            item.setText(MCSApplication.getInstance().getString(R.string.gps_duty_period_1));

            item.setEnabled(false);
            items.add(item);
            Object[] tags = new Object[1];
            tags[0] = 0;
            itemTags.add(tags);
        }

        if(period1 != origWakeTime1){
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(period1));
            item.setUnit(String.valueOf(origWakeTime1));
            item.setText(MCSApplication.getInstance().getString(R.string.gps_duty_period_2));

            item.setEnabled(false);
            items.add(item);
            Object[] tags = new Object[1];
            tags[0] = 1;
            itemTags.add(tags);
        }

        if(period2 != origWakeTime2){
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(period2));
            item.setUnit(String.valueOf(origWakeTime2));
            item.setText(MCSApplication.getInstance().getString(R.string.gps_duty_period_3));

            item.setEnabled(false);
            items.add(item);
            Object[] tags = new Object[1];
            tags[0] = 2;
            itemTags.add(tags);
        }

        if(period3 != origWakeTime3){
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(period3));
            item.setUnit(String.valueOf(origWakeTime3));
            item.setText(MCSApplication.getInstance().getString(R.string.gps_duty_period_4));

            item.setEnabled(false);
            items.add(item);
            Object[] tags = new Object[1];
            tags[0] = 3;
            itemTags.add(tags);
        }


        return items;
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE,
                CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        if(cmdIndex == writeCommand.getCmdIndex()){
            params.clear();
            // if get the query result , reset the original values.
            // get param0
            period0 = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE, false);
            params.add(period0);
            // get param1
            period1 = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE + 2, false);
            params.add(period1);
            // get param2
            period2 = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE + 4, false);
            params.add(period2);
            // get param3
            period3 = ByteUtils.bytesToInt(data, CommandFrame.TAIL_SIZE + 6, false);
            params.add(period3);

            state = SensorState.GET_SUCCESS;
        } else {
            // The acknowledged write makes the current periods the new originals in order and
            // clears changed.
            changed = false;
            params.clear();
            params.add(period0);
            params.add(period1);
            params.add(period2);
            params.add(period3);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int tag) {
        // tag is a position in itemTags as built by the last getChangedItems, and the value stored
        // there is the period index 0 to 3. For example, if only period2 differed, the single item
        // carries 2, so revertItem(0) restores period2 from params.get(2).
        int item = (int)itemTags.get(tag)[0];
        switch(item){
            case 0 : {
                // param 0
                int value0 = (int)params.get(0);
                setPeriod0(value0);
            };break;
            case 1 : {
                // param 1
                int value1 = (int)params.get(1);
                setPeriod1(value1);
            }; break;
            case 2 : {
                // param 2
                int value2 = (int)params.get(2);
                setPeriod2(value2);
            }; break;
            case 3 : {
                // param 3
                int value3 = (int)params.get(3);
                setPeriod3(value3);
            }; break;
            default : break;
        }
    }

    /**
     * changed is true when any of the four periods differs from its original. Restoring all four,
     * by revertItem or the setters, sets it back to false.
     */
    protected void checkChanged(){
        int wakeTime0 = (int)params.get(0);
        int wakeTime1 = (int)params.get(1);
        int wakeTime2 = (int)params.get(2);
        int wakeTime3 = (int)params.get(3);
        if(period0 == wakeTime0 && period1 == wakeTime1 && period2 == wakeTime2 && period3 == wakeTime3){
            changed = false;
        } else {
            changed = true;
        }
    }

    public int getPeriod1() {
        return period1;
    }

    public int getPeriod3() {
        return period3;
    }

    /**
     * Each setter recomputes changed across all four periods, not only the one it sets.
     */
    public void setPeriod0(int period0) {
        this.period0 = period0;
        checkChanged();
    }

    public void setPeriod1(int period1) {
        this.period1 = period1;
        checkChanged();
    }

    public void setPeriod2(int period2) {
        this.period2 = period2;
        checkChanged();
    }

    public void setPeriod3(int period3) {
        this.period3 = period3;
        checkChanged();
    }
}
