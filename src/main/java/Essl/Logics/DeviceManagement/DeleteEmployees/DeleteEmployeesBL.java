/*
 * Handles the two requests of the Delete Employees screen. InitModule answers with the full
 * employee list and the device name list. Delete queues one DELETE USER command in DeviceCommands
 * for each selected device and each selected employee that has a device code. The delete path
 * reads the request record, then loads the chosen employees and devices through the two private
 * loaders on one manually committed connection. It adds every insert to a single batch and commits
 * once. On failure the transaction goes to ConnectionRollBack. The loaders share the caller's
 * connection and close only their own statements.
 */
package Essl.Logics.DeviceManagement.DeleteEmployees;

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
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DeleteEmployeesBL extends EPushServerBL {

	/**
	 * Request tags: the Init tag is read only for its presence, while the Delete record is split
	 * into the fields indexed below.
	 */
	public final String XMLTAG_CDeleteEmployeesInit = "CDeleteEmployeesInit";
	public final String XMLTAG_CDeleteEmployeesDelete = "CDeleteEmployeesDelete";
	
	
	/**
	 * Response tags under which the screen receives the employee list and the device name list.
	 */
	public final String XMLTAG_SEmployeeList = "SEmployeeList";
	public final String XMLTAG_SDeviceFNameList = "SDeviceFNameList";
	
	
	
	public final int CDeleteEmployeesInit_UserId = 0;
	
	
	
	/**
	 * Field positions in the Delete record after splitting on EsslConstants.DATA_SEPERATOR; fields
	 * 1 and 2 carry the selected employee ids and device ids.
	 */
	public final int CDeleteEmployeesDelete_UserId = 0;
	public final int CDeleteEmployeesDelete_DeletedUsers = 1;
	public final int CDeleteEmployeesDelete_DeletedDevices = 2;
	
	
	
	
	public DeleteEmployeesBL()  {
	}
	
	
	@Override
	public void ProcessRequest() throws Exception {
		
		// Process ids are whole numbers stored as doubles, so the exact == comparison matches the
		// parsed id.
		if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DELETEEMPLOYEESUI_InitModule){
			
			List<Object> oList = this.GetListByTagName(XMLTAG_CDeleteEmployeesInit);
			// The content of the Init record is not read; a non-empty list under the tag is enough
			// to send both lists.
			if(oList != null && oList.size() > 0){
				
				// Every employee is listed, also those deleted in Employee Info (RecordStatus 0),
				// which are the ones still to be removed from the terminals.
				SetEmployeeList(XMLTAG_SEmployeeList, -1.0, false);
				SetDeviceFNameList(XMLTAG_SDeviceFNameList, -1.0);
				
			}
			
				
		}else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DELETEEMPLOYEESUI_Delete){
			
			DeleteEmployeesFromDevices();
			
		}
		
	}

	
	
	
/* 
 >>>>>>>>>> Start of DeleteEmployeesFromDevices	 
*/

	
	/**
	 * 
	 * @throws JSONException 
	 * 
	 * Method to delete users from devices
	 * 
	 * Flow:
	 * 1. Add a DELETE USER row to the Device Commands table for each employee and device, as
	 *    ServiceManagement writes it for command type 1501
	 * 2. Complete transaction
	 * 
	 */
	
	public void DeleteEmployeesFromDevices() throws JSONException{
		
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		List<Object> oList = this.GetListByTagName(XMLTAG_CDeleteEmployeesDelete);
		if(oList != null && oList.size() > 0){
			
			// A record with fewer than three fields throws ArrayIndexOutOfBoundsException here,
			// before any connection is opened. The exception propagates to the caller instead of
			// reaching the catch below.
			String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
			
			String[] arrDeletedUsers = GetArrayFromLevel1(arrProcessData[CDeleteEmployeesDelete_DeletedUsers]);
			String[] arrDeletedDevices = GetArrayFromLevel1(arrProcessData[CDeleteEmployeesDelete_DeletedDevices]);
			
			
			Connection oConnection = null;
			
			PreparedStatement oPreparedStatement = null;
			
			try {
				
				// Autocommit is turned off so that all inserts commit together. Read-uncommitted
				// isolation applies to the two loader queries as well, since they run on this
				// connection.
				oConnection = oDbHelper.GetSQLConnection();				
				
				//Disable autocommit
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				
				
				// A query failure inside a loader is logged there and not rethrown. The loop below
				// then queues commands only for the rows that were loaded, and nothing is rolled
				// back.
				DS_EmployeeInfo oDS_EmployeeInfo = this.GetEmployeeInfoList(oConnection, arrDeletedUsers);
				DS_DeviceInfo oDS_DeviceInfo = this.GetDeviceInfoList(oConnection, arrDeletedDevices);
				
				
				String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
						+ " Values (?, ?, ?, ?, ?, ?) " ;
				
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				
				//Table: DeviceCommands
				String strCreatedDate = "";
				// The creation time is taken once, so every row of this batch gets the same
				// CreationDate. At the setTimestamp call it is parsed back with the same pattern,
				// which keeps only the pattern's precision.
				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				strCreatedDate = oDateFormat.format(new Date());
				
				// Devices form the outer loop and employees the inner one. For example, 2 devices
				// and 3 employees, one of whom has an empty device code, give 2 × 2 = 4 rows. The
				// rows follow serial-number order, then employee-code order, matching the ordering
				// of the loader queries.
				for(int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++){
					
					String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);	//Table: DeviceCommands
					
					for(int nUserIndex=0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++){
						
						String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
						
						
						// As ServiceManagement, an employee without a device code queues nothing.
						if(strEmployeeCodeInDevice.equals(""))
							continue;
						
						//Table: DeviceCommands
						String strDeleteUser = "DELETE USER " + strEmployeeCodeInDevice;
						// The Title column holds readable text, while the DeviceCommand column
						// holds the payload built by DeviceCommand.GetDeviceCommand_Delete_User.
						String strDeleteUser_Command = DeviceCommand.GetDeviceCommand_Delete_User(strEmployeeCodeInDevice);
						
						
						//Table: DeviceCommands
						SetSqlNString(oPreparedStatement, 1, strDeleteUser);
						SetSqlNString(oPreparedStatement, 2, strDeleteUser_Command);
						SetSqlNString(oPreparedStatement, 3, strSerialNumber);
						SetSqlNString(oPreparedStatement, 4, "PENDING");
						SetSqlNString(oPreparedStatement, 5, "DELETE USER");
						oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
						
						// Rows are only collected here; nothing reaches the table until the batch
						// executes after both loops.
						oPreparedStatement.addBatch();
						
					}
					
				}
				
				
				if (oPreparedStatement != null){
					
					oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
					
				}
				
				
				// After the commit, autocommit and repeatable-read isolation are restored before
				// the finally block closes the connection.
				oConnection.commit();
				
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
				

				
			} catch (Exception oException) {
				
				// The exception is logged and rolled back but not rethrown, so a failed delete
				// still returns normally to ProcessRequest.
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeleteEmployees>>DeleteEmployeesBL>>DeleteEmployeesFromDevices>>", oException); 
	
				ConnectionRollBack(oException, oConnection, oError);
				
			} finally {
				
				// The statement is closed before its connection.
				ClosePreparedStatement(oPreparedStatement, oError);
				CloseConnection(oConnection, oError);
				oDbHelper = null;
				
			}
			
		}
		
	}
	
	
	
	
	
	
	/**
	 *
	 * @param oConnection
	 * @param arrDeletedUsers
	 * @return
	 * @throws JSONException
	 * 
	 * Returns list of employee info (the columns up to EmployeeCodeInDevice), whatever their
	 * RecordStatus
	 */
	
	private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, String[] arrDeletedUsers) throws JSONException {
		
		// This is returned as constructed, with no query run, when no ids are given or the query
		// fails.
		DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
		
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";

		try {
			
			// A null or empty id array skips the query entirely.
			if(arrDeletedUsers != null && arrDeletedUsers.length > 0){
				
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				
				// There is no RecordStatus filter, so employees already deleted in Employee Info
				// are still found. Rows are ordered by code, then name.
				sqlCommand = " Select EmployeeId, EmployeeName, EmployeeCode, "
						+ " StringCode, NumericCode, Gender, CompanyId, "
						+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice "
						+ " From Employees "
						+ " Where Employees.EmployeeId In (" + GetInParameters(arrDeletedUsers, paramCollection) + ") "
						+ " Order By EmployeeCode, EmployeeName ";
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_EmployeeInfo, oError);
				
			}
			
		} catch (Exception oException) {
			
			// The SQL text is logged with the exception, which is then swallowed.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeleteEmployees>>DeleteEmployeesBL>>GetEmployeeInfoList>>" + sqlCommand, oException);

		} finally {
			
			// Only the statement is closed; the connection belongs to DeleteEmployeesFromDevices
			// and stays open for its batch.
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
			
		}
		
		return oDS_EmployeeInfo;
		
	}
	
	
	
	/**
	 * 
	 * @param oConnection
	 * @param arrDeletedDevices
	 * @return
	 * @throws JSONException
	 * 
	 * Returns devices info list (the columns up to SerialNumber)
	 */
	
	private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, String[] arrDeletedDevices) throws JSONException {
		
		DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
		
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;		
		String sqlCommand = "";

		try {
			
			if(arrDeletedDevices != null && arrDeletedDevices.length > 0){
				
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				
				// SerialNumber is the column the command rows use. Ordering by it fixes the device
				// order of the queued commands.
				sqlCommand = " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, SerialNumber "
						+ " From Devices "
						+ " Where Devices.DeviceId In (" + GetInParameters(arrDeletedDevices, paramCollection) + ") "
						+ " Order By SerialNumber Asc ";
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_DeviceInfo, oError);
				
			}
			
		} catch (Exception oException) {
			
			// As with the employee loader, a failure is logged with its SQL and the structure is
			// returned with whatever it holds.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeleteEmployees>>DeleteEmployeesBL>>GetDeviceInfoList>>" + sqlCommand, oException);

		} finally {
			
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
			
		}
		
		return oDS_DeviceInfo;
		
	}
	
	

/* 

 <<<<<<<<<< End of DeleteEmployeesFromDevices	
 
*/

}
