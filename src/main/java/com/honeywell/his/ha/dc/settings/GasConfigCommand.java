/*
 * Reads and writes one custom gas entry, chosen by a gas index, as a 133-byte record. Two
 * GasConfig objects are kept: gasConfig holds the user's edits, and the one in params holds the
 * last values read from or confirmed by the device. Each setter updates gasConfig and then
 * recomputes changed against that baseline, so a response must be parsed first. A GET reply may
 * say the data is not ready, and the caller then sends the request again with a higher retry count
 * until the data arrives.
 */
package com.honeywell.his.ha.dc.settings;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.util.List;
import java.util.Locale;

public class GasConfigCommand extends AbstractCalCommand {
    private byte gasIndex;
    /**
     * Sent in bytes 1 and 2 of each GET request and reset to 0 once a reply carries data.
     */
    private short retryCount = 0;
    /**
     * Edited copy, kept as a separate object from the baseline in params.
     */
    private GasConfig gasConfig = new GasConfig();

    public GasConfigCommand(byte index) {
        super();
        this.gasIndex = index;
        this.readCommand = CommandCode.CUSTOM_GAS_SET;
        this.writeCommand = CommandCode.CUSTOM_GAS_GET;
        this.requestBytes = new byte[3];
        this.payload = new byte[133];
    }

    public void setGasName(String value) {
        this.gasConfig.setGasName(value);
        this.refreshChangeFlag();
    }

    public void setGasNumber(String value) {
        this.gasConfig.setGasNumber(value);
        this.refreshChangeFlag();
    }

    public void setHighAlarm(int value) {
        this.gasConfig.setHighAlarm(value);
        this.refreshChangeFlag();
    }

    public void setLowAlarm(int value) {
        this.gasConfig.setLowAlarm(value);
        this.refreshChangeFlag();
    }


    /**
     * Rounds to three decimals through the English-locale text form, so the decimal separator is a
     * point that Float.valueOf can read; 1.23456 becomes 1.235.
     */
    public void setMW(float value) {
        String rounded = String.format(Locale.ENGLISH, "%.03f", value);
        value = Float.valueOf(rounded);
        this.gasConfig.setMW(value);
        this.refreshChangeFlag();
    }

    public void setSTELAlarm(int value) {
        this.gasConfig.setSTELAlarm(value);
        this.refreshChangeFlag();
    }

    public void setSpan(int value) {
        this.gasConfig.setSpan(value);
        this.refreshChangeFlag();
    }

    public void setTWAAlarm(int value) {
        this.gasConfig.setTWAAlarm(value);
        this.refreshChangeFlag();
    }

    @Override
    public CommandFrame buildFrame(boolean isGetOrSet) {
        if (isGetOrSet) {
            // GET request layout: gas index in byte 0, then the retry count in bytes 1 and 2 as
            // ByteUtils.shortToBytes orders them.
            this.requestBytes[0] = gasIndex;
            byte[] retryBytes = ByteUtils.shortToBytes(retryCount);
            System.arraycopy(retryBytes, 0, requestBytes, 1, 2);
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        } else {
            // The SET payload is the first 133 bytes of the record that GasConfig.getPackageBytes
            // builds.
            System.arraycopy(gasConfig.getPackageBytes(), 0, payload, 0, 133);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public List<CalParamItem> getChangedItems() {
        items.clear();
        this.itemTags.clear();
        // getChanges fills items by comparing the edits with the baseline. Each item's tag is
        // copied into itemTags at the same position, and revertItem's index refers to that
        // position.
        GasConfig cacheGasInfo = (GasConfig) params.get(0);
        this.gasConfig.getChanges(items, cacheGasInfo);
        for (int i = 0; i < items.size(); i++) {
            Object[] tags = {items.get(i).getTag()};
            this.itemTags.add(tags);
        }
        return items;

    }

    @Override
    public SensorState parseResponse(byte[] response) {
        CommandCode cmdCode = CommandCode.fromValue(ByteUtils.subBytes(response,
                CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true);
        if (cmdCode.getCmdIndex() == writeCommand.getCmdIndex()) {


            // The record length is the short at CMD_SIZE minus 10, and the record starts four
            // bytes past TAIL_SIZE.
            int datalen = ByteUtils.toShort(response, CommandFrame.CMD_SIZE, false) - 10;
            // A status byte of 1 means the record is present; any other value counts as not ready.
            if (ByteUtils.getByte(response, CommandFrame.TAIL_SIZE + 1) == 1) {
                params.clear();
                // The record is parsed twice into separate objects, so later edits to gasConfig do
                // not alter the baseline.
                GasConfig cacheGasInfo = new GasConfig();
                cacheGasInfo.setGasIndex(this.gasIndex);
                cacheGasInfo.parserData(ByteUtils.subBytes(response, CommandFrame.TAIL_SIZE + 4, datalen));
                params.add(cacheGasInfo);
                this.gasConfig.parserData(ByteUtils.subBytes(response, CommandFrame.TAIL_SIZE + 4, datalen));
                this.gasConfig.setGasIndex(this.gasIndex);
                state = SensorState.GET_SUCCESS;
                this.retryCount = 0;
            } else {
                // Data not ready yet; the next request carries the incremented retry count
                state = SensorState.GETTING;
                this.retryCount++;
            }

        } else {
            changed = false;
            params.clear();
            // After a confirmed set, the baseline becomes a field-by-field copy of the edits,
            // which clears changed and makes later edits compare against what was written.
            GasInfo cacheGasInfo = new GasConfig();
            cacheGasInfo.setGasName(gasConfig.getGasName());
            cacheGasInfo.setFomula(gasConfig.getFomula());
            cacheGasInfo.setGasNumber(gasConfig.getGasNumber());
            cacheGasInfo.setMW(gasConfig.getMW());
            cacheGasInfo.setCF98(gasConfig.getCF98());
            cacheGasInfo.setCF106(gasConfig.getCF106());
            cacheGasInfo.setCF117(gasConfig.getCF117());
            cacheGasInfo.setCFLel(gasConfig.getCFLEL());
            cacheGasInfo.setMinRAELEL(gasConfig.getMinRAELEL());
            cacheGasInfo.setHighAlarm(gasConfig.getHighAlarm());
            cacheGasInfo.setLowAlarm(gasConfig.getLowAlarm());
            cacheGasInfo.setTWAAlarm(gasConfig.getTWAAlarm());
            cacheGasInfo.setSTELAlarm(gasConfig.getSTELAlarm());
            cacheGasInfo.setSpan(gasConfig.getSpan());
            params.add(cacheGasInfo);
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    @Override
    public void revertItem(int index) {
        // The index must be within itemTags from the last getChangedItems call. Unknown tags change
        // nothing. Restoring goes through the setters, so rounding and the changed flag are
        // reapplied.
        Object[] tags = this.itemTags.get(index);
        GasInfo cacheGasInfo = (GasConfig) params.get(0);
        String tag = (String) tags[0];
        // Case labels must match the tag strings that GasConfig.getChanges puts on items.
        switch (tag) {
            case "Fomula":
                this.setFomula(cacheGasInfo.getFomula());
                break;
            case "Gas Number":
                this.setGasNumber(cacheGasInfo.getGasNumber());
                break;
            case "MW":
                this.setMW(cacheGasInfo.getMW());
                break;
            case "CF 98":
                this.setCF98(cacheGasInfo.getCF98());
                break;
            case "CF 106":
                this.setCF106(cacheGasInfo.getCF106());
                break;
            case "CF 117":
                this.setCF117(cacheGasInfo.getCF117());
                break;
            case "CF LEL":
                this.setCFLel(cacheGasInfo.getCFLEL());
                break;
            case "TWA Alarm":
                this.setTWAAlarm(cacheGasInfo.getTWAAlarm());
                break;
            case "STEL Alarm":
                this.setSTELAlarm(cacheGasInfo.getSTELAlarm());
                break;
            case "Low Alarm":
                this.setLowAlarm(cacheGasInfo.getLowAlarm());
                break;
            case "High Alarm":
                this.setHighAlarm(cacheGasInfo.getHighAlarm());
                break;
            case "Span":
                this.setSpan(cacheGasInfo.getSpan());
                break;
            default:
                break;
        }

    }

    protected void refreshChangeFlag() {
        // Needs a GasConfig in params, so a GET or SET response must have been parsed to give a
        // baseline to compare with.
        this.changed = this.gasConfig.isHasChange((GasConfig) params.get(0));
    }

    public GasConfig getGasConfig() {
        return gasConfig;
    }

    /**
     * Correction factors are rounded to two decimals the same way MW is, so 0.876 becomes 0.88.
     */
    public void setCF106(float value) {
        String rounded = String.format(Locale.ENGLISH, "%.02f", value);
        value = Float.valueOf(rounded);
        this.gasConfig.setCF106(value);
        this.refreshChangeFlag();
    }

    public void setCF117(float value) {
        String rounded = String.format(Locale.ENGLISH, "%.02f", value);
        value = Float.valueOf(rounded);
        this.gasConfig.setCF117(value);
        this.refreshChangeFlag();
    }

    public void setCF98(float value) {
        String rounded = String.format(Locale.ENGLISH, "%.02f", value);
        value = Float.valueOf(rounded);
        this.gasConfig.setCF98(value);
        this.refreshChangeFlag();
    }

    public void setCFLel(float value) {
        String rounded = String.format(Locale.ENGLISH, "%.02f", value);
        value = Float.valueOf(rounded);
        this.gasConfig.setCFLel(value);
        // The LEL factor is written to both CFLel and MinRAELEL, which keeps the two equal.
        this.gasConfig.setMinRAELEL(value);
        this.refreshChangeFlag();
    }

    public void setFomula(String value) {
        this.gasConfig.setFomula(value);
        this.refreshChangeFlag();
    }

}
