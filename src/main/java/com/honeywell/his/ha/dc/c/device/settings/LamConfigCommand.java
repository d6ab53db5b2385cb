/*
 * Reads and writes the configuration record of one gas slot, chosen by index. A read frame asks
 * for the slot together with a retry counter. parseResponse keeps the returned record twice: once
 * as a device snapshot in params and once as the editable settings copy. The setters edit settings
 * and call updateModified, which compares it field by field with the snapshot to set changed.
 * getChangedItems lists each differing field with a tag that revertItem uses to copy the device
 * value back, and a set reply makes the written settings the new snapshot.
 */
package com.honeywell.his.ha.dc.c.device.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.lam.ConfigRecord;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import java.util.List;
import java.util.Locale;

/**
 * lam config command
 */
public class LamConfigCommand extends AbstractCalCommand {
    /**
     * Zero-based gas slot. It is the first request byte and the record type after a read, and it
     * is shown one-based in item labels.
     */
    private byte index;
    /**
     * Sent with each read. It counts replies whose record status is not 1 and goes back to zero
     * after a successful read.
     */
    private short retryCount = 0;

    /**
     * Pending values, edited by the setters and serialized by buildFrame for a write. It is kept
     * apart from the params snapshot so that edits can be compared with it.
     */
    private ConfigRecord settings = new ConfigRecord();   //current settings

    public LamConfigCommand(byte index) {
        this.index = index;
        // Reads go out as writeCommand, which holds the GET command, and writes go out as
        // readCommand, the SET command. parseResponse tells the replies apart by comparing them
        // with writeCommand.
        writeCommand = DeviceCommand.CUSTOM_GAS_GET;
        readCommand = DeviceCommand.CUSTOM_GAS_SET;
        // Three request bytes: the slot index followed by the two-byte retryCount.
        requestBytes = new byte[3];
    }


    /**
     * Sets changed when settings differs from the snapshot in params.get(0), which must already
     * hold a ConfigRecord from a reply. Floats are compared as rounded text, so scale A values
     * 1.2344 and 1.2341 both give "1.234" and count as equal; offset B uses two decimals. Limit is
     * not part of this comparison.
     */
    private void updateModified() {
        ConfigRecord target = (ConfigRecord) params.get(0);
        // checked in order, later values are only compared while the earlier ones are equal
        changed = !(
                // gas name
                target.getName().equals(settings.getName())
                // serial number
                && target.getSerialNumber().equals(settings.getSerialNumber())
                // model
                && target.getModel().equals(settings.getModel())
                // scale a
                && String.format(Locale.ENGLISH, "%.03f", target.getScaleA())
                .equals(String.format(Locale.ENGLISH, "%.03f", settings.getScaleA()))
                // offset b
                && String.format(Locale.ENGLISH, "%.02f", target.getOffsetB())
                .equals(String.format(Locale.ENGLISH, "%.02f", settings.getOffsetB()))
                // level a
                && target.getLevelA() == settings.getLevelA()
                // level b
                && target.getLevelB() == settings.getLevelB()
                // level c
                && target.getLevelC() == settings.getLevelC()
                // level d
                && target.getLevelD() == settings.getLevelD()
                // level e
                && target.getLevelE() == settings.getLevelE()
        );
    }


    //--    level b
    public void setLevelB(int levelB) {
        settings.setLevelB(levelB);

        // Every setter ends with this call, so changed always reflects the latest edit.
        updateModified();
    }

    //--    scale a
    public void setScaleA(float scaleA) {
        // Rounds to three decimals before storing, e.g. 1.23456 becomes "1.235" and then 1.235f.
        // Locale.ENGLISH keeps the dot as decimal separator so that Float.valueOf can parse the
        // text.
        String val = String.format(Locale.ENGLISH, "%.03f", scaleA);

        settings.setScaleA(Float.valueOf(val));

        updateModified();
    }

    //--    level d
    public void setLevelD(int levelD) {
        settings.setLevelD(levelD);

        updateModified();
    }

    //--    level e
    public void setLevelE(int levelE) {
        settings.setLevelE(levelE);

        updateModified();
    }

    //--    level c
    public void setLevelC(int levelC) {
        settings.setLevelC(levelC);

        updateModified();
    }

    @Override
    public CommandFrame buildFrame(boolean isRead) {
        CommandFrame frame;
        // Read request made of the slot index and the retry counter; its reply is handled by the
        // first branch of parseResponse.
        if (isRead) {
            requestBytes[0] = index;
            System.arraycopy(ByteUtils.shortToBytes(retryCount), 0, requestBytes, 1, 2);
            frame = new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // A write request carries the whole pending record as produced by
            // ConfigRecord.toBytes.
            payload = settings.toBytes();
            frame = new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
        return frame;
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        // Both lists are rebuilt together, so position i in items and in itemTags describes the
        // same field, which revertItem relies on.
        items.clear();
        itemTags.clear();

        // Device snapshot from the last read or set reply; each field below is compared with its
        // counterpart in settings.
        ConfigRecord current = (ConfigRecord) params.get(0);
        String modifiedString;
        CalParamItem modifiedItem;
        Object[] modifiedId;

        //gas name
        String gasName = current.getName();
        String deviceSn = current.getSerialNumber();
        String model = current.getModel();
        float scaleA = current.getScaleA();
        float offsetB = current.getOffsetB();
        float limit = current.getLimit();
        int levelA = current.getLevelA();
        int levelB = current.getLevelB();
        int levelC = current.getLevelC();
        int levelD = current.getLevelD();
        int levelE = current.getLevelE();
        //header
        String header = MCSApplication.getInstance().getString(R.string.gas_index) + (index + 1) + " ";

        // gas name
        if (gasName != null && !gasName.equals(settings.getName())) {
            // Text fields are skipped when the device value is null. Unit holds the device value
            // and value holds the pending one. The label starts with the header, which shows the
            // slot one-based, e.g. index 0 gives the gas_index text followed by "1 ".
            modifiedString = MCSApplication.getInstance().getString(R.string.dialog_edit_gas_name);
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(gasName);
            modifiedItem.setValue(settings.getName());
            modifiedItem.setEnabled(false);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);
            modifiedId = new Object[]{0, gasName};
            itemTags.add(modifiedId);
        }

        // serial number
        if (deviceSn != null && !deviceSn.equals(settings.getSerialNumber())) {
            modifiedString = MCSApplication.getInstance().getString(R.string.dialog_edit_serial_number);
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(deviceSn);
            modifiedItem.setValue(settings.getSerialNumber());
            modifiedItem.setEnabled(false);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{1, deviceSn};
            itemTags.add(modifiedId);
        }

        // model
        if (model != null && !model.equals(settings.getModel())) {
            modifiedString = MCSApplication.getInstance().getString(R.string.dialog_edit_model);
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(model);
            modifiedItem.setValue(settings.getModel());
            modifiedItem.setEnabled(false);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{2, model};
            itemTags.add(modifiedId);
        }

        //Scale A
        if (!String.format(Locale.ENGLISH, "%.03f", scaleA)
                .equals(String.format(Locale.ENGLISH, "%.03f", settings.getScaleA()))) {
            // Reached only when the three-decimal texts differ, as in updateModified, so a
            // difference past the third decimal yields no item. The tag boxes the float as Float,
            // which the (Float) cast in revertItem expects.
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(scaleA));
            modifiedItem.setValue(String.valueOf(settings.getScaleA()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_h);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{3, scaleA};
            itemTags.add(modifiedId);
        }
        //Offset B
        if (!String.format(Locale.ENGLISH, "%.02f", offsetB)
                .equals(String.format(Locale.ENGLISH, "%.02f", settings.getOffsetB()))) {
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(offsetB));
            modifiedItem.setValue(String.valueOf(settings.getOffsetB()));
            modifiedItem.setEnabled(false);
            // Unlike the other items, this label has no header prefix; the one-based slot number
            // is appended after the range unit text instead.
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_ha) + MCSApplication.getInstance().getString(R.string.range_unit) + ": " + (index + 1);

            modifiedItem.setText(modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{4, offsetB};
            itemTags.add(modifiedId);
        }
        //Limit
        if (!String.format(Locale.ENGLISH, "%.02f", limit)
                .equals(String.format(Locale.ENGLISH, "%.02f", settings.getLimit()))
                ) {
            // Limit gets an item when its two-decimal texts differ. changed does not depend on it,
            // because updateModified leaves it out.
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(limit));
            modifiedItem.setValue(String.valueOf(settings.getLimit()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_ha);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{5, limit};
            itemTags.add(modifiedId);
        }

        //Level A
        if (levelA != settings.getLevelA()) {
            // Level fields are plain int comparisons, and their tags box to Integer to match the
            // casts in revertItem.
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(levelA));
            modifiedItem.setValue(String.valueOf(settings.getLevelA()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_lf);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{6, levelA};
            itemTags.add(modifiedId);
        }

        //Level B
        if (levelB != settings.getLevelB()) {
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(levelB));
            modifiedItem.setValue(String.valueOf(settings.getLevelB()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.label_settings_g);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{7, levelB};
            itemTags.add(modifiedId);
        }

        //Level C
        if (levelC != settings.getLevelC()) {
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(levelC));
            modifiedItem.setValue(String.valueOf(settings.getLevelC()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_m);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{8, levelC};
            itemTags.add(modifiedId);
        }

        //Level D
        if (levelD != settings.getLevelD()) {
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(levelD));
            modifiedItem.setValue(String.valueOf(settings.getLevelD()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_l);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{9, levelD};
            itemTags.add(modifiedId);
        }

        //Level E
        if (levelE != settings.getLevelE()) {
            modifiedItem = new CalParamItem();
            modifiedItem.setUnit(String.valueOf(levelE));
            modifiedItem.setValue(String.valueOf(settings.getLevelE()));
            modifiedItem.setEnabled(false);
            modifiedString = MCSApplication.getInstance().getString(R.string.modified_k);
            modifiedItem.setText(header + modifiedString);

            items.add(modifiedItem);

            modifiedId = new Object[]{10, levelE};
            itemTags.add(modifiedId);
        }


        return items;
    }

    @Override
    public SensorState parseResponse(byte[] dataBytes) {
        // The command bytes show whether this reply answers the GET (read) request or the SET
        // (write) request.
        byte[] commandBytes = ByteUtils.subBytes(dataBytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        DeviceCommand command = DeviceCommand.fromValue(commandBytes, true);
        if (command.getCmdIndex() == writeCommand.getCmdIndex()) {
            // The record length is the frame's length field less 10, and that many bytes are taken
            // starting at TAIL_SIZE + 4.
            int realSize = ByteUtils.readShort(dataBytes, CommandFrame.CMD_SIZE, false) - 10;
            byte recordStatus = ByteUtils.readByte(dataBytes, CommandFrame.TAIL_SIZE + 1);
            // Status 1 means the record is present. Any other value keeps state at GETTING and
            // increments retryCount, which the next read frame carries.
            if (recordStatus == 1) {
                params.clear();
                // Two separate records are decoded from the same bytes, so later edits to settings
                // leave the snapshot untouched.
                ConfigRecord config = new ConfigRecord();
                config.setType(index);
                config.fromBytes(ByteUtils.subBytes(dataBytes, CommandFrame.TAIL_SIZE + 4, realSize));
                params.add(config);

                settings.fromBytes(ByteUtils.subBytes(dataBytes, CommandFrame.TAIL_SIZE + 4, realSize));
                // The type is set after decoding, so it ends up as the slot index.
                settings.setType(index);

                state = SensorState.GET_SUCCESS;
                retryCount = 0;
            } else {
                retryCount++;
                state = SensorState.GETTING;
            }

        } else {
            //设置命令
            changed = false;
            // A SET reply makes the pending values the new snapshot. It copies them field by field
            // rather than sharing settings itself, because a shared object would make every later
            // comparison in updateModified equal.
            params.clear();
            ConfigRecord config = new ConfigRecord();
            config.setName(settings.getName());
            config.setSerialNumber(settings.getSerialNumber());
            config.setModel(settings.getModel());

            config.setScaleA(settings.getScaleA());
            config.setOffsetB(settings.getOffsetB());
            config.setLimit(settings.getLimit());

            config.setLevelA(settings.getLevelA());
            config.setLevelB(settings.getLevelB());
            config.setLevelC(settings.getLevelC());
            config.setLevelD(settings.getLevelD());
            config.setLevelE(settings.getLevelE());

            params.add(config);


            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int i) {
        // Each case restores the stored device value and recomputes changed after the revert.
        Object[] modifiedId = itemTags.get(i);
        // Type codes 0 to 10 are the ones assigned in getChangedItems; an unknown code does
        // nothing.
        int type = (int) modifiedId[0];
        switch (type) {
            case 0: //gas name
                setGasName((String) modifiedId[1]);

                break;
            case 1: //serial number
                setSerialNumber((String) modifiedId[1]);

                break;
            case 2: //model
                setModel((String) modifiedId[1]);

                break;
            case 3: //Scale A
                setScaleA((Float) modifiedId[1]);

                break;
            case 4: //Offset B
                setOffsetB((Float) modifiedId[1]);

                break;
            case 5: //Limit
                // Limit has no setter of its own, so it is stored directly and changed is
                // recomputed here.
                settings.setLimit((Float) modifiedId[1]);
                updateModified();

                break;
            case 6: //Level A
                setLevelA((Integer) modifiedId[1]);

                break;
            case 7: //Level B
                setLevelB((Integer) modifiedId[1]);

                break;
            case 8: //Level C
                setLevelC((Integer) modifiedId[1]);

                break;
            case 9: //Level D
                setLevelD((Integer) modifiedId[1]);

                break;
            case 10: //Level E
                setLevelE((Integer) modifiedId[1]);

                break;
            default:
                break;
        }
    }


    /**
     * Returns the live pending record rather than a copy; edits made through it bypass
     * updateModified.
     */
    public ConfigRecord getSettings() {
        return settings;
    }

    //    offset b
    public void setOffsetB(float value) {
        // Rounds to two decimals, e.g. 0.456 becomes 0.46, the same precision used in the
        // comparison.
        String val = String.format(Locale.ENGLISH, "%.02f", value);
        settings.setOffsetB(Float.valueOf(val));
        updateModified();

    }

    //    serial number
    public void setSerialNumber(String value) {
        settings.setSerialNumber(value);
        updateModified();
    }

    //    gas name
    public void setGasName(String value) {
        settings.setName(value);
        updateModified();
    }

    //    model
    public void setModel(String value) {
        settings.setModel(value);
        updateModified();
    }

    //--    level a
    public void setLevelA(int levelA) {
        settings.setLevelA(levelA);

        updateModified();
    }


}
