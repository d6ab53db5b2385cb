package com.honeywell.his.ha.dc.config.title;

import com.opencsv.CSVWriter;
import android.content.Context;
import android.os.Environment;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DateUtils;
import com.honeywell.his.ha.dc.util.IoUtils;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.g.b.eventlog.EventRecord;
import com.honeywell.his.ha.dc.eventlog2.EventLog;
import com.honeywell.his.ha.dc.gas.alarm.GasAlarmType;
import com.honeywell.his.ha.dc.c.c.datalog.LegacyRecordLog;
import com.honeywell.his.ha.dc.c.c.datalog.LogData;
import com.honeywell.his.ha.dc.c.c.datalog.LogHeader;
import com.honeywell.his.ha.dc.c.c.datalog.RecordLog;
import com.honeywell.his.ha.dc.status.DatalogConfig;
import com.honeywell.his.ha.dc.status.DatalogEventRecord;
import com.honeywell.his.ha.dc.status.DatalogSettingsRecord;
import com.honeywell.his.ha.dc.status.Record;
import com.honeywell.his.ha.dc.status.RecordType;
import com.honeywell.his.ha.dc.status.SynchronizationRecord;
import com.honeywell.his.ha.dc.c.l.metric.StoragePaths;
import com.honeywell.his.ha.dc.files.device.DeviceAccess;
import com.honeywell.his.ha.dc.framework.app.ReportData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;

/**
 * Stores serialized log models under the app files directory, one folder per log type and model
 * name, and turns them into CSV files under the export folder. The DeviceAccess methods here
 * return export file paths or act on the export folder.
 */
public class LogFileManager implements DeviceAccess {

    private int logType;
    private Context context;
    private BaseDevice device;
    private String logDir;
    private String exportPath;

    /**
     * constructor
     *
     * @param context   App context
     * @param device    device connected
     * @param logType   log file type
     */
    public LogFileManager(Context context, BaseDevice device, int logType) {
        this.context = context;
        this.device = device;
        this.logType = logType;
        // resolveLogDir must run before createDirectories, which builds logDir. For a log type
        // other than 0, 1 or 2, logDir stays null and new File(logDir) throws
        // NullPointerException.
        resolveLogDir();
        createDirectories();
    }

    /**
     * Read model from file
     *
     * @param objfile obj file
     * @return object
     */
    public Object loadModel(File objfile) {
        // Returns null when the file is absent or cannot be deserialized.
        if (!objfile.exists()) {
            return null;
        }
        return readSerialized(objfile);
    }

    /**
     * Read object
     *
     * @param objfile obj file
     * @return read object
     */
    private Object readSerialized(File objfile) {
        Object retobj = null;
        if (!objfile.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        ObjectInputStream oInputStream = null;
        try {
            fileInputStream = new FileInputStream(objfile);
            oInputStream = new ObjectInputStream(fileInputStream);
            // Any failure, including a corrupt file or an unknown class, is swallowed and leaves
            // retobj null.
            retobj = oInputStream.readObject();
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(oInputStream);
        }
        return retobj;
    }

    /**
     * export event log set
     */
    public void exportEventLogs() {
        // Old .csv files are deleted first because the export file is opened in append mode.
        // Otherwise a second export under the same name would add another byte order mark and
        // header inside the old content.
        this.deleteCsvFiles();
        File directory = new File(logDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (directory.isDirectory()) {
            CSVWriter cwriter = this.openCsvWriter();
            if (cwriter != null) {
                try {
                    // Every file in logDir is cast to LegacyRecordLog. An unreadable file loads as
                    // null and writeEventLogCsv skips it.
                    for (File subfile : directory.listFiles()) {
                        LegacyRecordLog model = (LegacyRecordLog) loadModel(subfile);
                        this.writeEventLogCsv(cwriter, model);
                    }
                    cwriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * create directories
     */
    private void createDirectories() {
        // Creates the type folder and then the per-model folder. Unknown log types create only
        // logDir.
        if (this.logType == 0) {
            // datalog
            File directory = new File(context.getFilesDir() + "/datalog");
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } else if (this.logType == 1) {
            // report
            File directory = new File(context.getFilesDir() + "/report");
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } else if (this.logType == 2) {
            // eventlog
            File directory = new File(context.getFilesDir() + "/eventlog");
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }

        File directory = new File(logDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * resolve datalog directory
     */
    private void resolveLogDir() {
        // Each model name gets its own folder, so devices of one model share stored logs. Unknown
        // log types leave logDir unset.
        if (this.logType == 0) {
            // datalog
            logDir = context.getFilesDir().getPath() + "/datalog/" + this.device.getModelName();
        } else if (this.logType == 1) {
            // report
            logDir = context.getFilesDir() + "/report/" + this.device.getModelName();
        } else if (this.logType == 2) {
            // eventlog
            logDir = context.getFilesDir() + "/eventlog/" + this.device.getModelName();
        }
    }

    /**
     * write model to file
     *
     * @param object   model
     * @param filepath file
     * @return ret value
     */
    private boolean writeModel(Object object, String filepath) {
        boolean ret = false;
        if (object == null) {
            return false;
        }

        // filepath must contain '/'. Without it lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. Callers always pass logDir + "/" + name.
        File targetfile = new File(filepath.substring(0, filepath.lastIndexOf("/")));
        if (!targetfile.exists()) {
            targetfile.mkdirs();
        }

        // An existing file of the same name is overwritten.
        targetfile = new File(filepath);
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream oOutputStream = null;
        // model to file
        try {
            fileOutputStream = new FileOutputStream(targetfile);
            oOutputStream = new ObjectOutputStream(fileOutputStream);
            oOutputStream.writeObject(object);
            ret = true;
        } catch (IOException e) {
            Log.log(Log.LogLevel.ERROR, "kkkk", "write model catch exception: " + e);
        } finally {
            if (fileOutputStream != null) {
                IoUtils.closeQuietly(fileOutputStream);
            }
            if (oOutputStream != null) {
                IoUtils.closeQuietly(oOutputStream);
            }
        }
        return ret;
    }

    /**
     * write eventlog raw csv body
     *
     * @param cwriter csv writer instance
     * @param model   eventlog model instance
     */
    public void writeEventLogCsv(CSVWriter cwriter, LegacyRecordLog model) {
        if (cwriter == null || model == null) {
            return;
        }

        Log.log(Log.LogLevel.DEBUG, "RaccoonLogFileManager", "writeEventLog2CSV");

        // Fifteen columns: five fixed columns, then a status flag and a peak reading for each of
        // slots 1 to 5. Each record fills exactly these fifteen cells.
        String rawds[] = {"Serial Number", "Log Type", "Check Sum", "StarteventLog Time", "Event Duration",
                "Status Flag Slot1", "Peak Reading During Event Slot1",
                "Status Flag Slot2", "Peak Reading During Event Slot2",
                "Status Flag Slot3", "Peak Reading During Event Slot3",
                "Status Flag Slot4", "Peak Reading During Event Slot4",
                "Status Flag Slot5", "Peak Reading During Event Slot5"};

        cwriter.writeNext(rawds);
        // The same array serves as header and body. The serial number and type name are set once
        // and kept for every record.
        rawds[0] = this.device.getSerialNumber();
        rawds[1] = RecordType.EVENT_LOG_RECORD.getTypeName();
        // record body
        for (int lp = 0; lp < model.getRecordSize(); lp++) {
            // Cells from index 2 on are cleared so values from the previous record do not carry
            // over.
            this.clearTail(rawds, 2);
            EventRecord record = model.getRecord(lp);
            // An empty record only sets the status cell, and no row is passed to cwriter for it.
            if (record.getMIsEmpty()) {
                rawds[2] = this.context.getString(R.string.ConfigurationData_NoData);
            } else {
                // The status text goes in column 2, the one headed Check Sum.
                rawds[2] = this.context.getString(R.string.CommonConst_Normal);
                rawds[3] = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", record.getMStartTime());
                rawds[4] = String.valueOf(record.getMEvetDuration());

                rawds[5] = GasAlarmType.Companion.fromValue(record.getMStatusFlagByteValueSlot1()).getMName();
                rawds[6] = record.getPeakValueStringOfSlot1();

                rawds[7] = GasAlarmType.Companion.fromValue(record.getMStatusFlagByteValueSlot2()).getMName();
                rawds[8] = record.getPeakValueStringOfSlot2();

                rawds[9] = GasAlarmType.Companion.fromValue(record.getMStatusFlagByteValueSlot3()).getMName();
                rawds[10] = record.getPeakValueStringOfSlot3();

                rawds[11] = GasAlarmType.Companion.fromValue(record.getMStatusFlagByteValueSlot4()).getMName();
                rawds[12] = record.getPeakValueStringOfSlot4();

                rawds[13] = GasAlarmType.Companion.fromValue(record.getMStatusFlagByteValueSlot5()).getMName();
                rawds[14] = record.getPeakValueStringOfSlot5();

                cwriter.writeNext(rawds);
            }
        }
    }

    /**
     * clear the items from the start position to the end
     *
     * @param box   array contained
     * @param start offset
     */
    private void clearTail(Object[] box, int start) {
        // Does nothing for a null array or when start is at or past the end.
        if (box == null) {
            return;
        }

        if (box.length <= start) {
            return;
        }

        for (int lp = start; lp < box.length; lp++) {
            box[lp] = null;
        }
    }


    /**
     * write datalog raw csv body
     *
     * @param cwriter   csv write instance
     * @param dataModel datalog model instance
     */
    private void writeDataLogCsv(CSVWriter cwriter, RecordLog dataModel) {
        if (cwriter == null) {
            return;
        }

        if (dataModel == null) {
            return;
        }
        Log.log(Log.LogLevel.DEBUG, "RaccoonLogFileManager", "writeEventBody2CSV");

        int offset = 0;

        // the title of the property
        int propertylen = ConfigItemTitle.getTitleCount();
        // The row has four fixed columns plus one per title. For example, 50 titles give 54 cells,
        // indices 0 to 53, with propertypos = 53.
        int propertypos = propertylen + 3;
        String[] rawds = new String[propertypos + 1];

        rawds[offset++] = "Serial Number";
        rawds[offset++] = "Log Time";
        rawds[offset++] = "Log Type";
        rawds[offset++] = "Check Sum";

        // write title
        for (int lp = 0; lp < propertylen; lp++) {

            rawds[offset++] = ConfigItemTitle.getTitleName(lp);
        }
        // the last column, also used for the event string, takes the place of the last title
        rawds[propertypos] = this.context.getString(R.string.SensorNotAvailable);
        cwriter.writeNext(rawds);

        // record body
        offset = 0;
        int dataLogOffset = ConfigItemTitle.getDataLogStartIndex();
        int configOffset = ConfigItemTitle.getConfigLogStartIndex();
        ConfigItemTitle.getZeroDataLogStartIndex();

        // The serial number is set once in cell 0, and clearTail(rawds, 1) keeps it for every
        // record.
        rawds[offset++] = this.device.getSerialNumber();
        for (int lp = 0; lp < dataModel.getRecordSize(); lp++) {
            // offset restarts at 1 so the date goes to cell 1 and the type name to cell 2.
            this.clearTail(rawds, 1);
            offset = 1;

            Record record = dataModel.getRecord(lp);
            // Empty records set only the status and are not written.
            if (record.isEmpty()) {
                rawds[3] = this.context.getString(R.string.ConfigurationData_NoData);
            } else {
                // Cell 3, headed Check Sum, holds the status text.
                rawds[3] = this.context.getString(R.string.CommonConst_Normal);
                rawds[offset++] = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", record.getDate());

                RecordType recordType = RecordType.fromValue(record.getRecordType());
                rawds[offset++] = recordType.getTypeName();

                if (recordType == RecordType.ZERO_RECORD) {
                    DatalogConfig zdatalog = (DatalogConfig) record;
                    // DatalogConfig is passed where a SynchronizationRecord is expected, so it
                    // must be a subtype. The + 4 skips the four fixed columns before the titles.
                    int zeroOffset = fillGasRow(rawds, zdatalog, dataLogOffset + 4);
                    // fillGasRow fills 21 cells and returns the next index. With dataLogOffset 0
                    // it fills cells 4 to 24, so the interval goes to 25 and the repeat count to
                    // 26.
                    rawds[zeroOffset] = String.valueOf(zdatalog.getDatalogInterval());
                    rawds[zeroOffset + 1] = String.valueOf(zdatalog.getDatalogRepeat());

                } else if (recordType == RecordType.SYNCHRONIZATION_RECORD || recordType == RecordType.DELTA_RECORD) {
                    SynchronizationRecord sdatalog = (SynchronizationRecord) record;
                    fillGasRow(rawds, sdatalog, dataLogOffset + 4);
                } else if (recordType == RecordType.CONFIGURATION_RECORD) {
                    DatalogSettingsRecord cdatalog = (DatalogSettingsRecord) record;
                    // fillConfigRow writes 47 cells, so configOffset + 4 + 47 must not exceed
                    // rawds.length, or the array index throws.
                    this.fillConfigRow(rawds, cdatalog, configOffset + 4);

                } else if (recordType == RecordType.EVENT_RECORD) {
                    DatalogEventRecord edatalog = (DatalogEventRecord) record;
                    // The event string always goes in the last cell, whatever the title positions
                    // are.
                    this.fillEventRow(rawds, edatalog, propertypos);
                } else {
                    // Record types not listed here produce no row.
                    continue;
                }
                cwriter.writeNext(rawds);
            }
        }
    }

    /**
     * Writes 47 consecutive cells. There are eight groups of five slot values, then the data log
     * interval, the instrument option and five sensor option flags.
     */
    private void fillConfigRow(String[] rawds, DatalogSettingsRecord cdatalog, int offset) {
        rawds[offset++] = String.valueOf(cdatalog.getSlot1HighAlarmSetPoint());      // Slot1 High Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot2HighAlarmSetPoint());      // Slot2 High Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot3HighAlarmSetPoint());   // Slot3 High Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot4HighAlarmSetPoint());    // Slot4 High Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot5HighAlarmSetPoint());  // Slot5 High Alarm Set Point

        rawds[offset++] = String.valueOf(cdatalog.getSlot1LowAlarmSetPoint());       // Slot1 Low Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot2LowAlarmSetPoint());       // Slot2 Low Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot3LowAlarmSetPoint());    // Slot3 Low Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot4LowAlarmSetPoint());     // Slot4 Low Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot5LowAlarmSetPoint());   // Slot5 Low Alarm Set Point

        rawds[offset++] = String.valueOf(cdatalog.getSlot1TwaAlarmSetPoint());       // Slot1 TWA Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot2TwaAlarmSetPoint());    // Slot2 TWA Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot3TwaAlarmSetPoint());     // Slot3 TWA Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot4TwaAlarmSetPoint());   // Slot4 TWA Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot5TwaAlarmSetPoint());       // Slot5 TWA Alarm Set Point

        rawds[offset++] = String.valueOf(cdatalog.getSlot1StelAlarmSetPoint());       // Slot1 STEL Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot2StelAlarmSetPoint());    // Slot2 STEL Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot3StelAlarmSetPoint());     // Slot3 STEL Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot4StelAlarmSetPoint());   // Slot4 STEL Alarm Set Point
        rawds[offset++] = String.valueOf(cdatalog.getSlot5StelAlarmSetPoint());       // Slot5 STEL Alarm Set Point

        rawds[offset++] = String.valueOf(cdatalog.getSlot1CalibrationDueInterval());       // Slot1 Calibration Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot2CalibrationDueInterval());    // Slot2 Calibration Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot3CalibrationDueInterval());     // Slot3 Calibration Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot4CalibrationDueInterval());   // Slot4 Calibration Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot5CalibrationDueInterval());       // Slot5 Calibration Due Interval

        rawds[offset++] = String.valueOf(cdatalog.getSlot1BumpDueInterval());       // Slot1 Bump Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot2BumpDueInterval());    // Slot2 Bump Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot3BumpDueInterval());     // Slot3 Bump Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot4BumpDueInterval());   // Slot4 Bump Due Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot5BumpDueInterval());       // Slot5 Bump Due Interval

        rawds[offset++] = String.valueOf(cdatalog.getSlot1StelInterval());       // Slot1 STEL Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot2StelInterval());    // Slot2 STEL Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot3StelInterval());     // Slot3 STEL Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot4StelInterval());   // Slot4 STEL Interval
        rawds[offset++] = String.valueOf(cdatalog.getSlot5StelInterval());       // Slot5 STEL Interval

        rawds[offset++] = String.valueOf(cdatalog.getSlot1TwaPeriod());       // Slot1 TWA Period
        rawds[offset++] = String.valueOf(cdatalog.getSlot2TwaPeriod());    // Slot2 TWA Period
        rawds[offset++] = String.valueOf(cdatalog.getSlot3TwaPeriod());     // Slot3 TWA Period
        rawds[offset++] = String.valueOf(cdatalog.getSlot4TwaPeriod());   // Slot4 TWA Period
        rawds[offset++] = String.valueOf(cdatalog.getSlot5TwaPeriod());       // Slot5 TWA Period
        rawds[offset++] = String.valueOf(cdatalog.getDataLogInterval());        // Data Log Interval

        rawds[offset++] = cdatalog.getInstrumentOption().toString();  // instrument option
        rawds[offset++] = cdatalog.getSensorOptionFlagsSlot1().toString();       // Slot1 sensor property option
        rawds[offset++] = cdatalog.getSensorOptionFlagsSlot2().toString();    // Slot2 sensor property option
        rawds[offset++] = cdatalog.getSensorOptionFlagsSlot3().toString();     // Slot3 sensor property option
        rawds[offset++] = cdatalog.getSensorOptionFlagsSlot4().toString();   // Slot4 sensor property option
        rawds[offset++] = cdatalog.getSensorOptionFlagsSlot5().toString();       // Slot5 sensor property option
    }

    private void fillEventRow(String[] rawds, DatalogEventRecord edatalog, int fOffset) {
        rawds[fOffset] = edatalog.getAllEventString();     // Events
    }

    /**
     * Writes 21 consecutive cells. There are three groups of five slot readings, then the
     * instrument status, five sensor statuses and the temperature.
     */
    private int fillGasRow(String[] rawds, SynchronizationRecord sdatalog, int offset) {
        rawds[offset++] = String.valueOf(sdatalog.getSlot1GasReading());         // Slot1 Instant Gas Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot2GasReading());       // Slot2 Instant Gas Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot3GasReading());       // Slot3 Instant Gas Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot4GasReading());      // Slot4 Instant Gas Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot5GasReading());          // Slot5 Instant Gas Reading

        rawds[offset++] = String.valueOf(sdatalog.getSlot1StelReading());         // Slot1 STEL Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot2StelReading());       // Slot2 STEL Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot3StelReading());       // Slot3 STEL Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot4StelReading());      // Slot4 STEL Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot5StelReading());          // Slot5 STEL Reading

        rawds[offset++] = String.valueOf(sdatalog.getSlot1TwaReading());         // Slot1 TWA Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot2TwaReading());       // Slot2 TWA Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot3TwaReading());       // Slot3 TWA Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot4TwaReading());      // Slot4 TWA Reading
        rawds[offset++] = String.valueOf(sdatalog.getSlot5TwaReading());          // Slot5 TWA Reading

        rawds[offset++] = sdatalog.getInstrumentStatus().toString(); // instrument status
        rawds[offset++] = sdatalog.getSensorStatusSlot1().toString();    // Slot1 sensor property status
        rawds[offset++] = sdatalog.getSensorStatusSlot2().toString(); // Slot2 sensor property status
        rawds[offset++] = sdatalog.getSensorStatusSlot3().toString();  // Slot3 sensor property status
        rawds[offset++] = sdatalog.getSensorStatusSlot4().toString(); // Slot4 sensor property status
        rawds[offset++] = sdatalog.getSensorStatusSlot5().toString();     // Slot5 sensor property status
        rawds[offset++] = String.valueOf(sdatalog.getTemperature());        // Temperature

        // This is the index just past the temperature cell, i.e. the start offset + 21.
        return offset;
    }

    /**
     * delete csv temporary files
     */
    private void deleteCsvFiles() {
        deleteFilesWithSuffix(".csv");
    }

    private void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] items = file.listFiles();
                // Children are removed before their folder because File.delete fails on a
                // non-empty directory.
                for (int lp = 0; lp < items.length; lp++) {
                    deleteRecursively(items[lp]);
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * delete temporary files with specified suffix
     *
     * @param suffix file suffix
     */
    private void deleteFilesWithSuffix(String suffix) {
        // Only plain files directly in the export folder are checked; subfolders are left alone. A
        // missing folder gives a null listing and nothing is deleted.
        String fpath = getExportDir();
        File expdir = new File(fpath);
        File[] files = expdir.listFiles();
        if (files != null) {
            for (int lp = 0; lp < files.length; lp++) {
                String fname = files[lp].getName();
                if (files[lp].isFile() && fname.endsWith(suffix)) {
                    files[lp].delete();
                }
            }
        }
    }

    private String buildExportCsvPath() {
        // build the export csv path and remember it
        String suffix = DateUtils.formatFileName("MMM_dd_yyyy");
        // The path is kept in exportPath, which getLastCsvPath returns. exportPath stays null
        // until a writer is opened on mounted storage.
        String csvPath = StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/DC_EXPORT_" + suffix + ".csv";
        exportPath = csvPath;
        return csvPath;
    }

    private String getExportDir() {
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator";
    }

    /**
     * open csv writer
     *
     * @return csvwriter
     */
    private CSVWriter openCsvWriter() {
        CSVWriter cwriter = null;
        // When external storage is not mounted, the writer is null and the export writes nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File csvfile = new File(buildExportCsvPath());
            OutputStreamWriter outputStreamWriter = null;
            try {
                // Append mode is used, so callers delete old .csv files first. The leading U+FEFF
                // is a byte order mark that lets spreadsheet programs detect UTF-8.
                outputStreamWriter = new OutputStreamWriter(new FileOutputStream(csvfile, true), "UTF8");
                outputStreamWriter.write('\ufeff');
                cwriter = new CSVWriter(outputStreamWriter);
            } catch (IOException e) {
                cwriter = null;
            }
        }
        return cwriter;
    }

    /**
     * save event log instance to file
     *
     * @param eLog event log instance
     * @return ret value
     */
    public boolean saveEventLog(LegacyRecordLog eLog) {
        // Files are named by start time, so a log with the same start time replaces the earlier
        // file.
        return writeModel(eLog, logDir + "/" + eLog.getStartTime());
    }

    /**
     * replace existing data log
     *
     * @param dLog data log instance
     * @return ret value
     */
    public boolean replaceDataLog(RecordLog dLog) {
        // The start time is read before the folder is removed, because the folder goes even if
        // building the name would fail.
        String fname = dLog.getStartTime();
        // Deletes the whole per-model folder, the folder itself included. writeModel recreates it,
        // leaving only this one file.
        deleteRecursively(new File(logDir));
        return writeModel(dLog, logDir + "/" + fname);
    }

    /**
     * replace existing event log
     *
     * @param eLog event log instance
     * @return ret value
     */
    public boolean replaceEventLog(LegacyRecordLog eLog) {
        String fname = eLog.getStartTime();
        deleteRecursively(new File(logDir));
        return writeModel(eLog, logDir + "/" + fname);
    }

    @Override
    public boolean hasLogBody(String key) {
        // The key is ignored, and the result is always true.
        return true;
    }

    @Override
    public String findExportedCsvPath() {
        // Returns the first .csv file in the export folder. The listing order is unspecified, so
        // with several files any one may be returned. Returns null when there is none or the
        // folder is missing.
        String fpath = getExportDir();
        File expdir = new File(fpath);
        File[] csvfiles = expdir.listFiles();
        if (csvfiles != null) {
            for (int lp = 0; lp < csvfiles.length; lp++) {
                String fname = csvfiles[lp].getName();
                if (csvfiles[lp].isFile() && fname.endsWith(".csv")) {
                    return csvfiles[lp].getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Override
    public String getLastCsvPath() {
        // The path of the last CSV export from this instance, or null.
        return exportPath;
    }

    @Override
    public String buildPdfExportPath() {
        // build the export pdf path
        String suffix = DateUtils.formatFileName("MMM_dd_yyyy");
        // Builds a path next to the CSV export with a .pdf suffix. The file is not checked to
        // exist.
        return StoragePaths.getStorageRoot().getPath() + "/DeviceConfigurator/DC_EXPORT_" + suffix + ".pdf";
    }

    @Override
    public String findExportedPdfPath() {
        // Returns the first .pdf file in the export folder, or null. As with findExportedCsvPath, the
        // order is unspecified.
        String fpath = getExportDir();
        File expdir = new File(fpath);
        File[] pdffiles = expdir.listFiles();
        if (pdffiles != null) {
            for (int lp = 0; lp < pdffiles.length; lp++) {
                String fname = pdffiles[lp].getName();
                if (pdffiles[lp].isFile() && fname.endsWith(".pdf")) {
                    return pdffiles[lp].getAbsolutePath();
                }
            }
        }
        return null;
    }

    @Override
    public ReportData getReportBody(String key) {
        return null;
    }

    @Override
    public void deletePdfExports() {
        // Removes every .pdf file directly in the export folder.
        deleteFilesWithSuffix(".pdf");
    }

    @Override
    public void exportCsv(String[] keys, int format) {
        // Exports the data log, following the same steps as exportEventLogs. The keys
        // and format are ignored.
        this.deleteCsvFiles();
        File directory = new File(logDir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (directory.isDirectory()) {
            CSVWriter cwriter = this.openCsvWriter();
            if (cwriter != null) {
                try {
                    // Each stored file is cast to RecordLog. Unreadable files load as null and
                    // writeDataLogCsv skips them.
                    for (File subfile : directory.listFiles()) {
                        RecordLog model = (RecordLog) loadModel(subfile);
                        this.writeDataLogCsv(cwriter, model);
                    }
                    cwriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void exportEventLogCsv(EventLog sessionEventL) {

    }

    @Override
    public LogHeader getLogHeader(String key) {
        return null;
    }

    @Override
    public LogData getLogBody(String key) {
        return null;
    }

    public EventLog getSession() {
        return null;
    }
}
