/*
 * Keeps a transmitter mode byte and two thresholds held as one-decimal strings, and tracks whether
 * edits differ from the values the device last reported. parseResponse decodes a get reply into
 * params and the fields, turning each threshold byte into tenths. Setters and revertItem change
 * the fields and call updateChanged to compare them with params. getChangedItems lists each
 * difference, and buildFrame sends either the read request or the mode plus the thresholds scaled
 * back to tenths. A get reply must fill the fields and params before any comparison runs.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;

import java.util.List;
import java.util.Locale;

public class InertModeCommand extends AbstractCalCommand {

    /**
     * Transmitter mode: 0 test, 1 working, 2 alarm
     */
    private byte mode;

    /**
     * First threshold, one decimal place, sent as tenths
     */
    private String thresholdA;

    /**
     * Second threshold, one decimal place, sent as tenths
     */
    private String thresholdB;

    public InertModeCommand() {
        super();
        // Gets send writeCommand and sets send readCommand, and parseResponse tells the replies
        // apart by comparing with writeCommand.
        writeCommand = DeviceCommand.INERT_MODE_GET;
        readCommand = DeviceCommand.INERT_MODE_SET;
        this.payload = new byte[3];
    }


    /**
     * Thresholds compare as strings, so "2.5" and "2.50" count as changed; this needs params
     * filled by parseResponse and non-null threshold fields.
     */
    private void updateChanged(){
        byte oldMode = (byte)params.get(0);
        String oldThresholdA = (String)params.get(1);
        String oldThresholdB = (String)params.get(2);
        if (mode == oldMode && thresholdA.equals(oldThresholdA) && thresholdB.equals(oldThresholdB)){
            changed = false;
        }else{
            changed = true;
        }
    }

    /**
     * Returns null for any mode outside 0 to 2.
     */
    private String getModeName(byte mode){
        switch(mode){
            case 0:
                return MCSApplication.getInstance().getString(R.string.test);
            case 1:
                return MCSApplication.getInstance().getString(R.string.working);
            case 2:
                return MCSApplication.getInstance().getString(R.string.alarm);
            default:
                return null;
        }
    }


    public void setMode(byte mode) {
        this.mode = mode;
        updateChanged();
    }

    @Override
    public CommandFrame buildFrame(boolean isGet) {
        if (isGet) {
            return new CommandFrame(this.writeCommand.getCmdValue(), this.requestBytes, this.writeCommand.getCmdVer());
        } else {
            payload[0] = mode;
            // Thresholds go out as tenths cast to a byte, so "2.5" becomes 25; a string that does
            // not parse as a float throws NumberFormatException here.
            payload[1] = (byte)(10*Float.parseFloat(thresholdA));
            payload[2] = (byte)(10*Float.parseFloat(thresholdB));

            return new CommandFrame(this.readCommand.getCmdValue(), this.payload, this.readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        itemTags.clear();

        byte mode = (byte)this.params.get(0);
        String thresholdA = (String)this.params.get(1);
        String thresholdB = (String)this.params.get(2);

        // Each differing value adds a row whose tag holds its index and the device value, for
        // revertItem.
        if (this.mode != mode) {
            CalParamItem item = new CalParamItem();
            item.setValue(getModeName(this.mode));
            item.setUnit(getModeName(mode));
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.state_of_transmitter));

            items.add(item);
            itemTags.add(new Object[]{0, mode});
        }
        if (!this.thresholdA.equals(thresholdA)) {
            CalParamItem item = new CalParamItem();
            item.setValue(this.thresholdA);
            item.setUnit(thresholdA);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.mode_a_threshold));

            items.add(item);
            itemTags.add(new Object[]{1, thresholdA});
        }
        if (!this.thresholdB.equals(thresholdB)) {
            CalParamItem item = new CalParamItem();
            item.setValue(this.thresholdB);
            item.setUnit(thresholdB);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.mode_b_threshold));

            items.add(item);
            itemTags.add(new Object[]{2, thresholdB});
        }
        return items;
    }

    @Override
    public String[] getOptions() {
        // The mode as a decimal string, then the two threshold strings, in the order setOptions
        // reads them.
        return new String[]{String.valueOf(this.mode), this.thresholdA, this.thresholdB};
    }

    @Override
    public SensorState parseResponse(byte[] receivedBytes) {
        DeviceCommand rspCmd = DeviceCommand.fromValue(ByteUtils.subBytes(receivedBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (rspCmd.getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Reply data starts at TAIL_SIZE: the mode, then thresholdA and thresholdB in tenths.
            int pos = CommandFrame.TAIL_SIZE;
            byte mode = receivedBytes[pos];
            byte thresholdAi = receivedBytes[pos+1];
            byte thresholdBi = receivedBytes[pos+2];
            // Bytes are signed, so 25 formats as "2.5" while 0xC8 gives "-5.6"; the English locale
            // keeps '.' as the separator that Float.parseFloat in buildFrame expects.
            String thresholdA = String.format(Locale.ENGLISH, "%.1f", thresholdAi/10.0f);
            String thresholdB = String.format(Locale.ENGLISH, "%.1f", thresholdBi/10.0f);

            params.add(mode);
            params.add(thresholdA);
            params.add(thresholdB);

            this.mode = mode;
            this.thresholdA = thresholdA;
            this.thresholdB = thresholdB;
            this.state = SensorState.GET_SUCCESS;
        } else {
            // After a set acknowledgement the current fields become the device snapshot, and
            // changed is cleared.
            changed = false;
            this.params.clear();
            this.params.add(this.mode);
            this.params.add(this.thresholdA);
            this.params.add(this.thresholdB);
            this.state = SensorState.SET_SUCCESS;
        }
        return this.state;
    }

    @Override
    public void revertItem(int position) {
        // tag[0] selects the field and tag[1] holds the device value that the setter restores,
        // rerunning updateChanged.
        Object[] modeInfo = itemTags.get(position);
        int sourceType = (int)modeInfo[0];

        switch (sourceType){
            case 0:
                setMode((byte)modeInfo[1]);
                break;
            case 1:
                setThresholdA((String)modeInfo[1]);
                break;
            case 2:
                setThresholdB((String)modeInfo[1]);
                break;
            default:
                break;
        }
    }

    @Override
    public void setOptions(String[] options) {
        // Only the mode is parsed; a bad mode or a short array stops the assignments at that point
        // and leaves the later fields as they were.
        try{
            mode = Byte.parseByte(options[0]);
            thresholdA = options[1];
            thresholdB = options[2];
        }
        catch(Exception e){
        }
    }

    public String getThresholdB() {
        return thresholdB;
    }

    public String getThresholdA() {
        return thresholdA;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * Both threshold setters recompute changed against params.
     */
    public void setThresholdB(String thresholdB) {
        this.thresholdB = thresholdB;
        updateChanged();
    }

    public void setThresholdA(String thresholdA) {
        this.thresholdA = thresholdA;
        updateChanged();
    }
}
