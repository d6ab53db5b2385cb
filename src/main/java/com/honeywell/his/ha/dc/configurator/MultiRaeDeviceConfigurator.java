/*
 * Applies a saved configuration file to a connected MultiRAE device, and serialises the device's
 * settings back into that format. matchesDevice accepts the file by device name and fills
 * sensorIndexMap, which applyValues needs to place each sensor setting at the device's sensor
 * position. applyValues maps every named entry to a command and stores its values, sending the
 * types that isRawValue excludes through convertValues first. Glance sequences are translated by
 * glance name, using the glance list in the file's head and the device's own entries, so an order
 * survives differing positions. encodeBody writes a head and body JSON document from each
 * command's values.
 */
package com.honeywell.his.ha.dc.configurator;

import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.c.j.settings.MultiRaeSetting;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.c.device.model.CommandCode;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.settings.GlanceSeqSetting;
import com.honeywell.his.ha.dc.settings.LanguageIndexCommand;
import com.honeywell.his.ha.dc.settings.LanguageListCommand;
import com.honeywell.his.ha.dc.settings.MultiCalibrationSetting;
import com.honeywell.his.ha.dc.settings.SensorLogMapSetting;
import com.honeywell.his.ha.dc.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiRaeDeviceConfigurator extends BaseConfigurator {
    public MultiRaeDeviceConfigurator(DeviceConfigController controller, BaseDevice device) {
        super(controller, device);
    }

    @Override
    protected String getLogDirectory() {
        return LOG_ROOT + "/DeviceConfigurator/LogUtil/";
    }

    /**
     * Returns the name of the Unit2 entry for the sensor's display unit code.
     */
    @Override
    protected String getDisplayUnit(SensorInfo sc) {
        return Unit2.fromValue(sc.getFormat().getDispUnitCode()).getName();
    }

    /**
     * A MultiRAE name match also builds sensorIndexMap for applyValues. A missing deviceName ends
     * in false through the swallowed JSONException.
     */
    @Override
    protected boolean matchesDevice(JSONObject deviceInfo) {
        try {
            if (DeviceType.isMultiRAE(deviceInfo.getString("deviceName"))) {
                matchSensorIndices();
                return true;
            }
        } catch (JSONException ignored) {
        }

        return false;
    }

    // true when every glance name in the file is also present on the device
    private boolean matchesGlanceNames(List<SettingItem> settingItems, JSONArray glanceInfos) throws JSONException {
        // Null lists or lists of different sizes fail at once. Two empty lists also give false,
        // because the only true return sits inside the outer loop.
        if (settingItems == null || glanceInfos == null || settingItems.size() != glanceInfos.length()) {
            return false;
        }
        for (int i = 0; i < glanceInfos.length(); i++) {
            JSONObject glanceInfo = glanceInfos.getJSONObject(i);
            String glanceName = glanceInfo.getString("glanceName");
            for (int j = 0; j < settingItems.size(); j++) {
                if (settingItems.get(j).getName().equals(glanceName)) {
                    break;
                }
                // Reaching the last device item without a name match means this file glance is
                // absent from the device.
                if (j == settingItems.size() - 1) {
                    return false;
                }
            }

            // The true return is reached only after the last file glance has found a match.
            if (i == glanceInfos.length() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first JSONException and returns false, with earlier entries already applied to
     * their commands. Unknown names, sensor entries unmatched on this device, and commands the
     * device lacks are skipped.
     */
    @Override
    protected boolean applyValues(JSONArray jsonValues) {
        try {
            for (int i = 0; i < jsonValues.length(); i++) {
                JSONObject eachValue = jsonValues.getJSONObject(i);

                MultiRaeSetting setting = MultiRaeSetting.fromName(eachValue.getString("name"));
                if (setting == null || setting == MultiRaeSetting.UNKNOWN) {
                    continue;
                }
                AbstractCalCommand cmd;
                int id = CommandCode.fromValue(setting.getCmd(), false).getCmdIndex();
                // A sensor setting gets a new command addressed to the matched sensor position;
                // any other setting reuses the device's command for the id.
                if (setting.isSensorConfig()) {
                    int sensorIndex = eachValue.getInt("sensorIndex");
                    Integer matchedSensorIndex = sensorIndexMap.get(sensorIndex);
                    if (matchedSensorIndex == null) {
                        continue;
                    }
                    cmd = controller.getBleDevice().createItem(id, matchedSensorIndex.byteValue());
                } else {
                    cmd = controller.getBleDevice().findItemByCmd(id);
                }

                if (cmd == null) {
                    continue;
                }
                JSONArray jsonValue = eachValue.getJSONArray("value");
                String[] value = new String[jsonValue.length()];
                for (int j = 0; j < jsonValue.length(); j++) {
                    value[j] = jsonValue.getString(j);
                }
                // Only the types listed in isRawValue are converted. A null result leaves the
                // command's options as they were.
                if (!isRawValue(cmd)) {
                    value = convertValues(cmd, value);
                }
                if (value != null) {
                    cmd.setOptions(value);
                }
            }
            return true;
        } catch (JSONException ignored) {
        }

        return false;
    }

    /**
     * Returns false only for the calibration list and log mask types, which are the two types that
     * encodeValues translates.
     */
    @Override
    protected boolean isDirectValue(AbstractCalCommand cmd) {
        return !(cmd instanceof MultiCalibrationSetting
                || cmd instanceof SensorLogMapSetting);
    }

    /**
     * For the calibration list, each sensor key becomes "1" if its id appears among the options,
     * so options ["0","2"] over keys 0, 1 and 2 give ["1","0","1"]. Other types return null.
     */
    @Override
    protected String[] encodeValues(AbstractCalCommand cmd, String[] options) {
        String[] value = null;
        if (cmd instanceof MultiCalibrationSetting) {
            value = new String[sensors.size()];
            int i = 0;
            List valueList = Arrays.asList(options);
            for (Integer sensorId : sensors.keySet()) {
                value[i++] = valueList.contains(String.valueOf(sensorId)) ? "1" : "0";
            }
        } else if (cmd instanceof SensorLogMapSetting) {
            // one bit of the mask per sensor
            byte mask = Byte.parseByte(options[0]);
            // Bit n of the mask belongs to sensor key n, so mask 6 (binary 110) over keys 0, 1 and
            // 2 gives ["0","1","1"]. The & 0xff keeps a negative byte from sign-extending.
            value = new String[sensors.size()];
            int i = 0;
            for (Integer order : sensors.keySet()) {
                value[i++] = String.valueOf((mask & 0xff) >>> order & 0x1);
            }
        }
        return value;
    }

    /**
     * Returns false for the types whose file values are checked or reshaped by convertValues
     * before they are stored.
     */
    protected boolean isRawValue(AbstractCalCommand cmd) {
        return !(cmd instanceof LanguageIndexCommand
                || cmd instanceof GlanceSeqSetting
                || cmd instanceof SensorSummaryCommand
                || cmd instanceof MultiCalibrationSetting
                || cmd instanceof SensorLogMapSetting);
    }

    /**
     * Returns the values to store on cmd, or null so that applyValues leaves the command
     * unchanged.
     */
    protected String[] convertValues(AbstractCalCommand cmd, String[] options) {
        String[] value = null;

        if (cmd instanceof LanguageIndexCommand) {
            // A language index is kept only if the device's language list contains it as a byte.
            LanguageListCommand languageCommand = (LanguageListCommand) controller.getBleDevice().findItemByCmd(CommandCode.LANGUAGE_LIST_GET.getCmdIndex());

            if (languageCommand.containsByte(Byte.parseByte(options[0]))) {
                value = options;
            }
        } else if (cmd instanceof GlanceSeqSetting) {
            // Each option is an index into head.glanceInfo in the file. Its glance name is
            // searched for among the device entries and replaced by that entry's position, so
            // option "2", naming a glance that sits first on the device, becomes "0". A name that
            // is not found leaves a null slot. Exceptions are swallowed, and value is returned as
            // it stands: null if the failure came before the array was built.
            try {
                List<SettingItem> glanceList = controller.getBleDevice().getEntries();
                JSONArray glanceInfos = root.getJSONObject("head").
                        getJSONArray("glanceInfo");

                if (matchesGlanceNames(glanceList, glanceInfos)) {
                    value = new String[options.length];
                    for (int i = 0; i < options.length; i++) {
                        JSONObject obj = glanceInfos.getJSONObject(Integer.parseInt(options[i]));
                        String glanceName = obj.getString("glanceName");
                        for (int j = 0; j < glanceList.size(); j++) {
                            if (glanceList.get(j).getName().equals(glanceName)) {
                                value[i] = String.valueOf(j);
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
            }
        } else if (cmd instanceof SensorSummaryCommand) {
            // Reloads and sorts the sensors, then sizes the result to the sensor count with every
            // slot at -1. Each matched sensor whose type is not a physical sensor copies the file
            // value at its file index into the slot at its sensorOrder position.
            loadSensors();
            sortSensors();
            value = new String[sensors.size()];
            Map<Integer, Integer> infoMap = sensorIndexMap;
            for (int i = 0; i < value.length; i++) {
                value[i] = String.valueOf(-1);
            }

            for (Map.Entry<Integer, Integer> entry : infoMap.entrySet()) {
                Integer sensorIndex = entry.getKey();
                Integer orderIndex = entry.getValue();
                SensorInfo sensorInfo = sensors.get(orderIndex);

                if (sensorInfo == null) continue;
                GasSensor sensorType = GasSensor.fromPRGValue(sensorInfo.getId());
                if (!sensorType.isPhysicalSensor()) {
                    value[sensorOrder.indexOf(orderIndex)] = options[sensorIndex];
                }
            }
        } else if (cmd instanceof MultiCalibrationSetting) {
            // Emits one signed order index per matched file index: positive when on, negated when
            // the option is "0". For example, order 2 gives "2" or "-2". Unmatched file indices
            // are dropped.
            List newOptions = new ArrayList();
            for (int i = 0; i < options.length; i++) {
                Integer orderIndex = sensorIndexMap.get(i);
                if (orderIndex != null) {
                    orderIndex = sensorIndexMap.get(i);
                    // order index 0 has no sign, so it is sent as MIN_VALUE (off) or MAX_VALUE (on)
                    if (orderIndex == 0) {
                        if (options[i].equals("0")) {
                            orderIndex = Integer.MIN_VALUE;
                        } else {
                            orderIndex = Integer.MAX_VALUE;
                        }
                    } else {
                        if (options[i].equals("0")) {
                            orderIndex = -1 * orderIndex;
                        }
                    }
                    newOptions.add(String.valueOf(orderIndex));
                }
            }

            value = new String[newOptions.size()];
            for (int i = 0; i < newOptions.size(); i++) {
                value[i] = (String) newOptions.get(i);
            }
        } else if (cmd instanceof SensorLogMapSetting) {
            // Builds order and value pairs, so file index 0 mapped to order 1 with value "1" adds
            // "1" and then "1". File indices with no match are skipped.
            List<String> newOptions = new ArrayList();
            for (int i = 0; i < options.length; i++) {
                Integer orderIndex = sensorIndexMap.get(i);
                if (orderIndex != null) {
                    newOptions.add(String.valueOf(orderIndex));
                    newOptions.add(options[i]);
                }
            }

            value = new String[newOptions.size()];
            for (int i = 0; i < newOptions.size(); i++) {
                value[i] = newOptions.get(i);
            }
        }

        return value;
    }

    /**
     * Writes {"head":{header},"body":[entries]}. Each entry has the setting name, the first
     * request byte as the sensor index or -1 for a device-wide setting, the values, the
     * description and the command code. Commas separate the entries, with none after the last.
     */
    @Override
    public String encodeBody(List<AbstractCalCommand> commands) {
        StringBuilder logContext = new StringBuilder();
        logContext.append("{");
        logContext.append("\"head\":{");
        logContext.append(buildHeader());
        logContext.append("}");
        logContext.append(",");
        logContext.append("\"body\":");
        logContext.append("[");
        for (int i = 0; i < commands.size(); i++) {
            AbstractCalCommand command = commands.get(i);
            String[] values = getValues(command);
            MultiRaeSetting setting = MultiRaeSetting.fromCmd(command.getWriteCommand().getCmdValue());
            logContext.append(buildEntry(setting.getName()
                    , setting.isSensorConfig() ? command.getRequestBytes()[0] : -1
                    , values, setting.getDes(), setting.getCmd()));
            if (i != commands.size() - 1)
                logContext.append(",");
        }
        logContext.append("]");
        logContext.append("}");
        return logContext.toString();
    }
}
