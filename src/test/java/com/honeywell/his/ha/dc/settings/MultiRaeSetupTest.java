package com.honeywell.his.ha.dc.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import setupinstrument.SetupInstrument;

/**
 * J14 on the MultiRAE path: the edits are listed against the instrument's values, and writing
 * them sends only those and changes the instrument stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class MultiRaeSetupTest {

    private static SensorParamCommand params(MultiRaeSetupCommandManager task, int sensor) {
        return (SensorParamCommand) task.createItem(CommandCode.SENSOR_PARA_GET.getCmdIndex(), (byte) sensor);
    }

    @Test
    public void writingTheEditsChangesTheInstrument() {
        SetupInstrument instrument = SetupInstrument.multiRae();
        MultiRaeSetupCommandManager task = new MultiRaeSetupCommandManager(null);
        assertTrue(instrument.transfer(task, true));
        params(task, 2).setParam(1, 40f);
        ((LcdContrastSetting) task.findItemByCmd(CommandCode.LCD_CONTRAST_GET.getCmdIndex())).setContrast((byte) 20);

        List<CalParamItem> edits = new ArrayList<>();
        for (AbstractCalCommand c : task.collectEnabledItems()) {
            if (c.isChanged()) {
                edits.addAll(c.getChangedItems());
            }
        }
        assertEquals(2, edits.size());
        assertEquals("35", edits.get(0).getUnit());

        assertTrue(task.isFinished());
        assertTrue(instrument.transfer(task, false));
        assertFalse(task.isFinished());
        assertEquals(Arrays.asList("SENSOR_PARA_SET", "LCD_CONTRAST_SET"), instrument.sets());
        assertArrayEquals(new byte[]{20}, instrument.stored("LCD_CONTRAST_GET"));

        MultiRaeSetupCommandManager again = new MultiRaeSetupCommandManager(null);
        instrument.transfer(again, true);
        assertEquals(40f, params(again, 2).getParam(1), 0f);
    }
}
