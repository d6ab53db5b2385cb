// Stand-in part of the LAM instrument: the calibration / bump reports in its memory.
package calinstrument;

import bleinstrument.InstrumentLog;
import bleinstrument.RaeProtocol;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in part: the calibration / bump reports a LAM keeps in its memory (a device, which no
 * registry serves), as the report download reads them. A report is one revision 'J' event: the
 * 80-byte event header (FD FD 'J', byte order 1 = little-endian as the event-head parser reads it, instrument id at 8, serial at 12,
 * firmware at 24, header size at 32, packed start time at 54, body size at 64), then the body - the
 * 384-byte bump/calibration header (installed, enabled, bump and per-kind calibration sensor maps,
 * the instrument's device info, hardware checks, policy-check option, test times), the gas entries
 * (128 bytes each, tag 2, three to a 384-byte page: lot, gas name, concentration, unit, the sensors
 * it was used on per kind, expiry date) and one 384-byte result entry per sensor (tag 4: the
 * sensor block - id, name, serial, unit, data format, span, alarms, intervals, install index, last
 * calibration and bump - then the kinds performed and passed as bit masks (0 fresh air, 1 span,
 * 2 zero, 3 span high, 4 bump), fail codes (bit 3: failed by pass), bump data and calibration data
 * with the readings before and after). Values are 4-byte little-endian whole numbers; times are
 * year - 2000, month, day, hour, minute, second. The download commands hand the reports out:
 * HEAD_NUM the number of events, EVENT_HEAD (event, packet) the event header and EVENT (event,
 * packet) the whole event, in packets as {@link InstrumentLog#serveEvents} hands them out; the
 * session command (DC_MODE) is the LAM's own (ready).
 */
public class CalReports {
    public static final int KIND_FRESH_AIR = 0;
    public static final int KIND_SPAN = 1;
    public static final int KIND_ZERO = 2;
    public static final int KIND_SPAN_HIGH = 3;
    public static final int KIND_BUMP = 4;

    /** One sensor's part of a report. */
    public static class SensorResult {
        final int index;
        final int id;
        final int subId;
        final String name;
        final String serial;
        int span;
        int low;
        int high;
        int performed;
        int passed;
        int before;
        int after;
        int bumpReading;

        public SensorResult(int index, int id, int subId, String name, String serial) {
            this.index = index;
            this.id = id;
            this.subId = subId;
            this.name = name;
            this.serial = serial;
        }

        /** Span value and alarms, in the sensor's unit (ppm, whole numbers). */
        public SensorResult limits(int span, int low, int high) {
            this.span = span;
            this.low = low;
            this.high = high;
            return this;
        }

        /** A kind of calibration or the bump test run on this sensor, and whether it passed. */
        public SensorResult ran(int kind, boolean pass) {
            performed |= 1 << kind;
            if (pass) {
                passed |= 1 << kind;
            } else {
                passed &= ~(1 << kind);
            }
            return this;
        }

        /** Readings before and after the calibration (span), and the bump's peak reading. */
        public SensorResult readings(int before, int after, int bump) {
            this.before = before;
            this.after = after;
            this.bumpReading = bump;
            return this;
        }
    }

    /** The gas a report's span or bump used. */
    public static class Gas {
        final String lot;
        final String name;
        final int concentration;
        final Date expiry;
        int usedOn;
        int kind = KIND_SPAN;

        public Gas(String lot, String name, int concentration, Date expiry) {
            this.lot = lot;
            this.name = name;
            this.concentration = concentration;
            this.expiry = expiry;
        }

        /** The kind (span or bump) and the sensors it was used on. */
        public Gas usedOn(int kind, int sensorMask) {
            this.kind = kind;
            this.usedOn = sensorMask;
            return this;
        }
    }

    /** One report: when it was made, its sensors, the gases, the policy-check option. */
    public static class Report {
        final Date time;
        final List<SensorResult> sensors = new ArrayList<>();
        final List<Gas> gases = new ArrayList<>();
        boolean calibrationPolicy;
        boolean bumpPolicy;
        int enabledMask = -1;

        public Report(Date time) {
            this.time = time;
        }

        public Report add(SensorResult sensor) {
            sensors.add(sensor);
            return this;
        }

        public Report add(Gas gas) {
            gases.add(gas);
            return this;
        }

        /** The instrument's policy check (calibration due / bump due enforced) on or off. */
        public Report policy(boolean calibration, boolean bump) {
            calibrationPolicy = calibration;
            bumpPolicy = bump;
            return this;
        }

        /** The sensors enabled (all installed ones unless set). */
        public Report enabled(int mask) {
            enabledMask = mask;
            return this;
        }
    }

    private final String serial;
    private final List<Report> reports = new ArrayList<>();

    public CalReports(String serial) {
        this.serial = serial;
    }

    public CalReports add(Report report) {
        reports.add(report);
        return this;
    }

    public List<Report> getReports() {
        return reports;
    }

    /**
     * Serves the reports through the LAM's download commands (the session command stays the
     * instrument's).
     */
    public void serve(RaeProtocol protocol) {
        InstrumentLog.serveEvents(protocol, DeviceCommand.HEAD_NUM, DeviceCommand.EVENT_HEAD, DeviceCommand.EVENT,
                new InstrumentLog.Events() {
                    @Override
                    public int count() {
                        return reports.size();
                    }

                    @Override
                    public byte[] event(int index) {
                        return encode(reports.get(index));
                    }

                    @Override
                    public int headerSize(int index) {
                        return HEADER;
                    }
                });
    }

    private static final int HEADER = 80;
    private static final int PAGE = 384;

    /** The report as the instrument stores it: event header, then the report body. */
    public byte[] encode(Report report) {
        int gasPages = (report.gases.size() + 2) / 3;
        int body = PAGE + gasPages * PAGE + report.sensors.size() * PAGE;
        byte[] out = new byte[HEADER + body];
        int installed = 0;
        int bump = 0;
        int[] kinds = new int[4];
        for (SensorResult s : report.sensors) {
            installed |= 1 << s.index;
            if ((s.performed & (1 << KIND_BUMP)) != 0) {
                bump |= 1 << s.index;
            }
            for (int k = 0; k < 4; k++) {
                if ((s.performed & (1 << k)) != 0) {
                    kinds[k] |= 1 << s.index;
                }
            }
        }
        int enabled = report.enabledMask == -1 ? installed : report.enabledMask;

        // event header
        out[0] = (byte) 0xFD;
        out[1] = (byte) 0xFD;
        out[2] = 'J';
        // byte order: the event-head parser reads its fields little-endian when this is 1
        out[3] = 1;
        putInt(out, 8, 1);
        putText(out, 12, 12, serial);
        out[24] = 1;
        out[25] = 2;
        out[26] = 0;
        out[27] = 3;
        putShort(out, 32, HEADER);
        putInt(out, 54, InstrumentLog.packTime(report.time));
        putInt(out, 64, body);

        // bump / calibration header
        int h = HEADER;
        putInt(out, h, 1);
        out[h + 5] = 1;
        putShort(out, h + 90, installed);
        deviceInfo(out, h + 172, serial, "RigRat", "RigRat LAM", report.time);
        boolean anyFail = false;
        for (SensorResult s : report.sensors) {
            anyFail |= (s.performed & ~s.passed) != 0;
        }
        putShort(out, h + 332, anyFail ? 0 : 1);
        putShort(out, h + 344, enabled);
        putShort(out, h + 346, bump);
        putShort(out, h + 348, kinds[KIND_FRESH_AIR]);
        putShort(out, h + 350, kinds[KIND_SPAN]);
        putShort(out, h + 352, kinds[KIND_ZERO]);
        putShort(out, h + 354, kinds[KIND_SPAN_HIGH]);
        out[h + 358] = (byte) report.gases.size();
        out[h + 359] = (byte) report.sensors.size();
        if (bump != 0) {
            putTime(out, h + 360, report.time);
        }
        out[h + 370] = (byte) (report.calibrationPolicy ? 1 : 0);
        out[h + 371] = (byte) (report.bumpPolicy ? 1 : 0);
        if ((kinds[0] | kinds[1] | kinds[2] | kinds[3]) != 0) {
            putTime(out, h + 372, report.time);
        }

        // gas entries
        int g = HEADER + PAGE;
        for (Gas gas : report.gases) {
            putInt(out, g, 2);
            putText(out, g + 4, 16, gas.lot);
            putText(out, g + 20, 48, gas.name);
            putInt(out, g + 68, gas.concentration);
            // unit ppm (0), data format 0: whole numbers
            int map = g + 4 + 16 + 68;
            // the match map is by position in the result list; sensors are listed in slot order
            putShort(out, map + 2 * gas.kind, gas.usedOn);
            out[map + 10] = 1;
            putTime(out, map + 11, gas.expiry);
            g += 128;
        }

        // result entries
        int r = HEADER + PAGE + gasPages * PAGE;
        for (SensorResult s : report.sensors) {
            putInt(out, r, 4);
            int b = r + 4;
            out[b] = (byte) s.id;
            out[b + 1] = (byte) s.subId;
            putText(out, b + 2, 10, s.name);
            putText(out, b + 12, 10, s.serial);
            // display and raw unit ppm (0); data format: 2-byte values, no decimals, divide factor 0
            out[b + 24] = 0x01;
            out[b + 25] = 0;
            // parameter mask: span (bit 0), low (1), high (2)
            putShort(out, b + 26, 0x0007);
            out[b + 28] = 2;
            out[b + 29] = (byte) (1 | 2);
            putInt(out, b + 32, s.span);
            putInt(out, b + 40, s.low);
            putInt(out, b + 44, s.high);
            // bump every 30 days, calibration every 180, warranty 24 months
            putShort(out, b + 76, 30);
            putShort(out, b + 78, 180);
            putShort(out, b + 80, 24);
            out[b + 82] = 24;
            out[b + 83] = 1;
            out[b + 84] = 15;
            out[b + 85] = (byte) s.index;
            if ((s.performed & 0x0F & s.passed) != 0) {
                putTime(out, b + 88, report.time);
            }
            if ((s.performed & s.passed & (1 << KIND_BUMP)) != 0) {
                putTime(out, b + 96, report.time);
            }
            int o = b + 128;
            putShort(out, o, s.performed);
            putShort(out, o + 2, s.passed & s.performed);
            for (int k = 0; k < 5; k++) {
                if ((s.performed & (1 << k)) != 0 && (s.passed & (1 << k)) == 0) {
                    // failed by pass (bit 3) in the kind's fail word
                    putShort(out, o + 4 + 2 * k, 1 << 3);
                }
            }
            out[o + 15] = (byte) s.index;
            int bumpData = o + 16;
            if ((s.performed & (1 << KIND_BUMP)) != 0) {
                putTime(out, bumpData, report.time);
                putInt(out, bumpData + 32, s.bumpReading);
            }
            int cali = bumpData + 36;
            if ((s.performed & 0x0F) != 0) {
                putTime(out, cali, report.time);
                // readings before (zero, span, span high) and after
                putInt(out, cali + 0x54, 0);
                putInt(out, cali + 0x58, s.before);
                putInt(out, cali + 0x60, 0);
                putInt(out, cali + 0x64, s.after);
                putTime(out, cali + 0x6C, report.time);
            }
            r += PAGE;
        }
        return out;
    }

    private static void deviceInfo(byte[] out, int at, String serial, String model, String product, Date build) {
        putText(out, at, 16, serial);
        putInt(out, at + 0x10, 1);
        putText(out, at + 0x14, 16, model);
        putText(out, at + 0x24, 32, product);
        // firmware 1.02A: major, minor, patch letter
        out[at + 0x44] = 1;
        out[at + 0x45] = 2;
        out[at + 0x46] = 'A';
        putTime(out, at + 0x48, build);
    }

    private static void putTime(byte[] out, int at, Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        out[at] = (byte) (c.get(Calendar.YEAR) - 2000);
        out[at + 1] = (byte) (c.get(Calendar.MONTH) + 1);
        out[at + 2] = (byte) c.get(Calendar.DAY_OF_MONTH);
        out[at + 3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        out[at + 4] = (byte) c.get(Calendar.MINUTE);
        out[at + 5] = (byte) c.get(Calendar.SECOND);
    }

    private static void putShort(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
        out[at + 2] = (byte) (value >> 16);
        out[at + 3] = (byte) (value >> 24);
    }

    private static void putText(byte[] out, int at, int size, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, out, at, Math.min(size, bytes.length));
    }
}
