/*
 * Serves two device-employee requests: an init request that fills a device list, and a search
 * request that lists each distinct employee seen in a device's logs over one month from a given
 * start date. ProcessRequest reads the request's tagged text, splits it into fields and calls
 * SetDeviceEmployeesList. That method asks GetLogTableSQL for an inner query over the matching log
 * table and wraps it in a join with Devices and Employees. GetLogTableSQL also fills the shared
 * parameter collection with the two timestamp bounds, so the inner query's placeholders and the
 * collection must stay in step. An empty inner query means no result list is produced.
 */
package Essl.Logics.DeviceManagement.DeviceEmployees;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceEmployees;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DeviceEmployeesBL extends EPushServerBL{

	/**
	 * Tag names read from the request with GetListByTagName; the S-prefixed tags below name the
	 * lists passed on for the reply.
	 */
	public final String XMLTAG_CDeviceEmployeesInit = "CDeviceEmployeesInit";
	public final String XMLTAG_CDeviceEmployeesSearch = "CDeviceEmployeesSearch";

	public final String XMLTAG_SDeviceList = "SDeviceList";
	public final String XMLTAG_SDeviceEmployeesList = "SDeviceEmployeesList";

	/**
	 * Positions of each field in the split request text; search text with fewer than four fields
	 * makes the indexing below throw.
	 */
	public final int CDeviceEmployeesInit_UserId=0;

	public final int CDeviceEmployeesSearch_UserId=0;
	public final int CDeviceEmployeesSearch_DeviceId=1;
	public final int CDeviceEmployeesSearch_FromDate=2;
	public final int CDeviceEmployeesSearch_TopTypeId=3;

	public void ProcessRequest() throws Exception
	{

		int nUserId=-1,nDeviceId=-1,nTopTypeid=-1;
		String strFromDate="";
		// Only these two menu process ids are handled; any other id returns without output.
		if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEEMPLOYEESUI_InitModule)
		{
			List<Object> oList = GetListByTagName(XMLTAG_CDeviceEmployeesInit);
			if (oList != null && oList.size() > 0) {
				String[] arrProcessData = ((String) oList.get(0))
						.split(EsslConstants.DATA_SEPERATOR);


				// The parsed user id goes no further; init only builds the device list through
				// SetDeviceList, passing "[Choose One]" and -1.0.
				nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceEmployeesInit_UserId]);
				SetDeviceList(XMLTAG_SDeviceList, "[Choose One]",-1.0);
			}
		}
		else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICEEMPLOYEESUI_Search)
		{
			List<Object> oList = GetListByTagName(XMLTAG_CDeviceEmployeesSearch);
			if (oList != null && oList.size() > 0) {
				String[] arrProcessData = ((String) oList.get(0))
						.split(EsslConstants.DATA_SEPERATOR);


				nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceEmployeesSearch_UserId]);
				nDeviceId= EsslDataFormat.GetInteger(arrProcessData[CDeviceEmployeesSearch_DeviceId]);
				// The start date stays as text; GetLogTableSQL parses it and derives the
				// month-long window from it.
				strFromDate= arrProcessData[CDeviceEmployeesSearch_FromDate].trim();
				nTopTypeid=EsslDataFormat.GetInteger(arrProcessData[CDeviceEmployeesSearch_TopTypeId]);
				// Results are always sorted descending, and -1.0 is passed as the error id.
				SetDeviceEmployeesList(nUserId,nDeviceId,strFromDate,nTopTypeid,-1.0,"Desc");
			}
		}
	}

	/**
	 * Runs the search inside a manual transaction at READ_UNCOMMITTED, then commits and restores
	 * auto-commit and REPEATABLE_READ so the connection leaves in that state. Any failure is
	 * logged with the SQL text built so far, rolled back and swallowed, so the caller sees no
	 * exception; the statement and connection are closed in every case.
	 */
	private void SetDeviceEmployeesList(int nUserId,int nDeviceId,String strFromDate,int nTopTypeId,double dErrorId,String strAscOrDesc) throws JSONException {
		EsslDbHelper oDbHelper= GetDbHelper();
		EsslErrorObj oError=new EsslErrorObj();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			String strSerialNumber="";

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);


			EsslDbParameterCollection paramCollection=new EsslDbParameterCollection();

			// GetLogTableSQL fills paramCollection with the two date bounds for the inner query's
			// placeholders; when it returns an empty string no statement runs, but the transaction
			// is still committed.
			String sqlCommand_LogTable=GetLogTableSQL(oConnection,paramCollection,nDeviceId,strFromDate,nTopTypeId,strAscOrDesc);
			if (!sqlCommand_LogTable.equals(""))
			{


			// The inner log query yields distinct UserId and DeviceId pairs; matching UserId to
			// EmployeeCodeInDevice and DeviceId to Devices turns each pair into a device and
			// employee row, with DISTINCT dropping repeats the join creates.
			sqlCommand = " Select DISTINCT Devices.DeviceId, Devices.DeviceSName, Devices.SerialNumber, Devices.DeviceLocation,  Employees.EmployeeId, Employees.EmployeeName, Employees.EmployeeCodeInDevice" +
					"  From Devices, " +
					" (  Select  *  From ( "+sqlCommand_LogTable+" ) "+GetSqlReplacementNamesForFunction("AS")+" DeviceTableLogsInfo " + " ) " +
					GetSqlReplacementNamesForFunction("AS")+" DeviceLogsInfo,  Employees "+" "+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" " + " Where DeviceLogsInfo.DeviceId = Devices.DeviceId And " +
					" Employees.EmployeeCodeInDevice = DeviceLogsInfo.UserId " + " Order By Employees.EmployeeCodeInDevice "+strAscOrDesc+" ";
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,sqlCommand);
			// Rows are fetched in batches of 500 and handed with the SDeviceEmployeesList tag to
			// ExecuteDataTable.
			oPreparedStatement.setFetchSize(500);
			ExecuteDataTable(oPreparedStatement,paramCollection,new DS_DeviceEmployees(),XMLTAG_SDeviceEmployeesList,dErrorId,oError);			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);

		} 
		catch (Exception oException) 
		{
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceEmployees>>DeviceEmployeesBL>>SetDeviceEmployeesList<<"+ sqlCommand , oException);
			ConnectionRollBack(oException,oConnection, oError);	
			return;
		} 
		finally 
		{
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
			
		}

	}	
	/**
	 * Builds the inner query and its parameters for the window from the start date to one day
	 * before the same day of the next month; a start on the first of a month ends on that month's
	 * last day.
	 */
	private String GetLogTableSQL(Connection oConnection,EsslDbParameterCollection paramCollection,int nDeviceId,String strFromDate,int nTopTypeId,String strAscOrDesc) throws Exception 
	{

		String  sqlCommand = "";
		Date oFromDate,oToDate;
		String strToDate;
		DateFormat df;
		Calendar oCalendar_From=Calendar.getInstance();
		Calendar oCalendar_To=Calendar.getInstance();
		oFromDate=EsslDataFormat.GetStartDateTime(strFromDate,EPushServerConstants.DATE_FORMAT_FULL);
		oToDate=EsslDataFormat.AddDays(EsslDataFormat.AddMonths(oFromDate, 1), -1);
		df = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_SHORT);
		strToDate = df.format(oToDate);
		oCalendar_From.setTime(oFromDate);
		oCalendar_To.setTime(oToDate);
		String strTableName="";
		boolean bIsLogTablePresent=false;
		String strSqlFilter="";
		// Only a real device id adds a filter. The "-1" list entry and anything at or below 0 query
		// every device.
		if (nDeviceId > 0)
		{
			strSqlFilter += " And DeviceId = " + nDeviceId;
		}
		// nMonths compares only calendar months: a start on the 1st gives 0, a start on the 15th
		// ends on the 14th of the next month and gives 1, and a December start crossing into
		// January gives 11. Only 0 leads to a query in the per-month branch.
		int nMonths=Math.abs (((oCalendar_From.get(Calendar.MONTH)+1) - (oCalendar_To.get(Calendar.MONTH)+1)) );
		// Both settings must equal 1 to read the single DeviceLogsInfo table, where the window may
		// span two months; otherwise the per-month table named by GetTableName is used.
		if (1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableValue()) && 1 == EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreDeviceLogsInSingleTableOnlyValue()))
		{
			strTableName = "DeviceLogsInfo";
			// A missing table leaves sqlCommand empty, which the caller treats as no result.
			bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);

			if (bIsLogTablePresent)
			{
				// Indices 1 and 2 bind the two ? placeholders of the Logdate range: the start date
				// at midnight and the end date at 23:59:59.
				paramCollection.Add(new EsslDbParameter(1, new java.sql.Timestamp(EsslDataFormat.GetDateTime(
						strFromDate + " 00:00:00", EPushServerConstants.DATE_FORMAT_FULL).getTime()),
						java.sql.Types.TIMESTAMP));
				paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(
						strToDate + " 23:59:59", EPushServerConstants.DATE_FORMAT_FULL).getTime()),
						java.sql.Types.TIMESTAMP));
				// With a top type above 0, the row limit is written in three forms, TOP, LIMIT and
				// an outer ROWNUM filter, each passed through GetSqlReplacementNamesForFunction,
				// with the count from GetTopIdValue; the ordering by UserId and DeviceId decides
				// which rows the limit keeps.
				sqlCommand = " Select * From "
						+ " (  Select Distinct " + (nTopTypeId > 0 ? (GetSqlReplacementNamesForFunction("TOP "+ GetTopIdValue(nTopTypeId))) : "")+ " UserId, DeviceId "
						+ " From " + strTableName + " " + GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
						+ " Where (Logdate >= ? And Logdate <= ?) " + strSqlFilter + (nTopTypeId > 0 ? (" Order By UserId, DeviceId "+strAscOrDesc+" ") : " ") +
						(nTopTypeId > 0 ? (GetSqlReplacementNamesForFunction("LIMIT "+ GetTopIdValue(nTopTypeId))) : "") + " ) " + GetSqlReplacementNamesForFunction("AS") + " DeviceEmployees "
						+ (nTopTypeId > 0 ? (" " +GetSqlReplacementNamesForFunction(" Where ROWNUM <= "+ GetTopIdValue(nTopTypeId))):"");
			}

		}
		else
		{
			if (nMonths == 0)
			{
				strTableName = GetTableName( oCalendar_From);
				bIsLogTablePresent=CheckDeviceLogTableExits(oConnection,strTableName);
			
				if (bIsLogTablePresent)
				{
					// Same bindings and query shape as the single-table branch, but against the
					// month table for the start date.
					paramCollection.Add(new EsslDbParameter(1,new java.sql.Timestamp(EsslDataFormat.GetDateTime(strFromDate +" 00:00:00", EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
					paramCollection.Add(new EsslDbParameter(2, new java.sql.Timestamp(EsslDataFormat.GetDateTime(strToDate+" 23:59:59", EPushServerConstants.DATE_FORMAT_FULL).getTime()), java.sql.Types.TIMESTAMP));
					sqlCommand=" Select * From "+
							" ( "+" Select Distinct "+(nTopTypeId > 0 ? (GetSqlReplacementNamesForFunction("TOP "+ GetTopIdValue(nTopTypeId))) : "")+ " UserId, DeviceId " +
							" From "+strTableName+" "+GetSqlReplacementNamesForFunction("WITH (NOLOCK)")+" "+
							" Where (Logdate >= ? And Logdate <= ?) " +strSqlFilter+ (nTopTypeId > 0 ? (" Order By UserId, DeviceId "+strAscOrDesc+" ") : " ") +
							(nTopTypeId > 0 ? (GetSqlReplacementNamesForFunction("LIMIT "+ GetTopIdValue(nTopTypeId))) : "") +" ) "+GetSqlReplacementNamesForFunction("AS")+" DeviceEmployees "
							+ (nTopTypeId > 0 ? (" " +GetSqlReplacementNamesForFunction(" Where ROWNUM <= "+ GetTopIdValue(nTopTypeId))):"");


				}
			}
		}

		return sqlCommand;
	}	
	/**
	 * The month is 1-based and not zero-padded, so March gives DeviceLogs_3_ followed by the year.
	 */
	private String GetTableName(Calendar oCalendar )
	{
		int nYear=oCalendar.get(Calendar.YEAR);
		int nMonth=oCalendar.get(Calendar.MONTH)+1;
		int nDate=oCalendar.get(Calendar.DAY_OF_MONTH);
		String strTableName=nMonth+"_"+nYear;
		return "DeviceLogs_" + strTableName;
	}

}
