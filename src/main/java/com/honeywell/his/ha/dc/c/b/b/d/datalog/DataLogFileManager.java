/*
 * Stores instrument data-log and report sessions as serialized Java objects in per-session folders
 * under the app's files directory, and exports them to a dated CSV file on external storage. The
 * writers derive each session folder from the header's start time and put the header, the body and
 * optional raw header bytes into it. The readers take that folder name as a session key. When they
 * read an older-version header or body, they rebuild it from its counterpart and write it back.
 * exportCsv deletes earlier CSVs, opens a new writer, and for each session writes a header block,
 * a datalog table or both, chosen by a format code. The remaining members find or delete exported
 * CSV and PDF files in the shared export directory.
 */
package com.honeywell.his.ha.dc.c.b.b.d.datalog;

import com.opencsv.CSVWriter;
import android.content.Context;
import android.os.Environment;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.bumpcalireport.ReportBody;
import com.honeywell.his.ha.dc.datalog.model.EventLogHeadInfo;
import com.honeywell.his.ha.dc.datalog.model.LamEventLog;
import com.honeywell.his.ha.dc.datalog.model.LogMode;
import com.honeywell.his.ha.dc.datalog.model.SensorDataRecord;
import com.honeywell.his.ha.dc.datalog.model.SensorData;
import com.honeywell.his.ha.dc.datalog.model.SensorReadingType;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.instrument.command.GasSensorType;
import com.honeywell.his.ha.dc.instrument.command.MeasureUnit;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.FormatUtil;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.util.StringUtil;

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
 * Stores data log and report sessions under the app's files directory and
 * exports them to CSV.
 * <p>
 * The {@code storageType} constructor parameter selects the directory prefix:
 * {@code 0} = datalog area, {@code 1} = report area.
 * Call {@link #listSessions(boolean)} to enumerate available sessions.
 */
public class DataLogFileManager implements DeviceAccess {
    /**
     * Read by initBaseDirectory and ensureDirectories. A value other than 0 or 1 leaves baseDir
     * unset.
     */
    private int storageType;
    /**
     * Supplies getFilesDir for the storage areas and the localized labels that writeHeaderCsv puts
     * in its first column.
     */
    private Context context;
    /**
     * Root of all session folders for this device model: <filesDir>/datalog/<modelName> or
     * <filesDir>/report/<modelName>. Every session path is this value plus "/" plus the session
     * name.
     */
    private String baseDir;
    /**
     * Its model name picks the base directory, and its device class supplies the instrument name
     * row in the CSV header block.
     */
    private BaseDevice deviceInfo;
    /**
     * Set only by buildCsvPath, so it stays null until the first CSV writer has been opened.
     */
    private String csvPath;

    /**
     * The order matters: ensureDirectories reads baseDir, so initBaseDirectory must run first.
     */
    public DataLogFileManager(Context context, BaseDevice deviceInfo, int storageType) {
        this.context = context;
        this.deviceInfo = deviceInfo;
        this.storageType = storageType;
        initBaseDirectory();
        ensureDirectories();
    }

    /**
     * Writes the raw bytes to path and returns true when the whole buffer was written.
     */
    private boolean writeBytes(byte[] buf, String path) {
        // An empty buffer returns false before any file is created or truncated.
        if (buf.length == 0) {
            return false;
        }

        File f = new File(path);
        FileOutputStream fos = null;
        try {
            // Opens without append, so an existing file at path is replaced.
            fos = new FileOutputStream(f);
            fos.write(buf, 0, buf.length);
        } catch (IOException e) {
            return false;
        } finally {
            if (fos != null) {
                IoUtils.close(fos);
            }
        }

        return true;
    }


    /**
     * Saves the undecoded header bytes as "header_raw" in the session folder, next to the
     * serialized header. readHeaderRaw reads them back.
     */
    public boolean writeHeaderRaw(EventLogHeadInfo headInfo, byte[] headerRawData) {
        // Needs a non-null header with a non-empty serial number and a non-empty byte array. If
        // any of these is missing, it returns false and writes nothing.
        if (headInfo != null && !StringUtil.isEmpty(headInfo.getInstrSN()) && headerRawData.length != 0) {
            Date date = headInfo.getStartTime();
            // The session folder name is the start time formatted with the default pattern.
            // listSessions, getLogHeader and getLogBody use this name as the session key.
            String folderName = DateUtils.formatDate(DateUtils.getDefaultPattern(), date);
            String folderPath = this.baseDir + "/" + folderName;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            return this.writeBytes(headerRawData, folderPath + "/header_raw");
        } else {
            return false;
        }
    }

    /**
     * Serializes the whole header object into the session's "header" file and replaces any earlier
     * copy. getLogHeader also calls this when it writes back a migrated header.
     */
    public boolean writeHeader(EventLogHeadInfo headInfo) {
        if (headInfo != null && !StringUtil.isEmpty(headInfo.getInstrSN())) {
            Date date = headInfo.getStartTime();
            String folderName = DateUtils.formatDate(DateUtils.getDefaultPattern(), date);
            String folderPath = this.baseDir + "/" + folderName;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // A failed serialization returns false, but the folder created above stays in place.
            return this.writeObject(headInfo, folderPath + "/header");
        } else {
            return false;
        }
    }

    /**
     * Writes the header first and writes the body only if the header write succeeded. It returns
     * true only when the body was written too. A null logData therefore still stores the header
     * but returns false.
     */
    public boolean writeDataLog(EventLogHeadInfo headInfo, LamEventLog logData) {
        boolean bodyHandled = false;
        if (headInfo != null) {
            if (this.writeHeader(headInfo)) {
                Date date = headInfo.getStartTime();
                String folderName = DateUtils.formatDate(DateUtils.getDefaultPattern(), date);
                // The folder name is computed the same way as in writeHeader, so the body lands
                // next to the header it belongs to.
                bodyHandled = this.writeObject(logData, this.baseDir + "/" + folderName + "/body");
            } else {
                Log.log(Log.LogLevel.ERROR, "MicroRAELogFileManager", "write header file error");
            }
        }

        return bodyHandled;
    }

    /**
     * Same sequence as writeDataLog, but the body is a report. Both kinds use the file name
     * "body", and storageType keeps them apart by putting them in different areas.
     */
    public boolean writeReport(EventLogHeadInfo headInfo, ReportBody reportBody) {
        boolean bodyHandled = false;
        if (headInfo != null) {
            if (this.writeHeader(headInfo)) {
                Date date = headInfo.getStartTime();
                String folderName = DateUtils.formatDate(DateUtils.getDefaultPattern(), date);
                // The stored type must match what getReportBody casts to when reading the session
                // back.
                bodyHandled = this.writeObject(reportBody, this.baseDir + "/" + folderName + "/body");
            } else {
                Log.log(Log.LogLevel.ERROR, "MicroRAELogFileManager", "write header file error");
            }
        }

        return bodyHandled;
    }

    /**
     * Returns the absolute path of the first ".csv" file in the export directory, in the order
     * listFiles gives. It returns null if the directory is missing or has no CSV file.
     */
    @Override
    public String findExportedCsvPath() {
        File file = new File(this.getExportDirectory());
        File[] childFile = file.listFiles();
        if (childFile != null) {
            for (int i = 0; i < childFile.length; ++i) {
                String fileName = childFile[i].getName();
                if (childFile[i].isFile() && fileName.endsWith(".csv")) {
                    return childFile[i].getAbsolutePath();
                }
            }
        }

        return null;
    }

    /**
     * Removes every ".pdf" file directly inside the export directory. Subdirectories are not
     * searched.
     */
    @Override
    public void deletePdfExports() {
        this.deleteFilesWithSuffix(".pdf");
    }

    /**
     * Checks only that a "body" file exists in the session folder. It does not check whether the
     * file can be deserialized.
     */
    @Override
    public boolean hasLogBody(String session) {
        return this.sessionFileExists(session, "body");
    }

    /**
     * Writes a "Datalog" table: one column-title row, then one row per record, numbered from 1.
     * The number of columns and their order come from the header's sensor list, so the header and
     * the body must describe the same sensors.
     */
    private void writeEventBodyCsv(CSVWriter writer, EventLogHeadInfo headInfo, LamEventLog eventLog) {
        if (writer != null && headInfo != null && eventLog != null) {
            Log.log(Log.LogLevel.DEBUG, "MicroRAELogFileManager", "writeEventBody2CSV");
            writer.writeNext(new String[]{"***********************************************"});
            writer.writeNext(new String[]{"Datalog"});
            // Two fixed columns plus one per enabled measurement. Example: sensor A with Min, Avg
            // and Max (count 3) and sensor B with Real only (count 1) give 2 + 4 = 6 columns:
            // Index, Date/Time, A_(Min), A_(Avg), A_(Max), B_(Real).
            int col = 2 + this.countMeasurements(headInfo);
            int rowIndex = 1;
            String[] row = new String[col];
            row[0] = "Index";
            row[1] = "Date/Time";
            // Sensor columns start at index 2. Each enabled flag moves i on by one, so the flags
            // checked must add up to getMeasTypeCount.
            int i = 2;

            for (SensorData sensorsInfo : headInfo.getSensorInfos()) {
                String tempSenType = GasSensorType.fromPRGValue(sensorsInfo.getSensorID()).getName();
                if (sensorsInfo.getMeasType().hasMin()) {
                    // For the GPS sensor (ID 291), the Min, Avg and Max columns are titled Latitude,
                    // Longitude and Satellite Number instead of the sensor name.
                    if (sensorsInfo.getSensorID() == GasSensorType.GPS.getPRGValue()) {
                        row[i] = "Latitude";
                    } else {
                        row[i] = tempSenType + "_(Min)";
                    }

                    ++i;
                }

                if (sensorsInfo.getMeasType().hasAVG()) {
                    if (sensorsInfo.getSensorID() == GasSensorType.GPS.getPRGValue()) {
                        row[i] = "Longitude";
                    } else {
                        row[i] = tempSenType + "_(Avg)";
                    }

                    ++i;
                }

                if (sensorsInfo.getMeasType().hasMax()) {
                    if (sensorsInfo.getSensorID() == GasSensorType.GPS.getPRGValue()) {
                        row[i] = "Satellite Number";
                    } else {
                        row[i] = tempSenType + "_(Max)";
                    }

                    ++i;
                }

                // Real columns always use the sensor name. Only Min, Avg and Max are renamed for
                // GPS.
                if (sensorsInfo.getMeasType().hasReal()) {
                    row[i] = tempSenType + "_(Real)";
                    ++i;
                }
            }

            // The title row is written before any data row, so an empty event list still produces
            // the column titles.
            writer.writeNext(row);

            // Each record starts a new array, so cells that are not filled stay null and are
            // written as empty fields.
            for (SensorDataRecord sensorDataRecord : eventLog.getEventDataList()) {
                row = new String[col];
                row[0] = String.valueOf(rowIndex);
                row[1] = DateUtils.formatDate(DateUtils.getDefaultPattern(), sensorDataRecord.getDateTime());
                i = 2;

                for (SensorData sensorsInfo : headInfo.getSensorInfos()) {
                    // Readings are looked up by sensor ID. A sensor missing from this record
                    // leaves its cells empty, but i still moves on so the later columns stay
                    // aligned.
                    SensorDataRecord.SensorData senData = sensorDataRecord.getSensorDataMap().get(sensorsInfo.getSensorID());
                    if (sensorsInfo.getMeasType().hasMin()) {
                        if (senData != null) {
                            // Value slots 0, 1, 2 and 3 hold Min, Avg, Max and Real, in the same
                            // order the title row uses.
                            row[i] = senData.getValue(0);
                        }

                        ++i;
                    }

                    if (sensorsInfo.getMeasType().hasAVG()) {
                        if (senData != null) {
                            row[i] = senData.getValue(1);
                        }

                        ++i;
                    }

                    if (sensorsInfo.getMeasType().hasMax()) {
                        if (senData != null) {
                            row[i] = senData.getValue(2);
                        }

                        ++i;
                    }

                    if (sensorsInfo.getMeasType().hasReal()) {
                        if (senData != null) {
                            row[i] = senData.getValue(3);
                        }

                        ++i;
                    }
                }

                writer.writeNext(row);
                // The index counts the rows written and does not come from the record.
                ++rowIndex;
            }
        }

    }

    /**
     * Writes a session's header as label/value rows: instrument identity, log mode, site and user,
     * time range and interval, then a per-sensor table with one column per sensor. A null writer
     * or header writes nothing.
     */
    private void writeHeaderCsv(CSVWriter writer, EventLogHeadInfo headerInfo) {
        if (writer != null && headerInfo != null) {
            String[] row;
            writer.writeNext(new String[]{""});
            writer.writeNext(new String[]{"==============================================="});
            // The start time appears both as the block title here and as the log start time row
            // below. Only the row below handles a null start time.
            writer.writeNext(new String[]{DateUtils.formatDate(DateUtils.getDefaultPattern(), headerInfo.getStartTime())});
            writer.writeNext(new String[]{"***********************************************"});
            writer.writeNext(new String[]{this.context.getString(R.string.ha_low_instrument_info)});
            writer.writeNext(new String[]{"-----------------------------------"});
            if (!StringUtil.isEmpty(headerInfo.getModelNumber())) {
                // The model number, when present, is added in parentheses after the device class
                // name.
                row = new String[]{this.context.getString(R.string.ha_low_intr_name), this.deviceInfo.getDeviceClass().getValue() + "(" + headerInfo.getModelNumber() + ")"};
                writer.writeNext(row);
            } else {
                row = new String[]{this.context.getString(R.string.ha_low_intr_name), this.deviceInfo.getDeviceClass().getValue()};
                writer.writeNext(row);
            }

            row = new String[]{this.context.getString(R.string.ha_low_intr_sn), String.valueOf(headerInfo.getInstrSN())};
            writer.writeNext(row);
            row = new String[]{this.context.getString(R.string.ha_low_fw_version), headerInfo.getFwVer()};
            writer.writeNext(row);
            writer.writeNext(new String[]{"-----------------------------------"});
            LogMode logMode = headerInfo.getMode();
            row = new String[]{this.context.getString(R.string.ha_low_mode), logMode.getRunningMode().getModeName()};
            writer.writeNext(row);
            row = new String[]{this.context.getString(R.string.ha_log_header_trigger), logMode.getDatalogStartType().getTypeName()};
            writer.writeNext(row);
            row = new String[]{this.context.getString(R.string.ha_log_header_type), logMode.getDiagnosticOrNormal().getModeName()};
            writer.writeNext(row);
            // The stop reason must be present in the header, because getReason is called without a
            // null check.
            row = new String[]{this.context.getString(R.string.ha_alarm_reason), headerInfo.getStopReasonInfo().getReason()};
            writer.writeNext(row);
            writer.writeNext(new String[]{"-----------------------------------"});
            row = new String[]{this.context.getString(R.string.ha_site_id), headerInfo.getSiteID()};
            writer.writeNext(row);
            row = new String[]{this.context.getString(R.string.ha_user_id), headerInfo.getUserID()};
            writer.writeNext(row);
            writer.writeNext(new String[]{"-----------------------------------"});
            if (headerInfo.getStartTime() != null) {
                row = new String[]{this.context.getString(R.string.ha_log_start_time), DateUtils.formatDate(DateUtils.getDefaultPattern(), headerInfo.getStartTime())};
                writer.writeNext(row);
            } else {
                row = new String[]{this.context.getString(R.string.ha_log_start_time), "N/A"};
                writer.writeNext(row);
            }

            if (headerInfo.getStopTime() != null) {
                row = new String[]{this.context.getString(R.string.ha_log_stop_time), DateUtils.formatDate(DateUtils.getDefaultPattern(), headerInfo.getStopTime())};
                writer.writeNext(row);
            } else {
                row = new String[]{this.context.getString(R.string.ha_log_stop_time), "N/A"};
                writer.writeNext(row);
            }

            row = new String[]{this.context.getString(R.string.ha_log_interval_normal), String.valueOf(headerInfo.getDataLogInterval())};
            writer.writeNext(row);
            // The record count is formatted with digit grouping.
            row = new String[]{this.context.getString(R.string.ha_rec_number), FormatUtil.formatWithGrouping(headerInfo.getRecordNum())};
            writer.writeNext(row);
            writer.writeNext(new String[]{"-----------------------------------"});
            // Each per-sensor row has one label cell plus one cell per sensor. A GPS sensor's
            // cells are left null, so its column is blank in all of these rows.
            int sensorNum = headerInfo.getSensorInfos().size();
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_GasName);

            int j;
            for(j = 0; j < sensorNum; ++j) {
                SensorData senInfo = headerInfo.getSensorInfos().get(j);
                String senName = GasSensorType.fromPRGValue(senInfo.getSensorID()).getName();
                // A MOTION sensor shows just its name. Other non-GPS sensors also show their
                // display unit, as in Name(Unit).
                if (senInfo.getSensorID() == GasSensorType.MOTION.getPRGValue()) {
                    row[j + 1] = senName;
                } else if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    row[j + 1] = senName + "(" + MeasureUnit.fromValue(senInfo.getDispUnitCode()).getName() + ")";
                }
            }

            writer.writeNext(row);
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_sensor_SN);

            for(j = 0; j < sensorNum; ++j) {
                SensorData senInfo = headerInfo.getSensorInfos().get(j);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    row[j + 1] = senInfo.getSenSN();
                }
            }

            writer.writeNext(row);
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_measure_type);

            for(j = 0; j < sensorNum; ++j) {
                SensorData senInfo = headerInfo.getSensorInfos().get(j);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    row[j + 1] = senInfo.getMeasTypeFromByte();
                }
            }

            writer.writeNext(row);

            // One row for each SensorReadingType in declaration order, except Drift and OverLoad.
            // A missing reading becomes "N/A".
            for (SensorReadingType readType : SensorReadingType.values()) {
                if (readType != SensorReadingType.Drift && readType != SensorReadingType.OverLoad) {
                    row = new String[1 + sensorNum];
                    row[0] = readType.getAliasName();

                    for(int j1 = 0; j1 < sensorNum; ++j1) {
                        SensorData senInfo = headerInfo.getSensorInfos().get(j1);
                        if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                            // The CF row shows the measured-gas name instead of a reading value.
                            if (readType == SensorReadingType.CF) {
                                row[j1 + 1] = senInfo.getMeaGasName2Show();
                            } else {
                                String tempValue = senInfo.getSensorReadingMapVal(readType);
                                if (tempValue != null) {
                                    row[j1 + 1] = tempValue;
                                } else {
                                    row[j1 + 1] = "N/A";
                                }
                            }
                        }
                    }

                    writer.writeNext(row);
                }
            }

            // Calibration and bump-test dates use the default pattern, and a null date becomes
            // "N/A".
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_carlib_time);

            int k;
            Date tempDate;
            for(k = 0; k < sensorNum; ++k) {
                SensorData senInfo = headerInfo.getSensorInfos().get(k);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    tempDate = senInfo.getCarlibTime();
                    if (tempDate != null) {
                        row[k + 1] = DateUtils.formatDate(DateUtils.getDefaultPattern(), tempDate);
                    } else {
                        row[k + 1] = "N/A";
                    }
                }
            }

            writer.writeNext(row);
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_bumptest_time);

            for(k = 0; k < sensorNum; ++k) {
                SensorData senInfo = headerInfo.getSensorInfos().get(k);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    tempDate = senInfo.getBumpTime();
                    if (tempDate != null) {
                        row[k + 1] = DateUtils.formatDate(DateUtils.getDefaultPattern(), tempDate);
                    } else {
                        row[k + 1] = "N/A";
                    }
                }
            }

            writer.writeNext(row);
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_minVal);

            // The Min, Max and Avg rows copy the header's stored strings as they are, with no
            // formatting.
            for(k = 0; k < sensorNum; ++k) {
                SensorData senInfo = headerInfo.getSensorInfos().get(k);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    row[k + 1] = senInfo.getMinVal();
                }
            }

            writer.writeNext(row);
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_maxVal);

            for(k = 0; k < sensorNum; ++k) {
                SensorData senInfo = headerInfo.getSensorInfos().get(k);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    row[k + 1] = senInfo.getMaxVal();
                }
            }

            writer.writeNext(row);
            row = new String[1 + sensorNum];
            row[0] = this.context.getString(R.string.ha_avgVal);

            for(k = 0; k < sensorNum; ++k) {
                SensorData senInfo = headerInfo.getSensorInfos().get(k);
                if (senInfo.getSensorID() != GasSensorType.GPS.getPRGValue()) {
                    row[k + 1] = senInfo.getAvgVal();
                }
            }

            writer.writeNext(row);
        }

    }

    /**
     * Returns false for a null object or when the object cannot be fully written.
     */
    private boolean writeObject(Object obj, String path) {
        if (obj == null) {
            return false;
        } else {
            File file = new File(path);
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            try {
                // A new FileOutputStream truncates any existing file, so each call replaces the
                // stored object.
                fos = new FileOutputStream(file);
                // ObjectOutputStream writes its stream header here. readObject's ObjectInputStream
                // expects it, so the file cannot be read back with plain byte reads.
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.flush();
            } catch (IOException e) {
                // Any failure while opening or writing is reported as false
                return false;
            } finally {
                if (fos != null) {
                    IoUtils.close(fos);
                }

                if (oos != null) {
                    IoUtils.close(oos);
                }

            }

            return true;
        }
    }

    /**
     * Adds up the measurement count of every sensor. It sets the width of each datalog row.
     */
    private int countMeasurements(EventLogHeadInfo head) {
        int measurements = 0;

        for (SensorData sensor : head.getSensorInfos()) {
            measurements += sensor.getMeasType().getMeasTypeCount();
        }

        return measurements;
    }

    /**
     * Creates the area directory for the storage type, then the model-specific baseDir below it.
     * mkdirs also creates any missing parents.
     */
    private void ensureDirectories() {
        String path;
        File dir;
        if (this.storageType == 0) {
            path = this.context.getFilesDir() + "/datalog";
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } else if (this.storageType == 1) {
            path = this.context.getFilesDir() + "/report";
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        dir = new File(this.baseDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * Called by exportCsv before opening a writer, so only the new export's CSV is left in the
     * directory.
     */
    private void deleteCsvFiles() {
        this.deleteFilesWithSuffix(".csv");
    }

    /**
     * Deletes regular files directly inside the export directory whose names end with suffix. A
     * missing directory gives a null listing and nothing happens.
     */
    private void deleteFilesWithSuffix(String suffix) {
        File file = new File(this.getExportDirectory());
        File[] childFile = file.listFiles();
        int i;
        if (childFile != null) {
            for(i = 0; i < childFile.length; ++i) {
                String fileName = childFile[i].getName();
                if (childFile[i].isFile() && fileName.endsWith(suffix)) {
                    childFile[i].delete();
                }
            }
        }

    }

    /**
     * Returns the path most recently built for a CSV export. It is set even when opening the file
     * later failed.
     */
    @Override
    public String getLastCsvPath() {
        return this.csvPath;
    }

    /**
     * The format selects what is written: 3 writes header blocks only, 4 writes datalog tables
     * only, 5 writes both. Any other value deletes the old CSVs and writes only the blank
     * separator row for each session.
     */
    @Override
    public void exportCsv(String[] sessions, int format) {
        // Deletion comes first because the writer opens today's file in append mode.
        this.deleteCsvFiles();
        boolean needHeader = format == 3 || format == 5;
        boolean needBody = format == 4 || format == 5;
        // Returns null when external storage is not mounted or the file cannot be opened. In that
        // case nothing is written, but the old CSVs are already gone.
        CSVWriter writer = this.openCsvWriter();
        if (writer != null) {
            try {
                for (String session : sessions) {
                    // Each session is looked up by folder name. A session with no header gives
                    // null, and writeHeaderCsv and writeEventBodyCsv then skip it.
                    EventLogHeadInfo headerData = this.getLogHeader(session);
                    if (needHeader) {
                        this.writeHeaderCsv(writer, headerData);
                    }

                    if (needBody) {
                        // The body is read only when it is needed. Reading it may rewrite an
                        // older-version body file on disk.
                        LamEventLog eventData = this.getLogBody(session);
                        this.writeEventBodyCsv(writer, headerData, eventData);
                    }

                    // A blank row separates one session from the next.
                    writer.writeNext(new String[]{""});
                }

                // The writer is closed only when all sessions were written without an IOException.
                writer.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Same search as findExportedCsvPath, but for the first ".pdf" file.
     */
    @Override
    public String findExportedPdfPath() {
        File file = new File(this.getExportDirectory());
        File[] childFile = file.listFiles();
        if (childFile != null) {
            for(int i = 0; i < childFile.length; ++i) {
                String fileName = childFile[i].getName();
                if (childFile[i].isFile() && fileName.endsWith(".pdf")) {
                    return childFile[i].getAbsolutePath();
                }
            }
        }

        return null;
    }

    /**
     * Only builds the path and does not create the file. The name matches the CSV export's name
     * apart from the extension, and the date part uses a month abbreviation, day and year.
     */
    @Override
    public String buildPdfExportPath() {
        String datePattern = "MMM_dd_yyyy";
        String todayDateSuffixStr = DateUtils.formatToday(datePattern);
        String pdfName = "DC_EXPORT_" + todayDateSuffixStr + ".pdf";
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/" + pdfName;
    }

    /**
     * Returns null when the session has no body file. An older-version body, one whose version is
     * not 2, is rebuilt from the header and written back before the result is returned.
     */
    @Override
    public LamEventLog getLogBody(String sessionName) {
        String sessionPath = this.baseDir + "/" + sessionName;
        File file = new File(sessionPath, "body");
        if (!file.exists()) {
            return null;
        } else {
            // readObject returns null for a file that cannot be deserialized. In that case the
            // version check is skipped and null comes back.
            LamEventLog lamEventLogBody = (LamEventLog)this.readObject(file);
            if (lamEventLogBody != null && lamEventLogBody.getVersion() != 2) {
                // getLogHeader may migrate the header itself first. It reads the body directly,
                // not through this method, so the two calls do not loop. An older-version body
                // needs a readable header here.
                EventLogHeadInfo headInfo = this.getLogHeader(sessionName);
                lamEventLogBody.rebuildEventData(headInfo);
                Date date = headInfo.getStartTime();
                // The rewrite target comes from the header's start time. It is the same folder as
                // sessionName only when the session was created by writeHeader.
                String folderName = DateUtils.formatDate(DateUtils.getDefaultPattern(), date);
                this.writeObject(lamEventLogBody, this.baseDir + "/" + folderName + "/body");
            }

            // Returns a second read of the file on disk rather than the rebuilt object held in
            // memory.
            return (LamEventLog)this.readObject(file);
        }
    }

    /**
     * Like getLogBody, but for reports. A body whose version is not 1 is written back into the
     * folder named from the header's start time, as read and without rebuilding.
     */
    @Override
    public ReportBody getReportBody(String reportName) {
        String reportPath = this.baseDir + "/" + reportName;
        File file = new File(reportPath, "body");
        if (!file.exists()) {
            return null;
        } else {
            ReportBody reportBody = (ReportBody)this.readObject(file);
            if (reportBody != null && reportBody.getVersion() != 1) {
                EventLogHeadInfo headInfo = this.getLogHeader(reportName);
                Date date = headInfo.getStartTime();
                String folderName = DateUtils.formatDate(DateUtils.getDefaultPattern(), date);
                this.writeObject(reportBody, this.baseDir + "/" + folderName + "/body");
            }

            // The result is read again from the session's own body file.
            return (ReportBody)this.readObject(file);
        }
    }

    /**
     * Tests for a file called fileName inside the named session folder. listSessions and
     * hasLogBody use it.
     */
    private boolean sessionFileExists(String sessionName, String fileName) {
        String sessionPath = this.baseDir + "/" + sessionName;
        return new File(sessionPath, fileName).exists();
    }

    /**
     * Returns null when the header file is missing. A header whose version is not 1 is rebuilt
     * from the stored body and written back through writeHeader.
     */
    @Override
    public EventLogHeadInfo getLogHeader(String sessionName) {
        String sessionPath = this.baseDir + "/" + sessionName;
        File file = new File(sessionPath, "header");
        if (!file.exists()) {
            return null;
        } else {
            EventLogHeadInfo headInfo = (EventLogHeadInfo)this.readObject(file);
            if (headInfo != null && headInfo.getVersion() != 1) {
                // The body is read directly and may be null if it is missing or cannot be read.
                // buildHeadInfo receives whatever was found.
                LamEventLog eventLogBody = (LamEventLog)this.readObject(new File(sessionPath, "body"));
                headInfo.buildHeadInfo(eventLogBody);
                // writeHeader puts the header in the folder named from its start time and rejects
                // a header with an empty serial number. The result of the rewrite is not checked.
                this.writeHeader(headInfo);
            }

            // Returns the rebuilt object held in memory, not a fresh read from disk.
            return headInfo;
        }
    }

    /**
     * Returns the names of subfolders of baseDir that hold a "header" file. When onlyWithData is
     * true, a "body" file is needed as well. The order follows listFiles, and a missing baseDir
     * gives an empty list.
     */
    public ArrayList<String> listSessions(boolean onlyWithData) {
        ArrayList<String> sessions = new ArrayList<>();
        File baseFile = new File(this.baseDir);
        File[] files = baseFile.listFiles();
        if (files != null) {
            for(int index = 0; index < files.length; ++index) {
                String name = files[index].getName();
                // Plain files and folders without a header are never listed as sessions.
                if (files[index].isDirectory() && this.sessionFileExists(name, "header")) {
                    if (onlyWithData && this.sessionFileExists(name, "body")) {
                        sessions.add(name);
                    } else if (!onlyWithData) {
                        sessions.add(name);
                    }
                }
            }
        }

        return sessions;
    }

    /**
     * Builds today's CSV path in the export directory from the same date pattern as the PDF name,
     * so repeated exports on one day go to the same file. It also stores the path in csvPath.
     */
    private String buildCsvPath() {
        String csvdir = "DeviceConfigurator";
        String datePattern = "MMM_dd_yyyy";
        String todayDateSuffixStr = DateUtils.formatToday(datePattern);
        String csvName = "DC_EXPORT_" + todayDateSuffixStr + ".csv";
        csvPath = StoragePaths.getStorageRoot().getPath() + "/" + csvdir + "/" + "/" + csvName;
        return csvPath;
    }

    /**
     * Both the CSV and PDF lookups and the deletions use this directory.
     */
    private String getExportDirectory() {
        return StoragePaths.getStorageRoot().getPath() + "/" + "DeviceConfigurator";
    }

    /**
     * Opens today's CSV for writing with UTF-8 encoding.
     */
    private CSVWriter openCsvWriter() {
        CSVWriter writer = null;
        // No writer is created unless the external storage state is "mounted".
        if (Environment.getExternalStorageState().equals("mounted")) {
            File csvFile = new File(this.buildCsvPath());

            try {
                // The file is opened in append mode. Its name changes only once per calendar day,
                // so exportCsv deletes old CSVs before calling this.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(csvFile, true), "UTF8");
                // UTF-8 byte order mark
                outputStreamWriter.write('\ufeff');
                writer = new CSVWriter(outputStreamWriter);
            } catch (IOException e) {
            }
        }

        return writer;
    }

    /**
     * Sets baseDir from the storage type and the device's model name, so each model has its own
     * set of sessions.
     */
    private void initBaseDirectory() {
        if (this.storageType == 0) {
            this.baseDir = this.context.getFilesDir() + "/datalog/" + this.deviceInfo.getModelName();
        } else if (this.storageType == 1) {
            this.baseDir = this.context.getFilesDir() + "/report/" + this.deviceInfo.getModelName();
        }
    }

    /**
     * Deserializes one object from file. It returns null when the file is missing or any exception
     * occurs while opening or reading. Callers cast the result to the type they expect.
     */
    private Object readObject(File file) {
        if (!file.exists()) {
            return null;
        } else {
            Object obj = null;
            FileInputStream fis = null;
            ObjectInputStream ois = null;

            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                // Only the first object in the stream is read, which matches writeObject writing
                // exactly one.
                obj = ois.readObject();
            } catch (Exception e) {
            } finally {
                IoUtils.close(fis);
                IoUtils.close(ois);
            }

            return obj;
        }
    }

    /**
     * Reads a whole file into a buffer sized to its length when the call starts. If the read stops
     * early or throws, the bytes not read stay zero and the buffer is still returned.
     */
    private byte[] readBytes(File file) {
        if (!file.exists()) {
            return null;
        } else {
            byte[] buf = new byte[(int)file.length()];
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(file);
                int bufOffset = 0;

                // read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full or end-of-stream (-1) is reached.
                while(bufOffset < buf.length) {
                    int bytesReadCount = fis.read(buf, bufOffset, buf.length - bufOffset);
                    if (bytesReadCount < 0) {
                        break;
                    }

                    bufOffset += bytesReadCount;
                }
            } catch (Exception e) {
            } finally {
                IoUtils.close(fis);
            }

            return buf;
        }
    }

    /**
     * Returns the bytes stored by writeHeaderRaw for this session, or null if the session has no
     * "header_raw" file.
     */
    public byte[] readHeaderRaw(String sessionName) {
        String sessionPath = this.baseDir + "/" + sessionName;
        File file = new File(sessionPath, "header_raw");
        return !file.exists() ? null : this.readBytes(file);
    }

    @Override
    public void exportEventLogCsv(EventLog callback) {
    }
}
