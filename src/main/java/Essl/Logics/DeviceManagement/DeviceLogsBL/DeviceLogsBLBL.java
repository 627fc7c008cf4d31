/*
 * Dispatches on the menu process id. The init request returns the device list and, when a search
 * record is also sent, the first set of logs; search and auto-refresh read the same seven fields
 * and both call SetDeviceLogsBLList in descending order. SetDeviceLogsBLList asks GetLogTableSQL
 * for an inner query and its bound dates, wraps it in an outer query joined to Devices, and runs
 * it in a read-uncommitted transaction. The field-index constants must match the order of values
 * in each incoming record.
 */
package Essl.Logics.DeviceManagement.DeviceLogsBL;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_DeviceLogsBL;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.TimeUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Serves the device logs blacklist screen: the init, search and auto-refresh requests each parse a
 * separator-delimited record and fill the SDeviceLogsBLList result.
 */
public class DeviceLogsBLBL extends EPushServerBL {
	/**
	 * Tag names used to read requests (C prefix) and to name the lists written back (S prefix).
	 */
	public final String XMLTAG_CDeviceLogsBLInit = "CDeviceLogsBLInit";
	public final String XMLTAG_CDeviceLogsBLSearch = "CDeviceLogsBLSearch";
	public final String XMLTAG_CDeviceLogsBLAutoRefresh = "CDeviceLogsBLAutoRefresh";
	public final String XMLTAG_SOPLogTypeList = "SOPLogTypeList";
	public final String XMLTAG_SDeviceList = "SDeviceList";
	public final String XMLTAG_SDeviceLogsBLList = "SDeviceLogsBLList";

	/**
	 * Positions within the split request record; index 0 holds the user id in all three layouts.
	 */
	public final int CDeviceLogsBLInit_UserId = 0;

	/**
	 * Search and auto-refresh use the same seven positions. A record with fewer than seven fields
	 * makes the array access throw out of ProcessRequest.
	 */
	public final int CDeviceLogsBLSearch_UserId = 0;
	public final int CDeviceLogsBLSearch_DeviceId = 1;
	public final int CDeviceLogsBLSearch_FromDate = 2;
	public final int CDeviceLogsBLSearch_ToDate = 3;
	public final int CDeviceLogsBLSearch_TopTypeId = 4;
	public final int CDeviceLogsBLSearch_LastDeviceLogId = 5;
	public final int CDeviceLogsBLSearch_LastDeviceLogDate = 6;

	public final int CDeviceLogsBLAutoRefresh_UserId = 0;
	public final int CDeviceLogsBLAutoRefresh_DeviceId = 1;
	public final int CDeviceLogsBLAutoRefresh_FromDate = 2;
	public final int CDeviceLogsBLAutoRefresh_ToDate = 3;
	public final int CDeviceLogsBLAutoRefresh_TopTypeId = 4;
	public final int CDeviceLogsBLAutoRefresh_LastDeviceLogId = 5;
	public final int CDeviceLogsBLAutoRefresh_LastDeviceLogDate = 6;

	public void ProcessRequest() throws Exception {
		List<Object> oList;
		if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSBLUI_InitModule) {
			oList = GetListByTagName(XMLTAG_CDeviceLogsBLInit);
			if (oList != null && oList.size() > 0) {
				// String.split treats DATA_SEPERATOR as a regular expression and drops trailing
				// empty fields. A record ending in empty values can therefore come up short of the
				// expected positions.
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLInit_UserId]);

				// Devices list
				SetDeviceList(XMLTAG_SDeviceList, "[ALL]", -1.0);
			}

			// Checked separately from the init tag, so the first load can return logs in the same
			// response as the device list.
			oList = GetListByTagName(XMLTAG_CDeviceLogsBLSearch);
			if (oList != null && oList.size() > 0) {
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLSearch_UserId]);
				int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLSearch_DeviceId]);
				long lLastDeviceLogId = EsslDataFormat.GetLong(arrProcessData[CDeviceLogsBLSearch_LastDeviceLogId]);
				String strFromDate = (arrProcessData[CDeviceLogsBLSearch_FromDate].trim());
				String strToDate = (arrProcessData[CDeviceLogsBLSearch_ToDate].trim());
				int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLSearch_TopTypeId]);
				String strLastDeviceLogDate = (arrProcessData[CDeviceLogsBLSearch_LastDeviceLogDate].trim());
				SetDeviceLogsBLList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId,
						strLastDeviceLogDate, -1.0,
						"Desc");
			}
		} else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSBLUI_Search) {
			// Same parsing as the search part of init, without the device list.
			oList = GetListByTagName(XMLTAG_CDeviceLogsBLSearch);
			if (oList != null && oList.size() > 0) {
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLSearch_UserId]);
				int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLSearch_DeviceId]);
				long lLastDeviceLogId = EsslDataFormat.GetLong(arrProcessData[CDeviceLogsBLSearch_LastDeviceLogId]);
				String strFromDate = (arrProcessData[CDeviceLogsBLSearch_FromDate].trim());
				String strToDate = (arrProcessData[CDeviceLogsBLSearch_ToDate].trim());
				int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLSearch_TopTypeId]);
				String strLastDeviceLogDate = (arrProcessData[CDeviceLogsBLSearch_LastDeviceLogDate].trim());
				SetDeviceLogsBLList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId,
						strLastDeviceLogDate, -1.0,
						"Desc");
			}
		} else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_DEVICELOGSBLUI_AutoRefresh) {
			// Same field layout as search, read from the auto-refresh tag. A last log id above 0
			// limits results to newer ids; for example, 1500 adds " And DeviceLogId > 1500" in
			// GetLogTableSQL.
			oList = GetListByTagName(XMLTAG_CDeviceLogsBLAutoRefresh);
			if (oList != null && oList.size() > 0) {
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLAutoRefresh_UserId]);
				int nDeviceId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLAutoRefresh_DeviceId]);
				String strFromDate = (arrProcessData[CDeviceLogsBLAutoRefresh_FromDate].trim());
				String strToDate = (arrProcessData[CDeviceLogsBLAutoRefresh_ToDate].trim());
				int nTopTypeId = EsslDataFormat.GetInteger(arrProcessData[CDeviceLogsBLAutoRefresh_TopTypeId]);
				long lLastDeviceLogId = EsslDataFormat
						.GetLong(arrProcessData[CDeviceLogsBLAutoRefresh_LastDeviceLogId]);
				String strLastDeviceLogDate = arrProcessData[CDeviceLogsBLAutoRefresh_LastDeviceLogDate].trim();
				SetDeviceLogsBLList(nUserId, nDeviceId, strFromDate, strToDate, nTopTypeId, lLastDeviceLogId,
						strLastDeviceLogDate, -1.0,
						"Desc");
			}
		}
	}

	/**
	 * Loads the device logs matching the given filters into the SDeviceLogsBLList result.
	 */
	private void SetDeviceLogsBLList(int nUserId, int nDeviceId, String strFromDate, String strToDate, int nTopTypeId,
			long lLastDeviceLogId, String strLastDeviceLogDate, double dErrorId, String strAscOrDesc) throws JSONException {
		EsslDbHelper oDbHelper = GetDbHelper();
		EsslErrorObj oError = new EsslErrorObj();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		String sqlCommand = "";
		try {
			oConnection = GetDbHelper().GetSQLConnection();
			// Auto-commit is turned off and isolation set to read-uncommitted for the read. Both
			// are set to auto-commit and repeatable read after the commit, but that step is
			// skipped when an exception occurs.
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			String sqlCommand_LogTable = "";
			// Filled by GetLogTableSQL with the positional date values; it stays empty when the
			// table is missing.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			sqlCommand_LogTable = GetLogTableSQL(oConnection, paramCollection, nDeviceId, strFromDate, strToDate,
					nTopTypeId, lLastDeviceLogId, strLastDeviceLogDate, strAscOrDesc);
			// An empty inner query means the log table was not found. No query runs and no
			// SDeviceLogsBLList is written here, yet the commit still happens.
			if (!sqlCommand_LogTable.equals("")) {
				// The outer query takes the inner rows as DeviceLogsBLInfo and joins Devices on
				// DeviceId to add name, serial number and location. It builds LogImage from
				// LogDateForImage, passing CON_HYPEN. When nTopTypeId > 0, the cap
				// GetTopIdValue(nTopTypeId) appears as TOP, ROWNUM and LIMIT fragments, each
				// passed through GetSqlReplacementNamesForFunction. At 0 or below none is added,
				// and every matching row is returned ordered by DeviceLogId.
				sqlCommand = " Select DISTINCT "
						+ ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction("TOP " + GetTopIdValue(nTopTypeId)) : "")
						+ " DeviceLogId, "
						+ " Devices.DeviceSName, Devices.SerialNumber, Devices.DeviceLocation,  LogDate, DownloadDate,  "
						+ GetSqlReplacementNamesForFunctionForLogImageNoUserId("LogDateForImage",
						EPushServerConstants.CON_HYPEN) + "As LogImage " + " From  " + " ( "
						+ " Select "
						+ ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction(
								"TOP " + GetTopIdValue(nTopTypeId)) : "")
						+ " * " + " From " + "( " + sqlCommand_LogTable + " ) "
						+ GetSqlReplacementNamesForFunction("AS")
						+ " DeviceTableLogsInfo "
						+ ((nTopTypeId > 0)
								? " " + GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId))
								: "")
						+ ((nTopTypeId > 0) ? " Order By DeviceTableLogsInfo.Logdate " + strAscOrDesc + " " : "")
						+ ((nTopTypeId > 0)
								? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId))
								: "")
						+ " ) " + GetSqlReplacementNamesForFunction("AS")
						+ " DeviceLogsBLInfo, Devices " + " "
						+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
						+ " Where DeviceLogsBLInfo.DeviceId = Devices.DeviceId "
						+ ((nTopTypeId > 0)
								? " " + GetSqlReplacementNamesForFunction(" And ROWNUM <= " + GetTopIdValue(nTopTypeId))
								: "")
						+ " Order By DeviceLogId " + strAscOrDesc + " "
						+ ((nTopTypeId > 0)
								? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId))
								: "");

				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				// Fetch size is a hint to the driver for how many rows to pull per round trip.
				oPreparedStatement.setFetchSize(500);
				// Rows are read through DS_DeviceLogsBL and placed under the SDeviceLogsBLList
				// tag, with dErrorId (-1.0 from every caller) and the local error object.
				ExecuteDataTable(oPreparedStatement, paramCollection, new DS_DeviceLogsBL(), XMLTAG_SDeviceLogsBLList,
						dErrorId, oError);

			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		} catch (Exception oException) {
			// Logs the SQL text, which is empty if the failure came before it was built, then
			// rolls back and checks whether the connection is still valid. The exception is not
			// rethrown, so ProcessRequest gets no error from here.
			EsslLogger.WriteLog("Essl.Logics.DeviceManagement.DeviceLogsBL>>DeviceLogsBLBL>>SetDeviceLogsBLList>>Exception>>" + sqlCommand, oException);
			ConnectionRollBack(oException, oConnection, oError);
			CheckDBConnectionValid(oException);
		} finally {
			// Runs on success and failure alike; the statement is still null when no query was
			// prepared.
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	/**
	 * Builds the inner query over the DeviceLogsInfoBL table and fills the date
	 * parameters; returns an empty string when the table does not exist.
	 */
	private String GetLogTableSQL(Connection oConnection, EsslDbParameterCollection paramCollection, int nDeviceId,
			String strFromDate, String strToDate, int nTopTypeId, long lLastDeviceLogId, String strLastDeviceLogDate,
			String strAscOrDesc) throws Exception {
		String sqlCommand = "";
		// From and to use GetStartDateTime, while the last log date uses GetDateTime, and the year
		// of the last log date decides whether that filter applies.
		Date oFromDate = EsslDataFormat.GetStartDateTime(strFromDate, EPushServerConstants.DATE_FORMAT_FULL);
		Date oToDate = EsslDataFormat.GetStartDateTime(strToDate, EPushServerConstants.DATE_FORMAT_FULL);
		Date oLastLogDate = EsslDataFormat.GetDateTime(strLastDeviceLogDate, EPushServerConstants.DATE_FORMAT_FULL);
		Calendar oCalendar_From = Calendar.getInstance();
		Calendar oCalendar_To = Calendar.getInstance();
		Calendar oCalendar_LastLogDate = Calendar.getInstance();
		oCalendar_From.setTime(oFromDate);
		oCalendar_To.setTime(oToDate);
		oCalendar_LastLogDate.setTime(oLastLogDate);

		String strSqlFilter = "";
		// A device id at or below 0 ("[ALL]" is -1) means all devices, so no device filter is added.
		if (nDeviceId > 0) {
			// The id is an int, so only digits are appended; for example, 7 adds " And DeviceId =
			// 7".
			strSqlFilter += " And DeviceId = " + nDeviceId;
		}

		if (lLastDeviceLogId > 0) {
			strSqlFilter += " And DeviceLogId > " + lLastDeviceLogId;
		}
		boolean bFilterLastLogDate = oCalendar_LastLogDate.get(Calendar.YEAR) != 1900;
		if (bFilterLastLogDate) {
			// A year of 1900 means no last log date was given
			strSqlFilter += " And " + "Logdate"
					+ " >= ? ";
		}

		String strTableName = "DeviceLogsInfoBL";
		// Checked on the same connection before any parameter is added, so a missing table leaves
		// paramCollection empty and the method returns "".
		boolean bIsLogTablePresent = CheckDeviceLogTableExits(oConnection, strTableName);
		if (bIsLogTablePresent) {
			// Indexes 1 and 2 bind the two placeholders of the Logdate range, and 3 binds the
			// Logdate >= ? from strSqlFilter. That filter comes after the range in the text, so
			// the numbering follows placeholder order. The from date gets 00:00:00 and the to date
			// 23:59:59, so a search with both on the same day covers that whole day.
			paramCollection.Add(new EsslDbParameter(1, new Timestamp(
					EsslDataFormat
							.GetDateTime(strFromDate + " 00:00:00", EPushServerConstants.DATE_FORMAT_FULL)
							.getTime()),
					java.sql.Types.TIMESTAMP));
			paramCollection.Add(new EsslDbParameter(2,
					new Timestamp(EsslDataFormat
							.GetDateTime(strToDate + " 23:59:59", EPushServerConstants.DATE_FORMAT_FULL)
							.getTime()),
					java.sql.Types.TIMESTAMP));
			if (bFilterLastLogDate) {
				// Added only with the last-date filter; otherwise the query has two placeholders
				// and two parameters.
				paramCollection.Add(new EsslDbParameter(3, new Timestamp(oLastLogDate.getTime()),
						java.sql.Types.TIMESTAMP));
			}

			// LogDate and DownloadDate pass through GetSqlReplacementNamesForFunctionForDateTime,
			// while LogDateForImage keeps the raw column for the image expression in the outer
			// query. Order By and the row cap are emitted only when nTopTypeId > 0; without a cap
			// the inner rows are not ordered here, and the outer query sorts them.
			sqlCommand = " Select * From  (  Select "
					+ ((nTopTypeId > 0) ? GetSqlReplacementNamesForFunction(
							"TOP " + GetTopIdValue(nTopTypeId)) : "")
					+ " DeviceLogId, "
					+ GetSqlReplacementNamesForFunctionForDateTime("DownloadDate")
					+ " As DownloadDate, "
					+ " DeviceId, "
					+ GetSqlReplacementNamesForFunctionForDateTime("LogDate")
					+ " As LogDate, "
					+ " LogDate As LogDateForImage " +
					" From " + strTableName + " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)") + " "
					+ " Where (Logdate >= ? And Logdate <= ?) " + strSqlFilter

					// Order by
					+ ((nTopTypeId > 0)
							? " Order By Logdate " + strAscOrDesc
									+ " "
							: " ")
					+ ((nTopTypeId > 0)
							? GetSqlReplacementNamesForFunction("LIMIT " + GetTopIdValue(nTopTypeId))
							: "")
					+ " ) " + GetSqlReplacementNamesForFunction("AS")
					+ " DeviceLogsBL "
					+ ((nTopTypeId > 0)
							? " " + GetSqlReplacementNamesForFunction(" Where ROWNUM <= " + GetTopIdValue(nTopTypeId))
							: "");
		}
		return sqlCommand;
	}

}
