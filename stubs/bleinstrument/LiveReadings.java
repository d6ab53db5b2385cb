// Stand-in part of the BLE gas instrument: its live readings.
package bleinstrument;

import android.os.SystemClock;

import com.honeywell.his.ha.dc.command.Command;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in part: the live readings of the families that measure. The ASCII families (Raccoon,
 * BW Ultra, BW Solo) and the RAE families (MultiRAE, 3GPID) share their runtime frames; a gas's type
 * code is its family's. An ASCII instrument answers its property frames through
 * {@link RaccoonProtocol}, a RAE one its setup frames through its {@link RaeProtocol}, which gets
 * the runtime handlers too. Once the app has opened a data session, the binary runtime frames of
 * the RAE framing: 40 A2 opens (01 01) or acknowledges the session,
 * 40 A1 describes the sensors (flag, sensor bitmap, frame type, then type (2) and gas (1) per
 * sensor) and 40 A0 reads them (18 status bytes, then per sensor its type (2), value as a
 * big-endian float, decimals, status and unit). Each gas's reading moves up and down between its
 * base and peak over its period, so it crosses its alarm limits; the sensor status then reports the
 * alarm (LOW at the low limit, HIGH at the high one; an oxygen sensor at or under its low limit).
 */
public class LiveReadings implements InstrumentProtocol {
    private static final int STATUS_NONE = 0x00;
    private static final int STATUS_HIGH = 0x43;
    private static final int STATUS_LOW = 0x44;

    /**
     * One sensor: its type code, unit code, decimals, alarm limits and the range its reading runs over.
     */
    public static class Gas {
        final byte[] type;
        final int unit;
        final int decimals;
        final float low;
        final float high;
        final boolean oxygen;
        final float base;
        final float peak;
        final long periodMillis;

        public Gas(int type, int unit, int decimals, float low, float high, boolean oxygen,
                   float base, float peak, long periodMillis) {
            this.type = new byte[]{(byte) (type >> 8), (byte) type};
            this.unit = unit;
            this.decimals = decimals;
            this.low = low;
            this.high = high;
            this.oxygen = oxygen;
            this.base = base;
            this.peak = peak;
            this.periodMillis = periodMillis;
        }

        /** The reading now: a triangle wave from base to peak and back. */
        public float value() {
            if (periodMillis <= 0) {
                return base;
            }
            double phase = (SystemClock.elapsedRealtime() % periodMillis) / (double) periodMillis;
            double rise = phase < 0.5 ? phase * 2 : (1 - phase) * 2;
            return (float) (base + (peak - base) * rise);
        }

        int status(float value) {
            if (oxygen) {
                return value <= low ? STATUS_LOW : value >= high ? STATUS_HIGH : STATUS_NONE;
            }
            return value >= high ? STATUS_HIGH : value >= low ? STATUS_LOW : STATUS_NONE;
        }
    }

    private static final Command SESSION = code(0x40, 0xA2);
    private static final Command SENSOR_INFO = code(0x40, 0xA1);
    private static final Command RUNTIME = code(0x40, 0xA0);

    private final InstrumentProtocol properties;
    private final RaeProtocol frames;
    private final List<Gas> gases = new ArrayList<>();
    private long tubeEnd = -1;
    private int tubeGas;

    /** An ASCII-family instrument. */
    public LiveReadings(RaccoonProtocol properties, List<Gas> gases) {
        this(properties, new RaeProtocol(), gases);
    }

    /** A RAE-family instrument: its setup frames and the runtime frames in one protocol. */
    public LiveReadings(RaeProtocol frames, List<Gas> gases) {
        this(frames, frames, gases);
    }

    private LiveReadings(InstrumentProtocol properties, RaeProtocol frames, List<Gas> gases) {
        this.properties = properties;
        this.frames = frames;
        this.gases.addAll(gases);
        frames.on(SESSION, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return new byte[]{0x01};
            }
        });
        frames.on(SENSOR_INFO, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return sensorInfo();
            }
        });
        frames.on(RUNTIME, new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return readings();
            }
        });
    }

    /**
     * A 3GPID (MiniRAE 3000 family) describes its one sensor further before it reads it: its CF
     * entry (40 5A: CF index 0, the measured gas as a line of the app's gas table), lamp channel
     * (40 78), that channel's cal reference (20 7E, one block, flagged the last), lamp id (20 3F),
     * the reading's data format (40 42: 2-byte unsigned values, no decimals, the gas's unit,
     * parameters 1, 2, 5, 6) and those parameters (40 43: low and high alarm limit, CF 1, measured
     * gas), and its last calibration and bump (20 A2 / 22 A7: 0, year - 2000, month, day, hour,
     * minute, 0 = passed).
     */
    public LiveReadings pid(final int measuredGas) {
        final Gas gas = gases.get(0);
        answer(0x40, 0x5A, new byte[]{0, 0, 0, (byte) measuredGas});
        answer(0x40, 0x78, new byte[]{0});
        frames.on(code(0x20, 0x7E), new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                byte[] block = new byte[32];
                block[0] = data[0];
                block[1] = 1;
                System.arraycopy(data, 1, block, 2, 2);
                return block;
            }
        });
        answer(0x20, 0x3F, new byte[]{0});
        answer(0x40, 0x42, new byte[]{0x01, 0, 0, 0, (byte) gas.unit, 0, 0, 0x66});
        answer(0x40, 0x43, ByteBuffer.allocate(8).putShort((short) gas.low).putShort((short) gas.high)
                .putShort((short) 1).putShort((short) measuredGas).array());
        answer(0x20, 0xA2, new byte[]{0, 24, 6, 3, 9, 30, 0});
        answer(0x22, 0xA7, new byte[]{0, 24, 6, 3, 9, 45, 0});
        return this;
    }

    private void answer(int first, int second, final byte[] reply) {
        frames.on(code(first, second), new RaeProtocol.Handler() {
            @Override
            public byte[] answer(byte[] data) {
                return reply;
            }
        });
    }

    /**
     * The user starts a specific-mode (tube) measurement of a gas on the instrument: for that many
     * seconds the runtime frames report instrument mode 1 and, after the sensors, the tube block
     * counting down (gas, phase 1, seconds left), then one frame with its result (phase 2: TWA,
     * STEL and peak the first sensor's reading), then the normal mode again.
     */
    public void tube(int gas, int seconds) {
        tubeGas = gas;
        tubeEnd = SystemClock.elapsedRealtime() + seconds * 1000L;
    }

    private byte[] sensorInfo() {
        byte[] info = new byte[3 + 3 * gases.size()];
        info[1] = (byte) ((1 << gases.size()) - 1);
        info[2] = 0x01;
        for (int i = 0; i < gases.size(); i++) {
            System.arraycopy(gases.get(i).type, 0, info, 3 + 3 * i, 2);
            info[5 + 3 * i] = (byte) i;
        }
        return info;
    }

    private byte[] readings() {
        ByteBuffer out = ByteBuffer.allocate(18 + 9 * gases.size() + (tubeEnd < 0 ? 0 : 22));
        byte[] header = new byte[18];
        header[6] = 0x01;
        header[7] = 90;
        List<byte[]> sensors = new ArrayList<>();
        for (Gas gas : gases) {
            float value = gas.value();
            int status = gas.status(value);
            if (status != STATUS_NONE) {
                header[2] = 0x01;
            }
            ByteBuffer sensor = ByteBuffer.allocate(9);
            sensor.put(gas.type).putFloat(value).put((byte) gas.decimals).put((byte) status).put((byte) gas.unit);
            sensors.add(sensor.array());
        }
        out.put(header);
        for (byte[] sensor : sensors) {
            out.put(sensor);
        }
        if (tubeEnd >= 0) {
            long left = Math.max(0, tubeEnd - SystemClock.elapsedRealtime());
            Gas gas = gases.get(0);
            float value = gas.value();
            out.put(0, (byte) 1).put((byte) tubeGas).put((byte) (left > 0 ? 1 : 2)).putShort((short) (left / 1000));
            out.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 3; i++) {
                out.putFloat(value).put((byte) gas.decimals).put((byte) gas.unit);
            }
            if (left == 0) {
                tubeEnd = -1;
            }
        }
        return out.array();
    }

    @Override
    public int frameLength(byte[] received, int count) {
        return count > 0 && received[0] == '<' ? properties.frameLength(received, count) : frames.frameLength(received, count);
    }

    @Override
    public byte[] answer(byte[] frame) {
        return frame[0] == '<' ? properties.answer(frame) : frames.answer(frame);
    }

    private static Command code(final int first, final int second) {
        return new Command() {
            @Override
            public int getCmdIndex() {
                return (first << 8) | second;
            }

            @Override
            public byte[] getCmdValue() {
                return new byte[]{(byte) first, (byte) second};
            }

            @Override
            public byte getCmdVer() {
                return 0x01;
            }
        };
    }
}
