/*
 * Carries one device's configuration, connection settings, stamps, dates, stored record counts and
 * capacities as mutable fields. String setters store input as given, while getters return it
 * trimmed. The two date getters fill in a 1900-01-01 default on first read and keep it. Identity
 * rests on the serial number alone: toString, equals and hashCode all derive from the trimmed
 * serial, compared without regard to letter case.
 */
package Essl.Logics.Data.Master;

import Essl.EPushServerConstants;

import beltaBex.EsslDataFormat;
import beltaBex.Utilities.HashCodeUtil;

import java.sql.Date;
import java.util.Locale;

public class Device  extends MasterData{
    /**
     * -1 marks an id or download type not yet set. The strings start empty, so the trimming
     * getters work before any setter runs.
     */
    private int m_nDeviceId = -1;
    private int m_nCompanyId = -1;
    private String m_strDeviceFName = "";
    private String m_strDeviceSName = "";
    private String m_strSerialNumber = "";
    private String m_strDeviceDirection = "";
    private String m_strConnectionType = "";
    private String m_strIpAddress = "";
    private String m_strBaudRate = "";
    private String m_strComKey = "";
    private String m_strComPort = "";
    /**
     * This Date is java.sql.Date, as imported, not java.util.Date. m_oLastLogDate and
     * m_oLastPingDate stay null until they are set or first read.
     */
    private Date m_oLastLogDate;
    private String m_strTransactionStamp = "";
    private Date m_oLastPingDate;
    private Date m_oCreatedDate;
    private String m_strDeviceType = "";
    private String m_strOPStamp = "" ;
    private int m_nDownLoadType = -1;
    private String m_strTimeZone = "";
    private String m_strDeviceLocation = "";
    private String m_strTimeOut = "";
    private String m_strC6 = "";
    private String m_strC7 = "";

    /**
     * Usage counts here and capacity counts below all start at zero. They are only stored and
     * returned, with no check that a count stays within its capacity.
     */
    private int m_nDUserCount = 0;
    private int m_nDFingerPrintCount = 0;
    private int m_nDFaceCount = 0;
    private int m_nDAdministratorCount = 0;
    private int m_nDPasswordCount = 0;
    private int m_nDLogCount = 0;
    private int m_nDSuperLogCount = 0;

    private int m_nDCapacityUserCount = 0;
    private int m_nDCapacityLogCount = 0;
    private int m_nDCapacityFingerPrintCount = 0;
    private int m_nDCapacityFaceCount = 0;


    /**
     * Defaults to false and is changed only through SetTransFlagSet.
     */
    private boolean m_bIsTransFlagSet = false;

    public Device ()
    {

    }
    /**
     * Sets only the serial number, which alone decides equality, so a Device built this way
     * compares equal to a fully loaded one with the same serial.
     */
    public Device (String strSerialNumber)
    {
        SetSerialNumber(strSerialNumber);
    }

    public void SetDeviceId(int nDeviceId)
    {
        m_nDeviceId = nDeviceId;
    }

    public int GetDeviceId()
    {
        return m_nDeviceId;
    }

    public void SetCompanyId(int nCompanyId)
    {
        m_nCompanyId = nCompanyId;
    }

    public int GetCompanyId(){
        return m_nCompanyId;
    }

    public void SetDeviceFName(String strDeviceFName)
    {
         // Stores the value untrimmed, and trimming happens on each read. A null here makes
         // GetDeviceFName throw NullPointerException, and the same holds for every String setter
         // and its getter.
         m_strDeviceFName =  strDeviceFName;
    }

    public String GetDeviceFName()
    {
        return m_strDeviceFName.trim();
    }

    public void SetDeviceSName(String strDeviceSName){
        m_strDeviceSName = strDeviceSName;
    }

    public String GetDeviceSName(){
        return m_strDeviceSName.trim();
    }

    public void SetSerialNumber(String strSerialNumber){
        m_strSerialNumber = strSerialNumber;
    }

    public String GetSerialNumber(){
        // Trimmed on every read, so " SN01 " and "SN01" read the same and, through toString,
        // compare equal.
        return m_strSerialNumber.trim();
    }

    public void SetDeviceDirection(String strDeviceDirection){
        m_strDeviceDirection = strDeviceDirection;
    }

    public String GetDeviceDirection(){
        return m_strDeviceDirection.trim();
    }

    public void SetConnectionType(String strConnectionType){
        m_strConnectionType = strConnectionType;
    }

    public String GetConnectionType(){
        return m_strConnectionType.trim();
    }

    public void SetDeviceType(String strDeviceType)
    {
        m_strDeviceType = strDeviceType;
    }

    public String GetDeviceType(){
        return m_strDeviceType.trim();
    }

    public void SetIpAddress(String strIpAddress)
    {
        m_strIpAddress = strIpAddress;
    }

    public String GetIpAddress()
    {
        return m_strIpAddress.trim();
    }

    public void SetBaudRate(String strBaudRate)
    {
        m_strBaudRate = strBaudRate;
    }

    public String GetBaudRate(){
        return m_strBaudRate.trim();
    }
    public void SetComPort(String strComPort){
        m_strComPort = strComPort;
    }

    public String GetComPort(){
        return m_strComPort.trim();
    }
    public void SetComKey(String strComKey)
    {
        m_strComKey = strComKey;
    }

    public String GetComKey(){
        return m_strComKey.trim();
    }

    public void SetLastLogDate(Date oLastLogDate)
    {
        m_oLastLogDate = oLastLogDate;
    }

    public Date GetLastLogDate()
    {
        // Lazily replaces a missing date with 1900-01-01, parsed in the short date format and
        // converted from java.util.Date to java.sql.Date through its millisecond value. The result
        // is kept, so the first read changes the object's state and later reads return the same
        // instance.
        if (m_oLastLogDate == null)
        {
            java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", EPushServerConstants.DATE_FORMAT_SHORT);
            m_oLastLogDate = new Date(oDate.getTime());
        }

        return m_oLastLogDate;
    }

    public void SetLastPingDate(Date oLastPingDate)
    {
        m_oLastPingDate = oLastPingDate;
    }

    public Date GetLastPingDate()
    {
        // Same lazy 1900-01-01 default as GetLastLogDate, applied to the last ping date.
        if (m_oLastPingDate == null)
        {
            java.util.Date oDate = EsslDataFormat.GetDateTime("1900-01-01", EPushServerConstants.DATE_FORMAT_SHORT);
            m_oLastPingDate = new Date(oDate.getTime());
        }
        return m_oLastPingDate;
    }

    public void SetCreatedDate(Date oCreatedDate)
    {
        m_oCreatedDate =  oCreatedDate;
    }

    public Date GetCreatedDate()
    {
        // Unlike the log and ping dates, this returns null if it was never set.
        return  m_oCreatedDate;
    }

    public void SetDownLoadType(int nDownLoadType)
    {
        m_nDownLoadType = nDownLoadType;
    }

    public int GetDownLoadType()
    {
        return m_nDownLoadType;
    }

    public void SetTimeZone(String strTimeZone)
    {
        m_strTimeZone = strTimeZone;
    }

    public String GetTimeZone()
    {
        return m_strTimeZone.trim();
    }

    public void SetTimeOut(String strTimeOut)
    {
        m_strTimeOut = strTimeOut;
    }

    public String GetTimeOut()
    {
        return m_strTimeOut.trim();
    }

    public void SetDeviceLocation(String strDeviceLocation)
    {
        m_strDeviceLocation = strDeviceLocation;
    }

    public String GetDeviceLocation()
    {
        return m_strDeviceLocation.trim();
    }

    public void SetC6(String strC6)
    {
        m_strC6 = strC6;
    }

    public String GetC6()
    {
        return m_strC6.trim();
    }

    public void SetC7(String strC7){
        m_strC7 = strC7;
    }

    public String GetC7(){
        return  m_strC7.trim();
    }

    public void SetTransactionStamp(String strTransactionStamp)
    {
        m_strTransactionStamp = strTransactionStamp;
    }

    public String GetTransactionStamp()
    {
        return m_strTransactionStamp.trim();
    }

    public void SetOPStamp(String strOPStamp)
    {
        m_strOPStamp = strOPStamp;
    }

    public String GetOPStamp()
    {
        return m_strOPStamp.trim();
    }

    public void SetDFingerPrintCount(int nDFingerPrintCount)
    {
        m_nDFingerPrintCount = nDFingerPrintCount;
    }

    public int GetDFingerPrintCount()
    {
        return m_nDFingerPrintCount;
    }

    public void SetDUserCount(int nDUserCount)
    {
        m_nDUserCount = nDUserCount;
    }

    public int GetDUserCount()
    {
        return m_nDUserCount;
    }

    public void SetDFaceCount(int nDFaceCount)
    {
        m_nDFaceCount = nDFaceCount;
    }
    public int GetDFaceCount()
    {
        return m_nDFaceCount;
    }

    public void SetDAdministratorCount(int nDAdministratorCount)
    {
        m_nDAdministratorCount = nDAdministratorCount;
    }

    public int GetDAdministratorCount()
    {
        return m_nDAdministratorCount;
    }

    public void SetDPasswordCount(int nDPasswordCount)
    {
        m_nDPasswordCount = nDPasswordCount;
    }

    public int GetDPasswordCount()
    {
        return m_nDPasswordCount;
    }

    public void SetDLogCount(int nDLogCount)
    {
        m_nDLogCount = nDLogCount;
    }

    public int GetDLogCount()
    {
        return m_nDLogCount;
    }

    public void SetDSuperLogCount(int nDSuperLogCount)
    {
        m_nDSuperLogCount = nDSuperLogCount;
    }
    public int GetDSuperLogCount()
    {
        return m_nDSuperLogCount;
    }

    public void SetDCapacityUserCount(int nDCapacityUserCount)
    {
        m_nDCapacityUserCount = nDCapacityUserCount;
    }

    public int GetDCapacityUserCount()
    {
        return m_nDCapacityUserCount;
    }

    public void SetDCapacityLogCount(int nDCapacityLogCount)
    {
        m_nDCapacityLogCount = nDCapacityLogCount;
    }
    public int GetDCapacityLogCount()
    {
        return m_nDCapacityLogCount;
    }

    public void SetDCapacityFingerPrintCount(int nDCapacityFingerPrintCount)
    {
        m_nDCapacityFingerPrintCount = nDCapacityFingerPrintCount;
    }

    public int GetDCapacityFingerPrintCount()
    {
        return m_nDCapacityFingerPrintCount;
    }

    public void SetDCapacityFaceCount(int nDCapacityFaceCount)
    {
        m_nDCapacityFaceCount = nDCapacityFaceCount;
    }
    public int GetDCapacityFaceCount()
    {
        return m_nDCapacityFaceCount;
    }

    public boolean IsTransFlagSet()
    {
        return m_bIsTransFlagSet;
    }

    public void SetTransFlagSet(boolean bIsTransFlagSet)
    {
        m_bIsTransFlagSet = bIsTransFlagSet;
    }

    @Override
    public boolean equals(Object oObject)
    {
        if (oObject instanceof Device)
        {
            Device refDevice = (Device) oObject;
            // Compares toString results ignoring case, so serials "ab12" and " AB12 " are equal;
            // no other field takes part.
            return refDevice.toString().equalsIgnoreCase(toString());
        }
        return false;
    }
    @Override
    public int hashCode()
    {
        // Any change to how equals compares serials has to be mirrored here, or equal devices
        // could hash differently.
        int result  = 23;
        // Hashes the trimmed serial in upper case, as equals ignores its letter case.
        result  =  HashCodeUtil.hash(result , GetSerialNumber().toUpperCase(Locale.ROOT));
        return result;

    }
    @Override
    public String toString ()
    {
        // This is string concatenation, not arithmetic: serial "SN01" gives "23SN01", and an empty
        // serial gives "23".
        return 23 +  GetSerialNumber();
    }
}
