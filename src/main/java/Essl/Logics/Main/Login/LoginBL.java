/*
 * Handles login requests: an init request loads the language list, and a login request checks a
 * user name and MD5-hashed password against the Users table. ProcessLogin reads the first
 * CLoginInfo record and runs the user query on a connection with auto-commit off. When the first
 * returned row has a positive user id, it writes the current time to that user's last-login column
 * through UpdateLastLogin on the same transaction, stores session info and sets the success flag.
 * Callers run ProcessRequest first and then read the outcome through IsLoginSuccess and GetUserId.
 */
package Essl.Logics.Main.Login;

import Essl.EPushServerBL;
import Essl.EPushServerConstants;
import Essl.EsslApplicationConfiguration;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_UserInfo;
import Essl.Logics.ModuleDBProcessIds;
import Essl.Logics.SessionUserInfo;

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
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class LoginBL extends EPushServerBL{
	public final String XMLTAG_CLoginInit = "CLoginInit";
	/**
	 * Tag of the request list whose first entry carries the login fields; SUserInfo labels the
	 * user rows filled from the login query.
	 */
	public final String XMLTAG_CLoginInfo = "CLoginInfo";
	public final String XMLTAG_SLanguageList = "SLanguageList";
	public final String XMLTAG_SUserInfo = "SUserInfo";
	
	/**
	 * Positions of the fields in a CLoginInfo record after splitting on
	 * EsslConstants.DATA_SEPERATOR; for example "48<sep>admin<sep>secret" gives language "48",
	 * user "admin" and password "secret".
	 */
	public final int CLoginInfo_LanguageId = 0;
	public final int CLoginInfo_UserName = 1;
	public final int CLoginInfo_Password = 2;

	/**
	 * These start as false and -1 and are set only when a row with a positive user id is found, so
	 * a failed or errored login leaves them unchanged.
	 */
	private boolean m_bLoginSuccess = false;
	private int m_nUserId = -1;
	
	public boolean IsLoginSuccess(){
		return m_bLoginSuccess;
	}
	
	public int GetUserId(){
		return m_nUserId;
	}
	
	public void ProcessRequest() throws Exception{
		// Any other menu process id falls through and does nothing.
		if (GetMenuProcessId() == ModuleDBProcessIds.MFI_LOGINUI_InitModule)
		{
			SetLanguageList(XMLTAG_SLanguageList, -1);
		}
		else if (GetMenuProcessId() == ModuleDBProcessIds.MFI_LOGINUI_Login)
		{
	         ProcessLogin();
		}
	}

	/**
	 * Does nothing when the request has no CLoginInfo entry.
	 */
	public void ProcessLogin() throws JSONException{
		 EsslDbHelper oDbHelper = GetDbHelper();
	     Connection oConnection = null;
	     EsslErrorObj oError = new EsslErrorObj();
	     List<Object> oList = null; 
	     PreparedStatement oPreparedStatement= null;
	     String strLanguageId = "";
	     String strUserName = "";
	     String strPassword = "";
	     int nUserId = 0;
	     String sqlCommand = "";

		 oList = GetListByTagName(XMLTAG_CLoginInfo);
		 if (oList != null && oList.size() > 0)
		 {
             try
             {
                  // Only the first list entry is read; a record with fewer than three fields
                  // throws an index error, which the catch below logs and rolls back.
                  String[] arrProcessData = ((String)oList.get(0)).split(EsslConstants.DATA_SEPERATOR);
                  strLanguageId = arrProcessData[CLoginInfo_LanguageId];
                  strUserName = arrProcessData[CLoginInfo_UserName];
                  strPassword = arrProcessData[CLoginInfo_Password];
                  // The lookup compares the hash, not the plain text, so LoginPassword must hold
                  // the same MD5 form.
                  strPassword = EsslDataSecurity.ToMd5(strPassword);
                  
                  EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
                  // Bound by position to the two ? placeholders: 1 is the login name, 2 is the
                  // hashed password.
                  paramCollection.Add(new EsslDbParameter(1, strUserName, GetSqlNStringParamCollection(Types.NVARCHAR)));
                  paramCollection.Add(new EsslDbParameter(2, strPassword, GetSqlNStringParamCollection(Types.NVARCHAR)));

                  // C5, C6 and C7 are null-defaulted through the replaced IsNull and N names, and
                  // the language columns are fixed literals rather than read from the table; only
                  // users whose C6 is '1' can match.
                  sqlCommand = " Select Users.UserId, Users.LoginName, Users.IsAdmin,  ' ' As UserTypeName, " +
                         GetSqlReplacementNamesForFunction("IsNull") + "(C7, " +
                         GetSqlReplacementNamesForFunction("N") + "'1900-01-01 00:00:00') As LastLogin, " +
                         " '48' As LanguageId, 'en' As LanguageCode, " +
                         GetSqlReplacementNamesForFunction("IsNull") + "(C6, " +
                         GetSqlReplacementNamesForFunction("N") + "'0') As AccessTypeId, " +
                         " '' As AccessTypeName, " +
                         GetSqlReplacementNamesForFunction("IsNull") + "(C5, " +
                         GetSqlReplacementNamesForFunction("N") + "'0') As AutoLogin " +
                         " From Users " +
                         " Where Users.LoginName = ? And " +
                         " Users.LoginPassword = ? And " +
                         " Users.C6 = '1' ";

	              // When the configured auto-login value parses to 1, the user must also have C5
	              // set to '1'.
	              if (EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetAutoLoginEnabledValue()) == 1)
	              {
	                  sqlCommand = sqlCommand + " And Users.C5 = '1' ";
	              }
	              

	                 oConnection = GetDbHelper().GetSQLConnection();
	                 // Auto-commit is off so the select and the last-login update are committed
	                 // together below.
	                 oConnection.setAutoCommit(false);
	                 
	                 oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);

	                 DS_UserInfo oInfo = new DS_UserInfo();
	                 ExecuteDataTable(oPreparedStatement, paramCollection, oInfo, XMLTAG_SUserInfo, 11002.0, oError);

	                 if (oInfo.GetRowCount() > 0)
	                 {
	                	 // If several users match, only the first row is used.
	                	 nUserId = oInfo.GetUserId(0);
	                	 if (nUserId > 0)
	                	 {
	                		 m_nUserId = nUserId;
	                		 // This update runs on the same connection and so joins the open
	                		 // transaction; if it fails it only logs and returns false, and the
	                		 // login still succeeds.
	                		 UpdateLastLogin(oConnection, m_nUserId);
	                		 SetSessionUserInfo(new SessionUserInfo(oInfo));
	                		 m_bLoginSuccess = true;
	                	 }
	                 }
	                 else
	                 {
	                	 // With no matching row, the session user info is cleared.
	                	 m_bLoginSuccess = false;
	                	 SetSessionUserInfo(null);
	                 }
	                 
	                 oConnection.commit();
	                 // Auto-commit is restored before the connection is closed in finally.
	                 oConnection.setAutoCommit(true);
             
	         }
	         catch (Exception oException)
	         {
	             EsslLogger.WriteLog("Essl.Logics.Main.Login>>LoginBL>>ProcessLogin>>" + sqlCommand, oException);
	             // The transaction is rolled back on any error, including the last-login update.
	             ConnectionRollBack(oException, oConnection, oError);
	         }
             finally
             {
                 // The statement is closed before its connection, whatever the outcome.
                 ClosePreparedStatement(oPreparedStatement, oError);
                 CloseConnection(oConnection, oError);
                 oDbHelper = null;
             }
         }
	}

	/**
	 * Returns true only when the update runs without an exception; it neither commits nor closes
	 * the connection, which stays with the caller.
	 */
	public boolean UpdateLastLogin(Connection oConnection, int nUserId) {
        EsslDbHelper oDbHelper = GetDbHelper();
        boolean bValid = false;
        PreparedStatement oPreparedStatement = null;
		EsslErrorObj oError = new EsslErrorObj();
		String sqlCommand = "";
		
        try
        {
              // Stored as formatted text in C7, the column the login query reads back as
              // LastLogin, defaulting to '1900-01-01 00:00:00' when null.
              DateFormat oDateFormat = new SimpleDateFormat(EPushServerConstants.DATE_FORMAT_FULL);
              String strLastLogin = oDateFormat.format(new Date());

              EsslDbParameterCollection paramCollection = new EsslDbParameterCollection();
              paramCollection.Add(new EsslDbParameter(1, strLastLogin, GetSqlNStringParamCollection(Types.NVARCHAR)));
              paramCollection.Add(new EsslDbParameter(2, nUserId, Types.INTEGER));

              sqlCommand = " Update Users " +
                     " Set C7 = ? " +
                     " Where UserId = ? ";
                
               oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
               ExecutePreparedUpdate(oPreparedStatement, paramCollection);
               bValid = true;
                
        }
        catch (Exception oException)
        {
              EsslLogger.WriteLog("Essl.Logics.Main.Login>>LoginBL>>UpdateLastLogin>>" + sqlCommand, oException);
        } 
        finally
        {
              // Only the statement is closed here; the caller still needs the connection to
              // commit.
              ClosePreparedStatement(oPreparedStatement, oError);
              oDbHelper = null;
        }
        return bValid;
    }
}
