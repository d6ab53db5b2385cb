package com.honeywell.his.ha.dc.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.device.command.ConfigTaskBase;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.sensor.model.SensorState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import setupinstrument.SetupInstrument;

/**
 * J13/J14 on the MultiRAE path (the other families share it): the setup task reads the
 * configuration from the instrument stand-in, a value is edited, and writing the edits changes the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class MultiRaeSetupTest {

    private final SetupInstrument instrument = SetupInstrument.multiRae();

    /** Drives the exchange as DeviceConfigController.onData does, frame by frame. */
    private MultiRaeSetupCommandManager transfer(MultiRaeSetupCommandManager task, boolean read) {
        if (read) {
            task.beginGetPhase();
        } else {
            task.beginSetPhase();
        }
        AbstractCalCommand command = task.findCurrentItem();
        byte[] frame = command.buildFrame(true).getSendCmd();
        for (int n = 0; n < 1000; n++) {
            SensorState state = task.parseResponse(instrument.answer(frame));
            assertTrue(state.toString(), state == SensorState.GET_SUCCESS || state == SensorState.SET_SUCCESS
                    || state == SensorState.GETTING || state == SensorState.SETTING);
            command = task.findCurrentItem();
            if (command == null) {
                task.stopConfiguration();
                return task;
            }
            frame = command.buildFrame(task.getCount() == 0).getSendCmd();
        }
        throw new AssertionError("no end");
    }

    private static SensorParamCommand params(ConfigTaskBase task, int sensor) {
        return (SensorParamCommand) task.createItem(CommandCode.SENSOR_PARA_GET.getCmdIndex(), (byte) sensor);
    }

    @Test
    public void readsTheConfigurationAndEditsAValue() {
        MultiRaeSetupCommandManager task = transfer(new MultiRaeSetupCommandManager(null), true);

        SensorInfo co = task.getSensorReadings().get(2);
        assertEquals("CO", co.getName());
        assertEquals("MR0002", co.getSN());
        assertEquals(35f, params(task, 2).getParam(1), 0f);
        assertFalse(task.isFinished());

        params(task, 2).setParam(1, 40f);
        assertTrue(task.isFinished());
    }

    @Test
    public void writingTheEditsChangesTheInstrument() {
        MultiRaeSetupCommandManager task = transfer(new MultiRaeSetupCommandManager(null), true);
        params(task, 2).setParam(1, 40f);
        LcdContrastSetting contrast = (LcdContrastSetting) task.findItemByCmd(CommandCode.LCD_CONTRAST_GET.getCmdIndex());
        contrast.setContrast((byte) 20);

        List<CalParamItem> edits = new ArrayList<>();
        for (AbstractCalCommand c : task.collectEnabledItems()) {
            if (c != null && c.isChanged()) {
                edits.addAll(c.getChangedItems());
            }
        }
        assertEquals(2, edits.size());

        transfer(task, false);
        assertFalse(task.isFinished());
        assertEquals(Arrays.asList("SENSOR_PARA_SET", "LCD_CONTRAST_SET"), instrument.sets());
        assertArrayEquals(new byte[]{20}, instrument.stored("LCD_CONTRAST_GET"));

        MultiRaeSetupCommandManager again = transfer(new MultiRaeSetupCommandManager(null), true);
        assertEquals(40f, params(again, 2).getParam(1), 0f);
    }
}
