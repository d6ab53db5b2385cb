// Stand-in part of the BLE gas instrument: its BLE module's over-the-air firmware update.
package bleinstrument;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in part: the firmware side of a BLE module's over-the-air update (the module is a device,
 * which no registry serves), on the module service ffc0 of a {@link GasInstrument}. Blocks come
 * as a 4-byte big-endian index, a last-block flag and data: the image head on ffc1 and the image
 * body on ffc2, each block acknowledged on its characteristic with its index. Commands come on
 * ffc4 and are answered there with the command and a status byte (1 = done): 20 01 query, 20 02
 * check the received image, 20 03 report, 80 01 restart. A checked image is taken at restart: the
 * module then runs the version its head names (bytes 8-10 of the head) and drops the link, as a
 * module does that restarts. The instrument's data characteristic ffc5 reports the module id and
 * the version it runs.
 */
public class ModuleFirmware {
    public static final UUID HEAD = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID BODY = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    public static final UUID COMMAND = UUID.fromString("f000ffc4-0451-4000-b000-000000000000");

    private final TreeMap<Integer, byte[]> head = new TreeMap<>();
    private final TreeMap<Integer, byte[]> body = new TreeMap<>();
    private boolean headComplete;
    private boolean bodyComplete;
    private byte[] checkedImage;
    private byte[] installedImage;
    private final String version;

    /**
     * @param version the version the module runs until it takes a new image, e.g. "1.04"
     */
    public ModuleFirmware(String version) {
        this.version = version;
    }

    /** The version the module runs: the one it came with, or since its last restart with a new image the head's bytes 8-10. */
    public String getVersion() {
        return installedImage == null ? version : InstrumentFirmware.versionOf(installedImage);
    }

    /**
     * One write to the module service.
     *
     * @return the notification to answer it with on the same characteristic, or null
     */
    byte[] onWrite(UUID characteristic, byte[] value) {
        if (HEAD.equals(characteristic) || BODY.equals(characteristic)) {
            int index = ByteBuffer.wrap(value).getInt();
            boolean last = value[4] == 1;
            byte[] data = Arrays.copyOfRange(value, 5, value.length);
            if (HEAD.equals(characteristic)) {
                if (index == 0) {
                    head.clear();
                    body.clear();
                    bodyComplete = false;
                }
                head.put(index, data);
                headComplete = last;
            } else {
                body.put(index, data);
                bodyComplete = last;
            }
            return Arrays.copyOf(value, 4);
        }
        if (COMMAND.equals(characteristic) && value.length >= 2) {
            int command = (value[0] & 0xff) << 8 | (value[1] & 0xff);
            boolean done = true;
            if (command == 0x2002) {
                checkedImage = headComplete && bodyComplete ? image() : null;
                done = checkedImage != null;
            } else if (command == 0x8001) {
                done = checkedImage != null;
            }
            return new byte[]{value[0], value[1], (byte) (done ? 1 : 0)};
        }
        return null;
    }

    /**
     * Whether the last command was a restart with a checked image: the module then takes the image.
     */
    boolean restart(byte[] command) {
        if (command.length < 2 || (command[0] & 0xff) != 0x80 || command[1] != 1 || checkedImage == null) {
            return false;
        }
        installedImage = checkedImage;
        checkedImage = null;
        return true;
    }

    private byte[] image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] block : head.values()) {
            out.write(block, 0, block.length);
        }
        for (byte[] block : body.values()) {
            out.write(block, 0, block.length);
        }
        byte[] image = out.toByteArray();
        return image.length > 10 ? image : null;
    }
}
