package com.honeywell.his.ha.dc.c.p.a.settings;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.DateSetting;
import com.honeywell.his.ha.dc.c.profile.config.gasinfo.AreaRaeCustomGasInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import java.util.List;
import java.util.Locale;

public class DeviceSettings {

    /**
     * Shared by every command in this file. Index 0 holds the last known device value.
     * ChimeSetting casts it to Boolean and the gas command casts it to AreaRaeCustomGasInfo, so
     * the cast depends on which command last filled the store.
     */
    private static ActivityTracker store;

    public static class ChimeSetting extends BaseSetting {

        @Override
        public void setOn(boolean on) {
            super.setOn(on);
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            boolean sponChiming = (Boolean) store.getValue(0);

            CalParamItem item = new CalParamItem();

            item.setNewValue(on?"On":"Off");
            item.setDeviceValue(sponChiming?"On":"Off");
            item.setSelected(false);
            item.setTitle(MCSApplication.getInstance().getString(2131755635));

            items.add(item);

            return items;
        }
    }

    /**
     * Reads and writes one custom gas entry, chosen by gasIndex, in chunks. Edits go into
     * calibration, and changed records whether it differs from the device copy in the store.
     */
    public static class CustomGasCommand extends AbstractCalCommand {
        private byte gasIndex;
        private AreaRaeCustomGasInfo calibration;

        private short chunkIndex = 0;
        private int payloadLength;
        private byte[] pendingPayload;

        public CustomGasCommand(byte index) {
            calibration = new AreaRaeCustomGasInfo();

            this.gasIndex = index;
            // The SET command is kept in readCommand and the GET command in writeCommand.
            // buildFrame and parseResponse rely on this pairing.
            readCommand = CommandType.CUSTOM_GAS_SET;
            writeCommand = CommandType.CUSTOM_GAS_GET;

            // Request body for reads: one byte of gas index plus a two-byte chunk index. It is
            // reused for every chunk.
            receivedBytes = new byte[3];
        }

        /**
         * Appends len bytes, taken from offset TAIL_SIZE+4 of a reply frame, to pendingPayload.
         * The new buffer is sized payloadLength + len, so payloadLength must equal the current
         * buffer length before the call, and 0 when the buffer is null. Example: chunks of 40 and
         * then 30 bytes give a 40-byte buffer, then a 70-byte one.
         */
        private void appendPayload(byte[] payload, int len){
            byte[] originalPayload = pendingPayload;

            pendingPayload = new byte[payloadLength + len];

            byte[] partialPayload = ByteUtils.subArray(payload, CommandFrame.TAIL_SIZE+4, len);

            if(originalPayload != null){
                System.arraycopy(originalPayload, 0, pendingPayload, 0, originalPayload.length);

                System.arraycopy(partialPayload, 0, pendingPayload, originalPayload.length, partialPayload.length);
            }
            else {
                System.arraycopy(partialPayload, 0, pendingPayload, 0, partialPayload.length);
            }
        }

        /**
         * changed becomes false only when every compared field equals the device copy at index 0.
         * Floats are compared exactly here, while getChangedItems compares them after rounding.
         */
        private void updateModifiedFlag(){
            AreaRaeCustomGasInfo gasInfo = (AreaRaeCustomGasInfo) store.getValue(0);
            if(gasInfo.getGasName().equals(calibration.getGasName()) &&
                    gasInfo.getFormula().equals(calibration.getFormula()) &&
                    gasInfo.getGasNumber().equals(calibration.getGasNumber()) &&
                    gasInfo.getMw() == calibration.getMw() &&
                    gasInfo.getCf98_7R() == calibration.getCf98_7R() &&
                    gasInfo.getCf106_7R() == calibration.getCf106_7R() &&
                    gasInfo.getCf117_7R() == calibration.getCf117_7R() &&
                    gasInfo.getCf98_4R() == calibration.getCf98_4R() &&
                    gasInfo.getCf106_4R() == calibration.getCf106_4R() &&
                    gasInfo.getCf117_4R() == calibration.getCf117_4R() &&
                    gasInfo.getHighAlarm() == calibration.getHighAlarm() &&
                    gasInfo.getLowAlarm() == calibration.getLowAlarm() &&
                    gasInfo.getTwaAlarm() == calibration.getTwaAlarm() &&
                    gasInfo.getStelAlarm() == calibration.getStelAlarm() &&
                    gasInfo.getSpan() == calibration.getSpan() ){
                changed = false;
            }
            else{
                changed = true;
            }

        }

        /**
         * Each setter writes one calibration field and then recomputes changed.
         */
        public void setGain(float gain) {
            calibration.setCf98_4R(gain);
            updateModifiedFlag();
        }

        public void setOffset(float offset) {
            calibration.setCf98_7R(offset);
            updateModifiedFlag();
        }

        public void setConcentration(float concentration) {
            // Rounded to two decimals through text. Locale.ENGLISH keeps the decimal separator a
            // '.', which Float.valueOf needs; a locale using ',' would make it throw
            // NumberFormatException. Example: 1.236 becomes "1.24", stored as 1.24.
            String newString = String.format(Locale.ENGLISH, "%.02f", concentration);
            calibration.setCfLel(Float.valueOf(newString));
            updateModifiedFlag();
        }

        public void setName2(String name) {
            calibration.setFormula(name);
            updateModifiedFlag();
        }

        public void setSerial(String serial) {
            calibration.setGasName(serial);
            updateModifiedFlag();
        }

        public void setVersion(String version) {
            calibration.setGasNumber(version);
            updateModifiedFlag();
        }

        public void setType(int type) {
            calibration.setHighAlarm(type);
            updateModifiedFlag();
        }

        public void setId(int id) {
            calibration.setLowAlarm(id);
            updateModifiedFlag();
        }

        public void setReading(float reading) {
            // Same rounding with three decimals: 18.0154 becomes 18.015.
            String newString = String.format(Locale.ENGLISH, "%.03f", reading);
            calibration.setMw(Float.valueOf(newString));
            updateModifiedFlag();
        }

        public void setLevel(int level) {
            calibration.setStelAlarm(level);
            updateModifiedFlag();
        }

        public void setCount(int count) {
            calibration.setSpan(count);
            updateModifiedFlag();
        }

        public void setCode(int code) {
            calibration.setTwaAlarm(code);
            updateModifiedFlag();
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                receivedBytes[0] = gasIndex;
                System.arraycopy(ByteUtils.shortToBytes(chunkIndex),0,receivedBytes,1,2);
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                payload = calibration.toPacket(chunkIndex);
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public List<CalParamItem> getChangedItems() {
            items.clear();
            itemTags.clear();

            AreaRaeCustomGasInfo gasInfo = (AreaRaeCustomGasInfo) store.getValue(0);
            String gasName = gasInfo.getGasName();
            String formula = gasInfo.getFormula();
            String gasNumber = gasInfo.getGasNumber();
            float mw = gasInfo.getMw();
            float cf98_4R = gasInfo.getCf98_4R();
            float cf106_4R = gasInfo.getCf106_4R();
            float cf117_4R = gasInfo.getCf117_4R();
            float cf98_7R = gasInfo.getCf98_7R();
            float cf106_7R = gasInfo.getCf106_7R();
            float cf117_7R = gasInfo.getCf117_7R();
            float cfLel = gasInfo.getCfLel();
            float cfLelAgain = gasInfo.getCfLelAgain();
            int highAlarm = gasInfo.getHighAlarm();
            int lowAlarm = gasInfo.getLowAlarm();
            int twaAlarm = gasInfo.getTwaAlarm();
            int stelAlarm = gasInfo.getStelAlarm();
            int span = gasInfo.getSpan();

            // Title prefix with the one-based gas number: gasIndex 0 shows as 1.
            String prevPrefix = MCSApplication.getInstance().getString(2131755543) + (gasIndex+1) + " ";

            // A null device string is skipped rather than listed.
            if(gasName != null && !gasName.equals(calibration.getGasName())){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(gasName);
                item.setNewValue(calibration.getGasName());
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755499));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 0;
                sTag[1] = gasName;
                itemTags.add(sTag);
            }
            if(formula != null && !formula.equals(calibration.getFormula())){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(formula);
                item.setNewValue(calibration.getFormula());
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755482));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 1;
                sTag[1] = formula;
                itemTags.add(sTag);
            }
            if(gasNumber != null && !gasNumber.equals(calibration.getGasNumber())){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(gasNumber);
                item.setNewValue(calibration.getGasNumber());
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755500));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 2;
                sTag[1] = gasNumber;
                itemTags.add(sTag);
            }
            // Floats are compared as formatted text, at three decimals for mw and the cf factors
            // and two for cfLel, so differences below the last shown digit are not listed.
            // Example: 0.4561 and 0.4559 both format as "0.456".
            if(!String.format(Locale.ENGLISH, "%.03f", mw).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getMw()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(mw));
                item.setNewValue(String.valueOf(calibration.getMw()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755697));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 3;
                sTag[1] = mw;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf98_4R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf98_4R()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cf98_4R));
                item.setNewValue(String.valueOf(calibration.getCf98_4R()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755236));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 4;
                sTag[1] = cf98_4R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf106_4R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf106_4R()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cf106_4R));
                item.setNewValue(String.valueOf(calibration.getCf106_4R()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755230));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 5;
                sTag[1] = cf106_4R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf117_4R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf117_4R()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cf117_4R));
                item.setNewValue(String.valueOf(calibration.getCf117_4R()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755233));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 6;
                sTag[1] = cf117_4R;
                itemTags.add(sTag);
            }

            if(!String.format(Locale.ENGLISH, "%.03f", cf98_7R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf98_7R()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cf98_7R));
                item.setNewValue(String.valueOf(calibration.getCf98_7R()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755237));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 7;
                sTag[1] = cf98_7R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf106_7R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf106_7R()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cf106_7R));
                item.setNewValue(String.valueOf(calibration.getCf106_7R()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755231));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 8;
                sTag[1] = cf106_7R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.03f", cf117_7R).equals(String.format(Locale.ENGLISH, "%.03f", calibration.getCf117_7R()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cf117_7R));
                item.setNewValue(String.valueOf(calibration.getCf117_7R()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755234));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 9;
                sTag[1] = cf117_7R;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.02f", cfLel).equals(String.format(Locale.ENGLISH, "%.02f", calibration.getCfLel()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cfLel));
                item.setNewValue(String.valueOf(calibration.getCfLel()));
                item.setSelected(false);
                // This title puts the gas number last, after ": ", instead of using prevPrefix.
                item.setTitle(MCSApplication.getInstance().getString(2131755239)
                        + MCSApplication.getInstance().getString(2131755016) + ": " + (gasIndex+1));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 10;
                sTag[1] = cfLel;
                itemTags.add(sTag);
            }
            if(!String.format(Locale.ENGLISH, "%.02f", cfLelAgain).equals(String.format(Locale.ENGLISH, "%.02f", calibration.getCfLelAgain()))){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(cfLelAgain));
                item.setNewValue(String.valueOf(calibration.getCfLelAgain()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755239));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 11;
                sTag[1] = cfLelAgain;
                itemTags.add(sTag);
            }
            if(highAlarm != calibration.getHighAlarm()){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(highAlarm));
                item.setNewValue(String.valueOf(calibration.getHighAlarm()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755533));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 12;
                sTag[1] = highAlarm;
                itemTags.add(sTag);
            }
            if(lowAlarm != calibration.getLowAlarm()){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(lowAlarm));
                item.setNewValue(String.valueOf(calibration.getLowAlarm()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131755693));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 13;
                sTag[1] = lowAlarm;
                itemTags.add(sTag);
            }
            if(twaAlarm != calibration.getTwaAlarm()){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(twaAlarm));
                item.setNewValue(String.valueOf(calibration.getTwaAlarm()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131756245));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 14;
                sTag[1] = twaAlarm;
                itemTags.add(sTag);
            }
            if(stelAlarm != calibration.getStelAlarm()){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(stelAlarm));
                item.setNewValue(String.valueOf(calibration.getStelAlarm()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131756186));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 15;
                sTag[1] = stelAlarm;
                itemTags.add(sTag);
            }
            if(span != calibration.getSpan()){
                CalParamItem item = new CalParamItem();

                item.setDeviceValue(String.valueOf(span));
                item.setNewValue(String.valueOf(calibration.getSpan()));
                item.setSelected(false);
                item.setTitle(prevPrefix + MCSApplication.getInstance().getString(2131756155));

                items.add(item);

                Object[] sTag = new Object[2];
                sTag[0] = 16;
                sTag[1] = span;
                itemTags.add(sTag);
            }

            return items;
        }

        @Override
        public void applyItem(int selectItem) {
            // selectItem indexes the itemTags built by the last getChangedItems call. The casts
            // unbox the Integer or Float stored in tag[1], so each tag must hold the type its
            // setter expects, or the cast throws ClassCastException.
            Object[] tag = (Object[]) itemTags.get(selectItem);
            int tagId = (int) tag[0];

            switch (tagId){
                case 0:
                    setSerial((String) tag[1]);
                    break;
                case 1:
                    setName2((String) tag[1]);
                    break;
                case 2:
                    setVersion((String) tag[1]);
                    break;
                case 3:
                    setReading((float) tag[1]);
                    break;
                case 4:
                    setGain((float) tag[1]);
                    break;
                case 5:
                    setRatio((float) tag[1]);
                    break;
                case 6:
                    setLimit((float) tag[1]);
                    break;
                case 7:
                    setOffset((float) tag[1]);
                    break;
                case 8:
                    setWeight((float) tag[1]);
                    break;
                case 9:
                    setScale((float) tag[1]);
                    break;
                case 10:
                    setConcentration((float) tag[1]);
                    break;
                case 11:
                    setConcentration((float) tag[1]);
                    break;
                case 12:
                    setType((int) tag[1]);
                    break;
                case 13:
                    setId((int) tag[1]);
                    break;
                case 14:
                    setCode((int) tag[1]);
                    break;
                case 15:
                    setLevel((int) tag[1]);
                    break;
                case 16:
                    setCount((int) tag[1]);
                    break;
            }
        }

        @Override
        public SensorState parseResponse(byte[] receivedData) {
            CommandType msgType = CommandType.fromValue(
                    ByteUtils.subArray(receivedData, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

            if (msgType.getCmdIndex() == writeCommand.getCmdIndex()) {
                byte index = ByteUtils.getByte(receivedData, CommandFrame.TAIL_SIZE + 1);

                int msgHead = index & 0x80;

                // After subtracting 10, msgLen is the number of gas-data bytes this chunk carries
                // from offset TAIL_SIZE+4.
                int msgLen = ByteUtils.toInt(receivedData, CommandFrame.CMD_SIZE,false);
                msgLen -= 10;

                // Rejects a negative length, or one that would run past the received bytes, so
                // appendPayload never copies beyond the frame. A rejected chunk leaves chunkIndex
                // and the collected payload as they were.
                if (msgLen < 0 || msgLen > receivedData.length - (CommandFrame.TAIL_SIZE + 4)) {
                    return SensorState.GET_FAILED;
                }

                byte msgTail = (byte) (index & 0x01);

                // The last chunk of a multi-part reply has its lowest bit set
                if (msgTail == 1) {
                    // The store is cleared before parsing, so if parsing fails it is left empty
                    // and the chunk state is not reset.
                    store.clear();

                    AreaRaeCustomGasInfo gasInfo = new AreaRaeCustomGasInfo();
                    gasInfo.setGasIndex(gasIndex);

                    appendPayload(receivedData, msgLen);

                    try {
                        gasInfo.parseBytes(pendingPayload);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return SensorState.GET_FAILED;
                    }

                    // The payload is stored only after it parses into a fresh object. calibration
                    // is then filled from the same bytes, so pending edits restart from the device
                    // values.
                    store.add(gasInfo);

                    calibration.parseBytes(pendingPayload);
                    calibration.setGasIndex(gasIndex);

                    state = SensorState.GET_SUCCESS;

                    // Reset so the next read starts again from chunk 0 with no buffered bytes.
                    chunkIndex = 0;
                    payloadLength = 0;
                    pendingPayload = null;
                } else {
                    // Append before adding msgLen to payloadLength, because appendPayload sizes
                    // its buffer from the old total. The incremented chunkIndex makes the next
                    // buildFrame(true) request the following chunk.
                    appendPayload(receivedData, msgLen);

                    ++chunkIndex;
                    payloadLength+= msgLen;

                    state = SensorState.GETTING;
                }
            } else {
                // Any reply other than the GET reply is taken as a write acknowledgement. A write
                // goes out as two packets: the ack for chunk 0 moves on to chunk 1, and the ack
                // for chunk 1 completes it.
                if (chunkIndex == 0) {
                    state = SensorState.SETTING;
                    ++chunkIndex;
                } else {
                    changed = false;
                    chunkIndex = 0;
                    // The store is refilled with a copy of the written values, so later
                    // comparisons treat them as the device state.
                    store.clear();

                    AreaRaeCustomGasInfo gasInfo = new AreaRaeCustomGasInfo();

                    gasInfo.setGasName(calibration.getGasName());
                    gasInfo.setFormula(calibration.getFormula());
                    gasInfo.setGasNumber(calibration.getGasNumber());
                    gasInfo.setMw(calibration.getMw());
                    gasInfo.setCf98_4R(calibration.getCf98_4R());
                    gasInfo.setCf106_4R(calibration.getCf106_4R());
                    gasInfo.setCf117_4R(calibration.getCf117_4R());
                    gasInfo.setCf98_7R(calibration.getCf98_7R());
                    gasInfo.setCf106_7R(calibration.getCf106_7R());
                    gasInfo.setCf117_7R(calibration.getCf117_7R());
                    gasInfo.setCfLel(calibration.getCfLel());
                    gasInfo.setHighAlarm(calibration.getHighAlarm());
                    gasInfo.setLowAlarm(calibration.getLowAlarm());
                    gasInfo.setTwaAlarm(calibration.getTwaAlarm());
                    gasInfo.setStelAlarm(calibration.getStelAlarm());
                    gasInfo.setSpan(calibration.getSpan());

                    store.add(gasInfo);

                    state = SensorState.SET_SUCCESS;
                }
            }

            return state;
        }

        public AreaRaeCustomGasInfo getGasCalibration() {
            return calibration;
        }

        public void setRatio(float ratio) {
            calibration.setCf106_4R(ratio);
            updateModifiedFlag();
        }

        public void setWeight(float weight) {
            calibration.setCf106_7R(weight);
            updateModifiedFlag();
        }

        public void setLimit(float limit) {
            calibration.setCf117_4R(limit);
            updateModifiedFlag();
        }

        public void setScale(float scale) {
            calibration.setCf117_7R(scale);
            updateModifiedFlag();
        }


    }

    /**
     * Reads table name, version, gas type and capacity from a single reply. The constructor sets
     * only the GET command.
     */
    public static class GasTableInfoCommand extends AbstractCalCommand {

        private String tableName;
        private String tableVersion;
        private String gasType;
        private int capacity;

        public GasTableInfoCommand() {
            writeCommand = CommandType.GAS_TABLE_INFO_GET;
            // Two-byte request body, sent unchanged with every read.
            receivedBytes = new byte[] { 0, 0 };
        }

        @Override
        public CommandFrame buildFrame(boolean isRead) {
            if (isRead) {
                return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
            } else {
                return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
            }
        }

        @Override
        public SensorState parseResponse(byte[] dataFromMaster) {
            CommandType msgType = CommandType.fromValue(
                    ByteUtils.subArray(dataFromMaster, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);

            if (msgType.getCmdIndex() == writeCommand.getCmdIndex()) {
                // The store is cleared and not refilled, so it is empty after this reply.
                store.clear();

                // Name and version are 12-byte fields at TAIL_SIZE+7 and TAIL_SIZE+19; the version
                // ends at TAIL_SIZE+31.
                tableName = ByteUtils.bytesToString(ByteUtils.subArray(dataFromMaster, CommandFrame.TAIL_SIZE+7, 12));
                tableVersion = ByteUtils.bytesToString(ByteUtils.subArray(dataFromMaster, CommandFrame.TAIL_SIZE+19, 12));

                // The byte at TAIL_SIZE-1 selects the layout. When it is 1, the gas type is a
                // number read at TAIL_SIZE+35. Otherwise it is the two bytes at TAIL_SIZE+49,
                // shown in hex.
                if(dataFromMaster[CommandFrame.TAIL_SIZE-1] == 1) {
                    int offset = CommandFrame.TAIL_SIZE+35;
                    gasType = String.valueOf(ByteUtils.toInt(dataFromMaster, offset, true));
                }
                else {
                    int offset = CommandFrame.TAIL_SIZE+49;
                    byte[] type = ByteUtils.subArray(dataFromMaster, offset, 2);
                    // Swap the two bytes
                    type[0] = (byte) (type[0]^type[1]);
                    type[1] = (byte) (type[0]^type[1]);
                    type[0] = (byte) (type[0]^type[1]);
                    // After the swap, bytes 0x12 0x34 reach toHexString as 0x34 0x12.
                    gasType = ByteUtils.toHexString(type, "", true);
                }

                // Capacity is read from the same offset in both layouts.
                capacity = ByteUtils.toInt(dataFromMaster, CommandFrame.TAIL_SIZE+37, true);

                state = SensorState.GET_SUCCESS;
            } else {
                changed = false;
                state = SensorState.SET_SUCCESS;
            }

            return state;
        }

        public String getTableName() { return tableName; }

        public int getCapacity() { return capacity; }

        public String getGasType() { return gasType; }

        public String getTableVersion() { return tableVersion; }

    }

    /**
     * Date setting bound to the clock information SET and GET commands.
     */
    public static class ClockInfoCommand extends DateSetting{

        public ClockInfoCommand() {
            super(CommandType.CLOCK_INFORMATION_SET, CommandType.CLOCK_INFORMATION_GET);
        }

        @Override
        public int parseCmdIndex(byte[] dataFromMaster){
            // Unlike the parsers above, the command type is decoded from the array as passed, not
            // from the ADDRESS_SIZE bytes at HEADER_SIZE.
            CommandType msgType = CommandType.fromValue(dataFromMaster,true);

            return msgType.getCmdIndex();
        }

    }

}
