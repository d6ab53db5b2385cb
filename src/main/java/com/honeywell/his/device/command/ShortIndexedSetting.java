package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * Base class for unsigned short value settings with an index.
 */
public abstract class ShortIndexedSetting extends AbstractCalCommand {
    /** value associated with this setting */
    private short value;

    /** index associated with this setting */
    private int code;

    /**
     * Constructs an instance of this class.
     */
    public ShortIndexedSetting(Command writeCommand, Command readCommand, int code) {
        this.writeCommand = writeCommand;
        this.readCommand = readCommand;
        this.requestBytes = new byte[]{(byte)code};
        this.code = code;
        // Payload layout for readCommand: byte 0 is the code, and bytes 1 and 2 hold the value.
        this.payload = new byte[3];
    }

    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        CommandFrame frame;
        if (isWriting)
            frame = new CommandFrame(this.writeCommand.getCmdValue(),
                    this.requestBytes, this.writeCommand.getCmdVer());
        else {
            this.payload[0] = (byte)this.code;
            // The two bytes come from shortToBytes; parseResponse reads the value back with
            // readShort from TAIL_SIZE + 1, past the leading index byte.
            System.arraycopy(ByteUtils.shortToBytes(this.value), 0,
                    this.payload, 1, 2);
            frame = new CommandFrame(this.readCommand.getCmdValue(),
                    this.payload, this.readCommand.getCmdVer());
        }
        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // clear prior items
        items.clear();
        itemTags.clear();

        // value held by the argument store
        short v = (Short)params.get(0);

        // create a new item and add it to the list of changed items
        CalParamItem item = new CalParamItem();
        // An item is added even when both values match; value holds the local number and unit
        // holds the stored one.
        item.setValue(String.valueOf(this.value));
        item.setUnit(String.valueOf(v));
        item.setIndex(this.code);
        item.setText(MCSApplication.getInstance().getString(R.string.bump_interval));
        items.add(item);
        // The tag keeps the stored value for revertItem.
        itemTags.add(new Object[]{v});

        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{ String.valueOf(this.value) };
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // parse the ACK and determine if this is a GET or SET response
        Command ackCmd = this.buildCommand(
                ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

        // check if ACK matches Get or Set
        if (ackCmd.getCmdIndex() == this.writeCommand.getCmdIndex()){
            // reset the argument store
            params.clear();

            // capture remote value
            this.value = ByteUtils.readShort(data, CommandFrame.TAIL_SIZE + 1, false);
            // The stored value is the baseline that setValue compares with.
            params.add(this.value);
            this.state = SensorState.GET_SUCCESS;
        }else{
            // SET acknowledged, nothing is pending any more
            this.changed = false;

            // write-arguments
            params.clear();
            params.add(this.value);

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int which) {
        // Only one item ever exists, so which must be 0.
        this.setValue((Short)this.itemTags.get(which)[0]);
    }

    @Override
    public void setOptions(String[] options) {
        // convert options to value
        try{
            // Requires exactly one option. Text that is not a number or lies outside -32768 to
            // 32767 throws inside the try and leaves the value unchanged.
            if (options != null && options.length == 1)
                this.setValue(Short.parseShort(options[0]));
        }catch (Exception e){}
    }

    /**
     * Gets the value of this setting.
     * @return The value of this setting.
     */
    public short getValue(){
        return this.value;
    }

    /**
     * Sets the value of this setting.
     * @param value The value to be set.
     */
    public void setValue(short value){
        // Requires ArgStore to hold a Short at index 0; the cast unboxes it, so numbers are
        // compared, not references.
        this.value = value;

        // update changed flag against the stored value
        if ((Short)params.get(0) != this.value)
            this.changed = true;
        else
            this.changed = false;
    }

    /**
     * Decodes the command that a response acknowledges.
     * @param data The command bytes of the response.
     * @param isLenType Flag passed on to the decoder.
     * @return The detected command.
     */
    protected abstract Command buildCommand(byte[] data, boolean isLenType);
}
