/*
 * Answers the device-log screen's init, search and auto-refresh requests by reading a delimited
 * request record, building a SQL query over the attendance log tables, and writing the rows under
 * the SDeviceLogsList tag. ProcessRequest picks the path by menu process id and calls
 * SetDeviceLogsList, which gets the inner log query from GetLogTableSQL and wraps it with joins to
 * devices, employees and verification modes. GetLogTableSQL reads either the single DeviceLogsInfo
 * table or one monthly table per month in the range, named by GetTableName. It fills a shared
 * parameter collection in the same order as the placeholders it writes. The query runs with
 * auto-commit off at read-uncommitted isolation, and both settings are restored afterward.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceLogs;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.TimeUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DeviceLogsBL extends EPushServerBL {

    /**
     * Tag names given to GetListByTagName to read the incoming request records (C prefix), or used
     * to label the result lists written back (S prefix).
     */
    public final String XMLTAG_CDeviceLogsInit = "CDeviceLogsInit";
    public final String XMLTAG_CDeviceLogsSearch = "CDeviceLogsSearch";
    public final String XMLTAG_CDeviceLogsAutoRefresh = "CDeviceLogsAutoRefresh";
    public final String XMLTAG_SOPLogTypeList = "SOPLogTypeList";
    public final String XMLTAG_SDeviceList = "SDeviceList";
    public final String XMLTAG_SDeviceLogsList = "SDeviceLogsList";

    // Const Entity Names //
    //CDeviceLogsInit//
    public final int CDeviceLogsInit_UserId = 0;
    //CDeviceLogsSearch//
    public final int CDeviceLogsSearch_UserId = 0;
    /**
     * Positions of the fields in the search record after splitting on DATA_SEPERATOR; index 0 is
     * the user id declared above. The record needs at least seven fields, or reading a position
     * past the end of the array throws ArrayIndexOutOfBoundsException.
     */
    public final int CDeviceLogsSearch_DeviceId = 1;
    public final int CDeviceLogsSearch_FromDate = 2;
    public final int CDeviceLogsSearch_ToDate = 3;
    public final int CDeviceLogsSearch_TopTypeId = 4;
    public final int CDeviceLogsSearch_LastDeviceLogId = 5;
    public final int CDeviceLogsSearch_LastDeviceLogDate = 6;
    //CDeviceLogsAutoRefresh//
    public final int CDeviceLogsAutoRefresh_UserId = 0;
    /**
     * The auto-refresh record uses exactly the same field positions as the search record, so one
     * client-side layout serves both.
     */
    public final int CDeviceLogsAutoRefresh_DeviceId = 1;
    public final int CDeviceLogsAutoRefresh_FromDate = 2;
    public final int CDeviceLogsAutoRefresh_ToDate = 3;
    public final int CDeviceLogsAutoRefresh_TopTypeId = 4;
    public final int CDeviceLogsAutoRefresh_LastDeviceLogId = 5;
    public final int CDeviceLogsAutoRefresh_LastDeviceLogDate = 6;

    /**
     * Dispatches on the menu process id; an id matching none of the three branches produces no
     * output. In every branch only the first record under the tag is read, and any further records
     * are ignored.
     */
    @Override
    public void ProcessRequest() throws Exception {
        // Init writes the device list first, then runs a search too if the same request carries a
        // CDeviceLogsSearch record, so the screen can open with logs already loaded.
        if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSUI_InitModule) {
            List<Object> oList = GetListByTagName(XMLTAG_CDeviceLogsInit);
            if (oList != null && oList.size() > 0) {
                String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsInit_UserId]);

                // Writes the device list under SDeviceList, passing the literal "[ALL]" and the
                // -1.0 error id through to the base-class helper.
                SetDeviceList(XMLTAG_SDeviceList, "[ALL]", -1.0);


            }

            oList = GetListByTagName(XMLTAG_CDeviceLogsSearch);
            if (oList != null && oList.size() > 0) {
                String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsSearch_UserId]);
                int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsSearch_DeviceId]);
                long lLastDeviceLogId = EsslDataFormat.GetLong(arrProcessData[CDeviceLogsSearch_LastDeviceLogId]);
                String strFromDate = arrProcessData[CDeviceLogsSearch_FromDate].trim();
                String strToDate = arrProcessData[CDeviceLogsSearch_ToDate].trim();
                int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsSearch_TopTypeId]);
                String strLastDeviceLogDate = arrProcessData[CDeviceLogsSearch_LastDeviceLogDate].trim();

                // Every path sorts by "Desc" and passes -1.0 as the error id. A positive last log
                // id, or a last log date whose year is not 1900, narrows the result to logs newer
                // than those the client already holds.
                SetDeviceLogsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, -1.0, "Desc");
            }
        } else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSUI_Search) {
            List<Object> oList = GetListByTagName(XMLTAG_CDeviceLogsSearch);
            if (oList != null && oList.size() > 0) {
                String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsSearch_UserId]);
                int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsSearch_DeviceId]);
                long lLastDeviceLogId = EsslDataFormat.GetLong(arrProcessData[CDeviceLogsSearch_LastDeviceLogId]);
                String strFromDate = arrProcessData[CDeviceLogsSearch_FromDate].trim();
                String strToDate = arrProcessData[CDeviceLogsSearch_ToDate].trim();
                int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsSearch_TopTypeId]);
                String strLastDeviceLogDate = arrProcessData[CDeviceLogsSearch_LastDeviceLogDate].trim();

                SetDeviceLogsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, -1.0, "Desc");
            }
        } else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSUI_AutoRefresh) {
            // Auto-refresh reads its own tag but parses the fields the same way as search, so a
            // polling client resends the last id and date it received to get only newer rows.
            List<Object> oList = GetListByTagName(XMLTAG_CDeviceLogsAutoRefresh);
            if (oList != null && oList.size() > 0) {
                String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsAutoRefresh_UserId]);
                int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsAutoRefresh_DeviceId]);
                String strFromDate = arrProcessData[CDeviceLogsAutoRefresh_FromDate].trim();
                String strToDate = arrProcessData[CDeviceLogsAutoRefresh_ToDate].trim();
                int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsAutoRefresh_TopTypeId]);
                long lLastDeviceLogId = EsslDataFormat.GetLong(arrProcessData[CDeviceLogsAutoRefresh_LastDeviceLogId]);
                String strLastDeviceLogDate = arrProcessData[CDeviceLogsAutoRefresh_LastDeviceLogDate].trim();


                SetDeviceLogsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, -1.0, "Desc");
            }
        }
    }

    /**
     * Runs the log query and writes the rows under SDeviceLogsList. GetLogTableSQL supplies the
     * inner SQL and fills paramCollection, and the outer SQL built here adds no placeholders of
     * its own, so the collection binds unchanged. Failures are logged and rolled back here and are
     * not rethrown to ProcessRequest.
     */
    private void SetDeviceLogsList(int nUserId, int nDeviceId, String strFromDate, String strToDate, int nTopTypeId, long lLastDeviceLogId, String strLastDeviceLogDate,
            double dErrorId, String strAscOrDesc)
            throws JSONException {
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        try {
            oConnection = GetDbHelper().GetSQLConnection();
            // Auto-commit is turned off and read-uncommitted isolation set so the read need not
            // wait on locks held by writes to the log tables that are still open. The steps after
            // the query turn auto-commit back on and set repeatable read on the same connection.
            oConnection.setAutoCommit(false);
            this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
            // Must run before the outer SQL is built, because its empty result decides whether any
            // statement runs at all.
            String sqlCommand_LogTable = GetLogTableSQL(oConnection, paramCollection, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, strAscOrDesc);

            // An empty string means none of the needed log tables exists. In that case no
            // statement runs and no SDeviceLogsList rows are written, but the commit and reset
            // below still happen.
            if (!sqlCommand_LogTable.equals("")) {
                // Selects distinct rows and joins the inner log rows to Devices by DeviceId, to
                // Employees by EmployeeCodeInDevice = UserId, and to VerificationMode by casting
                // C5. C6 and C7 are exposed as Latitude and Longitude. LogImage is built from
                // LogDateForImage and the employee code with a hyphen constant. When a top type is
                // set, the row cap appears in TOP, ROWNUM and LIMIT forms, each routed through
                // GetSqlReplacementNamesForFunction. The cap is applied again at both outer
                // levels, with final ordering by DeviceLogId.
                sqlCommand = " Select DISTINCT ".concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("TOP " + this.GetTopIdValue(nTopTypeId)) : "").
                        concat(" DeviceLogId, ").
                        concat(" Devices.DeviceSName, Devices.SerialNumber, Devices.DeviceLocation, Employees.EmployeeCodeInDevice, ").
                        concat(" Employees.EmployeeName, LogDate, DownloadDate, VerifyMethodName, DeviceLogsInfo.C6 As Latitude, DeviceLogsInfo.C7 As Longitude,  ").
                        concat(this.GetSqlReplacementNamesForFunctionForLogImage("LogDateForImage", EPushServerConstants.CON_HYPEN, "Employees.EmployeeCodeInDevice")).concat("As LogImage ").
                        concat(" From Devices, Employees, ").
                        concat(" ( ").
                        concat(" Select ").concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("TOP " + this.GetTopIdValue(nTopTypeId)) : "").concat(" * ").
                        concat(" From ").
                        concat("( ").concat(sqlCommand_LogTable).concat(" ) ").concat(GetSqlReplacementNamesForFunction("AS")).concat(" DeviceTableLogsInfo ").
                        concat(nTopTypeId > 0 ? " ".concat(GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId))) : "").
                        concat(nTopTypeId > 0 ? " Order By DeviceTableLogsInfo.Logdate " + strAscOrDesc + " " : "").
                        concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("LIMIT " + this.GetTopIdValue(nTopTypeId)) : "").
                        concat(" ) ").concat(GetSqlReplacementNamesForFunction("AS")).concat(" DeviceLogsInfo, VerificationMode ").concat(" ").
                        concat(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).concat(" ").
                        concat(" Where DeviceLogsInfo.DeviceId = Devices.DeviceId And ").
                        concat(" Employees.EmployeeCodeInDevice = DeviceLogsInfo.UserId And ").
                        concat(" VerificationMode.VerifyMethodCode = ").concat(GetSqlCastFunction("DeviceLogsInfo.C5")).
                        concat(nTopTypeId > 0 ? " ".concat(GetSqlReplacementNamesForFunction(" And ROWNUM <= " + GetTopIdValue(nTopTypeId))) : "").
                        concat(" Order By DeviceLogId ").concat(strAscOrDesc).concat(" ").
                        concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("LIMIT " + this.GetTopIdValue(nTopTypeId)) : "");

                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                // Asks the driver for 500 rows per round trip rather than its default, which
                // matters when a wide date range spans many monthly tables.
                oPreparedStatement.setFetchSize(500);
                // Binds paramCollection to the statement and maps each row into a DS_DeviceLogs
                // entry listed under XMLTAG_SDeviceLogsList, with dErrorId and oError passed
                // through.
                this.ExecuteDataTable(oPreparedStatement, paramCollection, new DS_DeviceLogs(), XMLTAG_SDeviceLogsList, dErrorId, oError);
            }
            oConnection.commit();
            oConnection.setAutoCommit(true);
            this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        } catch (Exception oException) {
            // The SQL text is included in the log so the generated query, which differs by date
            // range and configuration, can be read back after a failure.
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceLogs>>DeviceLogsBL>>SetDeviceLogsList>>Exception>>" + sqlCommand, oException);
            ConnectionRollBack(oException, oConnection, oError);
            this.CheckDBConnectionValid(oException);
        } finally {
            // Runs on success and failure alike, so the statement and connection are closed even
            // after a rollback.
            this.ClosePreparedStatement(oPreparedStatement, oError);
            this.CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }

    /**
     * Builds the inner query over the log tables and appends its bind values to paramCollection.
     * Each table branch gets its own set of placeholders: range start, range end, and the last log
     * date when that filter is on. The values are added in that same order. It returns an empty
     * string when no needed table exists.
     */
    private String GetLogTableSQL(Connection oConnection, EsslDbParameterCollection paramCollection, int nDeviceId, String strFromDate, String strToDate,
            int nTopTypeId, long lLastDeviceLogId, String strLastDeviceLogDate, String strAscOrDesc) throws Exception {
        String sqlCommand = "";
        // From and to are read with GetStartDateTime and only their year and month drive table
        // selection. The exact row bounds come from the full-day parameters bound further down.
        Date oFromDate = EsslDataFormat.GetStartDateTime(strFromDate, EPushServerConstants.DATE_FORMAT_FULL);
        Date oToDate = EsslDataFormat.GetStartDateTime(strToDate, EPushServerConstants.DATE_FORMAT_FULL);
        Date oLastLogDate = EsslDataFormat.GetDateTime(strLastDeviceLogDate, EPushServerConstants.DATE_FORMAT_FULL);
        Calendar oCalendar_From = Calendar.getInstance();
        Calendar oCalendar_To = Calendar.getInstance();
        Calendar oCalendar_LastLogDate = Calendar.getInstance();
        oCalendar_From.setTime(oFromDate);
        oCalendar_To.setTime(oToDate);
        oCalendar_LastLogDate.setTime(oLastLogDate);

        String strSqlFilter = "";

        // Device id and last log id go into the filter text as numbers; only the last log date
        // uses a placeholder. The same filter is appended to every branch, so each monthly table
        // is filtered the same way.
        if (nDeviceId > 0) {
            strSqlFilter += " And DeviceId = " + nDeviceId;
        }
        if (lLastDeviceLogId > 0) {
            strSqlFilter += " And DeviceLogId > " + lLastDeviceLogId;
        }
        // 1900 marks an unset last log date
        boolean bFilterByLastLogDate = oCalendar_LastLogDate.get(Calendar.YEAR) != 1900;
        // This placeholder follows the two range placeholders in the branch text, which is why its
        // bind value is always added third within a branch.
        if (bFilterByLastLogDate) {
            strSqlFilter += " And Logdate >= ?";
        }

        // Absolute count of calendar months between the two dates, ignoring days. Example: from
        // month 11 of year Y to month 2 of year Y+1 gives 1*12 + 2 - 11 = 3, so the loop below
        // visits four monthly tables. Zero means both dates fall in one month.
        int nMonths = (Math.abs(
                ((oCalendar_To.get(Calendar.YEAR) - oCalendar_From.get(Calendar.YEAR)) * 12)
                + (oCalendar_To.get(Calendar.MONTH) + 1) - (oCalendar_From.get(Calendar.MONTH) + 1)));

        // Only when both configuration values parse to 1 does every query read the single
        // DeviceLogsInfo table, whatever the date range spans.
        if(1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableValue()) && 
                1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())){
            
            String strTableName = "DeviceLogsInfo";
            // If the table is missing, sqlCommand stays empty and no parameters are added.
            boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);

            if (bIsLogTablePresent) {

                // Binds the range as whole days: the from date at 00:00:00 through the to date at
                // 23:59:59, both parsed with DATE_FORMAT_FULL.
                paramCollection.Add(new EsslDbParameter(1, new java.sql.Timestamp(EsslDataFormat.GetDateTime((strFromDate + " 00:00:00"),
                        EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime((strToDate + " 23:59:59"),
                        EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));

                if (bFilterByLastLogDate) {
                    paramCollection.Add(new EsslDbParameter(3, new java.sql.Timestamp(oLastLogDate.getTime()), java.sql.Types.TIMESTAMP));
                }

                // Selects the log columns, with LogDate and DownloadDate passed through the
                // date-time helper. The raw LogDate is kept as LogDateForImage for building the
                // image name in the outer query. With a top type set, rows are ordered by Logdate
                // before the cap, so the cap keeps the newest or oldest logs depending on
                // strAscOrDesc.
                sqlCommand = " Select * From  (  Select ".concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("TOP " + this.GetTopIdValue(nTopTypeId)) : "").
                concat(" DeviceLogId, ").concat(this.GetSqlReplacementNamesForFunctionForDateTime("DownloadDate")).concat( " As DownloadDate, ").
                concat(" DeviceId, UserId, ").concat(this.GetSqlReplacementNamesForFunctionForDateTime("LogDate")).concat(" As LogDate, ").
                concat(" LogDate As LogDateForImage, ").
                concat(" Direction, AttDirection, C1, C2, C3, C4, C5, C6, C7, WorkCode ").
                concat(" From ").concat(strTableName).concat(" ").concat(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).concat(" ").
                concat(" Where (Logdate >= ? And Logdate <= ?) ").concat(strSqlFilter).
                concat(nTopTypeId > 0 ? " Order By Logdate " + strAscOrDesc + " " : " ").
                concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("LIMIT " + this.GetTopIdValue(nTopTypeId)) : "").
                concat(" ) ").concat(this.GetSqlReplacementNamesForFunction("AS")).concat(" DeviceLogs ").
                concat(nTopTypeId > 0 ? " ".concat(this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId))) : "");
            }
        }else if(nMonths == 0){
            // Same-month range: a single monthly table named from the from date's month, with bind
            // indexes fixed at 1 to 3.
            String strTableName = GetTableName(oCalendar_From);
            boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);
            
            if(bIsLogTablePresent){
                paramCollection.Add(new EsslDbParameter(1, new java.sql.Timestamp(EsslDataFormat.GetDateTime((strFromDate + " 00:00:00"),
                        EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime((strToDate + " 23:59:59"),
                        EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));                

                if (bFilterByLastLogDate) {
                    paramCollection.Add(new EsslDbParameter(3, new java.sql.Timestamp(oLastLogDate.getTime()), java.sql.Types.TIMESTAMP));
                }

                sqlCommand = " Select * From  (  Select ".concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("TOP " + this.GetTopIdValue(nTopTypeId)) : "").
                        concat(" DeviceLogId, ").concat(this.GetSqlReplacementNamesForFunctionForDateTime("DownloadDate")).concat(" As DownloadDate, ").
                        concat(" DeviceId, UserId, ").concat(this.GetSqlReplacementNamesForFunctionForDateTime("LogDate")).concat(" As LogDate, ").
                        concat(" LogDate As LogDateForImage, ").
                        concat(" Direction, AttDirection, C1, C2, C3, C4, C5, C6, C7, WorkCode ").
                        concat(" From ").concat(strTableName).concat(" ").concat(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).concat(" ").
                        concat(" Where (Logdate >= ? And Logdate <= ?) ").concat(strSqlFilter).
                        concat(nTopTypeId > 0 ? " Order By Logdate " + strAscOrDesc + " " : " ").
                        concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("LIMIT " + this.GetTopIdValue(nTopTypeId)) : "").
                        concat(" ) ").concat(this.GetSqlReplacementNamesForFunction("AS")).concat(" DeviceLogs ").
                        concat(nTopTypeId > 0 ? " ".concat(this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId))) : "");
            }

        } else {
            int nYear_From = oCalendar_From.get(Calendar.YEAR);
            int nMonth_From = oCalendar_From.get(Calendar.MONTH) + 1;

            boolean bSQLCreated = false;
            // The index keeps counting across branches. For example, two existing tables with the
            // last-date filter bind 1 to 3 for the first and 4 to 6 for the second.
            int nParamIndex = 1;

            // One monthly log table per month in the range, joined with Union All
            for (int nMonthIndex = 0; nMonthIndex <= nMonths; nMonthIndex++) {
                String strTableName = "";
                if (nMonthIndex == 0) {
                    strTableName = GetTableName(oCalendar_From);
                } else if (nMonthIndex > 0) {
                    // Advances oCalendar_From one month per pass until it reaches the to month,
                    // then stops moving. For example, from month 11 to month 2 of the next year,
                    // the passes name months 11, 12, 1 and 2. This changes the local calendar, so
                    // it is no longer the range start after the loop.
                    if ((oCalendar_From.get(Calendar.YEAR)) != (oCalendar_To.get(Calendar.YEAR))
                            || ((oCalendar_From.get(Calendar.MONTH) + 1) != (oCalendar_To.get(Calendar.MONTH) + 1))) {
                        oCalendar_From.add(Calendar.MONTH, 1);
                    }
                    strTableName = GetTableName(oCalendar_From);
                }

                // A month whose table is missing is skipped with no parameters, so gaps in the
                // monthly tables do not break the parameter numbering.
                boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);

                if (bIsLogTablePresent) {
                    paramCollection.Add(new EsslDbParameter(nParamIndex++, new java.sql.Timestamp(EsslDataFormat.GetDateTime((strFromDate + " 00:00:00"),
                            EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                    paramCollection.Add(new EsslDbParameter(nParamIndex++, new java.sql.Timestamp(EsslDataFormat.GetDateTime((strToDate + " 23:59:59"),
                            EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
                    if (bFilterByLastLogDate) {
                        paramCollection.Add(new EsslDbParameter(nParamIndex++, new java.sql.Timestamp(oLastLogDate.getTime()), java.sql.Types.TIMESTAMP));
                    }
                    // Union All goes only between branches, never before the first table that
                    // exists.
                    if (!bSQLCreated) {
                        sqlCommand = "";
                    } else {
                        sqlCommand = sqlCommand + " Union All ";
                    }

                    bSQLCreated = true;
                    // Each monthly branch applies its own row cap, so the union can hold up to the
                    // cap per month. The outer query in SetDeviceLogsList then caps the combined
                    // set again.
                    sqlCommand
                            = sqlCommand
                            + " Select * From  (  Select ".concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("TOP " + this.GetTopIdValue(nTopTypeId)) : "").
                            concat(" DeviceLogId, ").concat(this.GetSqlReplacementNamesForFunctionForDateTime("DownloadDate")).concat(" As DownloadDate, ").
                            concat(" DeviceId, UserId, ").concat(this.GetSqlReplacementNamesForFunctionForDateTime("LogDate")).concat(" As LogDate, ").
                            concat(" LogDate As LogDateForImage, ").
                            concat(" Direction, AttDirection, C1, C2, C3, C4, C5, C6, C7, WorkCode ").
                            concat(" From ").concat(strTableName).concat(" ").concat(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).concat(" ").
                            concat(" Where (Logdate >= ? And Logdate <= ?) ").
                            concat(strSqlFilter).
                            concat(" ").concat(nTopTypeId > 0 ? " Order By Logdate " + strAscOrDesc + " " : " ").
                            concat(nTopTypeId > 0 ? this.GetSqlReplacementNamesForFunction("LIMIT " + this.GetTopIdValue(nTopTypeId)) : "").
                            concat(" ) ").concat(this.GetSqlReplacementNamesForFunction("AS")).concat(" DeviceLogsInfo ").
                            concat(nTopTypeId > 0 ? " ".concat(this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId))) : "");
                }
            }
        }

        return sqlCommand;
    }

    /**
     * Builds the monthly table name from the calendar's month and year. Calendar.MONTH counts from
     * zero, hence the +1, and the month is not zero-padded.
     */
    private String GetTableName(Calendar oCalendar) {

        int nYear_From = oCalendar.get(Calendar.YEAR);
        int nMonth_From = oCalendar.get(Calendar.MONTH) + 1;
        int nDay_From = oCalendar.get(Calendar.DAY_OF_MONTH);

        // Example: the third month of year Y gives "3_Y", and the next line makes it
        // "DeviceLogs_3_Y".
        String strTableName = nMonth_From + "_" + nYear_From;

        strTableName = "DeviceLogs_" + strTableName;

        return strTableName;
    }
}
