/*
 * Reads and writes a numeric device password held as a four-digit string. A get response stores
 * the device value as a Short in params and as the pending string. setPassword edits the string
 * and sets changed by numeric comparison with params, buildFrame sends it as a two-byte short, and
 * a set acknowledgement makes it the new baseline.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;
import java.util.Locale;

public class PasswordSetting extends AbstractCalCommand {
    private String password;
    public PasswordSetting() {
        readCommand = CommandCode.PASSWORD_SET;
        writeCommand = CommandCode.PASSWORD_GET;
    }
    @Override
    public CommandFrame buildFrame(boolean checkPayload) {
        if(checkPayload) {
            return new CommandFrame(writeCommand.getCmdValue(),requestBytes,writeCommand.getCmdVer());
        } else {
            // Short.parseShort throws NumberFormatException for non-numeric text or values outside
            // -32768..32767, such as "40000".
            short passwordValue =  Short.parseShort(password);
            payload = ByteUtils.shortToBytes(passwordValue);
            return  new CommandFrame(readCommand.getCmdValue(),payload,readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        CalParamItem calParamItem = new CalParamItem();
        calParamItem.setValue(password);
        // The unit shows the device value zero-padded to four digits, so 42 is shown as "0042".
        calParamItem.setUnit(String.format(Locale.ENGLISH,"%04d",(short)params.get(0)));
        calParamItem.setEnabled(false);
        calParamItem.setText(MCSApplication.getInstance().getResources().getString(R.string.text_password));
        items.add(calParamItem);
        return  items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        byte[] header = ByteUtils.copyRange(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode code = CommandCode.fromValue(header,true);
        if(code.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            short pw = ByteUtils.readShort(response,CommandFrame.TAIL_SIZE,false);
            password = String.format(Locale.ENGLISH,"%04d",pw);
            params.add(pw);
            state = SensorState.GET_SUCCESS;
            return state;
        } else {
            changed = false;
            params.clear();
            // Short.valueOf parses the pending string, so "0042" is stored as 42, the same form a
            // get response leaves in params.
            params.add(Short.valueOf(password));
            state = SensorState.SET_SUCCESS;
            return state;
        }
    }

    @Override
    public void revertItem(int index) {
        setPassword(String.format(Locale.ENGLISH,"%04d",params.get(0)));
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Parsing runs first, so invalid text throws before any field changes. The comparison is
        // numeric, so "42" and "0042" both count as unchanged against a device value of 42.
        short newPw = Short.valueOf(password);
        short devicePw = (short)params.get(0);
        this.password = password;
        if(newPw != devicePw) {
            changed = true;
        } else {
            changed = false;
        }
    }
}
