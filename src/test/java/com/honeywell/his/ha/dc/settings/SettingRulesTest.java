/*
 * Checks the setting commands' edit rules against SetupInstrument.multiRae(), which answers each
 * frame a command builds. A read builds buildFrame(true) and parses the instrument's answer; a
 * write calls a setter and then builds buildFrame(false). A later read shows what the instrument
 * kept. The tests cover change lists with their revert, values the commands refuse, and values
 * written and read back.
 */
package com.honeywell.his.ha.dc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.honeywell.his.device.command.CalParamItem;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import setupinstrument.SetupInstrument;

/** The rules a setup edit rests on: change tracking against the device's value, and refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MCSApplication.class)
public class SettingRulesTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts from its own instrument.
     */
    private final SetupInstrument instrument = SetupInstrument.multiRae();

    /** The CO sensor's parameters (span, low, high, over-range) as read from the stand-in. */
    private SensorParamCommand readCoParams() {
        SensorInfo co = new SensorInfo();
        co.setIndex(2);
        co.getFormat().setDataLen(2);
        co.getFormat().setParamMask((short) 0x17);
        SensorParamCommand command = new SensorParamCommand(co);
        // The get request must be built before the frame, which the instrument then answers.
        command.buildGetRequest();
        command.parseResponse(instrument.answer(command.buildFrame(true).getSendCmd()));
        return command;
    }

    @Test
    public void anEditIsListedAgainstTheDeviceValueAndCanBeTakenBack() {
        SensorParamCommand command = readCoParams();
        // Low is addressed by its SensorReadingType bit, not by its place in the list.
        command.setParam(SensorReadingType.Low.getBit(), 40f);
        assertTrue(command.isChanged());

        List<CalParamItem> items = command.getChangedItems();
        assertEquals(1, items.size());
        // The changed item carries the new value in getValue and the device's value, 35, in
        // getUnit.
        assertEquals("40", items.get(0).getValue());
        assertEquals("35", items.get(0).getUnit());

        // Reverting item 0 restores the device's value, so nothing is left as changed.
        command.revertItem(0);
        assertFalse(command.isChanged());
        assertEquals(35f, command.getParam(SensorReadingType.Low.getBit()), 0f);
    }

    @Test
    public void aWifiSecurityModeEditIsListedAndCanBeTakenBack() {
        // Gives the instrument a zeroed 153-byte answer for the Wi-Fi read.
        instrument.put("WIFI_CFG_GET", null, new byte[153]);
        WifiSecurityConfig config = new WifiSecurityConfig();
        config.parseResponse(instrument.answer(config.buildFrame(true).getSendCmd()));
        // Set through the mode's device value; the change list shows its display name.
        config.setSecurityMode(WifiSecurityConfig.SecurityMode.WPA2_personal.getDeviceValue());
        assertEquals("WPA2 personal", config.getChangedItems().get(0).getValue());
        config.revertItem(0);
        assertFalse(config.isChanged());
    }

    @Test
    public void valuesOutsideWhatTheCommandTakesAreRefused() {
        // the over-range is the sensor's, not the user's: an import cannot change it
        SensorParamCommand command = readCoParams();
        // Five options: low takes 40, while over-range keeps its 500 even though 900 is offered.
        command.setOptions(new String[]{"23", "100", "40", "200", "900"});
        assertEquals(40f, command.getParam(SensorReadingType.Low.getBit()), 0f);
        assertEquals(500f, command.getParam(SensorReadingType.OverRange.getBit()), 0f);

        // the contrast is one signed byte
        LcdContrastSetting contrast = new LcdContrastSetting();
        contrast.parseResponse(instrument.answer(contrast.buildFrame(true).getSendCmd()));
        // 200 does not fit a signed byte, whose range is -128 to 127, so it is refused; the
        // contrast stays 12 and unchanged.
        contrast.setOptions(new String[]{"200"});
        assertEquals(12, contrast.getContrast());
        assertFalse(contrast.isChanged());
    }

    @Test
    public void aCustomGasHighAlarmIsReadBackAsWritten() {
        GasConfigCommand command = new GasConfigCommand((byte) 0);
        command.parseResponse(instrument.answer(command.buildFrame(true).getSendCmd()));
        command.setHighAlarm(100);
        // The write goes back through the same command; a new command then reads the value fresh.
        command.parseResponse(instrument.answer(command.buildFrame(false).getSendCmd()));

        GasConfigCommand again = new GasConfigCommand((byte) 0);
        again.parseResponse(instrument.answer(again.buildFrame(true).getSendCmd()));
        assertEquals(100, again.getGasConfig().getHighAlarm());
    }

    @Test
    public void aUserNameShorterThanEightCharactersIsWritten() {
        com.honeywell.his.ha.dc.c.p.a.settings2.SiteUserCommand command = new com.honeywell.his.ha.dc.c.p.a.settings2.SiteUserCommand();
        command.parseResponse(instrument.answer(command.buildFrame(true).getSendCmd()));
        // "ANN" is three characters, shorter than eight.
        command.setUserName("ANN");
        command.parseResponse(instrument.answer(command.buildFrame(false).getSendCmd()));
        command.parseResponse(instrument.answer(command.buildFrame(true).getSendCmd()));
        // The read returns the name exactly, with no padding.
        assertEquals("ANN", command.getUserName());
        // The second option stays "USER0001" after the name write.
        assertEquals("USER0001", command.getOptions()[1]);
    }
}
