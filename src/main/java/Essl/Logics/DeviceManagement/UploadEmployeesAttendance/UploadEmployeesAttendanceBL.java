/*
 * Takes an uploaded attendance file for one device and writes its punch records into the
 * DeviceLogs table. ProcessRequest routes by menu process id: the init step fills the device
 * selection list, and the upload step parses the first request entry and hands the device id and
 * raw file text to AddDeviceLogs. AddDeviceLogs splits the text into records and drops malformed
 * ones and ones already stored in the matching monthly log table. It queues the rest as batched
 * inserts in one transaction. The monthly table lookup and the duplicate check go through
 * IsTablePresent and IsDeviceLogPresent, and the last resolved table name is reused across
 * records.
 */
package Essl.Logics.DeviceManagement.UploadEmployeesAttendance;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.DeviceManagement.ServiceManagement;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.CommonFunctions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class UploadEmployeesAttendanceBL extends EPushServerBL
{

public final String XMLTAG_CUploadEmployeesAttendanceInit 	= "CUploadEmployeesAttendanceInit";
public final String XMLTAG_CUploadEmployeesAttendanceUpload  		    = "CUploadEmployeesAttendanceUpload";

public final String XMLTAG_SDeviceInfoList							= "SDeviceInfoList";

/**
 * Field position inside the DATA_SEPERATOR-split init entry; only the user id is read.
 */
public final int CUploadEmployeesAttendanceInit_UserId                      = 0;


/**
 * Field positions inside the split upload entry: user id, device id, then the whole attendance
 * text, so the entry needs at least three fields or the index lookup throws.
 */
public final int CUploadEmployeesAttendanceUpload_UserId                      = 0;
public final int CUploadEmployeesAttendanceUpload_DeviceId                    = 1;
public final int CUploadEmployeesAttendanceUpload_FileData                    = 2;



public UploadEmployeesAttendanceBL()
{
	
}

/**
 * Any menu process id other than the two checked here falls through without doing anything.
 */
@Override
public void ProcessRequest() throws Exception 
{
	if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEESATTENDANCEUI_InitModule)
	{

		List<Object> oList = GetListByTagName(XMLTAG_CUploadEmployeesAttendanceInit);
		if (oList != null && oList.size() > 0) 
		{
			String[] arrProcessData = ((String) oList.get(0))
					.split(EsslConstants.DATA_SEPERATOR);
			
			int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesAttendanceInit_UserId]);
			// The device list for the response goes under the SDeviceInfoList tag.
			SetDeviceList(XMLTAG_SDeviceInfoList, "[Choose One]",-1);

		}
	}
	else if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEESATTENDANCEUI_Upload)
	{
		UploadEmployeesAttendance();
		
	}
	
	
	
}

/**
 * Only the first entry under the upload tag is processed. Failures inside AddDeviceLogs are
 * reported through SetSErrorMessage and the local error object rather than a return value.
 */
public void  UploadEmployeesAttendance() throws JSONException
{
	EsslErrorObj oErrorObj=new EsslErrorObj();

	List<Object> oList = GetListByTagName(XMLTAG_CUploadEmployeesAttendanceUpload);
	if (oList != null && oList.size() > 0) 
	{
		String[] arrProcessData = ((String) oList.get(0))
				.split(EsslConstants.DATA_SEPERATOR);
		
		int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesAttendanceUpload_UserId]);
		
		int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeesAttendanceUpload_DeviceId]);
		// Only the third piece is kept, so the attendance text itself must not contain
		// DATA_SEPERATOR or it would be cut short here.
		String strFileData = arrProcessData[CUploadEmployeesAttendanceUpload_FileData];
		AddDeviceLogs(nDeviceId, strFileData, oErrorObj);


	}
}

/**
 * Inserts each well-formed, not-yet-stored record of the device text into DeviceLogs within one
 * transaction. Any exception rolls back all queued rows, puts the stack trace into oErrorObj and
 * sets error code 353001.0. The statement and connection are closed in every case.
 */
public void AddDeviceLogs(int nDeviceId,String strDeviceStampInfo,EsslErrorObj oErrorObj) 
{
	EsslDbHelper oDbHelper = GetDbHelper();
	Connection oConnection  = null;
	PreparedStatement oPreparedStatement = null;
	String sqlCommand = "";
	
	try
	{
		sqlCommand = " Insert into DeviceLogs " + " ( " + 
                " DeviceId, LogDate, UserId, Direction, DownloadDate, WorkCode, C1, C4, C5, C6, C7 " +
                " ) " +
                " Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        
		oConnection = oDbHelper.GetSQLConnection();
		// Auto-commit is off so that all batches below commit or roll back together at the end.
		oConnection.setAutoCommit(false);
		SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
		
		
		oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
		
		// Records are separated by LEVEL01DATA_SEPERATOR, and fields within a record by
		// LEVEL02DATA_SEPERATOR.
		String[] arrProcessData = strDeviceStampInfo.split(EPushServerConstants.LEVEL01DATA_SEPERATOR);
		if(arrProcessData != null && arrProcessData.length > 0)
		{
			int nProcessDeviceStampInfolength = arrProcessData.length;
			String strDDateTime="";
			String strDEmpCode="";
			String strLatitude;
			String strLongitude;
			String strDPunchDirection;
		
			String strDDirection="";
			String strVerifyMode;
			String strWorkcode;
		
			
			// Carries the last resolved monthly table name between records, so a run of records
			// from the same month skips the existence query.
			String strTableName ="";
			int nBatchUpdateCounter = 0;
			
			for (int nIndex = 0; nIndex < nProcessDeviceStampInfolength ; nIndex++) {
				String[] arrProcessData_01 = arrProcessData[nIndex].split(EPushServerConstants.LEVEL02DATA_SEPERATOR);
				// Records with fewer than seven fields are skipped. Field order is employee code,
				// date-time, punch direction, verify mode, work code, then index 5 read as
				// longitude and index 6 as latitude.
				if (arrProcessData_01!=null && arrProcessData_01.length>= 7) {
					
					 strDEmpCode=arrProcessData_01[0].trim();
					 strDDateTime=arrProcessData_01[1].trim();
					 strDPunchDirection=arrProcessData_01[2].trim();
					 strVerifyMode=arrProcessData_01.length >3 ?arrProcessData_01[3].trim(): "";
					 strWorkcode=arrProcessData_01.length >4?arrProcessData_01[4].trim(): "0";
					 strLatitude=arrProcessData_01.length >6? (arrProcessData_01[6] !=null)? arrProcessData_01[6].trim() :"0" : "0";
					 strLongitude=arrProcessData_01.length >5? (arrProcessData_01[5] !=null)? arrProcessData_01[5].trim() :"0" : "0";
	                 // Only a trimmed punch value of exactly "0" maps to "in"; "1", "4" or an
	                 // empty value all give "out".
	                 strDDirection = "out";
	                 if(strDPunchDirection.equals("0")){
	                	  strDDirection = "in";
	                }
	                 
	                 

					 String strAttState = "";
				     String   strVerifyMode01 = "";
				      
					 
					 try
				     {
						 strAttState = strDPunchDirection;
				     }
				     catch(Exception exp1)
				     {
				    	 strAttState = "";
				     }
				     
				     try
				     {
				    	 strVerifyMode01 = strVerifyMode;
				    	
				      }
				      catch(Exception exp2)
				      {
				    	  strVerifyMode01 = "";
				      }
				      // Work code and verify mode must parse as integers; if GetInteger throws for
				      // either, the record is skipped without advancing the batch counter.
				      try
				       {
				    	    int nTWorkCode = EsslDataFormat.GetInteger(strWorkcode);
				    	    int nTVerifyMode = EsslDataFormat.GetInteger(strVerifyMode01);
				       }
				      	catch(Exception Ex)
				      	{
				      		continue;
				      	}
				      
						//Check for table existence
						StringBuilder oTableName = new StringBuilder();
						// Resolves the monthly table for this record's date, e.g. a date in March
						// 2024 gives DeviceLogs_3_2024. When no such table exists, the name is
						// cleared and the duplicate check below is bypassed.
						boolean bIsTablePresent = IsTablePresent(oConnection, oTableName, strTableName, strDDateTime);
						if (bIsTablePresent) {
							strTableName = oTableName.toString();
						} else {
							strTableName = "";
						}
							
						//Add to DB
						
						boolean bPresent = IsDeviceLogPresent(strTableName, strDEmpCode, strDDateTime);
						if (bPresent == false)
	                    {
						
						
						
						oPreparedStatement.setInt(1, nDeviceId);
						// LogDate is parsed with DATE_FORMAT_FULL; if that parse throws, the catch
						// below rolls back the whole upload.
						oPreparedStatement.setTimestamp(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strDDateTime, EPushServerConstants.DATE_FORMAT_FULL).getTime()));
						SetSqlNString(oPreparedStatement, 3, strDEmpCode);
						SetSqlNString(oPreparedStatement, 4, strDDirection); //setting direction as in/out
						// DownloadDate is the current time, passed through GetLong and the full
						// date format before conversion to a timestamp.
						oPreparedStatement.setTimestamp(5, new java.sql.Timestamp(EsslDataFormat.GetDateTime(EsslDataFormat.GetLong(EsslDataFormat.GetCurrentDateTime().getTime()+""), EPushServerConstants.DATE_FORMAT_FULL).getTime()));
						SetSqlNString(oPreparedStatement, 6, strWorkcode);//setting workcode to value
												
						// C1 repeats the in/out direction, C4 keeps the raw punch value, C5 the
						// verify mode, C6 latitude and C7 longitude.
						SetSqlNString(oPreparedStatement, 7, strDDirection);
						SetSqlNString(oPreparedStatement, 8, strAttState);
						SetSqlNString(oPreparedStatement, 9, strVerifyMode01);
						SetSqlNString(oPreparedStatement, 10, strLatitude);
						SetSqlNString(oPreparedStatement, 11, strLongitude);
												
						oPreparedStatement.addBatch();
	                    }
					}
				
				
				
				
						
					// The counter grows once per record that reaches this point, whether queued or
					// not. Starting from 0, the first flush happens on the 101st such record (up
					// to 101 queued rows), then every 100 records after that.
					if (nBatchUpdateCounter == 100){
						if (oPreparedStatement != null) {
							oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);
							oPreparedStatement.clearBatch();
						}						
						nBatchUpdateCounter = 0;
					}
					nBatchUpdateCounter++;
				}
				// Sends whatever remains queued, then commits all batches at once and restores
				// auto-commit and repeatable-read isolation before the connection is closed.
				if (oPreparedStatement != null) {
					oDbHelper.ExecutePreparedBatchUpdate(oPreparedStatement);			
				}
				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		
		
		

	}
	catch (Exception oException) {
		oErrorObj.SetMessage("AddDeviceLogs::" + CommonFunctions.GetStackTrace(oException));
		EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployeesAttendance>>UploadEmployeesAttendanceBL>>AddDeviceLogs>>", oException);
		SetSErrorMessage(353001.0);
		ConnectionRollBack(oException, oConnection, oErrorObj);
	} finally {
		ClosePreparedStatement(oPreparedStatement, oErrorObj);
		CloseConnection(oConnection, oErrorObj);
		oDbHelper = null;
	}
}



/**
 * Builds DeviceLogs_<month>_<year> from strDateTime, with months 1 to 12 and no zero padding, and
 * appends the found name to oLogTable, which callers pass empty. A name equal, ignoring case, to
 * the cached strTableName is accepted without a query; otherwise CheckDeviceLogTableExits decides.
 * Any exception, such as an unparseable date, is logged and yields false.
 */
private boolean IsTablePresent(Connection oConnection, StringBuilder oLogTable, String strTableName, String strDateTime) {
	boolean bValid = false;
	try {
		Date oDate = EsslDataFormat.GetDateTime(strDateTime, EPushServerConstants.DATE_FORMAT_FULL);
		Calendar oCalendar = Calendar.getInstance();
		oCalendar.setTime(oDate);
		// Calendar months count from 0, so 1 is added to get the month used in the table name.
		int nMonth = oCalendar.get(Calendar.MONTH) + 1;
		int nYear = oCalendar.get(Calendar.YEAR);
		String strRTableName = nMonth + "_" + nYear;
		strRTableName = "DeviceLogs_" + strRTableName;
		if (strRTableName.equalsIgnoreCase(strTableName)) {
			bValid = true;
			oLogTable.append(strTableName);
		} else {
			bValid = CheckDeviceLogTableExits(oConnection, strRTableName);
			if (bValid) {
				oLogTable.append(strRTableName);
			}
		}
	} catch (Exception oException) {
		EsslLogger.WriteLog("Essl.Logics.DeviceManagement.UploadEmployeesAttendance>>UploadEmployeesAttendanceBL>>IsTablePresent>>", oException);
	}
	return bValid;
}
/**
 * An empty table name means no monthly table, so the record counts as new without a query.
 * Otherwise the check runs through ServiceManagement on the connection from GetDBConnection, and
 * its errors land in a throwaway EsslErrorObj rather than the caller's.
 */
private boolean IsDeviceLogPresent(String strLogTable, String strEmpCode, String strDateTime) {
	boolean bValid = false;
	if (!strLogTable.trim().equals("")) {
		DeviceLogs oDeviceLogs = new DeviceLogs();
		oDeviceLogs.SetDeviceEmpCode(strEmpCode);
		oDeviceLogs.SetLogDateInString(strDateTime);
		bValid = (new ServiceManagement(GetDBConnection())).IsDeviceLogPresent(oDeviceLogs, strLogTable, new EsslErrorObj());
	}
	return bValid;
}
}
