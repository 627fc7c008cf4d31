/*
 * Handles two menu operations for remote fingerprint enrollment: the init operation fills the
 * employee and device selection lists, and the upload operation queues enrollment commands for
 * devices. The upload operation reads one delimited request string and takes each field from a
 * fixed position. It then loads the chosen employees and devices on a single connection inside one
 * transaction. For each device, employee and flagged biometric index it adds one pending
 * DeviceCommands row to a batch and commits once. The two private lookups build UNION ALL queries
 * with bound parameters and return row structures that the upload loop reads by index.
 */
package Essl.Logics.DeviceManagement.RemoteEmployeeEnrollment;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * @description This is a class where actual logics are written based on the operation selected; 
 * which inherits EPushServerBL class.
 */

public class RemoteEmployeeEnrollmentBL extends EPushServerBL {
	
	/**
	 * Tag names used both to read request lists and to name the lists returned to the caller.
	 */
	public final String XMLTAG_CRemoteEmployeeEnrollmentInit = "CRemoteEmployeeEnrollmentInit";
    public final String XMLTAG_CRemoteEmployeeEnrollmentUpload	= "CRemoteEmployeeEnrollmentUpload";
    public final String XMLTAG_SEmployeeList = "SEmployeeList";
    public final String XMLTAG_SDeviceFNameList = "SDeviceFNameList";
    
    /**
     * Field positions in the split request string; an upload string needs at least seven fields,
     * or the indexing below throws ArrayIndexOutOfBoundsException.
     */
    public final int CRemoteEmployeeEnrollmentInit_UserId = 0;
    public final int CRemoteEmployeeEnrollmentUpload_UserId = 0;
    public final int CRemoteEmployeeEnrollmentUpload_BioType = 1;
    public final int CRemoteEmployeeEnrollmentUpload_Retry = 2;
    public final int CRemoteEmployeeEnrollmentUpload_OverWrite = 3;
    public final int CRemoteEmployeeEnrollmentUpload_User = 4;
    public final int CRemoteEmployeeEnrollmentUpload_Device = 5;
    public final int CRemoteEmployeeEnrollmentUpload_BioIndexList = 6;
    
    @Override
    public void ProcessRequest() throws Exception 
    {
    	// Any other menu process id falls through and does nothing.
    	if(GetMenuProcessId() == ModuleDBProcessIds.MFI_REMOTEEMPLOYEEENROLLMENUI_InitModule)
    	{
    		List<Object> oList = GetListByTagName(XMLTAG_CRemoteEmployeeEnrollmentInit);

    		if(oList != null && oList.size() > 0)
    		{
    			// Only the first entry under the tag is read; any further entries are ignored.
    			String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

    			int nUserId = EsslDataFormat.GetInteger(arrProcessData[CRemoteEmployeeEnrollmentInit_UserId]);
    			
    			SetEmployeeFNameList(XMLTAG_SEmployeeList, "[Choose Employee]", -1, true);
    			SetDeviceList(XMLTAG_SDeviceFNameList, "[Choose Device]", -1);
    		}
    	}
    	else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_REMOTEEMPLOYEEENROLLMENUI_Upload)
    	{
    		RemoteEmployeeEnrollmentToDevices();
    	}
    }
    
    /**
     * Any failure inside the transaction is logged, reported through SetSErrorMessage and rolled
     * back, not thrown, so callers only see JSONException from outside that block.
     */
    public void RemoteEmployeeEnrollmentToDevices() throws JSONException		
	{
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		List<Object> oList = GetListByTagName(XMLTAG_CRemoteEmployeeEnrollmentUpload);
		
		if(oList != null && oList.size() > 0)
    	{
			String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

			int nUserId = EsslDataFormat.GetInteger(arrProcessData[CRemoteEmployeeEnrollmentUpload_UserId]);
			int nBioType = EsslDataFormat.GetInteger(arrProcessData[CRemoteEmployeeEnrollmentUpload_BioType]);
			int nRetry = EsslDataFormat.GetInteger(arrProcessData[CRemoteEmployeeEnrollmentUpload_Retry]);
			int nOverWrite = EsslDataFormat.GetInteger(arrProcessData[CRemoteEmployeeEnrollmentUpload_OverWrite]);
			
			String[] arrUsers = GetArrayFromLevel1(arrProcessData[CRemoteEmployeeEnrollmentUpload_User]);
			String[] arrDevices = GetArrayFromLevel1(arrProcessData[CRemoteEmployeeEnrollmentUpload_Device]);
			// Each position in this list is a flag, and the position itself becomes the finger
			// index sent to the device: flags 0,1,0,1 give commands for indexes 1 and 3 only.
			String[] arrBioIndex = GetArrayFromLevel1(arrProcessData[CRemoteEmployeeEnrollmentUpload_BioIndexList]);
			
			int nUsersLength = arrUsers.length;
			int nDevicesLength = arrDevices.length;
			
			Connection oConnection = null;
    		PreparedStatement oPreparedStatement = null;
    		ResultSet oResultSet = null;
    		
    		try
    		{
    			//Create Connection
    			oConnection = oDbHelper.GetSQLConnection();
    			// Auto-commit is off so every queued command is committed together or rolled back
    			// together.
    			oConnection.setAutoCommit(false);	//Transaction Begin
    			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
    			
    			// Null or empty id arrays come back as empty structures, so the loops below add
    			// nothing to the batch.
    			DS_EmployeeInfo oDS_EmployeeInfo = GetEmployeeInfoList(oConnection, arrUsers);
    			DS_DeviceInfo oDS_DeviceInfo = GetDeviceInfoList(oConnection, arrDevices);
    			
    			//DeviceCommands Insert
    			String sqlCommand =" Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
									+ " Values (?, ?, ?, ?, ?, ?) ";
    			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

    			DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
    			// The time is taken once, so every row in this batch gets the same CreationDate;
    			// it is parsed back with the same format at each insert.
    			String strCreatedDate = oDateFormat.format(new Date());
    			
    			// Rows inserted = devices × employees × flags equal to 1; for example 2 devices, 3
    			// employees and 2 set flags give 12 rows.
    			for (int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++) 
    			{
    				String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);
    				
        			for (int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++) 
        			{
        				for (int bioIndex = 0; bioIndex < arrBioIndex.length; bioIndex++) 
            			{
    			    		if(EsslDataFormat.GetInteger(arrBioIndex[bioIndex]) == 1)
    			    		{
                				String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
                				
                				// The title reads, for example, "ENROLL FINGER 105[BioIndex=3]"
                				// for device code 105 and index 3.
                				String strUserEnrollFP = "ENROLL FINGER " + strEmployeeCodeInDevice + "[BioIndex=" + bioIndex + "]";
    							String strUserEnrollFP_Command = DeviceCommand.GetDeviceCommand_Enroll_User_FP(strEmployeeCodeInDevice, bioIndex + "", nRetry, nOverWrite);
    							
    				    		SetSqlNString(oPreparedStatement, 1, strUserEnrollFP);														//Title, 
    				    		SetSqlNString(oPreparedStatement, 2, strUserEnrollFP_Command);												//DeviceCommand
    				    		SetSqlNString(oPreparedStatement, 3, strSerialNumber);														//SerialNumber
    				    		// New commands start as PENDING with type ENROLL FINGER.
    				    		SetSqlNString(oPreparedStatement, 4, "PENDING");			//Status 
    				    		SetSqlNString(oPreparedStatement, 5, "ENROLL FINGER");					//Type 
    				    		oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));		//CreationDate
    				    		
    				    		oPreparedStatement.addBatch();
    			    		}
            			}
        			}
    			}
    			
    			// The batch runs once, after all rows have been added, rather than once per
    			// insert.
    			if (oPreparedStatement != null) 
    			{
    				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
    			}
    			
    			// Auto-commit and isolation are restored only after a successful commit; on
    			// failure the connection is rolled back and then closed in finally.
    			oConnection.commit();		//Transaction Commit
    			oConnection.setAutoCommit(true);
    			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
    		}	
    		catch(Exception oException)
    		{
    			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.RemoteEmployeeEnrollment>>RemoteEmployeeEnrollmentBL>>RemoteEmployeeEnrollmentToDevices>>" + oException);
    			// The numeric code selects the error message returned to the caller; the exception
    			// itself is swallowed here.
    			SetSErrorMessage(307001.0);
				ConnectionRollBack(oException, oConnection, oError);
    		}
    		finally
    		{
    			// Runs on both paths, so the statement and connection are always released.
    			ClosePreparedStatement(oPreparedStatement, oError);
    			CloseConnection(oConnection, oError);
    			oDbHelper = null;
    		}
    	}
	}
    
    /**
	 * Used to get Employee Info List from Employees
	 * @param oConnection
	 * @param arrUsers
	 * @return DS_EmployeeInfo
	 * @throws Exception when the lookup fails
	 */
	private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, String[] arrUsers) throws Exception
	{
		DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		
		try
		{
			// With no ids, no query is run and the empty structure is returned.
			if(arrUsers != null && arrUsers.length > 0)
			{
				// Each entry of dataList is a comma-separated group of ids; one SELECT is built
				// per group and all share paramCollection, so placeholders are bound in the order
				// they are appended.
				List<String> dataList = GetInfoListForOracle(arrUsers);
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

				int nLength = dataList.size();
				for (int nIndex = 0; nIndex < nLength; nIndex++) 
				{
					//Remove Last Union All
					boolean bLastIndex = (nIndex == nLength - 1);
					
					// With two groups the text becomes "Select … In (?,?) Union All Select … In
					// (?)" followed by one Order By that applies to the whole union.
					sqlCommand += " Select EmployeeId, " 
							+ " EmployeeName, EmployeeCode, "
							+ " StringCode, NumericCode, Gender, CompanyId, "
							+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, "
							+ " EmployeeCodeInDevice, "
							+ " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, "
							+ " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, "
							+ " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus,"
							+ " C1, C2, C3, C4, C5, C6, C7, " 
							+ " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, "
							+ " Grade, Team, " 
							+ " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy " 
							+ " From Employees "
							+ " Where Employees.EmployeeId In ("+ GetInParameters(dataList.get(nIndex).split(","), paramCollection) +") " 
							+ (!bLastIndex ? " Union All " : "");
				}
				
				// Sorting here fixes the order in which the upload loop visits employees, and so
				// the order of inserted commands per device.
				sqlCommand += " Order By EmployeeCode, EmployeeName ";
				
				//Create PreparedStatement
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				// The same connection as the caller is used, so the read runs inside the caller's
				// transaction and isolation level.
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_EmployeeInfo, oError);
			}
		}	
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.RemoteEmployeeEnrollment>>RemoteEmployeeEnrollmentBL>>GetEmployeeInfoList>>" + oException);
			// Rethrown so the caller's catch performs the rollback.
			throw oException;
		}
		finally
		{
			// Only the statement is closed; the connection belongs to the caller.
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		
		return oDS_EmployeeInfo;
	}
	
	/*Used to get Device Info List from Devices
	 * args oConnection
	 * return DS_DeviceInfo
	 * throws Exception when the lookup fails
	 */
	private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, String[] arrDevices) throws Exception 
	{
		DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		
		try
		{
			// Same chunked UNION ALL pattern as the employee lookup, with an empty structure when
			// no ids are given.
			if(arrDevices != null && arrDevices.length > 0)
			{
				List<String> dataList = GetInfoListForOracle(arrDevices);
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();

				int nLength = dataList.size();
				for (int nIndex = 0; nIndex < nLength; nIndex++) 
				{
					//Remove Last Union All
					boolean bLastIndex = (nIndex == nLength - 1);
					
					// Function names are mapped through the GetSqlReplacementNames helpers so the
					// same query text fits the configured database; C6 becomes '0' when the stored
					// C6, with null treated as empty, equals the MD5 expression built from
					// SerialNumber and the valid-device suffix, and '1' otherwise.
					sqlCommand += " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, " 
							+ " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
							+ GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As LastLogDownloadDate, " 
							+ " C1, C2, C3, C4, C5, "
							+ " Case When "+ GetSqlReplacementNamesForFunction("ISNULL") +"(C6, "+ GetSqlReplacementNamesForFunction("N") +"'') = " +GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice)
										+ " Then '0' Else '1' "
										+ "End As C6, "
							+ " C7, TransactionStamp, " 
							+ GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, "
							+ " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut " 
							+ " From Devices "
							+ " Where Devices.DeviceId In ("+ GetInParameters(dataList.get(nIndex).split(","), paramCollection) +") " 
							+ (!bLastIndex ? " Union All " : "");
				}
				
				// Ordering by serial number makes the upload insert commands grouped device by
				// device in ascending serial order.
				sqlCommand +=  " Order By SerialNumber Asc ";

				//Create PreparedStatement
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_DeviceInfo, oError);
			}
		}	
		catch(Exception oException)
		{
			// The generated SQL text is logged with the exception, which helps when the dialect
			// mapping produces invalid text.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.RemoteEmployeeEnrollment>>RemoteEmployeeEnrollmentBL>>GetDeviceInfoList>>" + sqlCommand, oException);
			throw oException;
		}
		finally
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		
		return oDS_DeviceInfo;
	}
	
}
