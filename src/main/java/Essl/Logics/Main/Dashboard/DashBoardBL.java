/*
 * Serves three dashboard requests. ProcessRequest picks a handler from the menu process id
 * supplied by EPushServerBL. Each handler reads the first entry of a tagged request list and
 * splits it on the data separator. It then opens its own connection with autocommit off, runs one
 * query through ExecuteDataTable, which writes the rows under a response tag, commits, and closes
 * the statement and connection in finally. The handlers look up one user row, sum employee, device
 * and device-log counts for the current month and day, or check the old password hash before
 * UpdatePassword stores the new one on a separate connection. The one field written between calls
 * is the change-password success flag.
 */
package Essl.Logics.Main.Dashboard;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_StatisticsInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_UserInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DashBoardBL extends EPushServerBL
{
    /**
     * Tag names of the request lists that the handlers fetch with GetListByTagName.
     */
    public final String XMLTAG_CDashboardInit = "CDashboardInit";
    public final String XMLTAG_CDashboardInfo = "CDashboardInfo";
    public final String XMLTAG_CChangePassword = "CChangePassword";

    /**
     * Response tag names passed to ExecuteDataTable, which writes result rows under them.
     */
    public final String XMLTAG_SUserInfo = "SUserInfo";
    public final String XMLTAG_SEmployeeInfo = "SEmployeeInfo";
    public final String XMLTAG_SStatisticsInfo = "SStatisticsInfo";

    /**
     * Field positions in the separator-split request string: a change-password entry holds the
     * user id at 0, the old password at 1 and the new password at 2.
     */
    public final int CDashboardInit_UserId = 0;

    public final int CChangePassword_UserId = 0;        
    public final int CChangePassword_Password_Old = 1;
    public final int CChangePassword_Password_New = 2;

    /**
     * Set only by ChangePassword, from the result of UpdatePassword, and never reset to false in
     * this class. It stays false when the old password does not match or when a step throws first.
     */
    private boolean m_bChangePasswordSuccess = false;

    /**
     * Read after ProcessRequest to learn whether ChangePassword wrote the new password hash.
     */
    public boolean ChangePasswordSuccess()
    {
        return m_bChangePasswordSuccess;
    }    

    /*
     * Dispatches the request to the handler for the current menu process id.
     */
    @Override
    public void ProcessRequest() throws Exception
    {
        // GetMenuProcessId is called again for each test, and an id that matches none of the three
        // does nothing.
        if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule)
            SetUserInfo();
        else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DASHBOARDUI_Statistics_Info)
            SetStatisticsInfo();
        else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DASHBOARDUI_Change_Password)
            ChangePassword();
    }

    /**
     * Loads the Users row for the user id in the first CDashboardInit entry and writes it under
     * SUserInfo. A null or empty list skips all database work.
     */
    private void SetUserInfo() throws JSONException
    {
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;

        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();

        List<Object> oList = GetListByTagName(XMLTAG_CDashboardInit);

        if (oList != null && oList.size() > 0)
        {
            try
            {
                // Only the first list entry is used. An entry with no field at index 0 throws, and
                // the catch below logs it and rolls back.
                String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDashboardInit_UserId]);

                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                // Index 1 binds the single placeholder in the WHERE clause.
                paramCollection.Add(new EsslDbParameter(1, nUserId, Types.INTEGER));

                // IsNull, N, and WITH (NOLOCK) are passed through
                // GetSqlReplacementNamesForFunction, so the base class supplies the dialect text.
                // A null C7 becomes 1900-01-01 00:00:00 and a null C6 becomes '0', while the
                // language fields are constants and both name fields are empty.
                String sqlCommand = " Select Users.UserId, Users.LoginName,  Users.IsAdmin, '' As UserTypeName, " +
                                         GetSqlReplacementNamesForFunction("IsNull") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'1900-01-01 00:00:00') As LastLogin, " +
                                        " 48 As LanguageId, 'en' As LanguageCode, " +
                                        GetSqlReplacementNamesForFunction("IsNull") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'0') As AccessTypeId, " +
                                        " '' As AccessTypeName " + 
                                        " From Users " +
                                        " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " Where Users.UserId = ?";

                oConnection = GetDbHelper().GetSQLConnection();
                // Autocommit is turned off so the read runs in its own transaction at the
                // isolation level set next. The transaction is committed and autocommit restored
                // after the read.
                oConnection.setAutoCommit(false);

                // Dirty reads are allowed for this read, in line with the NOLOCK hint in the
                // query.
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecuteDataTable(oPreparedStatement, paramCollection, new DS_UserInfo(), XMLTAG_SUserInfo, -1, oError);

                oConnection.commit();
                oConnection.setAutoCommit(true);

                // Puts the isolation level back to repeatable read before finally closes the
                // connection.
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            }
            catch (Exception oException)
            {
                EsslLogger.WriteLog("Essl.Logics.Main.Dashboard>>DashboardBL>>SetUserInfo>>", oException);
                ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
                // Runs on success and on failure, so either handle may still be null if the
                // failure came before it was created.
                ClosePreparedStatement(oPreparedStatement, oError);
                CloseConnection(oConnection, oError);

                oDbHelper = null;
            }
        }
    }

    /**
     * Builds one summed row of active employee, device, month-log and day-log counts and writes it
     * under SStatisticsInfo. It runs only when a CDashboardInit entry exists, and it does not read
     * that entry's fields.
     */
    private void SetStatisticsInfo() throws JSONException
    {
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;

        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();

        List<Object> oList = GetListByTagName(XMLTAG_CDashboardInit);

        if (oList != null && oList.size() > 0)
        {
            String sqlCommand = "";

            try
            {
                ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                // The current time is formatted and parsed back with DATE_FORMAT_FULL, and the
                // Calendar below takes the year, month and day from the parsed value.
                DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                Date oDate = EsslDataFormat.GetDateTime(oDateFormat.format(EsslDataFormat.GetCurrentDateTime()), EPushServerConstants.DATE_FORMAT_FULL);

                Calendar oCalendar = Calendar.getInstance();
                oCalendar.setTime(oDate);

                int nYear = oCalendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, so March reads as 2 and becomes nMonth 3.
                int nMonth = oCalendar.get(Calendar.MONTH) + 1;
                int nDay = oCalendar.get(Calendar.DAY_OF_MONTH);


                // The month is not zero-padded, so month 3 produces DeviceLogs_3_ followed by the
                // year.
                String strTableName = nMonth + "_" + nYear;
                strTableName = "DeviceLogs_" + strTableName; // DeviceLogs_1_2011


                oConnection = GetDbHelper().GetSQLConnection();
                oConnection.setAutoCommit(false);

                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED); 

                // Get the Data.
                String strSqlFilter = "";
                // Only employees whose RecordStatus is 1 are counted.
                String strSqlEmployeeFilter = " Where Employees.RecordStatus = 1";

                // Both settings must equal 1 to use the single DeviceLogsInfo table. That table is
                // filtered by year as well as month, while the monthly table is filtered only by
                // month and day because its name already fixes the year.
                if (1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableValue()) &&
                        1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue()))
                {
                    strTableName = "DeviceLogsInfo";

                    // When the table is missing, strSqlFilter stays empty and the query counts
                    // only employees and devices, so the log counts sum to 0.
                    boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);
                    if (bIsLogTablePresent)
                    {
                        // Each select counts into its own column and puts 0 in the others. The
                        // year, month and day are integers from the Calendar, written straight
                        // into the SQL text.
                        strSqlFilter = " Union All " +
                                    " Select 0 As EmployeCount, 0 As DeviceCount, COUNT(*) As LogCount_Month, 0 As LogCount_Day, 0 As LogCount_Month_Not_Processed, 0 As LogCount_Day_Not_Processed " +
                                    " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + " Where " + GetSqlDatePart("yyyy", "LogDate") + "= " + nYear + " And " + GetSqlDatePart("mm", "LogDate") + "= " + nMonth +
                                    " Union All " +
                                    " Select 0 As EmployeCount, 0 As DeviceCount, 0 As LogCount_Month, COUNT(*) As LogCount_Day, 0 As LogCount_Month_Not_Processed, 0 As LogCount_Day_Not_Processed " +
                                    " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + " Where " + GetSqlDatePart("yyyy", "LogDate") + "= " + nYear + " And " + GetSqlDatePart("mm", "LogDate") + "= " + nMonth + " And " + GetSqlDatePart("dd", "LogDate") + " = " + nDay;
                    }
                }
                else
                {
                    boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);

                    if (bIsLogTablePresent)
                    {
                        strSqlFilter = " Union All " +
                                    " Select 0 As EmployeCount, 0 As DeviceCount, COUNT(*) As LogCount_Month, 0 As LogCount_Day, 0 As LogCount_Month_Not_Processed, 0 As LogCount_Day_Not_Processed " +
                                    " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + " Where " + GetSqlDatePart("mm", "LogDate") + "= " + nMonth +
                                    " Union All " +
                                    " Select 0 As EmployeCount, 0 As DeviceCount, 0 As LogCount_Month, COUNT(*) As LogCount_Day, 0 As LogCount_Month_Not_Processed, 0 As LogCount_Day_Not_Processed " +
                                    " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + " Where " + GetSqlDatePart("mm", "LogDate") + "= " + nMonth + " And " + GetSqlDatePart("dd", "LogDate") + " = " + nDay;
                    }
                }

                // Each inner select returns one row with one nonzero column. With 40 employees, 3
                // devices, 900 logs this month and 25 today, the rows (40,0,0,0,0,0),
                // (0,3,0,0,0,0), (0,0,900,0,0,0) and (0,0,0,25,0,0) sum to (40,3,900,25,0,0). No
                // select fills the two not-processed columns.
                sqlCommand = " Select SUM(EmployeCount) As EmployeCount, SUM(DeviceCount) As DeviceCount, SUM(LogCount_Month) As LogCount_Month, " +
                                    " SUM(LogCount_Day) As LogCount_Day, SUM(LogCount_Month_Not_Processed) As LogCount_Month_Not_Processed, " +
                                    " SUM(LogCount_Day_Not_Processed) As LogCount_Day_Not_Processed  " +
                                " From " +
                                " ( " +
                                " Select COUNT(*) As EmployeCount, 0 As DeviceCount, 0 As LogCount_Month, 0 As LogCount_Day, 0 As LogCount_Month_Not_Processed, 0 As LogCount_Day_Not_Processed " +
                                " From Employees  " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + strSqlEmployeeFilter +
                                " Union All " +
                                " Select 0 As EmployeCount, COUNT(*) As DeviceCount, 0 As LogCount_Month, 0 As LogCount_Day, 0 As LogCount_Month_Not_Processed, 0 As LogCount_Day_Not_Processed " +
                                " From Devices " +
                                " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " " + strSqlFilter +
                                " ) " + GetSqlReplacementNamesForFunction("AS") + " StatisticsInfo ";

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                // A null parameter collection is passed because every value is already written
                // into the SQL text.
                ExecuteDataTable(oPreparedStatement, null, new DS_StatisticsInfo(), XMLTAG_SStatisticsInfo, -1, oError);

                oConnection.commit();
                oConnection.setAutoCommit(true);

                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);     
            }
            catch (Exception oException)
            {
                // The log message includes the SQL text, which is still empty if the failure came
                // before it was built. This handler passes the exception to CheckDBConnectionValid
                // rather than rolling back.
                EsslLogger.WriteLog("Essl.Logics.Main.Dashboard>>DashboardBL>>SetStatisticsInfo>>" + sqlCommand, oException);

                CheckDBConnectionValid(oException);
            }
            finally
            {
                ClosePreparedStatement(oPreparedStatement, oError);
                CloseConnection(oConnection, oError);

                oDbHelper = null;
            }
        }
    }    

    /**
     * Checks that the user id, the old password hash and AccessI = 1 match a Users row, then
     * stores the new hash through UpdatePassword.
     */
    private void ChangePassword() throws JSONException
    {
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;

        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();

        List<Object> oList = GetListByTagName(XMLTAG_CChangePassword);

        if (oList != null && oList.size() > 0)
        {
            try
            {
                String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CChangePassword_UserId]);
                String strPassword = arrProcessData[CChangePassword_Password_Old];
                // Both passwords are hashed with ToMd5 before use, so the value compared with
                // LoginPassword and the value stored are both hashes.
                strPassword = EsslDataSecurity.ToMd5(strPassword);

                String strPassword_New = arrProcessData[CChangePassword_Password_New];
                strPassword_New = EsslDataSecurity.ToMd5(strPassword_New);

                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                paramCollection.Add(new EsslDbParameter(1, nUserId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(2, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
                // The third parameter limits the match to users whose AccessI equals 1.
                paramCollection.Add(new EsslDbParameter(3, 1, Types.INTEGER));

                // Unlike SetUserInfo, this query formats LastLogin with
                // GetSqlReplacementNamesForFunctionForDateTime, returns no access-type columns,
                // uses no NOLOCK hint and keeps the connection's isolation level unchanged.
                String sqlCommand = " Select Users.UserId, Users.LoginName,  Users.IsAdmin, '' As UserTypeName, " +
                                         GetSqlReplacementNamesForFunctionForDateTime("C7") + " As LastLogin, " +
                                        " 48 As LanguageId, 'en' As LanguageCode " +
                                        " From Users " +
                                        " Where Users.UserId = ? And " +
                                        " Users.LoginPassword = ? And " +
                                        " Users.AccessI = ? ";

                oConnection = GetDbHelper().GetSQLConnection();
                oConnection.setAutoCommit(false);

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

                DS_UserInfo oInfo = new DS_UserInfo();
                ExecuteDataTable(oPreparedStatement, paramCollection, oInfo, XMLTAG_SUserInfo, 12001, oError);

                // The read is committed here, before the update, which UpdatePassword runs on its
                // own connection.
                oConnection.commit();
                oConnection.setAutoCommit(true);


                // A user id above 0 in the first row means the id, old hash and AccessI matched.
                // Otherwise no update runs and the flag stays false. Message 12002 is set whenever
                // the match succeeds, so callers read ChangePasswordSuccess to learn the update's
                // outcome.
                if (oInfo.GetUserId(0) > 0)
                {
                    m_bChangePasswordSuccess = UpdatePassword(nUserId, strPassword_New);
                    SetSErrorMessage(12002);
                }
            }
            catch (Exception oException)
            {
                EsslLogger.WriteLog("Essl.Logics.Main.Dashboard>>DashboardBL>>ChangePassword>>", oException);
                ConnectionRollBack(oException, oConnection, oError);
            }
            finally
            {
                ClosePreparedStatement(oPreparedStatement, oError);
                CloseConnection(oConnection, oError);

                oDbHelper = null;
            }
        }
    }

    /**
     * Stores strPassword_New unchanged as LoginPassword for nUserId, without hashing it, on a
     * connection of its own. The count returned by ExecutePreparedUpdate is not read, so a true
     * result means only that the update and commit threw nothing.
     */
    public boolean UpdatePassword(int nUserId, String strPassword_New)
    {
        boolean bValid = false;

        PreparedStatement oPreparedStatement = null;
        Connection oConnection = null;
        EsslErrorObj oError = new EsslErrorObj();
        EsslDbHelper oDbHelper = GetDbHelper();

        try
        {
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            // Parameter 1 fills the SET placeholder and parameter 2 fills the WHERE placeholder,
            // matching their order in the SQL.
            paramCollection.Add(new EsslDbParameter(1, strPassword_New, GetSqlNStringParamCollection(Types.NVARCHAR)));
            paramCollection.Add(new EsslDbParameter(2, nUserId, Types.INTEGER));

            String sqlCommand = " Update Users " +
                                    " Set LoginPassword = ? " +
                                    " Where UserId = ? ";

            oConnection = GetDbHelper().GetSQLConnection();
            oConnection.setAutoCommit(false);

            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            ExecutePreparedUpdate(oPreparedStatement, paramCollection);

            oConnection.commit();
            oConnection.setAutoCommit(true);

            // Reached only after the commit succeeds, so any exception leaves the result false.
            bValid = true;
        }
        catch (Exception oException)
        {
            EsslLogger.WriteLog("Essl.Logics.Main.Dashboard>>DashboardBL>>UpdatePassword>>", oException);
            // Undoes the uncommitted update when the execute or the commit failed.
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);

            oDbHelper = null;
        }

        return bValid;
    }
}
