/*
 * Answers device operation log screen requests. ProcessRequest picks a branch by the menu process
 * id, reads the first record under a request tag, splits it on EsslConstants.DATA_SEPERATOR and
 * reads the fields by the index constants below. The init branch returns the log type and device
 * lists, then also runs a search if a search record came with the request. Search and auto-refresh
 * share SetDeviceOPLogsList, which builds one date-ranged, optionally capped query over
 * DeviceOperationLogs, Devices and DeviceOperationLogTypes. It writes the rows under
 * XMLTAG_SDeviceOPLogsList.
 */
package Essl.Logics.DeviceManagement.DeviceOPLogs;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceOPLogs;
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
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

public class DeviceOPLogsBL extends EPushServerBL {

	//InputXMLTags
	public final String XMLTAG_CDeviceOPLogsInit	        		=	"CDeviceOPLogsInit";
	/**
	 * Request tag names passed to GetListByTagName; each branch reads only element 0 of the
	 * returned list.
	 */
	public final String XMLTAG_CDeviceOPLogsSearch	    			=	"CDeviceOPLogsSearch";
	public final String XMLTAG_CDeviceOPLogsAutoRefresh				= 	"CDeviceOPLogsAutoRefresh";	
	
	//OutputXMLTags
	public final String XMLTAG_SOPLogTypeList         				=	"SOPLogTypeList";
	/**
	 * Response tag names under which the lists and query results are written.
	 */
	public final String XMLTAG_SDeviceList         					=	"SDeviceList";
	public final String XMLTAG_SDeviceOPLogsList         			=	"SDeviceOPLogsList";
	
	//InputXMLTags SequenceIn Constants
	public final int CDeviceOPLogsInit_UserId                  	=   0;
	
	/**
	 * Field positions in the split search record; a record with fewer than seven fields throws
	 * ArrayIndexOutOfBoundsException when the last id at index 6 is read.
	 */
	public final int CDeviceOPLogsSearch_UserId					= 	0;
	public final int CDeviceOPLogsSearch_LogTypeId              	= 	1;
	public final int CDeviceOPLogsSearch_DeviceId              	= 	2;
	public final int CDeviceOPLogsSearch_FromDate              	= 	3;
	public final int CDeviceOPLogsSearch_ToDate              		= 	4;
	public final int CDeviceOPLogsSearch_TopTypeId              	= 	5;
	public final int CDeviceOPLogsSearch_LastDeviceOperationLogId  = 	6;
	
	/**
	 * The auto-refresh record uses the same positions as the search record, so both can feed
	 * SetDeviceOPLogsList the same way.
	 */
	public final int CDeviceOPLogsAutoRefresh_UserId              	= 	0;
	public final int CDeviceOPLogsAutoRefresh_LogTypeId        	= 	1;
	public final int CDeviceOPLogsAutoRefresh_DeviceId             = 	2;
	public final int CDeviceOPLogsAutoRefresh_FromDate             = 	3;
	public final int CDeviceOPLogsAutoRefresh_ToDate              	= 	4;
	public final int CDeviceOPLogsAutoRefresh_TopTypeId            = 	5;
	public final int CDeviceOPLogsAutoRefresh_LastDeviceOperationLogId    = 6;

	@Override
	public void ProcessRequest() throws Exception{

		String 	[] arrProcessData;
		List<Object> oList;
		
		if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEOPLOGSUI_InitModule ){
			
			oList = GetListByTagName(XMLTAG_CDeviceOPLogsInit);
			if(oList != null && oList.size() > 0) {
				arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsInit_UserId]);
				
				SetLogTypeList(XMLTAG_SOPLogTypeList,-1);
				SetDeviceList(XMLTAG_SDeviceList,"[ALL]",-1);
			}
			
			// Handled inside the init branch so that the first page of logs can come back in the
			// same response as the selection lists.
			oList = GetListByTagName(XMLTAG_CDeviceOPLogsSearch);
			if(oList != null && oList.size() > 0) {
				arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_UserId]);
				int nLogTypeId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_LogTypeId]);
				int nDeviceId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_DeviceId]);
				long lLastDeviceOperationLogId 			= EsslDataFormat.GetLong(arrProcessData[CDeviceOPLogsSearch_LastDeviceOperationLogId]);
				String strFromDate			= arrProcessData[CDeviceOPLogsSearch_FromDate].trim();
				String strToDate			= arrProcessData[CDeviceOPLogsSearch_ToDate].trim();
				int nTopTypeId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_TopTypeId]);
				
				// Error id -1 and "Desc" are fixed here, so results come newest id first.
				SetDeviceOPLogsList(nUserId, nLogTypeId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceOperationLogId, -1, "Desc");
			}  
			
		}
		else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEOPLOGSUI_Search ){
			
			oList = GetListByTagName(XMLTAG_CDeviceOPLogsSearch);
			if(oList != null && oList.size() > 0) {
				arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_UserId]);
				int nLogTypeId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_LogTypeId]);
				int nDeviceId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_DeviceId]);
				long lLastDeviceOperationLogId 			= EsslDataFormat.GetLong(arrProcessData[CDeviceOPLogsSearch_LastDeviceOperationLogId]);
				String strFromDate			= arrProcessData[CDeviceOPLogsSearch_FromDate].trim();
				String strToDate			= arrProcessData[CDeviceOPLogsSearch_ToDate].trim();
				int nTopTypeId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsSearch_TopTypeId]);
				SetDeviceOPLogsList(nUserId, nLogTypeId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceOperationLogId, -1, "Desc");
			}
			
		}
		else if(GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEOPLOGSUI_AutoRefresh ){
			
			oList = GetListByTagName(XMLTAG_CDeviceOPLogsAutoRefresh);
			if(oList != null && oList.size() > 0) {
				arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsAutoRefresh_UserId]);
				int nLogTypeId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsAutoRefresh_LogTypeId]);
				int nDeviceId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsAutoRefresh_DeviceId]);
				String strFromDate			= arrProcessData[CDeviceOPLogsAutoRefresh_FromDate].trim();
				String strToDate			= arrProcessData[CDeviceOPLogsAutoRefresh_ToDate].trim();
				int nTopTypeId 				= EsslDataFormat.GetInteger(arrProcessData[CDeviceOPLogsAutoRefresh_TopTypeId]);
				long lLastDeviceOperationLogId 			= EsslDataFormat.GetLong(arrProcessData[CDeviceOPLogsAutoRefresh_LastDeviceOperationLogId]);
				SetDeviceOPLogsList(nUserId, nLogTypeId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceOperationLogId, -1, "Desc");
			}
			
		}		
	}
	
	/**
	 * Binds six parameters, builds the SQL and runs it through ExecuteDataTable into
	 * XMLTAG_SDeviceOPLogsList. Any exception in the try block is logged and swallowed, so the
	 * caller gets no rows and no exception.
	 */
	private void SetDeviceOPLogsList(int nUserId, int nLogTypeId, int nDeviceId, String strFromDate, String strToDate, int nTopTypeId, long lLastDeviceOperationLogId, double dErrorId, String strAscOrDesc)throws JSONException
	{
	    EsslDbHelper 				oDbHelper 				    = GetDbHelper();
	    EsslErrorObj 				oError						= new EsslErrorObj();
		Connection  				oConnection 				= null;
		PreparedStatement 			oPreparedStatement	 		= null;
		EsslDbParameterCollection	paramCollection				= null;
		String 	sqlCommand				=	"";
		
		try
	    {					
			paramCollection = new EsslDbParameterCollection();
			
			// Appending " 00:00:00" to the from date and " 23:59:59" to the to date makes both
			// whole days part of the range, so equal from and to dates select that one full day.
			paramCollection.Add(new EsslDbParameter(1, 	new Timestamp((EsslDataFormat.GetDateTime(strFromDate + " 00:00:00", EPushServerConstants.DATE_FORMAT_FULL)).getTime()), Types.TIMESTAMP )); 
			paramCollection.Add(new EsslDbParameter(2, 	new Timestamp((EsslDataFormat.GetDateTime(strToDate + " 23:59:59", EPushServerConstants.DATE_FORMAT_FULL)).getTime()), Types.TIMESTAMP )); 
			// Each id is bound twice because the matching SQL "Case When ? > 0 Then ? Else column
			// End" uses two placeholders. With nLogTypeId 0, the code is compared with itself and
			// any type matches; with 5, only code 5 matches. Device id at 5 and 6 works the same
			// way.
			paramCollection.Add(new EsslDbParameter(3, 	nLogTypeId, Types.INTEGER)); 
			paramCollection.Add(new EsslDbParameter(4, 	nLogTypeId, Types.INTEGER)); 
			paramCollection.Add(new EsslDbParameter(5, 	nDeviceId, Types.INTEGER)); 
			paramCollection.Add(new EsslDbParameter(6, 	nDeviceId, Types.INTEGER)); 
			
			String strSqlFilter = "";
			
			// A positive last id acts as a cursor, returning only rows with a greater id than the
			// client last saw; 0 or below returns the whole range. The value is concatenated into
			// the SQL rather than bound, so it shifts no parameter index.
			if(lLastDeviceOperationLogId > 0){
				strSqlFilter = strSqlFilter + " And DeviceOperationLogs.DeviceOperationLogId > " + lLastDeviceOperationLogId + "";
			}

			// The inner select filters by date, type and device and joins Devices on serial
			// number; the outer select joins the log type name by code. Each TOP, LIMIT, ROWNUM
			// and NOLOCK fragment goes through GetSqlReplacementNamesForFunction, with the row
			// count from GetTopIdValue. When nTopTypeId is 0 or below, none of the row-cap
			// fragments are added and every matching row is returned.
			sqlCommand = " Select DeviceOperationLogId, OperationLogTypeName, DeviceOperationLogExecutedOn,  DeviceOperationLogsInfo.DeviceSName, DeviceOperationLogsInfo.SerialNumber, DeviceOperationLogsInfo.DeviceLocation " +
							" From DeviceOperationLogTypes, " +
							" ( " +
							" 	Select * From " +
							" 	( " +
							" 		Select " + ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)):"")+
							" 		DeviceOperationLogs.DeviceOperationLogId, DeviceOperationLogs.DeviceOperationLogCode, "+
							" 		"+GetSqlReplacementNamesForFunctionForDateTimeDisplay("DeviceOperationLogs.DeviceOperationLogExecutedOn")+" As DeviceOperationLogExecutedOn, "+
							" 		DeviceOperationLogs.SerialNumber, Devices.DeviceSName, Devices.DeviceLocation " +
							" 		From DeviceOperationLogs, Devices "+" "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" "+
							" 		Where (DeviceOperationLogExecutedOn >= ? And DeviceOperationLogExecutedOn <= ?) And "+
							" 		DeviceOperationLogs.DeviceOperationLogCode = (Case When ? > 0 Then ? Else DeviceOperationLogs.DeviceOperationLogCode End) And "+
							" 		Devices.SerialNumber = DeviceOperationLogs.SerialNumber And "+
							" 		Devices.DeviceId = (Case When ? > 0 Then ? Else Devices.DeviceId End) "+
							" 		"+strSqlFilter+" "+
							"		"+ ((nTopTypeId > 0) ? " Order By DeviceOperationLogs.DeviceOperationLogId " + strAscOrDesc+" ":"")+" "+
							" 		"+ ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId)):"")+														
							" 	) "+GetSqlReplacementNamesForFunction("AS")+" DeviceOpLogsInfo "+
							" " + ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction( " Where ROWNUM <= " + GetTopIdValue(nTopTypeId)):"")+
							" ) "+GetSqlReplacementNamesForFunction("AS")+" DeviceOperationLogsInfo "+
							" Where DeviceOperationLogsInfo.DeviceOperationLogCode = DeviceOperationLogTypes.OperationLogTypeCode "+
							" " + ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction( " And ROWNUM <= " + GetTopIdValue(nTopTypeId)):"")+" "+
							" Order By DeviceOperationLogId " + strAscOrDesc+" "+
							" "+ ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId)):"");
			
			
			oConnection =  GetDbHelper().GetSQLConnection();
    		// Autocommit is turned off and read-uncommitted isolation is set just for this read.
    		// The settings are restored after commit only on the success path; finally closes the
    		// connection either way.
    		oConnection.setAutoCommit(false);
	    	SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
	    	
			oPreparedStatement =  oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

			// Asks the driver to fetch up to 500 rows per round trip.
			oPreparedStatement.setFetchSize(500);
			
			ExecuteDataTable(oPreparedStatement, paramCollection, new DS_DeviceOPLogs(), XMLTAG_SDeviceOPLogsList, dErrorId, oError);
			
			oConnection.commit();
			oConnection.setAutoCommit(true);
	    	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			
	    }
	    catch(Exception oException){
			// The logged message includes the built SQL text, so the exact failing statement can
			// be inspected.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceOPLogs>>DeviceOPLogsBL>>SetDeviceOPLogsList<<" + sqlCommand, oException);
	    }
		finally{
			// Closes the statement before its connection; both close calls report into oError.
			ClosePreparedStatement(oPreparedStatement, oError);	
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}
}
