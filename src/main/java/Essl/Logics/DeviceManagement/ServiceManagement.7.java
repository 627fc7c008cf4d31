package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.DeviceManagement.ClientInfo.ClientInfoBL;
import Essl.Logics.DeviceManagement.ClientInfo.MWS.MWSInfoBL;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;

public class ServiceManagement extends EPushServerBL {

    /**
     * Saves arrDeviceLogs into month tables named DeviceLogs_<month>_<year>, and optionally into
     * DeviceLogsInfo and a client table, skipping duplicates. Logs are expected in date order,
     * since a statement is only re-prepared when the month or year changes. Errors are logged and
     * rethrown. The statements are closed on every path.
     */
    private void AddDeviceLogsForWebMonthwiseFromDB(Connection oConnection,
            Queue<Device> oQueue_Device,
            LinkedList<DeviceLogs> arrMainDeviceLogs,
            LinkedList<DeviceLogs> arrDeviceLogs,
            String strLogImagePath,
            String strLogTempImagePath,
            EsslErrorObj oErrorObj)  throws Exception {

        //Execution Flow
        //1. For each log, save it in the table of its month (DeviceLogs_<month>_<year>)
        //2. Every 100 logs, execute the pending batches and commit the data
        //3. When the device employee code changes, make sure the employee exists
        //4. If the employee could not be created, stop saving logs
        EsslDbHelper oDbHelper = GetDbHelper();
        DeviceLogs oDeviceLogs = null;

        HashMap oHashMap_Emp = new HashMap();
        // A value of 1 in the configuration enables the extra copy into DeviceLogsInfo.
        boolean processDeviceLogAllInfo = (1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableValue()));
        // A value of 1 enables the client table copy, provided a ClientInfoBL exists for the
        // configured client id.
        boolean processClientTableInfo = (1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetPushToClientTableValue()));
        ClientInfoBL clientInfoBL = null;
        if(processClientTableInfo) {
            clientInfoBL = GetClientInfoBL(EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetClientId()));
        }
        // Client ids without an implementation give null, which silently turns the client table
        // copy off.
        if(clientInfoBL == null) {
            processClientTableInfo = false;
        }
        PreparedStatement oPreparedStatement_AllLog = null;
        PreparedStatement oPreparedStatement_Log = null;
        PreparedStatement oPreparedStatement_ClientTable = null;
        try {
            // Create the hashmap for checking the duplicates of device logs...
            HashMap oHashMap_DeviceLog = new HashMap();

            int nCurMonth = 0;
            int nCurYear = 0;
            String strRTableName = "";
            String strTableName = "";

            String strDeviceEmpCode = "";
            String sqlCommand_Log = "";
            String sqlCommand_AllLog = "";

            String strAllTableName = "DeviceLogsInfo";

            if(processDeviceLogAllInfo) {
                sqlCommand_AllLog = " Insert into " + strAllTableName + " " +
                        " ( " +
                        " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                        " ) " +
                        " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                oPreparedStatement_AllLog = oDbHelper.GetPreparedStatement(oConnection, sqlCommand_AllLog);
            }

            if(processClientTableInfo) {
                oPreparedStatement_ClientTable = oDbHelper.GetPreparedStatement(oConnection, clientInfoBL.GetInsertSQLCommand());
                // If the client insert SQL cannot be prepared, the client copy is disabled instead
                // of failing the whole save.
                if(oPreparedStatement_ClientTable == null) {
                    processClientTableInfo = false;
                }
            }

            ListIterator<DeviceLogs> oListIterator = arrDeviceLogs.listIterator();

            int nBatchUpdateCounter = 0;
            while(oListIterator.hasNext()) {
                oDeviceLogs = oListIterator.next();

                //Reuse the current month table while the log stays in the same month,
                //otherwise switch to the table of the log's month
                Date oDate = oDeviceLogs.GetLogDate();
                Calendar oCalendar = Calendar.getInstance();
                oCalendar.setTime(oDate);

                int nMonth = 0;
                int nYear = 0;

                // Calendar.MONTH is zero-based, so the +1 gives 1..12; a log with MONTH 2 goes to
                // table "DeviceLogs_3_<year>", with no zero padding. Since nCurMonth starts at 0,
                // the first log always enters this branch.
                if(nCurMonth != oCalendar.get(Calendar.MONTH) + 1
                        || nCurYear != oCalendar.get(Calendar.YEAR)) {
                    nMonth = oCalendar.get(Calendar.MONTH) + 1;
                    nYear = oCalendar.get(Calendar.YEAR);
                    strRTableName = nMonth + "_" + nYear;
                    strRTableName = "DeviceLogs_" + strRTableName;
                    // An empty strTableName means this is the first log, so there are no pending
                    // batches to flush yet.
                    if(!strTableName.equals("")) {
                        if(!strTableName.equals(strRTableName)) {

                            // When the single-table-only setting is non-zero, monthly statements
                            // are never prepared, so oPreparedStatement_Log stays null.
                            if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                                // Pending rows were bound to the previous month's statement, so
                                // they must be executed before that statement is replaced by the
                                // new table's statement.
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                            }
                            if(processDeviceLogAllInfo) {
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_AllLog);
                                oPreparedStatement_AllLog.clearBatch();
                            }
                            if(processClientTableInfo) {
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                                oPreparedStatement_ClientTable.clearBatch();
                            }

                            strTableName = strRTableName;

                            sqlCommand_Log = " Insert into " + strTableName + " " +
                                    " ( " +
                                    " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                    " ) " +
                                    " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                            if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                                oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,
                                                                                            sqlCommand_Log);
                                oPreparedStatement_Log.clearBatch();
                            }
                        }
                    }
                    else {
                        strTableName = strRTableName;
                        sqlCommand_Log = " Insert into " + strTableName + " " +
                                " ( " +
                                " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                " ) " +
                                " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                        if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                            oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,
                                                                                     sqlCommand_Log);
                            oPreparedStatement_Log.clearBatch();
                        }
                    }
                    // A failure to check or create the month table is only logged here; the loop
                    // carries on and inserts into that table name anyway.
                    try {
                        if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                            if(CheckDeviceLogTableExits(oConnection, strTableName) == false) {
                                if(false == CreateDeviceLogTable(strTableName, oErrorObj)) {
                                    throw new Exception("Database Table Could Not Be Created");
                                }
                            }
                        }
                    }
                    catch(Exception oException) {
                        EsslLogger.WriteLog("Essl.ServiceManagement"
                                + ">>AddDeviceLogsForWebMonthwiseFromDB>>Table Creation>>",
                                            oException);
                    }
                }

                nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                nCurYear = oCalendar.get(Calendar.YEAR);

                // A log is skipped if it is already in the month table, already queued in this
                // call (keyed by toString), or already in arrMainDeviceLogs. DeviceLogsInfo gets
                // its own presence check below.
                if((IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj)) == false) {
                    if(oHashMap_DeviceLog.containsKey(oDeviceLogs.toString()) == false) {
                        if(arrMainDeviceLogs.contains(oDeviceLogs) == false) {
                            if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                                SetPreparedStatement_ForDeviceLog(oPreparedStatement_Log, oDeviceLogs);
                            }
                            ProcessDevicePhotoStampImageForDeviceLog(oDeviceLogs, strLogImagePath, strLogTempImagePath);
                            if(processDeviceLogAllInfo) {
                                if((IsDeviceLogPresent(oDeviceLogs, strAllTableName, oErrorObj)) == false) {
                                    SetPreparedStatement_ForDeviceLog(oPreparedStatement_AllLog, oDeviceLogs);
                                }
                            }

                            if(processClientTableInfo) {
                                // The client table batch is executed after every single log, so
                                // rows for it never wait for the 100-log flush.
                                clientInfoBL.ProcessClientTableRequest(oConnection, oPreparedStatement_ClientTable, oDeviceLogs, oErrorObj);
                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                                oPreparedStatement_ClientTable.clearBatch();
                            }

                            oHashMap_DeviceLog.put(oDeviceLogs.toString(), oDeviceLogs);
                        }
                    }
                }

                boolean bCheckEmployeeCreation = false;
                String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
                // Employee creation is checked only when the employee code differs from the
                // previous log's code. Logs grouped by employee therefore trigger one check per
                // group.
                if(strDeviceEmpCode.equals("")) {
                    strDeviceEmpCode = strRDeviceEmpCode;
                    bCheckEmployeeCreation = true;
                }
                else {
                    if(strDeviceEmpCode.equals(strRDeviceEmpCode) == false) {
                        strDeviceEmpCode = strRDeviceEmpCode;
                        bCheckEmployeeCreation = true;
                    }
                }
                if(bCheckEmployeeCreation == true) {
                    //Check Employee Creation when the device employee code changes
                    Employee oEmployee = new Employee();
                    boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oErrorObj);
                    if(bEmployeeCreated == false) {
                        // Stopping here skips the rest of the logs, but batches already queued are
                        // still executed after the loop.
                        break;
                    }
                }
                // The counter is tested before it is incremented, so the first commit happens
                // after 101 logs and later ones every 100 logs (reset to 0, then ++ makes 1).
                if(nBatchUpdateCounter == 100) {
                    if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                        if(oPreparedStatement_Log != null) {
                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                            oPreparedStatement_Log.clearBatch();
                        }
                    }

                    if(processDeviceLogAllInfo) {
                        if(oPreparedStatement_AllLog != null) {
                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_AllLog);
                            oPreparedStatement_AllLog.clearBatch();
                        }
                    }

                    if(processClientTableInfo) {
                        if(oPreparedStatement_ClientTable != null) {
                            oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                            oPreparedStatement_ClientTable.clearBatch();
                        }
                    }

                    // This is the only commit in the method; the batches executed after the loop
                    // are left for the caller's connection to commit.
                    oConnection.commit();
                    nBatchUpdateCounter = 0;
                }

                nBatchUpdateCounter++;
            }

            // Flushes whatever is left from the last partial group of logs, including after an
            // early break.
            if(0 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue())) {
                if(oPreparedStatement_Log != null) {
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                }
            }

            if(processDeviceLogAllInfo) {
                if(oPreparedStatement_AllLog != null) {
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_AllLog);
                }
            }

            if(processClientTableInfo) {
                if(oPreparedStatement_ClientTable != null) {
                    oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_ClientTable);
                }
            }
        }
        catch(Exception oException) {
            EsslLogger.WriteLog("Essl.ServiceManagement"
                    + ">>AddDeviceLogsForWebMonthwiseFromDB>>Error>>", oException);
            // Rethrown after logging so the caller can react to the failed save.
            throw oException;
        }
        finally
        {
            if(null != oPreparedStatement_Log) {
                ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
            }

            if(processDeviceLogAllInfo) {
                ClosePreparedStatement(oPreparedStatement_AllLog, oErrorObj);
            }

            if(processClientTableInfo) {
                ClosePreparedStatement(oPreparedStatement_ClientTable, oErrorObj);
            }

            oDeviceLogs = null;
            oHashMap_Emp = null;
            oDbHelper = null;
        }
    }

    /**
     * Only ClientInfoBL.ClientId_MWS maps to an implementation; every other id returns null.
     */
    private ClientInfoBL GetClientInfoBL(int clientId) {
        ClientInfoBL clientInfoBL = null;
        if(clientId == ClientInfoBL.ClientId_MWS) {
            clientInfoBL = new MWSInfoBL(GetDBConnection());
        }
        return clientInfoBL;
    }

    /**
     * Binds one log to the 11 placeholders in the column order DeviceId, LogDate, UserId,
     * Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 and queues it with addBatch. Nothing
     * is executed until the caller flushes the batch.
     */
    private void SetPreparedStatement_ForDeviceLog(PreparedStatement preparedStatement,
                                                    DeviceLogs deviceLogs) throws Exception {
        preparedStatement.setInt(1, deviceLogs.GetDeviceId());
        preparedStatement.setTimestamp(2, new Timestamp(deviceLogs.GetLogDate().getTime()));
        SetSqlNString(preparedStatement, 3, deviceLogs.GetDeviceEmpCode());
        SetSqlNString(preparedStatement, 4, deviceLogs.GetDeviceDirection());
        // The download date is held as text and is parsed with DATE_FORMAT_FULL before it is
        // stored as a timestamp.
        preparedStatement.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(
            deviceLogs.GetDownloadDate(),
            EPushServerConstants.DATE_FORMAT_FULL).getTime()));
        SetSqlNString(preparedStatement, 6, deviceLogs.GetWorkCode());
        SetSqlNString(preparedStatement, 7, deviceLogs.GetC1());
        SetSqlNString(preparedStatement, 8, deviceLogs.GetC4());
        SetSqlNString(preparedStatement, 9, deviceLogs.GetC5());
        SetSqlNString(preparedStatement, 10, deviceLogs.GetC6());
        SetSqlNString(preparedStatement, 11, deviceLogs.GetC7());

        preparedStatement.addBatch();
    }

    /**
     * Ensures DeviceLogsInfo exists. A failure is only logged and is not thrown to the caller.
     */
    private void CreateDeviceLogsInfoTable(Connection oConnection, EsslErrorObj oErrorObj) throws Exception {
        String strTableName = "DeviceLogsInfo";
        try {
            if(CheckDeviceLogTableExits(oConnection, strTableName) == false) {
                if(false == CreateDeviceLogInfoTable(strTableName, oErrorObj)) {
                    throw new Exception("Database Table Could Not Be Created");
                }
            }
        }
        catch(Exception oException) {
            EsslLogger.WriteLog("Essl.ServiceManagement"
                    + ">>CreateDeviceLogsInfoTable>>Table Creation>>",
                                oException);
        }
    }
}
