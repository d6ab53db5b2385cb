/*
 * Drives one BLE tool session against a simulated module: scan, tap the listed device to connect
 * and read it, tap it again to reach the upgrade screen, then start the upgrade. The test keeps a
 * reference to the module's firmware object so it can check the version the upgrade left on it,
 * next to the label the screen shows.
 */
package com.honeywell.his.ha.dc.app.bletool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bleinstrument.GasInstrument;
import bleinstrument.ModuleFirmware;
import bleinstrument.RaeProtocol;

/**
 * The BLE tool finds a module, connects and reads it; the module takes the bundled image
 * whose header names its id.
 */
@RunWith(RobolectricTestRunner.class)
public class BleToolTest {
    private InstrumentHost host;

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void scanConnectReadAndUpgradeTheModule() throws Exception {
        // The four id bytes come back as upper-case hex, so C2 20 00 00 gives the "C2200000"
        // checked after connecting.
        GasInstrument module = new GasInstrument("BW-Connect-0042", "00:1B:2C:3D:4E:70", "RMBLEB", "1.04",
                "Contoso Safety Systems", new byte[]{(byte) 0xC2, 0x20, 0x00, 0x00}, new RaeProtocol());
        ModuleFirmware firmware = new ModuleFirmware("1.04");
        module.setModuleFirmware(firmware);
        host = new InstrumentHost(false, module);

        BleToolActivity tool = Robolectric.buildActivity(BleToolActivity.class).setup().get();
        InstrumentHost.run(3000);
        ListView list = tool.findViewById(R.id.deviceList);
        InstrumentHost.tap(list.getChildAt(0));
        // The long run leaves time for the connection and for the reads that fill in the selected
        // device.
        InstrumentHost.run(30000);
        BleToolDevice device = BleDeviceManager.getInstance().getSelectedDevice();
        assertTrue(device.isConnect());
        assertEquals("C2200000", device.getBleModuleId());
        assertEquals("1.04", device.getBleVersion());

        InstrumentHost.tap(list.getChildAt(0));
        // Robolectric records the intent of a started activity instead of opening it, so the
        // upgrade screen is built from that intent by hand.
        Intent next = shadowOf(tool).getNextStartedActivity();
        BleFirmWareUpgradeActivity upgrade = Robolectric.buildActivity(BleFirmWareUpgradeActivity.class, next).setup().get();
        TextView version = InstrumentHost.shown(upgrade.findViewById(R.id.firm_bleDeviceVersion));
        assertEquals(upgrade.getString(R.string.current_version, "1.04"), version.getText().toString());
        Button start = upgrade.findViewById(R.id.btnUpgrade);
        InstrumentHost.tap(start);
        InstrumentHost.run(60000);
        // Once the upgrade finishes, both the module's firmware and the screen's label must show
        // the new version.
        assertEquals("2.00C", firmware.getVersion());
        assertEquals(upgrade.getString(R.string.current_version, "2.00C"), version.getText().toString());
    }
}
