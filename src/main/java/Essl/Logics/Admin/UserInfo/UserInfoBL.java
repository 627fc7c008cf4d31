/*
 * Serves the user admin screen: ProcessRequest picks insert, update or delete by the menu process
 * id, and then runs SetUserInfoList after whichever branch ran. Each write method reads the first
 * record under its request tag and splits it on DATA_SEPERATOR at the fixed indexes below. It then
 * opens its own connection with autocommit off and, for insert and update, checks the login name
 * with IsLoginNamePresent on that same connection. After that it commits and restores autocommit
 * and repeatable read. Errors are logged and rolled back inside each method, so the list refresh
 * still runs after a failed write.
 */
package Essl.Logics.Admin.UserInfo;

import Essl.EPushServerBL;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_UserInfoList;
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
import java.sql.ResultSet;
import java.sql.Types;
import java.util.List;

import org.json.JSONException;

/**
 * Handles the web users screen (Users, as LoginBL and DashBoardBL read them): insert, update and
 * delete, then always returns the user list. The password is stored as LoginBL compares it
 * (ToMd5); C6 is the active flag ('1'), AccessI 1 lets the dashboard change the password.
 */
public class UserInfoBL extends EPushServerBL{


	/**
	 * Request tags the write records are read from, and the tag the user list is written under.
	 */
	public final String XMLTAG_CUserInfoInit = "CUserInfoInit";
	public final String XMLTAG_CUserInfoInsert = "CUserInfoInsert";
	public final String XMLTAG_CUserInfoUpdate = "CUserInfoUpdate";
	public final String XMLTAG_CUserInfoDelete = "CUserInfoDelete";
	public final String XMLTAG_SUserInfoList = "SUserInfoList";


	/**
	 * Field positions within a record once it is split on DATA_SEPERATOR; insert and update share
	 * one five-field layout with UserId first.
	 */
	public final int CUserInfoInit_UserId = 0;

	/**
	 * Insert never writes UserId, but it is passed to IsLoginNamePresent, where a value above 0
	 * leaves that id out of the duplicate check.
	 */
	public final int CUserInfoInsert_UserId = 0;
	public final int CUserInfoInsert_LoginName = 1;
	public final int CUserInfoInsert_Password = 2;
	public final int CUserInfoInsert_IsAdmin = 3;
	public final int CUserInfoInsert_StatusId = 4;

	public final int CUserInfoUpdate_UserId = 0;
	public final int CUserInfoUpdate_LoginName = 1;
	public final int CUserInfoUpdate_Password = 2;
	public final int CUserInfoUpdate_IsAdmin = 3;
	public final int CUserInfoUpdate_StatusId = 4;

	public final int CUserInfoDelete_UserId = 0;



	/**
	 * A process id that matches none of the branches writes nothing but still returns the list.
	 */
	@Override
	public void ProcessRequest() throws Exception
	{
		// Init does no writes here; its only effect is the list refresh at the end of this method.
		if (this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_InitModule)
		{
		}
		else if ( this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_Insert )
		{
			this.InsertUserInfo();
		}
		else if ( this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_Update )
		{
			this.UpdateUserInfo();
		}
		else if ( this.GetMenuProcessId() == ModuleDBProcessIds.MFI_USERINFOUI_Delete )
		{
			this.DeleteUserInfo();
		}

		// NEVER COMMENT OR MOVE OUTSIDE
		this.SetUserInfoList();
	}


	private void SetUserInfoList() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
		EsslErrorObj oError = new EsslErrorObj();
		String sqlCommand = "";
		try
		{
			// The password is not listed; the rows are UserId, LoginName, IsAdmin, StatusId (C6)
			// and LastLogin (C7).
			sqlCommand = " Select UserId, LoginName, IsAdmin, "
					+ GetSqlReplacementNamesForFunction("IsNull") + "(C6, " + GetSqlReplacementNamesForFunction("N") + "'0') As StatusId, "
					+ GetSqlReplacementNamesForFunction("IsNull") + "(C7, " + GetSqlReplacementNamesForFunction("N") + "'1900-01-01 00:00:00') As LastLogin "
					+ " From Users " + this.GetSqlReplacementNamesForFunction("WITH (NOLOCK)")
					+ " Order By LoginName ";

			// The read runs in its own transaction at read uncommitted, so rows being written
			// elsewhere can show in the list.
			oConnection = oDbHelper.GetSQLConnection();
			oConnection.setAutoCommit(false);
			this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			// Fills DS_UserInfoList from the query and puts it in the response under
			// SUserInfoList.
			this.ExecuteDataTable(oPreparedStatement, null, new DS_UserInfoList(), XMLTAG_SUserInfoList, -1D, oError);

			// Commit comes first, then autocommit and repeatable read are restored before
			// CloseConnection gets the connection.
			oConnection.commit();
			oConnection.setAutoCommit(true);
			this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
		}
		catch(Exception oException)
		{
			// The SQL text is logged with the exception so the failing query can be seen.
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo" + ">>UserInfoBL>>SetUserInfoList>>oException>>" + sqlCommand, oException);
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			// The finally block closes the statement and then the connection, whether the try
			// block succeeded or failed.
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	private void InsertUserInfo() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
		EsslErrorObj oError = new EsslErrorObj();

		String sqlCommand;
		EsslDbParameterCollection paramCollection;

		try
		{
			// With no record under the tag, nothing is written and no connection is opened.
			List<Object> oList = this.GetListByTagName(XMLTAG_CUserInfoInsert);

			if (oList != null && oList.size() > 0)
			{
				// A record with fewer than five fields throws an index error. The catch block logs
				// it while oConnection is still null.
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUserInfoInsert_UserId].trim());
				String strLoginName = arrProcessData[CUserInfoInsert_LoginName].trim();
				// The password is hashed untrimmed, unlike the other fields, so leading or
				// trailing spaces change the stored hash.
				String strPassword = EsslDataSecurity.ToMd5(arrProcessData[CUserInfoInsert_Password]);
				int nIsAdmin = EsslDataFormat.GetInteger(arrProcessData[CUserInfoInsert_IsAdmin].trim());
				int nStatusId = EsslDataFormat.GetInteger(arrProcessData[CUserInfoInsert_StatusId].trim());

				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

				// The check runs on the transaction's own connection, before the insert.
				if ( !IsLoginNamePresent(oDbHelper, oConnection, nUserId, strLoginName, oError) )
				{
					paramCollection = new EsslDbParameterCollection();
					// Parameter numbers follow the ? order of the insert: LoginName,
					// LoginPassword, IsAdmin, then C6.
					paramCollection.Add(new EsslDbParameter( 1, strLoginName, GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter( 2, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter( 3, Integer.valueOf(nIsAdmin), Types.INTEGER));
					// StatusId goes into C6 as text, for example 1 becomes "1", the form
					// SetUserInfoList reads back as StatusId.
					paramCollection.Add(new EsslDbParameter( 4, nStatusId + "", GetSqlNStringParamCollection(Types.NVARCHAR)));

					// AccessI 1 and C5 '0' (no auto login) as the seeded admin has them.
					sqlCommand = " Insert into Users  ( LoginName, LoginPassword, IsAdmin, AccessI, C5, C6 )  Values (?, ?, ?, 1, '0', ?) ";

					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);
				}
				else
				{
					// Login name already used by another user
					SetSErrorMessage((double)99001);
				}

				// Both branches reach the commit. After a duplicate there is nothing to commit,
				// and the refreshed list goes out with error 99001.
				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo" + ">>UserInfoBL>>InsertUserInfo>>oException>>", oException);
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	private void UpdateUserInfo() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
		EsslErrorObj oError = new EsslErrorObj();
		String sqlCommand;
		EsslDbParameterCollection paramCollection;
		try
		{
			// Same record layout as insert; the UserId here names the row to change.
			List<Object> oList = this.GetListByTagName(XMLTAG_CUserInfoUpdate);

			if (oList != null && oList.size() > 0)
			{
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);

				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUserInfoUpdate_UserId].trim());
				String strLoginName = arrProcessData[CUserInfoUpdate_LoginName].trim();
				// The password is not hashed yet; it is hashed only below, if it is not empty.
				String strPassword = arrProcessData[CUserInfoUpdate_Password];
				int nIsAdmin = EsslDataFormat.GetInteger(arrProcessData[CUserInfoUpdate_IsAdmin].trim());
				int nStatusId = EsslDataFormat.GetInteger(arrProcessData[CUserInfoUpdate_StatusId].trim());

				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

				// The request's own user id is excluded, so keeping an unchanged name does not
				// count as a duplicate.
				if ( !IsLoginNamePresent(oDbHelper, oConnection, nUserId, strLoginName, oError) )
				{
					paramCollection = new EsslDbParameterCollection();
					paramCollection.Add(new EsslDbParameter( 1, strLoginName, GetSqlNStringParamCollection(Types.NVARCHAR)));
					paramCollection.Add(new EsslDbParameter( 2, Integer.valueOf(nIsAdmin), Types.INTEGER));
					paramCollection.Add(new EsslDbParameter( 3, nStatusId + "", GetSqlNStringParamCollection(Types.NVARCHAR)));

					// The list does not carry the password, so an empty one keeps the stored one.
					String strPasswordSql = "";
					// Parameter numbering: with a password, LoginName 1, IsAdmin 2, C6 3,
					// LoginPassword 4, UserId 5; with none, UserId takes 4 and the password clause
					// is left out.
					int nParamIndex = 4;
					if (!strPassword.equals(""))
					{
						paramCollection.Add(new EsslDbParameter( nParamIndex, EsslDataSecurity.ToMd5(strPassword), GetSqlNStringParamCollection(Types.NVARCHAR)));
						strPasswordSql = ",  LoginPassword = ? ";
						nParamIndex = nParamIndex + 1;
					}
					paramCollection.Add(new EsslDbParameter( nParamIndex, Integer.valueOf(nUserId), Types.INTEGER));

					// The optional password clause sits before Where, so its ? falls just before
					// the UserId parameter, matching the numbering above.
					sqlCommand = " Update Users  Set LoginName = ?,  IsAdmin = ?,  C6 = ? " + strPasswordSql + " Where UserId = ?";
					oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
					this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);
				}
				else
				{
					// Same error code as insert when the new name belongs to another user; no row
					// is changed.
					SetSErrorMessage((double)99001);
				}

				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo" + ">>UserInfoBL>>UpdateUserInfo>>oException>>", oException);
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	private void DeleteUserInfo() throws JSONException
	{
		EsslDbHelper oDbHelper = this.GetDbHelper();
		Connection oConnection = null;
		java.sql.PreparedStatement oPreparedStatement = null;
		EsslErrorObj oError = new EsslErrorObj();

		String sqlCommand;
		EsslDbParameterCollection paramCollection;
		try
		{
			// Delete runs no check first; an id with no row deletes nothing and shows no error.
			List<Object> oList = this.GetListByTagName(XMLTAG_CUserInfoDelete);

			if (oList != null && oList.size() > 0)
			{
				String[] arrProcessData = ((String) oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
				int nUserId = EsslDataFormat.GetInteger(arrProcessData[CUserInfoDelete_UserId].trim());

				paramCollection = new EsslDbParameterCollection();
				// The id is bound as a parameter, not joined into the SQL text.
				paramCollection.Add(new EsslDbParameter( 1, Integer.valueOf(nUserId), Types.INTEGER));

				sqlCommand = " Delete From Users  Where UserId = ?";

				oConnection = oDbHelper.GetSQLConnection();
				oConnection.setAutoCommit(false);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);

				oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
				this.ExecutePreparedUpdate(oPreparedStatement, paramCollection);

				oConnection.commit();
				oConnection.setAutoCommit(true);
				this.SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
			}
		}
		catch (Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo" + ">>UserInfoBL>>DeleteUserInfo>>oException>>", oException);
			this.ConnectionRollBack(oException, oConnection, oError);
		}
		finally
		{
			this.ClosePreparedStatement( oPreparedStatement, oError);
			this.CloseConnection(oConnection, oError);
			oDbHelper = null;
		}
	}

	/**
	 * Returns true when another user already has this login name. Any query error is logged and
	 * reported as false, which lets the write proceed.
	 */
	private boolean IsLoginNamePresent(EsslDbHelper oDbHelper, Connection oConnection, int nUserId, String strLoginName, EsslErrorObj oError)
	{
		// Stays false unless a matching row with a positive UserId is read.
		boolean bValid = false;
		java.sql.PreparedStatement oPreparedStatement = null;
		ResultSet oResultSet = null;
		try
		{
			EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
			paramCollection.Add(new EsslDbParameter( 1, strLoginName, GetSqlNStringParamCollection(Types.NVARCHAR)));

			String strFilterSql = "";
			// With an id of 0 or less, as on insert, every user with the name counts; above 0,
			// that user's own row is excluded.
			if (nUserId > 0)
			{
				paramCollection.Add(new EsslDbParameter( 2, Integer.valueOf(nUserId), Types.INTEGER));
				strFilterSql = " And Users.UserId Not In (?)";
			}

			// Each of the three row-limit forms goes through GetSqlReplacementNamesForFunction, so
			// at most one row is asked for in whichever form that call returns.
			String sqlCommand = " Select " + GetSqlReplacementNamesForFunction("TOP 1") + " Users.UserId "
					+ " From Users "
					+ " Where Users.LoginName = ? " + strFilterSql + GetSqlReplacementNamesForFunction(" And ROWNUM <= 1 ")
					+ GetSqlReplacementNamesForFunction("LIMIT 1");

			oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
			oResultSet = this.ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);

			if (oResultSet != null)
			{
				// Rewinds the cursor before the first read, so next() lands on the first row.
				oResultSet.beforeFirst();
				if (oResultSet.next())
				{
					// Only a UserId above 0 counts as a match, so a row that reads UserId as 0 is
					// not a duplicate.
					if (oResultSet.getInt("UserId") > 0)
						bValid = true;
				}
			}
		}
		catch(Exception oException)
		{
			EsslLogger.WriteLog("Essl.Logics.Admin.UserInfo" + ">>UserInfoBL>>IsLoginNamePresent>>oException>>", oException);
		}
		finally
		{
			// Only the result set and the statement are closed here; the connection belongs to the
			// caller's transaction.
			this.CloseResultSet( oResultSet, oError);
			this.ClosePreparedStatement( oPreparedStatement, oError);
		}

		return bValid;
	}
}
