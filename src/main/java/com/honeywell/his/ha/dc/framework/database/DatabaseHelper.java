/*
 * Owns the single SQLiteOpenHelper for the database file, which the provider and the accessors
 * share through getInstance. onCreate builds every table at the current schema. onUpgrade moves an
 * installed database forward from its stored version, one fall-through step per version, so both
 * paths must end with the same tables and columns. The create methods use IF NOT EXISTS, so
 * upgrade steps can rerun them without error. The table_version ALTER steps have no such guard.
 */
package com.honeywell.his.ha.dc.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens, creates and upgrades the app database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Holds the one helper that every caller shares after the first getInstance call.
     */
    private static DatabaseHelper instance;

    /**
     * Existing rows take the default 1, so every device already stored counts as selected.
     */
    private void addSelectedDeviceColumn(SQLiteDatabase db) {
        try {
            String sql = "ALTER TABLE paired_device ADD COLUMN isSelectedDevice INTEGER DEFAULT 1";
            db.execSQL(sql);
        } catch (SQLiteException e) {
            // the column may already exist
        }
    }

    /**
     * <p>
     * Opens the database file at schema version 8.
     *
     * @param context
     */
    private DatabaseHelper(Context context) {
        // Raising the version from 8 makes onUpgrade run for lower installs. A database at version
        // 8 hits the default branch below, so a new step needs its own case.
        super(context, "ha_dc.db", null, 8);
    }

    private void createMeasurementTable(SQLiteDatabase db) {
        // create_time is the primary key, so a second measurement with the same create_time text
        // makes the provider's replace keep only the later row.
        String sql = "CREATE TABLE IF NOT EXISTS measurement_table(name TEXT,create_time TEXT,update_time TEXT,type INTEGER,data TEXT,isMarked INTEGER DEFAULT 0,isCreated INTEGER DEFAULT 0,user_account TEXT,host_ip INTEGER,device_name TEXT,device_address TEXT,default_name_index INTEGER DEFAULT 0,PRIMARY KEY(create_time))";
        db.execSQL(sql);
    }

    private void createReportTable(SQLiteDatabase db) {
        // Keyed on time, so saving a report with an existing time replaces the stored row.
        String sql = "CREATE TABLE IF NOT EXISTS report_table(name TEXT,time TEXT,update_time TEXT,data TEXT,can_edit INTEGER DEFAULT 1,has_sent INTEGER DEFAULT 0,user_account TEXT,host_ip INTEGER,device_name TEXT,device_address TEXT,default_name_index INTEGER DEFAULT 0,PRIMARY KEY(time))";
        db.execSQL(sql);
    }

    private void createBottleInfoTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS bottle_info_table(bottle_index TEXT,name TEXT,due_date TEXT,gas_data TEXT,due_date_year INTEGER,due_date_month INTEGER,due_date_day INTEGER,PRIMARY KEY (bottle_index))";
        db.execSQL(sql);
    }

    private void createRemoteCalResultTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS remote_cal_result_table(result_time TEXT,record_result INTEGER,data TEXT,report_time TEXT,device_address TEXT,device_model_number TEXT,device_sn TEXT,device_name TEXT,PRIMARY KEY (result_time))";
        db.execSQL(sql);
    }

    private void createInspectorTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS inspector_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,is_default INTEGER,user_account TEXT,host_ip TEXT,device_name TEXT,device_address TEXT,create_time TEXT,update_time TEXT)";
        db.execSQL(sql);
    }

    private void createPairedDeviceTable(SQLiteDatabase db) {
        // Keyed on address plus userAccount, so the same device can be paired once for each
        // account.
        String sql = "CREATE TABLE IF NOT EXISTS paired_device(address TEXT,name TEXT,model_number TEXT,firmware_ver TEXT,userAccount TEXT,isSelectedDevice INTEGER,CONSTRAINT pairedID PRIMARY KEY (address,userAccount))";
        db.execSQL(sql);
    }

    private void createRtmHistoryTable(SQLiteDatabase db) {
        // data_index autoincrements, so repeated inserts add rows and never replace each other.
        String sql = "CREATE TABLE IF NOT EXISTS RTM_History_Data(data_index INTEGER PRIMARY KEY AUTOINCREMENT,user_name TEXT,MQTT_service TEXT,data_bytes BLOB)";
        db.execSQL(sql);
    }

    private void createSiteIdTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS site_id_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,is_default INTEGER,user_account TEXT,host_ip TEXT,device_name TEXT,device_address TEXT,create_time TEXT,update_time TEXT)";
        db.execSQL(sql);
    }

    private void createUploadedDeviceEventTable(SQLiteDatabase db) {
        // The four-column key lets the same file be recorded once for each upload type and host.
        String sql = "CREATE TABLE IF NOT EXISTS uploaded_device_event(serial_number TEXT,file_name TEXT,uploaded_status TEXT,uploaded_type TEXT,host_ip TEXT,PRIMARY KEY(serial_number,file_name,uploaded_type,host_ip))";
        db.execSQL(sql);
    }

    private void createUserProfileInfoTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS user_profile_info(user_ID TEXT,host_IP TEXT,phone TEXT,company TEXT,organization TEXT,email TEXT,first_name TEXT,middle_name TEXT,last_name TEXT,nick_name TEXT,mobile_phone TEXT,department TEXT,comments TEXT,picture_bytes BLOB,PRIMARY KEY(user_ID,host_IP))";
        db.execSQL(sql);
    }

    private void createUserTable(SQLiteDatabase db) {
        // Keyed on userName, connectionPort and host together, so one name can exist for several
        // servers or ports.
        String sql = "CREATE TABLE IF NOT EXISTS user(userName TEXT,userEmail TEXT,phoneNumber TEXT,imei TEXT,password TEXT,salt TEXT,password_h TEXT,host TEXT,timestamp TEXT,isDefault INTEGER DEFAULT 0,connectionPort TEXT,CONSTRAINT UserID PRIMARY KEY (userName,connectionPort,host))";
        db.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase db, String tableName) {
        // Has no IF EXISTS, so it throws if the table is absent.
        String sql = "DROP TABLE  " + tableName;
        db.execSQL(sql);
    }

    /**
     * <p>
     * Returns the shared helper, creating it on first use.
     *
     * @param context
     * @return
     */
    public static DatabaseHelper getInstance(Context context) {
        // Only the context from the first call is kept by the helper; later arguments are ignored.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    private void addMeasurementTableVersion(SQLiteDatabase db) {
        // Unguarded: running it on a table that already has table_version raises SQLiteException
        // and aborts the create or upgrade.
        String sql = "alter table measurement_table add column table_version INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    private void addReportTableVersion(SQLiteDatabase db) {
        String sql = "alter table report_table add column table_version INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * <p>
     * Database created for the first time
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // User table
        createUserTable(db);

        // Paired device table
        createPairedDeviceTable(db);

        // Personal Information of the user table
        createUserProfileInfoTable(db);

        // Upload Log table
        createUploadedDeviceEventTable(db);

        // Inspection data table
        createMeasurementTable(db);

        // Report table
        createReportTable(db);

        // the measurement table and report table to add a version number
        addMeasurementTableVersion(db);
        // These ALTERs must follow the create calls above because they need the tables to exist.
        // New installs then end up with the same columns as upgraded ones.
        addReportTableVersion(db);

        // Inspector information table
        createInspectorTable(db);

        // Site id information table
        createSiteIdTable(db);

        // Bottle information table
        createBottleInfoTable(db);

        // Remote calibration result table
        createRemoteCalResultTable(db);

        // RTM history data table
        createRtmHistoryTable(db);
    }

    /**
     * <p>
     * Database version updates performed by the following functions
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For oldVersion 5, this creates the bottle and remote calibration tables, adds both
        // table_version columns, recreates user and creates RTM history. Version 1 runs every
        // step.
        switch (oldVersion) {// cases fall through so every later step is applied
            case 1:
                addSelectedDeviceColumn(db);
            case 2:
                createUploadedDeviceEventTable(db);
            case 3:
                createMeasurementTable(db);
                createReportTable(db);
            case 4:
                createInspectorTable(db);
                createSiteIdTable(db);
            case 5:
                createBottleInfoTable(db);
                createRemoteCalResultTable(db);
            case 6:
                addMeasurementTableVersion(db);
                addReportTableVersion(db);
            case 7:
                // Dropping user discards all stored accounts before the table is recreated from
                // createUserTable.
                dropTable(db, "user");
                createRtmHistoryTable(db);
                createUserTable(db);
                break;
            // oldVersion 8, or any value not listed, leaves the schema unchanged.
            default:
                break;
        }
    }
}
