package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceLogs;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Device table updates and the device log pipeline: reading queued DeviceLogs into per-thread
 * batches, copying them to DeviceLogs_Processed and deleting them.
 */
public class ServiceManagement extends EPushServerBL{

	/**
	 * Writes the transaction stamp for one device. Returns true only when the update committed; on
	 * any exception the work is rolled back, the error goes to oErrorObj and false is returned.
	 */
	public boolean UpdateDeviceStampInfo(String strTransactionStamp, 
    		long lDeviceId, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
    	boolean bValid;
        bValid = false;
        
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
             
             sqlCommand = " Update Devices " +
         				  " Set TransactionStamp = ? " +
            			  " Where DeviceId = ?" ;
            
             EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
             paramCollection.Add(new EsslDbParameter(1, strTransactionStamp, 
                    								 GetSqlNStringParamCollection(Types.NVARCHAR)));
             paramCollection.Add(new EsslDbParameter(2, lDeviceId, 
                    								 Types.BIGINT));

        	oConnection = oDbHelper.GetSQLConnection();
        	// Auto-commit is off so the update and the commit form one unit that
        	// ConnectionRollBack can undo.
        	oConnection.setAutoCommit(false);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            
         	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         	
         	ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            oConnection.commit();
            // Auto-commit and isolation are restored only on success; the finally block closes the
            // connection either way.
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        	
	        bValid = true;
           
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDeviceStampInfo>>SQLException>>", oException);
            
            ConnectionRollBack(oException, oConnection, oErrorObj);
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }    
        
 		return bValid;
    }

    /**
     * Same pattern as UpdateDeviceStampInfo, writing OpStamp instead. Returns false after rolling
     * back on failure.
     */
    public boolean UpdateDeviceOPStampInfo(String strOPStamp, 
    		long lDeviceId, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
    	boolean bValid;
        bValid = false;
        
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
             
             sqlCommand = " Update Devices " +
         				  " Set OpStamp = ? " +
            			  " Where DeviceId = ?" ;
            
             EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
             paramCollection.Add(new EsslDbParameter(1, strOPStamp, 
                    								 GetSqlNStringParamCollection(Types.NVARCHAR)));
             paramCollection.Add(new EsslDbParameter(2, lDeviceId, 
                    								 Types.BIGINT));

        	oConnection = oDbHelper.GetSQLConnection();
        	oConnection.setAutoCommit(false);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            
         	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         	
         	ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            oConnection.commit();
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        	
	        bValid = true;
           
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDeviceOPStampInfo>>SQLException>>", oException);
            
            ConnectionRollBack(oException, oConnection, oErrorObj);
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }    
        
 		return bValid;
    }
    
    /**
     * Same pattern again, writing the picture stamp into column C7. Returns false after rolling
     * back on failure.
     */
    public boolean UpdateDevicePhotoStampInfo(String strPictureStamp, 
    		long lDeviceId, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
    	boolean bValid;
        bValid = false;
        
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
             
             sqlCommand = " Update Devices " +
         				  " Set C7 = ? " +
            			  " Where DeviceId = ?" ;
            
             EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
             paramCollection.Add(new EsslDbParameter(1, strPictureStamp, 
                    								 GetSqlNStringParamCollection(Types.NVARCHAR)));
             paramCollection.Add(new EsslDbParameter(2, lDeviceId, 
                    								 Types.BIGINT));

        	oConnection = oDbHelper.GetSQLConnection();
        	oConnection.setAutoCommit(false);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            
         	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
         	
         	ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            
            oConnection.commit();
            oConnection.setAutoCommit(true);
            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
        	
	        bValid = true;
           
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagment>>UpdateDevicePhotoStampInfo>>SQLException>>", oException);
            
            ConnectionRollBack(oException, oConnection, oErrorObj);
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
        }    
        
 		return bValid;
    }
    
    /**
     * Inserts one row into DeviceErrorMessages. Failures are rolled back and reported only through
     * oErrorObj, because the method returns nothing.
     */
    public void AddDeviceErrorMessage(String strSerialNumber, String strErrorMessage, 
    		String strLogStream, String strCreatedDate, EsslErrorObj oErrorObj){
    	
    	EsslDbHelper oDbHelper = null;		
    	Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        oDbHelper = GetDbHelper();
        String sqlCommand = "";
        
        try {
	    	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	    	
	    	paramCollection.Add(new EsslDbParameter(1, strSerialNumber,
	    			GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	paramCollection.Add(new EsslDbParameter(2, strErrorMessage,
	    			GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	paramCollection.Add(new EsslDbParameter(3, strLogStream,
	    			GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	// strCreatedDate must match DATE_FORMAT_FULL. If parsing throws, nothing is inserted
	    	// and the exception reaches the rollback path.
	    	paramCollection.Add(new EsslDbParameter(4,
	    			new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate,
							EPushServerConstants.DATE_FORMAT_FULL).getTime()),
					Types.TIMESTAMP));
	    		    	
    		sqlCommand = " Insert Into DeviceErrorMessages (SerialNumber, ErrorMessage, " +
    				"LogStream, CreatedDate) " +
    				" Values (?, ?, ?, ? )";
    		
    		oConnection = GetDbHelper().GetSQLConnection();
	        oConnection.setAutoCommit(false);
	        
	        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	        ExecutePreparedUpdate(oPreparedStatement, paramCollection);
	     					
	        oConnection.commit();
	        oConnection.setAutoCommit(true);
        	
        } catch (Exception oException) {
        	
        	ConnectionRollBack(oException, oConnection, oErrorObj);
        	
        } finally {
        	
        	ClosePreparedStatement(oPreparedStatement, oErrorObj);
	        CloseConnection(oConnection, oErrorObj);
	        oDbHelper = null;
        }
        
    }
    
	/**
	 * Moves one batch of device logs in a single transaction. The logs are stored first,
	 * optionally copied to DeviceLogs_Processed, then deleted from DeviceLogs. Nothing runs when
	 * arrDeviceLogs is empty.
	 */
	public void ProcessDeviceLogs(int nStoreLogs, int nStoreLogType, LinkedList<DeviceLogs> arrMainDeviceLogs, 
    		LinkedList<DeviceLogs> arrDeviceLogs, List<String> arrDeviceLogIds, Queue<Device> oQueue_Device, 
    		String strLogImagePath, String strLogTempImagePath, EsslErrorObj oErrorObj) {
    	
		Connection oConnection = null; 
		EsslDbHelper oDbHelper = GetDbHelper();
    	
    	try {
			
    		if (arrDeviceLogs.size() > 0) {
				
    			oConnection = GetDbHelper().GetSQLConnection();
				oConnection.setAutoCommit(false);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
    			
    			// The info table is created only when the configured single-table value is 1.
    			if(1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.
    					GetStoreDeviceLogsInSingleTableValue())) {
    				
    				CreateDeviceLogsInfoTable(oConnection, oErrorObj);
    			}
    			
    			AddDeviceLogsForWebMonthwiseFromDB(oConnection, oQueue_Device, 
            			arrMainDeviceLogs, arrDeviceLogs, strLogImagePath, strLogTempImagePath, oErrorObj);
    			

    			// The copy runs only when nStoreLogs is 1 and nStoreLogType is 1 or 3. It has to
    			// come before DeleteDeviceLogs because it selects the rows that the delete
    			// removes.
    			if(nStoreLogs == 1 && (nStoreLogType == 1 || nStoreLogType == 3)) {
    				
    				DeviceLogs_Processed(oConnection, arrDeviceLogIds, oErrorObj);
    			}
    			
    			DeleteDeviceLogs(oConnection, arrDeviceLogIds, oErrorObj);
	        	
	        	// One commit covers the insert, the copy and the delete, so a failure in any step
	        	// leaves DeviceLogs as it was.
	        	oConnection.commit();
	        	oConnection.setAutoCommit(true);
	        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
	    	}
		}
		catch(Exception oException) {
			
			EsslLogger.WriteLog("Essl.ServiceManagment>>ProcessDeviceLogs>>Error>>", oException);
			ConnectionRollBack(oException, oConnection, oErrorObj);
			
			// Primary key and unique constraint violations are both reported as "PRIMARY KEY", so
			// callers test for one string for either duplicate case.
			if (oException.getMessage().toUpperCase().contains("PRIMARY KEY")) {
				
				oErrorObj.SetMessage("PRIMARY KEY");
				
			} else if (oException.getMessage().toUpperCase().contains("UNIQUE CONSTRAINT")) {
				
				oErrorObj.SetMessage("PRIMARY KEY");
			} else {
				
				oErrorObj.SetMessage("ProcessDeviceLogs: " + oException.getMessage());
			}			
		}
		finally {
			
			CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
		}
		
	} 
    
	/**
	 * Opens its own connection and fills arrLogObject through the private overload. Exceptions are
	 * rethrown after the connection check, not swallowed.
	 */
	public boolean GetDeviceLogs(Object[][] arrLogObject, long lRecordsForProcessing, int nThreadCount, 
    		EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        boolean bValid = false;
        Connection oConnection = null;
        
        try {
        	
        	oConnection = GetDbHelper().GetSQLConnection();
        	oConnection.setAutoCommit(false);
        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
        	
			bValid = GetDeviceLogs(oConnection, arrLogObject, lRecordsForProcessing, nThreadCount, oErrorObj);
		
			oConnection.commit();
        	oConnection.setAutoCommit(true);
        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
		} catch (Exception oException) {
			
			CheckDBConnectionValid(oException);
			bValid = false;
			throw oException;
			
		} finally {
			
			CloseConnection(oConnection, oErrorObj);
            oDbHelper = null;
		}
		
		return bValid;
    }
	
    /**
     * Reads up to lTop rows from DeviceLogs, newest DeviceLogId first, and splits them into
     * per-thread slots. Slot [n][0] holds the id strings and [n][1] holds the DeviceLogs objects.
     * Returns true when at least one row was read.
     */
    private boolean GetDeviceLogs(Connection oConnection, Object[][] arrLogObject, 
    		long lRecordsForProcessing, int nThreadCount, 
    		EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        boolean bValid = false;
        PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
        String sqlCommand = "";
        long lDataCounter;
        int nThreadCounter;
        List<String> arrDeviceLogIds_Local;
        LinkedList<DeviceLogs> arrDeviceLogs_Local; 

        try {

            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			String strTopParam = "";
			// Defaults to 1000 rows when lRecordsForProcessing is zero or negative.
			long lTop = 1000;
			
			if (lRecordsForProcessing > 0) {
				
				lTop = lRecordsForProcessing;
			}

	        String strTopFilter = "";
        	String strSQLEmployeeFilter = "";

            String strSearchFilter = "";
            
            // strSearchFilter is the empty string here, so the else branch runs and only the
            // row-count filter is applied.
            if(strSearchFilter != null) {
            	
            	if (!strSearchFilter.trim().equals("")) {
                    
                    strSQLEmployeeFilter = " Where NOT EXISTS " +
                    		" ( " +
                    		" Select DeviceLogsInner.DeviceLogId " +
                    		" From DeviceLogs As DeviceLogsInner  " + 
                    		GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +
                    		" Where DeviceLogs.DeviceLogId = DeviceLogsInner.DeviceLogId " +
                    		" And " +
                            " DeviceLogsInner.DeviceLogId In (" + strSearchFilter + ")" + 
                            " ) ";
                    
                    strTopFilter = GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
                    
                } else {
                	
                    strTopFilter = GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + lTop);
                }
            }  
            

            // TOP, LIMIT, ROWNUM, WITH (NOLOCK) and AS pass through
            // GetSqlReplacementNamesForFunction, so that one statement text can serve different
            // database dialects.
            sqlCommand = " Select * From " +
            			 " ( " +
            				 " Select " + GetSqlReplacementNamesForFunction("TOP " + lTop) + " * " +         				 
            				 " From DeviceLogs " +
	            			 " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)")  + strSQLEmployeeFilter +
	            			 " Order By DeviceLogId Desc " +
	            			 GetSqlReplacementNamesForFunction("LIMIT " + lTop) +
	    				 " ) " + GetSqlReplacementNamesForFunction("AS")+ " DeviceLogsInfo " + strTopFilter;
            		 
                 
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
			
            if (oResultSet != null) {
    			
                DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
                oResultSet.beforeFirst();
                
                lDataCounter = 0;
                nThreadCounter = 0;
                
                arrDeviceLogIds_Local = new ArrayList<String>();
                arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
                
                while(oResultSet.next()) {
                	
                    bValid = true;
                    DeviceLogs oDeviceLogs = new DeviceLogs();
                    oDeviceLogs.SetDeviceLogId(oResultSet.getLong("DeviceLogId"));
                    oDeviceLogs.SetDownloadDate(oDateFormat.format(
								new Date(oResultSet.getTimestamp("DownloadDate").getTime())));
                    oDeviceLogs.SetDeviceId(oResultSet.getInt("DeviceId"));
                    
                    
                    String strDeviceCode_Employee = GetSqlNString(oResultSet, "UserId");
                    
                    oDeviceLogs.SetDeviceEmpCode(strDeviceCode_Employee);
                    oDeviceLogs.SetLogDate(new Date(oResultSet.getTimestamp("LogDate").getTime()));
                    
                    oDeviceLogs.SetLogDateInString(oDateFormat.format(oDeviceLogs.GetLogDate()));
                                                   
                    oDeviceLogs.SetDeviceDirection(GetSqlNString(oResultSet, "Direction"));
                    oDeviceLogs.SetAttDirection(GetSqlNString(oResultSet, "AttDirection"));
                    
                    oDeviceLogs.SetC1(GetSqlNString(oResultSet, "C1"));
                    oDeviceLogs.SetC2(GetSqlNString(oResultSet, "C2"));
                    oDeviceLogs.SetC3(GetSqlNString(oResultSet, "C3"));
                    oDeviceLogs.SetC4(GetSqlNString(oResultSet, "C4"));
                    oDeviceLogs.SetC5(GetSqlNString(oResultSet, "C5"));
                    oDeviceLogs.SetC6(GetSqlNString(oResultSet, "C6"));
                    oDeviceLogs.SetC7(GetSqlNString(oResultSet, "C7"));
                    oDeviceLogs.SetWorkCode(GetSqlNString(oResultSet, "WorkCode"));
                    
                    // Ids are kept as strings because they are later joined into IN lists.
                    arrDeviceLogIds_Local.add(oDeviceLogs.GetDeviceLogId() + "");
                    arrDeviceLogs_Local.add(oDeviceLogs);
                    
                    // Hand the collected batch to the next thread slot once it is full
                    if (lDataCounter >= (lRecordsForProcessing/nThreadCount)) {
                    	
                    	arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;	
                    	arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
                    	
                    	arrDeviceLogs_Local = new LinkedList<DeviceLogs>();
                        arrDeviceLogIds_Local = new ArrayList<String>();
                        
                        // Reset to 0 and then raised to 1 below, so the first row of the new batch
                        // is counted.
                        lDataCounter = 0;
                        
                        nThreadCounter++;
                    }
                    
                    lDataCounter++;
                }
                
            	// Stores the remainder batch. It can be an empty list when the last row filled a
            	// slot exactly, and it is also written when no rows were read.
            	arrLogObject[nThreadCounter][0] = arrDeviceLogIds_Local;	
            	arrLogObject[nThreadCounter][1] = arrDeviceLogs_Local;
            	
            }

        } catch (Exception oException) {
        	
        	CheckDBConnectionValid(oException);
        	EsslLogger.WriteLog("Essl.ServiceManagement>>GetDeviceLogs>>"
                    + "Logs>>" + sqlCommand, oException);
        	
        	bValid = false;
            throw oException;
            
        } finally {
        	
        	CloseResultSet(oResultSet, oErrorObj);
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            oDbHelper = null;
        }
        
    	return bValid;
    }
    
    /**
     * Copies the given DeviceLogs rows into DeviceLogs_Processed on the caller's connection. The
     * caller owns commit and rollback. A null or empty id list does nothing.
     */
    public void DeviceLogs_Processed(Connection oConnection, 
    		List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        
        try {
        	
        	if(arrDeviceLogIds != null && arrDeviceLogIds.size() > 0) {
        		
        		// Each entry of dataList is pasted into an IN clause, so it must be a
        		// comma-separated list of numeric ids.
        		List<String> dataList = GetInfoListForOracle(arrDeviceLogIds) ;
        		
	        	int nLength = dataList.size();  
	            for (int nIndex = 0; nIndex < nLength; nIndex++) {
	            	
	            boolean bLastIndex = nIndex == (nLength - 1);
                
                sqlCommand = " Insert Into DeviceLogs_Processed (DeviceId, LogDate, UserId, Direction, DownloadDate, " +
        				"WorkCode, C1, C4, C5, C6, C7) " +
	                	" Select DeviceId, LogDate, UserId, Direction, DownloadDate, " +
	                	"WorkCode, C1, C4, C5, C6, C7 " +
        				" From DeviceLogs  " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") +     				
        				" Where DeviceLogId In (" + dataList.get(nIndex) + ")" ;
                
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                ExecutePreparedUpdate(oPreparedStatement, null);
	        	}
        	}
            
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagement>>DeviceLogs_Processed>>"
                    + "Logs>>" + sqlCommand, oException);
            throw oException;
        	
        } finally {
        	
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            oDbHelper = null;
        }
    }
    
    /**
     * Deletes the given rows from DeviceLogs on the caller's connection, in the same transaction
     * as the copy. A null or empty id list does nothing.
     */
    public void DeleteDeviceLogs(Connection oConnection, 
    		List<String> arrDeviceLogIds, EsslErrorObj oErrorObj) throws Exception {
    	
        EsslDbHelper oDbHelper = GetDbHelper();
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        
        try {
        	
        	if(arrDeviceLogIds != null && arrDeviceLogIds.size() > 0) {

        		List<String> dataList = GetInfoListForOracle(arrDeviceLogIds) ;
        		
	        	int nLength = dataList.size();  
	            for (int nIndex = 0; nIndex < nLength; nIndex++) {
                
                	sqlCommand = " Delete From DeviceLogs  " +
        					 " Where DeviceLogId In (" + dataList.get(nIndex) + ")" ;
                	
                	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
                	ExecutePreparedUpdate(oPreparedStatement, null);
	        	}
        	}
            
        } catch (Exception oException) {
        	
            EsslLogger.WriteLog("Essl.ServiceManagement>>DeleteDeviceLogs>>"
                    + "Logs>>" + sqlCommand, oException);
            throw oException;
        	
        } finally {
        	
            ClosePreparedStatement(oPreparedStatement, oErrorObj);
            oDbHelper = null;
        }
    }
   
    /**
     * Finds a device by serial number, ignoring case, in the in-memory queue first. Only when that
     * fails does it look in the database.
     */
    private Device GetDeviceBySerialNumber(Queue<Device> oQueue_Device, String strSerialNumber) {
    	
    	Device oDevice = null;
    	
    	Queue<Device> oDeviceLinkedList = oQueue_Device;
    	
    	for (Iterator<Device> oIterator = oQueue_Device.iterator(); oIterator.hasNext();) {
    		
    		oDevice = oIterator.next();
    		
    		// Null entries in the queue are skipped.
    		if(oDevice == null) {
    			
    			continue;
    		}
		    	
    		if (oDevice.GetSerialNumber().equalsIgnoreCase(strSerialNumber)) {
		    		
    			break;
		    			
		     } else {
		    		
		    	 // Cleared on each miss so that oDevice is null after the loop unless a match
		    	 // caused the break.
		    	 oDevice = null;
		    }
	    }
    	
    	// Not in the queue: fall back to the database
    	if(oDevice == null) {
    		// The lookup errors go into a throwaway EsslErrorObj, so they are not reported to the
    		// caller. A failed lookup may return null.
    		oDevice = GetDeviceInfoBySerialNumber(strSerialNumber, new EsslErrorObj());
    	}
    	
    	return oDevice;
    }
    
}
