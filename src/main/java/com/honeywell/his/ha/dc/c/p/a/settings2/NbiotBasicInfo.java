/*
 * Queries a cellular module's identity and network type in one request and decodes the reply into
 * four strings. The reply carries three 15-byte text fields followed by one network code byte, and
 * parseResponse stores all four in params in that order. No write payload is built; buildFrame
 * always sends the query.
 */
package com.honeywell.his.ha.dc.c.p.a.settings2;

import com.honeywell.his.ha.dc.sensor.model.SensorState;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.util.ByteUtils;

public class NbiotBasicInfo extends AbstractCalCommand {

    private String imei = "";
    private String imsi = "";
    private String iccid = "";

    private String networkType = "";

    public NbiotBasicInfo() {
        writeCommand = CommandCode.NBIOT_BASIC_INFO_GET;
    }

    @Override
    public CommandFrame buildFrame(boolean writeOrRead) {
        // writeOrRead is ignored; only the GET command is ever framed.
        return new CommandFrame(writeCommand.getCmdValue(), requestBytes, writeCommand.getCmdVer());
    }

    @Override
    public SensorState parseResponse(byte[] bytes) {
        byte[] address = ByteUtils.subBytes(bytes, CommandFrame.HEADER_SIZE, CommandFrame.ADDRESS_SIZE);
        CommandCode commandCode = CommandCode.fromValue(address, true);
        if (commandCode.getCmdIndex() == writeCommand.getCmdIndex()) {
            // 获取
            params.clear();
            // One 15-byte buffer is reused for all three fields, and each copy overwrites it fully
            // before conversion.
            byte[] param = new byte[15];
            System.arraycopy(bytes, CommandFrame.TAIL_SIZE, param, 0, 15);
            imei = ByteUtils.bytesToString(param);

            System.arraycopy(bytes, CommandFrame.TAIL_SIZE + 15, param, 0, 15);
            imsi = ByteUtils.bytesToString(param);

            // Offsets from TAIL_SIZE are IMEI 0, IMSI 15, ICCID 30 and network code 45, so the
            // reply needs at least TAIL_SIZE + 46 bytes or the copy or index throws.
            System.arraycopy(bytes, CommandFrame.TAIL_SIZE + 30, param, 0, 15);
            iccid = ByteUtils.bytesToString(param);

            byte networkCode = bytes[CommandFrame.TAIL_SIZE + 45];
            // Codes 0, 1 and 2 map to names; any other code leaves networkType at its previous
            // value, which is "" on the first read.
            if (networkCode == 0x0000) {
                networkType = "NB-IoT";
            } else if(networkCode == 0x0001) {
                networkType = "eLTE-IoT";
            } else if (networkCode == 0x0002) {
                networkType = "LTE-CatM";
            }

            params.add(imei);
            params.add(imsi);
            params.add(iccid);
            params.add(networkType);
            state = SensorState.GET_SUCCESS;
        } else {
            // 设置
            this.changed = false;
            state = SensorState.SET_SUCCESS;
        }
        return state;
    }

    public String getImei() {
        return imei;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getImsi() {
        return imsi;
    }

    public String getIccid() {
        return iccid;
    }
}
