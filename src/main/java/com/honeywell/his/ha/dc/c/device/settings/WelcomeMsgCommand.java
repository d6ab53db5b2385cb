/*
 * Reads and writes a welcome message stored in a fixed 32-byte field on the device. A GET reply
 * trims trailing zero bytes into welcomeMessage and keeps the same text in params as the device
 * value. setWelcomeMessage and setOptions edit the pending text, and updateModified sets changed.
 * A write sends the text zero-padded or cut to 32 bytes, and a SET reply makes it the new device
 * value.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class WelcomeMsgCommand extends AbstractCalCommand {
    private String welcomeMessage;

    public WelcomeMsgCommand() {
        writeCommand = DeviceCommand.WELCOME_MSG_GET;
        readCommand = DeviceCommand.WELCOME_MSG_SET;
        // Fixed message field; getMaxLength reports its size as the byte limit.
        payload = new byte[32];
    }

    private void updateModified() {
        String message = (String) params.get(0);
        if (!message.equals(welcomeMessage)) {
            changed = true;
        } else {
            changed = false;
        }
    }

    /**
     * Zeroing before each write keeps bytes of a longer earlier message out of a shorter one.
     */
    private void clearBuffer() {
        for (int i = 0; i < payload.length; i++) {
            payload[i] = 0;
        }
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        CommandFrame frame;
        if (isRead) {
            frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {

            // clear first
            clearBuffer();

            // Bytes use the platform default charset. For example, "HELLO" fills 5 bytes and
            // leaves 27 zeros, while text over 32 bytes is cut at byte 32.
            byte[] source = welcomeMessage.getBytes();
            int len = welcomeMessage.getBytes().length;
            System.arraycopy(source, 0, payload, 0, len < payload.length ? welcomeMessage.getBytes().length : payload.length);
            frame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }

        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();
        String message = (String) params.get(0);

        // No item is listed when both texts are empty or equal; otherwise unit shows the device
        // text and value the pending one.
        if ((StringUtil.isEmpty(message) && StringUtil.isEmpty(welcomeMessage)) || welcomeMessage.equals(message)) {
            return items;
        }

        CalParamItem item = new CalParamItem();
        item.setEnabled(false);
        String text = MCSApplication.getInstance().getString(R.string.label_welcome_msg);
        item.setText(text);
        item.setUnit(message);
        item.setValue(welcomeMessage);
        items.add(item);

        return items;
    }


    @Override
    public String[] getOptions() {
        return new String[]{welcomeMessage};
    }

    @Override
    public SensorState parseResponse(byte[] dataBytes) {
        byte[] commandBytes = ByteUtils.subBytes(dataBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(commandBytes, true);
        if (command.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();

            // Payload length from the frame's length field. The message is re-read only when this
            // length plus CRC_SIZE reaches MAX_DATA_SIZE; otherwise the previous welcomeMessage is
            // kept.
            short payloadLen = ByteUtils.readShort(dataBytes, CommandFrame.CMD_SIZE, false);

            // trailing 0x00 bytes are cut off so they do not end up in welcomeMessage
            if (payloadLen + CommandFrame.CRC_SIZE >= CommandFrame.MAX_DATA_SIZE) {
                byte[] message = ByteUtils.subBytes(dataBytes, CommandFrame.TAIL_SIZE, payloadLen + CommandFrame.CRC_SIZE - CommandFrame.MAX_DATA_SIZE);
                byte[] actualMessageBytes = null ;

                // For example, the bytes H, I, 0, 0 keep two bytes and give "HI". If every byte is
                // zero the array stays null and the message becomes empty.
                for(int i = message.length - 1; i >= 0; i--){
                    if (message[i] != 0){
                        actualMessageBytes = new byte[i + 1];
                        System.arraycopy(message, 0, actualMessageBytes, 0, actualMessageBytes.length);
                        break;
                    }
                }

                welcomeMessage = actualMessageBytes == null ? "" : ByteUtils.bytesToString(actualMessageBytes);
            }

            // final value
            params.add(welcomeMessage);
            state = SensorState.GET_SUCCESS;

        } else {
            //设置命令
            changed = false;

            params.clear();

            // update command
            params.add(welcomeMessage);

            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int i) {
        // Ignores i, since there is at most one item, and puts the device text back as the pending
        // value.
        welcomeMessage = (String) params.get(0);

    }

    @Override
    public void setOptions(String[] array) {
        // Any exception from reading array[0] or from setWelcomeMessage is caught and dropped, so
        // an empty array changes nothing.
        try {
            setWelcomeMessage(array[0]);
        } catch (Exception e) {
        }

    }

    //=====================================

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public int getMaxLength() {
        return payload.length;
    }

    public void setWelcomeMessage(String welcomeMsg) {
        this.welcomeMessage = welcomeMsg;

        updateModified();
    }

}
