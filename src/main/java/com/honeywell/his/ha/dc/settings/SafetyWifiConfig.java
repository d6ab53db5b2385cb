/*
 * Edits a 15-byte configuration block of eleven numeric values against the copy last read from the
 * device. parseResponse decodes a read reply into the fields and mirrors them into params at
 * indices 0 to 10, which serve as the baseline. Setters change one field and call updateDirty to
 * compare all eleven with that baseline. getChangedItems lists each differing value with an index
 * tag, revertItem copies the baseline value back through the matching setter, and buildFrame packs
 * the fields into the payload for a write; after a write acknowledgement the local fields become
 * the new baseline.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;

public class SafetyWifiConfig extends AbstractCalCommand {

    /**
     * Local editable values. Their order here, in params, in the item tags and in the byte layout
     * is the same, from primaryWord at 0 to levelD at 10.
     */
    private int primaryWord;
    private int secondaryWord;
    /**
     * Each threshold travels as one byte and is read unsigned, so a read gives 0 to 255.
     */
    private int thresholdA;
    private int thresholdB;
    private int thresholdC;
    private int thresholdD;
    private int thresholdE;
    /**
     * levelA and levelC travel as two bytes, levelB and levelD as one.
     */
    private int levelA;
    private int levelB;
    private int levelC;
    private int levelD;

    public SafetyWifiConfig() {
        // SAFETY_NEX_WIFI_CFG_GET is stored as writeCommand and SAFETY_NEX_WIFI_CFG_SET as
        // readCommand; polling sends the first and writes send the second.
        writeCommand = CommandCode.SAFETY_NEX_WIFI_CFG_GET;
        readCommand = CommandCode.SAFETY_NEX_WIFI_CFG_SET;
        // 15 bytes: 2 + 2 for the words, 5 thresholds, 2 for levelA, 1 for levelB, 2 for levelC
        // and 1 for levelD.
        payload = new byte[15];
    }

    @Override
    public CommandFrame buildFrame(boolean isPolling) {
        if (isPolling) {
            // Polling resends requestBytes unchanged; no field is encoded.
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // The casts keep only the low 16 bits of each word and, below, the low 8 bits of each
            // threshold; e.g. thresholdA 300 is sent as 44.
            System.arraycopy(ByteUtils.shortToBytes((short) primaryWord), 0, payload, 0, 2);
            System.arraycopy(ByteUtils.shortToBytes((short) secondaryWord), 0, payload, 2, 2);
            payload[4] = (byte) thresholdA;
            payload[5] = (byte) thresholdB;
            payload[6] = (byte) thresholdC;
            payload[7] = (byte) thresholdD;
            payload[8] = (byte) thresholdE;
            System.arraycopy(ByteUtils.shortToBytes((short) secondaryWord), 0, payload, 2, 2);
            // Offsets 9, 11, 12 and 14 are where levelA, levelB, levelC and levelD start in the
            // reply layout. levelA and levelC also fill offsets 10 and 13.
            System.arraycopy(ByteUtils.shortToBytes((short) levelA), 0, payload, 9, 2);
            payload[11] = (byte) levelB;
            System.arraycopy(ByteUtils.shortToBytes((short) levelC), 0, payload, 12, 2);
            payload[14] = (byte) levelD;
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt together so that itemTags[i] describes items[i], which revertItem
        // relies on.
        items.clear();
        itemTags.clear();
        // params must hold the eleven Integers stored by parseResponse, in this order; fewer
        // entries or another type makes these reads fail.
        int devicePrimaryWord = (Integer) params.get(0);
        int deviceSecondaryWord = (Integer) params.get(1);
        int deviceThresholdA = (Integer) params.get(2);
        int deviceThresholdB = (Integer) params.get(3);
        int deviceThresholdC = (Integer) params.get(4);
        int deviceThresholdD = (Integer) params.get(5);
        int deviceThresholdE = (Integer) params.get(6);
        int deviceLevelA = (Integer) params.get(7);
        int deviceLevelB = (Integer) params.get(8);
        int deviceLevelC = (Integer) params.get(9);
        int deviceLevelD = (Integer) params.get(10);

        // Each differing field adds one item with the local value as value and the device value as
        // unit; e.g. primaryWord 500 against device 480 shows value "500", unit "480" and tag {0}.
        if (primaryWord != devicePrimaryWord) {
            items.add(createItem(primaryWord, devicePrimaryWord, R.string.nexettwifi_primary_word));
            itemTags.add(createEntry(0));
        }
        if (secondaryWord != deviceSecondaryWord) {
            items.add(createItem(secondaryWord, deviceSecondaryWord, R.string.nexettwifi_secondary_word));
            itemTags.add(createEntry(1));
        }
        if (thresholdA != deviceThresholdA) {
            items.add(createItem(thresholdA, deviceThresholdA, R.string.nexettwifi_threshold_a));
            itemTags.add(createEntry(2));
        }
        if (thresholdB != deviceThresholdB) {
            items.add(createItem(thresholdB, deviceThresholdB, R.string.nexettwifi_threshold_b));
            itemTags.add(createEntry(3));
        }
        if (thresholdC != deviceThresholdC) {
            items.add(createItem(thresholdC, deviceThresholdC, R.string.nexettwifi_threshold_c));
            itemTags.add(createEntry(4));
        }
        if (thresholdD != deviceThresholdD) {
            items.add(createItem(thresholdD, deviceThresholdD, R.string.nexettwifi_threshold_d));
            itemTags.add(createEntry(5));
        }
        if (thresholdE != deviceThresholdE) {
            items.add(createItem(thresholdE, deviceThresholdE, R.string.nexettwifi_threshold_e));
            itemTags.add(createEntry(6));
        }
        if (levelA != deviceLevelA) {
            items.add(createItem(levelA, deviceLevelA, R.string.nexettwifi_level_a));
            itemTags.add(createEntry(7));
        }
        if (levelB != deviceLevelB) {
            items.add(createItem(levelB, deviceLevelB, R.string.nexettwifi_level_b));
            itemTags.add(createEntry(8));
        }
        if (levelC != deviceLevelC) {
            items.add(createItem(levelC, deviceLevelC, R.string.nexettwifi_level_c));
            itemTags.add(createEntry(9));
        }
        if (levelD != deviceLevelD) {
            items.add(createItem(levelD, deviceLevelD, R.string.nexettwifi_level_d));
            itemTags.add(createEntry(10));
        }
        return items;
    }

    @Override
    public SensorState parseResponse(byte[] response) {
        // The command code in the reply header picks the branch: a match with writeCommand is a
        // read reply, and any other code is taken as a write acknowledgement.
        if (CommandCode.fromValue(ByteUtils.subBytes(response, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex() == writeCommand.getCmdIndex()) {
            params.clear();
            // Fields are read in wire order from offset TAIL_SIZE, advancing 2 for each 16-bit
            // value and 1 for each byte, so levelD sits at TAIL_SIZE + 14, the last of the 15
            // bytes.
            int paramIndex = CommandFrame.TAIL_SIZE;
            primaryWord = ByteUtils.readShort(response, paramIndex, false);
            paramIndex += 2;
            secondaryWord = ByteUtils.readShort(response, paramIndex, false);
            paramIndex += 2;
            thresholdA = ByteUtils.readUnsignedByte(response, paramIndex++);
            thresholdB = ByteUtils.readUnsignedByte(response, paramIndex++);
            thresholdC = ByteUtils.readUnsignedByte(response, paramIndex++);
            thresholdD = ByteUtils.readUnsignedByte(response, paramIndex++);
            thresholdE = ByteUtils.readUnsignedByte(response, paramIndex++);
            levelA = ByteUtils.readShort(response, paramIndex, false);
            paramIndex += 2;
            levelB = ByteUtils.readUnsignedByte(response, paramIndex++);
            levelC = ByteUtils.readShort(response, paramIndex, false);
            paramIndex += 2;
            levelD = ByteUtils.readUnsignedByte(response, paramIndex);
            // params then equals the fields, so getChangedItems returns an empty list right after
            // a read.
            params.add(primaryWord);
            params.add(secondaryWord);
            params.add(thresholdA);
            params.add(thresholdB);
            params.add(thresholdC);
            params.add(thresholdD);
            params.add(thresholdE);
            params.add(levelA);
            params.add(levelB);
            params.add(levelC);
            params.add(levelD);
            state = SensorState.GET_SUCCESS;

        } else {
            // After a write the current fields become the new baseline and changed is cleared.
            changed = false;
            params.clear();
            params.add(primaryWord);
            params.add(secondaryWord);
            params.add(thresholdA);
            params.add(thresholdB);
            params.add(thresholdC);
            params.add(thresholdD);
            params.add(thresholdE);
            params.add(levelA);
            params.add(levelB);
            params.add(levelC);
            params.add(levelD);
            state = SensorState.SET_SUCCESS;
        }

        return state;
    }

    @Override
    public void revertItem(int itemIndex) {
        // entry[0] is the field index. The device value comes from params at that same index and
        // goes through the setter, which recomputes changed. itemIndex must come from the list
        // last built by getChangedItems.
        Object[] entry = itemTags.get(itemIndex);
        switch ((Integer) entry[0]) {
            case 0:
                setPrimaryWord((Integer) params.get(0));
                break;
            case 1:
                setSecondaryWord((Integer) params.get(1));
                break;
            case 2:
                setThresholdA((Integer) params.get(2));
                break;
            case 3:
                setThresholdB((Integer) params.get(3));
                break;
            case 4:
                setThresholdC((Integer) params.get(4));
                break;
            case 5:
                setThresholdD((Integer) params.get(5));
                break;
            case 6:
                setThresholdE((Integer) params.get(6));
                break;
            case 7:
                setLevelA((Integer) params.get(7));
                break;
            case 8:
                setLevelB((Integer) params.get(8));
                break;
            case 9:
                setLevelC((Integer) params.get(9));
                break;
            case 10:
                setLevelD((Integer) params.get(10));
                break;
            default:
                break;
        }
    }

    /**
     * value is the local value and old the device value, shown as the item's value and unit; the
     * item is not editable.
     */
    protected CalParamItem createItem(int value, int old, int stringId) {
        CalParamItem item = new CalParamItem();
        item.setValue(String.valueOf(value));
        item.setUnit(String.valueOf(old));
        item.setEnabled(false);
        item.setText(MCSApplication.getInstance().getString(stringId));
        return item;
    }

    /**
     * Only the field index is kept, because revertItem reads the device value from params.
     */
    protected Object[] createEntry(int index) {
        return new Object[]{index};
    }

    /**
     * Each setter stores its value without a range check and recomputes changed; a value wider
     * than its wire field is cut down only when buildFrame packs it.
     */
    public void setPrimaryWord(int primaryWord) {
        this.primaryWord = primaryWord;
        updateDirty();
    }

    public void setSecondaryWord(int secondaryWord) {
        this.secondaryWord = secondaryWord;
        updateDirty();
    }

    public void setThresholdA(int thresholdA) {
        this.thresholdA = thresholdA;
        updateDirty();
    }

    public void setThresholdB(int thresholdB) {
        this.thresholdB = thresholdB;
        updateDirty();
    }

    public void setThresholdC(int thresholdC) {
        this.thresholdC = thresholdC;
        updateDirty();
    }

    public void setThresholdD(int thresholdD) {
        this.thresholdD = thresholdD;
        updateDirty();
    }

    public void setThresholdE(int thresholdE) {
        this.thresholdE = thresholdE;
        updateDirty();
    }

    public void setLevelA(int levelA) {
        this.levelA = levelA;
        updateDirty();
    }

    public void setLevelB(int levelB) {
        this.levelB = levelB;
        updateDirty();
    }

    public void setLevelC(int levelC) {
        this.levelC = levelC;
        updateDirty();
    }

    public void setLevelD(int levelD) {
        this.levelD = levelD;
        updateDirty();
    }

    /**
     * changed is false only when all eleven fields equal their params entries, and true as soon as
     * any one differs.
     */
    private void updateDirty() {
        int devicePrimaryWord = (Integer) params.get(0);
        int deviceSecondaryWord = (Integer) params.get(1);
        int deviceThresholdA = (Integer) params.get(2);
        int deviceThresholdB = (Integer) params.get(3);
        int deviceThresholdC = (Integer) params.get(4);
        int deviceThresholdD = (Integer) params.get(5);
        int deviceThresholdE = (Integer) params.get(6);
        int deviceLevelA = (Integer) params.get(7);
        int deviceLevelB = (Integer) params.get(8);
        int deviceLevelC = (Integer) params.get(9);
        int deviceLevelD = (Integer) params.get(10);
        if (primaryWord == devicePrimaryWord &&
                secondaryWord == deviceSecondaryWord &&
                thresholdA == deviceThresholdA &&
                thresholdB == deviceThresholdB &&
                thresholdC == deviceThresholdC &&
                thresholdD == deviceThresholdD &&
                thresholdE == deviceThresholdE &&
                levelA == deviceLevelA &&
                levelB == deviceLevelB &&
                levelC == deviceLevelC &&
                levelD == deviceLevelD) {
            changed = false;
        } else {
            changed = true;
        }
    }
}
