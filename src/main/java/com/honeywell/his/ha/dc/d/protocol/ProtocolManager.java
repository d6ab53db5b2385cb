/*
 * Keeps one process-wide protocol state that chooses between the V1 and V2 data-collection mode
 * commands and builds the payload sent with them. The mode starts at V1 and changes only through
 * updateMode, which compares the app protocol version with a minimum version for each device
 * class. The getCmd methods and buildPayload then follow that mode. In V2 the payload is a static
 * buffer holding a fixed prefix, the device id, the app version and, after updateOperator, the
 * operator name.
 */
package com.honeywell.his.ha.dc.d.protocol;

import android.content.Context;

import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.d.device.CommandType;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.util.SystemUtil;

public class ProtocolManager {

    public static int MODE_V1 = 0;
    public static int MODE_V2 = 1;
    public static byte DEFAULT_VERSION = 1;

    private static ProtocolManager instance;
    /**
     * Shared by all callers; initBuffer replaces the array, so arrays returned earlier by
     * buildPayload keep their old contents.
     */
    private static byte[] buffer;
    public static byte flags = 0x00;

    private int mode = MODE_V1;

    private Context context;

    /**
     * Only getInstance calls this, and the buffer starts at 23 bytes with no operator name.
     */
    private ProtocolManager(Context context){
        this.context = context;
        initBuffer(23);
    }

    /**
     * Minimum device-side protocol version for each device class; a class not listed yields null,
     * which makes updateMode leave the mode unchanged.
     */
    private String getDeviceVersion(BaseDevice device){
        String deviceVersion = null;
        switch (device.getDeviceClass()) {
            case MICRO_RAE:
            case MULTI_RAE:
            case MULTI_RAE_:
            case MULTI_RAE_Benzene:
            case MULTI_RAE_PRO:
            case MultiRAE_LITE_NEW1:
            case MultiRAE_LITE_NEW2:
            case MULTI_RAE_PRO_NEW:
            case MULTI_RAE_NEW:
            case MULTI_RAE_BENZENE_NEW:
            case MULTIRAE_MARINE:
            case MULTIRAE_ECO:
            case MULTIRAE_IAQ:
                deviceVersion = "1.12";
                break;
            case AREA_RAE:
                deviceVersion = "1.00";
                break;
            case LAM:
            case RACCOON_ICON:
            case RACCOON_FLEX:
                deviceVersion = "1.12";
                break;
        }
        return deviceVersion;
    }

    /**
     * Bytes 0 and 1 are 0x01 0x02, bytes 2 to 12 hold the device id truncated to 11 bytes (zero
     * when there is no id), and bytes 13 to 19 hold the app version name truncated to 7 bytes.
     * Everything from byte 20 on stays zero until an operator name is written at 23. A version
     * name such as "2.3.1" fills bytes 13 to 17 and leaves 18 and 19 zero.
     */
    private void initBuffer(int dataLength){
        byte[] buffer = new byte[dataLength];
        ProtocolManager.buffer = buffer;
        buffer[0] = 0x01;
        buffer[1] = 0x02;
        // device id
        String deviceIdStr = SystemUtil.getInstance(context).getDeviceId();
        if(deviceIdStr != null) {
            byte[] deviceId = deviceIdStr.getBytes();
            if(deviceId.length >= 11) {
                System.arraycopy(deviceId, 0, buffer, 2, 11);
            } else {
                System.arraycopy(deviceId, 0, buffer, 2, deviceId.length);
            }
        }

        // version
        byte[] version = SystemUtil.getInstance(context).getVersionName().getBytes();
        if(version.length >= 7) {
            System.arraycopy(version, 0, buffer, 13, 7);
        } else {
            System.arraycopy(version, 0, buffer, 13, version.length);
        }
        buffer[20] = 0x00;
    }

    /**
     * The context from the first call is kept, and later calls return the same instance whatever
     * context they pass; there is no locking around the null check.
     */
    public static ProtocolManager getInstance (Context context) {
        if(instance == null) {
            instance = new ProtocolManager(context);
        }
        return instance;
    }

    /**
     * V1 selects the DC_MODE entry and any other mode selects DC_MODE_V2; getCmdValue and
     * getCmdVer follow the same rule.
     */
    public int getCmdIndex(){
        int cmdIndex = CommandCode.DC_MODE_V2.getCmdIndex();
        if(mode == MODE_V1){
            cmdIndex = CommandCode.DC_MODE.getCmdIndex();
        }else if(mode == MODE_V2){
            cmdIndex = CommandCode.DC_MODE_V2.getCmdIndex();
        }

        return cmdIndex;
    }

    public byte[] getCmdValue(){
        byte[] cmdValue = CommandCode.DC_MODE_V2.getCmdValue();
        if(mode == MODE_V1){
            cmdValue = CommandCode.DC_MODE.getCmdValue();
        }else if(mode == MODE_V2){
            cmdValue = CommandCode.DC_MODE_V2.getCmdValue();
        }

        return cmdValue;
    }

    public byte getCmdVer(){
        byte cmdVer = CommandCode.DC_MODE_V2.getCmdVer();

        if(mode == MODE_V1){
            cmdVer = CommandCode.DC_MODE.getCmdVer();
        }else if(mode == MODE_V2){
            cmdVer = CommandCode.DC_MODE_V2.getCmdVer();
        }

        return cmdVer;
    }

    public int getMode(){
        return mode;
    }

    /**
     * Indices 3 and 4 always give CommandType.DC_MODE_V2 whatever the mode. Indices 0, 1 and 2
     * pick the DC_MODE or DC_MODE_V2 constant from three different command tables according to the
     * mode, and any other index returns null.
     */
    public Command getCmdByIndex(int index){
        if(index == 3 || index == 4){
            return CommandType.DC_MODE_V2;
        }else{
            Command command = null;
            if(mode == MODE_V1){
                if(index == 0) {
                    command = CommandCode.DC_MODE;
                } else if(index == 1){
                    command = DeviceCommand.DC_MODE;
                } else if(index == 2){
                    command = com.honeywell.his.ha.dc.instrument.command.CommandCode.DC_MODE;
                }
            }else{
                if(index == 0) {
                    command = CommandCode.DC_MODE_V2;
                } else if(index == 1){
                    command = DeviceCommand.DC_MODE_V2;
                } else if(index == 2){
                    command = com.honeywell.his.ha.dc.instrument.command.CommandCode.DC_MODE_V2;
                }
            }

            return command;
        }
    }

    /**
     * In V1 the payload is only the flag byte. In V2 the flag overwrites byte 0 of the shared
     * buffer and that same array is returned, not a copy, so a later call also changes a payload
     * handed out earlier.
     */
    public byte[] buildPayload(byte flags){
        byte[] payload = new byte[]{flags};
        if(mode == MODE_V2){
            ProtocolManager.buffer[0] = flags;
            payload = buffer;
        }
        return payload;
    }

    public boolean isValidFrame(byte[] frame){
        // Accepts only 10-byte frames whose bytes 4 and 5, where CommandFrame places the command,
        // are 0x41 0xA2; 10 bytes is the size CommandFrame produces when there is no data.
        return (frame.length == 10 && frame[4] == 0x41 && frame[5] == (byte)0xA2);
    }

    /**
     * operator changes
     *
     * @param operator operator name
     */
    public void updateOperator(String operator) {
        Log.log(Log.LogLevel.ERROR, "kkkk", "onOperatorChange: " + operator);
        if (operator != null) {
            byte[] operatorBytes = operator.getBytes();
            // A name under 32 bytes gets one trailing zero byte: "abc" gives length 4, a 27-byte
            // buffer with the name at bytes 23 to 25 and a zero at 26. A longer name keeps its
            // full length in the buffer size, but only its first 32 bytes are copied and the
            // remaining bytes stay zero.
            int length = operatorBytes.length < 32 ? operatorBytes.length + 1 : operatorBytes.length;

            // Rebuilding the buffer also resets byte 0 to 0x01, which drops any flag written by
            // buildPayload until it is called again.
            initBuffer( 23 + length);
            if(operatorBytes.length < 32){
                System.arraycopy(operatorBytes, 0, buffer, 23, operatorBytes.length);
            }else {
                System.arraycopy(operatorBytes, 0, buffer, 23, 32);
            }
        }
    }

    /**
     * Compares dot-separated parts as integers and counts missing parts as 0, so "1.12" equals
     * "1.12.0" and "1.12.1" is greater. If any part is not a number, it falls back to plain string
     * comparison of the whole strings.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
                int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (va != vb) {
                    return va < vb ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    public void updateMode(String app_protocol_ver,BaseDevice baseDevice){
        String deviceVersion = getDeviceVersion(baseDevice);
        // With no known minimum version the current mode is kept.
        if(!StringUtil.isEmpty(deviceVersion)) {
            // Versions are compared part by part as numbers, so "1.9" sorts before "1.12". An app
            // version below the device version selects V1, and anything else selects V2.
            if (compareVersion(app_protocol_ver, deviceVersion) < 0) {
                mode = MODE_V1;
            } else {
                mode = MODE_V2;
            }
        }
    }

}
