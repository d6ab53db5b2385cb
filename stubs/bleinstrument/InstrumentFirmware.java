// Stand-in part of the BLE gas instrument: its own firmware update.
package bleinstrument;

import android.os.Handler;
import android.os.Looper;

import com.honeywell.his.ha.dc.instrument.command.CommandCode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in part: a RAE-family instrument's own firmware update (the instrument is a device, which
 * no registry serves), over its {@link RaeProtocol}. The session command (DC_MODE) answers ready
 * (01). FIRMWARE_CHECK (head length, then the image head: version in bytes 8-10, the product ids
 * listed after the variable block whose length is byte 14) answers the version status: 0 same
 * version, 2 not for this product, 3 older, 4 newer. FIRMWARE_DOWNLOAD (length, offset, bytes)
 * keeps the bytes that follow on from what it has and answers the offset. FIRMWARE_VERIFY and
 * FIRMWARE_GET_VERIFY answer 01 once an image came in from offset 0 without a gap. FIRMWARE_INSTALL
 * answers 01 for a verified image; the instrument then restarts running the head's version (the
 * link drops, Device Information reports it). {@link #rfp} makes an update file of the kind the app
 * reads (RFP: a file header and one BinFile section).
 */
public class InstrumentFirmware {
    private final GasInstrument instrument;
    private final int productId;
    private String version;
    private byte[] head;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private boolean verified;
    private int linkLossAt = -1;

    /**
     * @param version the firmware version the instrument runs, e.g. "1.12"
     */
    public InstrumentFirmware(GasInstrument instrument, int productId, String version) {
        this.instrument = instrument;
        this.productId = productId;
        this.version = version;
    }

    /** The firmware version the instrument runs. */
    public String getVersion() {
        return version;
    }

    /** The link drops (the instrument goes out of range) once that many image bytes came in. */
    public void loseLinkAt(int bytes) {
        linkLossAt = bytes;
    }

    public void serve(RaeProtocol protocol) {
        // The session command ignores its data and always answers ready, in any state.
        protocol.on(CommandCode.DC_MODE, data -> new byte[]{1});
        protocol.on(CommandCode.FIRMWARE_CHECK, data -> {
            head = Arrays.copyOfRange(data, 2, data.length);
            image.reset();
            verified = false;
            return new byte[]{(byte) status()};
        });
        protocol.on(CommandCode.FIRMWARE_DOWNLOAD, data -> {
            ByteBuffer chunk = ByteBuffer.wrap(data);
            int length = chunk.getShort() & 0xffff;
            int offset = chunk.getInt();
            if (offset == image.size()) {
                image.write(data, 6, Math.min(length, data.length - 6));
            }
            if (linkLossAt >= 0 && image.size() >= linkLossAt) {
                linkLossAt = -1;
                instrument.dropLink();
                return null;
            }
            return Arrays.copyOfRange(data, 2, 6);
        });
        RaeProtocol.Handler verify = data -> {
            // Verification here needs only a received head and at least one image byte; the
            // image's contents and length are not checked.
            verified = head != null && image.size() > 0;
            return new byte[]{(byte) (verified ? 1 : 0)};
        };
        protocol.on(CommandCode.FIRMWARE_VERIFY, verify);
        protocol.on(CommandCode.FIRMWARE_GET_VERIFY, verify);
        protocol.on(CommandCode.FIRMWARE_INSTALL, data -> {
            if (!verified) {
                return new byte[]{0};
            }
            version = versionOf(head);
            // The restart runs after a fixed 500 ms on the main looper, so the link drops only
            // once a test lets that looper time pass.
            new Handler(Looper.getMainLooper()).postDelayed(() -> instrument.restart(version), 500);
            return new byte[]{1};
        });
    }

    private int status() {
        int variable = head[14] & 0xff;
        int count = head[15 + variable] & 0xff;
        boolean listed = false;
        for (int i = 0; i < count; i++) {
            listed |= ByteBuffer.wrap(head, 16 + variable + 4 * i, 4).getInt() == productId;
        }
        if (!listed) {
            return 2;
        }
        int compare = versionOf(head).compareTo(version);
        return compare == 0 ? 0 : compare < 0 ? 3 : 4;
    }

    /** The version an image head names: major.minor (two digits), then the letter if any. */
    static String versionOf(byte[] head) {
        String text = (head[8] & 0xff) + "." + String.format("%02d", head[9] & 0xff);
        return head[10] != 0 ? text + (char) head[10] : text;
    }

    /**
     * An RFP update file: the 41-byte file header (instrument, version, date, product code), then
     * one BinFile section (little-endian name length, name, payload flag, sizes) holding the image
     * head (version major, minor, letter at bytes 8-10; this product id) and the body.
     */
    public static byte[] rfp(int productId, int major, int minor, char letter, byte[] body) {
        ByteBuffer head = ByteBuffer.allocate(21);
        head.put("RAE-FW  ".getBytes(StandardCharsets.US_ASCII)).put((byte) major).put((byte) minor).put((byte) letter);
        head.position(15);
        head.put((byte) 1).putInt(productId).put((byte) 0);
        byte[] name = "BinFile".getBytes(StandardCharsets.US_ASCII);
        int size = head.capacity() + body.length;
        ByteBuffer file = ByteBuffer.allocate(41 + 16 + name.length + size).order(ByteOrder.LITTLE_ENDIAN);
        file.put(Arrays.copyOf("MicroRAE".getBytes(StandardCharsets.US_ASCII), 16)).put((byte) major).put((byte) minor);
        file.putInt((int) (System.currentTimeMillis() / 1000));
        file.put(String.format("%d%02d", major, minor % 100).substring(0, 3).getBytes(StandardCharsets.US_ASCII));
        file.put(Arrays.copyOf("PGM-2600".getBytes(StandardCharsets.US_ASCII), 16));
        file.putInt(name.length).put(name).putInt(1).putInt(size).putInt(size);
        file.put(head.array()).put(body);
        return file.array();
    }
}
