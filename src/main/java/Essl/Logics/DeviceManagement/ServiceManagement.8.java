package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.Employee;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class ServiceManagement extends EPushServerBL {

/****************************************************************************
Function:           AddDeviceLogsForWebMonthwise(ProcessDeviceStampInfo[])
Description:        This function is used to add Device Logs 
****************************************************************************/
	public void AddDeviceLogsForWebMonthwise(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, 
			EsslErrorObj oErrorObj) {
		EsslDbHelper oDbHelper = GetDbHelper();
		DeviceLogs oDeviceLogs = null;
		String strFileName = "";
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		PreparedStatement oPreparedStatement_Log = null;

		try {
			HashSet<DeviceLogs> oHashSet = new HashSet<DeviceLogs>();
			int nCurMonth = 0;
			int nCurYear = 0;
			
			String strAttState = "";
			String strVerifyMode = "";
			String strPunchDirection = "";
			String strTableName = "";		    				
			String strDeviceEmpCode = "";
			String sqlCommand_Log = "";

			Device oDevice = null;
			oConnection = oDbHelper.GetSQLConnection();

			// All inserts from every stamp share one transaction. They are committed together at
			// the end or rolled back together on any exception.
			oConnection.setAutoCommit(false);
			
			for (int nIndex = 0; nIndex < arrProcessDeviceStampInfo.length; nIndex++) {
				ProcessDeviceStampInfo oProcessDeviceStampInfo = arrProcessDeviceStampInfo[nIndex];
				oProcessDeviceStampInfo.SetProcessed(false);
				strFileName = oProcessDeviceStampInfo.GetFileName();

				// The device is looked up again only when the serial number changes between
				// consecutive stamps. Input grouped by device therefore needs fewer queries.
				if (oDevice == null || !oDevice.GetSerialNumber().equalsIgnoreCase(oProcessDeviceStampInfo.GetDeviceSerialNumber())) {
					oDevice = GetDeviceInfoBySerialNumber(oConnection, 
							oProcessDeviceStampInfo.GetDeviceSerialNumber(), 
							oProcessDeviceStampInfo.GetError());
				}
				if (oDevice != null ) {
				 // Stamps whose device is unknown or has no positive id stay marked as not
				 // processed, and none of their lines are inserted.
				 if (oDevice.GetDeviceId() > 0) {
					String strDeviceDirection = oDevice.GetDeviceDirection();
					oProcessDeviceStampInfo.SetDeviceId(oDevice.GetDeviceId());
					StringTokenizer arrLogData = oProcessDeviceStampInfo.GetLogData();
					while (arrLogData.hasMoreTokens()) {
						String strNextToken = arrLogData.nextElement().toString();
						 if (strNextToken != null) {
					    	strNextToken = strNextToken.replaceAll("\t","\t").trim(); 
					    } else {
					    	strNextToken = "";
					    }
		
						Pattern oPattern1= Pattern.compile("\t");
						String[] arrField = oPattern1.split(strNextToken, 0);

						// Each line is tab-separated: employee code, date-time, direction, verify
						// mode, then the optional work code, longitude and latitude. The first
						// four fields are indexed without a length check, so a shorter line throws
						// and rolls back the whole call.
						if (arrField != null && arrField.length > 0) {
							String strDEmpCode = arrField[0].trim();
							String strDDateTime = arrField[1].trim();
							String strDDirection = arrField[2].trim();
							String strDVMode = arrField[3].trim();
					    	String strDWMode = arrField.length > 4 ? arrField[4] != null ? arrField[4].trim() : "0" : "0";
					    	// Latitude is read from field 6 and longitude from field 5. A missing
					    	// field defaults to "0".
					    	String strLatitude = arrField.length > 6 ? arrField[6] != null ? arrField[6].trim() : "0" : "0";
					    	String strLongitude = arrField.length > 5 ? arrField[5] != null ? arrField[5].trim() : "0" : "0";
					    	
							oDeviceLogs = new DeviceLogs();
							oDeviceLogs.SetDeviceId(oProcessDeviceStampInfo.GetDeviceId());
							oDeviceLogs.SetDeviceDirection("altinout");
							oDeviceLogs.SetDeviceEmpCode(strDEmpCode.replaceAll("\n", ""));
							DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
							String strLogDateInString = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
							oDeviceLogs.SetLogDateInString(strLogDateInString);
							strPunchDirection = strDDirection;
							oDeviceLogs.SetPunchDirectionId( EsslDataFormat.GetInteger(strPunchDirection));
							// A punch direction of "0" is stored as "in", and any other value is
							// stored as "out".
							if (strPunchDirection.equals("0"))
								oDeviceLogs.SetDeviceDirection("in"); 
							else 
								oDeviceLogs.SetDeviceDirection("out");

							strAttState="";
							strVerifyMode="";
							try {
								strAttState = strDDirection;
							} catch (Exception oException) {
								strAttState="";
							}
							try {
								strVerifyMode = strDVMode;
							} catch (Exception oException) {
								strVerifyMode="";
							}
							try {
								oDeviceLogs.SetWorkCode(strDWMode);
							} catch (Exception oException) {
								oDeviceLogs.SetWorkCode("0");
							}
							String strDownloadDate = oDateFormat.format(new java.sql.Date(EsslDataFormat.GetCurrentDateTime().getTime()));
							oDeviceLogs.SetDownloadDate(strDownloadDate);

							// A fixed device direction is written as is. Only an "inout" device
							// takes its direction from each punch.
							String strDirection = strDeviceDirection;
							if (strDeviceDirection.equalsIgnoreCase("inout"))
								strDirection = oDeviceLogs.GetDeviceDirection();
								
							Date oDate = EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL);

							Calendar oCalendar = Calendar.getInstance();
							oCalendar.setTime(oDate);

                                                        // Logs are stored in one table per month (DeviceLogs_<month>_<year>);
                                                        // switch the insert statement whenever the month changes
                                                        int nMonth = 0;
                                                        int nYear = 0;
                                                        // The table name is derived from the log's own date,
                                                        // not the download date. Example: a punch on 2 March
                                                        // 2024 goes to DeviceLogs_3_2024, because
                                                        // Calendar.MONTH is zero-based and needs the +1.
                                                        if (nCurMonth != oCalendar.get(Calendar.MONTH) + 1 || 	nCurYear != oCalendar.get(Calendar.YEAR)) {
                                                                nMonth = oCalendar.get(Calendar.MONTH) + 1;
                                                                nYear = oCalendar.get(Calendar.YEAR);
                                                                String strRTableName = nMonth + "_" + nYear;
                                                                strRTableName = "DeviceLogs_"+ strRTableName;
                                                                // An empty table name means no statement has been
                                                                // prepared yet, so the first month only prepares a
                                                                // statement and has no earlier batch to flush.
                                                                if (!strTableName.equals("")) {
                                                                        if (!strTableName.equals(strRTableName)) {
                                                                                oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
                                                                             strTableName =strRTableName;
                                                                                // Once the month or year of a log differs from the
                                                                                // previous one, the rows batched so far are executed
                                                                                // against the old table before the statement is
                                                                                // replaced, so no row lands in the wrong month
                                                                                // table. The earlier statement object is replaced
                                                                                // without being closed here.
                                                                                sqlCommand_Log =" Insert into " + strTableName + " " +
                                                                                                " ( " +
                                                                                                " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                                                                " ) " +
                                                                                                " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                                                                oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,sqlCommand_Log);
                                                                                oPreparedStatement_Log.clearBatch();
                                                                        }
                                                                } 
                                                                else {
                                                                    strTableName =strRTableName;
                                                                    sqlCommand_Log =" Insert into " + strTableName + " " +
                                                                                    " ( " +
                                                                                    " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                                                                                    " ) " +
                                                                                    " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                                                                    oPreparedStatement_Log = oDbHelper.GetPreparedStatement(oConnection,sqlCommand_Log);
                                                                    oPreparedStatement_Log.clearBatch();
                                                                }
                                                                try {
                                                                        // A failure to check for or create the month table
                                                                        // is only logged, and processing goes on. The
                                                                        // batched inserts for that table then fail at
                                                                        // execution, which rolls back the whole transaction.
                                                                        if (!CheckDeviceLogTableExits(oConnection, strTableName))
                                                                                if (!CreateDeviceLogTable(strTableName, oProcessDeviceStampInfo.GetError()))
                                                                                        throw new Exception("Database Table Could Not Be Created");
                                                                } 
                                                                catch (Exception oException) {
                                                                        EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise>>Table Creation>>"+oException.getLocalizedMessage());
                                                                }
                                                        }

                                                        nCurMonth = oCalendar.get(Calendar.MONTH) + 1;
                                                        nCurYear = oCalendar.get(Calendar.YEAR);

                                                        // Duplicates are skipped in two ways. Rows already
                                                        // stored are found by user and log time in the month
                                                        // table, and rows earlier in this same call are
                                                        // found through the in-memory set. The database
                                                        // check runs on its own connection, so it cannot see
                                                        // rows still waiting in this batch.
                                                        if (!IsDeviceLogPresent(oDeviceLogs, strTableName, oErrorObj) 
                                                                        && !oHashSet.contains(oDeviceLogs)) {
                                                                oPreparedStatement_Log.setInt(1, oDeviceLogs.GetDeviceId());
                                                                oPreparedStatement_Log.setTimestamp(2, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                                                SetSqlNString(oPreparedStatement_Log, 3, oDeviceLogs.GetDeviceEmpCode());
                                                                SetSqlNString(oPreparedStatement_Log, 4, strDirection);
                                                                oPreparedStatement_Log.setTimestamp(5, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetDownloadDate(), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
                                                                SetSqlNString(oPreparedStatement_Log, 6, oDeviceLogs.GetWorkCode());
                                                                SetSqlNString(oPreparedStatement_Log, 7, oDeviceLogs.GetDeviceDirection());
                                                                SetSqlNString(oPreparedStatement_Log, 8, strAttState);
                                                                SetSqlNString(oPreparedStatement_Log, 9, strVerifyMode);
                                                                SetSqlNString(oPreparedStatement_Log, 10, strLatitude);
                                                                SetSqlNString(oPreparedStatement_Log, 11, strLongitude);

                                                                oPreparedStatement_Log.addBatch();

                                                        // Every parsed log is remembered, including ones
                                                        // already present in the table, so a repeat later in
                                                        // the input is also skipped.
                                                        oHashSet.add(oDeviceLogs);
							}
							boolean bCheckEmployeeCreation = false;
							String strRDeviceEmpCode = oDeviceLogs.GetDeviceEmpCode();
							// The employee lookup or creation runs only when the employee code
							// changes from the previous log line. Consecutive punches by the same
							// code reach the database only once.
							if (strDeviceEmpCode.equals("")) {
								strDeviceEmpCode = strRDeviceEmpCode;
								bCheckEmployeeCreation = true;
							} else if(!strDeviceEmpCode.equals(strRDeviceEmpCode)) {
								strDeviceEmpCode = strRDeviceEmpCode;
								bCheckEmployeeCreation = true;
							}
							if (bCheckEmployeeCreation) {
								Employee oEmployee = new Employee();
						    	boolean bEmployeeCreated = CreateEmployee(oConnection, oDeviceLogs, oEmployee, oProcessDeviceStampInfo.GetError());
						    	if(!bEmployeeCreated) {
										// If the employee cannot be created, only the remaining
										// lines of the current stamp are skipped. The stamp is
										// still marked processed, and the outer loop moves on to
										// the next stamp.
										break;
						    	}
							}
						}					
				    }
					oProcessDeviceStampInfo.SetProcessed(true);
					}
				}
				// The element is written back to the same slot, so callers read each stamp's
				// processed flag and device id from the array they passed in.
				arrProcessDeviceStampInfo[nIndex] = oProcessDeviceStampInfo;
			}
			
			// This flushes the batch for the last month seen. The statement stays null when no
			// stamp had a valid device or log line.
			if(oPreparedStatement_Log != null) {
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement_Log);
			}
			oConnection.commit();
			oConnection.setAutoCommit(true);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.ServiceManagement>>AddDeviceLogsForWebMonthwise>>Out Error<<[" + strFileName + "]>>", oException);
			// The rollback runs before the message checks. An exception whose message is null
			// would throw again at the check below.
			ConnectionRollBack(oException, oConnection, oErrorObj);
			// Both primary key and unique constraint violations are reported with the same
			// "PRIMARY KEY" message, so callers can treat duplicate data as a single case.
			if(oException.getMessage().toUpperCase().contains("PRIMARY KEY")) {
				oErrorObj.SetMessage("PRIMARY KEY");
			} else if(oException.getMessage().toUpperCase().contains("UNIQUE CONSTRAINT")) {
				oErrorObj.SetMessage("PRIMARY KEY");
			} else {
				oErrorObj.SetMessage("AddDeviceLogsForWebMonthwise: "+oException.getMessage());
			}
		} finally {
    		ClosePreparedStatement(oPreparedStatement_Log, oErrorObj);
    		ClosePreparedStatement(oPreparedStatement, oErrorObj);
    		CloseConnection(oConnection, oErrorObj);
    		oDbHelper = null;
    	}
	}

	
/****************************************************************************
Function:           IsDeviceLogPresent(DeviceLogs, String, EsslErrorObj)
Description:        This function is used to check whether logs are already created or not
****************************************************************************/
	public boolean IsDeviceLogPresent(DeviceLogs oDeviceLogs, String strTableName, EsslErrorObj oError) {
		// This returns true only when a row with the same user id and log date exists in the given
		// table. The device id is not part of the match.
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	    	paramCollection.Add(new EsslDbParameter(1, oDeviceLogs.GetDeviceEmpCode(), GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(oDeviceLogs.GetLogDateInString(), EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));

	    	// Each dialect fragment goes through GetSqlReplacementNamesForFunction, so only the
	    	// row-limit and no-lock syntax that fits the database in use remains in the query.
	    	String sqlCommand = " Select "+GetSqlReplacementNamesForFunction("TOP 1")+" DeviceLogId "+
								" From "+strTableName+" "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+
								" Where UserId = ? And "+
								" LogDate = ? "+
								GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")+GetSqlReplacementNamesForFunction("LIMIT 1 ");

	    	oConnection = oDbHelper.GetSQLConnection();
	    	oConnection.setAutoCommit(false);
	    	// Uncommitted rows are read so the check also sees inserts still open in other
	    	// transactions. The isolation level is restored to repeatable read before the
	    	// connection is closed.
	    	SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
	    	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	    	oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null) {
				oResultSet.beforeFirst();
	            if (oResultSet.next()) {
	            	bValid = true;
				}
			}

	    	oConnection.commit();
	    	oConnection.setAutoCommit(true);
	    	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
	    			    			    	
		} catch(Exception oException) {
			// On any failure the method reports the log as not present, so the caller goes on and
			// inserts it.
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
    		ClosePreparedStatement(oPreparedStatement, oError);
    		CloseConnection(oConnection, oError);
    	}
		return bValid;
	}
	
/****************************************************************************
Function:           CreateEmployee(Connection, DeviceLogs, Employee, EsslErrorObj)
Description:        This function is used to create an employee
****************************************************************************/
	public boolean CreateEmployee(Connection oConnection, DeviceLogs oDeviceLogs, Employee oEmployee, EsslErrorObj oError) throws Exception {
		boolean bValid = false;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection01 = null;

		PreparedStatement oPreparedStatement = null;

		ResultSet oResultSet = null;
		
		try {
			// The employee is created on a separate connection with its own commit, so it is kept
			// even if the caller's log transaction later rolls back. The passed-in connection is
			// not used.
			oConnection01 = oDbHelper.GetSQLConnection();
			oConnection01.setAutoCommit(false);
			SetTransactionIsolation(oConnection01, Connection.TRANSACTION_READ_UNCOMMITTED);

			bValid = CreateEmployeeByCode(oConnection01, oDeviceLogs.GetDeviceEmpCode(), oEmployee, oError);

	    	oConnection01.commit();
	    	oConnection01.setAutoCommit(true);
	    	SetTransactionIsolation(oConnection01, Connection.TRANSACTION_REPEATABLE_READ);

		} catch(Exception oException) {
			bValid = false;
			ConnectionRollBack(oException, oConnection01, oError);
			// The error is rethrown after the rollback. In the caller this ends the batch and
			// rolls back all of its inserts.
			throw oException;
		} finally {
			CloseResultSet(oResultSet, oError);
    		ClosePreparedStatement(oPreparedStatement, oError);
    		CloseConnection(oConnection01, oError);
    		oDbHelper = null;
    	}
		return bValid;
	}
}
