/*
 * Reads and writes one custom gas record, chosen by gasIndex, held as a GasInfo whose fields are
 * edited through the setters. updateDirty compares those fields against a snapshot GasInfo kept at
 * params index 0. buildFrame(true) asks for the record with the index and a counter, and while the
 * device answers with a status other than 1, parseResponse returns GETTING and raises the counter
 * for the next request. Once the status is 1, the record is parsed into both the snapshot and the
 * editable copy. A reply with any other command is taken as a set acknowledgment and copies the
 * edited fields into a fresh snapshot.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.Locale;

public class CustomGasSettings extends AbstractCalCommand {
    private GasInfo gasInfo;
    private byte    gasIndex;
    /**
     * Counts the not-ready replies for the current read, and resets to 0 once the record arrives.
     */
    private short retryCount = 0;

    public CustomGasSettings(byte gasIndex) {
        gasInfo = new GasInfo();
        this.gasIndex = gasIndex;
        readCommand = CommandCode.CUSTOM_GAS_SET;
        writeCommand = CommandCode.CUSTOM_GAS_GET;
        requestBytes = new byte[3];
        // A fixed 0x85-byte buffer that is reused for every SET frame.
        payload = new byte[0x85];
    }

    private void updateDirty() {
        GasInfo oldGasInfo = (GasInfo) params.get(0);
        // Compares field by field. CFLEL is not compared, but setCflel writes MinRAELEL with the
        // same value, so a CFLEL edit still counts.
        changed = !(oldGasInfo.getGasName().equals(gasInfo.getGasName())&&
                        oldGasInfo.getFomula().equals(gasInfo.getFomula())&&
                        oldGasInfo.getGasNumber().equals(gasInfo.getGasNumber())&&
                        oldGasInfo.getMW() == gasInfo.getMW()&&
                        oldGasInfo.getMinRAELEL() == gasInfo.getMinRAELEL()&&
                        oldGasInfo.getHighAlarm() == gasInfo.getHighAlarm()&&
                        oldGasInfo.getLowAlarm() == gasInfo.getLowAlarm()&&
                        oldGasInfo.getTWAAlarm() == gasInfo.getTWAAlarm()&&
                        oldGasInfo.getSTELAlarm() == gasInfo.getSTELAlarm()&&
                        oldGasInfo.getSpan() == gasInfo.getSpan());
    }

    public void setLowAlarm(int lowAlarm) {
        gasInfo.setLowAlarm(lowAlarm);
        updateDirty();
    }

    public void setMW(float mw) {
        // Rounds to three decimals through text, so 28.0547 becomes "28.055". Locale.ENGLISH keeps
        // the dot as the decimal separator that Float.valueOf expects.
        String mwRes = String.format(Locale.ENGLISH, "%.03f", mw);
        gasInfo.setMW(Float.valueOf(mwRes));
        updateDirty();
    }


    public void setStelAlarm(int stelAlarm) {
        gasInfo.setSTELAlarm(stelAlarm);
        updateDirty();
    }

    public void setSpan(int span) {
        gasInfo.setSpan(span);
        updateDirty();
    }

    public void setTwaAlarm(int twaAlarm) {
        gasInfo.setTWAAlarm(twaAlarm);
        updateDirty();
    }

    @Override
    public CommandFrame buildFrame(boolean isSet) {
        if (isSet) {
            // gas index followed by the request counter
            requestBytes[0] = gasIndex;
            // The two-byte counter goes at indexes 1 and 2, after the gas index.
            System.arraycopy(ByteUtils.shortToBytes(retryCount), 0, requestBytes, 1, 2);
            return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
        }
        else {
            byte[] gasData = gasInfo.getPackageBytes();
            // The record bytes overwrite the start of payload, and bytes past their length keep
            // earlier contents. A record longer than 0x85 bytes makes arraycopy throw.
            System.arraycopy(gasData, 0, payload, 0, gasData.length);
            return new CommandFrame(readCommand.getCmdValue(), payload, readCommand.getCmdVer());
        }
    }

    @Override
    public SensorState parseResponse(byte [] data) {
        boolean isSuccess;
        int     commandIndex            = CommandCode.fromValue(ByteUtils.subBytes(data, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE), true).getCmdIndex();
        int     getCommandIndex         = writeCommand.getCmdIndex();

        isSuccess = commandIndex == getCommandIndex;

        if (isSuccess) {
            // The data length is the frame length (the two bytes at CMD_SIZE) minus 10. The gas
            // record starts 4 bytes after TAIL_SIZE, and a status of 1 means it is ready.
            int length = ByteUtils.readShort(data, CommandFrame.CMD_SIZE, false) - 10;
            int status = ByteUtils.readByte(data, CommandFrame.TAIL_SIZE + 1);
            if (status == 1) {
                params.clear();

                // The record is parsed into two separate objects so that later edits to gasInfo
                // leave the snapshot alone. If both names referred to one object, updateDirty
                // could never see a change.
                GasInfo oldGasInfo = new GasInfo();
                oldGasInfo.setGasIndex(gasIndex);
                oldGasInfo.parserData(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 4, length));
                params.add(oldGasInfo);

                gasInfo.parserData(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 4, length));
                gasInfo.setGasIndex(gasIndex);

                state = SensorState.GET_SUCCESS;
                retryCount = 0;
            } else {
                // A status other than 1 leaves params and gasInfo untouched.
                retryCount++;
                state   = SensorState.GETTING;
            }
        }
        else {
            changed = false;
            params.clear();

            // The snapshot is a field-by-field copy rather than a reference to gasInfo, for the
            // same reason as on the read path.
            GasInfo oldGasInfo = new GasInfo();
            oldGasInfo.setGasName(gasInfo.getGasName());
            oldGasInfo.setFomula(gasInfo.getFomula());
            oldGasInfo.setGasNumber(gasInfo.getGasNumber());
            oldGasInfo.setMW(gasInfo.getMW());
            oldGasInfo.setCFLel(gasInfo.getCFLEL());
            oldGasInfo.setMinRAELEL(gasInfo.getMinRAELEL());
            oldGasInfo.setHighAlarm(gasInfo.getHighAlarm());
            oldGasInfo.setLowAlarm(gasInfo.getLowAlarm());
            oldGasInfo.setTWAAlarm(gasInfo.getTWAAlarm());
            oldGasInfo.setSTELAlarm(gasInfo.getSTELAlarm());
            oldGasInfo.setSpan(gasInfo.getSpan());

            params.add(oldGasInfo);

            state   = SensorState.SET_SUCCESS;
        }

        return state;
    }


    public GasInfo getGasInfo() {
        return gasInfo;
    }



    public  void  setCflel(float cfLel) {
        // Rounds to two decimals, so 1.236 becomes "1.24", and stores the result through both
        // setCFLel and setMinRAELEL.
        String cfLelRes = String.format(Locale.ENGLISH, "%.02f", cfLel);
        gasInfo.setCFLel(Float.valueOf(cfLelRes));
        gasInfo.setMinRAELEL(Float.valueOf(cfLelRes));
        updateDirty();
    }

    public  void setFormula(String formula) {
        gasInfo.setFomula(formula);
        updateDirty();
    }

    public void setGasName(String gasName) {
        gasInfo.setGasName(gasName);
        updateDirty();
    }

    public void setGasNumber(String gasNumber) {
        gasInfo.setGasNumber(gasNumber);
        updateDirty();
    }

    public void setHighAlarm(int highAlarm) {
        gasInfo.setHighAlarm(highAlarm);
        updateDirty();
    }
}
