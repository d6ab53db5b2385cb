/*
 * Splits a sensor frame into a head and per-sensor records. The constructor parses at once: it
 * reads the sensor bitmap into a list of set-bit values and reads the frame type. It then hands
 * the whole frame to a SensorInfo parser chosen by the device's concrete class. Results are read
 * afterwards through getSensorInfos, getType and isParsed.
 */
package com.honeywell.his.ha.dc.ble.command;

import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.BwUltraDevice;
import com.honeywell.his.ha.dc.core.device.bwultra.GasSensorInfo;
import com.honeywell.his.ha.dc.c.d.sensor.ExtendedSensorInfo;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.c.d.device.SensorInfoRecord;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.multirae.sensor.MultiRaeSensorInfo;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;

import java.util.ArrayList;
import java.util.List;

public class SensorFrameParser {

    private BaseDevice sensorSource;
    private byte[] frame;
    private SensorInfo[] sensorInfos;
    private int frameType;
    /**
     * Stays false when the frame is null or shorter than 3 bytes. It becomes true after any other
     * parse, even when no device was given and sensorInfos stays null.
     */
    private boolean parsed = false;

    public SensorFrameParser(byte[] frame, BaseDevice device) {
        sensorSource = device;
        this.frame = frame;
        parseFrame();
    }

    // byte 0: flag, byte 1: sensor bitmap, byte 2: frame type, then 3 bytes per sensor
    private void parseFrame() {
        if (frame == null || frame.length == 0) {
            return;
        }
        if (frame.length < 3) {
            return;
        }
        // Set bits are listed from highest to lowest as powers of two, so bitmap 0x05 gives "101"
        // and the list [4, 1]. The & 0xFF keeps a set top bit from giving a negative number.
        String bitmapText = Integer.toBinaryString(frame[1] & 0xFF);
        List<Integer> bitValues = new ArrayList<>();
        for (int i = 0; i < bitmapText.length(); i++) {
            if ('1' == bitmapText.charAt(i)) {
                bitValues.add((int) Math.pow(2, bitmapText.length() - i - 1));
            }
        }
        byte flag = frame[0];
        byte bitmap = frame[1];
        // The byte is sign-extended into the int, so type bytes 0x80 to 0xFF come back negative.
        frameType = frame[2];
        if (sensorSource != null) {
            SensorInfo sensorParser = createParser();
            // The record count assumes 3 bytes per sensor after the 3-byte head, so a 12-byte
            // frame gives 3. Leftover bytes are dropped by the integer division.
            sensorInfos = sensorParser.getSensorInfos(frame, (frame.length - 3) / 3, bitValues);
        }
        parsed = true;
    }

    /**
     * Picks the record layout from the device's runtime class, checked in this order. A device
     * matching none of them gets null.
     */
    private SensorInfo createParser() {
        SensorInfo parser = null;
        if (sensorSource instanceof DeviceInfo) {
            parser = new MultiRaeSensorInfo();
        } else if (sensorSource instanceof SensorDevice) {
            parser = new SensorInfoRecord();
        } else if (sensorSource instanceof RaccoonDevice) {
            parser = new ExtendedSensorInfo();
        } else if (sensorSource instanceof BwUltraDevice) {
            parser = new GasSensorInfo();
        } else if (sensorSource instanceof BWSoloDevice) {
            parser = new com.honeywell.his.ha.dc.sensor.gas.GasSensorInfo();
        }

        return parser;
    }

    public SensorInfo[] getSensorInfos() {
        return sensorInfos;
    }

    public int getType() {
        return frameType;
    }

    public boolean isParsed() {
        return parsed;
    }
}
