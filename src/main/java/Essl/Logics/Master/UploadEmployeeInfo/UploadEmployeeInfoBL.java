/*
 * Handles the employee upload module: an init request parses a user id, and an upload request
 * passes the file data from its first record to ProcessEmployeesInfo. That method splits the data
 * into records and each record into fields, and for each record with at least five fields calls
 * ServiceManagement.CreateEmployeeByCode with the device code. It then sets the uploaded name,
 * code, device code, device password and RFID number, and calls UpdateEmployee when the employee
 * has a positive id. All records share one transaction, so any failure rolls back the whole batch
 * and sets error 102001.0.
 */
package Essl.Logics.Master.UploadEmployeeInfo;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.Data.Master.Employee;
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
import java.util.List;

import org.json.JSONException;

public class UploadEmployeeInfoBL extends EPushServerBL{
	public final String XMLTAG_CUploadEmployeeInfoInit = "CUploadEmployeeInfoInit";
	public final String XMLTAG_CUploadEmployeeInfoUpload = "CUploadEmployeeInfoUpload";
	public final String XMLTAG_SDeviceInfoList = "SDeviceInfoList";
	
	/**
	 * Field positions: an init record holds only the user id, and an upload record holds the user
	 * id followed by the file data.
	 */
	public final int CUploadEmployeeInfoInit_UserId = 0;
	
	public final int CUploadEmployeeInfoUpload_UserId = 0;
	public final int CUploadEmployeeInfoUpload_FileData = 1;
	
	public void ProcessRequest() throws Exception{
		if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEEINFOUI_InitModule)
		{
			// Only the first record of the init list is parsed.
			List<Object> oList = GetListByTagName(XMLTAG_CUploadEmployeeInfoInit);
			if (oList != null && oList.size() > 0) {
				String[] arrProcessData = ((String) oList.get(0))
						.split(EsslConstants.DATA_SEPERATOR);
				int nUserId = EsslDataFormat
						.GetInteger(arrProcessData[CUploadEmployeeInfoInit_UserId]);
			}

		}
		else if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_UPLOADEMPLOYEEINFOUI_Upload)
	         {
			 		 UploadEmployeeInfo();
	         }
	}
	 
	public void UploadEmployeeInfo() throws JSONException{
		 EsslErrorObj oErrorObj = new EsslErrorObj();
		 List<Object> oList = null; 		 
		 oList = GetListByTagName(XMLTAG_CUploadEmployeeInfoUpload);

	        if (oList != null && oList.size() > 0)
	        {	 
	            	// Only field 1 is taken as file data, so anything after a further
	            	// DATA_SEPERATOR is dropped; a record with fewer than two fields throws an
	            	// index error out of this method.
	            	String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);	         
	            	
	                int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUploadEmployeeInfoUpload_UserId]);	                	   		               
	                String strFileData = arrProcessData[CUploadEmployeeInfoUpload_FileData];      
	                
	                // oErrorObj receives the error text if processing fails.
	                ProcessEmployeesInfo(strFileData, oErrorObj);	                           
	        }
	}	
	
	public void ProcessEmployeesInfo(String strFileData, EsslErrorObj oErrorObj) 
    {
          EsslDbHelper oDbHelper = GetDbHelper();
          Connection oConnection = null;
          PreparedStatement oPreparedStatement = null;
          String sqlCommand = "";
          
          try
          {	                                             		                   
        	  	  oConnection = oDbHelper.GetSQLConnection();                      
                  // Auto-commit is off so that either every record is applied or none is.
                  oConnection.setAutoCommit(false);
	              
	              // The isolation level is set back to repeatable-read after the commit at the
	              // end.
	              this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);	
	              	              
	              oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	                   	              
                  // Records are split on the level-1 separator and fields on the level-2
                  // separator; for example "Ann<l2>E01<l2>7<l2>1234<l2>99" gives name Ann, code
                  // E01, device code 7, password 1234 and RFID 99.
                  String[] arrProcessData = strFileData.split(EPushServerConstants.LEVEL01DATA_SEPERATOR);	 
                  String[] arrProcessData_01 = null;
                  String strDeviceCode;
                  
                  if (arrProcessData != null && arrProcessData.length > 0)
                  {
                	int nInfolength = arrProcessData.length;
                	boolean bValid = false;
                	Employee oEmployee;
                  	// ServiceManagement is built from GetDBConnection(), while every write passes
                  	// oConnection explicitly so that it stays in this transaction.
                  	ServiceManagement oServiceManagement = new ServiceManagement(GetDBConnection());
					for (int nIndex = 0; nIndex < nInfolength; nIndex++) {
						arrProcessData_01 = arrProcessData[nIndex]
								.split(EPushServerConstants.LEVEL02DATA_SEPERATOR);

						// Records with fewer than five fields are skipped without error, and any
						// fields beyond five are ignored.
						if (arrProcessData_01 != null && arrProcessData_01.length >= 5) {
							strDeviceCode = arrProcessData_01[2];
							
							bValid = false;
							// A blank device code aborts the whole batch and rolls it back.
							if (strDeviceCode == null
									|| strDeviceCode.trim().equals("")) {
								throw new Exception(
										"Essl.Logics.Master.UploadEmployeeInfo>>ProcessEmployeesInfo >> Error");
							} else {
								oEmployee = new Employee();
								// bValid takes the creation result; the uploaded fields, trimmed,
								// then overwrite what the call set on oEmployee.
								bValid = oServiceManagement.CreateEmployeeByCode(
										oConnection, strDeviceCode.trim(), oEmployee, oErrorObj);
								oEmployee.SetEmployeeName(arrProcessData_01[0].trim());
								oEmployee.SetEmployeeCode(arrProcessData_01[1].trim());
								oEmployee.SetDeviceCode(arrProcessData_01[2].trim());
								oEmployee.SetEmployeeDevicePassword(arrProcessData_01[3].trim());
								oEmployee.SetEmployeeRFIDNumber(arrProcessData_01[4].trim());
								

								// The update runs only for a positive employee id; otherwise the
								// creation result alone decides bValid.
								if (oEmployee.GetEmployeeId() > 0) {
									bValid = oServiceManagement.UpdateEmployee(
											oConnection, oEmployee, oErrorObj);
								}
								// A false result throws, so the records already written in this
								// batch are rolled back.
								if (!bValid) {
									throw new Exception(
											"Essl.Logics.Master.UploadEmployeeInfo>>ProcessEmployeesInfo >> Error");
								}
							}
						}
					}
                  }                        
               
                oConnection.commit();
                oConnection.setAutoCommit(true);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);                   
          }
          catch (Exception oException)
          {
              // The error message holds the full stack trace, and 102001.0 is set as the response
              // error before the rollback.
              oErrorObj.SetMessage("ProcessEmployeesInfo::" + CommonFunctions.GetStackTrace(oException));
              EsslLogger.WriteLog("Essl.Logics.Master.UploadEmployeeInfo>>ProcessEmployeesInfo>>", oException);
              SetSErrorMessage(102001.0);
              ConnectionRollBack(oException, oConnection, oErrorObj);
          }
          finally
          {
              // The statement and connection are closed on both the success and the failure path.
              ClosePreparedStatement(oPreparedStatement, oErrorObj);
              CloseConnection(oConnection, oErrorObj);
              oDbHelper = null;
          }
      }
}
