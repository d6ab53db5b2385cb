/*
 * Checks the forget action on DeviceActionActivity. A host built with false pairs its instrument
 * through DeviceListActivity. Tapping the info view of the first paired row starts an Intent, and
 * that Intent is used to build DeviceActionActivity. After its action layout is tapped and a
 * second of InstrumentHost.run, the bond must be BOND_NONE, PairedDeviceDao must hold no rows, the
 * link must be down and the screen must be finishing. The host field is assigned by the test and
 * closed after it.
 */
package com.honeywell.his.ha.dc.app.devicelist.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.database.PairedDeviceDao;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceActionActivityTest {
    private InstrumentHost host;

    @After
    public void close() throws Exception {
        host.close();
    }

    @Test
    public void forgettingThePairedInstrumentUnbondsForgetsAndDisconnectsIt() throws Exception {
        host = new InstrumentHost(false);
        DeviceListActivity list = host.pairFromDeviceList().get();
        assertTrue(host.instrument.isConnected());

        ListView paired = list.findViewById(R.id.device_list);
        InstrumentHost.tap(paired.getChildAt(0).findViewById(R.id.theinfo));
        // The list screen does not launch the Intent its row started; it is taken from the shadow
        // and given to buildActivity, so DeviceActionActivity receives the same extras the row put
        // in it.
        Intent action = shadowOf(list).getNextStartedActivity();
        DeviceActionActivity screen = Robolectric.buildActivity(DeviceActionActivity.class, action).setup().get();
        InstrumentHost.tap(screen.findViewById(R.id.action_layout));
        // The forget steps run after the tap, so the assertions below hold only once this second
        // of run has passed.
        InstrumentHost.run(1000);

        assertEquals(BluetoothDevice.BOND_NONE, host.instrument.getDevice().getBondState());
        assertTrue(new PairedDeviceDao(host.app).getAll().isEmpty());
        assertFalse(host.instrument.isConnected());
        assertTrue(screen.isFinishing());
    }
}
