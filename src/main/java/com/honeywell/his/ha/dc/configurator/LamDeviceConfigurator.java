/*
 * Maps a saved configuration file onto a connected LAM device, and writes the device's current
 * settings back out in the same format. matchesDevice accepts the file by device name and fills
 * sensorIndexMap before applyValues runs, because applyValues needs that map to route each sensor
 * setting to the device's own sensor position. applyValues looks up each named setting and stores
 * its values, sending the types that isRawValue excludes through convertValues first. In the other
 * direction, encodeBody serialises each command's values into a JSON document with a head object
 * and a body array, and encodeValues with isDirectValue translate the two per-sensor mask types.
 */
package com.honeywell.his.ha.dc.configurator;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.c.j.settings.DeviceSetting;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.ble.command.DeviceType;
import com.honeywell.his.ha.dc.protocol.command.DeviceCommand;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.protocol.command.ProductType;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.device.settings.LanguageIndexSetting;
import com.honeywell.his.ha.dc.c.device.settings.LanguageListSetting;
import com.honeywell.his.ha.dc.c.device.settings.PumpSpeedCommand;
import com.honeywell.his.ha.dc.c.device.settings.SensorBumpIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorCalibrationIntervalSetting;
import com.honeywell.his.ha.dc.c.device.settings.SensorLogMapParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorMultiCalibrationParam;
import com.honeywell.his.ha.dc.c.device.settings.SensorSummaryCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LamDeviceConfigurator extends BaseConfigurator {
    public LamDeviceConfigurator(DeviceConfigController controller, BaseDevice mDevice) {
        super(controller, mDevice);
    }

    @Override
    protected String getLogDirectory() {
        return LOG_ROOT + "/DeviceConfigurator/LogUtil/";
    }

    /**
     * Looks up the sensor's display unit code in Unit2 and returns that unit's name.
     */
    @Override
    protected String getDisplayUnit(SensorInfo sc) {
        return Unit2.fromValue(sc.getFormat().getDispUnitCode()).getName();
    }

    /**
     * matchSensorIndices runs only on a match, so sensorIndexMap is ready for applyValues. A
     * missing deviceName throws JSONException, which is swallowed and reported as no match.
     */
    @Override
    protected boolean matchesDevice(JSONObject deviceInfo) {
        try {
            if (DeviceType.isLAM(deviceInfo.getString("deviceName"))) {
                matchSensorIndices();
                return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Returns true once every entry is processed and false on the first JSONException. Entries
     * handled before the failure keep the options already set on their commands. Unknown names,
     * sensor entries whose index has no match on this device, and commands the device cannot
     * supply are skipped without error.
     */
    @Override
    protected boolean applyValues(JSONArray jsonValues) {
        try {
            for (int i = 0; i < jsonValues.length(); i++) {
                JSONObject eachValue = jsonValues.getJSONObject(i);

                DeviceSetting setting = DeviceSetting.fromName(eachValue.getString("name"));
                if (setting == null || setting == DeviceSetting.UNKNOWN) {
                    continue;
                }
                AbstractCalCommand cmd;
                int id = DeviceCommand.fromValue(setting.getCmd(), false).getCmdIndex();
                // A sensor setting gets a new command addressed to the matched device sensor
                // position, while a device-wide setting reuses the device's existing command for
                // this id.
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
                // Only the types listed in isRawValue are translated; every other type takes the
                // file strings unchanged.
                if (!isRawValue(cmd)) {
                    value = convertValues(cmd, value);
                }
                // A null from convertValues means the value was rejected or does not apply, so the
                // command keeps its current options.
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
     * Returns false only for the calibration list and log mask types, which are the same two types
     * that encodeValues translates.
     */
    @Override
    protected boolean isDirectValue(AbstractCalCommand cmd) {
        return !(cmd instanceof SensorMultiCalibrationParam || cmd instanceof SensorLogMapParam);
    }

    /**
     * For the calibration list, options hold the ids of the selected sensors, and each sensor key
     * becomes "1" or "0". For example, options ["0","2"] over keys 0, 1 and 2 give ["1","0","1"].
     * Any other type returns null.
     */
    @Override
    protected String[] encodeValues(AbstractCalCommand cmd, String[] options) {
        String[] value = null;
        if (cmd instanceof SensorMultiCalibrationParam) {
            value = new String[sensors.size()];
            int i = 0;
            List valueList = Arrays.asList(options);
            for (Integer sensorId : sensors.keySet()) {
                value[i++] = valueList.contains(String.valueOf(sensorId)) ? "1" : "0";
            }
        } else if (cmd instanceof SensorLogMapParam) {
            // one bit of the mask per sensor
            byte mask = Byte.parseByte(options[0]);
            // Bit n of the mask byte belongs to sensor key n, and & 0xff stops a negative byte
            // from sign-extending. For example, mask 5 (binary 101) over keys 0, 1 and 2 gives
            // ["1","0","1"].
            value = new String[sensors.size()];
            int i = 0;
            for (Integer order : sensors.keySet()) {
                value[i++] = String.valueOf((mask & 0xff) >>> order & 0x1);
            }
        }
        return value;
    }


    /**
     * Returns false for the types whose file values must pass through convertValues before they
     * are stored.
     */
    protected boolean isRawValue(AbstractCalCommand cmd) {
        return !(cmd instanceof LanguageIndexSetting
                || cmd instanceof SensorSummaryCommand
                || cmd instanceof SensorBumpIntervalSetting
                || cmd instanceof SensorCalibrationIntervalSetting
                || cmd instanceof SensorMultiCalibrationParam
                || cmd instanceof SensorLogMapParam
                || cmd instanceof PumpSpeedCommand);
    }

    /**
     * Returns the values to store on cmd, or null to leave the command untouched. Each branch
     * checks or reshapes the file values against the connected device.
     */
    protected String[] convertValues(AbstractCalCommand cmd, String[] options) {
        String[] value = null;

        if (cmd instanceof LanguageIndexSetting) {
            // A language index is kept only if the device's language list contains it as a byte.
            LanguageListSetting languageCommand = (LanguageListSetting) controller.getBleDevice().findItemByCmd(DeviceCommand.LANGUAGE_LIST_GET.getCmdIndex());

            if (languageCommand.containsByte(Byte.parseByte(options[0]))) {
                value = options;
            }

        } else if (cmd instanceof SensorSummaryCommand) {
            // The sensors are reloaded and sorted before sensorOrder is used to place values.
            // Every slot starts at -1. Then each matched sensor whose type is not a physical
            // sensor copies the file value at its file index into the slot at its position in
            // sensorOrder.
            loadSensors();
            sortSensors();
            value = new String[options.length];
            Map<Integer, Integer> infoMap = sensorIndexMap;
            for (int i = 0; i < value.length; i++) {
                value[i] = String.valueOf(-1);
            }

            for (Map.Entry<Integer, Integer> entry : infoMap.entrySet()) {
                Integer sensorIndex = entry.getKey();
                Integer orderIndex = entry.getValue();
                SensorInfo sensorInfo = sensors.get(orderIndex);

                if (sensorInfo == null) continue;
                SensorType sensorType = SensorType.fromPRGValue(sensorInfo.getId());
                if (!sensorType.isPhysicalSensor()) {
                    value[sensorOrder.indexOf(orderIndex)] = options[sensorIndex];
                }
            }
        } else if (cmd instanceof SensorBumpIntervalSetting || cmd instanceof SensorCalibrationIntervalSetting) {
            // The first request byte is the sensor id. The interval is kept only when that
            // sensor's reading has a type that is not a physical sensor; otherwise the result is
            // null.
            byte sensorId = cmd.getRequestBytes()[0];
            SensorType sensorType = SensorType.fromPRGValue(controller.getBleDevice().getSensorReadings().get(Integer.valueOf(sensorId)).getId());
            if (!sensorType.isPhysicalSensor())
                value = options;
        } else if (cmd instanceof SensorMultiCalibrationParam) {
            // Each matched file index yields one signed order index: positive for on and negated
            // for "0" (off). For example, order 3 gives "3" or "-3". Unmatched file indices are
            // dropped, so the result can be shorter than options.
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
        } else if (cmd instanceof SensorLogMapParam) {
            // Flattens the values into order and value pairs. For example, file index 1 mapped to
            // order 2 with value "1" adds "2" and then "1". Unmatched indices are dropped.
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
        } else if (cmd instanceof PumpSpeedCommand) {
            // Pump speed is kept only when the current device's instrument id supports a pump;
            // otherwise null leaves the command unchanged.
            DeviceManager dm = DeviceManager.getInstance(MCSApplication.getInstance());
            if (ProductType.supportPump(dm.getController(dm.getCurrentDevice()).getDevice().getInstrumentID()))
                value = options;
        }

        return value;
    }

    /**
     * Builds {"head":{header},"body":[entries]} by string concatenation. Each entry carries the
     * setting name, then the sensor index (the first request byte) or -1 for a device-wide
     * setting, then the values, the description and the command code. Entries are comma-separated,
     * with no comma after the last.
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
            DeviceSetting setting = DeviceSetting.fromCmd(command.getWriteCommand().getCmdValue());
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
