/*
 * Drives export and import of a device configuration file, leaving device-specific encoding to
 * subclasses. exportToFile loads and sorts the device's sensors and asks the subclass's encodeBody
 * for the JSON text, which calls back into buildHeader and buildEntry. It then saves the text via
 * FileUtil, posts a result event and can email the file. importConfig parses the file into root,
 * lets the subclass check the head with matchesDevice, then applies the body with applyValues and
 * posts the outcome. sensors, sensorOrder and sensorIndexMap are shared state: sensors must be
 * loaded and sorted before encoding, and root must be set before sensor indices are matched.
 */
package com.honeywell.his.ha.dc.configurator;

import android.net.Uri;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.SettingItem;
import com.honeywell.his.ha.dc.sensor.model.SensorInfo;
import com.honeywell.his.ha.dc.files.EmailSender;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.ha.dc.c.p.manager.DeviceConfigController;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.util.FileUtil;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Exports the device configuration to a JSON file with a "head" (device info,
    sensorSummary, glanceInfo) and a "body" (list of named settings), and imports it back.
 */

public abstract class BaseConfigurator {
    /**
     * Base storage path that subclasses build their export folders on.
     */
    protected static final String LOG_ROOT = StoragePaths.getStorageRoot().getPath();
    protected DeviceConfigController controller;
    protected BaseDevice deviceInfo;
    /**
     * Parsed import file, null until importConfig runs; matchSensorIndices and subclass
     * conversions read it later.
     */
    protected JSONObject root;
    /**
     * Device sensors by key, held in ascending key order once loadSensors has created the TreeMap;
     * null before that.
     */
    protected Map<Integer, SensorInfo> sensors;
    /**
     * Maps a position in the imported sensorSummary to the key of the device sensor with the same
     * name.
     */
    protected Map<Integer, Integer> sensorIndexMap = new HashMap<>();
    /**
     * Sensor keys in ascending order; a sensor's position here is the sensorIndex written to the
     * export.
     */
    protected List<Integer> sensorOrder = new ArrayList<>();
    /**
     * Orders keys ascending by subtraction and is used for both sensors and sensorOrder, so their
     * orders agree.
     */
    private Comparator<Integer> sensorComparator = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return lhs - rhs;
        }
    };

    public BaseConfigurator(DeviceConfigController controller, BaseDevice deviceInfo) {
        this.controller = controller;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Lists the device's glances with index, name and visibility flag, all written as JSON
     * strings; no glances yields an empty array.
     */
    private String buildGlanceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"glanceInfo\":[");
        List<SettingItem> glances = controller.getBleDevice().getEntries();

        if (glances != null) {
            for (int i = 0; i < glances.size(); i++) {
                SettingItem item = glances.get(i);
                sb.append("{");
                sb.append("\"glanceIndex\":\"" + (int) item.getIndex() + "\",");
                sb.append("\"glanceName\":\"" + item.getName() + "\",");
                sb.append("\"glanceVisibility\":\"" + (item.isEnabled() ? "1" : "0") + "\"");
                sb.append("}");

                if (i != glances.size() - 1) {
                    sb.append(",");
                }
            }
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * Iterates sensors, so loadSensors must have run first. Sensors come out in ascending key
     * order, the same order sortSensors gives sensorOrder.
     */
    private String buildSensorSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"sensorSummary\":[");
        Iterator<Integer> keys = sensors.keySet().iterator();

        while (keys.hasNext()) {
            SensorInfo info = sensors.get(keys.next());
            sb.append("{");
            sb.append("\"sensorIndex\":\"" + info.getIndex() + "\",");
            sb.append("\"sensorName\":\"" + info.getName() + "\",");
            sb.append("\"sensorSN\":\"" + info.getSN() + "\",");
            sb.append("\"sensorID\":\"" + info.getId() + "\",");
            sb.append("\"enable\":\"" + (info.getEnable() ? 1 : 0) + "\",");
            sb.append("\"decimalPoint\":\"" + info.getFormat().getDecimalPoint() + "\",");
            sb.append("\"dispUnit\":\"" + getDisplayUnit(info) + "\"");
            sb.append("}");

            if (keys.hasNext()) {
                sb.append(",");
            }
        }

        sb.append("]");

        return sb.toString();
    }

    protected abstract boolean matchesDevice(JSONObject deviceInfo);

    protected abstract String encodeBody(List<AbstractCalCommand> entries);

    protected abstract boolean applyValues(JSONArray entries);

    protected abstract boolean isDirectValue(AbstractCalCommand cmd);

    protected abstract String getLogDirectory();

    protected abstract String getDisplayUnit(SensorInfo sensor);

    protected abstract String[] encodeValues(AbstractCalCommand cmd, String[] options);

    /**
     * Reads the whole file and passes the bytes through FileUtil.encryptBytes before decoding with
     * the platform charset. A null result yields an empty string, which the JSON parser in
     * importConfig rejects as an invalid file.
     */
    private String readFileContent(Uri uri) {
        String content = "";
        byte[] bytes = FileUtil.readUriBytes(uri, MCSApplication.getInstance());
        bytes = FileUtil.encryptBytes(bytes, MCSApplication.getInstance());

        if (bytes != null) {
            content = new String(bytes);
        }

        return content;
    }

    /**
     * Posts an operation and result pair as an event through AppManager, attaching the message
     * only when it is non-empty.
     */
    private void sendResult(int op, int result, String message) {
        if (StringUtil.isEmpty(message)) {
            AppManager.getInstance(MCSApplication.getInstance()).post(new com.honeywell.his.ha.dc.c.j.settings.SettingItem(op, result));
        } else {
            AppManager.getInstance(MCSApplication.getInstance()).post(new com.honeywell.his.ha.dc.c.j.settings.SettingItem(op, result, message));
        }
    }

    /**
     * Creates the export folder if needed, then saves the ASCII bytes of content, passed through
     * FileUtil.decryptBytes, under fileName.
     */
    private void writeFileContent(String content, String fileName) {
        File file = new File(getLogDirectory());

        if (!file.exists()) {
            file.mkdirs();
        }

        byte[] bytes = FileUtil.decryptBytes(content.getBytes(StandardCharsets.US_ASCII), MCSApplication.getInstance());
        FileUtil.saveBytes(bytes, getLogDirectory() + "/" + fileName);
    }

    /**
     * Builds one body entry. sensorIndex -1 marks a setting that is not per sensor and omits the
     * field; otherwise the key is written as its position in sensorOrder, so sensorOrder [1,3,5]
     * turns key 3 into "1". A null options array gives an empty value list.
     */
    protected String buildEntry(String name, int sensorIndex, String[] options, String des, byte[] cmdValue) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"name\": \"" + name +"\",");

        if (sensorIndex != -1) {
            sb.append("\"sensorIndex\": \"" + sensorOrder.indexOf(Integer.valueOf(sensorIndex)) + "\",");
        }

        sb.append("\"value\": [");

        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                sb.append("\"" + options[i] + "\"");

                if (i != options.length - 1) {
                    sb.append(",");
                }
            }
        }

        sb.append("]");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Returns an empty string without a controller, which exportToFile reports as a communication
     * failure.
     */
    protected String buildExportData() {
        String data = "";

        if (controller != null) {
            data = encodeBody(controller.getCommands());
        }

        return data;
    }

    /**
     * Concatenates the device identity fields, sensorSummary and glanceInfo as the members of the
     * head object; encodeBody supplies the surrounding braces.
     */
    protected String buildHeader() {
        StringBuilder sb = new StringBuilder();

        String deviceName = "\"deviceName\":\"" + deviceInfo.getModelName()+ "\",";
        String deviceAddress = "\"deviceAddress\":\"" + deviceInfo.getAddress()+ "\",";
        String firmwareVersion = "\"firmwareVersion\":\"" + deviceInfo.getFirmwareVersion()+ "\",";
        String modelNumber = "\"modelNumber\":\"" + deviceInfo.getModelNumber()+ "\",";
        String productId = "\"productId\":\"" + deviceInfo.getProductId()+ "\",";
        String producerName = "\"manufacturerName\":\"" + deviceInfo.getManufacturerName()+ "\",";

        return sb.append(deviceName).append(deviceAddress).append(firmwareVersion).append(modelNumber)
                .append(productId).append(producerName).append(buildSensorSummary())
                .append(",").append(buildGlanceInfo()).toString();
    }

    /**
     * Rebuilds sensorOrder from the current sensor keys and needs loadSensors first.
     */
    protected void sortSensors() {
        sensorOrder.clear();
        sensorOrder.addAll(sensors.keySet());

        Collections.sort(sensorOrder, sensorComparator);
    }

    /**
     * Creates the TreeMap once, then replaces its contents with the device's latest readings;
     * without a controller the previous contents are kept.
     */
    protected void loadSensors() {
        if (sensors == null) {
            sensors = new TreeMap<>(sensorComparator);
        }

        if (controller != null) {
            HashMap<Integer, SensorInfo> data = controller.getBleDevice().getSensorReadings();

            sensors.clear();
            sensors.putAll(data);
        }
    }

    /**
     * Pairs each sensorSummary position in root with the device sensor of the same name. Example:
     * file [CO, H2S] and device {1:H2S, 4:CO} give {0→4, 1→1}. Unmatched file entries get no
     * mapping, and if device sensors share a name, the one visited last in HashMap iteration wins
     * for that position.
     */
    protected void matchSensorIndices() throws JSONException{
        sensorIndexMap.clear();

        if (root != null && controller != null) {
            JSONArray entries = root.getJSONObject("head").getJSONArray("sensorSummary");
            HashMap<Integer, SensorInfo> sensorInfo = controller.getBleDevice().getSensorReadings();

            if (sensorInfo != null) {
                for(int i:sensorInfo.keySet()) {
                    SensorInfo sensor = sensorInfo.get(i);

                    for(int k = 0; k < entries.length(); k++) {
                        JSONObject e = entries.getJSONObject(k);

                        if (sensor.getName().equals(e.getString("sensorName"))) {
                            sensorIndexMap.put(k, i);
                        }
                    }
                }
            }
        }
    }

    public void exportToFile(String fileName, boolean autoSend) {
        // Sensors must be loaded and sorted before encoding, because buildSensorSummary and
        // buildEntry read them.
        loadSensors();
        sortSensors();
        String content = buildExportData();

        if (!StringUtil.isEmpty(content)) {
            writeFileContent(content, fileName);

            // Export reports op baseIndex, with result offset on success and repeatCount on
            // failure.
            sendResult(com.honeywell.his.ha.dc.c.j.settings.SettingItem.baseIndex, com.honeywell.his.ha.dc.c.j.settings.SettingItem.offset, "");
            if (autoSend) {
                EmailSender.sendFileWithTitle(MCSApplication.getInstance(), getLogDirectory() + "/" + fileName, fileName);
            }
        } else {
            sendResult(com.honeywell.his.ha.dc.c.j.settings.SettingItem.baseIndex, com.honeywell.his.ha.dc.c.j.settings.SettingItem.repeatCount, MCSApplication.getInstance().getString(R.string.COMM_Component_Faito_Com_Failure));
        }
    }

    /**
     * Returns null for a null command. Otherwise it returns the raw options, or the subclass
     * encoding when isDirectValue is false.
     */
    protected String[] getValues(AbstractCalCommand cmd) {
        String[] options = null;

        if (cmd == null) {
            return options;
        }

        if (isDirectValue(cmd)) {
            options = cmd.getOptions();
        } else {
            options = encodeValues(cmd, cmd.getOptions());
        }

        return options;
    }

    public void importConfig(Uri uri) {
        try {
            String content = readFileContent(uri);
            // root is stored before matchesDevice because the subclass reads it to match sensors
            // and remap values.
            root = new JSONObject(content);

            if (matchesDevice(root.getJSONObject("head"))) {
                if (applyValues(root.getJSONArray("body"))) {
                    sendResult(com.honeywell.his.ha.dc.c.j.settings.SettingItem.numberOfRows, com.honeywell.his.ha.dc.c.j.settings.SettingItem.offset, "");
                } else {
                    sendResult(com.honeywell.his.ha.dc.c.j.settings.SettingItem.numberOfRows, com.honeywell.his.ha.dc.c.j.settings.SettingItem.repeatCount, MCSApplication.getInstance().getString(R.string.IMPORT_FAILED));
                }
            } else {
                sendResult(com.honeywell.his.ha.dc.c.j.settings.SettingItem.numberOfRows, com.honeywell.his.ha.dc.c.j.settings.SettingItem.repeatCount, MCSApplication.getInstance().getString(R.string.IMPORT_DIFF_DEVICE_TYPE));
            }
        } catch(JSONException e) {
            sendResult(com.honeywell.his.ha.dc.c.j.settings.SettingItem.numberOfRows, com.honeywell.his.ha.dc.c.j.settings.SettingItem.repeatCount, MCSApplication.getInstance().getString(R.string.IMPORT_INVALID_CONFIG_FILE));
        }
    }
}
