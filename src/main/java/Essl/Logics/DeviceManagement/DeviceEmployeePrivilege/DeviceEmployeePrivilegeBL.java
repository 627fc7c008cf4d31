/*
 * Assigns a device privilege to employees. An init request fills the employee list and the device
 * name list in the response. An upload request reads a user id, a privilege, employee ids and
 * device ids, then queues one "ADD USER PRIVILEGE" row in DeviceCommands for each device and
 * employee pair. ProcessRequest picks the path by menu process id. The upload path loads employee
 * and device rows on one connection with auto-commit off, batches the inserts and commits. On
 * failure it logs, sets error 306001 and rolls back.
 */
package Essl.Logics.DeviceManagement.DeviceEmployeePrivilege;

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
 * Handler built on EPushServerBL that overrides ProcessRequest to read tagged request data and
 * write tagged response lists.
 */
public class DeviceEmployeePrivilegeBL extends EPushServerBL 
{
	// Tag/s
	// =====
	public final String XMLTAG_CDeviceEmployeePrivilegeInit = "CDeviceEmployeePrivilegeInit";
	/**
	 * Tag under which the upload input arrives as one delimited string, laid out by the index
	 * constants below.
	 */
	public final String XMLTAG_CDeviceEmployeePrivilegeUpload = "CDeviceEmployeePrivilegeUpload";
	/**
	 * Response tag filled by SetEmployeeList during init.
	 */
	public final String XMLTAG_SEmployeeList = "SEmployeeList";
	/**
	 * Response tag filled by SetDeviceFNameList during init.
	 */
	public final String XMLTAG_SDeviceFNameList = "SDeviceFNameList";
	
	// Process/s
	// =========
	// ProcessId - MFI_DEVICEEMPLOYEEPRIVILEGESUI_InitModule
	// STag - CDeviceEmployeePrivilegeInit
	// SubProcess/s
	// ============
	// 1. SetEmployeeList
	// 2. SetDeviceFNameList
	// ResponseTag - SEmployeeList
	// ResponseTag - SDeviceFNameList

	// ProcessId - MFI_DEVICEEMPLOYEEPRIVILEGEUI_Upload
	// STag - CDeviceEmployeePrivilegeUpload
	// 1. UserId
	// 2. Privilege
	// 3. UploadEmployee
	// 4. UploadDevices
	// SubProcess/s
	// ============
	// 1. DeviceEmployeePrivilegeToDevices
		
	// Data Member Constant/s
	// DeviceEmployeePrivilegeInitInputData
	// 0 -> UserId
	public final int CDeviceEmployeePrivilegeInit_UserId = 0;
	// DeviceEmployeePrivilegeUploadInputData
	// 0 -> UserId
	// 1 -> Privilege
	// 2 -> UploadedUsers
	// 3 -> UploadedDevices
	public final int CDeviceEmployeePrivilegeUpload_UserId = 0;
	/**
	 * Index of the privilege number in the split upload data.
	 */
	public final int CDeviceEmployeePrivilegeUpload_UserPrivelege = 1;
	/**
	 * Index of the employee id list, which GetArrayFromLevel1 splits further.
	 */
	public final int CDeviceEmployeePrivilegeUpload_UploadUser = 2;
	/**
	 * Index of the device id list, also split by GetArrayFromLevel1.
	 */
	public final int CDeviceEmployeePrivilegeUpload_UploadedDevices = 3;
		
	@Override
	public void ProcessRequest () throws Exception
	{ 
		// Any other menu process id is ignored, so the response gets nothing from this handler.
		if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEEMPLOYEEPRIVILEGESUI_InitModule) // Init
		{
			List <Object> oList = GetListByTagName (XMLTAG_CDeviceEmployeePrivilegeInit);
			if (oList != null && oList.size() > 0) {
				// Only the first element under the tag is read, and it is split on DATA_SEPERATOR.
				String [] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId = EsslDataFormat.GetInteger (arrProcessData [CDeviceEmployeePrivilegeInit_UserId]);
				// SEmployeeList
				SetEmployeeList (XMLTAG_SEmployeeList, -1.0, true);
				// SDeviceFNameList
				SetDeviceFNameList (XMLTAG_SDeviceFNameList, -1.0);
			}
		} 
		else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEEMPLOYEEPRIVILEGEUI_Upload) // Upload
		{
			// DeviceEmployeePrivilegeToDevices
			DeviceEmployeePrivilegeToDevices ();
		}
	}


	// DeviceEmployeePrivilegeToDevices 
	public void DeviceEmployeePrivilegeToDevices () throws JSONException
	{
		EsslDbHelper oDbHelper = GetDbHelper ();
		// Gathers errors reported by the rollback and close helpers, so a cleanup failure does not
		// throw past the finally block.
		EsslErrorObj oError = new EsslErrorObj();
		// RetrieveData
		// ============
		List <Object> oList = GetListByTagName (XMLTAG_CDeviceEmployeePrivilegeUpload);
		// If the upload tag is missing or empty, nothing is queued and no error message is set.
		if (oList != null && oList.size() > 0) {
			String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
			int nUserId = EsslDataFormat.GetInteger (arrProcessData [CDeviceEmployeePrivilegeUpload_UserId]);
			
			String strPrivilege = arrProcessData [CDeviceEmployeePrivilegeUpload_UserPrivelege];
			// The raw number is mapped through GetPrivilegeIdValue before it is written into each
			// device command.
			int nPrivilege = GetPrivilegeIdValue (EsslDataFormat.GetInteger (strPrivilege));
			
			// UploadEmpList 
			String[] arrUploadedUsers = GetArrayFromLevel1 (arrProcessData [CDeviceEmployeePrivilegeUpload_UploadUser]);
			// UploadDeviceList
			String[] arrUploadedDevices = GetArrayFromLevel1 (arrProcessData [CDeviceEmployeePrivilegeUpload_UploadedDevices]);
			int nUploadedUsersLength = arrUploadedUsers.length;
			int nUploadedDevicesLength = arrUploadedDevices.length;
			
			// oConnection
			Connection oConnection = null;
			PreparedStatement oPreparedStatement = null;
			ResultSet oResultSet = null;
			try
			{		
				// Auto-commit is off, so every queued command row commits or rolls back as one
				// unit.
				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				// This isolation level holds only for this transaction and is reset to
				// REPEATABLE_READ after the commit.
				SetTransactionIsolation (oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				
				// oDS_EmployeeInfo
				DS_EmployeeInfo oDS_EmployeeInfo = GetEmployeeInfoList (oConnection, arrUploadedUsers);
				// oDS_DeviceInfo
				DS_DeviceInfo oDS_DeviceInfo = GetDeviceInfoList (oConnection, arrUploadedDevices);
				
				// Insert Into DeviceCommands
				// 1. Title 
				// 2. DeviceCommand
				// 3. SerialNumber
				// 4. Status
				// 5. Type
				// 6. CreationDate
				
				String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
						 + " Values (?, ?, ?, ?, ?, ?) ";
				
				// GetPreparedStatement
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				DateFormat oDateFormat = new SimpleDateFormat (EPushServerConstants.DATE_FORMAT_FULL);
				// Formatted once, so every row in the batch gets the same creation time; it is
				// parsed back into a Timestamp for each row.
				String strCreatedDate = oDateFormat.format (new Date());
				
				// Devices times employees gives the row count, so 3 devices and 4 employees add 12
				// batched inserts. If either list is empty, no rows are added.
				for (int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex ++) {
						// Devices come back sorted by serial number, so commands are grouped per
						// device in that order.
						String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);
						for (int nUserIndex = 0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex ++) {
							String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
							// The Title column names the employee's device code, while the Type
							// column stays the fixed "ADD USER PRIVILEGE".
							String strAddUser = "ADD USER PRIVILEGE " + strEmployeeCodeInDevice;
							// The device command text carries the employee's name, device
							// password, RFID number and the mapped privilege as a string.
							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User (
									strEmployeeCodeInDevice, oDS_EmployeeInfo.GetEmployeeName(nUserIndex), 
									oDS_EmployeeInfo.GetEmployeeDevicePassword(nUserIndex),
									oDS_EmployeeInfo.GetEmployeeRFIDNumber(nUserIndex), nPrivilege + "");
							// 1. Title 
	    					SetSqlNString (oPreparedStatement, 1, strAddUser);
	    					// 2. DeviceCommand
	    					SetSqlNString (oPreparedStatement, 2, strAddUser_Command);
	    					// 3. SerialNumber
	    					SetSqlNString (oPreparedStatement, 3, strSerialNumber);
	    					// 4. Status
	    					SetSqlNString (oPreparedStatement, 4, "PENDING");
	    					// 5. Type
	    					SetSqlNString (oPreparedStatement, 5, "ADD USER PRIVILEGE");	    					
	    					// 6. CreationDate
	    					oPreparedStatement.setTimestamp(6, new java.sql.Timestamp (EsslDataFormat.GetDateTime 
	    							(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
	    					
	    					// AddBatch
	    					oPreparedStatement.addBatch();
						}
				}
				
		    	// The whole batch runs in one call, after all device and employee pairs have been
		    	// added.
		    	if (oPreparedStatement != null) {
		    		oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
		    	}

				// Commit
				oConnection.commit();
				// Set Auto Commit Back To True
				oConnection.setAutoCommit(true);
				// Restores the connection's usual isolation level before the finally block closes
				// it.
				SetTransactionIsolation (oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
			catch(Exception oException) 
			{
				EsslLogger.WriteLog ("Essl.Logics.DeviceManagement.DeviceEmployeePrivilegeBL>>DeviceEmployeePrivilegeBL>>DeviceEmployeePrivilegeToDevices>>" + oException);
				// Puts error code 306001 in the response, then rolls back, so none of the batched
				// commands is kept.
				SetSErrorMessage(306001.0);
				ConnectionRollBack(oException, oConnection, oError);
			} 
			finally 
			{
				ClosePreparedStatement(oPreparedStatement, oError);
				// Runs on success and on failure alike; the statement is closed before its
				// connection.
				CloseConnection(oConnection, oError);
				oDbHelper = null;
			}
		}
	}
	
	/**
	 * Loads the employee rows for the given ids on the caller's connection, which it leaves open.
	 * A null or empty id array returns an empty DS_EmployeeInfo without querying. Errors are
	 * logged and rethrown, so the caller's transaction can roll back.
	 */
	private DS_EmployeeInfo GetEmployeeInfoList (Connection oConnection, String[] arrUploadedUsers) throws Exception {
		// EmployeeInfo
		DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo ();
		EsslDbHelper oDbHelper = GetDbHelper ();
		EsslErrorObj oError = new EsslErrorObj();
		// SQL Objects
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			if (arrUploadedUsers != null && arrUploadedUsers.length > 0) {
				// Each element of the returned list is a comma-joined group of ids, and each group
				// becomes one SELECT in the union.
				List<String> dataList = GetInfoListForOracle (arrUploadedUsers);
				// One collection gathers the parameters of every SELECT, so the placeholder order
				// matches the order of the bound values across the whole union.
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				int nLength = dataList.size();
				for (int nIndex = 0; nIndex < nLength ; nIndex ++) 
				{
					// Keeps a trailing "Union All" off the last SELECT.
					boolean bLastIndex = nIndex == nLength - 1;
					sqlCommand = sqlCommand
							+ " Select EmployeeId,  EmployeeName, EmployeeCode,  StringCode, NumericCode, Gender, CompanyId,  "
							+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice,  EmployeeRFIDNumber, "
							+ " EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup,  FatherName, MotherName, " 
							+ " ResidentialAddress, PermanentAddress, ContactNo, Email,  DOB, PlaceOfBirth, Nomenee1, Nomenee2, "
							+ " Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7,  Location, BloodGroup, WorkPlace, "
							+ " ExtensionNo, LoginName, LoginPassword, Grade, Team,  IsRecieveNotification, HolidayGroup, "
							+ " ShiftGroupId, ShiftRosterId, LastModifiedBy  "
							+ " From Employees "
							+ " Where Employees.EmployeeId In ("
							+ GetInParameters(dataList.get(nIndex).split(","), paramCollection) + ") "
							+ (!bLastIndex ? " Union All " : "");
				}
				// Added after the last SELECT, so the ORDER BY sorts the combined result. With two
				// groups this gives "Select … In (?,?) Union All Select … In (?) Order By
				// EmployeeCode, EmployeeName".
				sqlCommand = sqlCommand
						  + " Order By EmployeeCode, EmployeeName ";
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				// ExecuteDataTable binds the collected parameters and fills the DS_EmployeeInfo
				// that is returned.
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_EmployeeInfo, oError);
			}
		}
		catch(Exception oException) 
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceEmployeePrivilegeBL>>DeviceEmployeePrivilegeBL>>GetEmployeeInfoList>>" + oException);
			// Rethrown, so DeviceEmployeePrivilegeToDevices reaches its rollback path.
			throw oException;
		}
		finally 
		{
			// Only the statement is closed here; the connection belongs to the caller.
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		return oDS_EmployeeInfo;
	}

	/**
	 * Loads the device rows for the given ids, built the same way as the employee lookup. Function
	 * names for date-time, ISNULL, N and MD5 come from replacement helpers, so the SQL fits the
	 * database in use.
	 */
	private DS_DeviceInfo GetDeviceInfoList (Connection oConnection, String[] arrUploadedDevices) throws Exception {
		// DeviceInfo
		DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo ();
		EsslDbHelper oDbHelper = GetDbHelper ();
		EsslErrorObj oError = new EsslErrorObj();
		// SQL Objects
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			if (arrUploadedDevices != null && arrUploadedDevices.length > 0) {
				List<String> dataList = GetInfoListForOracle (arrUploadedDevices);
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				int nLength = dataList.size();
				for (int nIndex = 0; nIndex < nLength ; nIndex ++) 
				{
					boolean bLastIndex = nIndex == nLength - 1;
					// C6 comes back as '0' when the stored C6 equals the MD5 expression of
					// SerialNumber joined with the valid-device suffix, and '1' otherwise.
					sqlCommand = sqlCommand 
							+ " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  SerialNumber, "
							+ " ConnectionType, IpAddress, BaudRate, CommKey, ComPort, " 
							+ GetSqlReplacementNamesForFunctionForDateTime ("LastLogDownloadDate") + " As LastLogDownloadDate, "
							+ " C1, C2, C3, C4, C5, "
							+ " Case When "
							+ GetSqlReplacementNamesForFunction ("ISNULL") 
								+ "(C6, " + GetSqlReplacementNamesForFunction ("N") + "'') = "
								+ GetSqlReplacementNamesForFunctionForMD5 ("SerialNumber", 
										"_" + EPushServerConstants.CON_ValidDevice)
								+ " Then '0' Else '1' End As C6, "
							+ " C7, TransactionStamp, " 
							+ GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As LastPing, "
							+ " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "
							+ " From Devices "
							+ " Where Devices.DeviceId In ("
							+ GetInParameters(dataList.get(nIndex).split(","), paramCollection) + ") "
							+ (!bLastIndex ? " Union All " : "");
				}
				// Sorting by serial number sets the device order of the queued command rows.
				sqlCommand = sqlCommand
						  + " Order By SerialNumber Asc ";
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_DeviceInfo, oError);
			}
		}
		catch(Exception oException) 
		{
			// Unlike the employee lookup, this log line holds the full generated SQL text along
			// with the exception.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceEmployeePrivilegeBL>>DeviceEmployeePrivilegeBL>>GetDeviceInfoList>>" + sqlCommand, oException);
			throw oException;
		}
		finally 
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
		}
		
		// Empty when the id array was null or empty, which leaves the caller's device loop with no
		// rows.
		return oDS_DeviceInfo;
	}
		
}
