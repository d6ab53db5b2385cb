// Stand-in for the calibration side of a LAM instrument (a device, which no registry serves).
package calinstrument;

import bleinstrument.RaeProtocol;

import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the calibration side of a LAM instrument (a device, which no registry serves): its
 * sensors as the calibration screens read them (multi-span map, summary, id, name, serial, data
 * format, calibration type, reading, calibration times, span parameter), the remote-calibration
 * steps (REMOTE_CAL_TYPE_GET: probe type, the fresh-air / type-4 / span runs with their timers and
 * results) and the cal/bump session set-up (SENSOR_CALIBRATION_START). It answers from its own
 * state in a {@link RaeProtocol} (the instrument link's frame side). A span run needs a bottle: the
 * instrument reads the bottle packet the phone sends and fails the span of every sensor when the
 * bottle is past its expiry date (or names no gas); a run's result is the bitmask of the sensors
 * that passed. Readings are whole numbers in ppm (data format: 2 bytes, no decimals). With a
 * {@link CalReports} ({@link #reportTo}) it serves the reports it keeps through the download
 * commands and, when the phone ends a remote calibration that ran, adds that run's report (each
 * sensor's kinds performed and passed, the span bottle with its expiry date).
 */
public class CalInstrument {

    /** One sensor slot of the instrument. */
    public static class Sensor {
        final int index;
        final int mainId;
        final int subId;
        final String name;
        final int calType;
        final boolean multiSpan;
        final int span;
        int reading;

        /**
         * @param calType the calibration kinds the sensor takes: 1 fresh air, 2 span, 4 type 4
         */
        public Sensor(int index, int mainId, int subId, String name, int calType, boolean multiSpan, int span, int reading) {
            this.index = index;
            this.mainId = mainId;
            this.subId = subId;
            this.name = name;
            this.calType = calType;
            this.multiSpan = multiSpan;
            this.span = span;
            this.reading = reading;
        }
    }

    private final List<Sensor> sensors = new ArrayList<>();
    private final Calendar today;
    private int duration = 2;
    /** Run under way: 0 none, else the kind (1, 4, 2). */
    private int run;
    private boolean gasSensed;
    private boolean bottleValid;
    private byte[] lastBottle;
    private final List<byte[]> sessionRequests = new ArrayList<>();
    private CalReports reports;
    /** Per sensor slot, this remote calibration's runs: kinds performed and passed (report bits). */
    private final int[] performed = new int[16];
    private final int[] passed = new int[16];

    /**
     * @param today the instrument's date, against which a bottle's expiry date is judged
     */
    public CalInstrument(Calendar today) {
        this.today = today;
    }

    public CalInstrument add(Sensor sensor) {
        sensors.add(sensor);
        return this;
    }

    /** Seconds each timed step of a run lasts. */
    public void setDuration(int seconds) {
        duration = seconds;
    }

    /** The last bottle packet a span run was given (header, mask, name, date, gases). */
    public byte[] getLastBottle() {
        return lastBottle;
    }

    /** The cal/bump session requests received, each as operation, header, sensor map, payload. */
    public List<byte[]> getSessionRequests() {
        return sessionRequests;
    }

    /**
     * The reports the instrument keeps: served through the download commands, and a remote
     * calibration that ran adds its report there when the phone ends it.
     */
    public CalInstrument reportTo(CalReports reports) {
        this.reports = reports;
        return this;
    }

    public void install(RaeProtocol protocol) {
        if (reports != null) {
            reports.serve(protocol);
        }
        // the LAM's link: neither half of the secure channel is encrypted (flag bits 0-1 clear), so
        // the phone talks to it in plain frames after the DC-mode start
        protocol.on(DeviceCommand.CS_GET_SEC_FLAG, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return new byte[]{0};
            }
        });
        protocol.on(DeviceCommand.SENSOR_MULTI_CALIBRATION_GET, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                int mask = 0;
                for (Sensor s : sensors) {
                    if (s.multiSpan) {
                        mask |= 1 << s.index;
                    }
                }
                return ByteUtils.shortToBytes(mask);
            }
        });
        protocol.on(DeviceCommand.SENSOR_SUMMARY, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                int mask = 0;
                for (Sensor s : sensors) {
                    mask |= 1 << s.index;
                }
                byte[] reply = new byte[5];
                reply[0] = (byte) sensors.size();
                System.arraycopy(ByteUtils.shortToBytes(mask), 0, reply, 1, 2);
                System.arraycopy(ByteUtils.shortToBytes(mask), 0, reply, 3, 2);
                return reply;
            }
        });
        protocol.on(DeviceCommand.SENSOR_ID, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                return new byte[]{(byte) s.mainId, (byte) s.subId};
            }
        });
        protocol.on(DeviceCommand.SENSOR_NAME, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                return s.name.getBytes(StandardCharsets.US_ASCII);
            }
        });
        protocol.on(DeviceCommand.SENSOR_SN_GET, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                return ("SN" + s.index).getBytes(StandardCharsets.US_ASCII);
            }
        });
        protocol.on(DeviceCommand.SENSOR_DATA_FORMAT, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                // 2-byte unsigned values, no decimals, ppm, the span parameter (bit 0) only
                return new byte[]{0x01, 0, 0, 0, 0, 0, 0, 0x01};
            }
        });
        protocol.on(DeviceCommand.SENSOR_CAL_TYPE_GET, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                return new byte[]{(byte) s.calType};
            }
        });
        protocol.on(DeviceCommand.SENSOR_READING, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                byte[] reply = new byte[11];
                reply[8] = 1 << 3;
                System.arraycopy(ByteUtils.shortToBytes(s.reading), 0, reply, 9, 2);
                return reply;
            }
        });
        protocol.on(DeviceCommand.SENSOR_CAL_TIME_TYPE, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                return ByteUtils.shortToBytes(duration);
            }
        });
        protocol.on(DeviceCommand.SENSOR_PARA_GET, new SensorHandler() {
            @Override
            byte[] answer(Sensor s, byte[] data) {
                return ByteUtils.shortToBytes(s.span);
            }
        });
        protocol.on(DeviceCommand.REMOTE_CAL_TYPE_GET, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return remoteCal(data);
            }
        });
        protocol.on(DeviceCommand.SENSOR_CALIBRATION_START, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                sessionRequests.add(data);
                if (data[0] == 1) {
                    // the poll: state 1 (ready), no pass count yet
                    return new byte[]{1, 0, 0};
                }
                // start (3) and set-up (0) answer the seconds to wait
                return ByteUtils.shortToBytes(0);
            }
        });
    }

    private abstract class SensorHandler implements RaeProtocol.Handler {
        abstract byte[] answer(Sensor s, byte[] data);

        @Override
        public byte[] answer(byte[] data) {
            for (Sensor s : sensors) {
                if (data.length > 0 && s.index == data[0]) {
                    return answer(s, data);
                }
            }
            return null;
        }
    }

    private byte[] remoteCal(byte[] data) {
        switch (data[0]) {
            case 0:
                // probe type asked: the instrument is ready after this many seconds
                return new byte[]{(byte) duration};
            case 4:
                // poll: 2 ready, 3 gas sensed (the phone restarts the step once), 1 running
                if (run == 0) {
                    return new byte[]{2};
                }
                if ((run == 4 || run == 2) && !gasSensed) {
                    gasSensed = true;
                    return new byte[]{3};
                }
                return new byte[]{1};
            case 1:
                run = data[1];
                gasSensed = false;
                return new byte[]{(byte) duration};
            case 2:
                if (run == 2) {
                    lastBottle = data;
                    bottleValid = isValidBottle(data);
                }
                return new byte[]{(byte) duration};
            case 3:
                return ByteUtils.shortToBytes(result(data[1], ByteUtils.bytesToShort(data, 2, false)));
            case 5:
                run = data[1];
                gasSensed = false;
                return new byte[]{0};
            case 6:
                run = 0;
                recordReport();
                return new byte[]{0};
            default:
                return null;
        }
    }

    /** The sensors of the request's mask that take this kind of calibration and pass it. */
    private int result(int kind, int mask) {
        int passedMask = 0;
        int reportKind = kind == 1 ? CalReports.KIND_FRESH_AIR : kind == 2 ? CalReports.KIND_SPAN : CalReports.KIND_ZERO;
        for (Sensor s : sensors) {
            boolean asked = (mask & (1 << s.index)) != 0;
            if (!asked) {
                continue;
            }
            performed[s.index] |= 1 << reportKind;
            if ((s.calType & kind) == kind && (kind != 2 || bottleValid)) {
                passedMask |= 1 << s.index;
                passed[s.index] |= 1 << reportKind;
            } else {
                passed[s.index] &= ~(1 << reportKind);
            }
        }
        return passedMask;
    }

    /**
     * The report of the remote calibration that just ended (if a run was made): each sensor's
     * kinds performed and passed, its reading before and after the span (the span value when it
     * passed), and the bottle of the span run with the sensors it was used on.
     */
    private void recordReport() {
        if (reports == null) {
            return;
        }
        CalReports.Report report = new CalReports.Report(new Date());
        boolean any = false;
        int spanMask = 0;
        for (Sensor s : sensors) {
            CalReports.SensorResult r = new CalReports.SensorResult(s.index, s.mainId, s.subId, s.name, "SN" + s.index)
                    .limits(s.span, s.span / 5, s.span / 2);
            for (int k = 0; k < 5; k++) {
                if ((performed[s.index] & (1 << k)) != 0) {
                    r.ran(k, (passed[s.index] & (1 << k)) != 0);
                    any = true;
                }
            }
            boolean spanPassed = (passed[s.index] & (1 << CalReports.KIND_SPAN)) != 0;
            if ((performed[s.index] & (1 << CalReports.KIND_SPAN)) != 0) {
                spanMask |= 1 << s.index;
            }
            r.readings(s.reading, spanPassed ? s.span : s.reading, 0);
            report.add(r);
            performed[s.index] = 0;
            passed[s.index] = 0;
        }
        if (lastBottle != null && lastBottle.length >= 24 + 22 && spanMask != 0) {
            String gas = new String(lastBottle, 24, 16, StandardCharsets.US_ASCII).trim();
            int concentration = ByteUtils.bytesToInt(lastBottle, 24 + 18, false);
            String lot = new String(lastBottle, 4, 16, StandardCharsets.US_ASCII).trim();
            report.add(new CalReports.Gas(lot, gas, concentration, expiry(lastBottle).getTime()).usedOn(CalReports.KIND_SPAN, spanMask));
        }
        if (any) {
            reports.add(report);
        }
    }

    /**
     * Bottle packet: 2-byte header, 2-byte sensor mask, 16-byte name, year - 2000, month, day, gas
     * count, then the gases. Expired means its date is before the instrument's day.
     */
    private boolean isValidBottle(byte[] packet) {
        if (packet.length < 24 || packet[23] == 0) {
            return false;
        }
        Calendar expiry = expiry(packet);
        Calendar day = (Calendar) today.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return !expiry.before(day);
    }

    private static Calendar expiry(byte[] packet) {
        Calendar expiry = Calendar.getInstance();
        expiry.clear();
        expiry.set(2000 + packet[20], packet[21] - 1, packet[22]);
        return expiry;
    }
}
