/*
 * Translates an AreaRAE device's settings to and from the shared JSON export format by supplying
 * the device-specific hooks that BaseConfigurator calls. On export, encodeBody wraps the base
 * header and one entry per command. For calibration and log-map commands, encodeValues first turns
 * the options into one flag per sensor. On import, matchesDevice checks the model name and fills
 * sensorIndexMap from the file's sensorSummary. applyValues then finds or creates each named
 * command, and for five command types convertValues remaps file positions onto the current
 * device's sensors and glances, reading the parsed file held in root.
 */
package com.honeywell.his.ha.dc.configurator;

import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.c.j.settings.ConfigItem;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.command2.CommandType;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.GlanceSequenceCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.LanguageIndexSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.LanguageListSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SensorLogMapSetting;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SensorMultiCalibrationCommand;
import com.honeywell.his.ha.dc.c.p.a.settings.DeviceSettings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaRaeConfigurator extends BaseConfigurator {
    public AreaRaeConfigurator(DeviceConfigController controller, BaseDevice device){
        super(controller,  device);
    }

    /**
     * True only when both lists are non-null, equally long, and every glanceName in the file
     * occurs among the device glances. Matching is by presence, so duplicate names can pass
     * without a one-to-one pairing. Two empty lists return false, because the loop body holds the
     * only true return and never runs.
     */
    private boolean hasMatchingGlances(List<SettingItem> glances, JSONArray glanceInfo) throws JSONException {
        if ( glances == null || glanceInfo == null || glances.size() != glanceInfo.length()) return false;

        for (int i = 0; i < glanceInfo.length(); i++) {
            JSONObject g = glanceInfo.getJSONObject(i);

            for (int k = 0; k < glances.size(); k++) {
                if (glances.get(k).getName().equals(g.getString("glanceName"))) {
                    break;
                }

                // Reached only when the inner loop ends without a break, meaning this file glance
                // has no device counterpart.
                if (k == glances.size() - 1) {
                    return false;
                }
            }

            //All glance name got valid matching, so this glanceInfo is aligned with the real glances
            if (i == glanceInfo.length() - 1) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isDirectValue(AbstractCalCommand cmd) {
        // Only these two command types store options in a different shape from the export, so
        // encodeValues handles them and every other command is written as is.
        return !(cmd instanceof SensorMultiCalibrationCommand || cmd instanceof SensorLogMapSetting);
    }

    @Override
    protected String getDisplayUnit(SensorInfo sensor) {
        // Maps the sensor's numeric display-unit code to a unit name for the exported
        // sensorSummary.
        return Unit2.fromValue(sensor.getFormat().getDispUnitCode()).getName();
    }

    @Override
    protected String[] encodeValues(AbstractCalCommand cmd, String[] options) {
        String[] vs = null;

        // Emits one flag per sensor in ascending key order, "1" when that sensor's key appears in
        // options. Example: sensor keys {0,2,3} with options ["2"] give ["0","1","0"].
        if (cmd instanceof SensorMultiCalibrationCommand) {
            vs = new String[sensors.size()];
            List<String> o = Arrays.asList(options);
            int k = 0;

            for (int index : sensors.keySet()) {
                vs[k++] = o.contains(String.valueOf(index))?"1":"0";
            }
        } else if (cmd instanceof SensorLogMapSetting) {
            // options[0] holds a bit mask, and bit n of its low byte is the flag for sensor key n.
            // Example: mask 5 (binary 101) with keys {0,1,2} gives ["1","0","1"].
            short mask = Short.parseShort(options[0]);
            vs = new String[sensors.size()];
            int index = 0;

            for (int key : sensors.keySet()) {
                int value = ((mask & 0xFF) >>> key) & 0x1;
                vs[index++] = String.valueOf(value);
            }
        }

        // Stays null for any other command type; getValues only calls this when isDirectValue is
        // false.
        return vs;
    }

    @Override
    protected boolean matchesDevice(JSONObject deviceInfo) {
        boolean matches = false;

        try {
            // A missing deviceName throws JSONException, which is swallowed here, so importConfig
            // reports the file as a different device type.
            matches = DeviceType.isAreaRAE(deviceInfo.getString("deviceName"));

            if (matches) {
                // Must run here, before applyValues, because sensor-specific entries are resolved
                // through sensorIndexMap.
                matchSensorIndices();
            }
        } catch (JSONException e) {
        }

        return matches;
    }

    @Override
    public String encodeBody(List<AbstractCalCommand> cmds) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"head\":{");
        sb.append(buildHeader());
        sb.append("}");
        sb.append(",");
        sb.append("\"body\":");
        sb.append("[");

        // Each entry's name comes from the ConfigItem matching the write command's value. Sensor
        // configs pass the first request byte as the sensor key; other settings pass -1 so
        // buildEntry omits sensorIndex.
        for (int i = 0; i < cmds.size(); i++) {
            AbstractCalCommand cmd = cmds.get(i);
            String[] options = getValues(cmd);
            ConfigItem item = ConfigItem.fromCmd(cmd.getWriteCommand().getCmdValue());
            sb.append(buildEntry(item.getName(), item.isSensorConfig()?cmd.getRequestBytes()[0]:-1, options, item.getDes(), item.getCmd()));

            // Comma only between entries so the array stays valid JSON.
            if (i != cmds.size() - 1) {
                sb.append(",");
            }
        }

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Applies each body entry to the connected device in order and returns false on the first
     * JSONException, leaving entries applied before it in place. Unknown names, unmatched sensor
     * positions and commands the device lacks are skipped without failing.
     */
    @Override
    protected boolean applyValues(JSONArray entries) {
        boolean success = true;

        try {
            for (int i = 0; i < entries.length(); i++) {
                AbstractCalCommand cmd = null;
                JSONObject entry = entries.getJSONObject(i);
                ConfigItem item = ConfigItem.fromName(entry.getString("name"));

                if (item != null && item != ConfigItem.UNKNOWN) {
                    // The entry name resolves via ConfigItem to a command value, then to the index
                    // the device uses to look commands up.
                    int cmdValue = CommandType.fromValue(item.getCmd(), false).getCmdIndex();

                    if (item.isSensorConfig()) {
                        // The file's sensorIndex is the sensor's position in sorted order, which
                        // equals its position in the exported sensorSummary, so sensorIndexMap
                        // turns it into this device's sensor key.
                        int sensorIndex = entry.getInt("sensorIndex");

                        if (sensorIndexMap.get(sensorIndex) != null) {
                            cmd = controller.getBleDevice().createItem(cmdValue, sensorIndexMap.get(sensorIndex).byteValue());
                        } else {
                            continue;
                        }
                    } else {
                        cmd = controller.getBleDevice().findItemByCmd(cmdValue);
                    }

                    if (cmd != null) {
                        JSONArray values = entry.getJSONArray("value");
                        String[] options = new String[values.length()];

                        for (int j = 0; j < values.length(); j++) {
                            options[j] = values.getString(j);
                        }

                        // Converted values may be null, in which case the command keeps its
                        // current options.
                        if (!canApplyDirectly(cmd)) {
                            options = convertValues(cmd, options);
                        }

                        if (options != null) {
                            cmd.setOptions(options);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            success = false;
        }

        return success;
    }

    // Returns true when imported values can be applied as they are
    protected boolean canApplyDirectly(AbstractCalCommand cmd) {
        // These five types carry sensor positions, glance positions or language codes whose
        // meaning depends on the device, so convertValues must remap them.
        return !(cmd instanceof LanguageIndexSetting || cmd instanceof GlanceSequenceCommand ||
                cmd instanceof SensorSummaryCommand || cmd instanceof SensorMultiCalibrationCommand
                || cmd instanceof SensorLogMapSetting);
    }

    //Convert values to right sequences based on current configuration
    protected String[] convertValues(AbstractCalCommand cmd, String[] values) {
        String[] newValues = null;

        if (cmd instanceof LanguageIndexSetting) {
            LanguageListSetting s = (LanguageListSetting) controller.getBleDevice().findItemByCmd(CommandType.LANGUAGE_LIST_GET.getCmdIndex());
            // The language index is applied only if the device's language list contains it;
            // otherwise null leaves the setting unchanged.
            return s.containsLanguage(Byte.parseByte(values[0])) ? values : null;
        } else if (cmd instanceof GlanceSequenceCommand) {
            try {
                List<SettingItem> glances = controller.getBleDevice().getEntries();
                // Values are positions in the file's glanceInfo array, and each becomes the index
                // of the same-named glance on the device. Example: file glances [A,B], device
                // glances [B,A] and values ["1","0"] give ["0","1"]. Any exception is swallowed,
                // leaving null or a partly filled array.
                JSONArray glanceInfo = root.getJSONObject("head").getJSONArray("glanceInfo");

                if (hasMatchingGlances(glances, glanceInfo)){
                    newValues = new String[values.length];

                    for (int i = 0; i < values.length; i++) {
                        JSONObject e = glanceInfo.getJSONObject(Integer.parseInt(values[i]));
                        String glanceName = e.getString("glanceName");

                        for (int k = 0; k < glances.size(); k++) {
                            if (glances.get(k).getName().equals(glanceName)) {
                                //Map the position in the imported file to the device's current glance index
                                newValues[i] = String.valueOf(k);
                                break;
                            }
                        }
                    }
                }
            } catch(Exception e) {}
        } else if (cmd instanceof SensorSummaryCommand) {
            // Reloads and sorts sensors because the result follows sensorOrder. Slots default to
            // -1, and each file position mapped to a non-physical device sensor copies its value
            // into that sensor's slot. Example: sensorIndexMap {0→3}, sensorOrder [1,3] and values
            // ["7","8"] give ["-1","7"] when sensor 3 is not physical. Out-of-range slots are
            // skipped by the catch.
            loadSensors();
            sortSensors();
            newValues = new String[values.length];

            for (int i = 0; i < newValues.length; i++) {
                newValues[i] = String.valueOf(-1);
            }
            //Fill new values in the sensor index order
            for (Integer pos:sensorIndexMap.keySet()) {
                SensorInfo sensor = sensors.get(sensorIndexMap.get(pos));

                if (sensor != null && !GasSensor.fromPRGValue(sensor.getId()).isPhysicalSensor()) {
                    try {
                        newValues[sensorOrder.indexOf(sensorIndexMap.get(pos))] = values[pos];
                    } catch (Exception e) {}
                }
            }
        } else if (cmd instanceof SensorMultiCalibrationCommand) {
            List<String> vs = new ArrayList<>();

            for (int i = 0; i < values.length; i++) {
                if (sensorIndexMap.get(i) != null) {
                    Integer index = sensorIndexMap.get(i);

                    // The device sensor key carries the flag as its sign, negative when the value
                    // is "0". Key 0 has no sign, so it uses MIN_VALUE or MAX_VALUE instead.
                    // Example: sensorIndexMap {0→0,1→2} with values ["0","1"] gives MIN_VALUE then
                    // "2".
                    if (index == 0) {
                        index = values[i].equals("0") ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                    } else {
                        index = values[i].equals("0") ? -1 * index : index;
                    }

                    vs.add(String.valueOf(index));
                }
            }

            newValues = new String[vs.size()];

            for (int i = 0; i < vs.size(); i++) {
                newValues[i] = vs.get(i);
            }
        } else if (cmd instanceof SensorLogMapSetting) {
            List<String> vs = new ArrayList<>();

            // Produces flat pairs of device sensor key then value, skipping unmatched positions.
            // Example: sensorIndexMap {0→1,2→4} with values ["1","0","1"] gives ["1","1","4","1"].
            for (int i = 0; i < values.length; i++) {
                Integer index = sensorIndexMap.get(i);

                if (index != null) {
                    vs.add(String.valueOf(index));
                    vs.add(values[i]);
                }
            }

            newValues = new String[vs.size()];

            for (int i = 0; i < vs.size(); i++) {
                newValues[i] = vs.get(i);
            }
        }

        return newValues;
    }

    @Override
    protected String getLogDirectory() {
        // Exported files are written to, and emailed from, this folder under the storage root.
        return LOG_ROOT + "/DeviceConfigurator/LogUtil/";
    }
}
