package com.honeywell.his.device.command;

import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for settings holding a selection of up to eight items as a bitmask.
 */
public abstract class BitmaskSetting extends CommandSetting {
    /** indexes of selected items. */
    protected List<Integer> selected = new ArrayList<>();

    /** the subset of valid indexes; null allows all of them. */
    protected Map<Integer, Boolean> allowedItems;

    /**
     * Constructs an instance of this class.
     * @param writeCommand the command used to query the bitmask.
     * @param readCommand the command used to send the bitmask.
     */
    public BitmaskSetting(Command writeCommand, Command readCommand){
        this.writeCommand = writeCommand;
        this.readCommand = readCommand;
    }

    @Override
    public CommandFrame buildFrame(boolean isWriting) {
        CommandFrame frame;
        if (isWriting)
            frame = new CommandFrame(this.writeCommand.getCmdValue(),
                    this.requestBytes, this.writeCommand.getCmdVer());
        else{
            // Rebuilt on each call, so the frame always reflects the current selection.
            this.payload = new byte[]{ this.toBitmask() };
            frame = new CommandFrame(this.readCommand.getCmdValue(),
                    this.payload, this.readCommand.getCmdVer());
        }
        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // clear prior items
        items.clear();
        this.itemTags.clear();

        // compare values and list changes
        byte mask = this.toBitmask();
        // Requires a Byte at index 0 of params. Bits whose index is absent from allowedItems are
        // skipped; only key presence counts, so a key mapped to false is still compared.
        byte v = (Byte)params.get(0);

        // compare binary values bit-by-bit
        for (int i = 0; i < 8; i++){
            // take the presence or absence of i in valid indexes
            if (this.allowedItems != null && this.allowedItems.get(i) == null)
                continue;

            // compare local and remote value
            byte m = (byte)(mask & (1 << i));
            byte vi = (byte)(v & (1 << i));

            // value shows the local bit and unit shows the stored one. The tag keeps the index and
            // the stored bit, so revertItem copies the device state into the selection.
            if (m != vi){
                // create a new item and add it to the list of changed items
                CalParamItem item = new CalParamItem();
                item.setValue((m != 0) ? "Enable" : "Disable");
                item.setUnit((vi != 0) ? "Enable" : "Disable");
                item.setIndex(i);
                items.add(item);
                itemTags.add(new Object[]{ i, vi != 0 });
            }
        }

        return items;
    }

    @Override
    public String[] getOptions() {
        // convert options to value
        String[] options = new String[this.selected.size()];
        for (int i = 0; i < options.length; i++)
            options[i] = String.valueOf(this.selected.get(i));

        return options;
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

            // capture the selected item
            byte mask = data[CommandFrame.TAIL_SIZE];

            // update local values
            this.selected.clear();
            // Bits outside allowedItems are dropped, so the stored mask holds only allowed bits.
            // For example, 0x05 with only 0 allowed gives selected [0] and a stored 0x01. Bit 7
            // still tests positive after sign extension.
            for (int i = 0; i < 8; i++)
                if (this.allowedItems == null || this.allowedItems.get(i) != null)
                    if ((mask & (1 << i)) > 0)
                        this.selected.add(i);

            // save selected idx to arg store
            params.add(this.toBitmask());

            // update state
            this.state = SensorState.GET_SUCCESS;
        }else{
            // SET acknowledged, nothing is pending any more
            this.changed = false;

            // save old arguments
            params.clear();
            params.add(this.toBitmask());
            this.state = SensorState.SET_SUCCESS;
        }

        return this.state;
    }

    @Override
    public void revertItem(int which) {
        Object[] tuple = this.itemTags.get(which);
        // which is a position in the items built by the last getChangedItems call.
        this.setItemSelected((Integer)tuple[0], (Boolean)tuple[1]);
    }

    @Override
    public void setOptions(String[] options) {
        // convert option string array into integer
        // Integer.MAX_VALUE adds idx 0, Integer.MIN_VALUE removes idx 0
        // if positive integer, add idx to list of selected
        // if negative integer, remove abs(idx) from list
        for (int i = 0; i < options.length; i++){
            // Zero has no sign, so MAX_VALUE and MIN_VALUE stand for adding and removing it, and
            // "0" itself matches no branch and is ignored. For example, {"3", "-5"} selects 3 and
            // deselects 5. A non-numeric option throws out of the loop after earlier options took
            // effect, and onSelectionChanged is then skipped.
            int v = Integer.parseInt(options[i]);
            // Removal passes an Integer, so remove(Object) drops the entry by value rather than by
            // position.
            if (v == Integer.MAX_VALUE && this.selected.indexOf(0) < 0)
                this.selected.add(0);
            else if (v == Integer.MIN_VALUE && this.selected.indexOf(0) >= 0)
                this.selected.remove(Integer.valueOf(0));
            else if (v > 0 && this.selected.indexOf(v) < 0)
                this.selected.add(v);
            else if (v < 0 && this.selected.indexOf(-v) >= 0)
                this.selected.remove(Integer.valueOf(-v));
        }

        this.onSelectionChanged();
    }

    /**
     * Convert selected indexes into bitmask.
     * @return Returns a bitmask representing item index selection.
     */
    public byte toBitmask(){
        byte mask = 0;
        for (int i = 0; i < this.selected.size(); i++){
            int item = this.selected.get(i);
            // Only indexes 0 to 7 set a bit, e.g. selected {0, 3} gives 0x09. Index 7 makes the
            // byte negative.
            mask |= 1 << item;
        }

        return mask;
    }

    /**
     * Gets indexes of selected items.
     * @return List of selected int items.
     */
    public List<Integer> getSelected(){
        // Returns the live list; edits made through it skip onSelectionChanged.
        return this.selected;
    }

    /**
     * Sets allowed items.
     * @param items List of allowed items input.
     */
    public void setAllowedItems(Map<Integer, Boolean> items){
        this.allowedItems = items;
    }

    /**
     * Set an item as selected. Automatically calls onSelectionChanged()
     * @param item Item index.
     * @param selected Flag indicating the item is selected.
     */
    public void setItemSelected(Integer item, boolean selected){
        // if changed add or remove item
        if (selected != this.selected.contains(item)){
            // item is an Integer, so remove(Object) drops it by value rather than by position.
            if (selected)
                this.selected.add(item);
            else
                this.selected.remove(item);
        }

        // Runs even when the selection did not change.
        this.onSelectionChanged();
    }

    /**
     * Triggered after item selection has changed.
     */
    protected abstract void onSelectionChanged();
}
