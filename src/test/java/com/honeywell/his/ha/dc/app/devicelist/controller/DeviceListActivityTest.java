/*
 * Drives DeviceListActivity through InstrumentHost to check pairing and scanning. The first case
 * pairs the default instrument and checks the row status and the stored PairedDevice. It then
 * drops the link and polls until the app connects again. The second case loops over two protocols,
 * closing the previous host before building the next one, and checks the class of the current
 * device. The third installs a second instrument with the same name and counts the scan rows. The
 * shared host field is closed after every test.
 */
package com.honeywell.his.ha.dc.app.devicelist.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.c.d.device.SensorDevice;
import com.honeywell.his.ha.dc.device.paired.PairedDevice;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import bleinstrument.GasInstrument;
import bleinstrument.InstrumentProtocol;
import bleinstrument.RaccoonProtocol;
import bleinstrument.RaeProtocol;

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
        ListView paired = host.pairFromDeviceList().get().findViewById(R.id.device_list);
        // The first child of the paired list is the only paired row, and its status text must
        // equal the connected string resource.
        TextView status = InstrumentHost.shown(paired.getChildAt(0).findViewById(R.id.status));
        assertEquals(host.app.getString(R.string.device_list_connected), status.getText().toString());

        // getSelected gives the stored row marked as selected; its address, model and firmware
        // must be the constants the host's instrument advertises.
        PairedDevice stored = new PairedDeviceDao(host.app).getSelected();
        assertEquals(InstrumentHost.ADDRESS, stored.getAddress());
        assertEquals(InstrumentHost.MODEL, stored.getModelNumber());
        assertEquals(InstrumentHost.FIRMWARE, stored.getFirmwareVer());
        assertEquals(InstrumentHost.ADDRESS, DeviceManager.getInstance(host.app).getCurrentDevice().getAddress());
        assertTrue(host.instrument.isConnected());

        host.instrument.dropLink();
        // A short run lets the app see the link loss before the disconnect is asserted.
        InstrumentHost.run(100);
        assertFalse(host.instrument.isConnected());
        // DataService's loop scans for the selected device (12 s) and connects it again
        for (int i = 0; i < 250 && !host.instrument.isConnected(); i++) {
            // At most 250 rounds of a 100 ms sleep plus 100 ms of run give room for the 12 s scan,
            // and the loop ends as soon as the instrument reports connected.
            Thread.sleep(100);
            InstrumentHost.run(100);
        }
        assertTrue(host.instrument.isConnected());
    }

    /**
     * A 3GPID and a BW Solo, each tapped in the scan list, connect through their own connectors and
     * become the current device (a BW Ultra is never listed: DeviceType.isValidDevice; the MultiRAE:
     * SetupActivityTest).
     */
    @Test
    public void theOtherFamiliesConnectFromTheScanListAndBecomeTheCurrentDevice() throws Exception {
        // names, protocols and devices are parallel arrays: index i gives the advertised name, the
        // protocol the instrument speaks and the class the current device must be an instance of.
        String[] names = {"MiniRAE 3000-M03A000123", "BW-Solo-S01A000123"};
        InstrumentProtocol[] protocols = {new RaeProtocol(), new RaccoonProtocol("BW Solo", "S01A000123", "1.00")};
        Class<?>[] devices = {SensorDevice.class, BWSoloDevice.class};
        for (int i = 0; i < names.length; i++) {
            // host is null on the first pass; on later passes the previous host is closed, so only
            // one instrument is live when the next one is built.
            if (host != null) {
                host.close();
            }
            // The loop index is appended to the address, so each pass uses a different one.
            host = new InstrumentHost(false, new GasInstrument(names[i], "00:1B:2C:3D:4E:7" + i, "PGM", "1.12",
                    "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, protocols[i]));
            host.pairFromDeviceList();
            // The name is the assertion message, so a failure shows which instrument it came from.
            assertTrue(names[i], devices[i].isInstance(DeviceManager.getInstance(host.app).getCurrentDevice()));
            assertTrue(names[i], host.instrument.isConnected());
        }
    }

    /** Two units of one model that advertise the same name are both listed by the scan. */
    @Test
    public void twoUnitsAdvertisingTheSameNameAreBothListed() throws Exception {
        host = new InstrumentHost(false);
        // A second instrument with the host's name and model but its own address is installed into
        // the app, so the scan sees two devices that share one name.
        new GasInstrument(InstrumentHost.NAME, "00:1B:2C:3D:4E:60", InstrumentHost.MODEL, InstrumentHost.FIRMWARE,
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, new RaeProtocol()).install(host.app);
        ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // Two seconds of run let the scan fill the result list before it is counted.
        InstrumentHost.run(2000);
        ListView found = screen.get().findViewById(R.id.scan_result_lv);
        assertEquals(2, found.getAdapter().getCount());
        // The controller is taken through pause, stop and destroy, so the activity's lifecycle
        // ends inside the test.
        screen.pause().stop().destroy();
    }
}
