package com.honeywell.his.ha.dc.app.devicelist.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void scannedInstrumentIsPairedSelectedAndReconnectedByDataService() throws Exception {
        host = new InstrumentHost(true);
        host.pairFromDeviceList();

        PairedDevice stored = new PairedDeviceDao(host.app).getSelected();
        assertEquals(InstrumentHost.ADDRESS, stored.getAddress());
        assertEquals(InstrumentHost.MODEL, stored.getModelNumber());
        assertEquals(InstrumentHost.FIRMWARE, stored.getFirmwareVer());
        assertEquals(InstrumentHost.ADDRESS, DeviceManager.getInstance(host.app).getCurrentDevice().getAddress());
        assertTrue(host.instrument.isConnected());

        host.instrument.dropLink();
        InstrumentHost.run(100);
        assertFalse(host.instrument.isConnected());
        // DataService's loop scans for the selected device (12 s) and connects it again
        for (int i = 0; i < 250 && !host.instrument.isConnected(); i++) {
            Thread.sleep(100);
            InstrumentHost.run(100);
        }
        assertTrue(host.instrument.isConnected());
    }
}
