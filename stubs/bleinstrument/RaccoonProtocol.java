// Stand-in part of the BLE gas instrument: the ASCII command frames of the Raccoon family.
package bleinstrument;

import com.honeywell.his.ha.dc.checksum.Crc16;
import com.honeywell.his.ha.dc.command.device.DeviceCommand;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in part: the ASCII command frames of Raccoon (BW Icon / BW Flex) as the instrument answers
 * them: '<', "a018001", the payload length as 4 hex digits, the payload, the CRC-16 of everything
 * between '<' and the CRC as 4 hex digits, '>'. The payload holds entries separated by ';':
 * "PPPP?" reads property PPPP, "PPPP=HEX" sets it.
 * Each entry is answered "PPPP=HEX" from the instrument's properties (model 6319, serial 6340,
 * firmware 6341, ...), which a set changes. A frame whose CRC does not match is not answered.
 */
public class RaccoonProtocol implements InstrumentProtocol {
    private static final String HEADER = "a018001";

    private final Map<String, byte[]> properties = new HashMap<>();

    public RaccoonProtocol(String model, String serial, String firmware) {
        setProperty(DeviceCommand.USER_MODEL_NUMBER, model.getBytes(StandardCharsets.US_ASCII));
        setProperty(DeviceCommand.USER_INSTR_SERIAL_NUMBER, serial.getBytes(StandardCharsets.US_ASCII));
        setProperty(DeviceCommand.USER_INSTR_FW_VERSION, firmware.getBytes(StandardCharsets.US_ASCII));
    }

    public void setProperty(DeviceCommand property, byte[] value) {
        properties.put(property.getCmdString(), value);
    }

    public byte[] getProperty(DeviceCommand property) {
        return properties.get(property.getCmdString());
    }

    @Override
    public int frameLength(byte[] received, int count) {
        if (count == 0) {
            return -1;
        }
        if (received[0] != '<') {
            return 0;
        }
        if (count < 12) {
            return -1;
        }
        String text = new String(received, 0, 12, StandardCharsets.US_ASCII);
        if (!text.startsWith(HEADER, 1)) {
            return 0;
        }
        return Integer.parseInt(text.substring(8, 12), 16) + 17;
    }

    @Override
    public byte[] answer(byte[] frame) {
        String text = new String(frame, StandardCharsets.US_ASCII);
        int length = Integer.parseInt(text.substring(8, 12), 16);
        String payload = text.substring(12, 12 + length);
        String crc = text.substring(12 + length, 16 + length);
        if (!crc.equalsIgnoreCase(checksum(text.substring(1, 12 + length))) || frame[frame.length - 1] != '>') {
            return null;
        }
        StringBuilder reply = new StringBuilder();
        for (String entry : payload.split(";")) {
            String id = entry.substring(0, 4).toUpperCase(Locale.ENGLISH);
            String value;
            if (entry.length() > 4 && entry.charAt(4) == '=') {
                String parameter = entry.substring(5);
                properties.put(id, unhex(parameter));
                value = parameter.toUpperCase(Locale.ENGLISH);
            } else {
                byte[] stored = properties.get(id);
                value = stored != null ? hex(stored) : "";
            }
            if (reply.length() > 0) {
                reply.append(';');
            }
            reply.append(id).append('=').append(value);
        }
        String body = HEADER + String.format(Locale.ENGLISH, "%04X", reply.length()) + reply;
        return ("<" + body + checksum(body) + ">").getBytes(StandardCharsets.US_ASCII);
    }

    private static String checksum(String text) {
        return hex(Crc16.checksum(text.getBytes(StandardCharsets.US_ASCII)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
        }
        return text.toString();
    }

    private static byte[] unhex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
