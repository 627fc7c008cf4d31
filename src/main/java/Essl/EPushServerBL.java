/*
 * Holds shared helpers for the business-logic classes that extend it, and one constructor hands a
 * database connection up to EsslBusinessLogic. One group builds combo-box SQL text, often a
 * placeholder row Union All one row per device, employee or log type, then passes it to
 * ExecuteDataTable under a caller-given tag and error id and only logs failures. Another group
 * reads the catalog to find device-log tables by exact name or by prefix. The rest are pure
 * conversions: splitting delimited text, chunking id lists into comma-joined groups, building
 * numbered In-clause placeholders, and mapping codes between ids and values or names.
 */
package Essl;

import Essl.Logics.DataStructure.DeviceDataStructure.DS_ComboBoxList;
import Essl.Logics.SessionUserInfo;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslBusinessLogic;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.StringUtility;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract, so only subclasses are created; the session user info is set and read only through the
 * protected pair below.
 */
public abstract class EPushServerBL extends EsslBusinessLogic {

    /**
     * Null until SetSessionUserInfo is called, so GetSessionUserInfo returns null before then.
     */
    private SessionUserInfo userInfo = null;

    public EPushServerBL() {
        super();
    }

    protected void SetSessionUserInfo(SessionUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    protected SessionUserInfo GetSessionUserInfo() {
        return userInfo;
    }

    /**
     * Passes the connection to EsslBusinessLogic, while the no-argument constructor leaves the
     * base class to its own default.
     */
    public EPushServerBL(EsslDBConnection oEsslDBConnection) {
        super(oEsslDBConnection);
    }

    /**
     * Fills the list named by strTagName with a placeholder row and every device; Order By OrderId
     * puts the placeholder (OrderId 1) ahead of the devices (OrderId 2), which are then sorted by
     * their combined Name.
     */
    public void SetDeviceList(String strTagName, String strDefaultName, double dErrorId) {
        // The placeholder branch reads From Devices with Distinct, so it yields one row when
        // Devices has rows and none when Devices is empty.
        String sqlCommand = " Select Distinct -1 As Id, "
                + GetSqlReplacementNamesForFunction("N")
                + "'" + String.valueOf(strDefaultName).replace("'", "''")
                + "' As Name,  "
                + " 1 As OrderId "
                + " From Devices "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Union All "
                + " Select Distinct Devices.DeviceId As Id, "
                + GetSqlReplacementNamesForFunctionForConcat("SerialNumber", "DeviceFName", " ' [ '", "' ] '")
                + " As Name,  "
                + " 2 As OrderId "
                + " From Devices "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Order By OrderId, Name";
        try {
            ExecuteDataTable(new DS_ComboBoxList(), sqlCommand, null, strTagName, dErrorId, new EsslErrorObj(), false, true);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl>>EPushServerBL>>SetDeviceList>>Error>>", oException);
        }
    }

    /**
     * Lists employees with no placeholder row; with checkStatus true only rows whose RecordStatus
     * is 1 are kept, otherwise every employee is listed.
     */
    public void SetEmployeeList(String strTagName, double dErrorId, boolean checkStatus) {
        String strFilter = "";
        if (checkStatus) {
            // Appended after the table hint and before Order By, so it must stay a whole Where
            // clause with its leading space.
            strFilter = " Where Employees.RecordStatus = 1";
        }
        String sqlCommand = " Select Distinct Employees.EmployeeId As Id, "
                + GetSqlReplacementNamesForFunctionForConcat("EmployeeName", "EmployeeCodeInDevice", " ' [ '", "' ] '")
                + " As Name,  "
                + "  2 As OrderId "
                + " From Employees "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + strFilter
                + " Order By Name ";
        try {
            ExecuteDataTable(new DS_ComboBoxList(), sqlCommand, null, strTagName, dErrorId, new EsslErrorObj(), false, true);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl>>EPushServerBL>>SetEmployeeList>>Error>>", oException);
        }
    }

    /**
     * Same placeholder-plus-list shape as SetDeviceList but for employees; ordering is by Name
     * alone, so where the placeholder lands depends on how its name sorts against employee names.
     */
    public void SetEmployeeFNameList(String strTagName, String strDefaultName, double dErrorId, boolean checkStatus) {
        String strFilter = "";
        if (checkStatus) {
            strFilter = " Where Employees.RecordStatus = 1";
        }
        // The placeholder row still comes From Devices, so it appears only when that table has at
        // least one row, whatever Employees holds.
        String sqlCommand = " Select Distinct -1 As Id, "
                + GetSqlReplacementNamesForFunction("N")
                + "'" + String.valueOf(strDefaultName).replace("'", "''")
                + "' As Name,  "
                + " 1 As OrderId "
                + " From Devices "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Union All "
                + " Select Distinct Employees.EmployeeId As Id, "
                + GetSqlReplacementNamesForFunctionForConcat("EmployeeName", "EmployeeCodeInDevice", " ' [ '", "' ] '")
                + " As Name,  "
                + "  2 As OrderId "
                + " From Employees "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + strFilter
                + " Order By Name ";
        try {
            ExecuteDataTable(new DS_ComboBoxList(), sqlCommand, null, strTagName, dErrorId, new EsslErrorObj(), false, true);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl>>EPushServerBL>>SetEmployeeFNameList>>Error>>", oException);
        }
    }

    /**
     * Device list without a placeholder; every row has OrderId 2, so the order is by Name alone.
     */
    public void SetDeviceFNameList(String strTagName, double dErrorId) {
        String sqlCommand = " Select Distinct Devices.DeviceId As Id, "
                + GetSqlReplacementNamesForFunctionForConcat("SerialNumber", "DeviceFName", "' [ '", "' ] '")
                + " As Name,  "
                + " 2 As OrderId "
                + " From Devices "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Order By OrderId, Name ";
        try {
            ExecuteDataTable(new DS_ComboBoxList(), sqlCommand, null, strTagName, dErrorId, new EsslErrorObj(), false, true);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl>>EPushServerBL>>SetDeviceFNameList>>Error>>", oException);
        }
    }

    /**
     * Returns two fixed rows, Id 1 labelled [Lan] first and Id 48 labelled English second, each
     * drawn with Distinct from DeviceOperationLogTypes, so both appear only when that table is not
     * empty.
     */
    public void SetLanguageList(String strTagName, double dErrorId) {
        String sqlCommand = " Select Distinct 1 As Id, "
                + GetSqlReplacementNamesForFunction("N")
                + "'[Lan]' As Name, "
                + " 1 As OrderId "
                + " From DeviceOperationLogTypes "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Union All "
                + " Select Distinct 48 As Id, "
                + GetSqlReplacementNamesForFunction("N")
                + "'English' As Name, "
                + " 2 As OrderId "
                + " From DeviceOperationLogTypes "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Order By OrderId, Name ";
        try {
            ExecuteDataTable(new DS_ComboBoxList(), sqlCommand, null, strTagName, dErrorId, new EsslErrorObj(), false, true);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl>>EPushServerBL>>SetLanguageList>>Error>>", oException);
        }
    }

    /**
     * Puts an [ALL] row with Id -1 ahead of one row per OperationLogTypeCode, the code itself
     * serving as the Id.
     */
    public void SetLogTypeList(String strTagName, double dErrorId) {
        String sqlCommand = " Select Distinct -1 As Id, "
                + GetSqlReplacementNamesForFunction("N")
                + "'[ALL]' As Name,  "
                + " 1 As OrderId "
                + " From DeviceOperationLogTypes "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Union All "
                + " Select Distinct DeviceOperationLogTypes.OperationLogTypeCode As Id, "
                + " DeviceOperationLogTypes.OperationLogTypeName As Name,  "
                + " 2 As OrderId "
                + " From DeviceOperationLogTypes "
                + " "
                + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
                + " "
                + " Order By OrderId, Name";

        try {
            ExecuteDataTable(new DS_ComboBoxList(), sqlCommand, null, strTagName, dErrorId, new EsslErrorObj(), false, true);
        } catch (Exception oException) {
            EsslLogger.WriteLog("Essl>>EPushServerBL>>SetLogTypeList>>Error>>", oException);
        }
    }

    /**
     * True when at least one catalog table matches strTableName exactly, ignoring case; a
     * SQLException from the metadata calls propagates to the caller.
     */
    protected boolean CheckDeviceLogTableExits(Connection oConnection, String strTableName) throws SQLException {
        boolean bValid = false;
        List<String> arrTables = GetDeviceLogAllTable(oConnection, strTableName, true);
        if (arrTables != null && arrTables.size() > 0) {
            bValid = true;
        }

        return bValid;
    }

    /**
     * Returns the name upper-cased when the configured connection value reads as 3 and unchanged
     * otherwise, e.g. DeviceLogsInfo becomes DEVICELOGSINFO in that case; a null name with that
     * setting throws.
     */
    public String GetTableName(String strTableName) {
        if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3) {
            strTableName = strTableName.toUpperCase();
        }
        return strTableName;

    }

    /**
     * Walks every TABLE in the current catalog and keeps the names equal to strTableName (starting
     * with it when bCheckTableName is false), ignoring case. The kept names are returned as the
     * catalog gives them. A null strTableName throws on the first row.
     */
    protected List<String> GetDeviceLogAllTable(Connection oConnection, String strTableName, boolean bCheckTableName) throws SQLException {
        List<String> arrTables = new ArrayList<>();
        DatabaseMetaData oDatabaseMetaData = oConnection.getMetaData();
        String[] arrTypes = new String[]{"TABLE"};
        String strTableName_Check = (bCheckTableName) ? strTableName : "%";

        // Closed however the walk ends, so no catalog cursor stays open
        try (ResultSet oResultSet = oDatabaseMetaData.getTables(oConnection.getCatalog(), "%", "%", arrTypes)) {
            if (oResultSet != null) {
                while (oResultSet.next()) {
                    String strTableName_Local = oResultSet.getString("TABLE_NAME");
                    // With bCheckTableName false this is a prefix test, e.g. DeviceLogs keeps
                    // DEVICELOGS_5 and DeviceLogsInfo alike, so callers wanting one table must
                    // pass true.
                    if (bCheckTableName ? strTableName_Local.equalsIgnoreCase(strTableName) : strTableName_Local.toUpperCase().startsWith(strTableName.toUpperCase())) {
                        arrTables.add(strTableName_Local);
                    }
                }
            }
        }
        return arrTables;

    }

    /**
     * String.split treats the separator constant as a regular expression and drops trailing empty
     * pieces; a null strInfo throws.
     */
    protected String[] GetArrayFromLevel1(String strInfo) {
        return strInfo.split(EPushServerConstants.LEVEL01DATA_SEPERATOR);
    }

    protected String[] GetArrayFromLevel2(String strInfo) {
        return strInfo.split(EPushServerConstants.LEVEL02DATA_SEPERATOR);
    }

    /**
     * Turns ids into comma-joined chunks of at most CON_IN_MAX_VALUE_ORACLE items, e.g. with a
     * chunk size of 2, {1,2,3,4,5} gives "1,2", "3,4", "5"; null or empty input gives an empty
     * list.
     */
    protected List<String> GetInfoListForOracle(String[] arrInfo) {

        List<String> dataList = new ArrayList<String>();
        if (arrInfo != null) {
            int length = 0;
            List<String> list = Arrays.asList(arrInfo);
            length = list.size();

            // Split into chunks small enough for Oracle's IN clause limit.
            int oracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
            for (int i = 0; i < length; i = i + oracleCounter) {
                List<String> splitInfoList = new ArrayList<>();
                // The last chunk is cut at length, so subList never runs past the end of the list.
                if (length > i + oracleCounter) {
                    splitInfoList = list.subList(i, i + oracleCounter);
                } else {
                    splitInfoList = list.subList(i, length);
                }

                dataList.add(StringUtility.join(splitInfoList, ","));
            }
        }

        return dataList;
    }

    /**
     * List overload with the same chunking; subList gives views of the caller's list, and each is
     * joined straight away so no view outlives the call.
     */
    protected List<String> GetInfoListForOracle(List<String> arrInfo) {

        List<String> dataList = new ArrayList<String>();
        if (arrInfo != null) {
            int length = 0;
            length = arrInfo.size();

            // Split into chunks small enough for Oracle's IN clause limit.
            int oracleCounter = EPushServerConstants.CON_IN_MAX_VALUE_ORACLE;
            for (int i = 0; i < length; i = i + oracleCounter) {
                List<String> splitInfoList = new ArrayList<>();
                if (length > i + oracleCounter) {
                    splitInfoList = arrInfo.subList(i, i + oracleCounter);
                } else {
                    splitInfoList = arrInfo.subList(i, length);
                }

                dataList.add(StringUtility.join(splitInfoList, ","));
            }
        }

        return dataList;
    }

    /**
     * Returns the "?, ?, ..." of an In clause for the ids, and adds each id to paramCollection as
     * the next integer parameter. An id that is not a whole number throws.
     */
    protected String GetInParameters(String[] arrIds, EsslDbParameterCollection paramCollection) {
        String strParameters = "";
        for (int nIndex = 0; nIndex < arrIds.length; nIndex++) {
            paramCollection.Add(new EsslDbParameter(paramCollection.GetSize() + 1, Integer.valueOf(EsslDataFormat.GetInteger(arrIds[nIndex].trim())), Types.INTEGER));
            strParameters = strParameters + ((nIndex > 0) ? ", " : "") + "?";
        }
        return strParameters;
    }

    /**
     * Codes 1 to 6 map to rising row counts from 500 to 100000; any other code, including 0, gives
     * 0.
     */
    protected int GetTopIdValue(int nTopTypeId) {
        int nValue = 0;
        if (nTopTypeId == 1) {
            nValue = 500;
        } else if (nTopTypeId == 2) {
            nValue = 1000;
        } else if (nTopTypeId == 3) {
            nValue = 5000;
        } else if (nTopTypeId == 4) {
            nValue = 10000;
        } else if (nTopTypeId == 5) {
            nValue = 50000;
        } else if (nTopTypeId == 6) {
            nValue = 100000;
        }

        return nValue;
    }

    /**
     * Inverse of GetBioTypeId for the nine ids 0 to 8 in the constants; any other id returns an
     * empty string.
     */
    protected String GetBioTypeName(int nId) {
        String strValue = "";
        if (nId == EPushServerConstants.CON_BIOTYPEID_USERPIC) {
            strValue = EPushServerConstants.CON_BIOTYPE_USERPIC;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_FINGERPRINT) {
            strValue = EPushServerConstants.CON_BIOTYPE_FINGERPRINT;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_FACE) {
            strValue = EPushServerConstants.CON_BIOTYPE_FACE;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_VOICEPRINT) {
            strValue = EPushServerConstants.CON_BIOTYPE_VOICEPRINT;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_IRIS) {
            strValue = EPushServerConstants.CON_BIOTYPE_IRIS;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_RETINA) {
            strValue = EPushServerConstants.CON_BIOTYPE_RETINA;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_PALMPRINT) {
            strValue = EPushServerConstants.CON_BIOTYPE_PALMPRINT;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_FINGERVEIN) {
            strValue = EPushServerConstants.CON_BIOTYPE_FINGERVEIN;
        } else if (nId == EPushServerConstants.CON_BIOTYPEID_PALM) {
            strValue = EPushServerConstants.CON_BIOTYPE_PALM;
        }

        return strValue;
    }

    /**
     * Compares upper-cased text, so case does not matter: "FACE" or "face" gives 2; an unknown
     * name gives -1 and a null one throws.
     */
    protected int GetBioTypeId(String strValue) {
        int nId = -1;
        if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_USERPIC.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_USERPIC;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_FINGERPRINT.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_FINGERPRINT;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_FACE.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_FACE;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_VOICEPRINT.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_VOICEPRINT;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_IRIS.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_IRIS;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_RETINA.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_RETINA;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_PALMPRINT.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_PALMPRINT;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_FINGERVEIN.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_FINGERVEIN;
        } else if (strValue.toUpperCase().equals(EPushServerConstants.CON_BIOTYPE_PALM.toUpperCase())) {
            nId = EPushServerConstants.CON_BIOTYPEID_PALM;
        }

        return nId;
    }

    /**
     * -1 and 0 pass through unchanged; every other value, such as 5, collapses to 1.
     */
    protected int GetStatusIdValue(int nStatusTypeId) {
        int nValue = 1;
        if (nStatusTypeId == -1) {
            nValue = -1;
        } else if (nStatusTypeId == 0) {
            nValue = 0;
        }

        return nValue;
    }

    /**
     * 1 maps to 14; 0 and every other value map to 0.
     */
    protected int GetPrivilegeIdValue(int nPrivilege) {
        int nValue = 0;
        if (nPrivilege == 0) {
            nValue = 0;
        } else if (nPrivilege == 1) {
            nValue = 14;
        }

        return nValue;
    }
}
