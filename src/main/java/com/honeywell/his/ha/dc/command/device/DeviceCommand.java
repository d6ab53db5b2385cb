/*
 * Maps device parameters and events to two-byte codes and turns raw replies into strings. Each
 * constant pairs a two-byte code with a matching four-hex-digit string, a value type, a writable
 * flag and a support bitmask. Incoming codes are resolved by the static fromCmd overloads (byte
 * array, short or string) and by fromReverseCmd; each scans values() in declaration order and
 * falls back to UNKNOWN. parseValue then picks a decoder from the matched constant's data type and
 * hands the byte reading to ByteUtils. Constants whose byte array is empty carry metadata only and
 * can never be found by a byte-based lookup.
 */
package com.honeywell.his.ha.dc.command.device;

import com.honeywell.his.ha.dc.util.ByteUtils;

public enum DeviceCommand {
    /**
     * The two UTC entries have byte codes but an empty command string, so fromCmd(String) can't
     * find them by code text, while the byte-based lookups can.
     */
    UTC_OFFSET              ("utc offset","", new byte[]{0x24, 0x3A},8, true,2),
    UTC_DST_TIME            ("utc dst time","", new byte[]{0x24, 0x3B},0, true,2),
    /**
     * Where the command string is set, its four hex digits are the two code bytes written out, so
     * "6319" goes with {0x63, 0x19}; appendCmdByteLiterals produces exactly this layout.
     */
    USER_MODEL_NUMBER       ("user model number","6319", new byte[]{(byte)0x63,(byte)0x19},10, false,2),
    USER_LATCHING_ALARM_ENABLE("user latching alarm enable","6326", new byte[]{(byte)0x63,(byte)0x26},1, true,2),
    USER_DATALOG_INTERVAL   ("user datalog interval","6327", new byte[]{(byte)0x63,(byte)0x27},12, true,3),
    USER_ASSIGN_NAME_ENABLE ("user assign name enable","", new byte[]{},1, true,2),
    USER_ASSIGN_NAME_INFO   ("user assign name info","", new byte[]{},9, true,2),
    USER_LOCATION_NAME_ENABLE("user location name enable","", new byte[]{},1, true,2),
    USER_LOCATION_NAME_INFO ("user location name info","", new byte[]{},9, true,2),
    USER_INTELLIFLASH_BUZZER_ENABLE("user intelliflash buzzer enable","", new byte[]{},1, true,2),
    USER_INTELLIFLASH_INTERVAL("user intelliflash interval","", new byte[]{},12, true,2),
    USER_TIME_ZONE          ("user time zone","6335", new byte[]{(byte)0x63,(byte)0x35},9, true,2),
    USER_DATALOG_DOWNLOAD_SINCE_LAST_ENABLE("user datalog download since last enable","6336", new byte[]{(byte)0x63,(byte)0x36},1, true,2),
    USER_CAL_LOCK_ENABLE    ("user cal lock enable","6337", new byte[]{(byte)0x63,(byte)0x37},1, true,2),
    USER_FORCE_BUMP_ENABLE  ("user force bump enable","", new byte[]{},1, true,2),
    USER_FORCE_CAL_ENABLE   ("user force cal enable","", new byte[]{},1, true,2),
    USER_TWA_STEL_BACKUP_ENABLE("user twa stel backup enable","", new byte[]{},1, true,2),
    USER_POWER_OFF_BUTTON_DISAB("user power off button disab","", new byte[]{},1, true,2),
    USER_INSTR_SERIAL_NUMBER("user instr serial number","6340", new byte[]{(byte)0x63,(byte)0x40},9, false,2),
    USER_INSTR_FW_VERSION   ("user instr fw version","6341", new byte[]{(byte)0x63,(byte)0x41},9, false,2),
    USER_CHARGING_INTELLIFLASH_DISAB("user charging intelliflash disab","6342", new byte[]{(byte)0x63,(byte)0x42},1, true,2),
    PROFILE_MODE_ENABLE     ("profile mode enable","", new byte[]{},1, true,2),

    /**
     * Per-slot configuration block for slot 1. Slots 2 and 3 repeat it with first byte 0x68 and
     * 0x69 in place of 0x67 and the same second byte, so SENSOR_ID is 0x6720, 0x6820 and 0x6920.
     */
    USER_SENSOR_DISPLAY_UNIT1("user sensor display unit","", new byte[]{},10, true,2),
    USER_CAL_INTERVAL1      ("user cal interval","6704", new byte[]{(byte)0x67,(byte)0x04},12, true,3),
    USER_BUMP_INTERVAL1     ("user bump interval","6705", new byte[]{(byte)0x67,(byte)0x05},12, true,3),
    USER_BUMP_THRESHOLD1    ("user bump threshold ","", new byte[]{},10, true,2),
    USER_ALARM_LOW_NO_UNIT1 ("user alarm low no unit","6714", new byte[]{(byte)0x67,(byte)0x14},11, true,3),
    USER_ALARM_HIGH_NO_UNIT1("user alarm high no unit","6715", new byte[]{(byte)0x67,(byte)0x15},11, true,3),
    USER_ALARM_TWA_NO_UNIT1 ("user alarm twa no unit","6716", new byte[]{(byte)0x67,(byte)0x16},11, true,3),
    USER_ALARM_STEL_NO_UNIT1("user alarm stel no unit","6717", new byte[]{(byte)0x67,(byte)0x17},11, true,3),
    USER_CAL_GAS_CANC_NO_UNIT1("user cal gas canc no unit","6718", new byte[]{(byte)0x67,(byte)0x18},11, true,2),
    USER_STEL_INTERVAL1     ("user stel interval","", new byte[]{},12, true,3),
    USER_CAL_DUE_COUNTDOWN1 ("user cal due countdown","", new byte[]{},12, true,2),
    USER_BUMP_DUE_COUNTDOWN1("user bump due countdown","", new byte[]{},12, true,2),
    SENSOR_ID1              ("sensor id","6720", new byte[]{(byte)0x67,(byte)0x20},10, true,2),
    USER_DISPLAY_DECIMAL_ENABLE1("user display decimal enable","6727", new byte[]{(byte)0x67,(byte)0x27},1, true,2),
    USER_GAS_TYPE1          ("user gas type","6729", new byte[]{(byte)0x67,(byte)0x29},10, false,2),
    USER_LAST_CAL_DATE1     ("user last cal date","", new byte[]{},12, false,2),
    USER_LAST_BUMP_DATE1    ("user last bump date","", new byte[]{},12, false,2),
    USER_CSA_OVER_SPAN_ENABLE1("user csa over span enable","", new byte[]{},1, true,2),
    USER_CONVERSION_FACTOR_LEL1("user conversion factor lel","", new byte[]{},1, true,2),
    DEAD_BAND_ENABLE1       ("dead band enable","6730", new byte[]{(byte)0x67,(byte)0x30},1, true,2),

    USER_SENSOR_DISPLAY_UNIT2("user sensor display unit","", new byte[]{},10, true,2),
    USER_CAL_INTERVAL2      ("user cal interval","6804", new byte[]{(byte)0x68,(byte)0x04},12, true,3),
    USER_BUMP_INTERVAL2     ("user bump interval","6805", new byte[]{(byte)0x68,(byte)0x05},12, true,3),
    USER_BUMP_THRESHOLD2    ("user bump threshold ","", new byte[]{},10, true,2),
    USER_ALARM_LOW_NO_UNIT2 ("user alarm low no unit","6814", new byte[]{(byte)0x68,(byte)0x14},11, true,3),
    USER_ALARM_HIGH_NO_UNIT2("user alarm high no unit","6815", new byte[]{(byte)0x68,(byte)0x15},11, true,3),
    USER_ALARM_TWA_NO_UNIT2 ("user alarm twa no unit","6816", new byte[]{(byte)0x68,(byte)0x16},11, true,3),
    USER_ALARM_STEL_NO_UNIT2("user alarm stel no unit","6817", new byte[]{(byte)0x68,(byte)0x17},11, true,3),
    USER_CAL_GAS_CANC_NO_UNIT2("user cal gas canc no unit","6818", new byte[]{(byte)0x68,(byte)0x18},11, true,2),
    USER_STEL_INTERVAL2     ("user stel interval","", new byte[]{},12, true,3),
    USER_CAL_DUE_COUNTDOWN2 ("user cal due countdown","", new byte[]{},12, true,2),
    USER_BUMP_DUE_COUNTDOWN2("user bump due countdown","", new byte[]{},12, true,2),
    SENSOR_ID2              ("sensor id","6820", new byte[]{(byte)0x68,(byte)0x20},10, true,2),
    USER_DISPLAY_DECIMAL_ENABLE2("user display decimal enable","6827", new byte[]{(byte)0x68,(byte)0x27},1, true,2),
    USER_GAS_TYPE2          ("user gas type","6829", new byte[]{(byte)0x68,(byte)0x29},10, false,2),
    USER_LAST_CAL_DATE2     ("user last cal date","", new byte[]{},12, false,2),
    USER_LAST_BUMP_DATE2    ("user last bump date","", new byte[]{},12, false,2),
    USER_CSA_OVER_SPAN_ENABLE2("user csa over span enable","", new byte[]{},1, true,2),
    USER_CONVERSION_FACTOR_LEL2("user conversion factor lel","", new byte[]{},1, true,2),
    DEAD_BAND_ENABLE2       ("dead band enable","6830", new byte[]{(byte)0x68,(byte)0x30},1, true,2),

    USER_SENSOR_DISPLAY_UNIT3("user sensor display unit","", new byte[]{},10, true,2),
    USER_CAL_INTERVAL3      ("user cal interval","6904", new byte[]{(byte)0x69,(byte)0x04},12, true,3),
    USER_BUMP_INTERVAL3     ("user bump interval","6905", new byte[]{(byte)0x69,(byte)0x05},12, true,3),
    USER_BUMP_THRESHOLD3    ("user bump threshold ","", new byte[]{},10, true,2),
    USER_ALARM_LOW_NO_UNIT3 ("user alarm low no unit","6914", new byte[]{(byte)0x69,(byte)0x14},11, true,3),
    USER_ALARM_HIGH_NO_UNIT3("user alarm high no unit","6915", new byte[]{(byte)0x69,(byte)0x15},11, true,3),
    USER_ALARM_TWA_NO_UNIT3 ("user alarm twa no unit","6916", new byte[]{(byte)0x69,(byte)0x16},11, true,3),
    USER_ALARM_STEL_NO_UNIT3("user alarm stel no unit","6917", new byte[]{(byte)0x69,(byte)0x17},11, true,3),
    USER_CAL_GAS_CANC_NO_UNIT3("user cal gas canc no unit","6918", new byte[]{(byte)0x69,(byte)0x18},11, true,2),
    USER_STEL_INTERVAL3     ("user stel interval","", new byte[]{},12, true,3),
    USER_CAL_DUE_COUNTDOWN3 ("user cal due countdown","", new byte[]{},12, true,2),
    USER_BUMP_DUE_COUNTDOWN3("user bump due countdown","", new byte[]{},12, true,2),
    SENSOR_ID3              ("sensor id","6920", new byte[]{(byte)0x69,(byte)0x20},10, true,2),
    USER_DISPLAY_DECIMAL_ENABLE3("user display decimal enable","6927", new byte[]{(byte)0x69,(byte)0x27},1, true,2),
    USER_GAS_TYPE3          ("user gas type","6929", new byte[]{(byte)0x69,(byte)0x29},10, false,2),
    USER_LAST_CAL_DATE3     ("user last cal date","", new byte[]{},12, false,2),
    USER_LAST_BUMP_DATE3    ("user last bump date","", new byte[]{},12, false,2),
    USER_CSA_OVER_SPAN_ENABLE3("user csa over span enable","", new byte[]{},1, true,2),
    USER_CONVERSION_FACTOR_LEL3("user conversion factor lel","", new byte[]{},1, true,2),
    DEAD_BAND_ENABLE3       ("dead band enable","6930", new byte[]{(byte)0x69,(byte)0x30},1, true,2),

    /**
     * Slots 4 and 5 use empty byte arrays throughout, so every byte lookup skips them through its
     * length check and resolves their codes to UNKNOWN instead.
     */
    USER_SENSOR_DISPLAY_UNIT4("user sensor display unit","", new byte[]{},10, true,2),
    USER_CAL_INTERVAL4      ("user cal interval","", new byte[]{},12, true,3),
    USER_BUMP_INTERVAL4     ("user bump interval","", new byte[]{},12, true,3),
    USER_BUMP_THRESHOLD4    ("user bump threshold ","", new byte[]{},10, true,2),
    USER_ALARM_LOW_NO_UNIT4 ("user alarm low no unit","", new byte[]{},11, true,3),
    USER_ALARM_HIGH_NO_UNIT4("user alarm high no unit","", new byte[]{},11, true,3),
    USER_ALARM_TWA_NO_UNIT4 ("user alarm twa no unit","", new byte[]{},11, true,3),
    USER_ALARM_STEL_NO_UNIT4("user alarm stel no unit","", new byte[]{},11, true,3),
    USER_CAL_GAS_CANC_NO_UNIT4("user cal gas canc no unit","", new byte[]{},11, true,2),
    USER_STEL_INTERVAL4     ("user stel interval","", new byte[]{},12, true,3),
    USER_CAL_DUE_COUNTDOWN4 ("user cal due countdown","", new byte[]{},12, true,2),
    USER_BUMP_DUE_COUNTDOWN4("user bump due countdown","", new byte[]{},12, true,2),
    SENSOR_ID4              ("sensor id","", new byte[]{},10, true,2),
    USER_DISPLAY_DECIMAL_ENABLE4("user display decimal enable","", new byte[]{},1, true,2),
    USER_GAS_TYPE4          ("user gas type","", new byte[]{},10, false,2),
    USER_LAST_CAL_DATE4     ("user last cal date","", new byte[]{},12, false,2),
    USER_LAST_BUMP_DATE4    ("user last bump date","", new byte[]{},12, false,2),
    USER_CSA_OVER_SPAN_ENABLE4("user csa over span enable","", new byte[]{},1, true,2),
    USER_CONVERSION_FACTOR_LEL4("user conversion factor lel","", new byte[]{},1, true,2),
    DEAD_BAND_ENABLE4       ("dead band enable","", new byte[]{},1, true,2),

    USER_SENSOR_DISPLAY_UNIT5("user sensor display unit","", new byte[]{},10, true,2),
    USER_CAL_INTERVAL5      ("user cal interval","", new byte[]{},12, true,3),
    USER_BUMP_INTERVAL5     ("user bump interval","", new byte[]{},12, true,3),
    USER_BUMP_THRESHOLD5    ("user bump threshold ","", new byte[]{},10, true,2),
    USER_ALARM_LOW_NO_UNIT5 ("user alarm low no unit","", new byte[]{},11, true,3),
    USER_ALARM_HIGH_NO_UNIT5("user alarm high no unit","", new byte[]{},11, true,3),
    USER_ALARM_TWA_NO_UNIT5 ("user alarm twa no unit","", new byte[]{},11, true,3),
    USER_ALARM_STEL_NO_UNIT5("user alarm stel no unit","", new byte[]{},11, true,3),
    USER_CAL_GAS_CANC_NO_UNIT5("user cal gas canc no unit","", new byte[]{},11, true,2),
    USER_STEL_INTERVAL5     ("user stel interval","", new byte[]{},12, true,3),
    USER_CAL_DUE_COUNTDOWN5 ("user cal due countdown","", new byte[]{},12, true,2),
    USER_BUMP_DUE_COUNTDOWN5("user bump due countdown","", new byte[]{},12, true,2),
    SENSOR_ID5              ("sensor id","", new byte[]{},10, true,2),
    USER_DISPLAY_DECIMAL_ENABLE5("user display decimal enable","", new byte[]{},1, true,2),
    USER_GAS_TYPE5          ("user gas type","", new byte[]{},10, false,2),
    USER_LAST_CAL_DATE5     ("user last cal date","", new byte[]{},12, false,2),
    USER_LAST_BUMP_DATE5    ("user last bump date","", new byte[]{},12, false,2),
    USER_CSA_OVER_SPAN_ENABLE5("user csa over span enable","", new byte[]{},1, true,2),
    USER_CONVERSION_FACTOR_LEL5("user conversion factor lel","", new byte[]{},1, true,2),
    DEAD_BAND_ENABLE5       ("dead band enable","", new byte[]{},1, true,2),

    /**
     * Reading, status and raw-count entries are read-only and have support type 1, so
     * supportDatalog() is true and supportConfig() is false for them.
     */
    GAS_READING_SLOT1       ("Gas Reading Slot1","6721", new byte[]{(byte)0x67,(byte)0x21},11, false,1),
    GAS_READING_SLOT2       ("Gas Reading Slot2","6821", new byte[]{(byte)0x68,(byte)0x21},11, false,1),
    GAS_READING_SLOT3       ("Gas Reading Slot3","6921", new byte[]{(byte)0x69,(byte)0x21},11, false,1),
    GAS_READING_SLOT4       ("Gas Reading Slot4","", new byte[]{},11, false,1),
    GAS_READING_SLOT5       ("Gas Reading Slot4","", new byte[]{},11, false,1),

    STEL_READING_SLOT1      ("STEL Reading Slot1","6724", new byte[]{(byte)0x67,(byte)0x24},11, false,1),
    STEL_READING_SLOT2      ("STEL Reading Slot2","6824", new byte[]{(byte)0x68,(byte)0x24},11, false,1),
    STEL_READING_SLOT3      ("STEL Reading Slot3","6924", new byte[]{(byte)0x69,(byte)0x24},11, false,1),
    STEL_READING_SLOT4      ("STEL Reading Slot4","", new byte[]{},11, false,1),
    STEL_READING_SLOT5      ("STEL Reading Slot5","", new byte[]{},11, false,1),

    TWA_READING_SLOT1       ("TWA Reading Slot1","6725", new byte[]{(byte)0x67,(byte)0x25},11, false,1),
    TWA_READING_SLOT2       ("TWA Reading Slot2","6825", new byte[]{(byte)0x68,(byte)0x25},11, false,1),
    TWA_READING_SLOT3       ("TWA Reading Slot3","6925", new byte[]{(byte)0x69,(byte)0x25},11, false,1),
    TWA_READING_SLOT4       ("TWA Reading Slot4","", new byte[]{},11, false,1),
    TWA_READING_SLOT5       ("TWA Reading Slot5","", new byte[]{},11, false,1),

    INSTRUMENT_STATUS       ("instrument Status","6330", new byte[]{(byte)0x63,(byte)0x30},11, false,1),
    SENSOR_STATUS_SLOT1     ("Sensor Status Slot1","6722", new byte[]{(byte)0x67,(byte)0x22},11, false,1),
    SENSOR_STATUS_SLOT2     ("Sensor Status Slot1","6822", new byte[]{(byte)0x68,(byte)0x22},11, false,1),
    SENSOR_STATUS_SLOT3     ("Sensor Status Slot1","6922", new byte[]{(byte)0x69,(byte)0x22},11, false,1),
    SENSOR_STATUS_SLOT4     ("Sensor Status Slot1","", new byte[]{},11, false,1),
    SENSOR_STATUS_SLOT5     ("Sensor Status Slot1","", new byte[]{},11, false,1),

    SENSOR_RAW_COUNT_1_SLOT1("Sensor Raw Count 1 Slot1","6706", new byte[]{(byte)0x67,(byte)0x06},11, false,1),
    SENSOR_RAW_COUNT_1_SLOT2("Sensor Raw Count 1 Slot2","6806", new byte[]{(byte)0x68,(byte)0x06},11, false,1),
    SENSOR_RAW_COUNT_1_SLOT3("Sensor Raw Count 1 Slot3","6906", new byte[]{(byte)0x69,(byte)0x06},11, false,1),
    SENSOR_RAW_COUNT_1_SLOT4("Sensor Raw Count 1 Slot4","", new byte[]{},11, false,1),
    SENSOR_RAW_COUNT_1_SLOT5("Sensor Raw Count 1 Slot5","", new byte[]{},11, false,1),




    SENSOR_RAW_COUNT_2_SLOT1("Sensor Raw Count 2 Slot1","6726", new byte[]{(byte)0x67,(byte)0x26},11, false,1),
    SENSOR_RAW_COUNT_2_SLOT2("Sensor Raw Count 2 Slot2","6826", new byte[]{(byte)0x68,(byte)0x26},11, false,1),
    SENSOR_RAW_COUNT_2_SLOT3("Sensor Raw Count 2 Slot3","6926", new byte[]{(byte)0x69,(byte)0x26},11, false,1),
    SENSOR_RAW_COUNT_2_SLOT4("Sensor Raw Count 2 Slot4","", new byte[]{},11, false,1),
    SENSOR_RAW_COUNT_2_SLOT5("Sensor Raw Count 2 Slot5","", new byte[]{},11, false,1),
    /**
     * TEMPERATURE and ZERO_LOG_REPEAT use data type 8, which parseValue reads as a short and
     * getValueLengthByCmdType sizes at 2 bytes.
     */
    TEMPERATURE            ("Temperature","6338", new byte[]{(byte)0x63,(byte)0x38},8, false,1),
    ZERO_LOG_REPEAT        ("Zero Log Repeat","6333", new byte[]{(byte)0x63,(byte)0x33},8, false,1),

    /**
     * Alarm, test, battery, session and power events use data type 12, so parseValue hands their
     * payload to ByteUtils.readTimestamp; only entries with a two-byte code can be matched from
     * device bytes.
     */
    SLOT1_ALARM_START   ("Slot1 alarm start","", new byte[]{},12, false,1),
    SLOT2_ALARM_START   ("Slot1 alarm start","", new byte[]{},12, false,1),
    SLOT3_ALARM_START   ("Slot1 alarm start","", new byte[]{},12, false,1),
    SLOT4_ALARM_START   ("Slot1 alarm start","6510", new byte[]{(byte)0x65,(byte)0x10},12, false,1),
    SLOT5_ALARM_START   ("Slot1 alarm start","6511", new byte[]{(byte)0x65,(byte)0x11},12, false,1),
    ALARM_END             ("Alarm End","6512", new byte[]{(byte)0x65,(byte)0x12},12, false,1),

    BUMP_TEST_START         ("Bump Test Start",      "6401", new byte[]{(byte)0x64,(byte)0x01},12, false,1),
    BUMP_TEST_END           ("Bump Test End",        "6402", new byte[]{(byte)0x64,(byte)0x02},12, false,1),
    ZERO_CALIBRATION_START  ("Zero Calibration Start","6403", new byte[]{(byte)0x64,(byte)0x03},12, false,1),
    ZERO_CALIBRATION_END    ("Zero Calibration End",  "6404", new byte[]{(byte)0x64,(byte)0x04},12, false,1),
    SPAN_CALIBRATION_START  ("Span Calibration Start","6405", new byte[]{(byte)0x64,(byte)0x05},12, false,1),
    SPAN_CALIBRATION_END    ("Span Calibration End",  "6406", new byte[]{(byte)0x64,(byte)0x06},12, false,1),
    BATTERY_LOW_START       ("Battery Low Start",     "6407", new byte[]{(byte)0x64,(byte)0x07},12, false,1),
    BATTERY_NORMAL_START    ("Battery Normal Start",  "6408", new byte[]{(byte)0x64,(byte)0x08},12, false,1),
    BATTERY_CRITICAL_START  ("Battery Critcal Start",  "6427", new byte[]{(byte)0x64,(byte)0x27},12, false,1),

    CHARGE_START            ("Battery Critcal Start",  "6417", new byte[]{(byte)0x64,(byte)0x17},12, false,1),
    CHARGE_END              ("Charge End",  "6418", new byte[]{(byte)0x64,(byte)0x18},12, false,1),

    AUTO_ZERO_START         ("Auto Zero Start", "6419", new byte[]{(byte)0x64,(byte)0x19},12, false,1),
    AUTO_ZERO_END           ("Auto Zero End", "", new byte[]{},12, false,1),

    DATALOG_UPLOAD_START    ("Datalog Upload Start", "", new byte[]{},12, false,1),
    DATALOG_UPLOAD_END      ("Datalog Upload End", "", new byte[]{},12, false,1),

    EVENT_UPLOAD            ("Event Upload", "", new byte[]{},12, false,1),
    CONFIG_UPDATE           ("Event Upload", "", new byte[]{},12, false,1),

    DATE_TIME_CHANGE        ("Date Time Change", "", new byte[]{},12, false,1),

    AVV_BEEP_TEST           ("AVV Beep Test", "6420", new byte[]{(byte)0x64,(byte)0x20},12, false,1),
    AVV_LED_TEST            ("", "6421", new byte[]{(byte)0x64,(byte)0x21},12, false,1),
    AVV_VIB_TEST            ("", "6422", new byte[]{(byte)0x64,(byte)0x22},12, false,1),

    SESSION_START           ("Session Start","6423", new byte[]{(byte)0x64,(byte)0x23},12, false,1),
    SESSION_END             ("Session End","6424", new byte[]{(byte)0x64,(byte)0x24},12, false,1),

    POW_ON                  ("Pow On", "6425", new byte[]{(byte)0x64,(byte)0x25},12, false,1),
    POW_OFF                 ("Pow Off","6426", new byte[]{(byte)0x64,(byte)0x26},12, false,1),


    SENSOR_OPTION_FLAGS_SLOT1("Sensor Option Flags Slot1","6723", new byte[]{(byte)0x67,(byte)0x23},11, false,1),
    SENSOR_OPTION_FLAGS_SLOT2("Sensor Option Flags Slot2","6823", new byte[]{(byte)0x68,(byte)0x23},11, false,1),
    SENSOR_OPTION_FLAGS_SLOT3("Sensor Option Flags Slot3","6923", new byte[]{(byte)0x69,(byte)0x23},11, false,1),
    SENSOR_OPTION_FLAGS_SLOT4("Sensor Option Flags Slot4","", new byte[]{},11, false,1),
    SENSOR_OPTION_FLAGS_SLOT5("Sensor Option Flags Slot5","", new byte[]{},11, false,1),

    TWA_PERIOD_SLOT1        ("TWA period Slot1","6728", new byte[]{(byte)0x67,(byte)0x28},12, false,1),
    TWA_PERIOD_SLOT2        ("TWA period Slot2","6828", new byte[]{(byte)0x68,(byte)0x28},12, false,1),
    TWA_PERIOD_SLOT3        ("TWA period Slot3","6928", new byte[]{(byte)0x69,(byte)0x28},12, false,1),
    TWA_PERIOD_SLOT4        ("TWA period Slot4","", new byte[]{},12, false,1),
    TWA_PERIOD_SLOT5        ("TWA period Slot5","", new byte[]{},12, false,1),

    INSTRUMENT_OPTIONS      ("Instrument Options", "6339", new byte[]{(byte)0x63,(byte)0x39},11, false,1),

    /**
     * Unlike the other datalog entries, these zero-cal status entries are writable, and they use
     * data type 10, which parseValue reads with ByteUtils.readInt.
     */
    ZERO_CAL_STATUS_SLOT1      ("Zero Cal Status Slot1","", new byte[]{},10, true,1),
    ZERO_CAL_STATUS_SLOT2      ("Zero Cal Status Slot1",  "2985", new byte[]{(byte)0x29,(byte)0x85},10, true,1),
    ZERO_CAL_STATUS_SLOT3      ("Zero Cal Status Slot1",  "2885", new byte[]{(byte)0x28,(byte)0x85},10, true,1),
    ZERO_CAL_STATUS_SLOT4      ("Zero Cal Status Slot1",  "2785", new byte[]{(byte)0x27,(byte)0x85},10, true,1),
    ZERO_CAL_STATUS_SLOT5      ("Zero Cal Status Slot1",  "2685", new byte[]{(byte)0x26,(byte)0x85},10, true,1),
    /**
     * Fallback for every failed lookup. Data type 5 hits parseValue's default and yields "", and
     * support type 0 makes both support checks false. Its code bytes are 0xFF 0xFF, so an input of
     * {0xFF, 0xFF} also matches it directly.
     */
    UNKNOWN ("unknown", "", new byte[]{(byte) 0xFF, (byte) 0xFF}, 5, false,0);
    /**
     * Readable label; several entries share a label, so it can't be used to tell constants apart.
     */
    private String mCmdName;
    /**
     * Four hex digits of the code, or empty; fromCmd(String) matches against this value with
     * equals.
     */
    private String mCmdString;
    /**
     * Empty for entries with no device code. The lookups compare only arrays of length 2, and the
     * array is shared, so a caller that edits the array from getCmdBytes changes the constant.
     */
    private byte[] mCmdBytes;
    // 0 binary, 1 boolean, 8 int16, 9 string, 12 timestamp
    private int mDataType;
    private boolean mWritable;
    /**
     * A value of 3 sets both bits, so most config entries with 3 also report datalog support.
     */
    private int mSupportType; // 1 datalog 2 config

    /**
     * Stores the byte array reference as given, with no copy and no length check.
     */
    DeviceCommand(String cmdName, String cmdString, byte[] cmdBytes, int dataType, boolean writable, int supportType) {
        mCmdName = cmdName;
        mCmdString = cmdString;
        mCmdBytes = cmdBytes;
        mDataType = dataType;
        mWritable = writable;
        mSupportType = supportType;
    }

    /**
     * Reads the code as a short from offset 0 through ByteUtils.readShort. For USER_MODEL_NUMBER
     * the input is {0x63, 0x19}; the byte order comes from ByteUtils with the flag false.
     */
    public static short getCmdShortValue(DeviceCommand command) {
        byte[] cmdBytes = command.getCmdBytes();
        return ByteUtils.readShort(cmdBytes, 0, false);
    }

    // Rewrites every quoted "6xxx" command string in the source text by appending a matching byte array literal.
    public static String appendCmdByteLiterals(String source) {
        int index;
        int start = 0;
        int end = 1;
        StringBuilder result = new StringBuilder();
        while ((index = source.indexOf("\"6", end + 1)) >= 0) {
            result.append(source.substring(start, index + 6));
            String byteLiteral = ",new byte[]{(byte)0x" + source.substring(index + 1, index + 3) + ",(byte)0x" +
                    source.substring(index + 3, index + 5) + "}";
            result.append(byteLiteral);
            start = index + 6;
            end = start;
        }
        return result.toString();
    }


    /**
     * Matches the bytes in order against each constant in declaration order and returns the first
     * match. Input of any length other than 2 gives UNKNOWN, and a null array throws
     * NullPointerException at the length check.
     */
    public static DeviceCommand fromCmd(byte[] cmdBytes) {
        if (cmdBytes.length != 2) {
            return UNKNOWN;
        }
        DeviceCommand[] commands = DeviceCommand.values();
        for (int i = 0; i < commands.length; i++) {
            DeviceCommand command = commands[i];
            byte[] refCmdBytes = command.getCmdBytes();
            if (refCmdBytes.length == 2 && refCmdBytes[0] == cmdBytes[0] && refCmdBytes[1] == cmdBytes[1]) {
                return command;
            }
        }
        return UNKNOWN;
    }

    /**
     * Same as fromCmd(byte[]) but with the input bytes swapped, for codes that arrive low byte
     * first: {0x19, 0x63} resolves to USER_MODEL_NUMBER.
     */
    public static DeviceCommand fromReverseCmd(byte[] cmdBytes) {
        if (cmdBytes.length != 2) {
            return UNKNOWN;
        }
        DeviceCommand[] commands = DeviceCommand.values();
        for (int i = 0; i < commands.length; i++) {
            DeviceCommand command = commands[i];
            byte[] refCmdBytes = command.getCmdBytes();
            if (refCmdBytes.length == 2 && refCmdBytes[0] == cmdBytes[1] && refCmdBytes[1] == cmdBytes[0]) {
                return command;
            }
        }
        return UNKNOWN;
    }


    /**
     * Splits the short into its high and low byte before comparing. Masking with 0xFF00 and
     * shifting by 8 gives 0 to 255 even when the short is negative, because the sign-extended
     * upper bits are dropped. So 0x6319 gives 0x63 and 0x19, and (short) 0xFFFF gives 0xFF and
     * 0xFF, which matches UNKNOWN. A null Short throws when it is unboxed.
     */
    public static DeviceCommand fromCmd(Short cmd) {
        DeviceCommand[] commands = DeviceCommand.values();
        for (int i = 0; i < commands.length; i++) {
            DeviceCommand command = commands[i];
            byte[] refCmdBytes = command.getCmdBytes();
            if (refCmdBytes.length == 2 && refCmdBytes[0] == (byte) ((cmd & 0xFF00) >> 8) && refCmdBytes[1] == (byte) (cmd & 0xFF)) {
                return command;
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares each constant's command string with equals, so a null argument never matches and
     * returns UNKNOWN.
     */
    public static DeviceCommand fromCmd(String cmdString) {
        for (DeviceCommand command : DeviceCommand.values()) {
            if (command.getCmdString().equals(cmdString)) {
                return command;
            }
        }
        return UNKNOWN;
    }

    /**
     * A code that doesn't resolve maps to UNKNOWN, whose data type 5 makes the result an empty
     * string instead of an exception.
     */
    public static String parseValue(byte[] cmd, byte[] data) {
        DeviceCommand command = DeviceCommand.fromCmd(cmd);
        return parseValue(command, data);
    }

    /**
     * The decoder is chosen only by the constant's data type; data is always read from offset 0,
     * and bytes past what the decoder reads are ignored.
     */
    public static String parseValue(DeviceCommand command, byte[] data) {
        switch (command.getDataType()) {
            case 1: //Boolean
                // Any nonzero first byte counts as true. An empty data array throws
                // ArrayIndexOutOfBoundsException here.
                if (data[0] == 0) return "0";
                else return "1";
            case 8: //int16
                return String.valueOf(ByteUtils.readShort(data, 0, false));
            case 11: // 32bit
                return String.valueOf(ByteUtils.readLong(data, 0, false));
            case 9:
                // Decodes with the platform default charset, since none is passed to the String
                // constructor.
                return new String(data);
            case 12: // Timestamp
                return String.valueOf(ByteUtils.readTimestamp(data, 0, false));
            case 0: // binary
                return ByteUtils.bytesToString(data);
            case 10:
                return String.valueOf(ByteUtils.readInt(data, 0));
            default:
                return "";
        }
    }


    /**
     * Gives the fixed payload size in bytes for a data type. Only types 8, 11 and 12 have a size
     * (2, 4 and 2), and every other type, including 1, 9 and 10, returns 0.
     */
    public static int getValueLengthByCmdType(int datatype) {
        int length = 0;
        switch (datatype) {
            case 8: //int16
                length = 2;
                break;
            case 11: // 32bit
                length = 4;
                break;
            case 12: // Timestamp
                length = 2;
                break;
        }
        return length;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public byte[] getCmdBytes() {
        return mCmdBytes;
    }

    public String getCmdName() {
        return mCmdName;
    }

    public String getCmdString() {
        return mCmdString;
    }

    public int getDataType() {
        return mDataType;
    }

    public boolean isWritable() {
        return mWritable;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value for every
     * caller in the JVM, and for all later lookups and parsing.
     */
    public void setCmdName(String cmdName) {
        mCmdName = cmdName;
    }

    public void setCmdString(String cmdString) {
        mCmdString = cmdString;
    }
    /**
     * Changing the data type changes which branch parseValue takes for this constant from then on.
     */
    public void setDataType(int datatype) {
        mDataType = datatype;
    }

    public void setWritable(boolean writable) {
        mWritable = writable;
    }

    /**
     * Tests bit 0x2, so support types 2 and 3 give true, while 1 and 0 give false.
     */
    public boolean supportConfig() {
        if((mSupportType & 0x2)  != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests bit 0x1, so support types 1 and 3 give true, while 2 and 0 give false.
     */
    public boolean supportDatalog() {
        if((mSupportType & 0x1) != 0) {
            return true;
        }
        return false;
    }
}
