/*
 * Drives UpgradeActivity with InstrumentHost taps and timed main-looper runs. Two tests go through
 * upgradeMicroRae: it serves an InstrumentFirmware over the instrument's RaeProtocol, writes an
 * update file into the firmware path, and taps upgrade and then confirm. One of those transfers
 * runs to the end, and in the other the link is lost half way. Another test reads the requests a
 * lam() protocol instrument received. The last test starts a cloud through CloudHost, logs in, and
 * switches the account's permission and the firmware's availability between two checks. The fields
 * are filled by the tests and released in tearDown.
 */
package com.honeywell.his.ha.dc.app.firmware.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.rtm.CloudHost;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.lib.ble.InstrumentHost;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.update.UpdatePaths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import bleinstrument.GasInstrument;
import bleinstrument.InstrumentFirmware;
import bleinstrument.RaccoonProtocol;
import bleinstrument.RaeProtocol;
import rtmcloud.CloudStandIn;
import setupinstrument.SetupInstrument;

/**
 * The firmware upgrade screen. On a MicroRAE the update file on the phone is newer than the
 * instrument's firmware; the upgrade sends it with progress and the instrument comes back running
 * it. On a BW Icon the cloud is asked first: a refused permission and a failed download end as the
 * screen's code says.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    /**
     * The same PGM_2600 value goes to both the served firmware and the update file. BW_ICON keys
     * both the cloud firmware entry and the name of the file that is fetched.
     */
    private static final int PGM_2600 = 0x05200000;
    private static final int BW_ICON = 0x08010000;

    /**
     * Each test assigns host and screen, because tearDown uses them without a null check. Only the
     * cloud test sets cloud, which is why tearDown checks it.
     */
    private InstrumentHost host;
    private InstrumentFirmware firmware;
    private CloudStandIn cloud;
    private ActivityController<UpgradeActivity> screen;

    @After
    public void tearDown() throws Exception {
        // the screen's page bridge leaves the app's event bus
        screen.pause().stop().destroy();
        host.close();
        if (cloud != null) {
            cloud.stop();
        }
    }

    /**
     * @param linkLossAt image bytes after which the instrument goes out of range, -1 for never
     */
    private UpgradeActivity upgradeMicroRae(int linkLossAt) throws Exception {
        // The firmware must be wired to the protocol before connect, and the file must be written
        // before the activity is built, so that the screen finds both on setup.
        host = new InstrumentHost(false);
        firmware = new InstrumentFirmware(host.instrument, PGM_2600, InstrumentHost.FIRMWARE);
        firmware.loseLinkAt(linkLossAt);
        firmware.serve((RaeProtocol) host.instrument.getProtocol());
        host.connect();
        File dir = new File(UpdatePaths.getFirmwarePath("MicroRAE"));
        dir.mkdirs();
        // The version arguments 1, 20 and 'A' give the "1.20A" asserted later. The image is 3000
        // bytes, so a link loss at 1500 falls half way through it.
        Files.write(new File(dir, "MicroRAE_V1.20A.rfp").toPath(),
                InstrumentFirmware.rfp(PGM_2600, 1, 20, 'A', new byte[3000]));
        screen = Robolectric.buildActivity(UpgradeActivity.class).setup();
        UpgradeActivity activity = screen.get();
        // The looper runs before the tap so the screen has finished its setup. The second tap
        // confirms the dialog that the upgrade button opens.
        InstrumentHost.run(500);
        InstrumentHost.tap(activity.findViewById(R.id.primary_upgrade));
        InstrumentHost.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnRight));
        return activity;
    }

    @Test
    public void newerFirmwareIsSentWithProgressAndRuns() throws Exception {
        UpgradeActivity activity = upgradeMicroRae(-1);
        TextView banner = activity.findViewById(R.id.bannerText);
        InstrumentHost.waitFor(banner::isShown);
        assertEquals(activity.getString(R.string.upgrade_message_success_for_manual_resume_ota), InstrumentHost.shown(banner).getText().toString());
        InstrumentHost.run(3000);
        // Searches every dialog shown, because the loading dialog may already be closed. Its
        // message must have reached the quoted file name followed by 100.00%.
        assertTrue(ShadowDialog.getShownDialogs().stream().map(d -> (TextView) d.findViewById(R.id.loadingMessage))
                .anyMatch(t -> t != null && t.getText().toString().equals("\"MicroRAE_V1.20A.rfp\" 100.00%")));
        assertEquals("1.20A", firmware.getVersion());
        // Reconnects so that the app's current device reads the firmware version the instrument
        // now runs.
        host.connect();
        assertEquals("1.20A", DeviceManager.getInstance(host.app).getCurrentDevice().getFirmwareVersion());
    }

    @Test
    public void linkLostHalfWayEndsInTheFailedBanner() throws Exception {
        UpgradeActivity activity = upgradeMicroRae(1500);
        InstrumentHost.run(8000);
        // The link is lost at 1500 of 3000 bytes, so the instrument keeps its old firmware
        // version.
        assertEquals(InstrumentHost.FIRMWARE, firmware.getVersion());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.messageBanner).getVisibility());
        TextView banner = InstrumentHost.shown(activity.findViewById(R.id.bannerText));
        assertEquals(activity.getString(R.string.upgrade_message_failed_for_manual_resume_ota), banner.getText().toString());
    }

    /** On a LAM the check reads the instrument's sub-modules: the count (index 0), then each one. */
    @Test
    public void aLamsSubModulesAreReadForTheCheck() throws Exception {
        host = new InstrumentHost(false, new GasInstrument("RigRat-LAM0001", "00:1B:2C:3D:4E:70", "RigRat", "2.0",
                "Contoso Safety Systems", new byte[]{0x19, 0x3A, 0x01, 0x0C}, SetupInstrument.lam().protocol()));
        host.connect();
        screen = Robolectric.buildActivity(UpgradeActivity.class).setup();
        InstrumentHost.run(3000);
        // Keeps the requests whose bytes 4 and 5 match the command's first two bytes and collects
        // byte 7 of each, which must be the indexes 0 and then 1.
        byte[] subModule = DeviceCommand.GET_SUB_MODULE_INFO.getCmdValue();
        assertEquals(Arrays.asList(0, 1), host.instrument.getRequests().stream()
                .filter(r -> r[4] == subModule[0] && r[5] == subModule[1]).map(r -> (int) r[7]).collect(Collectors.toList()));
        // the closing request is answered 1, not 2: the check still ends and the checking dialog goes
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.loadingMessage) != null));
    }

    @Test
    public void refusedPermissionAndFailedDownloadEndAsTheCodeSays() throws Exception {
        // The cloud must be running and logged in before connect, so that the check the screen
        // starts can reach it.
        cloud = CloudHost.start(RuntimeEnvironment.getApplication(), BW_ICON);
        host = new InstrumentHost(false, new GasInstrument("BW-Icon-RC0042", "00:1B:2C:3D:4E:60", "BW-Icon", "2.0.1",
                "Contoso Safety Systems", new byte[]{(byte) 0xC3, 0x26, 0x01, 0x05}, new RaccoonProtocol("BWIC-X", "RC0042", "2.0.1")));
        CloudHost.login(host.app, cloud);
        host.connect();

        // With the permission off, the error banner must show the refusal, and syncFirmware must
        // never be asked for.
        cloud.account("demo").deviceManagement = false;
        screen = Robolectric.buildActivity(UpgradeActivity.class).setup();
        View error = screen.get().findViewById(R.id.errorBanner);
        CloudHost.waitFor("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No permission to update firmware", ((TextView) InstrumentHost.shown(screen.get().findViewById(R.id.errorText))).getText().toString());
        assertFalse(cloud.actions.contains("syncFirmware"));

        // Once the permission is back and the firmware is marked unavailable, the test relies on
        // pause and resume to run the check again.
        cloud.account("demo").deviceManagement = true;
        cloud.firmware.get(BW_ICON).available = false;
        screen.pause().resume();
        // The int constant is joined in decimal into the file name the cloud records as fetched.
        CloudHost.waitFor("the download", () -> cloud.fetched.contains("fw_" + BW_ICON + ".bin"));
        InstrumentHost.run(1000);
        File[] downloaded = new File(UpdatePaths.getFirmwarePath("BWIcon")).listFiles();
        // listFiles returns null when the folder does not exist, so both a missing folder and an
        // empty one count as nothing saved.
        assertTrue(downloaded == null || downloaded.length == 0);
    }
}
