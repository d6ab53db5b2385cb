/*
 * Reads and writes one indexed text slot of up to 20 characters. The get request is the one-byte
 * index, and its reply is trimmed into text and stored in params as the device baseline. setText
 * caps the edit and recomputes changed against params. getChangedItems offers at most one row,
 * revertItem restores the baseline, and the set frame carries the index and the encoded text. A
 * get must succeed before setText is called.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.Log;

import java.util.List;

public class MultiRaeSetupCommand extends AbstractCalCommand {

    private byte index;
    private String text;

    public MultiRaeSetupCommand(byte index){
        this.index = index;
        writeCommand = CommandCode.MSG_COMMAND_GET;
        readCommand = CommandCode.MSG_COMMAND_SET;
        requestBytes = new byte[1];
        requestBytes[0] = index;
        // The payload is the index byte followed by the encoded text.
        payload = new byte[43];
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        Log.log(Log.LogLevel.DEBUG, "MultiRAESetupCommand", "SocketInfoCommandMode AssembleCMD");
        if(isGet){
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }else{
            // The payload is zeroed before each set so that a shorter text leaves no bytes of an
            // earlier, longer one.
            clearPayload();
            payload[0] = index;

            byte[] textBytes = ByteUtils.stringToUnicodeBytes(text, true);
            System.arraycopy(textBytes, 0, payload, 1, textBytes.length);

            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        itemTags.clear();
        items.clear();

        String deviceText = (String)params.get(0);
        // No tag is recorded because there is only one field; revertItem ignores its argument for
        // the same reason.
        if(!this.text.equals(deviceText)){
            CalParamItem item = new CalParamItem();
            item.setEnabled(false);
            item.setValue(this.text);
            item.setUnit(deviceText);
            item.setText(MCSApplication.getInstance().getString(R.string.ms_text_119_multiRAETEXT) + " " + (index+1));
            items.add(item);
        }

        return items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        int cmdIndex = CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();

        if(cmdIndex != writeCommand.getCmdIndex()){
            changed = false;
            params.clear();
            params.add(text);
            state = SensorState.SET_SUCCESS;
        }else{
            params.clear();
            // The text area is 40 bytes, read as 20 two-byte pairs starting at offset TAIL_SIZE.
            byte[] textByte = ByteUtils.subBytes(response, CommandFrame.TAIL_SIZE, 20 * 2);

            // drop trailing empty two-byte characters
            byte[] target = null;
            // The pairs are scanned from the end, and a pair counts as empty only when both of its
            // bytes are zero. If pair 4 is the last non-empty one, 10 bytes are kept; if all 20
            // pairs are empty, target stays null and text becomes empty.
            for(int i = 19; i >= 0; i--){
                if(textByte[i*2] == 0 && textByte[i*2 + 1] == 0){
                    continue;
                }else{
                    target = new byte[(i + 1) * 2];
                    System.arraycopy(textByte, 0, target, 0, (i+1) * 2);
                    break;
                }
            }

            text = target == null? "" : ByteUtils.unicodeBytesToString(target, true);
            params.add(text);
            state = SensorState.GET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int i) {
        String deviceText = (String)params.get(0);
        setText(deviceText);
    }

    private void clearPayload(){
        for(int i = 0; i < payload.length; i++){
            payload[i] = 0;
        }
    }

    public void setText(String text){
        if(text.length() > 20){
            // A longer text keeps its last 20 characters, so 25 characters give substring(5, 25).
            this.text = text.substring(text.length()-20, text.length());
        } else{
            this.text = text;
        }

        //判断是否修改
        String deviceText = (String)params.get(0);
        if(!this.text.equals(deviceText)){
            changed = true;
        }else{
            changed = false;
        }
    }
}
