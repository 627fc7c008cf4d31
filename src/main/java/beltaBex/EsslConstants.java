package beltaBex;

/**********************************************************************************************************************
 * Class Name : EsslConstants
 * Purpose : Holds the constant details used by application.
***********************************************************************************************************************/
public class EsslConstants extends EsslObject 
{
    //#region Constants for Joins
    
    public static String CON_UNDERSCORE = "_";
    public static String CON_HYPEN = "-";
    public static String CON_COLON = ":";
    //#endregion Constants for Joins
    
    //#region Constants for Unity start
    
    public static String DATA = "data";
    /**
     * Joins the columns of one row into a single string; GetDataArray, GetColumnCount and
     * GetColumn split on it again, so a column value containing this text would shift every column
     * after it.
     */
    public static String DATA_SEPERATOR = "##IDS##";
    /**
     * Nested separator for a deeper level of data inside one column; it must differ from
     * DATA_SEPERATOR so that splitting a row does not also split the nested data.
     */
    public static String LEVEL01DATA_SEPERATOR = "##IDSL01##";
    public static String LEVEL02DATA_SEPERATOR = "##IDSL02##";

    //#endregion
    
    //#region Constants for Date Format
    
    public static String DATE_FORMAT_FULL_FILENAME = "yyyy_MM_dd_HH_mm_ss_SSSSSSS";
    /**
     * Java SimpleDateFormat pattern, matching the database-side mask in
     * DATE_FORMAT_FULL_ORACLE_TO_TIMESTAMP; changing one without the other would break round-trips
     * of date text.
     */
    public static String DATE_FORMAT_FULL_ORACLE = "dd-MM-yyyy HH:mm:ss";
    /**
     * Oracle TO_TIMESTAMP mask, not a Java pattern: hh24 and MI are Oracle tokens, so this must
     * not be passed to SimpleDateFormat.
     */
    public static String DATE_FORMAT_FULL_ORACLE_TO_TIMESTAMP = "dd-MM-yyyy hh24:MI:ss";
    public static String DATE_FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";
    public static String DATE_FORMAT_SHORT = "yyyy-MM-dd";
    public static String DATE_FORMAT_TIME = "HH:mm:ss";
    /**
     * Lowest sentinel date in DATE_FORMAT_FULL layout; CON_DEFAULT_DATE_01 is the matching upper
     * sentinel.
     */
    public static String CON_DEFAULT_DATE = "1900-01-01 00:00:00";
    public static String CON_DEFAULT_DATE_01 = "3000-01-01 00:00:00";
    public static String DATE_FORMAT_FULL_PHOTO = "yyyyMMddHHmmss";
    
    //#endregion Constants for Date Format
   
    //#region Constants for Time zone starts
    
    public static String TIMEZONE_UTC = "UTC";
    public static String TIMEZONE_FORWARDSLASH = "/";
    /**
     * Time zone ids such as "Asia/Kolkata" become "Asia-Kolkata" when the slash is swapped for
     * this value, which suits file names and keys.
     */
    public static String TIMEZONE_FORWARDSLASH_REPLACE = CON_HYPEN;
    
    //#endregion
   
    //#region Constants for Create User Default value start
    
    public static int CON_DEFAULT = 1;
    public static int CON_ALL = 2;
    
    //#endregion
   
    //#region Constants for Policy starts

    public static float CON_FULLDAY = 1.0F;
    public static float CON_HALFDAY = 0.5F;
    
    //#endregion
    
    //#region Constants for States Started
    
    public static int CON_ISDEFAULT = 1;
    public static int CON_ISNOTDEFAULT = 0;
    
    public static int CON_ISSYSTEM = 1;
    public static int CON_ISNOTSYSTEM = 0;
    
    public static int CON_ISDELETED = 1;
    public static int CON_ISNOTDELETED = 0;
    
    public static int CON_ISPROCESSED = 1;
    public static int CON_ISNOTPROCESSED = 0;
    
    public static int CON_ISENABLED = 1;
    public static int CON_ISNOTENABLED = 0;
   
    public static int CON_MENUGROUP_ISPERMISSIONENABLED = 1;
    public static int CON_MENUGROUP_ISNOTPERMISSIONENABLED = 0;
   
    public static int CON_ISEVENTPROCESSING = 1;
    public static int CON_ISNOTEVENTPROCESSING = 0;
   
    public static int CON_ISEVENTSTOPPED = 1;
    public static int CON_ISNOTEVENTSTOPPED = 0;
   
    public static int CON_PERSONATTENDANCE_ISSHIFTLOGPROCESSED = 1;
    public static int CON_PERSONATTENDANCE_ISNOTSHIFTLOGPROCESSED = 0;
   
    public static int CON_PERSONATTENDANCE_ISSHIFTPROCESSED = 1;
    public static int CON_PERSONATTENDANCE_ISNOTSHIFTPROCESSED = 0;
   
    public static int CON_PERSONATTENDANCE_ISRECORDREPROCESS = 1;
    public static int CON_PERSONATTENDANCE_ISNOTRECORDREPROCESS = 0;
   
    public static int CON_PERSONATTENDANCE_ISSHIFTLEAVEPROCESSED = 1;
    public static int CON_PERSONATTENDANCE_ISNOTSHIFTLEAVEPROCESSED = 0;
   
    public static int CON_PERSONATTENDANCE_ISPROCESSRECORD = 1;
    public static int CON_PERSONATTENDANCE_ISNOTPROCESSRECORD = 0;
    
    //#endregion Constants for States end
   
    //#region Constants for reference states
   
    public static int CON_ISDEFAULTGREATERTHAN = 100;
    public static int CON_ISACTIVE = 11;
    public static int CON_ISSUSPEND = 12;
    public static int CON_ISCLOSED = 13;
    
    //#endregion Constants for reference states
    
    //#region Constants for User Id
    
    public static int CON_USERID_DEFAULT = 1;
    
    //#endregion Constants for User Id

    //#region Constants for HolidayBased on details starts
    
    public static int CON_HOLIDAYBASEDON_CALENDARYEAR = 1;
    public static int CON_HOLIDAYBASEDON_FINANCIALEAR = 2;
    
    public static String CON_HOLIDAYBASEDON_VALUE_CALENDARYEAR = "CY";
    public static String CON_HOLIDAYBASEDON_VALUE_FINANCIALYEAR = "FY";
    
    //#endregion
   
    //#region Constants for Leave Based starts
     
    public static int CON_LEAVEBASEDON_CALENDARYEAR = 1;
    public static int CON_LEAVEBASEDON_FINANCIALYEAR = 2;
    
    public static String CON_LEAVEBASEDON_VALUE_CALENDARYEAR = "CY";
    public static String CON_LEAVEBASEDON_VALUE_FINANCIALYEAR = "FY";
    
    //#endregion
   
    //#region Constants for Shift Based starts
   
    public static int CON_SHIFTBASEDON_CALENDARYEAR = 1;
    public static int CON_SHIFTBASEDON_FINANCIALYEAR = 2;
    
    public static String CON_SHIFTBASEDON_VALUE_CALENDARYEAR = "CY";
    public static String CON_SHIFTBASEDON_VALUE_FINANCIALYEAR = "FY";
    
    //#endregion
    
    //#region Constants for Null Value starts
    
    public static String CON_NULL = "NULL";
    
    //#endregion
    
    //#region Constants for Date Status starts
       
    public static int CON_ISCURRENTFINANCIALYEAR = 1;
    public static int CON_ISNOTCURRENTFINANCIALYEAR = 0;
    
    public static int CON_ISCURRENTCALENDARYEAR = 1;
    public static int CON_ISNOTCURRENTCALENDARYEAR = 0;
    
    //#endregion
   
    //#region Constants for UserCanSanctionLeave flag
  
    public static int CON_ISUSERCANSANCTIONLEAVE = 1;
    public static int CON_ISNOTUSERCANSANCTIONLEAVE = 0;
    
    //#endregion
    
    //#region Constant for UserCanAuthorizeLeave flag
    
    public static int CON_ISUSERCANAUTHORISELEAVE = 1;
    public static int CON_ISNOTUSERCANAUTHORISELEAVE = 0;
    
    //#endregion
    
    //#region Constants for Oracle
    
    public static int CON_IN_MAX_VALUE_ORACLE = 999;
    
    //#endregion
    
    //#region Constants for Separator start
    
    public static char CON_SEPARTOR_COMMA = ',';
    
    //#endregion
}
