/*
 * Turns a request to push chosen employees and their biometric templates to chosen devices into
 * pending rows in the DeviceCommands table. ProcessRequest dispatches on the menu process id. The
 * init step fills the employee and device-name lists for the screen. The upload step runs
 * UploadEmployeesToDevices, which parses the separator-split request string, loads employees, each
 * biometric type and the target devices on one connection, then queues inserts through one shared
 * prepared statement, handing the generic biodata types to UploadBioDataInfo. All inserts share
 * one transaction that is committed at the end or rolled back on failure.
 */
package Essl.Logics.DeviceManagement.UploadEmployees;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeBioInfo;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_EmployeeInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.Base64Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Request handler for the upload-employees screen; the inherited helpers supply request parsing,
 * the database helper, SQL parameter setters and the response lists.
 */
public class UploadEmployeesBL extends EPushServerBL {

	/**
	 * Tag names under which the request data is read; each tag's first entry is a single string
	 * split on EsslConstants.DATA_SEPERATOR.
	 */
	public final String XMLTAG_CUploadEmployeesInit = "CUploadEmployeesInit";
	public final String XMLTAG_CUploadEmployeesUpload = "CUploadEmployeesUpload";
	
	
	/**
	 * Tags of the two response lists filled by the init step.
	 */
	public final String XMLTAG_SEmployeeList = "SEmployeeList";
	public final String XMLTAG_SDeviceFNameList = "SDeviceFNameList";
	
	
	
	/**
	 * Field positions within the split init request string.
	 */
	public final int CUploadEmployeesInit_UserId = 0;
	
	
	
	/**
	 * Field positions within the split upload request string; fields 1 to 3 and 6 to 11 are flags
	 * where 1 means upload that kind of data, and fields 4 and 5 hold the level-1 lists of
	 * employee and device ids.
	 */
	public final int CUploadEmployeesUpload_UserId = 0;
	public final int CUploadEmployeesUpload_UploadUser = 1;
	public final int CUploadEmployeesUpload_UploadUserFP = 2;
	public final int CUploadEmployeesUpload_UploadUserFace = 3;
	public final int CUploadEmployeesUpload_UploadedUsers = 4;
	public final int CUploadEmployeesUpload_UploadedDevices = 5;
	public final int CUploadEmployeesUpload_UploadUserVoice = 6;
	public final int CUploadEmployeesUpload_UploadUserIris = 7;
	public final int CUploadEmployeesUpload_UploadUserRetina = 8;
	public final int CUploadEmployeesUpload_UploadUserPalmprint = 9;
	public final int CUploadEmployeesUpload_UploadUserFingervein = 10;
	public final int CUploadEmployeesUpload_UploadUserPalm = 11;
	
	
	
	
	public UploadEmployeesBL()  {
	}
	
	
	@Override
	public void ProcessRequest() throws Exception {
		
		// The init step only answers when its request tag is present and non-empty; otherwise
		// nothing is added to the response.
		if(GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEESUI_InitModule){
			
			List<Object> oList = this.GetListByTagName(XMLTAG_CUploadEmployeesInit);
			if(oList != null && oList.size() > 0){
				
				// The user id is parsed from field 0 but neither list call below takes it.
				String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				
				int UserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesInit_UserId]);
				
				
				// Fills the employee list and the device full-name list returned to the screen
				// under the SEmployeeList and SDeviceFNameList tags.
				SetEmployeeList(XMLTAG_SEmployeeList, -1.0, true);
				SetDeviceFNameList(XMLTAG_SDeviceFNameList, -1.0);
				
			}
			
				
		}else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEESUI_Upload){
			
			// Any other menu process id falls through both branches and produces no output.
			UploadEmployeesToDevices();
			
		}
		
	}

	
	
	
	
	
	
	
/* 
 >>>>>>>>>> Start of UploadEmployeesToDevices	 
*/

	
	/**
	 * 
	 * @throws JSONException 
	 * 
	 * Method to upload users to devices
	 * 
	 * Flow:
	 * 1. Add data to Device Commands table
	 * 2. Complete transaction
	 * 
	 */
	
	public void UploadEmployeesToDevices() throws JSONException{
		
		// The error object is only passed to the close and rollback helpers; failures are reported
		// through SetSErrorMessage instead.
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		List<Object> oList = this.GetListByTagName(XMLTAG_CUploadEmployeesUpload);
		if(oList != null && oList.size() > 0){
			
			// Fields 0 to 5 are read without a guard, so a request string with fewer than six
			// fields throws here, before the try blocks.
			String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
			
			int UserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UserId]);
			int nUploadUser = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUser]);
			int nUploadUserFP = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserFP]);
			int nUploadUserFace = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserFace]);
			
			// The six newer biometric flags default to 0 so that a shorter request string still
			// works.
			int nUploadUserVoice = 0;
			int nUploadUserIris = 0;
			int nUploadUserRetina = 0; 
			int nUploadUserPalmprint =  0;
			int nUploadUserFingervein = 0;
			int nUploadUserpalm = 0;
			
			// Reads fields 6 to 11 in order; if the request stops early, the index exception is
			// swallowed, flags read before it keep their values and the rest stay 0. For example,
			// an eight-field string sets voice and iris and leaves retina through palm off.
			try {
				
				nUploadUserVoice = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserVoice]);
				nUploadUserIris = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserIris]);
				nUploadUserRetina = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserRetina]);
				nUploadUserPalmprint = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserPalmprint]);
				nUploadUserFingervein = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserFingervein]);
				nUploadUserpalm = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesUpload_UploadUserPalm]);
				
			} catch (Exception oException) {
			}
			
			
			
			// Both lists are split before any query runs; their ids drive the IN clauses of the
			// Get...List queries.
			String[] arrUploadedUsers = GetArrayFromLevel1(arrProcessData[CUploadEmployeesUpload_UploadedUsers]);
			String[] arrUploadedDevices = GetArrayFromLevel1(arrProcessData[CUploadEmployeesUpload_UploadedDevices]);
			
			int nUploadedUsersLength = arrUploadedUsers.length;
			int nUploadedDevicesLength = arrUploadedDevices.length;
			
			
			Connection oConnection = null;
			
			PreparedStatement oPreparedStatement = null;
			ResultSet oResultSet = null;
			
			try {
				
				// One connection carries all reads and inserts, so the lookups below see the same
				// transaction as the inserts.
				oConnection = oDbHelper.GetSQLConnection();				
				
				//Disable autocommit
				oConnection.setAutoCommit(false);
				// Autocommit is off, so every batch executed below stays uncommitted until the
				// commit at the end of the try block.
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				
				
				
				// Loads the employee rows and one result set per biometric type even when the
				// matching flag is 0; each type string must match EmployeesBio.BioType exactly.
				DS_EmployeeInfo oDS_EmployeeInfo = this.GetEmployeeInfoList(oConnection, arrUploadedUsers);
				DS_EmployeeBioInfo oDS_EmployeeBioFPInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Fingerprint");
				DS_EmployeeBioInfo oDS_EmployeeBioFaceInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Face");
				
				  
				DS_EmployeeBioInfo oDS_EmployeeBioVoiceInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Voiceprint");
				DS_EmployeeBioInfo oDS_EmployeeBioIrisInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Iris");
				DS_EmployeeBioInfo oDS_EmployeeBioRetinaInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Retina");
				DS_EmployeeBioInfo oDS_EmployeeBioPalmprintInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Palmprint");
				DS_EmployeeBioInfo oDS_EmployeeBioFingerveinInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Fingervein");
				DS_EmployeeBioInfo oDS_EmployeeBioPalmInfo = this.GetEmployeeBioInfoList(oConnection, arrUploadedUsers, "Palm");
				
				
				
				
				// Devices come back ordered by serial number, which sets the order in which
				// command rows are queued.
				DS_DeviceInfo oDS_DeviceInfo = this.GetDeviceInfoList(oConnection, arrUploadedDevices);
				
				
				// One prepared statement is reused for every row; each row rebinds all six
				// parameters and then adds itself to the batch.
				String sqlCommand = " Insert into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
						+ " Values (?, ?, ?, ?, ?, ?) " ;
				
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				
				
				//Table: DeviceCommands
				String strCreatedDate = "";
				// The creation time is formatted once and parsed back for each row, so every row
				// of this call carries the same timestamp at DATE_FORMAT_FULL precision.
				DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
				strCreatedDate = oDateFormat.format(new Date());
				
				// For each device, rows are queued in a fixed order: users, fingerprints, faces,
				// then voice, iris, retina, palmprint, fingervein and palm. For example, 2 devices
				// and 3 employees with only the user flag set give 6 rows, 3 per device.
				for(int nDeviceIndex = 0; nDeviceIndex < oDS_DeviceInfo.GetRowCount(); nDeviceIndex++){
					
					String strSerialNumber = oDS_DeviceInfo.GetSerialNumber(nDeviceIndex);	//Table: DeviceCommands
					
					// The user flag must be exactly 1; any other parsed value skips that section.
					if(nUploadUser == 1){
						
						for(int nUserIndex=0; nUserIndex < oDS_EmployeeInfo.GetRowCount(); nUserIndex++){
							
							String strEmployeeCodeInDevice = oDS_EmployeeInfo.GetEmployeeCodeInDevice(nUserIndex);
							
							
							//Table: DeviceCommands
							String strAddUser = "ADD USER " + strEmployeeCodeInDevice;
							
							// The title is a readable label, while this string is the command text
							// itself, built from the device code, name, device password and RFID
							// number.
							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User(strEmployeeCodeInDevice,
									oDS_EmployeeInfo.GetEmployeeName(nUserIndex),
									oDS_EmployeeInfo.GetEmployeeDevicePassword(nUserIndex),
									oDS_EmployeeInfo.GetEmployeeRFIDNumber(nUserIndex));
							
							
							//Table: DeviceCommands
							SetSqlNString(oPreparedStatement, 1, strAddUser);
							SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
							SetSqlNString(oPreparedStatement, 3, strSerialNumber);
							SetSqlNString(oPreparedStatement, 4, "PENDING");
							SetSqlNString(oPreparedStatement, 5, "ADD USER");
							// Converts the shared creation string back to a Date for the timestamp
							// column.
							oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
							
							// The row is only queued here; it reaches the table when the batch is
							// executed after the loop.
							oPreparedStatement.addBatch();
							
						}
						
						
						// Executes this device's user rows before the fingerprint section reuses
						// the statement.
						if (oPreparedStatement != null){
							
							oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
							
						}				
						
						
					}
					
					
					// Fingerprint rows use the bio rows loaded for type Fingerprint; an employee
					// with several templates gets one row per template, labelled with its BioId.
					if(nUploadUserFP == 1){

						
						for(int nUserIndex=0; nUserIndex < oDS_EmployeeBioFPInfo.GetRowCount(); nUserIndex++){
							
							String strEmployeeCodeInDevice = oDS_EmployeeBioFPInfo.GetEmployeeCodeInDevice(nUserIndex);
							// BioId is turned into text for both the title and the command.
							String strBioId = oDS_EmployeeBioFPInfo.GetBioId(nUserIndex) + "";
							
							
							//Table: DeviceCommands
							String strAddUser = "ADD USER " + strEmployeeCodeInDevice  + " " + "FINGERPRINT" + " " + strBioId;
							// The template's string length is passed to the command builder along
							// with the template text.
							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_FP(strEmployeeCodeInDevice,
									strBioId,
									oDS_EmployeeBioFPInfo.GetBio(nUserIndex).length(),
									oDS_EmployeeBioFPInfo.GetBio(nUserIndex));
							
							
							//Table: DeviceCommands
							SetSqlNString(oPreparedStatement, 1, strAddUser);
							SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
							SetSqlNString(oPreparedStatement, 3, strSerialNumber); 
							SetSqlNString(oPreparedStatement, 4, "PENDING");
							SetSqlNString(oPreparedStatement, 5, "ADD USER FINGERPRINT");
							oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

							
							oPreparedStatement.addBatch();
							
						}
						
						
						if (oPreparedStatement != null){							
							oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
														
						}
						
						
					}
					
					
					
					// Face rows follow the same pattern as fingerprints, one per stored face
					// template.
					if(nUploadUserFace == 1){
						
						for(int nUserIndex=0; nUserIndex < oDS_EmployeeBioFaceInfo.GetRowCount(); nUserIndex++){
							
							String strEmployeeCodeInDevice = oDS_EmployeeBioFaceInfo.GetEmployeeCodeInDevice(nUserIndex);
							String strBioId = oDS_EmployeeBioFaceInfo.GetBioId(nUserIndex) + "";
							
							
							//Table: DeviceCommands
							String strAddUser = "ADD USER " + strEmployeeCodeInDevice  + " " + "FACE" + " " + strBioId;
							
							//Template prefixed with sixteen '0' bytes
							byte[] arrBytePrefix = {48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
							byte[] arrByte = Base64Utility.Decode(oDS_EmployeeBioFaceInfo.GetBio(nUserIndex));
							
							byte[] destination = new byte[arrBytePrefix.length + arrByte.length];
							
							System.arraycopy(arrBytePrefix, 0, destination, 0, arrBytePrefix.length);
							System.arraycopy(arrByte, 0, destination, arrBytePrefix.length, arrByte.length);

							String base64EncodedString = Base64Utility.Encode(destination, false);
							
							
							String strFaceTemplate = oDS_EmployeeBioFaceInfo.GetBio(nUserIndex);
							
							// The command uses the stored face template string and its length as
							// read from the database.
							String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_FACE(strEmployeeCodeInDevice,
									strBioId,
									strFaceTemplate.length(),
									strFaceTemplate);
							
							
							//Table: DeviceCommands
							SetSqlNString(oPreparedStatement, 1, strAddUser);
							SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
							SetSqlNString(oPreparedStatement, 3, strSerialNumber); 
							SetSqlNString(oPreparedStatement, 4, "PENDING");
							SetSqlNString(oPreparedStatement, 5, "ADD USER FACE");
							oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

							
							oPreparedStatement.addBatch();
							
						}
						
						
						if (oPreparedStatement != null){							
							oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);														
						}
						
					}
					
					
					// The six newer types share UploadBioDataInfo; the last argument becomes the
					// suffix of the Type column, such as BIODATA VOICE.
					if(nUploadUserVoice == 1){
						
						UploadBioDataInfo(oDbHelper, oPreparedStatement, oDS_EmployeeBioVoiceInfo, strSerialNumber, strCreatedDate, 
								"VOICE");
						
					}
					
					if(nUploadUserIris == 1){
						
						UploadBioDataInfo(oDbHelper, oPreparedStatement, oDS_EmployeeBioIrisInfo, strSerialNumber, strCreatedDate, 
								"IRIS");
						
					}
					
					if(nUploadUserRetina == 1){
						
						UploadBioDataInfo(oDbHelper, oPreparedStatement, oDS_EmployeeBioRetinaInfo, strSerialNumber, strCreatedDate, 
								"RETINA");
						
					}
					
					if(nUploadUserPalmprint == 1){
						
						UploadBioDataInfo(oDbHelper, oPreparedStatement, oDS_EmployeeBioPalmprintInfo, strSerialNumber, strCreatedDate, 
								"PALMPRINT");
						
					}
					
					if(nUploadUserFingervein == 1){
						
						UploadBioDataInfo(oDbHelper, oPreparedStatement, oDS_EmployeeBioFingerveinInfo, strSerialNumber, strCreatedDate, 
								"FINGERVEIN");
						
					}
					
					if(nUploadUserpalm == 1){
						
						UploadBioDataInfo(oDbHelper, oPreparedStatement, oDS_EmployeeBioPalmInfo, strSerialNumber, strCreatedDate, 
								"PALM");
						
					}
					
					

					
					
				}
				
				
				// Runs one more batch execution after all devices have been processed.
				if (oPreparedStatement != null){
					
					oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
					
				}
				
				
				// Commits all queued rows at once; when no device ids match, nothing was inserted
				// and the commit is empty.
				oConnection.commit();
				
				// Restores autocommit and sets repeatable-read isolation on the success path,
				// before the finally block closes the connection.
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
				

				
			} catch (Exception oException) {
				
				// Logs the failure and sets the error code returned to the client instead of
				// rethrowing, so ProcessRequest completes normally.
				EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>UploadEmployeesToDevices>>" + oException); 
				SetSErrorMessage(351001.0);
	
				// If the failure came before the commit, no row from this call has been committed,
				// since autocommit was off.
				ConnectionRollBack(oException, oConnection, oError);
				
			} finally {
				
				// Runs on both paths; the statement is closed before its connection.
				ClosePreparedStatement(oPreparedStatement, oError);
				CloseConnection(oConnection, oError);
				oDbHelper = null;
				
			}
			
		}
		
		
		
		
	}
	
	
	/**
	 * Queues one BIODATA command per row of bioInfo for a single device and then executes the
	 * batch. It uses the caller's statement and connection, so it takes part in the caller's
	 * transaction and throws on failure rather than handling it.
	 */
	private void UploadBioDataInfo(EsslDbHelper oDbHelper, PreparedStatement oPreparedStatement, 
			DS_EmployeeBioInfo bioInfo, String strSerialNumber, String strCreatedDate, String titleInfo) throws Exception{
		
		   // The bio type name and its numeric id are looked up once, from the first row, and
		   // reused for every row; the query behind bioInfo filters on one BioType, so all rows
		   // share it.
		   int nBioType = -1;
		   String strBioType = "";
		
			for(int nUserIndex=0; nUserIndex < bioInfo.GetRowCount(); nUserIndex++){
				
				String strEmployeeCodeInDevice = bioInfo.GetEmployeeCodeInDevice(nUserIndex);
				int nNo = bioInfo.GetBioIndex(nUserIndex);
				String strBioId = bioInfo.GetBioId(nUserIndex) + "";
				
				
				// With no rows the loop body never runs, nothing is queued and the later batch
				// execution has no new rows.
				if(nBioType == -1){
					
					 strBioType = bioInfo.GetBioType(nUserIndex);  
					 nBioType = GetBioTypeId(strBioType);
				}
				
				// Version and format values are passed to the command builder as they are stored,
				// with the versions turned into text.
				String strMajorVer = bioInfo.GetMajorVersion(nUserIndex) + ""; 
				String strMinorVer = bioInfo.GetMinorVersion(nUserIndex) + ""; 
				String strTemplate = bioInfo.GetBio(nUserIndex); 
				int nBioFormatId = bioInfo.GetBioFormatId(nUserIndex); ; 
				
				//Table: DeviceCommands
				String strAddUser = "UPDATE BIODATA Pin " + strEmployeeCodeInDevice  + " " + strBioType + "(" + nNo + ") - " + strBioId;
				
				
				// The command includes the bio index, BioId, numeric bio type, versions, format id
				// and template, while the title above reads for example UPDATE BIODATA Pin 101
				// Palm(0) - 3.
				String strAddUser_Command = DeviceCommand.GetDeviceCommand_Add_User_Biodata(strEmployeeCodeInDevice,
						nNo, 
						strBioId, 
						nBioType, 
						strMajorVer, 
						strMinorVer, 
						nBioFormatId, 
						strTemplate);
				
				//Table: DeviceCommands
				SetSqlNString(oPreparedStatement, 1, strAddUser);
				SetSqlNString(oPreparedStatement, 2, strAddUser_Command);
				SetSqlNString(oPreparedStatement, 3, strSerialNumber); 
				SetSqlNString(oPreparedStatement, 4, "PENDING");
				// The Type column combines BIODATA with the caller's label, for example BIODATA
				// IRIS.
				SetSqlNString(oPreparedStatement, 5, "BIODATA " + titleInfo);
				oPreparedStatement.setTimestamp(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()));

				
				oPreparedStatement.addBatch();
				
			}
			
			
			// Executes this device's rows for this bio type before the next section reuses the
			// statement.
			if (oPreparedStatement != null){							
				oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);														
			}	
		
	}
	
	
	
	
	/**
	 *
	 * @param oConnection
	 * @param arrUploadedUsers
	 * @return
	 * @throws Exception when the lookup fails
	 * 
	 * Returns list of employee info
	 */
	
	private DS_EmployeeInfo GetEmployeeInfoList(Connection oConnection, String[] arrUploadedUsers) throws Exception {
		
		
		// Returns an empty result when the id array is null or empty, since the query is then
		// never built.
		DS_EmployeeInfo oDS_EmployeeInfo = new DS_EmployeeInfo();
		
		
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;
		
		
		String sqlCommand = "";

		try {
			
			// Skipping the query on an empty list also avoids an empty IN clause.
			if(arrUploadedUsers != null && arrUploadedUsers.length > 0){
				
				
				//Build query for Employee Info From Employee Id
				
				
				List<String> dataList = GetInfoListForOracle(arrUploadedUsers);
				
				// GetInfoListForOracle returns the ids in chunks, each a comma-separated string;
				// each chunk becomes its own SELECT.
				int nLength = dataList.size();
				
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				
				// Chunks are joined with UNION ALL, so an id that appears in two chunks yields
				// duplicate rows.
				for(int nIndex = 0; nIndex < nLength; nIndex++){
					
					boolean bLastIndex = (nIndex == (nLength - 1));
					
					// Only rows with RecordStatus 1 are returned. GetInParameters adds one bound
					// parameter per id in the chunk to paramCollection and returns the placeholder
					// list for the IN clause.
					sqlCommand = sqlCommand + " Select EmployeeId, EmployeeName, EmployeeCode, "
							+ " StringCode, NumericCode, Gender, CompanyId, "
							+ " DepartmentId, Designation, CategoryId, DOJ, DOR, DOC, EmployeeCodeInDevice, "
							+ " EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, EmployeeDeviceGroup, "
							+ " FatherName, MotherName, ResidentialAddress, PermanentAddress, ContactNo, Email, "
							+ " DOB, PlaceOfBirth, Nomenee1, Nomenee2, Remarks, RecordStatus, C1, C2, C3, C4, C5, C6, C7, "
							+ " Location, BloodGroup, WorkPlace, ExtensionNo, LoginName, LoginPassword, Grade, Team, "
							+ " IsRecieveNotification, HolidayGroup, ShiftGroupId, ShiftRosterId, LastModifiedBy "
							+ " From Employees "
							+ " Where Employees.RecordStatus = 1" 
							+ " And Employees.EmployeeId In (" + GetInParameters(dataList.get(nIndex).split(","), paramCollection) + ") " 
							+ ((!bLastIndex) ? " Union All " : "");
				
					
				}
				
				// The ORDER BY follows the last SELECT and sorts the whole union. With two chunks
				// the text reads Select ... In (?,?) Union All Select ... In (?) Order By
				// EmployeeCode, EmployeeName.
				sqlCommand = sqlCommand + " Order By EmployeeCode, EmployeeName ";
				
						
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				// Binds the collected parameters in the order they were added and reads the rows
				// into oDS_EmployeeInfo; the order must match the placeholders in the SQL text.
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_EmployeeInfo, oError);
				
				
			}
			
			
			
		} catch (Exception oException) {
			
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>GetEmployeeInfoList>>" + sqlCommand, oException);
			throw oException;

		} finally {
			
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
			
		}
		
		
		// Failures are logged with the SQL text and rethrown so that the caller's transaction is
		// rolled back.
		return oDS_EmployeeInfo;
		
	}
	

	
	/**
	 * Returns the employee bio data info list
	 * @param oConnection
	 * @param arrUploadedUsers
	 * @param strBioType
	 * @return
	 * @throws Exception when the lookup fails
	 */
	
	private DS_EmployeeBioInfo GetEmployeeBioInfoList(Connection oConnection, String[] arrUploadedUsers, String strBioType) throws Exception {
		
		
		// Same chunked UNION ALL query as the employee lookup, joined to EmployeesBio and filtered
		// by one bio type.
		DS_EmployeeBioInfo oDS_EmployeeBioInfo = new DS_EmployeeBioInfo();
		
		
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;
		
		
		String sqlCommand = "";

		try {
			
			if(arrUploadedUsers != null && arrUploadedUsers.length > 0){
				
				
				//Build query for Employee Bio Info From Employee Id
				
				
				List<String> dataList = GetInfoListForOracle(arrUploadedUsers);
				
				int nLength = dataList.size();
				
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				// Position for the next bio type parameter, kept in step with everything already
				// in the collection.
				int nParamIndex = 1;
				
				for(int nIndex = 0; nIndex < nLength; nIndex++){
					
					boolean bLastIndex = (nIndex == (nLength - 1));
					
						// The bio type parameter is added before the chunk's id parameters because
						// its placeholder comes first in the WHERE clause; each chunk repeats it.
						paramCollection.Add(new EsslDbParameter(nParamIndex, strBioType, GetSqlNStringParamCollection(Types.NVARCHAR)));
					
					sqlCommand = sqlCommand + " Select EmployeesBio.EmployeeBioId, EmployeesBio.EmployeeId, Employees.EmployeeCodeInDevice, EmployeesBio.BioType, "
							+ " EmployeesBio.BioVersion, EmployeesBio.BioIndex, EmployeesBio.BioId, EmployeesBio.Bio,"
							+ " EmployeesBio.BioFormatId "
							+ " From EmployeesBio, Employees "
							+ " Where Employees.EmployeeId = EmployeesBio.EmployeeId And "
							+ " EmployeesBio.BioType = ? And "
							+ " Employees.EmployeeId In (" + GetInParameters(dataList.get(nIndex).split(","), paramCollection) + ") " 
							+ ((!bLastIndex) ? " Union All " : "");
				
					// Moves the position past everything added so far. For example, with a first
					// chunk of two ids, the bio type is parameter 1, the ids fill 2 and 3, and the
					// next chunk's bio type goes to 4.
					nParamIndex = paramCollection.GetSize() + 1;
							
					
				}
				
				// Rows are sorted by employee, type and BioId, so each employee's templates sit
				// together in BioId order.
				sqlCommand = sqlCommand + " Order By EmployeeId, BioType, BioId ";
						
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_EmployeeBioInfo, oError);
				
				
			}
			
			
			
		} catch (Exception oException) {
			
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>GetEmployeeBioInfoList>>" + sqlCommand, oException);
			throw oException;

		} finally {
			
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
			
		}		
		
		
		return oDS_EmployeeBioInfo;
		
	}
	
	
	
	/**
	 * 
	 * @param oConnection
	 * @param arrUploadedDevices
	 * @return
	 * @throws Exception when the lookup fails
	 * 
	 * Returns devices info list
	 */
	
	private DS_DeviceInfo GetDeviceInfoList(Connection oConnection, String[] arrUploadedDevices) throws Exception {
		
		// Device lookup with the same chunked UNION ALL query, returning nothing when the id array
		// is null or empty.
		DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
		
		EsslDbHelper oDbHelper = this.GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		
		PreparedStatement oPreparedStatement = null;		
		String sqlCommand = "";

		try {
			
			if(arrUploadedDevices != null && arrUploadedDevices.length > 0){
				
				
				//Build query for Device Info From Device Id
				
				List<String> dataList = GetInfoListForOracle(arrUploadedDevices);
				int nLength = dataList.size();
				EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
				
				for(int nIndex = 0; nIndex < nLength; nIndex++){
					
					boolean bLastIndex = (nIndex == (nLength - 1));
					
					// Date columns and function names go through the GetSqlReplacementNames
					// helpers so the text suits the database in use. C6 is returned as '0' when
					// the stored C6 (null taken as empty) equals the MD5 expression built from
					// SerialNumber and the valid-device suffix, and as '1' otherwise.
					sqlCommand = sqlCommand + " Select DeviceId, DeviceFName, DeviceSName, DeviceDirection, "
								 + " SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, "
								 + GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate") + " As " + "LastLogDownloadDate" + ", "
								 + " C1, C2, C3, C4, C5, "
								 + " Case When " + GetSqlReplacementNamesForFunction("ISNULL") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'') = " 
								 	+ GetSqlReplacementNamesForFunctionForMD5("SerialNumber", ("_" + EPushServerConstants.CON_ValidDevice)) + " Then '0' Else '1' End As C6, "
								 + " C7, TransactionStamp, " 
								 + GetSqlReplacementNamesForFunctionForDateTime("LastPing") + " As " + "LastPing" + ", "
								 + " DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut "
								 + " From Devices "
								 + " Where Devices.DeviceId In (" + GetInParameters(dataList.get(nIndex).split(","), paramCollection) + ") " 
								 + ((!bLastIndex) ? " Union All " : "");
				
					
						
				}
				
				// Ascending serial-number order sets the device order used by the insert loop.
				sqlCommand = sqlCommand + " Order By SerialNumber Asc ";				
				
				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				
				ExecuteDataTable(oPreparedStatement, paramCollection, oDS_DeviceInfo, oError);
				
				
			}
			
			
			
		} catch (Exception oException) {
			
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployees>>UploadEmployeesBL>>GetDeviceInfoList>>" + sqlCommand, oException);
			throw oException;

		} finally {
			
			ClosePreparedStatement(oPreparedStatement, oError);
			oDbHelper = null;
			
		}
		
		// The returned result's row count decides how many devices receive commands; ids with no
		// matching device simply yield no rows.
		return oDS_DeviceInfo;
		
	}
	
	
	
	
	

/* 

 <<<<<<<<<< End of UploadEmployeesToDevices	
 
*/

}
