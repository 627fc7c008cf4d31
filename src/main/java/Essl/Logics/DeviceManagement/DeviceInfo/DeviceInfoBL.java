/*
 * Serves the device-information screen: ProcessRequest picks a branch from the menu process id,
 * and each branch reads the first entry under a request tag, splits it on
 * EsslConstants.DATA_SEPERATOR and reads fields by the index constants at the top. Branches list,
 * insert, update and delete Devices rows and queue DeviceCommands rows with status PENDING. Each
 * request-level method opens its own connection, runs it in manual commit at READ_UNCOMMITTED,
 * then commits and restores autocommit and REPEATABLE_READ. The lookup and queue helpers borrow
 * the caller's connection, so their work joins that transaction. Insert, update and delete are
 * each followed by a list refresh driven by the search tag.
 */
package Essl.Logics.DeviceManagement.DeviceInfo;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceInfo;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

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
 * Relies on members inherited through EPushServerBL for request parsing (GetListByTagName), SQL
 * text rewriting, statement execution, result output and error codes (SetSErrorMessage); the
 * methods here supply the device-specific SQL and the order of steps around it.
 */
public class DeviceInfoBL extends EPushServerBL{

	//*************************************************************************************************************
	//Offsets
	//*************************************************************************************************************

    //Command Names
	public final String XMLTAG_CDeviceInfoInit = "CDeviceInfoInit";
    /**
     * Request tag names: each command method fetches the list under its tag and uses only the
     * first entry, so further entries under the same tag are ignored.
     */
    public final String XMLTAG_CDeviceInfoInsert = "CDeviceInfoInsert";
    public final String XMLTAG_CDeviceInfoUpdate = "CDeviceInfoUpdate";
    public final String XMLTAG_CDeviceInfoDelete = "CDeviceInfoDelete";
    public final String XMLTAG_CDeviceInfoSearch = "CDeviceInfoSearch";
    public final String XMLTAG_CDeviceInfoInsertDeviceCommands = "CDeviceInfoInsertDeviceCommands";

    //Result Names
    public final String XMLTAG_SDeviceList = "SDeviceList";
	/**
	 * Result tag for the device table built by SetDeviceInfoList; XMLTAG_SDeviceList above is
	 * handed to SetDeviceList only on the init branch.
	 */
	public final String XMLTAG_SDeviceInfoList = "SDeviceInfoList";
	/**
	 * The int constants are zero-based positions in the array made by splitting a request entry on
	 * EsslConstants.DATA_SEPERATOR; for init only position 0, the user id, is read.
	 */
	public final int CDeviceInfoInit_UserId = 0;
	
	/**
	 * Search layout is user id, device id, top type: a device id of 0 or less lists every device,
	 * and a top type above 0 adds a row cap sized by GetTopIdValue.
	 */
	public final int CDeviceInfoSearch_UserId = 0;
	public final int CDeviceInfoSearch_DeviceId = 1;
	public final int CDeviceInfoSearch_TopTypeId = 2;
	
	/**
	 * Insert and update share this ten-field layout, so the same field order serves both; position
	 * 1 carries the device id that the duplicate-serial check excludes when it is above 0.
	 */
	public final int CDeviceInfoInsert_UserId = 0;
	public final int CDeviceInfoInsert_DeviceId = 1;
	public final int CDeviceInfoInsert_Name = 2;
	public final int CDeviceInfoInsert_SName = 3;
	public final int CDeviceInfoInsert_SerialNumber = 4;
	public final int CDeviceInfoInsert_IPAddress = 5;
	public final int CDeviceInfoInsert_Location = 6;
    public final int CDeviceInfoInsert_Timezone = 7;
    public final int CDeviceInfoInsert_Timeout = 8;
	/**
	 * String.split drops trailing empty fields, so an entry whose last fields are blank gives a
	 * shorter array; reading index 9 then throws, and the insert or update lands in its catch
	 * block.
	 */
	public final int CDeviceInfoInsert_Direction = 9;
	
	public final int CDeviceInfoUpdate_UserId = 0;
	public final int CDeviceInfoUpdate_DeviceId = 1;
	public final int CDeviceInfoUpdate_Name = 2;
	public final int CDeviceInfoUpdate_SName = 3;
	public final int CDeviceInfoUpdate_SerialNumber = 4;
	public final int CDeviceInfoUpdate_IPAddress = 5;
	public final int CDeviceInfoUpdate_Location = 6;
    public final int CDeviceInfoUpdate_Timezone = 7;
    public final int CDeviceInfoUpdate_Timeout = 8;
	public final int CDeviceInfoUpdate_Direction = 9;
	
	/**
	 * Command layout: the command id at position 1 chooses the command text in SetDeviceCommand
	 * and, for some ids, a Devices column update; position 4 is the free-form value some commands
	 * append, such as the address for id 8.
	 */
	public final int CDeviceInfoInsertDeviceCommands_UserId = 0;
	public final int CDeviceInfoInsertDeviceCommands_DeviceCommandId = 1;
	public final int CDeviceInfoInsertDeviceCommands_DeviceId = 2;
	public final int CDeviceInfoInsertDeviceCommands_SerialNumber = 3;
	public final int CDeviceInfoInsertDeviceCommands_DeviceCommands = 4;
	
	/**
	 * Delete reads a single field, the device id, at position 0; no user id is sent.
	 */
	public final int CDeviceInfoDelete_DeviceId = 0;
	
	//*************************************************************************************************************
	//Public Methods
	//*************************************************************************************************************
	
	//Process Multiple Request
	@Override
	 public void ProcessRequest() throws Exception
    {
		// Branches are exclusive and compare against ModuleDBProcessIds; an unmatched id does
		// nothing, so a new screen action needs its own branch here.
		if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEINFOUI_InitModule)
		{
	        // Init only acts when the request carries the init tag; a missing or empty list leaves
	        // the response without either device list.
	        List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoInit);
	        if (oList != null && oList.size() > 0)
	        {
	        	// Get the first request Object
	            String strProcessData = (String)oList.get(0);
	
	            // Split and assign the value to user variables 
	            String[] arrProcessData = strProcessData.split(EsslConstants.DATA_SEPERATOR);
	            
	            //UserId
	            int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoInit_UserId]);
	            
	            // Fills the SDeviceList result through the inherited SetDeviceList with "[ALL]"
	            // and -1.0 passed as given, then builds the detail list, which only runs if the
	            // request also carries a search entry.
	            SetDeviceList(XMLTAG_SDeviceList,"[ALL]", -1.0);
	            SetDeviceInfoList();
	        }
		}
		else if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo)
		{
			// The refresh after each write reads the CDeviceInfoSearch tag, so a search entry must
			// accompany the write to get an updated list back; the refresh runs even when the
			// write was refused with an error code or failed.
			this.InsertDeviceInfo();
            this.SetDeviceInfoList();
		}
		else if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEINFOUI_Update_DeviceInfo)
		{
			this.UpdateDeviceInfo();
            this.SetDeviceInfoList();
		}
		else if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEINFOUI_Delete_DeviceInfo)
		{
			this.DeleteDeviceInfo();
            this.SetDeviceInfoList();
		}
		else if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEINFOUI_Search)
		{
            this.SetDeviceInfoList();
		}
		else if(this.GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceCommands)
		{
            // Queuing a command returns no refreshed list.
            this.InsertDeviceCommands();
		}
   }
	
	//*************************************************************************************************************
	//Private Methods
	//*************************************************************************************************************

	
	private void SetDeviceInfoList() throws JSONException
    {
        // Builds the device list from the search entry: reads user id, device id and top type,
        // runs one select on Devices and passes the rows to ExecuteDataTable under the
        // SDeviceInfoList tag with code 301001.0. Any failure is logged with the SQL text and
        // rolled back.
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        String sqlCommand = "";
        try
        {
	       // Without a search entry nothing is queried and no list is written.
	       List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoSearch);
	        if (oList != null && oList.size() > 0)
	        {
	        	// Get the first request Object 
	            String strProcessData = (String)oList.get(0);
	
	            // Split and assign the value to user variables 
	            String[] arrProcessData = strProcessData.split(EsslConstants.DATA_SEPERATOR);
	            
	            //UserId
	            int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoSearch_UserId]);
	            int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoSearch_DeviceId]);
	            int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoSearch_TopTypeId]);
	            
	            // A fresh connection is opened here rather than reusing a caller's; the finally
	            // block closes it on every path.
	            oConnection = GetDbHelper().GetSQLConnection();
                oConnection.setAutoCommit(false);
                // READ_UNCOMMITTED together with the NOLOCK hint lets the listing read rows other
                // transactions have not committed, instead of waiting on their locks.
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                // The same device id fills both placeholders of the Case in the Where clause: with
                // 5 the test becomes DeviceId = 5; with 0 it becomes DeviceId = DeviceId, which
                // matches every row whose DeviceId is not null.
                paramCollection.Add(new EsslDbParameter(1, nDeviceId, Types.INTEGER));
                paramCollection.Add(new EsslDbParameter(2, nDeviceId, Types.INTEGER));

		        // A ROWNUM filter in the same query as Order By would be applied before sorting,
		        // so the ROWNUM cap sits on the outer select aliased DeviceInfo, which wraps the
		        // ordered inner one.
		        sqlCommand = new StringBuilder(" Select * From  ")
		        .append(" ( ")
		        .append(" Select ").append((nTopTypeId > 0 ?  this.GetSqlReplacementNamesForFunction("TOP " + this.GetTopIdValue(nTopTypeId)) : "")).append(" ")
		        .append(" DeviceId, DeviceFName, DeviceSName, DeviceDirection, ")
		        .append(" SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, ")
		        .append(GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate")).append(" As LastLogDownloadDate, ")
                .append(" C1, C2, C3, C4, C5, ")
                .append(" Case When ").append(GetSqlReplacementNamesForFunction("ISNULL")).append("(C6, ").append(GetSqlReplacementNamesForFunction("N")).append("'') = ")
                .append(GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice)).append(" Then '0' Else '1' End As C6, ")
		        .append(" C7, TransactionStamp, ")
                .append(GetSqlReplacementNamesForFunctionForDateTimeDisplay("LastPing")).append(" As LastPing, ")
		        .append(GetSqlReplacementNamesForFunctionForDateTimeDiffDisplay("LastPing")).append(" As Status, ")
		        .append(" DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut ")
		        .append(" From Devices ")
                .append(" ").append(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).append(" ")
		        .append(" Where Devices.DeviceId = (Case When ? > 0 Then ? Else DeviceId End) ")
		        .append(((nTopTypeId > 0) ? " Order By SerialNumber Asc " : ""))
                .append(((nTopTypeId > 0) ? this.GetSqlReplacementNamesForFunction("LIMIT " + this.GetTopIdValue(nTopTypeId)) : ""))
		        .append(" ) ").append(this.GetSqlReplacementNamesForFunction("AS")).append(" DeviceInfo ")
        		.append(((nTopTypeId > 0) ? " " + this.GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + this.GetTopIdValue(nTopTypeId)) : ""))
		        .toString();
		
		        oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	            ExecuteDataTable(oPreparedStatement, paramCollection, new DS_DeviceInfo(), XMLTAG_SDeviceInfoList, 301001.0, oError);
	            
	            // The commit ends the read transaction; autocommit and REPEATABLE_READ are
	            // restored afterwards so the connection is in that state when CloseConnection
	            // runs.
	            oConnection.commit();
	            oConnection.setAutoCommit(true);
	            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
	        }
        }
        catch(Exception oException){
            // The generated SQL is appended to the log text since it varies with the top type and
            // the dialect replacements.
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>SetDeviceInfoList<<" + sqlCommand, oException);
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally{
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }
	
	/**
	 * Creates a device from the insert entry: refuses with code 301003.0 when a row already has
	 * the upper-cased serial, otherwise inserts the row, looks up its new id by serial and queues
	 * commands 1, 2 and 3 for it. One transaction covers the check, the insert and the queued
	 * commands; any exception sets 301004.0 and rolls back.
	 */
	private void InsertDeviceInfo() throws JSONException
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        EsslErrorObj oError = new EsslErrorObj();
        try
        {
        	List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoInsert);
            if (oList != null && oList.size() > 0)
            {
               // Get the first request Object 
	            String strProcessData = (String)oList.get(0);
	
	            // Split and assign the value to user variables 
	            String[] arrProcessData = strProcessData.split(EsslConstants.DATA_SEPERATOR);
	            
	            //UserId
	            int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoInsert_UserId]);
	            int nId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoInsert_DeviceId]);
	            String strName = arrProcessData[CDeviceInfoInsert_Name];
	            String strSName = arrProcessData[CDeviceInfoInsert_SName];
	            // Serial numbers are upper-cased before the duplicate check and the insert, so
	            // "ab12" and "AB12" count as the same device; update applies the same rule.
	            String strSerialNumber = arrProcessData[CDeviceInfoInsert_SerialNumber].toUpperCase();
	            String strIPAddress = arrProcessData[CDeviceInfoInsert_IPAddress];
	            String strLocation = arrProcessData[CDeviceInfoInsert_Location];
	            String strTimezone = arrProcessData[CDeviceInfoInsert_Timezone];
                String strTimeout = arrProcessData[CDeviceInfoInsert_Timeout];
	            String strDirection = arrProcessData[CDeviceInfoInsert_Direction];
	            
	            // Manual commit starts before the duplicate check so the check, insert, id lookup
	            // and command rows all share one transaction.
	            oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
                
                // Check Whether Serial-Number is Already Present or Not 
                if(!IsSerialNumberPresent(oDbHelper, oConnection, nId, strSerialNumber, oError))
                {
	            	// The ten parameters follow the placeholder order in the Values list, not the
	            	// column list: 1 to 4 are name, short name, direction and serial, 5 is the IP
	            	// address after the fixed 'Tcp/IP', 6 and 7 fill C6 and C7, and 8 to 10 fill
	            	// timezone, location and timeout.
	            	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
		            paramCollection.Add(new EsslDbParameter(1, strName, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(2, strSName, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(3, strDirection, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(4, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(5, strIPAddress, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            // C6 gets the MD5 of serial, "_" and CON_ValidDevice, the value the list query
		            // compares against to report C6 as '0'.
		            paramCollection.Add(new EsslDbParameter(6, EsslDataSecurity.ToMd5(strSerialNumber + "_" + EPushServerConstants.CON_ValidDevice), this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            // C7 starts as the string "0"; the remaining columns are literals in the SQL
		            // text: ConnectionType 'Tcp/IP', CommKey '0', TransactionStamp '0', DeviceType
		            // 'Attendance', OpStamp '0' and DownLoadType 1.
		            paramCollection.Add(new EsslDbParameter(7, "0", this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(8, strTimezone, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(9, strLocation, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            paramCollection.Add(new EsslDbParameter(10, strTimeout, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            
		            //Insert Device Information
		            String sqlCommand = " Insert Into Devices "
		            				  + " ( "
		            				  + " DeviceFName, DeviceSName, DeviceDirection, SerialNumber, ConnectionType, IpAddress, "
		            				  + " BaudRate, CommKey, ComPort, C6, C7, TransactionStamp, DeviceType, OpStamp, DownLoadType, "
                                      + " Timezone, DeviceLocation, TimeOut "
		            				  + " ) "
                                      + " Values "
                                      + " ( "
                                      + " ?, ?, ?, ?, 'Tcp/IP', ?, "
                                      + " '', '0', '', ?, ?, '0', 'Attendance', '0', 1, "
                                      + " ?, ?, ? "
                                      + " ) ";
		            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
		            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
		            // The new id is read back by serial on the same connection, which sees the
		            // inserted row before it is committed; an id of 0 or less means the lookup
		            // failed or found nothing.
		            int nDeviceId_New = GetDeviceIdBySerialNumber(oDbHelper, oConnection, strSerialNumber, oError);
		            if(nDeviceId_New > 0)
		            {
		            	//Create Commands
		            	ProcessDeviceCommands(oConnection, nUserId, 1, nDeviceId_New, strSerialNumber, "");
		            	// Commands 1, 2 and 3 queue DEVICEERROR, Reset Transaction Stamp and Reset
		            	// OpStamp for the new serial; ProcessDeviceCommands logs its own failures
		            	// without rethrowing, so one failed queue insert does not stop the others
		            	// or the commit.
		            	ProcessDeviceCommands(oConnection, nUserId, 2, nDeviceId_New, strSerialNumber, "");
		            	ProcessDeviceCommands(oConnection, nUserId, 3, nDeviceId_New, strSerialNumber, "");
		            }
		            else
		            {
		            	// The row stays inserted here: this branch only sets the error code, and
		            	// the commit below still runs.
		            	SetSErrorMessage(301004.0);
		            }
                }
                else
                {
                	SetSErrorMessage(301003.0);
                }
	            // Commit runs after the success path and both refusal paths, so a duplicate-serial
	            // refusal commits an empty transaction.
	            oConnection.commit();
	            oConnection.setAutoCommit(true);
	            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            }
        }
        catch(Exception oException){
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>InsertDeviceInfo<<", oException);
            SetSErrorMessage(301004.0);
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
            // Only the statement held last is closed here; the lookup helpers close their own
            // statements and result sets.
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }
	
	/**
	 * Changes an existing device: refuses with 301003.0 when another device owns the new serial,
	 * and with 301008.0 when the serial is changing while the device already has log rows;
	 * otherwise rewrites the editable columns and queues commands for what changed. Any exception
	 * sets 301005.0 and rolls back.
	 */
	private void UpdateDeviceInfo() throws JSONException
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        EsslErrorObj oError = new EsslErrorObj();
        try
        {
        	List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoUpdate);
            if (oList != null && oList.size() > 0)
            {
               // Get the first request Object 
	            String strProcessData = (String)oList.get(0);
	
	            // Split and assign the value to user variables 
	            String[] arrProcessData = strProcessData.split(EsslConstants.DATA_SEPERATOR);
	            
	            //UserId
	            int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoUpdate_UserId]);
	            int nId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoUpdate_DeviceId]);
	            String strName = arrProcessData[CDeviceInfoUpdate_Name];
	            String strSName = arrProcessData[CDeviceInfoUpdate_SName];
	            String strSerialNumber = arrProcessData[CDeviceInfoUpdate_SerialNumber].toUpperCase();
	            String strIPAddress = arrProcessData[CDeviceInfoUpdate_IPAddress];
	            String strLocation = arrProcessData[CDeviceInfoUpdate_Location];
	            String strTimezone = arrProcessData[CDeviceInfoUpdate_Timezone];
                String strTimeout = arrProcessData[CDeviceInfoUpdate_Timeout];
	            String strDirection = arrProcessData[CDeviceInfoUpdate_Direction];
	            
	            oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                // Check Whether Serial-Number is Already Present or Not 
                if(!IsSerialNumberPresent(oDbHelper, oConnection, nId, strSerialNumber, oError))
                {
                	// Passing the device's own id to IsSerialNumberPresent excludes it from the
                	// duplicate check, so saving a device without changing its serial is not
                	// refused.
                	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                	
                	paramCollection.Add(new EsslDbParameter(1, nId, Types.INTEGER));
                	// The current row is read before writing so the old serial and timezone can be
                	// compared with the new ones; the existing column comments match this select
                	// list counted from zero, so adding or moving a column before them shifts
                	// those indexes.
                	String sqlCommand = new StringBuilder(" Select DeviceId, DeviceFName, DeviceSName, DeviceDirection,  ")
		   			.append(" SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, ")
		   			.append(this.GetSqlReplacementNamesForFunctionForDateTime("LastLogDownloadDate")).append(" As LastLogDownloadDate, ")
		   			.append(" C1, C2, C3, C4, C5, ")
		   			.append(" Case When ").append(this.GetSqlReplacementNamesForFunction("ISNULL")).append("(C6, ").append(this.GetSqlReplacementNamesForFunction("N")).append("'') = ")
		   			.append(this.GetSqlReplacementNamesForFunctionForMD5("SerialNumber", "_" + EPushServerConstants.CON_ValidDevice)).append(" Then '0' Else '1' End As C6, ")
		   			.append(" C7, TransactionStamp, ")
		   			.append(GetSqlReplacementNamesForFunctionForDateTime("LastPing")).append(" As LastPing, ")
		   			.append(" DeviceType, OpStamp , DownLoadType , Timezone, DeviceLocation, TimeOut ")
		   			.append(" From Devices ")
		   			.append(" Where Devices.DeviceId = ? ")
		   			.toString();
		   			DS_DeviceInfo oDS_DeviceInfo = new DS_DeviceInfo();
		   			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	                ExecuteDataTable(oPreparedStatement, paramCollection, oDS_DeviceInfo, oError);
	                // Logs are only checked when the serial changes; with an unchanged serial the
	                // flag stays false and the update always proceeds.
	                boolean bValidLogPresent = false;
	                    
	                // Column 4 holds the stored serial number
	                String strSerialNumber_Old = oDS_DeviceInfo.GetColumn(oDS_DeviceInfo.GetRow(0), 4).toString();
	                // Example: stored AB12 and requested ab12 compare equal after the upper-casing
	                // above, so no log check runs; a request for AB13 searches the DeviceLogs_
	                // tables and blocks the change when any row exists for this device.
	                if(!strSerialNumber_Old.equals(strSerialNumber))
	                {
	                	bValidLogPresent = IsLogPresent(oDbHelper, oConnection, nId, oError);
	                }
	                    
	                if(!bValidLogPresent)
	                {
	                	//Update Device Information
			            ClosePreparedStatement(oPreparedStatement, oError);
			            // The select statement is closed just before the variable is reused for
			            // the update; the finally block closes only the statement held last, so
			            // without that close the select's statement would stay open.
			            paramCollection = new EsslDbParameterCollection();
			            // Parameters follow the Set list: name, short name, direction, serial, IP
			            // address, the C6 hash recomputed for the new serial, timezone, location
			            // and timeout, with the device id as 10 for the Where clause.
			            paramCollection.Add(new EsslDbParameter(1, strName, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(2, strSName, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(3, strDirection, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(4, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(5, strIPAddress, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(6, EsslDataSecurity.ToMd5(strSerialNumber + "_" + EPushServerConstants.CON_ValidDevice), this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(7, strTimezone, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(8, strLocation, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(9, strTimeout, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
			            paramCollection.Add(new EsslDbParameter(10, nId, Types.INTEGER));
			            // Only these nine columns change; ConnectionType, the stamps and the other
			            // columns keep their stored values.
			            sqlCommand = " Update Devices "
			            		   + " Set " 
			            		   + " DeviceFName = ?, "
			            		   + " DeviceSName = ?, "
	            				   + " DeviceDirection = ?, "
	            				   + " SerialNumber = ?, "
	            				   + " IpAddress = ?, "
	            				   + " C6 = ?, "
	            				   + " Timezone = ?, "
                                   + " DeviceLocation = ?, "
	            				   + " TimeOut = ? "
	            				   + " Where DeviceId = ? ";
			            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			            // The update runs before the comparisons below, and the commands they
			            // queue commit in the same transaction; a changed timezone queues command
			            // 101, whose text is "C:UniqueId:CHECK TIMEZONE=" plus the new value.
			            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			            
			            // Column 23 holds the stored timezone
			            if(!oDS_DeviceInfo.GetColumn(oDS_DeviceInfo.GetRow(0), 23).equals(strTimezone))
			            {
			            	//Create Commands
			            	ProcessDeviceCommands(oConnection, nUserId, 101, nId, strSerialNumber, strTimezone);
			            }
			            
			            // A changed serial queues command 1 (DEVICEERROR) addressed to the new
			            // serial, since the queue row carries the serial passed here; one update
			            // can queue both this and the timezone command.
			            if(!strSerialNumber_Old.equals(strSerialNumber))
			            {
			            	//Create Commands
			            	ProcessDeviceCommands(oConnection, nUserId, 1, nId, strSerialNumber, "");
			            }
	                }
	                else
	                {
	                	// Code 301008.0 is the same refusal code DeleteDeviceInfo sets when logs
	                	// exist.
	                	SetSErrorMessage(301008.0);
	                }
                }
                else
                {
                	SetSErrorMessage(301003.0);
                }
	            // Commit runs on every path that did not throw, including both refusals.
	            oConnection.commit();
	            oConnection.setAutoCommit(true);
	            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            }
        }
        catch(Exception oException){
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>UpdateDeviceInfo<<", oException);
            SetSErrorMessage(301005.0);
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }
	
	/**
	 * Removes a device row only when IsLogPresent finds no rows for its id in any DeviceLogs_
	 * table; otherwise sets 301008.0 and leaves the row. Any exception sets 301005.0, the same
	 * code as an update failure, and rolls back.
	 */
	private void DeleteDeviceInfo() throws JSONException
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        EsslErrorObj oError = new EsslErrorObj();
        try
        {
        	List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoDelete);
            if (oList != null && oList.size() > 0)
            {
               // Get the first request Object 
	            String strProcessData = (String)oList.get(0);
	
	            // Split and assign the value to user variables 
	            String[] arrProcessData = strProcessData.split(EsslConstants.DATA_SEPERATOR);
	            
	            //DeviceId
	            int nId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoDelete_DeviceId]);
	            
	            oConnection = oDbHelper.GetSQLConnection();
                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

                //Check in Device Logs 
                if(!IsLogPresent(oDbHelper, oConnection, nId, oError))
                {
	                //Delete Device
		            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
		            // The id is bound as an integer; an id matching no row leaves the table
		            // unchanged.
		            paramCollection.Add(new EsslDbParameter(1, nId, Types.INTEGER));
		 		                
		            String sqlCommand = " Delete From Devices "
		            				  + " Where DeviceId = ? ";				   
		            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
		            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
                }
                else
                {
                	SetSErrorMessage(301008.0);
                }
                oConnection.commit();
	            oConnection.setAutoCommit(true);
	            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            }
        }
        catch(Exception oException){
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>DeleteDeviceInfo<<", oException);
            SetSErrorMessage(301005.0);
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally
        {
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }
	
	/**
	 * Queues one device command from the commands entry and, for ids 1, 2, 3, 8 and 9, also
	 * updates the matching Devices column in the same transaction. Success sets 301007.0, while a
	 * failure is logged and rolled back with no code set.
	 */
	private void InsertDeviceCommands()
    {
        EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
        try
        {
            List<Object> oList = GetListByTagName(XMLTAG_CDeviceInfoInsertDeviceCommands);
            if (oList != null && oList.size() > 0)
            {
	        	// Get the first request Object 
	            String strProcessData = (String)oList.get(0);
	
	            // Split and assign the value to user variables 
	            String[] arrProcessData = strProcessData.split(EsslConstants.DATA_SEPERATOR);
	            
	            //UserId
	            int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoInsertDeviceCommands_UserId]);
	            int nDeviceCommandId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoInsertDeviceCommands_DeviceCommandId]);
	            int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceInfoInsertDeviceCommands_DeviceId]);
	            // The serial is used as sent, both to address the queued command and, for id 1, to
	            // build the C6 hash.
	            String strSerialNumber = arrProcessData[CDeviceInfoInsertDeviceCommands_SerialNumber];
	            String strDeviceCommands = arrProcessData[CDeviceInfoInsertDeviceCommands_DeviceCommands];
	            
	            oConnection = GetDbHelper().GetSQLConnection();
                oConnection.setAutoCommit(false);
                SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
                
                //Add Commands Into DB 
            	ProcessDeviceCommands(oConnection, nUserId, nDeviceCommandId, nDeviceId, strSerialNumber, strDeviceCommands);
            	
            	// The queue insert above runs for every id, but only these five ids also touch
            	// Devices; this set must match the branches below, or sqlCommand would stay empty
            	// when prepared.
            	if(nDeviceCommandId == 1 || nDeviceCommandId == 2 || nDeviceCommandId == 3 || nDeviceCommandId == 8 || nDeviceCommandId == 9)
            	{
	            	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
		            // Example: id 8 with value V queues "C:UniqueId:SET OPTION IPAddress=V" and
		            // sets IpAddress to V; id 2 queues a CHECK command and sets TransactionStamp
		            // to "0".
		            if(nDeviceCommandId == 1)
		            {
		            	// Id 1 rewrites C6 with the serial-based hash, so the list query then
		            	// reports C6 as '0' for a row whose SerialNumber equals this serial.
		            	paramCollection.Add(new EsslDbParameter(1, EsslDataSecurity.ToMd5(strSerialNumber + "_" + EPushServerConstants.CON_ValidDevice), this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            }
		            else if(nDeviceCommandId == 2)
		            {
		            	paramCollection.Add(new EsslDbParameter(1, "0", this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            }
		            else if(nDeviceCommandId == 3)
		            {
		            	paramCollection.Add(new EsslDbParameter(1, "0", this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            }
		            else if(nDeviceCommandId == 8)
		            {
		            	paramCollection.Add(new EsslDbParameter(1, strDeviceCommands, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            }
		            else if(nDeviceCommandId == 9)
		            {
		            	paramCollection.Add(new EsslDbParameter(1, "0", this.GetSqlNStringParamCollection(Types.NVARCHAR)));
		            }
		            // Parameter 2 is always the device id, bound to the Where clause of whichever
		            // update is chosen.
		            paramCollection.Add(new EsslDbParameter(2, nDeviceId, Types.INTEGER));
		     		
		     		String sqlCommand = "";
		     		if(nDeviceCommandId == 1)
		            {
		     			sqlCommand = " Update Devices "
			            		   + " Set " 
			            		   + " C6 = ? "
			            		   + " Where DeviceId = ? ";
		            }
		     		else if(nDeviceCommandId == 2)
		            {
		     			sqlCommand = " Update Devices "
	            				   + " Set " 
	            				   + " TransactionStamp = ? "
	            				   + " Where DeviceId = ? ";
		            }
		     		else if(nDeviceCommandId == 3)
		            {
		     			sqlCommand = " Update Devices "
	            				   + " Set " 
	            				   + " OpStamp = ? "
	            				   + " Where DeviceId = ? ";
		            }
		     		else if(nDeviceCommandId == 8)
		            {
		     			sqlCommand = " Update Devices "
	            				   + " Set " 
	            				   + " IpAddress = ? "
	            				   + " Where DeviceId = ? ";
		            }
		     		else if(nDeviceCommandId == 9)
		            {
		     			// Id 9 sets C7 from parameter 1 and also sets TransactionStamp to '0' as a
		     			// literal.
		     			sqlCommand = " Update Devices "
	            				   + " Set " 
	            				   + " C7 = ?, "
	            				   + "  TransactionStamp = '0' "
	            				   + " Where DeviceId = ? ";
		            }
		            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
		            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            	}
            	
	            // Commit covers both the queued command and the column update.
	            oConnection.commit();
	            oConnection.setAutoCommit(true);
	            SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
	            
	            // The success code is set only after commit, so it is never set when an earlier
	            // step throws.
	            this.SetSErrorMessage(301007.0);
            }
        }catch(Exception oException){
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>InsertDeviceCommands<<", oException);
            ConnectionRollBack(oException, oConnection, oError);
        }
        finally{
            ClosePreparedStatement(oPreparedStatement, oError);
            CloseConnection(oConnection, oError);
            oDbHelper = null;
        }
    }
	
	/**
	 * Inserts one PENDING row into DeviceCommands for the given serial, using title, type and text
	 * from SetDeviceCommand; ids that SetDeviceCommand does not handle leave all three empty and
	 * nothing is inserted. It runs on the caller's connection without committing it, and logs
	 * exceptions without rethrowing, so the caller carries on and commits whatever else it did.
	 */
	private void ProcessDeviceCommands(Connection oConnection, int nUserId, int nDeviceCommandId, int nDeviceId, String strSerialNumber,
			String strDeviceCommands)
	{
		EsslDbHelper oDbHelper = GetDbHelper();
        EsslErrorObj oError = new EsslErrorObj();
        PreparedStatement oPreparedStatement = null;
        try
        {
            StringBuilder strTitle = new StringBuilder();
            StringBuilder strType = new StringBuilder();
            StringBuilder strCommand = new StringBuilder();
            SetDeviceCommand(nDeviceCommandId, strDeviceCommands, strTitle, strType, strCommand);
            // All three parts must be non-blank after trimming; for the handled ids they always
            // are, since each branch appends fixed text.
            if(!strTitle.toString().trim().equals("") && !strType.toString().trim().equals("") && !strCommand.toString().trim().equals(""))
            {
	            Date oDate = new Date();
	            DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
	            // The current time is formatted with DATE_FORMAT_FULL and parsed back below, so
	            // CreationDate keeps only the precision that pattern holds.
	            String strCreatedDate = oDateFormat.format(oDate);
	            
	            EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	            // Title and type are stored upper-cased, so "Reset OpStamp" is queued as RESET
	            // OPSTAMP; the command text keeps its case.
	            paramCollection.Add(new EsslDbParameter(1, strTitle.toString().toUpperCase(), this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	            paramCollection.Add(new EsslDbParameter(2, strCommand.toString(), this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	            paramCollection.Add(new EsslDbParameter(3, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	            paramCollection.Add(new EsslDbParameter(4, "PENDING", this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	            paramCollection.Add(new EsslDbParameter(5, strType.toString().toUpperCase(), this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	            paramCollection.Add(new EsslDbParameter(6, new Timestamp(EsslDataFormat.GetDateTime(strCreatedDate, EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));

	            //Insert Device Command
	            String sqlCommand = " Insert Into DeviceCommands (Title, DeviceCommand, SerialNumber, Status, Type, CreationDate) "
	            				  + " Values (?, ?, ?, ?, ?, ?) ";
                oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
	            ExecutePreparedUpdate(oPreparedStatement, paramCollection);
            }
        }
        catch(Exception oException){
            EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceInfo>>DeviceInfoBL>>ProcessDeviceCommands<<", oException);
        }
        finally
        {
            // Only the statement is closed; the connection stays open for the caller, who still
            // has to commit.
            ClosePreparedStatement(oPreparedStatement, oError);
            oDbHelper = null;
        }
	}
	
	/**
	 * Maps a command id to title, type and command text by appending to the three builders the
	 * caller passes in; ids 1 to 9, 101 and 99999 are handled and any other id leaves the builders
	 * untouched. Ids 5 to 8 and 101 append the caller's value, e.g. id 5 with value V gives
	 * "C:UniqueId:SET OPTION CardKey=V".
	 */
	private void SetDeviceCommand(int nDeviceCommandId, String strDeviceCommands,
			StringBuilder strTitle, StringBuilder strType, StringBuilder strCommand)
	{
		if(nDeviceCommandId == 1)
        {
         	strTitle.append("DEVICEERROR");
        	strType.append("DEVICEERROR");
        	strCommand.append("C:UniqueId:DEVICEERROR");
        }
		else if(nDeviceCommandId == 2)
        {
         	strTitle.append("Reset Transaction Stamp");
        	strType.append("Reset Transaction Stamp");
        	// Ids 2, 3 and 9 share the CHECK text and differ only in title and type.
        	strCommand.append("C:UniqueId:CHECK");
        }
		else if(nDeviceCommandId == 3)
        {
         	strTitle.append("Reset OpStamp");
        	strType.append("Reset OpStamp");
        	strCommand.append("C:UniqueId:CHECK");
        }
		else if(nDeviceCommandId == 9)
        {
         	strTitle.append("Reset PhotoStamp");
        	strType.append("Reset PhotoStamp");
        	strCommand.append("C:UniqueId:CHECK");
        }
		else if(nDeviceCommandId == 4)
        {
         	strTitle.append("CLEAR LOG");
        	strType.append("CLEAR LOG");
            strCommand.append("C:UniqueId:CLEAR LOG");
        }
		else if(nDeviceCommandId == 5)
        {
         	strTitle.append("CardKey");
        	strType.append("CardKey");
        	strCommand.append("C:UniqueId:SET OPTION CardKey=" + strDeviceCommands);
        }
		else if(nDeviceCommandId == 6)
        {
         	strTitle.append("NetMask");
        	strType.append("NetMask");
        	strCommand.append("C:UniqueId:SET OPTION NetMask=" + strDeviceCommands);
        }
		else if(nDeviceCommandId == 7)
        {
         	strTitle.append("GATEIPAddress");
        	strType.append("GATEIPAddress");
        	strCommand.append("C:UniqueId:SET OPTION GATEIPAddress=" + strDeviceCommands);
        }
		else if(nDeviceCommandId == 8)
        {
         	strTitle.append("IPAddress");
        	strType.append("IPAddress");
        	strCommand.append("C:UniqueId:SET OPTION IPAddress=" + strDeviceCommands);
        }
		else if(nDeviceCommandId == 101)
		{
			java.sql.Date oDate = new java.sql.Date(new Date().getTime());
            DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
            String strCreatedDate = oDateFormat.format(oDate);
            
            strTitle.append("Reset Timezone");
            strType.append("Reset Timezone");
        	// The timezone string from the update is appended unchanged after the equals sign.
        	strCommand.append("C:UniqueId:CHECK TIMEZONE=" + strDeviceCommands);
		}
		else if(nDeviceCommandId == 99999)
        {
         	strTitle.append("REBOOT");
        	strType.append("REBOOT");
            strCommand.append("C:UniqueId:REBOOT");
        }
	}
	
	/**
	 * Reports whether a Devices row other than nId already has this serial: with nId above 0 the
	 * query adds DeviceId Not In (nId), so a device is not counted as its own duplicate; with 0 or
	 * less every row counts. Only the first row is read, and a DeviceId of 0 or less there is not
	 * counted.
	 */
	private boolean IsSerialNumberPresent(EsslDbHelper oDbHelper, Connection oConnection, int nId, String strSerialNumber, EsslErrorObj oError)
	{
		boolean bValid = false;
		PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
	    try
	    {
	    	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	    	paramCollection.Add(new EsslDbParameter(1, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	
	    	String strFilterSql = "";
	    	if(nId > 0)
	    	{
	            paramCollection.Add(new EsslDbParameter(2, nId, Types.INTEGER));
	            strFilterSql = " And Devices.DeviceId Not In (?)";
	    	}
	    	String sqlCommand = " Select Devices.DeviceId "
	    					  + " From Devices " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
	    					  + " Where Devices.SerialNumber = ? " + strFilterSql;
	    	
	    	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            if(oResultSet != null)
            {
            	// Under JDBC beforeFirst is only allowed on a scrollable result set; if it throws,
            	// the catch below leaves the result false.
            	oResultSet.beforeFirst();
                if(oResultSet.next())
                {
                	int nId_New = oResultSet.getInt("DeviceId");
                	if(nId_New > 0)
                	{
                		bValid = true;
                	}
                }
            }
	    }
	    catch(Exception e){
	    	// Lookup failure is treated as not present
	    }
	    finally
	    {
	    	CloseResultSet(oResultSet, oError);
	    	ClosePreparedStatement(oPreparedStatement, oError);
	    }
	    return bValid;
	}
	
	/**
	 * Counts log rows for device nId across every table GetDeviceLogAllTable returns for the
	 * DeviceLogs_ prefix and reports true when the total is above 0; with a null or empty table
	 * list nothing is queried and the result is false.
	 */
	private boolean IsLogPresent(EsslDbHelper oDbHelper, Connection oConnection, int nId, EsslErrorObj oError)
	{
		boolean bValid = false;
		PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
	    try
	    {
            //Get Device Logs Table
            List<String> arrTables = GetDeviceLogAllTable(oConnection, "DeviceLogs_", false);
            if (arrTables != null && arrTables.size() > 0)
            {
            	String sqlCommand = "";
            	int nSize = arrTables.size();
            	for(int nIndex =0;nIndex<nSize; nIndex++)
            	{
            		boolean bLast = ((nSize - 1) == nIndex);
            		// Example with tables A and B and id 7: the loop builds "(Select Count(*) As
            		// LogCount From A Where DeviceId = 7 ...) Union All (Select ... From B ...)",
            		// and the outer query sums the two counts, so counts 0 and 3 give 3 and a true
            		// result.
            		sqlCommand = new StringBuilder(sqlCommand)
            		.append(" (Select ").append(this.GetSqlReplacementNamesForFunction("TOP 1 ")).
                    append(" Count(*) As LogCount ")
            		.append(" From ").append(arrTables.get(nIndex)).append(" ").append(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).append(" ") 
            		.append(" Where DeviceId = ").append(nId).append(this.GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 "))
            		.append(this.GetSqlReplacementNamesForFunction(" LIMIT 1 ")).append(") ")
            		
            		.toString();
            		
            		// Union All goes between parts only, never after the last, which is what bLast
            		// tracks.
            		if(!bLast)
            		{
            			sqlCommand += (" Union All ");
            		}
            	}
            	// The union is wrapped as derived table DeviceLogCount so SUM adds the per-table
            	// counts into a single row.
            	sqlCommand = " Select SUM(LogCount) As LogCount "
            			   + " From (" + sqlCommand + ") As DeviceLogCount ";
            	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            	// The device id is written into the SQL text rather than bound, so the statement
            	// runs with a null parameter collection.
            	oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, null);
	    		if(oResultSet != null)
	            {
	            	oResultSet.beforeFirst();
	                if(oResultSet.next())
	                {
	                	long lCount = oResultSet.getLong("LogCount");
	                	if(lCount > 0)
	                	{
	                		bValid = true;
	                	}
	                }
	            }
            }
	    }
	    catch(Exception e){
	    	// Lookup failure is treated as no logs present
	    }
	    finally
	    {
	    	CloseResultSet(oResultSet, oError);
	    	ClosePreparedStatement(oPreparedStatement, oError);
	    }
	    return bValid;
	}
	
	/**
	 * Returns the DeviceId of one row with this serial, or -1 when none is found or the query
	 * fails; the row-cap fragments TOP 1, ROWNUM and LIMIT 1 go through the same dialect
	 * replacement as the list query. InsertDeviceInfo treats any value of 0 or less as failure.
	 */
	private int GetDeviceIdBySerialNumber(EsslDbHelper oDbHelper, Connection oConnection, String strSerialNumber,
			EsslErrorObj oError)
	{
		int nId_New = -1;
		PreparedStatement oPreparedStatement = null;
        ResultSet oResultSet = null;
	    try
	    {
	    	EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
	    	paramCollection.Add(new EsslDbParameter(1, strSerialNumber, this.GetSqlNStringParamCollection(Types.NVARCHAR)));
	    	
	    	String sqlCommand = new StringBuilder(" Select ").append(this.GetSqlReplacementNamesForFunction("TOP 1")).append(" Devices.DeviceId ")
	    					  .append(" From Devices ").append(this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")).append(" ")
	    					  .append(" Where SerialNumber = ? ")
	    					  .append(this.GetSqlReplacementNamesForFunction(" And ROWNUM <= 1"))
	    					  .append(" Order By SerialNumber Desc ")
	    					  .append(this.GetSqlReplacementNamesForFunction("LIMIT 1"))
	    					  .toString();
	    	oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
            if(oResultSet != null)
            {
            	oResultSet.beforeFirst();
                if(oResultSet.next())
                {
                	nId_New = oResultSet.getInt("DeviceId");
                }
            }
	    }
	    catch(Exception e){
	    	// Lookup failure leaves the id at -1
	    }
	    finally
	    {
	    	CloseResultSet(oResultSet, oError);
	    	ClosePreparedStatement(oPreparedStatement, oError);
	    }
	    return nId_New;
	}
}
