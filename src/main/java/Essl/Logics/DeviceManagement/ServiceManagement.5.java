package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceSession;
import Essl.Logics.Data.Master.ProcessDeviceStampInfo;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Iterator;
import java.util.Queue;

public class ServiceManagement extends EPushServerBL
{
	/**
	 * This function will process files parsing
	 * @param arrProcessDeviceStampInfo
	 * @param oErrorObj
	 * @return
	 */
	public boolean ProcessDeviceTransactionStampForFiles(ProcessDeviceStampInfo[] arrProcessDeviceStampInfo, EsslErrorObj oErrorObj)
	{
		// Success is judged only by the error object: any non-empty message left by the monthwise
		// log insert makes this return false.
		boolean bValid = false;
		
		// The whole array is handed over in one call, so a failure is reported for the batch as a
		// whole, not per entry.
		AddDeviceLogsForWebMonthwise(arrProcessDeviceStampInfo, oErrorObj);
		if (!oErrorObj.GetMessage().equals(""))
			bValid = false;
		else
			bValid = true;
		
		return bValid;
	}
	/**
	 * This function will process the given device data
	 * @param oProcessDeviceStampInfo
	 * @param oErrorObj
	 * @return
	 */
	public boolean ProcessDeviceTransactionStamp(ProcessDeviceStampInfo oProcessDeviceStampInfo, EsslErrorObj oErrorObj)
	{
		// Same rule as the array version: true only when the error object's message is empty after
		// the insert.
		boolean bValid = false;
		
		// A single stamp is wrapped in a one-element array so both entry points share the same
		// monthwise insert path.
		AddDeviceLogsForWebMonthwise(new ProcessDeviceStampInfo[] {oProcessDeviceStampInfo}, oErrorObj);
		if (!oErrorObj.GetMessage().equals(""))
			bValid = false;
		else
			bValid = true;
		
		return bValid;
	}
	/**
	 * This function will give device info of particular device serial number
	 * @param strSerialNumber
	 * @param oError
	 * @return
	 */
	public Device GetDeviceInfoBySerialNumber(String strSerialNumber, EsslErrorObj oError)
	{
		// Returns null when no device has this serial number or when the lookup fails; callers
		// must check for null.
		Device oDevice = null;
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		
		try {
			// This overload owns the connection, while the overload it calls only borrows it and
			// never closes it.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			// The read is done at read-uncommitted level, matching the NOLOCK hint, so it does not
			// wait on writers holding row locks.
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			
			oDevice = GetDeviceInfoBySerialNumber(oConnection, strSerialNumber, oError);
			
			// Autocommit and the repeatable-read level are put back before the connection is
			// closed in the finally block.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>SQLException>>",
				oException);
			
			// Rollback and the error text go through the shared helper; the returned device is
			// still null here.
			ConnectionRollBack(oException, oConnection, oError);
			
			return oDevice;
		}
		finally {
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return oDevice;
	}
	/**
	 * This function will give device info of particular device serial number
	 * @param oConnection
	 * @param strSerialNumber
	 * @param oError
	 * @return
	 */
	public Device GetDeviceInfoBySerialNumber(Connection oConnection, String strSerialNumber, EsslErrorObj oError)
	{
		// The caller supplies and keeps ownership of the connection; only the statement and result
		// set are closed here.
		Device oDevice = null;
		EsslDbHelper oDbHelper = GetDbHelper();
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			// The serial number is bound as an NVARCHAR parameter rather than concatenated into
			// the SQL text.
			paramCollection.Add(new EsslDbParameter(1, strSerialNumber, GetSqlNStringParamCollection(Types.NVARCHAR)));
			
			// The replacement helpers adapt the function names, the NOLOCK hint and the single-row
			// limit to the configured database. The ISNULL wrappers give a missing C6 the value ''
			// and missing C7, TransactionStamp and OpStamp the value '0', so callers always see a
			// string.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " 
							+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate")  +" As LastLogDownloadDate, "
							+  " C1, C2, C3, C4, C5, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') As C6, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'0') As C7, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(TransactionStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As TransactionStamp, "
							+ GetSqlReplacementNamesForFunctionToDateTime("LastPing") + " As LastPing, " 
							+ " DeviceType, " + GetSqlReplacementNamesForFunction("ISNULL") + "(OpStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As OpStamp, "
							+ " DownLoadType, Timezone, DeviceLocation, TimeOut, " + GetSqlReplacementNamesForFunction("GETDATE()") +" As CreatedDate "
						+ " From Devices "
						+ " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
						+ " Where SerialNumber = ? " 
						+ GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// The SELECT goes through the update-with-result-set helper; a null result set leaves
			// the device null.
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
			if (oResultSet != null)
			{
				// The cursor is rewound first, so the first row is read even if the helper has
				// already moved it.
				oResultSet.beforeFirst();
				// Only the first matching row is used, even where the limit clause yields nothing
				// for the database in use.
				if (oResultSet.next())
				{
					oDevice = new Device();
					
					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));
					oDevice.SetSerialNumber(GetSqlNString(oResultSet, "SerialNumber"));
					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));
					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));
					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));
					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));
					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));
					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));
					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));
					// The date columns are converted to java.sql.Date from their timestamps.
					// CreatedDate is the database's current time, not a stored column.
					oDevice.SetLastLogDate(new java.sql.Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));
					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));
					oDevice.SetLastPingDate(new java.sql.Date(oResultSet.getTimestamp("LastPing").getTime()));
					oDevice.SetCreatedDate(new java.sql.Date(oResultSet.getTimestamp("CreatedDate").getTime()));
					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));
					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));
					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));
					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));
					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));
					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));
					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));
					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));
			        
					// Direction is normalised: "in" and "out" in any case become lower case,
					// "inout" keeps its trimmed original text, and "altinout" or any other value
					// becomes "".
					String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
			        String strDirection = "";
			        if (strDeviceDirection.equalsIgnoreCase("in"))
			        	strDirection = "in";
			        else if(strDeviceDirection.equalsIgnoreCase("out"))
			        	strDirection = "out";
			        else if(strDeviceDirection.equalsIgnoreCase("altinout"))
			        	strDirection = "";
			        else if(strDeviceDirection.equalsIgnoreCase("inout"))
			        	strDirection = strDeviceDirection;
			        
			        oDevice.SetDeviceDirection(strDirection);
				}
			}
		}
		catch (Exception oException) {
			// Errors are only logged here and are not written to the error object, so a failure
			// looks the same to the caller as an unknown serial number.
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>GetDeviceInfoBySerialNumber>>oException>>"+sqlCommand,
				oException);
			return oDevice;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		return oDevice;
	}
	/**
	 * This function loads the stored stamps and time zone of the session's device
	 * @param oDeviceSession
	 * @param oError
	 * @return
	 */
	public boolean SetDeviceTransactionInfoBySerialNumber(DeviceSession oDeviceSession, EsslErrorObj oError)
	{
		// Fills the session's device id, stamps, time zone and photo stamp (read from C7) from the
		// Devices row.
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(1, oDeviceSession.GetSerialNumber(), GetSqlNStringParamCollection(Types.NVARCHAR)));

			sqlCommand = " Select DeviceId, "
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'0') As C7, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(TransactionStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As TransactionStamp, "
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(OpStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As OpStamp, "
							+ " Timezone "
						+ " From Devices "
						+ " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
						+ " Where SerialNumber = ? " 
						+ GetSqlReplacementNamesForFunction(" AND ROWNUM <= 1 ") + GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
			if (oResultSet != null)
			{
				oResultSet.beforeFirst();
				// The loop visits at most one row because of the single-row limit. When no row
				// matches, the session keeps its previous values.
				while (oResultSet.next()) {
					oDeviceSession.SetDeviceId(oResultSet.getInt("DeviceId"));
					oDeviceSession.SetStamp(GetSqlNString(oResultSet, "TransactionStamp"));
					oDeviceSession.SetOpStamp(GetSqlNString(oResultSet, "OpStamp"));
					oDeviceSession.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));
					oDeviceSession.SetPhotoStamp(GetSqlNString(oResultSet, "C7"));
				}
			}
		
			// True means the query ran, not that a device was found.
			bValid = true;
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>SetDeviceTransactionInfoBySerialNumber>>oException>>"+sqlCommand,
				oException);
			// On failure the connection is closed without a rollback, since this transaction only
			// read data.
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * This function adds all device info to the list
	 * @param oDeviceLinkedList
	 * @param oError
	 * @return
	 */
	public boolean SetAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError)
	{
		// The queue is emptied before loading, so after a successful call it holds exactly the
		// devices in the table.
		boolean bValid = false;
		
		if (oDeviceLinkedList != null)
			oDeviceLinkedList.clear();
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;;
		ResultSet oResultSet = null;
		
		String sqlCommand = "";
		try {
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

			// The column list and null defaults are the same as in the single-device lookup, so
			// both paths build Device objects alike.
			sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " 
							+ GetSqlReplacementNamesForFunctionToDateTime("LastLogDownloadDate") +" As LastLogDownloadDate, "
							+ " C1, C2, C3, C4, C5, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') As C6, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'0') As C7, " 
							+ GetSqlReplacementNamesForFunction("ISNULL") + "(TransactionStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As TransactionStamp, "
							+ GetSqlReplacementNamesForFunctionToDateTime("LastPing") + " As LastPing, "
							+ " DeviceType, " + GetSqlReplacementNamesForFunction("ISNULL") + "(OpStamp, " + GetSqlReplacementNamesForFunction("N") + "'0') As OpStamp, "
							+ " DownLoadType, Timezone, DeviceLocation, TimeOut, " + GetSqlReplacementNamesForFunction("GETDATE()") +" As CreatedDate "
						+ " From Devices "
						+ " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
						+ " Order By DeviceId ";

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
			if (oResultSet != null)
			{
				oResultSet.beforeFirst();
				while (oResultSet.next()) {					
					Device oDevice = new Device(GetSqlNString(oResultSet, "SerialNumber"));
					
					oDevice.SetDeviceId(oResultSet.getInt("DeviceId"));
					oDevice.SetDeviceFName(GetSqlNString(oResultSet, "DeviceFName"));
					oDevice.SetDeviceSName(GetSqlNString(oResultSet, "DeviceSName"));
					oDevice.SetConnectionType(GetSqlNString(oResultSet, "ConnectionType"));
					oDevice.SetIpAddress(GetSqlNString(oResultSet, "IpAddress"));
					oDevice.SetBaudRate(GetSqlNString(oResultSet, "BaudRate"));
					oDevice.SetComPort(GetSqlNString(oResultSet, "ComPort"));
					oDevice.SetComKey(GetSqlNString(oResultSet, "CommKey"));
					oDevice.SetLastLogDate(new java.sql.Date(oResultSet.getTimestamp("LastLogDownloadDate").getTime()));
					oDevice.SetTransactionStamp(GetSqlNString(oResultSet, "TransactionStamp"));
					oDevice.SetLastPingDate(new java.sql.Date(oResultSet.getTimestamp("LastPing").getTime()));
					oDevice.SetCreatedDate(new java.sql.Date(oResultSet.getTimestamp("CreatedDate").getTime()));
					oDevice.SetDeviceType(GetSqlNString(oResultSet, "DeviceType"));
					oDevice.SetOPStamp(GetSqlNString(oResultSet, "OpStamp"));
					oDevice.SetDownLoadType(oResultSet.getInt("DownLoadType"));
					oDevice.SetDeviceLocation(GetSqlNString(oResultSet, "DeviceLocation"));
					oDevice.SetTimeZone(GetSqlNString(oResultSet, "Timezone"));
					oDevice.SetTimeOut(GetSqlNString(oResultSet, "TimeOut"));
					oDevice.SetC6(GetSqlNString(oResultSet, "C6"));
					oDevice.SetC7(GetSqlNString(oResultSet, "C7"));
			        
			        String strDeviceDirection = GetSqlNString(oResultSet, "DeviceDirection").trim();
			        String strDirection = "";
			        if (strDeviceDirection.equalsIgnoreCase("in"))
			        	strDirection = "in";
			        else if(strDeviceDirection.equalsIgnoreCase("out"))
			        	strDirection = "out";
			        else if(strDeviceDirection.equalsIgnoreCase("altinout"))
			        	strDirection = "";
			        else if(strDeviceDirection.equalsIgnoreCase("inout"))
			        	strDirection = strDeviceDirection;
			        
			        oDevice.SetDeviceDirection(strDirection);
				    // A device is skipped if the queue already holds an equal one, where equality
				    // is decided by Device.
				    if(!oDeviceLinkedList.contains(oDevice))
				    	oDeviceLinkedList.add(oDevice);
				}
			}
			bValid = true;
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>SetAllDeviceInfo>>oException>>"+sqlCommand,
				oException);
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}
	/**
	 * This function will save the last ping and last log download dates of all listed devices
	 * @param oDeviceLinkedList
	 * @param oError
	 * @return
	 */
	public boolean ProcessAllDeviceInfo(Queue<Device> oDeviceLinkedList, EsslErrorObj oError)
	{
		// Writes LastPing and LastLogDownloadDate back for every queued device in one transaction,
		// so either all rows update or, on error, all are rolled back.
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		try
		{
			String sqlCommand =   " Update Devices "
									  + " Set LastPing = ? , "
									  + " LastLogDownloadDate = ? "
									  + " Where DeviceId = ? ";
			
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			Iterator<Device> oIterator = oDeviceLinkedList.iterator();
			int nBatchUpdateCounter = 0;

			while (oIterator.hasNext()) {
				Device oDevice = (Device)oIterator.next();
				// Both dates must be non-null on every device, since their times are read
				// directly.
				oPreparedStatement.setTimestamp(1, new java.sql.Timestamp(oDevice.GetLastPingDate().getTime()));
				oPreparedStatement.setTimestamp(2, new java.sql.Timestamp(oDevice.GetLastLogDate().getTime()));
				oPreparedStatement.setInt(3, oDevice.GetDeviceId());
				oPreparedStatement.addBatch();
				
				// The counter is checked before it is incremented, so the first flush sends 11
				// rows and each later flush sends 10. For example, 25 devices are sent as 11, 10
				// and then 4 in the final call.
				if (nBatchUpdateCounter == 10) {
					if (oPreparedStatement != null) {
						oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
						// The batch is cleared after each flush so the same rows are not sent
						// again with the final call.
						oPreparedStatement.clearBatch();
					}
					nBatchUpdateCounter = 0;
				}
				++nBatchUpdateCounter;
			}
			
			// The remaining rows are executed even when the count is zero, and only then is the
			// commit made.
			if (oPreparedStatement != null)
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
			bValid = true;
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>ProcessAllDeviceInfo>>SQLException>>",
				oException);
			
			ConnectionRollBack(oException, oConnection, oError);
			
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

	/**
	 * This function will update device validation info
	 * @param strC6
	 * @param lDeviceId
	 * @param oError
	 * @return
	 */
	public boolean UpdateDeviceValidInfo(String strC6, long lDeviceId, EsslErrorObj oError)
	{
		boolean bValid = false;
		
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		
		try
		{
			// Changes only C6 for one device id. An id that matches no row still commits and
			// returns true.
			String sqlCommand =   " Update Devices "
									  + " Set C6 = ? "
									  + " Where DeviceId = ?";
			
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(1, strC6, GetSqlNStringParamCollection(Types.NVARCHAR)));
			// The id is bound as BIGINT because the parameter is a long.
			paramCollection.Add(new EsslDbParameter(2, lDeviceId, Types.BIGINT));

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			ExecutePreparedUpdate(oPreparedStatement,paramCollection);

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
			bValid = true;
		}
		catch (Exception oException) {
			EsslLogger.WriteLog(
				"Essl.ServiceManagment>>UpdateDeviceValidInfo>>SQLException>>",
				oException);
			
			// On failure the update is rolled back through the shared helper, which also records
			// the error.
			ConnectionRollBack(oException, oConnection, oError);
			
			return bValid;
		}
		finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
		return bValid;
	}

}
