/*
 * Stores device data logs as Java-serialized files in the app's private storage, reads them back,
 * and exports them to a CSV file named by the current day in shared storage. The constructor picks
 * a base directory from the storage type and the device model name, then creates it. Each log
 * lives in its own folder under that base, named by its formatted start time, and holds a "header"
 * file, a "body" file and optionally a "header_raw" file. The save methods write the header first,
 * then the body into the same folder. exportCsv reads every requested folder back and writes a
 * metadata section, a data table, or both into one shared CSV writer.
 */
package com.honeywell.his.ha.dc.datalog.file;

import android.content.Context;
import android.os.Environment;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.calibration.report4.ReportBody;
import com.honeywell.his.ha.dc.c.c.d.rae.AreaEventData;
import com.honeywell.his.ha.dc.c.c.d.rae.EventLogHeadInfo;
import com.honeywell.his.ha.dc.c.c.d.rae.EventRecord;
import com.honeywell.his.ha.dc.c.c.d.rae.LogMode;
import com.honeywell.his.ha.dc.c.c.d.rae.SensorInfo;
import com.honeywell.his.ha.dc.c.c.d.rae.SensorReading;
import com.honeywell.his.ha.dc.c.c.d.j.measure.Unit2;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.command2.GasSensor;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * An instance is bound to one device and one storage type, fixed at construction; baseDir is never
 * recomputed, so other devices or storage types need their own manager.
 */
public class DataLogFileManager implements DeviceAccess {
    private static final String TAG = "AreaRAELogFileManager";

    private Context context;
    private BaseDevice deviceInfo;

    /**
     * Root of all log folders for this device, assigned by initBaseDir only for storage types 0
     * and 1.
     */
    private String baseDir;
    private int storageType;
    /**
     * Path of the CSV chosen by the latest buildCsvPath call; null until an export has found
     * mounted storage.
     */
    private String exportPath;

    public DataLogFileManager(Context context, BaseDevice deviceInfo, int storageType) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.storageType = storageType;
        // initBaseDir must run first because ensureDirs creates baseDir on disk.
        initBaseDir();
        ensureDirs();
    }

    /**
     * Overwrites any existing file, since the stream is opened without append. An empty array
     * returns false without creating the file. Any IOException also returns false, and the stream
     * is closed in finally either way.
     */
    private boolean writeBytes(byte[] data, String filePath) {
        int length = data.length;
        if (length == 0) {
            return false;
        }
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            return true;
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (fos != null) {
                IoUtils.closeQuietly(fos);
            }
        }
    }

    /**
     * Writes the data table for one log: a separator row, a title row, a column-name row, then one
     * row per record. Every row has 2 fixed columns (Index, Date/Time) plus countMeasures columns.
     * The name loop and the value loop must visit sensors in the same order and test the flags in
     * the same order (min, avg, max, real) so values line up under their names. columnCount relies
     * on getMeasTypeCount equalling the number of those flags set for each sensor.
     */
    private void writeEventBody(CSVWriter csvOut, EventLogHeadInfo headInfo, AreaEventData body) {
        if ((csvOut != null) && (headInfo != null) && (body != null)) {
            Log.log(Log.LogLevel.DEBUG, TAG, "writeEventBody2CSV");

            int measTypeCount = countMeasures(headInfo);

            int columnCount = 2 + measTypeCount;

            csvOut.writeNext(new String[]{"***********************************************"});
            csvOut.writeNext(new String[]{"Datalog"});
            String[] columnNames = new String[columnCount];
            int i = 0;
            // Slots 0 and 1 get fixed names; at i == 2 every sensor column is filled at once and
            // the loop breaks. With no measures, columnCount is 2, the loop ends before i reaches
            // 2, and only Index and Date/Time are named.
            for (; i < columnNames.length; ) {
                if (i == 0) {
                    columnNames[i] = "Index";
                } else if (i == 1) {
                    columnNames[i] = "Date/Time";
                } else if (i == 2) {
                    int colIndex = i;
                    // Column names are laid out in getSensorInfos order, which the record loop
                    // below repeats.
                    for (SensorReading sensorInfo : headInfo.getSensorInfos()) {
                        GasSensor gs = GasSensor.fromPRGValue(sensorInfo.getSensorID());
                        String sensorName = gs.getName();
                        // for sensor 291 the min/avg/max columns hold latitude, longitude and satellite number
                        if (sensorInfo.getMeasType().hasMin()) {
                            if (sensorInfo.getSensorID() == 291) {
                                columnNames[colIndex] = "Latitude";
                            } else {
                                columnNames[colIndex] = sensorName + "_(Min)";
                            }
                            colIndex++;
                        }
                        if (sensorInfo.getMeasType().hasAVG()) {
                            if (sensorInfo.getSensorID() == 291) {
                                columnNames[colIndex] = "Longitude";
                            } else {
                                columnNames[colIndex] = sensorName + "_(Avg)";
                            }
                            colIndex++;
                        }
                        if (sensorInfo.getMeasType().hasMax()) {
                            if (sensorInfo.getSensorID() == 291) {
                                columnNames[colIndex] = "Satellite Number";
                            } else {
                                columnNames[colIndex] = sensorName + "_(Max)";
                            }
                            colIndex++;
                        }
                        // The Real column has no special name for sensor 291, unlike min, avg and
                        // max.
                        if (sensorInfo.getMeasType().hasReal()) {
                            columnNames[colIndex] = sensorName + "_(Real)";
                            colIndex++;
                        }
                    }
                    break;
                }
                i++;
            }
            csvOut.writeNext(columnNames);

            // Row numbers start at 1 and count records in getEventDataList order.
            int index = 1;
            for (EventRecord record : body.getEventDataList()) {
                String[] csvContent = new String[columnCount];
                csvContent[0] = String.valueOf(index);
                csvContent[1] = DateUtils.formatDate(DateUtils.getDateTimeFormat(), record.getDateTime());

                // colIndex starts after the two fixed columns and advances exactly as in the name
                // loop above.
                int colIndex = 2;
                for (SensorReading sensorInfo : headInfo.getSensorInfos()) {
                    int sensorID = sensorInfo.getSensorID();
                    // Readings are looked up by sensor ID. When a record has no entry for a
                    // sensor, its cells stay null but colIndex still advances, so the columns of
                    // later sensors stay aligned.
                    EventRecord.SensorData sensorData = record.getSensorDataMap().get(sensorID);
                    if (sensorInfo.getMeasType().hasMin()) {
                        if (sensorData != null) {
                            // getValue slots 0 to 3 hold the min, avg, max and real values,
                            // matching the order of the flag checks.
                            csvContent[colIndex] = sensorData.getValue(0);
                        }
                        colIndex++;
                    }
                    if (sensorInfo.getMeasType().hasAVG()) {
                        if (sensorData != null) {
                            csvContent[colIndex] = sensorData.getValue(1);
                        }
                        colIndex++;
                    }
                    if (sensorInfo.getMeasType().hasMax()) {
                        if (sensorData != null) {
                            csvContent[colIndex] = sensorData.getValue(2);
                        }
                        colIndex++;
                    }
                    if (sensorInfo.getMeasType().hasReal()) {
                        if (sensorData != null) {
                            csvContent[colIndex] = sensorData.getValue(3);
                        }
                        colIndex++;
                    }
                }
                csvOut.writeNext(csvContent);
                index++;
            }
        }
    }

    /**
     * Writes the metadata block for one log: a start-time banner, device identity, log mode, site
     * and user, times, interval and record count, then a sensor table. In that table, row cell 0
     * is a label and cell i + 1 belongs to sensor i. Does nothing when the writer or the header is
     * null.
     */
    private void writeHeaderSection(CSVWriter csvOut, EventLogHeadInfo headInfo) {
        if ((csvOut != null) && (headInfo != null)) {
            // The blank row and the separator mark where one log's output starts when several logs
            // share the file.
            csvOut.writeNext(new String[]{""});
            csvOut.writeNext(new String[]{"==============================================="});
            String fmtTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), headInfo.getStartTime());
            csvOut.writeNext(new String[]{fmtTime});
            csvOut.writeNext(new String[]{"***********************************************"});
            csvOut.writeNext(new String[]{
                    context.getString(R.string.dc_rec_rpt_info_title)
            });
            csvOut.writeNext(new String[]{"-----------------------------------"});
            // The model cell is the device class value, with the model number appended in
            // parentheses when it is present, giving "<class>(<model>)".
            if (!StringUtil.isEmpty(headInfo.getModelNumber())) {
                csvOut.writeNext(new String[]{
                        context.getString(R.string.dc_rec_title_Model)
                        , deviceInfo.getDeviceClass().getValue() + "(" + headInfo.getModelNumber() + ")"
                });
            } else {
                csvOut.writeNext(new String[]{
                        context.getString(R.string.dc_rec_title_Model)
                        , deviceInfo.getDeviceClass().getValue()
                });
            }
            csvOut.writeNext(new String[]{
                    context.getString(R.string.dc_rec_rpt_title_DeviceSN)
                    , String.valueOf(headInfo.getInstrSN())
            });
            csvOut.writeNext(new String[]{
                    context.getString(R.string.dc_rec_rpt_FW)
                    , headInfo.getFwVer()
            });
            csvOut.writeNext(new String[]{"-----------------------------------"});
            // The three mode rows all come from the same LogMode object: running mode, start type,
            // and diagnostic or normal mode.
            LogMode modeType = headInfo.getMode();
            csvOut.writeNext(new String[]{
                    context.getString(R.string.log)
                    , modeType.getRunningMode().getModeName()
            });
            csvOut.writeNext(new String[]{
                    context.getString(R.string.datalog_startType_title)
                    , modeType.getDatalogStartType().getTypeName()
            });
            csvOut.writeNext(new String[]{
                    context.getString(R.string.running_mode_title)
                    , modeType.getDiagnosticOrNormal().getModeName()
            });
            csvOut.writeNext(new String[]{
                    context.getString(R.string.chartreportfragment_mode_stopreason_title)
                    , headInfo.getStopReasonInfo().getReason()
            });
            csvOut.writeNext(new String[]{"-----------------------------------"});
            csvOut.writeNext(new String[]{
                    context.getString(R.string.site)
                    , headInfo.getSiteID()
            });
            csvOut.writeNext(new String[]{
                    context.getString(R.string.username)
                    , headInfo.getUserID()
            });
            csvOut.writeNext(new String[]{"-----------------------------------"});
            // A missing start or stop time is written as "N/A" rather than being formatted.
            if (headInfo.getStartTime() != null) {
                fmtTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), headInfo.getStartTime());
                csvOut.writeNext(new String[]{
                        context.getString(R.string.datalog_start_time_title)
                        , fmtTime
                });
            } else {
                csvOut.writeNext(new String[]{
                        context.getString(R.string.datalog_start_time_title)
                        , "N/A"
                });
            }
            if (headInfo.getStopTime() != null) {
                fmtTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), headInfo.getStopTime());
                csvOut.writeNext(new String[]{
                        context.getString(R.string.datalog_stop_time_title)
                        , fmtTime
                });
            } else {
                csvOut.writeNext(new String[]{
                        context.getString(R.string.datalog_stop_time_title)
                        , "N/A"
                });
            }
            // The interval is written as the raw int, while the record count goes through
            // FormatUtil.formatLong.
            int interval = headInfo.getDataLogInterval();
            csvOut.writeNext(new String[]{
                    context.getString(R.string.datalog_interval_title)
                    , String.valueOf(interval)
            });
            long recordNum = headInfo.getRecordNum();
            csvOut.writeNext(new String[]{
                    context.getString(R.string.datalog_records_title)
                    , FormatUtil.formatLong(recordNum)
            });
            csvOut.writeNext(new String[]{"-----------------------------------"});

            // Every sensor-table row has size + 1 cells: the label plus one cell per sensor,
            // including the GPS sensor.
            int size = headInfo.getSensorInfos().size();

            int i = 0;
            String[] csvContent = new String[size + 1];

            csvContent[0] = context.getString(R.string.dc_chart_sensor_name);
            for (; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                GasSensor gasSensor = GasSensor.fromPRGValue(sensorInfo.getSensorID());
                String sensorName = gasSensor.getName();
                // The motion sensor shows its name alone. The GPS sensor's cell is left empty.
                // Every other sensor shows "name(unit)", with the unit taken from its display unit
                // code.
                if (sensorInfo.getSensorID() == GasSensor.MOTION.getPRGValue()) {
                    csvContent[(i + 1)] = sensorName;
                } else if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    csvContent[(i + 1)] = (sensorName + "(" + Unit2.fromValue(sensorInfo.getDispUnitCode()).getName() + ")");
                }
                i++;
            }
            csvOut.writeNext(csvContent);
            // A new array is needed for each row. Skipped GPS cells are never written, so a reused
            // array would carry the previous row's text into the GPS column.
            csvContent = new String[size + 1];

            csvContent[0] = context.getString(R.string.dc_chart_sensor_serialnum);
            for (i = 0; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    csvContent[(i + 1)] = sensorInfo.getSenSN();
                }
                i++;
            }
            csvOut.writeNext(csvContent);
            csvContent = new String[size + 1];

            csvContent[0] = context.getString(R.string.dc_chart_meas_type);
            for (i = 0; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    csvContent[(i + 1)] = sensorInfo.getMeasTypeFromByte();
                }
                i++;
            }
            csvOut.writeNext(csvContent);
            // Writes one row per SensorInfo constant except Drift and OverLoad. The CF row shows
            // the gas name to display; the other rows show the stored reading, or "N/A" when there
            // is none.
            for (SensorInfo alarmType : SensorInfo.values()) {
                if ((alarmType != SensorInfo.Drift) && (alarmType != SensorInfo.OverLoad)) {
                    csvContent = new String[size + 1];

                    csvContent[0] = alarmType.getAliasName();
                    for (i = 0; i < size; ) {
                        SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                        if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                            if (alarmType == SensorInfo.CF) {
                                csvContent[(i + 1)] = sensorInfo.getMeaGasName2Show();
                            } else {
                                String alarmValue = sensorInfo.getSensorReadingMapVal(alarmType);
                                if (alarmValue != null) {
                                    csvContent[(i + 1)] = alarmValue;
                                } else {
                                    csvContent[(i + 1)] = "N/A";
                                }
                            }
                        }
                        i++;
                    }
                    csvOut.writeNext(csvContent);
                }
            }
            csvContent = new String[size + 1];

            // The last calibration and last bump test rows write formatted dates, or "N/A" for a
            // sensor with no recorded date.
            csvContent[0] = context.getString(R.string.calibration_last_time_title);
            for (i = 0; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    Date carlibTime = sensorInfo.getCarlibTime();
                    if (carlibTime != null) {
                        csvContent[(i + 1)] = DateUtils.formatDate(DateUtils.getDateTimeFormat(), carlibTime);
                    } else {
                        csvContent[(i + 1)] = "N/A";
                    }
                }
                i++;
            }
            csvOut.writeNext(csvContent);
            csvContent = new String[size + 1];

            csvContent[0] = context.getString(R.string.calibration_bumptest_last_time_title);
            for (i = 0; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    Date bumpTestTime = sensorInfo.getBumpTime();
                    if (bumpTestTime != null) {
                        csvContent[(i + 1)] = DateUtils.formatDate(DateUtils.getDateTimeFormat(), bumpTestTime);
                    } else {
                        csvContent[(i + 1)] = "N/A";
                    }
                }
                i++;
            }
            csvOut.writeNext(csvContent);

            csvContent = new String[size + 1];

            // The summary rows follow in min, max, avg order, with values taken as the strings
            // SensorReading holds.
            csvContent[0] = context.getString(R.string.min);
            for (i = 0; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    csvContent[(i + 1)] = sensorInfo.getMinVal();
                }
                i++;
            }
            csvOut.writeNext(csvContent);
            csvContent = new String[size + 1];
            csvContent[0] = context.getString(R.string.max);
            for (i = 0; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    csvContent[(i + 1)] = sensorInfo.getMaxVal();
                }
                i++;
            }
            csvOut.writeNext(csvContent);
            csvContent = new String[size + 1];
            csvContent[0] = context.getString(R.string.avg);
            i = 0;
            for (; i < size; ) {
                SensorReading sensorInfo = headInfo.getSensorInfos().get(i);
                if (sensorInfo.getSensorID() != GasSensor.GPS.getPRGValue()) {
                    csvContent[(i + 1)] = sensorInfo.getAvgVal();
                }
                i++;
            }
            csvOut.writeNext(csvContent);
        }
    }

    /**
     * Serializes the whole object graph and overwrites any existing file. A null object returns
     * false without touching disk. Any IOException, including one for a non-serializable member,
     * also returns false.
     */
    private boolean writeObject(Object objToWrite, String filePath) {
        if (objToWrite == null) {
            return false;
        }
        File file = new File(filePath);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(objToWrite);
            return true;
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (fos != null) {
                IoUtils.closeQuietly(fos);
            }
            if (oos != null) {
                IoUtils.closeQuietly(oos);
            }
        }
    }

    /**
     * Adds up getMeasTypeCount over all sensors; an empty sensor list gives 0, which leaves only
     * the two fixed data columns.
     */
    private int countMeasures(EventLogHeadInfo headInfo) {
        int count = 0;
        for (SensorReading sensorReading : headInfo.getSensorInfos()) {
            count += sensorReading.getMeasType().getMeasTypeCount();
        }
        return count;
    }

    /**
     * Creates the "datalog" or "report" folder under the app's files directory for storage types 0
     * and 1, then baseDir itself. The results of mkdirs are ignored, so a failure only shows up
     * later when writes fail.
     */
    private void ensureDirs() {
        if (storageType == 0) {
            String dir = context.getFilesDir() + "/" + "datalog";
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        } else if (storageType == 1) {
            String dir = context.getFilesDir() + "/" + "report";
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        File f = new File(baseDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    private void deleteCsvFiles() {
        deleteFilesWithSuffix(".csv");
    }

    /**
     * Deletes only plain files directly inside the export directory whose names end with suffix;
     * subfolders are neither entered nor removed. A missing directory makes listFiles return null,
     * and the method then does nothing. Results of delete are ignored.
     */
    private void deleteFilesWithSuffix(String suffix) {
        File exportDir = new File(getExportDir());
        File[] files = exportDir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isFile()) {
                if (fileName.endsWith(suffix)) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Only checks that baseDir/logFolder/entryName exists; it does not read the file or check that
     * it can be deserialized.
     */
    private boolean hasEntryFile(String logFolder, String entryName) {
        String dir = baseDir + "/" + logFolder;
        File file = new File(dir, entryName);
        return file.exists();
    }

    private String buildCsvPath() {
        String fmtTime = DateUtils.formatNow("MMM_dd_yyyy");
        // The name carries only the day ("MMM_dd_yyyy"), so every export on the same day targets
        // the same file. This stores exportPath, which getLastCsvPath returns.
        exportPath = StoragePaths.getStorageRoot().getPath()  + "/DeviceConfigurator/" + "/DC_EXPORT_" + fmtTime + ".csv";
        return exportPath;
    }

    /**
     * CSV and PDF exports share this directory, and the find and delete methods scan only this
     * directory.
     */
    private String getExportDir() {
       return StoragePaths.getStorageRoot().getPath()  + "/DeviceConfigurator";
    }

    /**
     * Returns null when external storage is not in the "mounted" state or the file cannot be
     * opened; exportCsv then writes nothing. The stream opens in append mode, so a same-day file
     * would grow, but exportCsv deletes existing CSVs first. Note that buildCsvPath has already
     * set exportPath before the open is attempted.
     */
    private CSVWriter openCsvWriter() {
        File file = null;
        OutputStreamWriter outputStreamWriter = null;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals("mounted")) {
            file = new File(buildCsvPath());
        } else {
            return null;
        }
        try {
            outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true), "UTF8");
            // byte order mark so that spreadsheet tools detect UTF-8
            outputStreamWriter.write(65279);
            return new CSVWriter(outputStreamWriter);
        }
        catch (IOException e) {
        }
        return null;
    }

    /**
     * Storage type 0 gives files/datalog/<model name> and type 1 gives files/report/<model name>;
     * the model name comes from the BaseDevice passed in.
     */
    private void initBaseDir() {
        if (storageType == 0) {
            baseDir = context.getFilesDir() + "/" + "datalog" + "/" + deviceInfo.getModelName();
        } else if (storageType == 1) {
            baseDir = context.getFilesDir() + "/" + "report" + "/" + deviceInfo.getModelName();
        }
    }

    /**
     * Returns null for a missing file. Any exception while opening or deserializing, such as
     * corrupt data or an unknown class, is swallowed and also yields null. Callers cast the result
     * to the type they expect.
     */
    private Object readObject(File file) {
        Object object = null;
        FileInputStream in = null;
        ObjectInputStream objIn = null;

        if (!file.exists()) {
            return null;
        }
        try {
            in = new FileInputStream(file);
            objIn = new ObjectInputStream(in);
            object = objIn.readObject();
        }
        catch (Exception e) {
        }
        finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(objIn);
        }
        return object;
    }

    /**
     * Sizes the buffer from file.length() cast to int and loops because a single read may return
     * fewer bytes than requested; it stops early at end of stream. If an exception interrupts
     * reading, the partly filled array is returned, and the unread tail keeps its default values.
     */
    private byte[] readBytes(File file) {
        if (!file.exists()) {
            return null;
        }
        int size = (int) file.length();
        byte[] data = new byte[size];
        int read = 0;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            while (read < size) {
                int readNow = in.read(data, read, size - read);
                if (readNow < 0) {
                    break;
                }
                read += readNow;
            }
        }
        catch (Exception e) {
        }
        finally{
            IoUtils.closeQuietly(in);
        }
        return data;
    }

    /**
     * Returns null when the log folder has no "header_raw" file, without calling readBytes.
     */
    public byte[] readHeaderRaw(String logFolder) {
        String dir = baseDir + "/" + logFolder;
        File file = new File(dir, "header_raw");
        if (!file.exists()) {
            return null;
        }
        return readBytes(file);
    }

    /**
     * Rejects a null header, an empty instrument serial number, or an empty byte array. Otherwise
     * the folder name is the start time formatted with the same format saveHeader uses, so the raw
     * bytes land beside the serialized header of the same log. The folder is created if needed.
     */
    public boolean saveHeaderRaw(EventLogHeadInfo headInfo, byte[] headerRaw) {
        boolean success = true;
        if ((headInfo == null) || (StringUtil.isEmpty(headInfo.getInstrSN())) || (headerRaw.length == 0)) {
            success = false;
        } else {
            Date startDate = headInfo.getStartTime();
            String startTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), startDate);

            String dir = baseDir + "/" + startTime;
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdirs();
            }
            String filePath = dir + "/header_raw";
            success = writeBytes(headerRaw, filePath);
        }
        return success;
    }

    /**
     * The folder name comes from the formatted start time; listDatalogs later returns that name,
     * and the get methods take it as logFolder. Saving a header with the same start time
     * overwrites the earlier one.
     */
    public boolean saveHeader(EventLogHeadInfo headInfo) {
        boolean success = true;
        if ((headInfo == null) || (StringUtil.isEmpty(headInfo.getInstrSN()))) {
            success = false;
        } else {
            Date startDate = headInfo.getStartTime();
            String startTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), startDate);

            String dir = baseDir + "/" + startTime;
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdirs();
            }
            String filePath = dir + '/' + "header";
            success = writeObject(headInfo, filePath);
        }
        return success;
    }

    /**
     * The header is saved first, which also creates the folder; the body is written only if that
     * succeeds, into the same start-time folder. A null body makes writeObject return false.
     */
    public boolean saveBody(EventLogHeadInfo headInfo, AreaEventData body) {
        boolean success = true;
        if (headInfo == null) {
            success = false;
        } else if (!saveHeader(headInfo)) {
            Log.log(Log.LogLevel.ERROR, TAG, "write header file error");
            success = false;
        } else {
            Date startDate = headInfo.getStartTime();
            String startTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), startDate);

            String filePath = baseDir + "/" + startTime + '/' + "body";

            success = writeObject(body, filePath);
        }
        return success;
    }

    /**
     * Same flow as saveBody but for a ReportBody. Both body kinds share the file name "body", so a
     * folder holds one kind or the other and the reader must match what was saved.
     */
    public boolean saveReportBody(EventLogHeadInfo headInfo, ReportBody body) {
        boolean success = true;
        if (headInfo == null) {
            success = false;
        } else if (!saveHeader(headInfo)) {
            Log.log(Log.LogLevel.ERROR, TAG, "write header file error");

            success = false;
        } else {
            Date startDate = headInfo.getStartTime();
            String startTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), startDate);

            String filePath = baseDir + "/" + startTime + '/' + "body";

            success = writeObject(body, filePath);
        }
        return success;
    }


    /*------------- DeviceAccess interface implement ------------------*/

    @Override
    public String findExportedCsvPath() {
        File exportDir = new File(getExportDir());
        File[] files = exportDir.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isFile()) {
                if (fileName.endsWith(".csv")) {
                    return files[i].getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Override
    public void deletePdfExports() {
        deleteFilesWithSuffix(".pdf");
    }

    @Override
    public boolean hasLogBody(String logFolder) {
        // True when the folder has a "body" file, whichever body type it holds.
        return hasEntryFile(logFolder, "body");
    }

    @Override
    public String getLastCsvPath() {
        // Set by buildCsvPath as soon as an export finds mounted storage, even if opening the file
        // then fails; null if this instance never reached that point.
        return exportPath;
    }

    @Override
    public void exportCsv(String[] logFolderList, int selection) {
        // Existing CSV exports are deleted before the writer opens, so they are removed even when
        // the writer cannot be opened.
        deleteCsvFiles();
        int i = 0;

        // Selection 3 exports headers only, 4 exports bodies only, and 5 exports both. Any other
        // value still writes one blank row per folder.
        boolean exportHead = (selection == 3) || (selection == 5);
        boolean exportBody = (selection == 4) || (selection == 5);

        CSVWriter csvOut = openCsvWriter();
        if (csvOut != null) {
            try {
                int length = logFolderList.length;
                for (; i < length; ) {
                    String logFolder = logFolderList[i];

                    // The header is read for every folder, because the data table needs its sensor
                    // list even when only bodies are exported. A missing header makes both writers
                    // skip that folder.
                    EventLogHeadInfo headInfo = getLogHeader(logFolder);
                    if (exportHead) {
                        writeHeaderSection(csvOut, headInfo);
                    }
                    if (exportBody) {
                        AreaEventData body = getLogBody(logFolder);
                        writeEventBody(csvOut, headInfo, body);
                    }
                    // The blank row after each folder keeps consecutive logs apart in the file.
                    csvOut.writeNext(new String[]{""});
                    i++;
                }
                // close flushes the buffered rows to the file; an IOException here is swallowed,
                // so the caller gets no sign of a failed export.
                csvOut.close();

            } catch (IOException eioe) {
            }
        }
    }

    @Override
    public String findExportedPdfPath() {
        File exportDir = new File(getExportDir());
        File[] files = exportDir.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isFile()) {
                if (fileName.endsWith(".pdf")) {
                    return files[i].getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Override
    public String buildPdfExportPath() {
        String fmtTime = DateUtils.formatNow("MMM_dd_yyyy");
        return  StoragePaths.getStorageRoot().getPath()  + "/DeviceConfigurator/DC_EXPORT_" + fmtTime + ".pdf";
    }

    @Override
    public void exportEventLogCsv(EventLog eventLog) {
    }

    /**
     * Returns the names of subfolders of baseDir that contain a "header" file, and also a "body"
     * file when withbody is true. Plain files are ignored, and the order follows listFiles, which
     * is unspecified. A missing baseDir gives an empty list.
     */
    public ArrayList<String> listDatalogs(boolean withbody) {
        ArrayList<String> ret = new ArrayList<>();
        File logDir = new File(baseDir);
        File[] files = logDir.listFiles();
        if (files == null) {
            return ret;
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            if (files[i].isDirectory()) {
                if (hasEntryFile(fileName, "header")) {
                    if (withbody) {
                        if (hasEntryFile(fileName, "body")) {
                            ret.add(fileName);
                        }
                    } else {
                        ret.add(fileName);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public AreaEventData getLogBody(String logFolder) {
        String dir = baseDir + "/" + logFolder;
        File file = new File(dir, "body");
        if (!file.exists()) {
            return null;
        }
        AreaEventData body = (AreaEventData) readObject(file);
        // A body whose version is not 2 is rebuilt from the header and written back, then the file
        // is read again so the caller gets the stored form. The write goes to the folder derived
        // from the header's start time; this matches logFolder for folders created by the save
        // methods.
        if ((body != null) && (body.getVersion() != 2)) {
            EventLogHeadInfo headInfo = getLogHeader(logFolder);
            body.rebuildEventData(headInfo);

            Date startDate = headInfo.getStartTime();
            String startTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), startDate);

            String filePath = baseDir + "/" + startTime + '/' + "body";
            writeObject(body, filePath);
        }
        return (AreaEventData) readObject(file);
    }

    @Override
    public ReportBody getReportBody(String logFolder) {
        String dir = baseDir + "/" + logFolder;
        File file = new File(dir, "body");
        if (!file.exists()) {
            return null;
        }

        ReportBody body = (ReportBody) readObject(file);
        // A report body whose version is not 1 is written back unchanged to its start-time folder;
        // no rebuild step runs here, unlike getLogBody. The returned object is read again from the
        // file.
        if ((body != null) && (body.getVersion() != 1)) {
            EventLogHeadInfo headInfo = getLogHeader(logFolder);
            Date startDate = headInfo.getStartTime();
            String startTime = DateUtils.formatDate(DateUtils.getDateTimeFormat(), startDate);

            String filePath = baseDir + "/" + startTime + '/' + "body";
            writeObject(body, filePath);
        }

        return (ReportBody) readObject(file);
    }

    @Override
    public EventLogHeadInfo getLogHeader(String logFolder) {
        String dir = baseDir + "/" + logFolder;
        File file = new File(dir, "header");
        if (!file.exists()) {
            return null;
        }
        // A header whose version is not 1 is rebuilt from the folder's body, which may be null,
        // and saved back through saveHeader. The in-memory object is returned without being read
        // again from disk.
        EventLogHeadInfo headInfo = (EventLogHeadInfo) readObject(file);
        if ((headInfo != null) && (headInfo.getVersion() != 1)) {
            AreaEventData body = (AreaEventData) readObject(new File(dir, "body"));
            headInfo.buildHeadInfo(body);
            saveHeader(headInfo);
        }
        return headInfo;
    }
}
