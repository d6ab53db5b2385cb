/*
 * Reads and writes one integer interval setting and tracks whether the edited value differs from
 * the last confirmed one. A get reply sets the interval and stores it at params index 0 as the
 * baseline, and a set acknowledgement makes the current value the baseline. setInterval and
 * revertItem compare against that baseline to set the changed flag, so a reply must be parsed
 * before they are used.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;

/**
 * 无线通信上传时间编辑
 */

public class WirelessInterval extends AbstractCalCommand {

    private int interval;

    public WirelessInterval() {
        writeCommand = CommandCode.WIRELESS_INTERVAL_GET;
        readCommand = CommandCode.WIRELESS_INTERVAL_SET;
        payload = new byte[2];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // The interval is narrowed to 16 bits for the two-byte payload, so only its low 16
            // bits are sent; 70000 goes out as 4464.
            System.arraycopy(ByteUtils.shortToBytes((short) interval), 0, payload, 0, 2);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        int oldVal = (int) params.get(0);
        // The list is empty when the value is unchanged; otherwise it holds one item with the new
        // value and the baseline as text.
        if (interval != oldVal) {
            CalParamItem item = new CalParamItem();
            item.setValue(String.valueOf(interval));
            item.setUnit(String.valueOf(oldVal));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.calibration_wireless_interval));
            items.add(item);
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] dat) {
        //从字节流取命令
        byte[] cmdNum = ByteUtils.subBytes(dat, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(cmdNum, true);
        if (code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            interval = ByteUtils.readInt(dat, CommandFrame.TAIL_SIZE, false);
            params.add(interval);
            state = SensorState.GET_SUCCESS;
        } else {
            changed = false;
            params.clear();
            params.add(interval);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // The item index is ignored because this command yields at most one item.
        setInterval((int) params.get(0));
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
        int oldVal = (int) params.get(0);
        if (this.interval != oldVal){
            changed = true;
        }else {
            changed = false;
        }
    }
}
