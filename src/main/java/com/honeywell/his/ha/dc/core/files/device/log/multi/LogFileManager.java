/*
 * Stores device log sessions as files under the app's private files folder and exports chosen
 * sessions to a CSV file on shared storage. Each session gets its own folder, named by its start
 * time in the default date format. The folder holds a Java-serialized "header", a serialized
 * "body" and, optionally, raw bytes in "header_raw". The constructor fixes a base folder from
 * logType and the device model name, and every path is built by concatenating onto it. Readers
 * deserialize with object streams and rebuild or rewrite a header or body whose version differs
 * from the expected one before returning it. CSV export first deletes older CSVs, then opens one
 * appending writer and writes a header section, an event section or both for each session.
 */
package com.honeywell.his.ha.dc.core.files.device.log.multi;

import com.opencsv.CSVWriter;
import android.content.Context;
import android.os.Environment;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.device.model.GasSensor;
import com.honeywell.his.ha.dc.c.device.model.Unit2;
import com.honeywell.his.ha.dc.calibration.report5.ReportBodyData;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.c.alarm.threshold.LAMEventLogBody;
import com.honeywell.his.ha.dc.c.alarm.threshold.LogHeadInfo;
import com.honeywell.his.ha.dc.c.alarm.threshold.LogMode;
import com.honeywell.his.ha.dc.c.alarm.threshold.LogRecord;
import com.honeywell.his.ha.dc.c.alarm.threshold.SensorData;
import com.honeywell.his.ha.dc.c.alarm.threshold.SensorReadingType;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogFileManager implements DeviceAccess {
    /**
     * Supplies the private files folder for every stored path and the localized labels in the CSV
     * header section.
     */
    private Context context;
    /**
     * Its model name picks the per-device subfolder, and its device class labels the model row of
     * the CSV.
     */
    private BaseDevice deviceConfig;
    /**
     * Per-device root, e.g. <filesDir>/datalog/<model> for logType 0; assigned only when logType
     * is 0 or 1.
     */
    private String baseDir;
    // path of the last CSV export
    private String csvPath;
    /**
     * 0 selects the "datalog" tree and 1 the "report" tree; it decides both the folders created
     * and baseDir.
     */
    private int logType;

    /**
     * initBaseDir must run before ensureDirs, because ensureDirs creates the folder held in
     * baseDir.
     */
    public LogFileManager(Context context, BaseDevice deviceConfig, int logType) {
        this.context = context;
        this.deviceConfig = deviceConfig;
        this.logType = logType;
        initBaseDir();
        ensureDirs();
    }

    /**
     * Needs a non-null head with a non-empty serial number and non-empty data, and returns false
     * otherwise. The folder name is formatted from the start time exactly as writeHeader and
     * writeBody do it, so the raw bytes land beside the serialized header of the same session. The
     * result of mkdirs is ignored; if the folder cannot be created, the write fails and false is
     * returned.
     */
    public boolean writeHeaderRaw(LogHeadInfo head, byte[] data) {
        if (head == null || StringUtil.isEmpty(head.getInstrSN()) || data.length == 0) {
            return false;
        }
        // directory named after the start time
        Date dateTime = head.getStartTime();
        String dirName = DateUtils.format(DateUtils.defaultFormat(), dateTime);
        String datalogDir = baseDir + "/" + dirName;
        File dirFile = new File(datalogDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String filePath = datalogDir + "/" + "header_raw";
        return writeBytes(data, filePath);
    }

    /**
     * FileOutputStream without append truncates, so an existing file is replaced. Returns false on
     * any IOException, and the finally block closes the stream on both paths.
     */
    private boolean writeBytes(byte[] data, String filePath) {
        if (data.length == 0) {
            return false;
        }

        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
        } catch (IOException e) {
            return false;
        } finally {
            if (null != fos) {
                IoUtils.closeQuietly(fos);
            }
        }
        return true;
    }

    /**
     * timeDir is a session folder name, such as one returned by listLogDirs; returns null when no
     * raw header was stored.
     */
    public byte[] readHeaderRaw(String timeDir) {
        String datalogDir = baseDir + "/" + timeDir;
        File headerFile = new File(datalogDir, "header_raw");
        if (!headerFile.exists()) {
            return null;
        }
        return readBytes(headerFile);
    }

    /**
     * Overwrites the session's "header" file with the serialized head, first creating the
     * start-time folder if needed. A missing serial number makes it return false without touching
     * disk.
     */
    public boolean writeHeader(LogHeadInfo head) {
        if (head == null || StringUtil.isEmpty(head.getInstrSN())) {
            return false;
        }
        // directory named after the start time
        Date dateTime = head.getStartTime();
        String dirName = DateUtils.format(DateUtils.defaultFormat(), dateTime);
        String datalogDir = baseDir + "/" + dirName;
        File dirFile = new File(datalogDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String filePath = datalogDir + "/" + "header";
        return writeSerialized(head, filePath);
    }

    /**
     * The header is rewritten before the body, and the body is skipped when that fails, so a
     * written body always has a header beside it. The body path is rebuilt from the same
     * start-time formatting, so both files share one folder. A null body still returns false after
     * the header has already been saved.
     */
    public boolean writeBody(LogHeadInfo head, LAMEventLogBody body) {
        if (head == null) {
            return false;
        }
        if (!writeHeader(head)) {
            Log.print(Log.LogLevel.ERROR, "MultiRAELogFileManager", "write header file error");
            return false;
        }
        Date dateTime = head.getStartTime();
        String dirName = DateUtils.format(DateUtils.defaultFormat(), dateTime);
        String filePath = baseDir + "/" + dirName + "/" + "body";
        return writeSerialized(body, filePath);
    }

    /**
     * Same order as writeBody, but it stores a ReportBodyData. Both body kinds use the file name
     * "body", so the type read back depends on which tree (logType) the folder belongs to.
     */
    public boolean writeLegacyBody(LogHeadInfo head, ReportBodyData reportBodyData) {
        if (head == null) {
            return false;
        }
        if (!writeHeader(head)) {
            Log.print(Log.LogLevel.ERROR, "MultiRAELogFileManager", "write header file error");
            return false;
        }
        Date dateTime = head.getStartTime();
        String dirName = DateUtils.format(DateUtils.defaultFormat(), dateTime);
        String filePath = baseDir + "/" + dirName + "/" + "body";
        return writeSerialized(reportBodyData, filePath);
    }

    /**
     * The buffer is sized from file.length() and filled in a loop, because a single read may
     * return fewer bytes than asked. A negative return means end of stream and ends the loop;
     * bytes not read stay zero.
     */
    private byte[] readBytes(File file) {
        if (!file.exists()) {
            return null;
        }

        int fileSize = (int) (file.length());
        byte[] bytes = new byte[fileSize];
        int read = 0;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            while (read < fileSize) {
                int ret = fis.read(bytes, read, fileSize - read);
                if (ret < 0) {
                    break;
                }
                read += ret;
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return bytes;
    }

    /**
     * Returns null when the file is missing or on any exception during opening or deserialization.
     * Callers cast the result to the type they expect.
     */
    private Object readSerialized(File file) {
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (Exception e) {
            // Ignore, return null
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(ois);
        }
        return obj;
    }

    /**
     * A null object returns false before any file is created. Otherwise the target is truncated
     * and rewritten; an IOException returns false.
     */
    private boolean writeSerialized(Object obj, String filePath) {
        if (obj == null) {
            return false;
        }
        File file = new File(filePath);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (IOException e) {
            return false;
        } finally {
            if (null != fos) {
                IoUtils.closeQuietly(fos);
            }
            if (null != oos) {
                IoUtils.closeQuietly(oos);
            }
        }
        return true;
    }

    /**
     * Creates the type folder ("datalog" or "report") under the private files folder, then the
     * per-device baseDir inside it.
     */
    private void ensureDirs() {
        if (logType == 0) {
            String basePath = context.getFilesDir() + "/" + "datalog";
            File file = new File(basePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else if (logType == 1) {
            String basePath = context.getFilesDir() + "/" + "report";
            File file = new File(basePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        File deviceDir = new File(baseDir);
        if (!deviceDir.exists()) {
            deviceDir.mkdirs();
        }
    }

    /**
     * Example: model name "M" with logType 0 gives <filesDir>/datalog/M, and with logType 1 gives
     * <filesDir>/report/M.
     */
    private void initBaseDir() {
        if (logType == 0) {
            baseDir = context.getFilesDir() + "/" + "datalog" + "/" + deviceConfig.getModelName();
        } else if (logType == 1) {
            baseDir = context.getFilesDir() + "/" + "report" + "/" + deviceConfig.getModelName();
        }

    }

    /**
     * True only when the session folder holds a "body" file; the file's contents are not checked.
     */
    @Override
    public boolean hasLogBody(String timeDir) {
        return hasFile(timeDir, "body");
    }

    /**
     * A body whose version is not 2 has its event data rebuilt from the session header and is
     * saved again. The save path comes from the header's start time, which matches timeDir when
     * the folder was made by writeHeader. The file is then read again, so callers get what is on
     * disk; with no rebuild this means a second deserialization of the same file.
     */
    @Override
    public LAMEventLogBody getLogBody(String timeDir) {
        String datalogDir = baseDir + "/" + timeDir;
        File bodyFile = new File(datalogDir, "body");
        if (!bodyFile.exists()) {
            return null;
        }
        LAMEventLogBody body = (LAMEventLogBody) readSerialized(bodyFile);
        if (body != null && body.getVersion() != 2) {
            // rebuild the event data of a body stored in another version and save it again
            LogHeadInfo head = getLogHeader(timeDir);
            body.rebuildEventData(head);
            Date dateTime = head.getStartTime();
            String dirName = DateUtils.format(DateUtils.defaultFormat(), dateTime);
            String filePath = baseDir + "/" + dirName + "/" + "body";
            writeSerialized(body, filePath);
        }
        return (LAMEventLogBody) readSerialized(bodyFile);
    }

    /**
     * A body whose version is not 1 is written back to the folder derived from the header's start
     * time. The file is then read again, and that second read is what gets returned.
     */
    @Override
    public ReportBodyData getReportBody(String timeDir) {
        String datalogDir = baseDir + "/" + timeDir;
        File bodyFile = new File(datalogDir, "body");
        if (!bodyFile.exists()) {
            return null;
        }
        ReportBodyData body = (ReportBodyData) readSerialized(bodyFile);
        if (body != null && body.getVersion() != 1) {
            LogHeadInfo head = getLogHeader(timeDir);
            Date dateTime = head.getStartTime();
            String dirName = DateUtils.format(DateUtils.defaultFormat(), dateTime);
            String filePath = baseDir + "/" + dirName + "/" + "body";
            writeSerialized(body, filePath);
        }
        return (ReportBodyData) readSerialized(bodyFile);
    }

    /**
     * A header whose version is not 1 is rebuilt from the deserialized body, which may be null
     * when no body exists, and is saved with writeHeader. The in-memory object is returned, not a
     * fresh read.
     */
    @Override
    public LogHeadInfo getLogHeader(String timeDir) {
        String datalogDir = baseDir + "/" + timeDir;
        File headFile = new File(datalogDir, "header");
        if (!headFile.exists()) {
            return null;
        }
        LogHeadInfo head = (LogHeadInfo) readSerialized(headFile);
        if (head != null && head.getVersion() != 1) {
            head.buildHeadInfo((LAMEventLogBody) readSerialized(new File(datalogDir, "body")));
            writeHeader(head);
        }
        return head;
    }

    /**
     * Returns the absolute path of the first ".csv" file in the export folder, in listFiles order.
     * Returns null when there is none or when the folder cannot be listed.
     */
    @Override
    public String findExportedCsvPath() {
        File[] files = new File(exportDir()).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                if (file.isFile() && name.endsWith(".csv")) {
                    return file.getAbsolutePath();
                }
            }
        }

        return null;
    }

    private void deleteCsvFiles() {
        deleteFilesWithSuffix(".csv");
    }
    /**
     * Deletes only plain files directly inside the export folder whose names end with the suffix;
     * subfolders are left alone.
     */
    private void deleteFilesWithSuffix(String suffix) {
        File[] files = new File(exportDir()).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                if (file.isFile() && name.endsWith(suffix)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * state 3 writes headers only, 4 writes events only, 5 writes both, and any other value writes
     * only the blank separator rows. The header is loaded even for state 4 because the event
     * columns come from its sensor list. Old CSVs are deleted first because the writer appends:
     * without this, a second export on the same day would be added after the first one in the same
     * file.
     */
    @Override
    public void exportCsv(String[] timeDirs, int state) {
        deleteCsvFiles();
        boolean hasHead = state == 3 || state == 5;
        boolean hasBody = state == 4 || state == 5;
        CSVWriter writer = openCsvWriter();
        if (null != writer) {
            try {
                for (String dir : timeDirs) {
                    LogHeadInfo head = getLogHeader(dir);
                    if (hasHead) {
                        writeHeaderCsv(writer, head);
                    }
                    if (hasBody) {
                        LAMEventLogBody body = getLogBody(dir);
                        writeEventCsv(writer, head, body);
                    }
                    // A blank row separates one session from the next.
                    writer.writeNext(new String[]{""});
                }
                writer.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Removes every ".pdf" file from the export folder, using the same suffix scan as CSV cleanup.
     */
    @Override
    public void deletePdfExports() {
        deleteFilesWithSuffix(".pdf");
    }

    /**
     * Returns the first ".pdf" found in the export folder in listFiles order, or null when there
     * is none.
     */
    @Override
    public String findExportedPdfPath() {
        File[] files = new File(exportDir()).listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                if (file.isFile() && name.endsWith(".pdf")) {
                    return file.getAbsolutePath();
                }
            }
        }

        return null;
    }

    /**
     * Stays null until openCsvWriter has built a path, which happens only when external storage is
     * mounted.
     */
    @Override
    public String getLastCsvPath() {
        return csvPath;
    }

    /**
     * Builds the path "DC_EXPORT_" plus today's month abbreviation, day and year joined by
     * underscores, with a ".pdf" suffix. No file is created here.
     */
    @Override
    public String buildPdfExportPath() {
        String curDate = DateUtils.formatNow("MMM_dd_yyyy");
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/" + "DC_EXPORT_" + curDate + ".pdf";
    }

    @Override
    public void exportEventLogCsv(EventLog eventLog) {

    }

    /**
     * The date is taken when this is called, so all exports made on the same day resolve to the
     * same file name.
     */
    private String buildCsvPath() {
        // e.g. .../DeviceConfigurator//DC_EXPORT_Dec_09_2020.csv
        String curDate = DateUtils.formatNow("MMM_dd_yyyy");
        // Stores the path as a side effect for getLastCsvPath.
        csvPath = StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/" + "/DC_EXPORT_" + curDate + ".csv";
        return csvPath;
    }

    /**
     * Shared folder for CSV and PDF exports; the find and delete helpers scan only this folder.
     */
    private String exportDir() {
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator";
    }

    /**
     * Returns null, and exportCsv then writes nothing, when external storage is not mounted or the
     * file cannot be opened. The stream is opened in append mode with the "UTF8" charset.
     */
    private CSVWriter openCsvWriter() {
        String csv = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            csv = buildCsvPath();
            File curFile = new File(csv);
            try {
                // UTF-8 writer appending to the export file
                OutputStreamWriter newWriter = new OutputStreamWriter(new FileOutputStream(curFile, true), "UTF8");
                newWriter.write(0xFEFF); // append BOM
                return new CSVWriter(newWriter);
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Each writeNext call emits one row. The rows give, in order: a banner with the start time,
     * instrument, logging mode, site, and timing. A sensor table follows with one column per
     * sensor in header order, where column 0 holds the row label and column i+1 holds sensor i. It
     * returns silently when the writer or head is null.
     */
    private void writeHeaderCsv(CSVWriter csv, LogHeadInfo head) {
        if (null == csv || null == head) {
            return;
        }

        csv.writeNext(new String[]{""});
        csv.writeNext(new String[]{"==============================================="});
        csv.writeNext(new String[]{DateUtils.format(DateUtils.defaultFormat(), head.getStartTime())});
        csv.writeNext(new String[]{"***********************************************"});
        /*  INSTRUMENT */
        csv.writeNext(new String[]{context.getString(R.string.instrument)});
        csv.writeNext(new String[]{"-----------------------------------"});
        if(!StringUtil.isEmpty(head.getModelNumber())) {
            // Example: device class value "A" and model number "B" give "A(B)"; with no model
            // number, only "A" is written.
            csv.writeNext(new String[]{context.getString(R.string.model_name), deviceConfig.getDeviceClass().getValue()+"("+head.getModelNumber()+")"});
        }else {
            csv.writeNext(new String[]{context.getString(R.string.model_name), deviceConfig.getDeviceClass().getValue()});
        }
        csv.writeNext(new String[]{context.getString(R.string.instrument_serial_number), String.valueOf(head.getInstrSN())});
        csv.writeNext(new String[]{context.getString(R.string.fw_version), head.getFwVer()});
        csv.writeNext(new String[]{"-----------------------------------"});

        /* LOGGED MODE */
        LogMode logMode = head.getMode();
        csv.writeNext(new String[]{context.getString(R.string.running_mode), logMode.getRunningMode().getModeName()});
        csv.writeNext(new String[]{context.getString(R.string.datalog_type), logMode.getDatalogStartType().getTypeName()});
        csv.writeNext(new String[]{context.getString(R.string.alarm_mode), logMode.getDiagnosticOrNormal().getModeName()});
        csv.writeNext(new String[]{context.getString(R.string.data_log_stop_reason), head.getStopReasonInfo().getReason()});
        csv.writeNext(new String[]{"-----------------------------------"});

        /*  SITE INFO  */
        csv.writeNext(new String[]{context.getString(R.string.site_id), head.getSiteID()});
        csv.writeNext(new String[]{context.getString(R.string.user_id), head.getUserID()});
        csv.writeNext(new String[]{"-----------------------------------"});

        /*  TIME INFO  */
        if (null != head.getStartTime()) {
            csv.writeNext(new String[]{context.getString(R.string.start_time), DateUtils.format(DateUtils.defaultFormat(), head.getStartTime())});
        } else {
            csv.writeNext(new String[]{context.getString(R.string.start_time), "N/A"});
        }
        if (null != head.getStopTime()) {
            csv.writeNext(new String[]{context.getString(R.string.stop_time), DateUtils.format(DateUtils.defaultFormat(), head.getStopTime())});
        } else {
            csv.writeNext(new String[]{context.getString(R.string.stop_time), "N/A"});
        }
        csv.writeNext(new String[]{context.getString(R.string.interval_s), String.valueOf(head.getDataLogInterval())});
        csv.writeNext(new String[]{context.getString(R.string.datalog_records), FormatUtil.formatLong(head.getRecordNum())});
        csv.writeNext(new String[]{"-----------------------------------"});

        /*  SENSOR INFO, GPS columns stay empty */
        int length = head.getSensorInfos().size();
        String[] vals = new String[length + 1];
        vals[0] = context.getString(R.string.sensor_name);
        for (int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            String aliasName = GasSensor.fromPRGValue(sd.getSensorID()).getName();
            // A motion sensor is shown by name only; other non-GPS sensors get their display unit
            // appended, e.g. "name(unit)".
            if (sd.getSensorID() == GasSensor.MOTION.getPRGValue()) {
                vals[i + 1] = aliasName;
            } else if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                vals[i + 1] = aliasName + "(" + Unit2.fromValue(sd.getDispUnitCode()).getName() + ")";
            }
        }
        csv.writeNext(vals);

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.serial_number);
        for(int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                vals[i+1] = sd.getSenSN();
            }
        }
        csv.writeNext(vals);

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.meas_type);
        for(int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                vals[i+1] = sd.getMeasTypeFromByte();
            }
        }
        csv.writeNext(vals);

        // One row for each SensorReadingType constant. The CF row shows the gas name, and any
        // other row shows the sensor's mapped value, or "N/A" when the map has none.
        for(SensorReadingType item : SensorReadingType.values()) {
            vals = new String[length + 1];
            vals[0] = item.getAliasName();
            for(int i = 0; i < length; i++) {
                SensorData sd = head.getSensorInfos().get(i);
                if(sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    if(item == SensorReadingType.CF) {
                        vals[i + 1] = sd.getMeaGasName2Show();
                    }else {
                        String ret = sd.getSensorReadingMapVal(item);
                        if(ret != null) {
                            vals[i + 1] = ret;
                        }else {
                            vals[i + 1] = "N/A";
                        }
                    }
                }

            }
            csv.writeNext(vals);
        }

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.last_carlib);
        for (int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                Date dateTime = sd.getCarlibTime();
                if (null != dateTime) {
                    vals[i + 1] = DateUtils.format(DateUtils.defaultFormat(), dateTime);
                } else {
                    vals[i + 1] = "N/A";
                }
            }
        }
        csv.writeNext(vals);

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.last_bump);
        for (int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                Date dateTime = sd.getBumpTime();
                if (null != dateTime) {
                    vals[i + 1] = DateUtils.format(DateUtils.defaultFormat(), dateTime);
                } else {
                    vals[i + 1] = "N/A";
                }
            }
        }
        csv.writeNext(vals);

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.min_value);
        for (int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                vals[i + 1] = sd.getMinVal();
            }
        }
        csv.writeNext(vals);

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.max_value);
        for (int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                vals[i + 1] = sd.getMaxVal();
            }
        }
        csv.writeNext(vals);

        vals = new String[length + 1];
        vals[0] = context.getString(R.string.avg_value);
        for (int i = 0; i < length; i++) {
            SensorData sd = head.getSensorInfos().get(i);
            if (sd.getSensorID() != GasSensor.GPS.getPRGValue()) {
                vals[i + 1] = sd.getAvgVal();
            }
        }
        csv.writeNext(vals);
    }

    /**
     * Column order must match between the title row and the data rows, which is why both loops
     * test Min, Avg, Max and Real in the same order. For each sensor, getMeasTypeCount must equal
     * the number of true has* flags, or the array is too short or leaves trailing empty cells.
     */
    private void writeEventCsv(CSVWriter csv, LogHeadInfo head, LAMEventLogBody eventLogBody) {
        if (null == csv || null == head || null == eventLogBody) {
            return;
        }
        Log.print(Log.LogLevel.DEBUG, "MultiRAELogFileManager", "writeEventBody2CSV");
        csv.writeNext(new String[]{"***********************************************"});
        csv.writeNext(new String[]{"Datalog"});
        // Example: one sensor with Min, Avg and Max plus one with Real only gives 3 + 1 + 2 = 6
        // columns, counting Index and Date/Time.
        int count = countMeasTypes(head) + 2;
        String[] vals = new String[count];
        vals[0] = "Index";
        vals[1] = "Date/Time";
        int pos = 2;
        // GAS1_(Min) GAS1_(Avg) GAS1_(Max) GAS1_(Real); sensor 291 uses GPS column names
        for (SensorData sd : head.getSensorInfos()) {
            String gasName = GasSensor.fromPRGValue(sd.getSensorID()).getName();
            if (sd.getMeasType().hasMin()) {
                if (sd.getSensorID() == 291) {
                    vals[pos] = "Latitude";
                } else {
                    vals[pos] = gasName + "_(Min)";
                }
                pos++;
            }
            if (sd.getMeasType().hasAVG()) {
                if (sd.getSensorID() == 291) {
                    vals[pos] = "Longitude";
                } else {
                    vals[pos] = gasName + "_(Avg)";
                }
                pos++;
            }
            if (sd.getMeasType().hasMax()) {
                if (sd.getSensorID() == 291) {
                    vals[pos] = "Satellite Number";
                } else {
                    vals[pos] = gasName + "_(Max)";
                }
                pos++;
            }
            if (sd.getMeasType().hasReal()) {
                vals[pos] = gasName + "_(Real)";
                pos++;
            }
        }
        csv.writeNext(vals);

        // data records
        int idx = 1;
        List<LogRecord> recordList = eventLogBody.getEventDataList();
        for (LogRecord item : recordList) {
            vals = new String[count];
            vals[0] = String.valueOf(idx);
            vals[1] = DateUtils.format(DateUtils.defaultFormat(), item.getDateTime());
            pos = 2;
            for (SensorData sd : head.getSensorInfos()) {
                // Readings are keyed by sensor ID. When a record lacks a sensor, its cells stay
                // null, but pos still advances so the later columns stay aligned. Value slots 0 to
                // 3 feed the Min, Avg, Max and Real columns.
                LogRecord.SensorReading sr = item.getSensorDataMap().get(sd.getSensorID());
                if (sd.getMeasType().hasMin()) {
                    if (null != sr) {
                        vals[pos] = sr.getValue(0);
                    }
                    pos++;
                }
                if (sd.getMeasType().hasAVG()) {
                    if (null != sr) {
                        vals[pos] = sr.getValue(1);
                    }
                    pos++;
                }
                if (sd.getMeasType().hasMax()) {
                    if (null != sr) {
                        vals[pos] = sr.getValue(2);
                    }
                    pos++;
                }
                if (sd.getMeasType().hasReal()) {
                    if (null != sr) {
                        vals[pos] = sr.getValue(3);
                    }
                    pos++;
                }
            }
            csv.writeNext(vals);
            idx++;
        }
    }

    /**
     * Sums the measurement-type counts of all header sensors; writeEventCsv adds 2 for the Index
     * and Date/Time columns.
     */
    private int countMeasTypes(LogHeadInfo head) {
        int count = 0;
        for (SensorData sd : head.getSensorInfos()) {
            count += sd.getMeasType().getMeasTypeCount();
        }
        return count;
    }

    /**
     * Returns the names of session folders that contain a "header"; when needEvent is true, a
     * "body" is also required. Order follows listFiles, and the list is empty when baseDir cannot
     * be listed.
     */
    public ArrayList<String> listLogDirs(boolean needEvent) {
        ArrayList<String> logDirs = new ArrayList<>();
        File[] files = new File(baseDir).listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String name = file.getName();
                if (file.isDirectory() && hasFile(name, "header")) {
                    if (needEvent && hasFile(name, "body")) {
                        logDirs.add(name);
                    } else if (!needEvent) {
                        logDirs.add(name);
                    }
                }
            }
        }
        return logDirs;
    }

    /**
     * Checks existence only; a folder with the given name would also count.
     */
    private boolean hasFile(String timeDir, String fileName) {
        String datalogDir = baseDir + "/" + timeDir;
        File file = new File(datalogDir, fileName);
        return file.exists();
    }
}
