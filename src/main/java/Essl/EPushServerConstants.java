/*
 * Holds constant values on top of those inherited from EsslConstants: two fixed hex strings,
 * charset names, a date pattern, employee status codes, the bio-type id and name pairs read by
 * EPushServerBL, and two table names.
 */
package Essl;

import beltaBex.EsslConstants;

public class EPushServerConstants extends EsslConstants {

    /**
     * Unlike the int and name constants below, these String fields are not final, so any code can
     * reassign them at run time.
     */
    public static String CON_NotValidDevice = "F3B57655B2E62AEB01B7D50233C531DB";
    public static String CON_ValidDevice = "BD1B72CDBD793142EAEF8AA4994FCF44";
    /**
     * Standard Java charset names, accepted by the String and Charset APIs.
     */
    public static String CON_FILE_ENCODING_UTF8 = "UTF-8";
    public static String CON_FILE_ENCODING_ISO88591 = "ISO-8859-1";
    /**
     * SimpleDateFormat letters: short day name, day, short month name, four-digit year and 24-hour
     * time.
     */
    public static String DATE_FORMAT_FULL_DEVICE_HEADER = "EEE, dd MMM yyyy HH:mm:ss";

    public static final int CON_EMPLOYEE_STATUS_NOTWORKING = 0;
    public static final int CON_EMPLOYEE_STATUS_WORKING = 1;

    /**
     * Each id pairs with the name of the same suffix below; GetBioTypeName and GetBioTypeId map
     * between them, so both sides must change together.
     */
    public static final int CON_BIOTYPEID_USERPIC = 0;
    public static final int CON_BIOTYPEID_FINGERPRINT = 1;
    public static final int CON_BIOTYPEID_FACE = 2;
    public static final int CON_BIOTYPEID_VOICEPRINT = 3;
    public static final int CON_BIOTYPEID_IRIS = 4;
    public static final int CON_BIOTYPEID_RETINA = 5;
    public static final int CON_BIOTYPEID_PALMPRINT = 6;
    public static final int CON_BIOTYPEID_FINGERVEIN = 7;
    public static final int CON_BIOTYPEID_PALM = 8;

    /**
     * GetBioTypeId matches these ignoring case, so two names differing only in case would map to
     * the first one checked.
     */
    public static final String CON_BIOTYPE_USERPIC = "UserPic";
    public static final String CON_BIOTYPE_FINGERPRINT = "Fingerprint";
    public static final String CON_BIOTYPE_FACE = "Face";
    public static final String CON_BIOTYPE_VOICEPRINT = "Voiceprint";
    public static final String CON_BIOTYPE_IRIS = "Iris";
    public static final String CON_BIOTYPE_RETINA = "Retina";
    public static final String CON_BIOTYPE_PALMPRINT = "Palmprint";
    public static final String CON_BIOTYPE_FINGERVEIN = "Fingervein";
    public static final String CON_BIOTYPE_PALM = "Palm";

    public static final String CON_TABLE_DEVICELOGSINFO = "DeviceLogsInfo";
    public static final String CON_TABLE_DEVICELOGSBLINFO = "DeviceLogsInfoBL";
    
}
