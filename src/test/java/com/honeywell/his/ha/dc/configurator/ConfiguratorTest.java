package com.honeywell.his.ha.dc.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.settings.LcdContrastSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import setupinstrument.SetupInstrument;

/** The .dcc round trip: a configuration exported to a file and imported back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class ConfiguratorTest {

    @Test
    public void anImportedDccFileBringsBackTheExportedValues() {
        Application app = RuntimeEnvironment.getApplication();
        // Anonymous device that stubs out the parts the round trip does not use: it has no upgrade
        // manager, product id 0 and no chart support.
        BaseDevice multiRae = new BaseDevice("MultiRAE Lite-D01") {
            @Override
            protected UpgradeController buildUpgradeManager() {
                return null;
            }

            @Override
            public int getProductId() {
                return 0;
            }

            @Override
            public boolean supportChart() {
                return false;
            }
        };
        // Registers the scripted instrument's direct link under the device's model name, so the
        // controller below reaches it instead of a real Bluetooth link.
        DeviceManager.getInstance(app).getControllers().put(multiRae.getModelName(), SetupInstrument.multiRae().directLink(multiRae));
        DeviceConfigController controller = new DeviceConfigController(app, multiRae);
        controller.startDownloadConfiguration(null);
        // The download completes through posts to the main looper, so the looper is drained before
        // anything is exported.
        shadowOf(Looper.getMainLooper()).idle();

        controller.exportToFile("multirae.dcc", false);
        File dcc = new File(BaseConfigurator.LOG_ROOT + "/DeviceConfigurator/LogUtil/multirae.dcc");
        assertTrue(dcc.exists());

        LcdContrastSetting contrast = (LcdContrastSetting) controller.getBleDevice().findItemByCmd(CommandCode.LCD_CONTRAST_GET.getCmdIndex());
        // The local edit to 20 has to differ from the downloaded value; the change flag proves it
        // was recorded as an unsaved change.
        contrast.setContrast((byte) 20);
        assertTrue(controller.getBleDevice().hasChanges());
        // Importing restores 12, the downloaded value held in the exported file, and leaves the
        // device with no pending changes.
        controller.importConfig(Uri.fromFile(dcc));
        assertEquals(12, contrast.getContrast());
        assertFalse(controller.getBleDevice().hasChanges());
    }
}
