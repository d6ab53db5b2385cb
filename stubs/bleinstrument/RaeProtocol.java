// Stand-in part of the BLE gas instrument: the binary command frames of the RAE families.
package bleinstrument;

import com.honeywell.his.ha.dc.checksum.Crc16;
import com.honeywell.his.ha.dc.command.Command;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in part: the binary command frames of the RAE families as a MicroRAE answers them
 * (7B 41, length = 6 + data, command, version, data, CRC-16, 7D). A reply carries the request's
 * command with its first byte plus one and the request's version. The instrument keeps one
 * register per setting: a *_SET command stores its data (the answer is 01), the matching *_GET
 * or plain command answers with what is stored; the clock runs on its own and CLOCK_INFORMATION
 * reads and sets it (year - 2000, month, day, hour, minute, second). A frame whose CRC does not
 * match is not answered. Other parts add their commands with {@link #on}.
 */
public class RaeProtocol implements InstrumentProtocol {

    public interface Handler {
        /**
         * @return the reply's data for the request's data, or null for no reply
         */
        byte[] answer(byte[] data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<String, byte[]> registers = new HashMap<>();
    private long clockOffset;

    public RaeProtocol() {
        for (CommandCode code : CommandCode.values()) {
            if (code == CommandCode.UNKNOWN || code.getCmdValue().length != 2) {
                continue;
            }
            final String name = code.name();
            if (name.endsWith("_SET")) {
                on(code, new Handler() {
                    @Override
                    public byte[] answer(byte[] data) {
                        registers.put(register(name), data);
                        return new byte[]{0x01};
                    }
                });
            } else {
                on(code, new Handler() {
                    @Override
                    public byte[] answer(byte[] data) {
                        byte[] value = registers.get(register(name));
                        return value != null ? value : new byte[0];
                    }
                });
            }
        }
        on(CommandCode.CLOCK_INFORMATION_GET, new Handler() {
            @Override
            public byte[] answer(byte[] data) {
                Calendar clock = Calendar.getInstance();
                clock.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                return new byte[]{(byte) (clock.get(Calendar.YEAR) - 2000), (byte) (clock.get(Calendar.MONTH) + 1),
                        (byte) clock.get(Calendar.DAY_OF_MONTH), (byte) clock.get(Calendar.HOUR_OF_DAY),
                        (byte) clock.get(Calendar.MINUTE), (byte) clock.get(Calendar.SECOND)};
            }
        });
        on(CommandCode.CLOCK_INFORMATION_SET, new Handler() {
            @Override
            public byte[] answer(byte[] data) {
                Calendar clock = Calendar.getInstance();
                clock.set(2000 + data[0], data[1] - 1, data[2], data[3], data[4], data[5]);
                clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
                return new byte[]{0x01};
            }
        });
    }

    public void on(Command command, Handler handler) {
        byte[] cmd = command.getCmdValue();
        handlers.put(((cmd[0] & 0xFF) << 8) | (cmd[1] & 0xFF), handler);
    }

    private static String register(String commandName) {
        return commandName.replaceAll("_(GET|SET)$", "");
    }

    @Override
    public int frameLength(byte[] received, int count) {
        if (count == 0) {
            return -1;
        }
        if (received[0] != 0x7B || (count > 1 && received[1] != 0x41)) {
            return 0;
        }
        if (count < 4) {
            return -1;
        }
        return (((received[2] & 0xFF) << 8) | (received[3] & 0xFF)) + 4;
    }

    @Override
    public byte[] answer(byte[] frame) {
        int end = frame.length - 3;
        if (frame[frame.length - 1] != 0x7D
                || !Arrays.equals(Crc16.checksum(Arrays.copyOf(frame, end)), Arrays.copyOfRange(frame, end, end + 2))) {
            return null;
        }
        Handler handler = handlers.get(((frame[4] & 0xFF) << 8) | (frame[5] & 0xFF));
        if (handler == null) {
            return null;
        }
        byte[] data = handler.answer(Arrays.copyOfRange(frame, 7, end));
        if (data == null) {
            return null;
        }
        byte[] reply = new byte[]{(byte) (frame[4] + 1), frame[5]};
        return new CommandFrame(reply, data, frame[6]).getSendCmd();
    }
}
