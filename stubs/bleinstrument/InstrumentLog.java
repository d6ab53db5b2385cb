// Stand-in part of the BLE gas instrument: the data logs and event logs in its memory.
package bleinstrument;

import com.honeywell.his.ha.dc.command.Command;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stand-in part: the logs a RAE-family instrument keeps in its own memory, served over its
 * {@link RaeProtocol}. The data log is a list of sessions, each with its start time, interval,
 * logged sensors and the readings it took; the instrument stores each session as a revision 'H'
 * event (80-byte header: FD FD 'H', byte order 1 = little-endian, then the instrument and
 * session fields, then one 35-byte block per sensor; records of one 2-byte real reading per
 * sensor follow the header). The download commands hand it out: the session command (DC_MODE)
 * answers ready (01), HEAD_NUM the number of events, EVENT_HEAD (event, packet) the header and
 * EVENT (event, packet) the whole event, in packets of at most {@link #PACKET} bytes, each
 * answered as event (2), last flag (1), packet (2), bytes. The event log is a list of 16-byte
 * records (packed time, event id, 10 data bytes), handed out by EVENT_LOG (packet) in packets
 * answered as last flag (1), packet (2), bytes.
 */
public class InstrumentLog {
    public static final int PACKET = 128;

    public static class Sensor {
        final short id;
        final String serial;
        final int decimalPoint;
        final int lowAlarm;
        final int highAlarm;

        /**
         * @param decimalPoint readings and alarm levels are raw / 10^decimalPoint
         */
        public Sensor(int id, String serial, int decimalPoint, int lowAlarm, int highAlarm) {
            this.id = (short) id;
            this.serial = serial;
            this.decimalPoint = decimalPoint;
            this.lowAlarm = lowAlarm;
            this.highAlarm = highAlarm;
        }
    }

    public static class Session {
        final Date start;
        final int interval;
        final List<Sensor> sensors;
        final List<int[]> readings = new ArrayList<>();

        Session(Date start, int interval, List<Sensor> sensors) {
            this.start = start;
            this.interval = interval;
            this.sensors = sensors;
        }

        /**
         * One record: a raw reading per logged sensor, in sensor order, taken one interval after
         * the last.
         */
        public Session record(int... raw) {
            readings.add(raw);
            return this;
        }

        Date stop() {
            return new Date(start.getTime() + readings.size() * interval * 1000L);
        }
    }

    private final String serial;
    private final boolean lam;
    private final List<Session> sessions = new ArrayList<>();
    private final ByteArrayOutputStream events = new ByteArrayOutputStream();

    /**
     * @param lam whether the sessions are stored as a LAM stores them
     */
    public InstrumentLog(String serial, boolean lam) {
        this.serial = serial;
        this.lam = lam;
    }

    /**
     * Starts a data-log session; its records follow through {@link Session#record}.
     */
    public Session startSession(Date start, int intervalSeconds, Sensor... sensors) {
        Session session = new Session(start, intervalSeconds, Arrays.asList(sensors));
        sessions.add(session);
        return session;
    }

    /**
     * Adds an event-log record: its time, event id (sid, id) and up to 10 data bytes.
     */
    public void logEvent(Date time, int sid, int id, byte... data) {
        byte[] record = new byte[16];
        putInt(record, 0, packTime(time));
        record[4] = (byte) sid;
        record[5] = (byte) id;
        System.arraycopy(data, 0, record, 6, Math.min(10, data.length));
        events.write(record, 0, 16);
    }

    /**
     * Serves the data log through a family's download commands.
     */
    public void serveDatalog(RaeProtocol protocol, Command dcMode, Command headNum, final Command eventHead, Command event) {
        // The session command ignores its data and always answers ready.
        protocol.on(dcMode, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return new byte[]{0x01};
            }
        });
        serveEvents(protocol, headNum, eventHead, event, new Events() {
            @Override
            public int count() {
                return sessions.size();
            }

            @Override
            public byte[] event(int index) {
                return encode(sessions.get(index));
            }

            @Override
            public int headerSize(int index) {
                return InstrumentLog.headerSize(sessions.get(index));
            }
        });
    }

    /** Events an instrument keeps in its memory, as the download commands hand them out. */
    public interface Events {
        int count();

        /** The whole event as the instrument stores it. */
        byte[] event(int index);

        /** How many of its leading bytes EVENT_HEAD hands out. */
        int headerSize(int index);
    }

    /**
     * Serves events through a family's download commands: HEAD_NUM their number, EVENT_HEAD
     * (event, packet) an event's header and EVENT (event, packet) the whole event, in packets of at
     * most {@link #PACKET} bytes, each answered as event (2), last flag (1), packet (2), bytes.
     */
    public static void serveEvents(RaeProtocol protocol, Command headNum, Command eventHead, Command event,
                                   final Events events) {
        protocol.on(headNum, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return new byte[]{(byte) (events.count() >> 8), (byte) events.count()};
            }
        });
        protocol.on(eventHead, new EventPackets(events, true));
        protocol.on(event, new EventPackets(events, false));
    }

    /**
     * Serves the event log through the session command and EVENT_LOG.
     */
    public void serveEventLog(RaeProtocol protocol, Command dcMode, Command eventLog) {
        protocol.on(dcMode, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return new byte[]{0x01};
            }
        });
        protocol.on(eventLog, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                int packet = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                byte[] all = events.toByteArray();
                int from = packet * PACKET;
                int to = Math.min(all.length, from + PACKET);
                byte[] reply = new byte[3 + Math.max(0, to - from)];
                reply[0] = (byte) (to >= all.length ? 1 : 0);
                reply[1] = (byte) (packet >> 8);
                reply[2] = (byte) packet;
                if (to > from) {
                    System.arraycopy(all, from, reply, 3, to - from);
                }
                return reply;
            }
        });
    }

    private static class EventPackets implements RaeProtocol.Handler {
        private final Events events;
        private final boolean headerOnly;

        EventPackets(Events events, boolean headerOnly) {
            this.events = events;
            this.headerOnly = headerOnly;
        }

        @Override
        public byte[] answer(byte[] data) {
            // A request shorter than four bytes, or one naming an event past the count, gets null,
            // so no reply frame is sent.
            if (data.length < 4) {
                return null;
            }
            int index = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            int packet = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
            if (index >= events.count()) {
                return null;
            }
            byte[] whole = events.event(index);
            int length = headerOnly ? events.headerSize(index) : whole.length;
            int from = packet * PACKET;
            int to = Math.min(length, from + PACKET);
            // A packet number past the end gets null. A packet that starts exactly at the end
            // gives an empty packet flagged last: with a 200-byte event, packet 1 holds bytes 128
            // to 199 and packet 2 holds none.
            if (from > to) {
                return null;
            }
            byte[] reply = new byte[5 + to - from];
            reply[0] = data[0];
            reply[1] = data[1];
            reply[2] = (byte) (to >= length ? 1 : 0);
            reply[3] = data[2];
            reply[4] = data[3];
            System.arraycopy(whole, from, reply, 5, to - from);
            return reply;
        }
    }

    private static int headerSize(Session session) {
        return 80 + 35 * session.sensors.size();
    }

    /**
     * The session as the instrument stores it: header, sensor blocks, records.
     */
    public byte[] encode(Session session) {
        int sensors = session.sensors.size();
        int headerSize = headerSize(session);
        int recordSize = (lam ? 9 : 0) + 2 * sensors;
        byte[] out = new byte[headerSize + recordSize * session.readings.size()];
        out[0] = (byte) 0xFD;
        out[1] = (byte) 0xFD;
        out[2] = (byte) (lam ? 'L' : 'H');
        out[3] = 1;
        putInt(out, 8, 1);
        putText(out, 12, 12, serial);
        out[24] = 1;
        out[27] = 0;
        out[28] = (byte) sensors;
        out[29] = (byte) recordSize;
        putShort(out, 30, session.interval);
        putShort(out, 32, headerSize);
        // Every session gets the same fixed site and user names, whatever instrument or session it
        // is.
        putText(out, 34, 8, "SITE0001");
        putText(out, 42, 8, "USER0001");
        putInt(out, lam ? 52 : 54, packTime(session.start));
        putInt(out, lam ? 56 : 58, packTime(session.stop()));
        if (lam) {
            out[61] = 4;
        }
        out[62] = 1;
        putInt(out, 64, recordSize * session.readings.size());
        putInt(out, 68, session.readings.size());
        for (int i = 0; i < sensors; i++) {
            Sensor sensor = session.sensors.get(i);
            int block = 80 + 35 * i;
            out[block] = (byte) sensor.id;
            out[block + 1] = (byte) (sensor.id >> 8);
            putText(out, block + 2, 12, sensor.serial);
            // unsigned, 2 bytes; decimal point in bits 5-7, divide factor 0
            out[block + 14] = 0x01;
            out[block + 15] = (byte) (sensor.decimalPoint << 5);
            out[block + 17] = (byte) -sensor.decimalPoint;
            // real readings only
            out[block + 18] = 0x08;
            // the alarm levels (bit 1 low, bit 2 high) after the fixed part
            putShort(out, block + 21, 0x0006);
            putShort(out, block + 31, sensor.lowAlarm);
            putShort(out, block + 33, sensor.highAlarm);
        }
        for (int r = 0; r < session.readings.size(); r++) {
            int[] raw = session.readings.get(r);
            int at = headerSize + r * recordSize;
            if (lam) {
                putInt(out, at, packTime(new Date(session.start.getTime() + (r + 1) * session.interval * 1000L)));
                putInt(out, at + 4, (1 << sensors) - 1);
                out[at + 8] = 0x08;
                at += 9;
            }
            for (int i = 0; i < sensors; i++) {
                putShort(out, at + 2 * i, raw[i]);
            }
        }
        return out;
    }

    /**
     * Packed local time: year - 2000 (6 bits), month, day, hour, minute, second.
     */
    public static int packTime(Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        return ((c.get(Calendar.YEAR) - 2000) << 26) | ((c.get(Calendar.MONTH) + 1) << 22)
                | (c.get(Calendar.DAY_OF_MONTH) << 17) | (c.get(Calendar.HOUR_OF_DAY) << 12)
                | (c.get(Calendar.MINUTE) << 6) | c.get(Calendar.SECOND);
    }

    private static void putShort(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] out, int at, int value) {
        putShort(out, at, value);
        putShort(out, at + 2, value >>> 16);
    }

    private static void putText(byte[] out, int at, int length, String text) {
        // Text longer than the field is cut to its length, and shorter text leaves the remaining
        // bytes zero; the bytes use the platform's default charset.
        byte[] bytes = text.getBytes();
        System.arraycopy(bytes, 0, out, at, Math.min(length, bytes.length));
    }
}
