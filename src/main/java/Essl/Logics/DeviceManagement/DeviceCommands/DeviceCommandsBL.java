/*
 * Serves the device-commands screen. ProcessRequest branches on the menu process id into three
 * flows: init (device list plus an optional search), delete followed by a search, or search alone.
 * Each request list holds its fields in its first entry, as one string split on
 * EsslConstants.DATA_SEPERATOR and read by the index constants. The search resolves an optional
 * device id to a serial number, then queries DeviceCommands joined to Devices by serial number,
 * and writes the rows under SDeviceCommandsList. Each database step opens its own connection,
 * turns off autocommit and uses read-uncommitted isolation. It commits, then restores autocommit
 * and repeatable read, and rolls back on failure.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceCommands;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

public class DeviceCommandsBL extends EPushServerBL {

	/**
	 * Tags starting with C name the request lists read from the incoming data; tags starting with
	 * S name the response lists this class fills.
	 */
	public final String XMLTAG_CDeviceCommandsInit				                 		= "CDeviceCommandsInit";
	public final String XMLTAG_CDeviceCommandsDelete 	 						 		    = "CDeviceCommandsDelete";
	public final String XMLTAG_CDeviceCommandsSearch	 		                 		= "CDeviceCommandsSearch";
	public final String XMLTAG_SDeviceList	 		                              		= "SDeviceList";
	public final String XMLTAG_SDeviceCommandsList       							    	= "SDeviceCommandsList";
	
	/**
	 * Positions of fields in the split request string; the init request only reads position 0.
	 */
	public final int CDeviceCommandsInit_UserId								 		= 0;
	
	
	public final int CDeviceCommandsDelete_DeviceCommandId						 		= 0;
	/**
	 * Search fields are positional: user, device, from date, to date, top type, status type, last
	 * command id. A string with fewer than seven parts throws ArrayIndexOutOfBoundsException
	 * before any query runs.
	 */
	public final int CDeviceCommandsSearch_UserId								 		= 0;
	public final int CDeviceCommandsSearch_DeviceId							 		= 1;
	public final int CDeviceCommandsSearch_FromDate							 		= 2;
	public final int CDeviceCommandsSearch_ToDate                                      = 3;
	public final int CDeviceCommandsSearch_TopTypeId                                   = 4;
	public final int CDeviceCommandsSearch_StatusTypeId                                = 5;
	public final int CDeviceCommandsSearch_LastDeviceCommandId                         = 6;
	
	
	@Override
	public void ProcessRequest() throws Exception{
		// Init branch: fills the device list, then also runs a search if search criteria came with
		// the request, so both lists arrive in one response.
		if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICECOMMANDSUI_InitModule){
			List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsInit);
			if (oList != null && oList.size() > 0){
				String []arrProcessData	    = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsInit_UserId]); // UserId
				// The "[ALL]" label and -1.0 are passed through to the inherited SetDeviceList
				// unchanged.
				SetDeviceList(XMLTAG_SDeviceList, "[ALL]", -1.0);
			}
			oList = GetListByTagName(XMLTAG_CDeviceCommandsSearch);
			if (oList != null && oList.size() > 0){
				String []arrProcessData	    		= ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId                      	= EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_UserId]);
				int nDeviceId                   	= EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_DeviceId]);
				long lLastDeviceCommandId           = EsslDataFormat.GetLong(arrProcessData[CDeviceCommandsSearch_LastDeviceCommandId]);
				String strFromDate                  = arrProcessData[CDeviceCommandsSearch_FromDate].trim();
				String strToDate                  	= arrProcessData[CDeviceCommandsSearch_ToDate].trim();
				int nTopTypeId                      = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_TopTypeId]);
				int nStatusTypeId                   = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_StatusTypeId]);
				// "Desc" orders by DeviceCommandId descending, so the highest ids come first; with
				// a top limit that means the N highest ids in the date range.
				SetDeviceCommandsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, nStatusTypeId, lLastDeviceCommandId, -1.0,"Desc");
			}
		}else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICECOMMANDSUI_Delete){
			// The delete runs before the search so that the refreshed list no longer holds the
			// removed row. DeleteDeviceCommand handles its own errors, so a failed delete still
			// leads to the search.
			DeleteDeviceCommand();
			List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsSearch);
			if (oList != null && oList.size() > 0){
				String []arrProcessData	    		= ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId                      	= EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_UserId]);
				int nDeviceId                   	= EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_DeviceId]);
				long lLastDeviceCommandId			= EsslDataFormat.GetLong(arrProcessData[CDeviceCommandsSearch_LastDeviceCommandId]);
				String strFromDate                  = arrProcessData[CDeviceCommandsSearch_FromDate].trim();
				String strToDate                  	= arrProcessData[CDeviceCommandsSearch_ToDate].trim();
				int nTopTypeId                      = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_TopTypeId]);
				int nStatusTypeId                   = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_StatusTypeId]);
				SetDeviceCommandsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, nStatusTypeId, lLastDeviceCommandId, -1.0,"Desc");
			}
		}else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICECOMMANDSUI_Search){
			// Search branch: same field parsing as in the other two branches; any change to the
			// field layout must be made in all three places.
			List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsSearch);
			if (oList != null && oList.size() > 0){
				String []arrProcessData	    		= ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId                      	= EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_UserId]);
				int nDeviceId                   	= EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_DeviceId]);
				long lLastDeviceCommandId                   = EsslDataFormat.GetLong(arrProcessData[CDeviceCommandsSearch_LastDeviceCommandId]);
				String strFromDate                  = arrProcessData[CDeviceCommandsSearch_FromDate].trim();
				String strToDate                  	= arrProcessData[CDeviceCommandsSearch_ToDate].trim();
				int nTopTypeId                      = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_TopTypeId]);
				int nStatusTypeId                   = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsSearch_StatusTypeId]);
				SetDeviceCommandsList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, nStatusTypeId, lLastDeviceCommandId, -1.0,"Desc");
			}
		}
	}
	
	
	
	
	/**
	 * Builds and runs the command search. Parameter 1 and parameter 2 bound the creation date.
	 * Parameter 3 is bound only when a device filter applies. The status filter is inlined as a
	 * quoted literal. On any failure it logs the SQL text, rolls back and returns without writing
	 * SDeviceCommandsList.
	 */
	private void SetDeviceCommandsList(int nUserId, int nDeviceId, String strFromDate, String strToDate, int nTopTypeId, int nStatusTypeId,
			long lLastDeviceCommandId, double dErrorId, String strAscOrDesc) throws JSONException  {
		EsslDbHelper oDbHelper							= GetDbHelper();
		EsslErrorObj oError								= new EsslErrorObj();
		Connection oConnection							= null;
		PreparedStatement oPreparedStatement 		    = null;
		String sqlCommand						    	= "";
		try {
			String strSerialNumber                  	= ""; 
			oConnection 				         		= GetDbHelper().GetSQLConnection();
			// Autocommit off plus read-uncommitted, together with the NOLOCK hint below, lets the
			// read see rows that other transactions have not yet committed.
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
			// Uses the same connection and transaction as the main query. Returns "" when
			// nDeviceId <= 0, which drops the serial filter and searches all devices; a lookup
			// failure throws into the catch below.
			strSerialNumber = GetSerialNumber(oDbHelper, oConnection, nDeviceId, oError);
			
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();	
			// The dates are day strings widened to whole days: from "D" becomes "D 00:00:00" and
			// to "D" becomes "D 23:59:59", so one date in both fields covers that full day. A
			// string that does not parse with DATE_FORMAT_FULL throws.
			paramCollection.Add(new EsslDbParameter(1, new Timestamp(EsslDataFormat.GetDateTime(strFromDate+" 00:00:00", EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
			paramCollection.Add(new EsslDbParameter(2, new Timestamp(EsslDataFormat.GetDateTime(strToDate+" 23:59:59", EPushServerConstants.DATE_FORMAT_FULL).getTime()), Types.TIMESTAMP));
			String strSQLFilter = "";
			// Status ids 1–3 map to PENDING/SUCCESS/FAILURE. Any other positive id yields "" from
			// GetStatusValue and so filters on Status = ''.
			if (nStatusTypeId > 0){
				strSQLFilter = " And DeviceCommands.Status = '"+GetStatusValue(nStatusTypeId)+"' ";
			}
			// Parameter 3 is added only here, so the placeholder count and the bound parameters
			// stay in step when no device is chosen.
			if (strSerialNumber.equals("") == false){
				strSQLFilter = strSQLFilter + " And DeviceCommands.SerialNumber = ? ";
				paramCollection.Add(new EsslDbParameter(3, strSerialNumber, Types.VARCHAR));
			}
			// The inner subquery applies the top-N limit and the ordering to DeviceCommands alone.
			// The outer query then joins to Devices by serial number, so commands whose serial has
			// no Devices row drop out, and the result can hold fewer than N rows. TOP, LIMIT and
			// ROWNUM are each wrapped in GetSqlReplacementNamesForFunction, and AS before the
			// alias is handled the same way.
			sqlCommand = " Select DeviceCommandId, Devices.DeviceSName, Devices.SerialNumber, Devices.DeviceLocation, " +
					     " Title, CreationDate, ExecutionDate, Status " +
					     " From Devices, " +
					     " ( " +
					     " Select "+
					     (nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("TOP "+GetTopIdValue(nTopTypeId))  : "")+
					     " DeviceCommands.DeviceCommandId, DeviceCommands.Title, DeviceCommands.DeviceCommand, "+
					     " DeviceCommands.SerialNumber, DeviceCommands.Status, DeviceCommands.Type, " +
					     GetSqlReplacementNamesForFunctionForDateTime("DeviceCommands.CreationDate") + " As CreationDate, "+
					     GetSqlReplacementNamesForFunctionForDateTime("DeviceCommands.ExecutionDate") + " As ExecutionDate " +
					     " From DeviceCommands " +  
					     " "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" "+
					     " Where (DeviceCommands.CreationDate >= ? And DeviceCommands.CreationDate <= ?) "+strSQLFilter+
					     (nTopTypeId > 0 ? " Order By DeviceCommands.DeviceCommandId "+strAscOrDesc+" " : "")+(nTopTypeId > 0 ? GetSqlReplacementNamesForFunction("LIMIT "+ GetTopIdValue(nTopTypeId)) : "")+ " ) "+
					     GetSqlReplacementNamesForFunction("AS")+" DeviceCommandsInfo " +
					     " Where DeviceCommandsInfo.SerialNumber = Devices.SerialNumber " +
					     (nTopTypeId > 0 ? " "+GetSqlReplacementNamesForFunction(" And ROWNUM <= "+GetTopIdValue(nTopTypeId)) : "")+
					     " Order By DeviceCommandId "+ strAscOrDesc;
			// The fetch size of 500 asks the driver to pull rows in blocks of that size.
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oPreparedStatement.setFetchSize(500);
			// Maps the result rows into DS_DeviceCommands and emits them under the
			// SDeviceCommandsList tag, passing 303001.0 as the error id for this step.
			ExecuteDataTable(oPreparedStatement, paramCollection, new DS_DeviceCommands(), XMLTAG_SDeviceCommandsList, 303001.0, oError);
			// The commit ends the read transaction. The next two lines restore autocommit and
			// repeatable read, so the connection is in that state when closed below.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>DeviceCommandsBL>>SetDeviceCommandsList<<"+sqlCommand, oException);
			ConnectionRollBack(oException, oConnection, oError);
			return;
		} finally {
			// Runs on both the success and the failure path, so the statement and the connection
			// are closed whether the query worked or not.
			ClosePreparedStatement(oPreparedStatement,oError);
			CloseConnection(oConnection,oError);
			oDbHelper					= null;
		}
	}
	
	/**
	 * It is used to delete Device Commands Information.
	 * @throws JSONException 
	 */
	private void DeleteDeviceCommand() throws JSONException {
		EsslDbHelper oDbHelper			= GetDbHelper();
		Connection oConnection			= null;
		PreparedStatement oPreparedStatement 		    		= null;
		String sqlCommand 					= "";
		EsslErrorObj oError					= new EsslErrorObj();
		try {
			// If the request has no delete list, nothing happens and no connection is opened.
			List<Object> oList = GetListByTagName(XMLTAG_CDeviceCommandsDelete);
			if (oList != null && oList.size() > 0){
				String []arrProcessData   = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				// The command id is parsed as an int and bound as Types.INTEGER below.
				int nId                   = EsslDataFormat.GetInteger(arrProcessData[CDeviceCommandsDelete_DeviceCommandId]);
				oConnection 				          				= oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);				
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
				EsslDbParameterCollection paramCollection 		= new EsslDbParameterCollection();	
				paramCollection.Add	(new EsslDbParameter(1, nId, Types.INTEGER));
				sqlCommand 			 									= " Delete From DeviceCommands "+
																			 " Where DeviceCommandId = ? ";
				oPreparedStatement 										= oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				// Runs inside the transaction opened above; nothing is permanent until the commit
				// on the next line.
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
				oConnection.commit();
				oConnection.setAutoCommit(true);
				SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		} catch (Exception oException) {
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceCommands>>DeviceCommandsBL>>DeleteDeviceCommand<<", oException);
			// Sets error 301005.0 for the response before rolling back; the caller goes on to run
			// its search anyway.
			SetSErrorMessage(301005.0);
			ConnectionRollBack(oException, oConnection, oError);
			return;
		} finally {
			ClosePreparedStatement(oPreparedStatement,oError);
			CloseConnection(oConnection,oError);
			oDbHelper					= null;
		}
	}
	
	
	
	
	/**
	 * Returns the trimmed serial number of the device, or an empty string when nDeviceId is zero
	 * or negative or the device is not found; a failed lookup throws, so that the search does not
	 * go on without its device filter.
	 */
	private String GetSerialNumber(EsslDbHelper oDbHelper, Connection oConnection, int nDeviceId, EsslErrorObj oError) throws SQLException {
		String strSerialNumber = "";
		PreparedStatement oPreparedStatement 		    		= null;
		String sqlCommand				 					    = "";
		ResultSet oResultSet				          	= null;
		try {
			// A device id of zero or below skips the query, which leaves the result as "" and
			// means "all devices" to the caller.
			if (nDeviceId > 0 ){
				EsslDbParameterCollection paramCollection 	= new EsslDbParameterCollection();	
				paramCollection.Add	(new EsslDbParameter(1, nDeviceId, Types.INTEGER));
				sqlCommand 									= " Select Devices.SerialNumber "+
															  " From Devices "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+
															  " Where Devices.DeviceId = ? ";
				oPreparedStatement 										= oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
				if (oResultSet!=null) {
						// beforeFirst rewinds the cursor, which JDBC allows only on a scrollable
						// result set. After it, only the first matching row is read.
						oResultSet.beforeFirst();
						if (oResultSet.next()){
							strSerialNumber = oResultSet.getString("SerialNumber");
						}
				}
			}
		} catch(Exception oException) {
			// Rethrown after the finally block closes the result set and statement, so that the
			// caller's catch rolls back the search.
			throw oException;
		} finally {
			CloseResultSet(oResultSet,oError);
			ClosePreparedStatement(oPreparedStatement,oError);
		}
		// Trimming removes padding around the stored serial, so the caller's comparison with ""
		// and the bound filter value both use the bare serial.
		return strSerialNumber.trim();
	}
	
	
	
	/**
	 * Maps the screen's status filter ids to the text stored in DeviceCommands.Status. This
	 * numbering (1–3) is separate from the CommandTypeConstants status codes. Any id other than 1,
	 * 2 or 3 gives "".
	 */
	protected String GetStatusValue(int nStatusTypeId){
		String strValue = "";
		if (nStatusTypeId == 1){
			strValue = "PENDING";
		}else if (nStatusTypeId == 2){
			strValue = "SUCCESS";
		}else if (nStatusTypeId == 3){
			strValue = "FAILURE";
		}
		return strValue;
	}
	
}
