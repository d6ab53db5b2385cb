package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.util.ByteUtils;
import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.device.command.AbstractCalCommand;

import java.util.Locale;

/**
 * One custom gas entry selected by gasIndex. The GET request carries that index plus a two-byte
 * retry counter. The SET payload is the packed GasInfo in a 0x85 (133) byte buffer.
 */
public class CustomGasSettings extends AbstractCalCommand {
    private GasInfo gasInfo;
    private byte    gasIndex;
    private short retryCount = 0;

    public CustomGasSettings(byte gasIndex) {
        gasInfo = new GasInfo();
        this.gasIndex = gasIndex;
        readCommand = CommandCode.CUSTOM_GAS_SET;
        writeCommand = CommandCode.CUSTOM_GAS_GET;
        receivedBytes = new byte[3];
        payload = new byte[0x85];
    }

    private void updateDirty() {
        GasInfo gasInfo1 = (GasInfo) params.get(0);
        // CFLEL is not compared directly, but setCflel also sets MinRAELEL, which is.
        changed = !(gasInfo1.getGasName().equals(gasInfo.getGasName())&&
                        gasInfo1.getFomula().equals(gasInfo.getFomula())&&
                        gasInfo1.getGasNumber().equals(gasInfo.getGasNumber())&&
                        gasInfo1.getMW() == gasInfo.getMW()&&
                        gasInfo1.getMinRAELEL() == gasInfo.getMinRAELEL()&&
                        gasInfo1.getHighAlarm() == gasInfo.getHighAlarm()&&
                        gasInfo1.getLowAlarm() == gasInfo.getLowAlarm()&&
                        gasInfo1.getTWAAlarm() == gasInfo.getTWAAlarm()&&
                        gasInfo1.getSTELAlarm() == gasInfo.getSTELAlarm()&&
                        gasInfo1.getSpan() == gasInfo.getSpan());
    }

    public void setLowAlarm(int lowAlarm) {
        gasInfo.setLowAlarm(lowAlarm);
        updateDirty();
    }

    public void setMW(float mw) {
        // Locale.ENGLISH keeps '.' as the decimal separator so Float.valueOf can parse the string:
        // 78.11349 becomes 78.113.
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
            receivedBytes[0] = gasIndex;
            System.arraycopy(ByteUtils.shortToBytes(retryCount), 0, receivedBytes, 1, 2);
            return new CommandFrame(writeCommand.getCmdValue(), receivedBytes, writeCommand.getCmdVer());
        }
        else {
            byte[] gasData = gasInfo.getPackageBytes();
            // GasInfo bytes longer than 133 make arraycopy throw IndexOutOfBoundsException.
            // Shorter ones leave the tail of payload from the previous copy.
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

                // The baseline and the editable copy are parsed separately so that edits do not
                // alter the baseline.
                GasInfo gasInfo1 = new GasInfo();
                gasInfo1.setGasIndex(gasIndex);
                gasInfo1.parserData(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 4, length));
                params.add(gasInfo1);

                gasInfo.parserData(ByteUtils.subBytes(data, CommandFrame.TAIL_SIZE + 4, length));
                gasInfo.setGasIndex(gasIndex);

                state = SensorState.GET_SUCCESS;
                // The counter restarts at 0 for the next read.
                retryCount = 0;
            } else {
                // Not ready yet: the next GET carries the incremented counter. It is a short, so
                // it wraps after 32767.
                retryCount++;
                state   = SensorState.GETTING;
            }
        }
        else {
            changed = false;
            params.clear();

            // The baseline is copied field by field from the values just written. The gas index is
            // not copied.
            GasInfo gasInfo1 = new GasInfo();
            gasInfo1.setGasName(gasInfo.getGasName());
            gasInfo1.setFomula(gasInfo.getFomula());
            gasInfo1.setGasNumber(gasInfo.getGasNumber());
            gasInfo1.setMW(gasInfo.getMW());
            gasInfo1.setCFLel(gasInfo.getCFLEL());
            gasInfo1.setMinRAELEL(gasInfo.getMinRAELEL());
            gasInfo1.setHighAlarm(gasInfo.getHighAlarm());
            gasInfo1.setLowAlarm(gasInfo.getLowAlarm());
            gasInfo1.setTWAAlarm(gasInfo.getTWAAlarm());
            gasInfo1.setSTELAlarm(gasInfo.getSTELAlarm());
            gasInfo1.setSpan(gasInfo.getSpan());

            params.add(gasInfo1);

            state   = SensorState.SET_SUCCESS;
        }

        return state;
    }


    public GasInfo getGasInfo() {
        return gasInfo;
    }



    public  void  setCflel(float cfLel) {
        // Rounds to two decimals, so 0.456 becomes 0.46. Min LEL is set to the same value.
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
