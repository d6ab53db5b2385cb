/*
 * Checks the AreaRAE setting commands in DeviceSettings against a simulated instrument. Each
 * command builds a frame, the frame's send bytes go to the instrument's answer, and the command
 * parses the reply. Reads go through read(); writes are checked through the instrument's stored
 * bytes afterwards.
 */
package com.honeywell.his.ha.dc.c.p.a.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.c.device.settings.AutoRangeParam;
import com.honeywell.his.ha.dc.d.protocol.CommandFrame;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

import setupinstrument.SetupInstrument;

/** The merged AreaRAE command holder: its commands build their frames and parse the replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class DeviceSettingsTest {

    /**
     * JUnit creates a new instance for each test, so each test starts from fresh instrument
     * settings.
     */
    private final SetupInstrument areaRae = SetupInstrument.areaRae();

    /**
     * The read frame from buildFrame(true) must carry the command code of getWriteCommand().
     * Parsing the reply then loads the command's state.
     */
    private void read(AbstractCalCommand command) {
        CommandFrame get = command.buildFrame(true);
        assertArrayEquals(command.getWriteCommand().getCmdValue(), get.getCmd());
        command.parseResponse(areaRae.answer(get.getSendCmd()));
    }

    @Test
    public void eachRadioToggleKeepsItsOwnStateAndWritesItsRadio() {
        // Each toggle gets its own mode byte, 1 or 2, which selects the radio it reads and writes.
        DeviceSettings.OptionToggleItem mesh = new DeviceSettings.OptionToggleItem();
        mesh.setMode((byte) 1);
        DeviceSettings.PowerToggleItem wifi = new DeviceSettings.PowerToggleItem();
        wifi.setMode((byte) 2);
        read(mesh);
        read(wifi);
        assertTrue(mesh.isOn());
        assertFalse(wifi.isOn());

        // Only the edited toggle is marked changed; the other keeps its state.
        wifi.setOn(true);
        assertTrue(wifi.isChanged());
        assertFalse(mesh.isChanged());
        CommandFrame set = wifi.buildFrame(false);
        assertArrayEquals(CommandType.RADIO_POWER_SET.getCmdValue(), set.getCmd());
        // The payload is the mode followed by the on flag: mode 2, on = 1.
        assertArrayEquals(new byte[]{2, 1}, set.getData());
        wifi.parseResponse(areaRae.answer(set.getSendCmd()));
        // Parsing the set reply clears the changed flag.
        assertFalse(wifi.isChanged());
        assertArrayEquals(new byte[]{1}, areaRae.stored("RADIO_POWER_GET", (byte) 2));
    }

    @Test
    public void theClockIsReadAndSet() {
        DeviceSettings.ClockInfoCommand clock = new DeviceSettings.ClockInfoCommand();
        read(clock);
        Date instrumentTime = (Date) clock.getParams().get(0);
        // The instrument's clock must read within 5 seconds of the phone's.
        assertTrue(Math.abs(instrumentTime.getTime() - System.currentTimeMillis()) < 5000);

        Calendar newYear = Calendar.getInstance();
        // The seconds are set to 0 but the milliseconds are left as they were; only the year is
        // checked later.
        newYear.set(2030, Calendar.JANUARY, 1, 8, 0, 0);
        clock.setDate(newYear.getTime());
        clock.parseResponse(areaRae.answer(clock.buildFrame(false).getSendCmd()));
        assertFalse(clock.isChanged());
        read(clock);
        Calendar read = Calendar.getInstance();
        read.setTime((Date) clock.getParams().get(0));
        assertEquals(2030, read.get(Calendar.YEAR));
    }

    @Test
    public void theAutoRangeReadIsAnsweredAsARead() {
        // The stored reply's byte 0x85 has its 0x80 bit set, which isHighBitSet reports.
        areaRae.put("AUTO_RANGE_GET", new byte[]{2}, 2, 0x85);
        DeviceSettings.AutoRangeCommand autoRange = new DeviceSettings.AutoRangeCommand(2);
        assertEquals(SensorState.GET_SUCCESS,
                autoRange.parseResponse(areaRae.answer(autoRange.buildFrame(true).getSendCmd())));
        assertTrue(autoRange.isHighBitSet());

        // The same reply, read from a LAM through AutoRangeParam, is reported as auto range on.
        SetupInstrument lam = SetupInstrument.lam().put("AUTO_RANGE_GET", new byte[]{2}, 2, 0x85);
        AutoRangeParam lamAutoRange = new AutoRangeParam(2);
        assertEquals(SensorState.GET_SUCCESS,
                lamAutoRange.parseResponse(lam.answer(lamAutoRange.buildFrame(true).getSendCmd())));
        assertTrue(lamAutoRange.isAutoRangeOn());
    }
}
