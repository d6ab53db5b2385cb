package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.c.j.settings.Language;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;

/**
 * Base class for byte value settings reporting human readable enumeration.
 */
public abstract class ByteEnumSetting extends CommandSetting {
    /** value associated with this setting */
    private byte value;

    /**
     * Constructs an instance of this class.
     */
    public ByteEnumSetting(Command writeCommand, Command readCommand) {
        this.writeCommand = writeCommand;
        this.readCommand = readCommand;
        // Single byte that carries the value when the frame is built for readCommand.
        this.payload = new byte[1];
    }

    /**
     * update value changed flag based on current value and the one in argument store.
     */
    private void updateChangedFlag(){
        // Requires ArgStore to hold a Byte at index 0, as parseResponse leaves it.
        byte v = (Byte)params.get(0);

        // compare values for 'changed' flag
        if (this.value != v)
            changed = true;
        else
            changed = false;
    }

    /**
     * Maps values 0 to 18 to string resources; any other value returns null.
     */
    private String labelFor(byte value){
        String text = null;
        switch(value){
            case 0: text = MCSApplication.getInstance().getString(R.string.english); break;
            case 1: text = MCSApplication.getInstance().getString(R.string.spanish); break;
            case 2: text = MCSApplication.getInstance().getString(R.string.french); break;
            case 3: text = MCSApplication.getInstance().getString(R.string.german); break;
            case 4: text = MCSApplication.getInstance().getString(R.string.chinese); break;
            case 5: text = MCSApplication.getInstance().getString(R.string.italian); break;
            case 6: text = MCSApplication.getInstance().getString(R.string.russian); break;
            case 7: text = MCSApplication.getInstance().getString(R.string.portuguese); break;
            case 8: text = MCSApplication.getInstance().getString(R.string.korean); break;
            case 9: text = MCSApplication.getInstance().getString(R.string.dutch); break;
            case 10: text = MCSApplication.getInstance().getString(R.string.japanese); break;
            case 11: text = MCSApplication.getInstance().getString(R.string.arabic); break;
            case 12: text = MCSApplication.getInstance().getString(R.string.swedish); break;
            case 13: text = MCSApplication.getInstance().getString(R.string.norwegian); break;
            case 14: text = MCSApplication.getInstance().getString(R.string.danish); break;
            case 15: text = MCSApplication.getInstance().getString(R.string.indonesian); break;
            case 16: text = MCSApplication.getInstance().getString(R.string.polish); break;
            case 17: text = MCSApplication.getInstance().getString(R.string.czech); break;
            case 18: text = MCSApplication.getInstance().getString(R.string.turkish); break;
        }
        return text;
    }

    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        CommandFrame frame;
        if (isWriting)
            frame = new CommandFrame(this.writeCommand.getCmdValue(),
                    this.requestBytes, this.writeCommand.getCmdVer());
        else{
            // The payload is refreshed from the current value on every build, so a later setValue
            // is sent without any further step.
            payload[0] = value;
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
        byte v = (Byte)params.get(0);

        // compare values
        if (this.value != v){
            // create a new item and add it to the list of changed items
            CalParamItem item = new CalParamItem();
            // The value field shows the label of the local value, and the unit field shows the
            // label of the value held in params.
            String localText = labelFor(this.value);
            String storedText = labelFor(v);
            item.setValue(localText);
            item.setUnit(storedText);
            item.setEnabled(false);
            item.setText(MCSApplication.getInstance().getString(R.string.language));
            items.add(item);
            // The tag keeps the stored value so that revertItem can set the local value back to
            // it, which clears the changed flag.
            itemTags.add(new Object[]{v});
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        return new String[]{ Language.fromValue(this.value).getKey() };
    }

    @Override
    public SensorState parseResponse(byte[] data) {
        // parse the ACK and determine if this is a GET or SET response
        int ackIndex = this.parseCmdIndex(
                ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE));

        // check if ACK matches Get or Set
        if (ackIndex == this.writeCommand.getCmdIndex()){
            // reset the argument store
            params.clear();

            // if matched capture value returned by remote
            this.value = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE);
            // Clearing before adding keeps the device value at index 0, the slot every comparison
            // reads.
            params.add(this.value);
            this.state = SensorState.GET_SUCCESS;
        }else{
            // SET acknowledged, nothing is pending any more
            this.changed = false;

            // write-arguments
            params.clear();
            // After a SET the local value becomes the baseline, so changed stays false until
            // setValue gets a different value.
            params.add(this.value);

            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int which) {
        // getChangedItems adds at most one item, so its tag is always at index 0 and which is not
        // used.
        this.setValue((Byte)this.itemTags.get(0)[0]);
    }

    @Override
    public void setOptions(String[] options) {
        // convert options to value
        try{
            // Any exception from the conversion, including one from a null or empty array, is
            // swallowed and leaves the value unchanged.
            this.setValue(Language.fromKey(options[0]).getByteValue());
        }catch (Exception e){}
    }

    /**
     * Gets the value of this setting.
     * @return The value of this setting.
     */
    public byte getValue(){
        return this.value;
    }

    /**
     * Sets the value of this setting.
     * @param value The value to be set.
     */
    public void setValue(byte value){
        this.value = value;
        this.updateChangedFlag();
    }
}
