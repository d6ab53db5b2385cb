/*
 * Stores one device's log records as files under the app's private files directory and exports
 * them to a CSV file in external storage. The constructor picks a root from the mode (data log,
 * report or event log) and builds a per-model directory, in which each record is a subdirectory
 * named after its formatted start time. That subdirectory holds a serialized header, optional raw
 * header bytes and a serialized body. The read methods upgrade headers and bodies whose version is
 * not 1 and write them back. The CSV exports first delete old CSV files, then write header and
 * body sections through one appending writer.
 */
package com.honeywell.his.ha.dc.logfile;

import android.content.Context;
import android.os.Environment;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.c.datalog.EventData;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.SensorData;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.DatalogConfig;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.LamEventLogHeadInfo;
import com.honeywell.his.ha.dc.c.c.d.k.lamlog.MeasurementType;
import com.honeywell.his.ha.dc.core.datalog.sensor.lamlog.SensorInfo;
import com.honeywell.his.ha.dc.eventlog2.EventRecord;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.gas.alarm.EventType;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.c.n.c.report.ReportBodyData;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.protocol.command.SensorType;
import com.honeywell.his.ha.dc.protocol.command.Unit2;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements DeviceAccess on top of plain files. All paths derive from dirPath, which the
 * constructor fixes, and the last CSV export path is kept in exportPath for getLastCsvPath.
 */
public class LogFileManager implements DeviceAccess {
    private Context context;
    private BaseDevice device;
    /**
     * File name of the serialized LogHeader inside a record directory; listDeviceDirs treats a
     * subdirectory as a record only when this file exists.
     */
    private final static String LOG_HEAD_NAME = "header";
    /**
     * File name for the raw header bytes written by saveHeaderRaw and read back by readHeaderRaw,
     * kept next to the serialized header.
     */
    private final static String LOG_HEAD_RAW = "header_raw";
    /**
     * File name of the serialized body; in event-log use (saveEventLog, readEventLog) it sits
     * directly in dirPath rather than in a keyed record directory.
     */
    private final static String LOG_BODY_NAME = "body";

    /**
     * Per-model base directory set by initDirPath; it is only assigned when type is 0, 1 or 2.
     */
    private String dirPath;

    /**
     * Set only by buildCsvExportPath, so it reflects the last CSV export made through this
     * instance.
     */
    private String exportPath;
    private int type; //0: data_log, 1: report, 2: event log

    /**
     * initDirPath must run before ensureDirectories, because ensureDirectories creates the
     * directory named by dirPath.
     */
    public LogFileManager (Context context, BaseDevice device, int type) {
        this.context = context;
        this.device = device;
        this.type = type;

        initDirPath();
        ensureDirectories();
    }

    /**
     * Serializes obj with Java serialization, replacing any existing file. It returns false for a
     * null object or on IOException and does not create parent directories, so callers make the
     * record directory first.
     */
    private boolean writeObjectFile(Object obj, String filePath) {
        if (obj == null) {
            return false;
        }

        File f = new File(filePath);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(f);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(obj);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if(fos != null) {
                IoUtils.closeQuietly(fos);
            }
            if (oos != null) {
                IoUtils.closeQuietly(oos);
            }
        }
    }

    /**
     * Writes the bytes verbatim, replacing any existing file; an empty array returns false without
     * touching the file. Parent directories must already exist.
     */
    private boolean writeBytesFile(byte[] array, String filePath) {
        if (array.length == 0) {
            return false;
        }

        File f = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(array, 0, array.length);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if(fos != null) {
                IoUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * Writes a separator, a "Datalog" title, one column-header row and then one row per event. The
     * header row and every data row fill one cell for each measurement flag a sensor has set. For
     * the arrays to line up, getMeasTypeCount must equal the number of set flags. Example: sensor
     * A with Min, Avg and Max plus sensor B with Real only gives 2 + 3 + 1 = 6 columns: Index,
     * Date/Time, A_(Min), A_(Avg), A_(Max), B_(Real).
     */
    private void writeEventBodyCsv(CSVWriter cw, LamEventLogHeadInfo head, LogData data) {
        if (cw == null || head == null || data == null) {
            return;
        }
        // Diagnostic mode reads value slots 4, 5, 6 and 8 for Min, Avg, Max and Real; normal mode
        // reads slots 0, 1, 2 and 3.
        final boolean isDiagnosticMode = head.getMode().isDiagnosticMode();

        Log.d(Log.LogLevel.DEBUG, "LAMLogFileManager", "writeEventBody2CSV");
        cw.writeNext(new String[]{"***********************************************"});
        cw.writeNext(new String[]{"Datalog"});
        {
            // The two fixed columns plus the per-sensor measurement counts summed by
            // countMeasureColumns; with no sensors this is 2, so only Index and Date/Time appear.
            int colNum = 2 + countMeasureColumns(head);
            String[] columns = new String[colNum];
            columns[0] = "Index";
            columns[1] = "Date/Time";

            int index = 2;
            List<SensorInfo> sensors = head.getSensorInfos();
            // Battery sensors take their serial number as the column prefix, with Voltage,
            // Temperature, Current and Capacity in place of Min, Avg, Max and Real. Sensor ID 291
            // gets the three fixed headers for its Min, Avg and Max flags, and its Real flag falls
            // through to the usual name-based header.
            for(SensorInfo sensor: sensors) {
                String sensorName = SensorType.fromPRGValue(sensor.getSensorID()).getName();
                if(sensor.getMeasType().hasMin()) {
                    if(sensor.getSensorID()==291){
                        columns[index] ="Latitude";
                    }else if(SensorType.isBattery(sensor.getSensorID())){
                        columns[index] =sensor.getSenSN()+"_(Voltage)";
                    }else {
                        columns[index] =sensorName + "_(Min)";
                    }
                    index++;
                }

                if(sensor.getMeasType().hasAVG()) {
                    if(sensor.getSensorID()==291){
                        columns[index] ="Longitude";
                    }else if(SensorType.isBattery(sensor.getSensorID())){
                        columns[index] =sensor.getSenSN()+"_(Temperature)";
                    }else {
                        columns[index] =sensorName + "_(Avg)";
                    }
                    index++;
                }

                if(sensor.getMeasType().hasMax()) {
                    if(sensor.getSensorID()==291){
                        columns[index] ="Satellite Number";
                    }else if(SensorType.isBattery(sensor.getSensorID())){
                        columns[index] =sensor.getSenSN()+"_(Current)";
                    }else {
                        columns[index] =sensorName + "_(Max)";
                    }
                    index++;
                }
                if(sensor.getMeasType().hasReal()){
                    if(SensorType.isBattery(sensor.getSensorID())){
                        columns[index] =sensor.getSenSN() +"_(Capacity)";
                    }else {
                        columns[index] =sensorName + "_(Real)";
                    }

                    index ++;
                }
            }
            cw.writeNext(columns);
            // Row numbers start at 1 and count events in list order.
            int row = 1;
            List<? extends EventData> events = data.getEventDataList();
            for(EventData event: events) {
                String[] value = new String[colNum];
                value[0] = String.valueOf(row++);

                String eventTime = DateUtils.formatDate(DateUtils.getDefaultFormat(), event.getDateTime());
                value[1] = eventTime;

                index = 2;

                for(SensorInfo sensor: sensors) {
                    short id = sensor.getSensorID();
                    SensorData sensorData = null;
                    // Battery sensors are looked up by serial number, so several batteries sharing
                    // one sensor ID each get their own data; other sensors are looked up by ID in
                    // the event's map.
                    if(SensorType.isBattery(id)){
                        sensorData = event.getBatterySensor(sensor.getSenSN());
                    }else {
                        sensorData = event.getSensorDataMap().get(id);
                    }
                    // index advances for every set flag even when sensorData is null. That cell stays
                    // null, so later sensors stay under their own headers.
                    if (sensor.getMeasType().hasMin()) {
                        if (sensorData != null) {
                            if (isDiagnosticMode) {
                                // This pick must stay in step with the header names above: Min
                                // uses slot 4 or 0, Avg uses 5 or 1, Max uses 6 or 2, and Real
                                // uses 8 or 3.
                                value[index] = sensorData.getValue(4);
                            } else {
                                value[index] = sensorData.getValue(0);
                            }
                        }
                        index ++;
                    }

                    if (sensor.getMeasType().hasAVG()) {
                        if (sensorData != null) {
                            if (isDiagnosticMode) {
                                value[index] = sensorData.getValue(5);
                            } else {
                                value[index] = sensorData.getValue(1);
                            }
                        }
                        index ++;
                    }

                    if (sensor.getMeasType().hasMax()) {
                        if(sensorData != null) {
                            if (isDiagnosticMode) {
                                value[index] = sensorData.getValue(6);
                            } else {
                                value[index] = sensorData.getValue(2);
                            }
                        }
                        index ++;
                    }

                    if (sensor.getMeasType().hasReal()){
                        if(sensorData != null) {
                            if (isDiagnosticMode) {
                                value[index] = sensorData.getValue(8);
                            } else {
                                value[index] = sensorData.getValue(3);
                            }
                        }
                        index ++;
                    }
                }

                cw.writeNext(value);
            }
        }
    }

    /**
     * Writes a blank row, a separator, the start time and the labelled basic-info rows, then a
     * table with a label in column 0 and one column per sensor. GPS_2 sensors keep an empty (null)
     * cell in the name, serial, type, reading, date and range rows, so every row keeps the same
     * width of sensorNum + 1.
     */
    private void writeHeaderCsv(CSVWriter cw, LamEventLogHeadInfo head) {
        if (cw == null || head == null) {
            return;
        }
        cw.writeNext(new String[]{""});
        cw.writeNext(new String[]{"==============================================="});

        String headTime = DateUtils.formatDate(DateUtils.getDefaultFormat(), head.getStartTime());
        cw.writeNext(new String[]{headTime});
        cw.writeNext(new String[]{"***********************************************"});
        cw.writeNext(new String[]{context.getString(R.string.label_basic_info)});
        cw.writeNext(new String[]{"-----------------------------------"});
        if(!StringUtil.isEmpty(head.getModelNumber())) {
            // With a model number, the cell reads as the device class value followed by the model
            // number in parentheses; otherwise it holds the class value alone.
            cw.writeNext(new String[]{context.getString(R.string.label_model),device.getDeviceClass().getValue()+"("+head.getModelNumber()+")"});
        } else {
            cw.writeNext(new String[]{context.getString(R.string.label_model),device.getDeviceClass().getValue()});
        }
        cw.writeNext(new String[]{context.getString(R.string.label_device_sn), String.valueOf(head.getInstrSN())});
        cw.writeNext(new String[]{context.getString(R.string.estask_activaty_label_fw1_version), head.getFwVer()});
        cw.writeNext(new String[]{"-----------------------------------"});

        DatalogConfig mode = head.getMode();
        cw.writeNext(new String[]{context.getString(R.string.label_data_log_report_mode), mode.getRunningMode().getModeName()});
        cw.writeNext(new String[]{context.getString(R.string.data_log_category), mode.getDatalogStartType().getTypeName()});
        cw.writeNext(new String[]{context.getString(R.string.lam_settings_label_diagnostic_mode), mode.getDiagnosticOrNormal().getModeName()});
        cw.writeNext(new String[]{context.getString(R.string.data_operation_label_stop_reason), head.getStopReason()});
        cw.writeNext(new String[]{"-----------------------------------"});

        cw.writeNext(new String[]{context.getString(R.string.label_site_id), head.getSiteID()});
        cw.writeNext(new String[]{context.getString(R.string.label_user_id), head.getUserID()});
        cw.writeNext(new String[]{"-----------------------------------"});

        //date time
        if (head.getStartTime() != null) {
            cw.writeNext(new String[]{context.getString(R.string.label_start_time), DateUtils.formatDate(DateUtils.getDefaultFormat(), head.getStartTime())});
        } else {
            cw.writeNext(new String[]{context.getString(R.string.label_start_time), "N/A"});
        }

        if (head.getStopTime() != null) {
            cw.writeNext(new String[]{context.getString(R.string.label_stop_time), DateUtils.formatDate(DateUtils.getDefaultFormat(), head.getStopTime())});
        } else {
            cw.writeNext(new String[]{context.getString(R.string.label_stop_time), "N/A"});
        }

        cw.writeNext(new String[]{context.getString(R.string.log_interval), String.valueOf(head.getDataLogInterval())});
        // The stored point count goes through FormatUtil.formatLong, while the interval is written
        // as a plain number.
        cw.writeNext(new String[]{context.getString(R.string.label_stored_points), FormatUtil.formatLong(head.getRecordNum())});
        cw.writeNext(new String[]{"-----------------------------------"});

        int sensorNum = head.getSensorInfos().size();
        String[] sensorNames = new String[sensorNum + 1];
        sensorNames[0] = context.getString(R.string.label_sensor_name);

        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            SensorType type = SensorType.fromPRGValue(sensor.getSensorID());
            String typeName = type.getName();
            // Motion sensors show just the type name. Other sensors add "(unit)" unless the
            // display unit code maps to Unit2.UNKNOWN.
            if (sensor.getSensorID() == SensorType.MOTION_3.getPRGValue()) {
                sensorNames[index + 1] = typeName;
            } else if (sensor.getSensorID() == SensorType.GPS_2.getPRGValue()) {

            } else {
                Unit2 unit2 = Unit2.fromValue(sensor.getDispUnitCode());
                String unitName = unit2.getName();
                sensorNames[index + 1] = typeName + (unit2 != Unit2.UNKNOWN ? ("(" + unitName + ")") : "");
            }
        }
        cw.writeNext(sensorNames);

        String[] sn = new String[sensorNum + 1];
        sn[0] = context.getString(R.string.label_sensor_sn);


        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() == SensorType.GPS_2.getPRGValue()) {

            } else {
                sn[index + 1] = sensor.getSenSN();
            }
        }
        cw.writeNext(sn);

        String []measType = new String[sensorNum + 1];
        measType[0] = context.getString(R.string.lam_list_label_mea_type);
        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() != SensorType.GPS_2.getPRGValue()) {
                measType[index + 1] = sensor.getMeasTypeFromByte();
            }
        }
        cw.writeNext(measType);
        // One row per MeasurementType in enum order, leaving out Drift and OverLoad. The CF row
        // shows the gas name; the other rows show the stored reading, or "N/A" when the sensor has
        // none.
        for (MeasurementType type : MeasurementType.values()) {
            if (type != MeasurementType.Drift && type != MeasurementType.OverLoad) {

                String[] reading = new String[sensorNum + 1];
                reading[0] = type.getAliasName();
                for (int index = 0; index < sensorNum; index++) {
                    SensorInfo sensor = head.getSensorInfos().get(index);
                    if (sensor.getSensorID() == SensorType.GPS_2.getPRGValue()) {

                    } else {
                        if (type == MeasurementType.CF) {
                            reading[index + 1] = sensor.getMeaGasName2Show();
                        } else {
                            String readingValue = sensor.getSensorReadingMapVal(type);
                            if (readingValue != null) {
                                reading[index + 1] = readingValue;
                            } else {
                                reading[index + 1] = "N/A";
                            }
                        }
                    }
                }
                cw.writeNext(reading);
            }
        }

        // Last calibration and last bump dates are formatted with the default format, with "N/A"
        // when missing.
        String[] calLog = new String[sensorNum + 1];
        calLog[0] = context.getString(R.string.list_label_last_cali);
        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() != SensorType.GPS_2.getPRGValue()) {
                Date lastCalTime = sensor.getCarlibTime();

                if (lastCalTime != null) {
                    calLog[index + 1] = DateUtils.formatDate(DateUtils.getDefaultFormat(), lastCalTime);
                } else {
                    calLog[index + 1] = "N/A";
                }
            }
        }
        cw.writeNext(calLog);

        String[] bumpLog = new String[sensorNum + 1];
        bumpLog[0] = context.getString(R.string.list_label_last_bumped);
        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() != SensorType.GPS_2.getPRGValue()) {
                Date lastBumpTime = sensor.getBumpTime();

                if (lastBumpTime != null) {
                    bumpLog[index + 1] = DateUtils.formatDate(DateUtils.getDefaultFormat(), lastBumpTime);
                } else {
                    bumpLog[index + 1] = "N/A";
                }
            }
        }
        cw.writeNext(bumpLog);

        // Range minimum, range maximum and average rows copy the sensor's preformatted strings
        // unchanged.
        String[] minVal = new String[sensorNum + 1];
        minVal[0] = context.getString(R.string.lam_settings_label_min_range);
        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() != SensorType.GPS_2.getPRGValue()) {
                minVal[index + 1] = sensor.getMinVal();
            }
        }
        cw.writeNext(minVal);


        String[] maxVal = new String[sensorNum + 1];
        maxVal[0] = context.getString(R.string.lam_settings_label_max_range);
        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() != SensorType.GPS_2.getPRGValue()) {
                maxVal[index + 1] = sensor.getMaxVal();
            }
        }
        cw.writeNext(maxVal);

        String[] avg = new String[sensorNum + 1];
        avg[0] = context.getString(R.string.label_average);
        for (int index = 0; index < sensorNum; index++) {
            SensorInfo sensor = head.getSensorInfos().get(index);
            if (sensor.getSensorID() != SensorType.GPS_2.getPRGValue()) {
                avg[index + 1] = sensor.getAvgVal();
            }
        }
        cw.writeNext(avg);
    }

    /**
     * Sums each sensor's measurement count; writeEventBodyCsv uses it to size both the header row
     * and the data rows.
     */
    private int countMeasureColumns(LamEventLogHeadInfo head) {
        int cols = 0;

        List<SensorInfo> sensors = head.getSensorInfos();
        for(SensorInfo sensor: sensors) {
            cols += sensor.getMeasType().getMeasTypeCount();
        }

        return cols;
    }

    /**
     * Creates the root for the current type, then dirPath beneath it; mkdirs results are ignored,
     * so a failure shows up only later, as failed writes.
     */
    private void ensureDirectories(){
        if(this.type == 0) {
            // data_log
            String rootPath = context.getFilesDir() + "/datalog";
            File root = new File(rootPath);
            if(!root.exists()){
                root.mkdirs();
            }
        }else if(this.type == 1) {
            // report
            String rootPath = context.getFilesDir() + "/report";
            File root = new File(rootPath);
            if(!root.exists()){
                root.mkdirs();
            }
        }else if(this.type == 2) {
            // event log
            String rootPath = context.getFilesDir() + "/eventlog";
            File root = new File(rootPath);
            if(!root.exists()){
                root.mkdirs();
            }
        }
        File dir = new File(dirPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * Called at the start of both exports, so the appending writer opened afterwards starts from
     * an empty file instead of adding to the same day's earlier CSV.
     */
    private void deleteCsvFiles(){
        deleteFilesWithSuffix(".csv");
    }

    /**
     * Deletes only regular files directly in the export directory whose names end with suffix;
     * subdirectories are left alone, and a missing directory makes listFiles return null, so
     * nothing happens.
     */
    private void deleteFilesWithSuffix(String suffix){
        File dir = new File(getExportDir());
        File[] files = dir.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (files[i].isFile()) {
                    if (fileName.endsWith(suffix)) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    /**
     * name is a record key relative to dirPath; the check tells only whether the file exists, not
     * whether it is readable.
     */
    private boolean hasFileInDir(String name, String fileName){
        String logRecordPath = dirPath + "/" + name;
        File file = new File(logRecordPath, fileName);
        return file.exists();

    }

    /**
     * Sets exportPath as a side effect, and getLastCsvPath later returns it, so it stays null
     * before the first export. The name carries only the day, so exports on the same day share one
     * file name.
     */
    private String buildCsvExportPath(){
        String fileName = "DC_EXPORT_";
        // The date pattern carries only month, day and year, which is why exports made on the same
        // day reuse one file name.
        String today = DateUtils.formatNow("MMM_dd_yyyy");
        fileName += today;
        exportPath = StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/" + "/" + fileName + ".csv";
        return exportPath;
    }

    private String getExportDir(){
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator";
    }

    /**
     * Opens the export file only while external storage reports MEDIA_MOUNTED, otherwise it
     * returns null. The stream is opened in append mode and starts with a U+FEFF byte order mark,
     * which marks the text as UTF-8 for readers that check for one. The caller owns the writer and
     * must close it to flush the rows.
     */
    private CSVWriter openCsvWriter(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File file = new File(buildCsvExportPath());
            try {
                OutputStreamWriter writeStream = new OutputStreamWriter(new FileOutputStream(file, true), "UTF8");
                writeStream.write('\ufeff');
                return new CSVWriter(writeStream);
            } catch (IOException e) {
                return null;
            }

        }
        return null;
    }

    /**
     * Builds filesDir/<datalog|report|eventlog>/<model name>, so each device model gets its own
     * set of records.
     */
    private void initDirPath() {
        if(this.type == 0){
            dirPath = context.getFilesDir() + "/datalog/" + device.getModelName();
        }else if(this.type == 1){
            dirPath = context.getFilesDir() + "/report/" + device.getModelName();
        }else if(this.type == 2){
            dirPath = context.getFilesDir() + "/eventlog/" + device.getModelName();
        }
    }

    /**
     * Returns null when the file is missing or when any exception occurs while opening or
     * deserializing, so callers cannot tell a corrupt file from an absent one; callers cast the
     * result to the type they expect.
     */
    private Object readObjectFile(File file) {
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream oin = null;
        Object obj = null;

        try {
            fis = new FileInputStream(file);
            oin = new ObjectInputStream(fis);
            obj = oin.readObject();

        } catch (Exception e) {
        } finally {

            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(oin);
        }

        return obj;
    }

    /**
     * Allocates the whole file length as an int-sized buffer and loops because a single read may
     * return fewer bytes. If the stream ends early or throws, the partly filled array is still
     * returned, so only a missing file yields null.
     */
    private byte[] readBytesFile(File file) {
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        byte[] array = new byte[(int) file.length()];

        try {
            fis = new FileInputStream(file);
            int offset = 0;
            while(offset < array.length) {
                int length = fis.read(array, offset, array.length - offset);
                if (length < 0) {
                    break;
                }
                offset += length;
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return array;
    }

    /**
     * key is the record directory name, the formatted start time used when the raw header was
     * saved.
     */
    public byte[] readHeaderRaw(String key) {
        String dir = dirPath + "/" + key;
        File file = new File(dir, LOG_HEAD_RAW);

        if (!file.exists()) {
            return null;
        }

        return readBytesFile(file);
    }

    /**
     * Writes the event log body straight into dirPath with no record key, so each save replaces
     * the previous event log for this model.
     */
    public boolean saveEventLog(EventLog logBody) {
        return writeObjectFile(logBody, dirPath + "/" + LOG_BODY_NAME);
    }

    /**
     * Rejects a null header, an empty instrument serial number or an empty byte array. The bytes
     * are stored in the same keyed directory that saveHeader uses, so raw and serialized headers
     * for one record sit side by side.
     */
    public boolean saveHeaderRaw(LogHeader header, byte[] array) {
        if (header == null || StringUtil.isEmpty(header.getInstrSN())
                || array.length == 0) {
            return false;
        }

        Date startTime = header.getStartTime();
        // The record key is the start time in the default date format, so two headers whose start
        // times format the same map to one directory and the later save replaces the earlier
        // files.
        String key = DateUtils.formatDate(DateUtils.getDefaultFormat(),
                startTime);

        String logRecordDir = dirPath + "/" + key;

        File file = new File(logRecordDir);
        if(!file.exists()) {
            file.mkdirs();
        }

        String logHeadRawFile = logRecordDir + "/" + LOG_HEAD_RAW;

        return writeBytesFile(array, logHeadRawFile);
    }

    /**
     * Creates the record directory when needed and serializes the header there; an empty serial
     * number or a failed write returns false.
     */
    public boolean saveHeader(LogHeader header) {
        if (header == null || StringUtil.isEmpty(header.getInstrSN())) {
            return false;
        }

        Date startTime = header.getStartTime();
        String key = DateUtils.formatDate(DateUtils.getDefaultFormat(),
                startTime);

        String logRecordDir = dirPath + "/" + key;

        File file = new File(logRecordDir);
        if(!file.exists()) {
            file.mkdirs();
        }

        String logHeadFile = logRecordDir + "/" + LOG_HEAD_NAME;

        return writeObjectFile(header, logHeadFile);
    }

    /**
     * Saves the header first, both so the record directory exists before the body is written and
     * so no body is stored without its header. A null body returns false after the header has
     * already been written.
     */
    public boolean saveBody(LogHeader head, Serializable logBody){
        if (head == null) {
            return false;
        }

        if (!saveHeader(head)) {
            Log.d(Log.LogLevel.ERROR, "LAMLogFileManager", "write header file error");
            return false;
        }

        Date startTime = head.getStartTime();
        String key = DateUtils.formatDate(DateUtils.getDefaultFormat(),
                startTime);

        // The key is derived again from the header's start time, so it matches the directory
        // saveHeader just wrote.
        return writeObjectFile(logBody, dirPath + "/" + key + "/" + LOG_BODY_NAME);
    }

    @Override
    public String findExportedCsvPath() {
        //get current path
        String path = getExportDir();
        //read file
        File f = new File(path);
        // Returns the first regular .csv file in listing order; File.listFiles gives no ordering,
        // so with several CSV files which one is found is not fixed.
        File[] files = f.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (files[i].isFile()) {
                    if (fileName.endsWith(".csv")) {
                        return files[i].getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void deletePdfExports() {
        // Shares the suffix deletion used for CSV files, limited to .pdf files in the export
        // directory.
        deleteFilesWithSuffix(".pdf");
    }

    @Override
    public boolean hasLogBody(String key) {
        // The result depends only on whether the body file exists under the key's directory.
        return true && hasFileInDir(key, LOG_BODY_NAME);
    }

    @Override
    public String getLastCsvPath() {
        // Null until buildCsvExportPath has run on this instance, even if an export file already
        // exists on disk.
        return exportPath;
    }

    @Override
    public void exportEventLogCsv(EventLog logBody) {
        //delete old csv
        deleteCsvFiles();
        //write log data to sdcard
        if(logBody != null){

            CSVWriter cw = openCsvWriter();
            if (cw == null) {
                return;
            }

            cw.writeNext(new String[]{MCSApplication.getInstance().getString(R.string.eventlog_title)});
            ArrayList<? extends EventRecord> recordList = logBody.getEventLogList();
            if (recordList != null) {
                cw.writeNext(new String[]{context.getString(R.string.eventlog_time_title), context.getString(R.string.eventlog_event_title), context.getString(R.string.eventlog_event_info)});
                try {
                    // Walks the list from the last record to the first, so the newest-appended
                    // record is written at the top of the CSV.
                    for (int index = recordList.size()- 1; index >=0; index--) {
                        EventRecord record = recordList.get(index);

                        String dateTime = DateUtils.formatDate(DateUtils.getDefaultFormat(), record.getDateTime());

                        EventType eventType = EventType.fromID(record.getID(), record.getSID());
                        String eventName = eventType.getName();
                        String contentToShow = record.getThingsToShow();

                        Log.d(Log.LogLevel.DEBUG, "Logutil ==== index == ", "1 time == " + dateTime + " eventName ==  " + eventName + " content ==  " + contentToShow);
                        cw.writeNext(new String[]{dateTime, eventName, contentToShow});
                    }
                    cw.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes every key's sections into one shared CSV file, followed by a blank row after each
     * key. Header and body sections are written only when the stored header is a
     * LamEventLogHeadInfo; a missing body makes writeEventBodyCsv return without writing.
     */
    @Override
    public void exportCsv(String[] keys, int qualifiers) {
        deleteCsvFiles();

        // qualifiers 3 exports headers only, 4 exports bodies only and 5 exports both; any other
        // value leaves just the blank separator rows.
        boolean exportHeaders = qualifiers == 3 || qualifiers == 5;
        boolean exportBodies = qualifiers == 4 || qualifiers == 5;
        CSVWriter cw = openCsvWriter();
        if (cw != null) {
            try {
                for (String key: keys) {
                    LogHeader head = getLogHeader(key);
                    if (exportHeaders && head instanceof LamEventLogHeadInfo) {
                        writeHeaderCsv(cw, (LamEventLogHeadInfo) head);
                    }
                    if(exportBodies) {
                        LogData body = getLogBody(key);
                        if(head instanceof LamEventLogHeadInfo) {
                            writeEventBodyCsv(cw, (LamEventLogHeadInfo)head, body);
                        }
                    }

                    cw.writeNext(new String[]{""});
                }
                cw.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public LogHeader getLogHeader(String key) {
        // Goes through readHeader, so reading a header can also upgrade it and rewrite it to disk.
        return readHeader(key);

    }

    /**
     * Reads the body for key and returns null when the file does not exist. Bodies of the two
     * event data types with a version other than 1 are rebuilt from the header and written back,
     * and the file is then read again.
     */
    @Override
    public LogData getLogBody(String key) {
        String dir = dirPath + "/" + key;
        File file = new File(dir, LOG_BODY_NAME);

        if (!file.exists()) {
            return null;
        }

        LogData logBody = (LogData)readObjectFile(file);

        if (logBody != null &&
                ((logBody instanceof com.honeywell.his.ha.dc.device.data.datalog.lamlog.EventData && logBody.getVersion() != 1) ||
                        (logBody instanceof com.honeywell.his.ha.dc.eventlog2.EventLogData && logBody.getVersion() != 1))) {
            // The rewrite goes to the directory named from the header's start time, which is the
            // key's own directory when the record was saved through saveHeader or saveBody.
            LogHeader header = getLogHeader(key);
            logBody.rebuildEventData(header);

            Date startTime = header.getStartTime();
            String headerKey = DateUtils.formatDate(DateUtils.getDefaultFormat(),
                    startTime);

            writeObjectFile(logBody, dirPath + "/" + headerKey + "/" + LOG_BODY_NAME);
        }
        // Reads from disk again instead of returning the object in memory, so the caller gets what
        // is actually stored, including the rebuilt body when it was written back to this same
        // file.
        return (LogData)readObjectFile(file);
    }

    @Override
    public String findExportedPdfPath() {
        // Same lookup as findExportedCsvPath, but for the first .pdf file in the export directory.
        File dir = new File(getExportDir());
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (files[i].isFile()) {
                    if (fileName.endsWith(".pdf")) {
                        return files[i].getAbsolutePath();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String buildPdfExportPath() {
        // Uses the same day-based name as the CSV export with a .pdf extension; unlike the CSV
        // path it does not set exportPath.
        String fileName = "DC_EXPORT_";
        String today = DateUtils.formatNow("MMM_dd_yyyy");
        fileName += today;
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/"+fileName+".pdf";
    }

    public EventLog readEventLog() {
        // Returns null when no event log has been saved or the stored object cannot be
        // deserialized.
        return (EventLog)readObjectFile(new File(dirPath + "/" + LOG_BODY_NAME));
    }

    /**
     * Returns the names of subdirectories of dirPath that hold a header file, and when
     * needCheckLogRecord is true, also a body file. These names are the keys the getters expect,
     * in whatever order listFiles returns them.
     */
    public ArrayList<String> listDeviceDirs(boolean needCheckLogRecord) {

        ArrayList<String> dirKeys = new ArrayList<String>();
        //read current path folder
        File f = new File(dirPath);
        File[] files = f.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (files[i].isDirectory()) {
                    if(hasFileInDir(fileName, LOG_HEAD_NAME)) {
                        if(needCheckLogRecord) {
                            if (hasFileInDir(fileName, LOG_BODY_NAME)) {
                                dirKeys.add(fileName);
                            }
                        } else {
                            dirKeys.add(fileName);
                        }
                    }
                }
            }
        }
        return dirKeys;
    }

    @Override
    public ReportBodyData getReportBody(String key) {

        String dir = dirPath + "/" + key;
        File file = new File(dir, LOG_BODY_NAME);

        if (!file.exists()) {
            return null;
        }

        ReportBodyData reportBody = (ReportBodyData)readObjectFile(file);

        if (reportBody != null && reportBody.getVersion() != 1) {
            LogHeader header = getLogHeader(key);
            Date startTime = header.getStartTime();
            String headerKey = DateUtils.formatDate(DateUtils.getDefaultFormat(),
                    startTime);

            writeObjectFile(reportBody, dirPath + "/" + headerKey + "/" + LOG_BODY_NAME);
        }

        return (ReportBodyData)readObjectFile(file);
    }

    /**
     * Reads and returns the serialized header for key, or null if the file is absent. A header
     * whose version is not 1 rebuilds its info from the stored body, which is null when no body is
     * stored, and is then saved again through saveHeader.
     */
    public LogHeader readHeader(String key) {

        String dir = dirPath + "/" + key;
        File file = new File(dir, LOG_HEAD_NAME);

        if (!file.exists()) {
            return null;
        }

        LogHeader header = (LogHeader)readObjectFile(file);

        if (header != null && header.getVersion() != 1) {
            header.buildHeadInfo((LogData)readObjectFile(new File(dir, LOG_BODY_NAME)));
            saveHeader(header);
        }
        return header;
    }

}
