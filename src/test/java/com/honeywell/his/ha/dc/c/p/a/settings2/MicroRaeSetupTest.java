package com.honeywell.his.ha.dc.c.p.a.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.ota.UpgradeController;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import setupinstrument.SetupInstrument;

/** J13 on the MicroRAE path: the setup task reads the configuration and a value is edited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class MicroRaeSetupTest {

    @Test
    public void readsTheConfigurationAndEditsAValue() {
        BaseDevice microRae = new BaseDevice("MicroRAE") {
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
        microRae.setFirmwareVersion("1.20");
        MicroRAESetupCommandManager task = new MicroRAESetupCommandManager(microRae);
        assertTrue(SetupInstrument.microRae().transfer(task, true));

        SensorInfo h2s = task.getSensorReadings().get(3);
        assertEquals("H2S", h2s.getName());
        assertEquals("MC0003", h2s.getSN());
        SensorParaCommand params = (SensorParaCommand) task.createItem(CommandCode.SENSOR_PARA_GET.getCmdIndex(), (byte) 3);
        assertEquals(10f, params.getParams2().get(1), 0f);
        assertFalse(task.isFinished());

        params.setParam(1, 12f);
        assertTrue(task.isFinished());
    }
}
