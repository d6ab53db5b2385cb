/*
 * Exports and imports a device configuration as JSON with a head object and a body array, for
 * devices whose deviceName passes DeviceType.isMicroRAE. matchesDevice checks that name and then
 * calls matchSensorIndices, which builds sensorIndexMap from file sensor indices to device sensor
 * indices. encodeBody writes one body entry per command. applyValues reads the body back: it finds
 * or creates each device command, translates values for four command types through convertValues,
 * and stores them with setOptions. encodeValues turns calibration lists and log masks into one 0/1
 * flag per sensor.
 */
package com.honeywell.his.ha.dc.c.history.view;

import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.instrument.command.CommandCode;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.configurator.BaseConfigurator;
import com.honeywell.his.ha.dc.c.j.settings.MonitorSetting;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings2.GlanceSequence;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorLogMask;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorMultiCalibration;
import com.honeywell.his.ha.dc.c.p.a.settings2.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroRaeConfigLoader extends BaseConfigurator {

    public MicroRaeConfigLoader(DeviceConfigController controller, BaseDevice device) {
        super(controller, device);
    }


    @Override
    protected boolean matchesDevice(JSONObject root) {
        // A missing or non-string deviceName raises JSONException, which leaves the result false.
        // The sensor mapping is built only on a match.
        boolean matched = false;
        try {
            matched = DeviceType.isMicroRAE(root.getString("deviceName"));
            if (matched) {
                matchSensorIndices();
            }
        } catch (JSONException e) {
        }
        return matched;
    }


    @Override
    protected String getDisplayUnit(SensorInfo sensor) {
        // Looks up the name of the unit that matches the sensor's display unit code.
        return MeasureUnit.fromValue(sensor.getFormat().getDispUnitCode()).getName();
    }


    @Override
    public String encodeBody(List<AbstractCalCommand> commandList) {
        // Built by string concatenation into {"head":{...},"body":[entry,...]}, with buildHeader's
        // text placed inside the head braces.
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"head\":{");
        builder.append(buildHeader());
        builder.append("}");

        builder.append(",");
        builder.append("\"body\":");

        builder.append("[");
        for (int i = 0; i < commandList.size(); i++) {
            AbstractCalCommand cmd = commandList.get(i);
            String[] options = getValues(cmd);
            // The setting is identified by the value of the command's write code.
            MonitorSetting monitorSetting = MonitorSetting.fromCmd(cmd.getWriteCommand().getCmdValue());
            // Sensor-specific settings send the first request byte as the sensor index, so byte
            // 0x02 gives 2. All other settings send -1.
            builder.append(buildEntry(monitorSetting.getName(),
                    monitorSetting.isSensorConfig() ? (int) cmd.getRequestBytes()[0] : -1, options,
                    monitorSetting.getDes(), monitorSetting.getCmd()));
            // Commas go only between entries, so an empty list yields "body":[].
            if (i != commandList.size() - 1) {
                builder.append(",");
            }
        }
        builder.append("]");
        builder.append("}");
        return builder.toString();
    }


    @Override
    protected boolean applyValues(JSONArray array) {
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                MonitorSetting monitorSetting = MonitorSetting.fromName(entry.getString("name"));
                // Names that resolve to null or UNKNOWN are skipped.
                if (monitorSetting != null && monitorSetting != MonitorSetting.UNKNOWN) {
                    int cmd = CommandCode.fromValue(monitorSetting.getCmd(), false).getCmdIndex();
                    AbstractCalCommand command = null;
                    if (monitorSetting.isSensorConfig()) {
                        int originIndex = entry.getInt("sensorIndex");
                        // An entry for a sensor that has no device counterpart is skipped. A
                        // mapped entry gets a fresh command, addressed to the device index cast to
                        // a byte.
                        if (sensorIndexMap.get(originIndex) == null) {
                            continue;
                        }
                        command = controller.getBleDevice().createItem(cmd,
                                sensorIndexMap.get(originIndex).byteValue());
                    } else {
                        // Device-wide settings reuse the device's existing command; a null result
                        // skips the entry.
                        command = controller.getBleDevice().findItemByCmd(cmd);
                    }
                    if (command != null) {
                        JSONArray values = entry.getJSONArray("value");
                        String[] options = new String[values.length()];
                        for (int j = 0; j < values.length(); j++) {
                            options[j] = values.getString(j);
                        }
                        // convertValues handles exactly the four types that skipsConversion
                        // excludes, so only those are translated here.
                        if (!skipsConversion(command)) {
                            options = convertValues(command, options);
                        }
                        // convertValues can return null, for example when the glance names do not
                        // match, and the command then keeps its current options.
                        if (options != null) {
                            command.setOptions(options);
                        }
                    }
                }
            }
            // Any JSONException stops the loop and returns false. Commands updated before the
            // failure keep their new options.
            return true;
        } catch (JSONException e) {
            return false;
        }
    }


    @Override
    protected boolean isDirectValue(AbstractCalCommand command) {
        // Multi-calibration and log-mask values are not treated as direct values; every other
        // command type is.
        return !(command instanceof SensorMultiCalibration || command instanceof SensorLogMask);
    }


    protected boolean skipsConversion(AbstractCalCommand command) {
        // True for every command except the four types convertValues translates.
        return !(command instanceof GlanceSequence || command instanceof SensorSummaryCommand
                || command instanceof SensorMultiCalibration || command instanceof SensorLogMask);
    }


    /**
     * Rewrites values read from the file into the device's terms, according to the command type.
     * Any other type returns null.
     */
    protected String[] convertValues(AbstractCalCommand command, String[] originValues) {
        String[] newValues = null;
        if (command instanceof GlanceSequence) {
            try {
                // File values are indices into the file's glanceInfo list and are translated by
                // name. For example, "2" names glanceInfo[2], and if the device lists that glance
                // name first the value becomes "0". A name the device lacks leaves its slot null.
                // A caught exception returns whatever has been filled by then, or null if the name
                // check had not yet passed.
                List<SettingItem> glances = controller.getBleDevice().getEntries();
                JSONArray glanceInfos = root.getJSONObject("head").getJSONArray("glanceInfo");
                if (matchesGlanceInfo(glances, glanceInfos)) {
                    newValues = new String[originValues.length];
                    for (int i = 0; i < originValues.length; i++) {
                        String originGlanceName = glanceInfos.getJSONObject(Integer.parseInt(originValues[i]))
                                .getString("glanceName");
                        for (int j = 0; j < glances.size(); j++) {
                            if (glances.get(j).getName().equals(originGlanceName)) {
                                newValues[i] = String.valueOf(j);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } else if (command instanceof SensorSummaryCommand) {
            // Loads and sorts the sensors first, because the loop below reads sensors and
            // sensorOrder.
            loadSensors();
            sortSensors();
            // The output has the input's length, and every slot starts at -1. Each mapped
            // non-physical sensor copies its file value into the slot at its device position in
            // sensorOrder. For example, map {3→5} with sensorOrder [2, 5] gives newValues[1] =
            // originValues[3].
            newValues = new String[originValues.length];
            for (int i = 0; i < originValues.length; i++) {
                newValues[i] = String.valueOf(-1);
            }
            for (Map.Entry<Integer, Integer> entry : sensorIndexMap.entrySet()) {
                Integer originIndex = entry.getKey();
                Integer realIndex = entry.getValue();
                SensorInfo sensor = sensors.get(realIndex);
                if (sensor != null && !GasSensorType.fromPRGValue(sensor.getId()).isPhysicalSensor()) {
                    newValues[sensorOrder.indexOf(realIndex)] = originValues[originIndex];
                }
            }
        } else if (command instanceof SensorMultiCalibration) {
            List<String> values = new ArrayList<>();
            // Position i is the file sensor index, and "0" means off. A device index of 3 becomes
            // "-3" when off and "3" when on. Unmapped positions are dropped, so the result can be
            // shorter than the input.
            for (int i = 0; i < originValues.length; i++) {
                if (sensorIndexMap.get(i) == null) {
                    continue;
                }
                Integer realIndex = sensorIndexMap.get(i);
                // Index 0 carries no sign, so its off/on state is written as MIN_VALUE/MAX_VALUE
                if (realIndex == 0) {
                    realIndex = originValues[i].equals("0") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                } else {
                    realIndex = originValues[i].equals("0") ? realIndex * -1 : realIndex;
                }
                values.add(String.valueOf(realIndex));
            }
            newValues = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                newValues[i] = values.get(i);
            }
        } else if (command instanceof SensorLogMask) {
            List<String> values = new ArrayList<>();
            // Emits pairs of device index and file value. For example, map {0→1} with values ["1"]
            // gives ["1", "1"].
            for (int i = 0; i < originValues.length; i++) {
                Integer realIndex = sensorIndexMap.get(i);
                if (realIndex != null) {
                    values.add(String.valueOf(realIndex));
                    values.add(originValues[i]);
                }
            }
            newValues = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                newValues[i] = values.get(i);
            }
        }
        return newValues;
    }


    @Override
    protected String[] encodeValues(AbstractCalCommand command, String[] values) {
        String[] newValues = null;
        // One entry per sensor, in the key order of sensors: "1" if that index appears in the
        // values, otherwise "0". For example, keys [0, 1, 2] with values ["2"] give ["0", "0",
        // "1"]. Any other command type returns null.
        if (command instanceof SensorMultiCalibration) {
            newValues = new String[sensors.size()];
            List<String> idList = Arrays.asList(values);
            int index = 0;
            for (Integer realIndex : sensors.keySet()) {
                newValues[index] = idList.contains(String.valueOf(realIndex)) ? "1" : "0";
                index++;
            }
        } else if (command instanceof SensorLogMask) {
            // Byte.parseByte accepts only -128 to 127 and throws NumberFormatException outside
            // that range.
            byte mask = Byte.parseByte(values[0]);
            newValues = new String[sensors.size()];
            int index = 0;
            // one bit of the mask per sensor index
            for (Integer realIndex : sensors.keySet()) {
                // The mask is widened to unsigned, shifted right by the sensor index, and its low
                // bit kept. For example, "5" (binary 101) with indices 0, 1 and 2 gives "1", "0",
                // "1". Indices of 8 or more always give "0".
                int unsignedMask = mask & 0xFF;
                unsignedMask >>>= realIndex;
                newValues[index] = String.valueOf(unsignedMask & 0x1);
                index++;
            }
        }
        return newValues;
    }


    // True only if every glance name stored in the file exists on the device.
    private boolean matchesGlanceInfo(List<SettingItem> glances, JSONArray glanceInfos) throws JSONException {
        // The device and the file must list the same number of glances. When both are empty the
        // loop never runs and the result is false.
        if (glances != null && glanceInfos != null && glances.size() == glanceInfos.length()) {
            for (int i = 0; i < glanceInfos.length(); i++) {
                JSONObject entry = glanceInfos.getJSONObject(i);
                for (int j = 0; j < glances.size(); j++) {
                    if (glances.get(j).getName().equals(entry.getString("glanceName"))) {
                        break;
                    }
                    // Reaching the last device entry without a match means the file name is
                    // absent.
                    if (j == glances.size() - 1) {
                        return false;
                    }
                }
                // Returns true only after the last file entry has matched.
                if (i == glanceInfos.length() - 1) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    protected String getLogDirectory() {
        // Logs go in a fixed subfolder under the base class's log root.
        return BaseConfigurator.LOG_ROOT + "/DeviceConfigurator/LogUtil/";
    }
}
