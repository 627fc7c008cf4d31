/*
 * Holds configuration settings as process-wide static strings, each normally paired with a public
 * constant whose text equals its own name, a private field and a Set/Get accessor pair. Callers
 * write raw text through the setters and read it back through the getters, which trim surrounding
 * whitespace on every read but leave the stored value untouched. Until a setter is called, a
 * getter returns the field's initial value: an empty string for most settings, and "0", "5000" or
 * "100" for a few. Several settings also have int constants listing the numeric codes their text
 * is expected to hold. Because the values are stored as text, callers must parse them before
 * comparing them with those codes.
 */
package Essl;

import beltaBex.EsslObject;

/**
 * Every member is static, so one copy of each setting is shared by all code that uses this class
 * in the class loader. Nothing here reads a source, checks formats or converts types; the class
 * only holds what callers pass to the setters.
 */
public class EsslApplicationConfiguration extends EsslObject {

    /* ERROR_LOG_FILE */
    public static final String ERROR_LOG_FILE = "ERROR_LOG_FILE";
    /**
     * Starts empty, so GetErrorLogFile returns "" if it runs before SetErrorLogFile.
     */
    private static String m_strErrorLogFile = "";

    /**
     * Stores the argument exactly as given, without trimming or a null check. If null is passed,
     * the next GetErrorLogFile call throws NullPointerException when it calls trim. Every other
     * setter in the class behaves the same way.
     */
    public static void SetErrorLogFile(String strErrorLogFile) {
        m_strErrorLogFile = strErrorLogFile;
    }

    public static String GetErrorLogFile() {
        // Trims on each read instead of on write, so "  err.log " is stored with its spaces and
        // returned as "err.log". Every getter follows this pattern.
        return m_strErrorLogFile.trim();
    }

    /* DB_CONFIG_FILE */
    public static final String DB_CONFIG_FILE = "DB_CONFIG_FILE";

    /* DB_CONFIG_PASSWORD */
    public static final String DB_CONFIG_PASSWORD = "DB_CONFIG_PASSWORD";

    /* STORE_ERROR_LOGS */
    public static final int STORE_ERROR_LOGS_TYPE_NOSTORE = 0;
    /**
     * Numeric codes for the STORE_ERROR_LOGS text. DB_AND_FILE (3) equals DB (1) bitwise-OR FILE
     * (2), so a bit test for 1 or for 2 both match 3, while an equality test matches only the
     * exact code.
     */
    public static final int STORE_ERROR_LOGS_TYPE_DB = 1;
    public static final int STORE_ERROR_LOGS_TYPE_FILE = 2;
    public static final int STORE_ERROR_LOGS_TYPE_DB_AND_FILE = 3;

    public static final String STORE_ERROR_LOGS = "STORE_ERROR_LOGS";
    /**
     * Holds the code as text. Integer.parseInt on the empty default throws NumberFormatException,
     * so a caller that parses before any set must handle that case.
     */
    private static String m_strStoreErrorLogs = "";

    public static void SetStoreErrorLogs(String strStoreErrorLogs) {
        m_strStoreErrorLogs = strStoreErrorLogs;
    }

    public static String GetStoreErrorLogs() {
        // Trimming matters for parsing: Integer.parseInt(" 2") throws, but the trimmed "2" parses
        // to 2 and matches STORE_ERROR_LOGS_TYPE_FILE.
        return m_strStoreErrorLogs.trim();
    }

    /* STORE_PROCESSED_STAMP_LOGS */
    public static final int STORE_PROCESSED_STAMP_LOGS_NOSTORE = 0;
    /**
     * Two-valued flag: 0 for no and 1 for yes, unlike the four-way type codes around it.
     */
    public static final int STORE_PROCESSED_STAMP_LOGS_STORE = 1;

    public static final String STORE_PROCESSED_STAMP_LOGS = "STORE_PROCESSED_STAMP_LOGS";
    /**
     * Defaults to "", which matches neither 0 nor 1 until a value is set.
     */
    private static String m_strStoreProcessedStampLogs = "";

    public static void SetStoreProcessedStampLogs(String strStoreProcessedStampLogs) {
        m_strStoreProcessedStampLogs = strStoreProcessedStampLogs;
    }

    public static String GetStoreProcessedStampLogs() {
        return m_strStoreProcessedStampLogs.trim();
    }

    /* STORE_PROCESSED_STAMP_LOGS_TYPE */
    public static final int STORE_PROCESSED_STAMP_LOGS_TYPE_NOSTORE = 0;
    /**
     * Same 0 to 3 layout as the error-log type codes, with 3 again equal to 1 bitwise-OR 2.
     */
    public static final int STORE_PROCESSED_STAMP_LOGS_TYPE_DB = 1;
    public static final int STORE_PROCESSED_STAMP_LOGS_TYPE_FILE = 2;
    public static final int STORE_PROCESSED_STAMP_LOGS_TYPE_DB_AND_FILE = 3;

    public static final String STORE_PROCESSED_STAMP_LOGS_TYPE = "STORE_PROCESSED_STAMP_LOGS_TYPE";
    /**
     * Stored as text like every other setting; a caller compares it with the codes above only
     * after parsing the trimmed value.
     */
    private static String m_strStoreProcessedStampLogsType = "";

    public static void SetStoreProcessedStampLogsType(String strStoreProcessedStampLogsType) {
        m_strStoreProcessedStampLogsType = strStoreProcessedStampLogsType;
    }

    public static String GetStoreProcessedStampLogsType() {
        return m_strStoreProcessedStampLogsType.trim();
    }

    /* PROCESS_DEVICE_COMMANDS_SLEEP_TIME */
    public static final String PROCESS_DEVICE_COMMANDS_SLEEP_TIME = "PROCESS_DEVICE_COMMANDS_SLEEP_TIME";
    /**
     * Sleep time kept as unparsed text. No unit or range is enforced here, and the empty default
     * is not a number.
     */
    private static String m_strProcessDeviceCommandsSleepTime = "";

    public static void SetProcessDeviceCommandsSleepTime(String strProcessDeviceCommandsSleepTime) {
        m_strProcessDeviceCommandsSleepTime = strProcessDeviceCommandsSleepTime;
    }

    public static String GetProcessDeviceCommandsSleepTime() {
        return m_strProcessDeviceCommandsSleepTime.trim();
    }

    /* PROCESS_DEVICE_INFO_SLEEP_TIME */
    public static final String PROCESS_DEVICE_INFO_SLEEP_TIME = "PROCESS_DEVICE_INFO_SLEEP_TIME";
    /**
     * Same text-only storage and empty default as the device-commands sleep time.
     */
    private static String m_strProcessDeviceInfoSleepTime = "";

    public static void SetProcessDeviceInfoSleepTime(String strProcessDeviceInfoSleepTime) {
        m_strProcessDeviceInfoSleepTime = strProcessDeviceInfoSleepTime;
    }

    public static String GetProcessDeviceInfoSleepTime() {
        return m_strProcessDeviceInfoSleepTime.trim();
    }

    /* RESPONSE_SLEEP_TIME */
    public static final String RESPONSE_SLEEP_TIME = "RESPONSE_SLEEP_TIME";
    /**
     * Another sleep value with an empty default; a caller needs a fallback before parsing it.
     */
    private static String m_strResponseSleepTime = "";

    public static void SetResponseSleepTime(String strResponseSleepTime) {
        m_strResponseSleepTime = strResponseSleepTime;
    }

    public static String GetResponseSleepTime() {
        return m_strResponseSleepTime.trim();
    }
    
    /**
     * Key constants for the image and directory settings below. Unlike the other groups, these
     * keys are declared together rather than beside their fields, and the directory keys carry a
     * _TXT suffix that their accessor names do not.
     */
    public static final String SHOWLOGTEMPIMAGE = "SHOWLOGTEMPIMAGE";
    public static final String LOGTEMPIMAGEDIRECTORY_TXT = "LOGTEMPIMAGEDIRECTORY_TXT";
    public static final String LOGIMAGEDIRECTORY_TXT = "LOGIMAGEDIRECTORY_TXT";
    public static final String LOGIMAGEBLDIRECTORY_TXT = "LOGIMAGEBLDIRECTORY_TXT";
    public static final String DEVICEDIRECTORY_PROCOSSED_TXT = "DEVICEDIRECTORY_PROCOSSED_TXT";
    public static final String FILEDIRECTORY_TXT = "FILEDIRECTORY_TXT";
    public static final String FILEERRORDIRECTORY_TXT = "FILEERRORDIRECTORY_TXT";
    
    /**
     * Starts at "0" rather than "", so parsing before any set yields 0 instead of throwing.
     */
    private static String m_strShowLogTempImage = "0";

    public static void SetShowLogTempImage(String strValue) {
        m_strShowLogTempImage = strValue;
    }

    public static String GetShowLogTempImage() {
        return m_strShowLogTempImage.trim();
    }
    
    /**
     * Directory settings start empty, so a read before any set returns "" rather than a path.
     */
    private static String m_strLogTempImageDirectory = "";

    public static void SetLogTempImageDirectory(String strValue) {
        m_strLogTempImageDirectory = strValue;
    }

    public static String GetLogTempImageDirectory() {
        return m_strLogTempImageDirectory.trim();
    }   
    
    /**
     * Same empty default and trim-on-read as the other directory settings.
     */
    private static String m_strLogImageDirectory = "";

    public static void SetLogImageDirectory(String strLogImageDirectory) {
        m_strLogImageDirectory = strLogImageDirectory;
    }

    public static String GetLogImageDirectory() {
        return m_strLogImageDirectory.trim();
    }
    
    /**
     * Same pattern as the other directory settings, with the empty string returned until set.
     */
    private static String m_strLogImageBLDirectory = "";

    public static void SetLogImageBLDirectory(String value) {
        m_strLogImageBLDirectory = value;
    }

    public static String GetLogImageBLDirectory() {
        return m_strLogImageBLDirectory.trim();
    }
    
    /**
     * Paired by name with the DEVICEDIRECTORY_PROCOSSED_TXT key, although the spellings differ.
     */
    private static String m_strDeviceProcessedDirectory = "";

    public static void SetDeviceProcessedDirectory(String strDeviceProcessedDirectory) {
        m_strDeviceProcessedDirectory = strDeviceProcessedDirectory;
    }

    public static String GetDeviceProcessedDirectory() {
        return m_strDeviceProcessedDirectory.trim();
    }    
    
    /**
     * Same pattern as the other directory settings, empty until set.
     */
    private static String m_strFileDirectory = "";

    public static void SetFileDirectory(String strFileDirectory) {
        m_strFileDirectory = strFileDirectory;
    }

    public static String GetFileDirectory() {
        return m_strFileDirectory.trim();
    }
    
    /**
     * Same pattern as the other directory settings, empty until set.
     */
    private static String m_strFileErrorDirectory = "";

    public static void SetFileErrorDirectory(String strFileErrorDirectory) {
        m_strFileErrorDirectory = strFileErrorDirectory;
    }

    public static String GetFileErrorDirectory() {
        return m_strFileErrorDirectory.trim();
    }    

    /* FILETYPE01 */
    public static final String FILETYPE01 = "FILETYPE01";

    /**
     * The three file-type settings are independent fields with identical handling, and each starts
     * empty.
     */
    private static String m_strFileType01 = "";

    public static void SetFileType01(String strFileType01) {
        m_strFileType01 = strFileType01;
    }

    public static String GetFileType01() {
        return m_strFileType01.trim();
    }

    /* FILETYPE02 */
    public static final String FILETYPE02 = "FILETYPE02";

    private static String m_strFileType02 = "";

    public static void SetFileType02(String strFileType02) {
        m_strFileType02 = strFileType02;
    }

    public static String GetFileType02() {
        return m_strFileType02.trim();
    }

    /* FILETYPE03 */
    public static final String FILETYPE03 = "FILETYPE03";

    /**
     * Third file-type slot; the same handling as slots 01 and 02.
     */
    private static String m_strFileType03 = "";

    public static void SetFileType03(String strFileType03) {
        m_strFileType03 = strFileType03;
    }

    public static String GetFileType03() {
        return m_strFileType03.trim();
    }

    /* FILETYPE01_COUNT */
    public static final String FILETYPE01_COUNT = "FILETYPE01_COUNT";

    /**
     * Counts are stored as text, so parsing the empty default fails. A caller must supply its own
     * fallback until SetFileType01_Count runs.
     */
    private static String m_strFileType01_Count = "";

    public static void SetFileType01_Count(String strFileType01_Count) {
        m_strFileType01_Count = strFileType01_Count;
    }

    public static String GetFileType01_Count() {
        return m_strFileType01_Count.trim();
    }

    /* FILETYPE02_COUNT */
    public static final String FILETYPE02_COUNT = "FILETYPE02_COUNT";

    /**
     * Same text-stored count as slot 01.
     */
    private static String m_strFileType02_Count = "";

    public static void SetFileType02_Count(String strFileType02_Count) {
        m_strFileType02_Count = strFileType02_Count;
    }

    public static String GetFileType02_Count() {
        return m_strFileType02_Count.trim();
    }

    /* FILETYPE03_COUNT */
    public static final String FILETYPE03_COUNT = "FILETYPE03_COUNT";

    /**
     * Same text-stored count as slot 01.
     */
    private static String m_strFileType03_Count = "";

    public static void SetFileType03_Count(String strFileType03_Count) {
        m_strFileType03_Count = strFileType03_Count;
    }

    public static String GetFileType03_Count() {
        return m_strFileType03_Count.trim();
    }

    /* CT_ASPX */
    public static final String CT_ASPX = "CT_ASPX";
    /**
     * Holds the CT_ASPX text unchanged apart from the trim on read.
     */
    private static String m_strCTAspx = "";

    public static void SetCTAspx(String strCTAspx) {
        m_strCTAspx = strCTAspx;
    }

    public static String GetCTAspx() {
        return m_strCTAspx.trim();
    }

    /* TP_THREAD_POOL */
    public static final String TP_THREAD_POOL = "TP_THREAD_POOL";
    /**
     * Thread pool size kept as text with an empty default. Nothing here ensures it parses or is
     * positive.
     */
    private static String m_strTPThreadPool = "";

    public static void SetTPThreadPool(String strTPThreadPool) {
        m_strTPThreadPool = strTPThreadPool;
    }

    public static String GetTPThreadPool() {
        return m_strTPThreadPool.trim();
    }  
    
    /* PROCESSLOG_THREAD_POOL */
    public static final String PROCESSLOG_THREAD_POOL = "PROCESSLOG_THREAD_POOL";
    /**
     * Same text storage and empty default as TP_THREAD_POOL.
     */
    private static String m_strProcessLogThreadPool = "";

    public static void SetProcessLogThreadPool(String strProcessLogThreadPool) {
        m_strProcessLogThreadPool = strProcessLogThreadPool;
    }

    public static String GetProcessLogThreadPool() {
        return m_strProcessLogThreadPool.trim();
    }

    /* PROCESSLOG_RECORDS_FOR_PROCESSING */
    public static final String PROCESSLOG_RECORDS_FOR_PROCESSING = "PROCESSLOG_RECORDS_FOR_PROCESSING";
    /**
     * Record count kept as text; the same parse caveat applies to its empty default.
     */
    private static String m_strProcessLogRecordsForProcessing = "";

    public static void SetProcessLogRecordsForProcessing(String strProcessLogRecordsForProcessing) {
        m_strProcessLogRecordsForProcessing = strProcessLogRecordsForProcessing;
    }

    public static String GetProcessLogRecordsForProcessing() {
        return m_strProcessLogRecordsForProcessing.trim();
    }

    /* PROCESSLOG_SLEEP_TIME */
    public static final String PROCESSLOG_SLEEP_TIME = "PROCESSLOG_SLEEP_TIME";
    /**
     * Sleep value with an empty default, handled like the other sleep-time settings.
     */
    private static String m_strProcessLogSleepTime = "";

    public static void SetProcessLogSleepTime(String strProcessLogSleepTime) {
        m_strProcessLogSleepTime = strProcessLogSleepTime;
    }

    public static String GetProcessLogSleepTime() {
        return m_strProcessLogSleepTime.trim();
    }

    /* DEVICE_COMMAND_SIZE */
    public static final String DEVICE_COMMAND_SIZE = "DEVICE_COMMAND_SIZE";

    /**
     * Defaults to "0", so a read before any set parses to 0 rather than throwing.
     */
    private static String m_strDeviceCommandSize = "0";

    public static void SetDeviceCommandSize(String strDeviceCommandSize) {
        m_strDeviceCommandSize = strDeviceCommandSize;
    }

    public static String GetDeviceCommandSize() {
        return m_strDeviceCommandSize.trim();
    }

    /* GP_ENABLED */
    public static final int GP_ENABLED_NO = 0;
    /**
     * Codes for GP_ENABLED, 0 for no and 1 for yes.
     */
    public static final int GP_ENABLED_YES = 1;

    public static final String GP_ENABLED = "GP_ENABLED";
    /**
     * Starts empty, not "0", so before a set it matches neither GP_ENABLED_NO nor GP_ENABLED_YES
     * after parsing. Parsing the empty value throws instead.
     */
    private static String m_strGPEnabled = "";

    public static void SetGPEnabled(String strGPEnabled) {
        m_strGPEnabled = strGPEnabled;
    }

    public static String GetGPEnabled() {
        return m_strGPEnabled.trim();
    }

    /* GP_TIME */
    public static final String GP_TIME = "GP_TIME";
    /**
     * Empty until set. No time format is checked here.
     */
    private static String m_strGPTime = "";

    public static void SetGPTime(String strGPTime) {
        m_strGPTime = strGPTime;
    }

    public static String GetGPTime() {
        return m_strGPTime.trim();
    }

    /* GP_SLEEP_TIME */
    public static final String GP_SLEEP_TIME = "GP_SLEEP_TIME";
    /**
     * Same text-only sleep value with an empty default.
     */
    private static String m_strGPSleepTime = "";

    public static void SetGPSleepTime(String strGPSleepTime) {
        m_strGPSleepTime = strGPSleepTime;
    }

    public static String GetGPSleepTime() {
        return m_strGPSleepTime.trim();
    }

    /* MYSQL_TABLE_LOGDATE_DEFAULT_VALUE */
    public static final String MYSQL_TABLE_LOGDATE_DEFAULT_VALUE = "MYSQL_TABLE_LOGDATE_DEFAULT_VALUE";
    /**
     * Stored verbatim apart from the trim on read. Its accessor names carry a Mysql prefix that
     * the setter's parameter name lacks.
     */
    private static String m_strMysqlTableLogDateDefaultValue = "";

    public static void SetMysqlTableLogDateDefaultValue(String strTableLogDateDefaultValue) {
        m_strMysqlTableLogDateDefaultValue = strTableLogDateDefaultValue;
    }

    public static String GetMysqlTableLogDateDefaultValue() {
        return m_strMysqlTableLogDateDefaultValue.trim();
    }

    /* STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_VALUE */
    public static final int STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_NOSAVE = 0;
    public static final int STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_SAVE = 1;

    public static final String STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_VALUE = "STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_VALUE";
    /**
     * The key ends in _VALUE while the accessors use DefaultValue. The "0" default equals
     * STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_NOSAVE.
     */
    private static String m_strStoreDeviceIdDateTimeDefaultValue = "0";

    public static void SetStoreDeviceIdDateTimeDefaultValue(String strStoreDeviceIdDateTimeDefaultValue) {
        m_strStoreDeviceIdDateTimeDefaultValue = strStoreDeviceIdDateTimeDefaultValue;
    }

    public static String GetStoreDeviceIdDateTimeDefaultValue() {
        return m_strStoreDeviceIdDateTimeDefaultValue.trim();
    }

    /* STORE_DEVICELOGS_IN_SINGLE_TABLE_VALUE */
    public static final int STORE_DEVICELOGS_IN_SINGLE_TABLE_NOSTORE = 0;
    public static final int STORE_DEVICELOGS_IN_SINGLE_TABLE_STORE = 1;

    public static final String STORE_DEVICELOGS_IN_SINGLE_TABLE_VALUE = "STORE_DEVICELOGS_IN_SINGLE_TABLE_VALUE";
    /**
     * The "0" default equals STORE_DEVICELOGS_IN_SINGLE_TABLE_NOSTORE, so an unset value parses to
     * the "no" code.
     */
    private static String m_strStoreDeviceLogsInSingleTableValue = "0";

    public static void SetStoreDeviceLogsInSingleTableValue(String strStoreDeviceLogsInSingleTableValue) {
        m_strStoreDeviceLogsInSingleTableValue = strStoreDeviceLogsInSingleTableValue;
    }

    public static String GetStoreDeviceLogsInSingleTableValue() {
        return m_strStoreDeviceLogsInSingleTableValue.trim();
    }

    /* STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_VALUE */
    public static final int STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO = 0;
    public static final int STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_YES = 1;

    public static final String STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_VALUE = "STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_VALUE";
    /**
     * The "0" default equals STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_NO.
     */
    private static String m_strStoreDeviceLogsInSingleTableOnlyValue = "0";

    public static void SetStoreDeviceLogsInSingleTableOnlyValue(String value) {
        m_strStoreDeviceLogsInSingleTableOnlyValue = value;
    }

    public static String GetStoreDeviceLogsInSingleTableOnlyValue() {
        return m_strStoreDeviceLogsInSingleTableOnlyValue.trim();
    }

    /* AUTO_LOGIN_ENABLED */
    public static final int AUTO_LOGIN_ENABLED_YES = 1;
    /**
     * YES is declared before NO here, but the values match the other flags: 1 for yes and 0 for
     * no.
     */
    public static final int AUTO_LOGIN_ENABLED_NO = 0;

    public static final String AUTO_LOGIN_ENABLED = "AUTO_LOGIN_ENABLED";
    /**
     * The "0" default equals AUTO_LOGIN_ENABLED_NO, so an unset value parses to the disabled code.
     */
    private static String m_strAutoLoginEnabledValue = "0";

    public static void SetAutoLoginEnabledValue(String strAutoLoginEnabledValue) {
        m_strAutoLoginEnabledValue = strAutoLoginEnabledValue;
    }

    public static String GetAutoLoginEnabledValue() {
        return m_strAutoLoginEnabledValue.trim();
    }

    /* AUTO_COMMAND_ENABLED */
    public static final int AUTO_COMMAND_ENABLED_YES = 1;
    public static final int AUTO_COMMAND_ENABLED_NO = 0;

    public static final String AUTO_COMMAND_ENABLED = "AUTO_COMMAND_ENABLED";
    /**
     * The "0" default equals AUTO_COMMAND_ENABLED_NO.
     */
    private static String m_strAutoCommandEnabledValue = "0";

    public static void SetAutoCommandEnabledValue(String value) {
        m_strAutoCommandEnabledValue = value;
    }

    public static String GetAutoCommandEnabledValue() {
        return m_strAutoCommandEnabledValue.trim();
    }

    /* AUTO_COMMAND_SLEEP_TIME */
    public static final String AUTO_COMMAND_SLEEP_TIME = "AUTO_COMMAND_SLEEP_TIME";
    /**
     * One of the few non-zero defaults: a read before any set returns "5000", which parses to
     * 5000.
     */
    private static String m_strAutoCommandSleepTimeValue = "5000";

    public static void SetAutoCommandSleepTimeValue(String value) {
        m_strAutoCommandSleepTimeValue = value;
    }

    public static String GetAutoCommandSleepTimeValue() {
        return m_strAutoCommandSleepTimeValue.trim();
    }

    /* AUTO_COMMAND_COUNT */
    public static final String AUTO_COMMAND_COUNT = "AUTO_COMMAND_COUNT";
    /**
     * Defaults to "100", which parses to 100 before any set.
     */
    private static String m_strAutoCommandCountValue = "100";

    public static void SetAutoCommandCountValue(String value) {
        m_strAutoCommandCountValue = value;
    }

    public static String GetAutoCommandCountValue() {
        return m_strAutoCommandCountValue.trim();
    }

    /* PUSH_TO_CLIENT_TABLE */
    public static final int PUSH_TO_CLIENT_TABLE_YES = 1;
    public static final int PUSH_TO_CLIENT_TABLE_NO = 0;

    public static final String PUSH_TO_CLIENT_TABLE = "PUSH_TO_CLIENT_TABLE";
    /**
     * The "0" default equals PUSH_TO_CLIENT_TABLE_NO.
     */
    private static String m_strPushToClientTableValue = "0";

    public static void SetPushToClientTableValue(String value) {
        m_strPushToClientTableValue = value;
    }

    public static String GetPushToClientTableValue() {
        return m_strPushToClientTableValue.trim();
    }

    /* CLIENT_ID */
    public static final String CLIENT_ID = "CLIENT_ID";
    /**
     * Starts at "0" rather than "", so a read before any set returns "0", which parses to 0.
     */
    private static String m_strClientId = "0";

    public static void SetClientId(String value) {
        m_strClientId = value;
    }

    /**
     * Returns the trimmed id text; a caller parses it if a number is needed.
     */
    public static String GetClientId() {
        return m_strClientId.trim();
    }
}
