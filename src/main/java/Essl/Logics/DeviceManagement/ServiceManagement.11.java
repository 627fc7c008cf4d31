package Essl.Logics.DeviceManagement;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.Data.Master.DeviceLogs;
import Essl.Logics.Data.Master.ParallelDatabaseDetails;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameter;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.Encryption64;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ServiceManagement extends EPushServerBL {

	private void UploadLogsToParallelDatabase(DeviceLogs objDeviceLogs,
			ParallelDatabaseDetails oParallelDatabaseDetails) {
		String InsertQuery = "";
		if (objDeviceLogs.GetDeviceEmpCode().length() == 9) {
			objDeviceLogs.SetDeviceEmpCode(objDeviceLogs.GetDeviceEmpCode()
					.substring(1));
		}

		ParallelDatabaseDetails objParallelDatabaseDetails = oParallelDatabaseDetails;
		try {
			DateFormat oDateFormat = new SimpleDateFormat(
					EPushServerConstants.DATE_FORMAT_FULL);

			InsertQuery = "Insert Into "
					+ objParallelDatabaseDetails.GetTableName() + "(";
			String DuplicayCheckQuery = "Select 1 from "
					+ objParallelDatabaseDetails.GetTableName();
			EsslErrorObj objErrorObj = new EsslErrorObj();

			if (objParallelDatabaseDetails.GetEmployeeCode() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetEmployeeCode() + ",";
				DuplicayCheckQuery = DuplicayCheckQuery + " where "
						+ objParallelDatabaseDetails.GetEmployeeCode() + "="
						+ objDeviceLogs.GetDeviceEmpCode();
			}
			if (objParallelDatabaseDetails.GetLogDateTime() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetLogDateTime() + ",";

				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateTimeFormat());
				String strLogDateInString = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateTimeFormat())
								.getTime()));

				DuplicayCheckQuery = DuplicayCheckQuery + " and "
						+ objParallelDatabaseDetails.GetLogDateTime() + "='"
						+ strLogDateInString + "'";
			}
			if (objParallelDatabaseDetails.GetLogDate() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetLogDate() + ",";

				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateTimeFormat());
				String strLogDateInString = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateTimeFormat())
								.getTime()));

				DuplicayCheckQuery = DuplicayCheckQuery + " and "
						+ objParallelDatabaseDetails.GetLogDate() + "='"
						+ strLogDateInString + "'";
			}
			if (objParallelDatabaseDetails.GetLogTime() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetLogTime() + ",";

				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogTimeFormat());
				String strLogTime = oDateFormat.format(new java.sql.Date(
						EsslDataFormat.GetDateTime(
								objDeviceLogs.GetLogDateInString(),
								objParallelDatabaseDetails.GetLogTimeFormat())
								.getTime()));

				DuplicayCheckQuery = DuplicayCheckQuery + " and "
						+ objParallelDatabaseDetails.GetLogTime() + "='"
						+ strLogTime + "'";
			}
			if (objParallelDatabaseDetails.GetDirection() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetDirection() + ",";
			}
			if (objParallelDatabaseDetails.GetWorkCode() != "") {
				InsertQuery = InsertQuery
						+ objParallelDatabaseDetails.GetWorkCode() + ",";
			}
			if (objParallelDatabaseDetails.GetIsReservedField1() == 1) {
				if (objParallelDatabaseDetails.GeReservedField1() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails.GeReservedField1()
							+ ",";
				}
			}
			if (objParallelDatabaseDetails.GetIsReservedField2() == 1) {
				if (objParallelDatabaseDetails.GetReservedField2() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails.GetReservedField2()
							+ ",";
				}
			}
			InsertQuery = InsertQuery.substring(0,
					InsertQuery.lastIndexOf(","));
			InsertQuery = InsertQuery + ") ";
			InsertQuery = InsertQuery + "Values(";
			if (objParallelDatabaseDetails.GetEmployeeCode() != "") {
				InsertQuery = InsertQuery + objDeviceLogs.GetDeviceEmpCode()
						+ ",";
			}
			if (objParallelDatabaseDetails.GetLogDateTime() != "") {
				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogTimeFormat());
				String strLogDateTime = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateTimeFormat())
								.getTime()));

				InsertQuery = InsertQuery + "'" + strLogDateTime + "',";
			}
			if (objParallelDatabaseDetails.GetLogDate() != "") {
				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogDateFormat());
				String strLogDateTime = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogDateFormat()).getTime()));
				InsertQuery = InsertQuery + "'" + strLogDateTime + "',";

			}
			if (objParallelDatabaseDetails.GetLogTime() != "") {
				oDateFormat = new SimpleDateFormat(
						objParallelDatabaseDetails.GetLogTimeFormat());
				String strLogDateTime = oDateFormat
						.format(new java.sql.Date(EsslDataFormat
								.GetDateTime(
										objDeviceLogs.GetLogDateInString(),
										objParallelDatabaseDetails
												.GetLogTimeFormat()).getTime()));
				InsertQuery = InsertQuery + "'" + strLogDateTime + "',";
			}
			if (objParallelDatabaseDetails.GetDirection() != "") {

				String strDirection = "";
				if (objDeviceLogs.GetDeviceDirection() == "in") {
					strDirection = objParallelDatabaseDetails.GetInValue();

				} else {
					strDirection = objParallelDatabaseDetails.GetOutValue();
				}

				InsertQuery = InsertQuery + "'" + strDirection + "',";
			}
			if (objParallelDatabaseDetails.GetWorkCode() != "") {
				InsertQuery = InsertQuery + objDeviceLogs.GetWorkCode() + ",";
			}
			if (objParallelDatabaseDetails.GetIsReservedField1() == 1) {
				if (objParallelDatabaseDetails.GeReservedField1() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails
									.GetReservedField1Value() + ",";
				}
			}
			if (objParallelDatabaseDetails.GetIsReservedField2() == 1) {
				if (objParallelDatabaseDetails.GetReservedField2() != "") {
					InsertQuery = InsertQuery
							+ objParallelDatabaseDetails
									.GetReservedField2Value() + ",";
				}
			}
			InsertQuery = InsertQuery.substring(0,
					InsertQuery.lastIndexOf(","));
			InsertQuery = InsertQuery + ") ";
			String strConnectionString = "";
			String Provider = "";
			String DBPassword = Encryption64.Decrypt(
					objParallelDatabaseDetails.GetDatabasePassword(),
					"ENCRYPTION_KEY_PLACEHOLDER");
			if (objParallelDatabaseDetails.GetDatabaseType() == "Oracle") {
				Provider = "OraOLEDB.Oracle";
				String DataSourceName = "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST="
						+ objParallelDatabaseDetails.GetServerName()
						+ ")(PORT="
						+ objParallelDatabaseDetails.GetPort()
						+ ")))(CONNECT_DATA=(SERVICE_NAME="
						+ objParallelDatabaseDetails.GetService() + ")))";
				strConnectionString = "Provider=" + Provider + ";User ID= "
						+ objParallelDatabaseDetails.GetDatabaseUserName()
						+ ";password= " + DBPassword + ";Data Source= "
						+ DataSourceName;
			} else if (objParallelDatabaseDetails.GetDatabaseType() == "MS SQL Server") {

				String Authentication = objParallelDatabaseDetails
						.GetDatabaseUserName() == "" ? "Windows Authentication"
						: "SQL Server Authentication";

				if (Authentication != "Windows Authentication") {

					Provider = "sqloledb";
					strConnectionString = "Provider="
							+ Provider
							+ ";Server="
							+ objParallelDatabaseDetails.GetServerName()
							+ ";"
							+ "database="
							+ objParallelDatabaseDetails.GetDatabaseName()
							+ ";"
							+ "uid="
							+ objParallelDatabaseDetails
									.GetDatabaseUserName()
							+ ";"
							+ "password="
							+ DBPassword;

				} else {
					Provider = "sqloledb";
					strConnectionString = "Provider=" + Provider + ";Server="
							+ objParallelDatabaseDetails.GetServerName()
							+ ";database="
							+ objParallelDatabaseDetails.GetDatabaseName()
							+ ";" + "Integrated Security  = true"
							+ ";Integrated Security  = "
							+ "sspi";

				}
			} else if (objParallelDatabaseDetails.GetDatabaseType() == "My Sql") {

				strConnectionString = "DRIVER={MySQL ODBC 5.1 Driver};SERVER="
						+ objParallelDatabaseDetails.GetServerName() + ";"
						+ "Port=" + objParallelDatabaseDetails.GetPort() + ";"
						+ "DATABASE="
						+ objParallelDatabaseDetails.GetDatabaseName() + ";"
						+ "UID=" + objParallelDatabaseDetails.GetDatabaseUserName()
						+ ";" + "PASSWORD=" + DBPassword + ";";

			}

			objErrorObj.SetMessage("");
		} catch (Exception e) {
		}

	}

	public void GetDeviceCommandsBySerialNumber(String strSerialNumber,
			ArrayList arrDeviceCommands, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// Query parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(
					1, strSerialNumber,
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(
					2,
					"PENDING",
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));

			String sqlCommand = " SELECT "
					+ GetSqlReplacementNamesForFunction("TOP 100 ")
					+ " * "
					+ " FROM DeviceCommands "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " WHERE SerialNumber = ? And "
					+ " Status=? "
					+ GetSqlReplacementNamesForFunction(" And ROWNUM <= 100 ")
					+ " Order By DeviceCommandId Asc "
					+ GetSqlReplacementNamesForFunction("LIMIT 100 ");

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, 1);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement,
					paramCollection);
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				while (oResultSet.next()) {
					DeviceCommand objDeviceCommand = new DeviceCommand();

					objDeviceCommand.SetDeviceCommandId(oResultSet
							.getInt("DeviceCommandId"));
					objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,
							"SerialNumber"));
					objDeviceCommand.SetType(GetSqlNString(oResultSet, "Type"));
					objDeviceCommand.SetStatus(GetSqlNString(oResultSet,
							"Status"));
					objDeviceCommand.SetTitle(GetSqlNString(oResultSet, "Title"));
					objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,
							"DeviceCommand"));

					arrDeviceCommands.add(objDeviceCommand);
				}
			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, 2);
		} catch (Exception oException) {
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	public void SetDeviceCommandsForAllDevices(ArrayList arrDeviceCommands,
			EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// Query parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(
					1,
					"PENDING",
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));

			String sqlCommand = " SELECT *  FROM DeviceCommands  "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " WHERE Status=? " + " ORDER BY SerialNumber, "
					+ "DeviceCommandId Desc ";

			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement,
					paramCollection);
			if (oResultSet != null) {
				oResultSet.beforeFirst();
				while (oResultSet.next()) {
					DeviceCommand objDeviceCommand = new DeviceCommand();

					objDeviceCommand.SetDeviceCommandId(oResultSet
							.getLong("DeviceCommandId"));
					objDeviceCommand.SetSerialNumber(GetSqlNString(oResultSet,
							"SerialNumber"));
					objDeviceCommand.SetType(GetSqlNString(oResultSet, "Type"));
					objDeviceCommand.SetStatus(GetSqlNString(oResultSet,
							"Status"));
					objDeviceCommand.SetTitle(GetSqlNString(oResultSet, "Title"));
					objDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,
							"DeviceCommand"));

					arrDeviceCommands.add(objDeviceCommand);
				}
			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
		} catch (Exception oException) {
			EsslLogger.WriteLog(
					"Essl.DbAccess.ServiceManagment<<>>SetDeviceCommandsForAllDevices>>",
					oException);
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	public void UpdateDeviceCommandStatus(long lDeviceCommandId, String strStatus,
			String strExecutionDate, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;

		try {
			// Device Command parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(
					1, strStatus,
					GetSqlNStringParamCollection(java.sql.Types.NVARCHAR)));
			paramCollection.Add(new EsslDbParameter(
					2,
					new java.sql.Timestamp(EsslDataFormat.GetDateTime(
							strExecutionDate,
							EPushServerConstants.DATE_FORMAT_FULL).getTime()),
					java.sql.Types.TIMESTAMP));
			paramCollection
					.Add(new EsslDbParameter(3,
							Long.valueOf(lDeviceCommandId), java.sql.Types.BIGINT));

			String sqlCommand = " Update DeviceCommands "
					+ " Set Status = ? , "
					+ " ExecutionDate = ? "
					+ " Where DeviceCommandId = ? ";
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			SetTransactionIsolation(oConnection, 1);
			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			ExecutePreparedUpdate(oPreparedStatement, paramCollection);

			// With auto commands enabled, mirror the device command status
			// into the 'Commands' table: 'SUCCESS' -> 1, 'FAILURE' -> -1,
			// anything else -> 2.
			int AutoCommandEnabled = EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetAutoCommandEnabledValue());
			if (AutoCommandEnabled == 1) {
				int status = 2;
				if (strStatus
						.equalsIgnoreCase("SUCCESS")) {
					status = 1;
				} else if (strStatus
						.equalsIgnoreCase("FAILURE")) {
					status = -1;
				}

				paramCollection = new EsslDbParameterCollection();
				paramCollection.Add(new EsslDbParameter(
						1, Integer.valueOf(status),
						java.sql.Types.INTEGER));
				paramCollection.Add(new EsslDbParameter(
						2,
						new java.sql.Timestamp(EsslDataFormat.GetDateTime(
								strExecutionDate,
								EPushServerConstants.DATE_FORMAT_FULL)
								.getTime()), java.sql.Types.TIMESTAMP));
				paramCollection
						.Add(new EsslDbParameter(3,
								Long.valueOf(lDeviceCommandId), java.sql.Types.BIGINT));

				sqlCommand = " Update Commands "
						+ " Set Status = ? , "
						+ " ModifiedOn = ? "
						+ " Where DeviceCommandId = ? ";

				oPreparedStatement = oDbHelper.GetPreparedStatement(
						oConnection, sqlCommand);
				ExecutePreparedUpdate(oPreparedStatement, paramCollection);
			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
			SetTransactionIsolation(oConnection, 4);
		} catch (Exception oException) {
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	public void GetDeviceCommandById(DeviceCommand oDeviceCommand, EsslErrorObj oError) {
		EsslDbHelper oDbHelper = GetDbHelper();
		Connection oConnection = null;
		PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;

		try {
			// Query parameter collection.
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter(
					1, Long.valueOf(oDeviceCommand
							.GetDeviceCommandId()), java.sql.Types.INTEGER));

			String sqlCommand = " SELECT "
					+ GetSqlReplacementNamesForFunction("TOP 1 ")
					+ " * "
					+ " FROM DeviceCommands "
					+ " "
					+ GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " WHERE DeviceCommandId = ? "
					+ GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")
					+ GetSqlReplacementNamesForFunction("LIMIT 1 ");

			oConnection = GetDbHelper().GetSQLConnection();
			oConnection.setAutoCommit(false);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection,
					sqlCommand);
			oResultSet = ExecutePreparedUpdateWithResultSet(oPreparedStatement,
					paramCollection);
			if (oResultSet != null) {
				ResultSetMetaData oResultSetMetaData = oResultSet.getMetaData();
				oResultSetMetaData.getColumnCount();

				oResultSet.beforeFirst();
				while (oResultSet.next()) {

					// Fill the caller's object so the result reaches it.
					oDeviceCommand.SetDeviceCommandId(oResultSet
							.getInt("DeviceCommandId"));
					oDeviceCommand.SetType(GetSqlNString(oResultSet, "Type"));
					oDeviceCommand.SetTitle(GetSqlNString(oResultSet, "Title"));
					oDeviceCommand.SetDeviceCommand(GetSqlNString(oResultSet,
							"DeviceCommand"));
				}

			}

			oConnection.commit();
			oConnection.setAutoCommit(true);
		} catch (Exception oException) {
			ConnectionRollBack(oException, oConnection, oError);
		} finally {
			CloseResultSet(oResultSet, oError);
			ClosePreparedStatement(oPreparedStatement, oError);
			CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}
}
