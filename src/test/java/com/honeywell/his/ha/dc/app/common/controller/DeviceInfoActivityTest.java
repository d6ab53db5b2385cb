/*
 * Connects the default simulated instrument, opens the device info screen and checks that serial,
 * model and firmware show the values InstrumentHost defines for that instrument.
 */
package com.honeywell.his.ha.dc.app.common.controller;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void showsTheSerialModelAndFirmwareTheInstrumentReported() throws Exception {
        host = new InstrumentHost(false);
        // connect runs before the screen is built, so a connected device exists when the screen
        // reads it.
        host.connect();

        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class).setup().get();

        assertEquals(InstrumentHost.SERIAL, text(screen, R.id.device_info_serial_number));
        assertEquals(InstrumentHost.MODEL, text(screen, R.id.device_info_model_number));
        assertEquals(InstrumentHost.FIRMWARE, text(screen, R.id.device_info_firmware_version));
    }

    /**
     * Looks the field up by id on the screen and returns its text as a plain string for
     * comparison.
     */
    private static String text(DeviceInfoActivity screen, int id) {
        return ((TextView) InstrumentHost.shown(screen.findViewById(id))).getText().toString();
    }
}
