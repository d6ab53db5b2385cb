/*
 * Describes one sensor slot: a display name, a sensor type index and the slot identifier, filled
 * in by ConfigTable.ConfigCodec.decode.
 */
package com.honeywell.his.ha.dc.core.config.model.table;

import com.honeywell.his.ha.dc.device.raccoon.SlotId;

public class SlotConfig {
    private String name;
    // 这个 index 是一个 sensor type 的 index 值.
    private int index;

    /**
     * Source of getSlotIndex; decode sets it from the slot index and may reset it from the command
     * byte.
     */
    private SlotId slot;

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public SlotId getSlot() {
        return slot;
    }

    /**
     * Returns -1 when no slot has been set, instead of throwing.
     */
    public int getSlotIndex() {
        return slot == null ? -1 : slot.getSlotIndex();
    }

    public void setNameNoop(String name) {

    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSlot(SlotId slot) {
        this.slot = slot;
    }
}
