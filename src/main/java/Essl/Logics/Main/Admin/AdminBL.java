/*
 * Tests database connection settings sent from the admin screen and keeps them for the caller.
 * ProcessRequest runs ProcessDBConfiguration only for the DB configuration menu id. That method
 * splits the first CAdminDBConfig entry and fills m_oDBProperties with driver, URL, user and
 * password keys for all four supported database types. It then opens a test connection through
 * DriverManager, and the settings count as valid only if that connection's metadata lists a table
 * whose upper-cased name contains USERS. Callers read the outcome afterwards through
 * GetValidDBConfig, GetDBProperties and GetConfigPassword.
 */
package Essl.Logics.Main.Admin;

import Essl.EPushServerBL;
import Essl.Logics.ModuleDBProcessIds;

import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;

public class AdminBL extends EPushServerBL
{

	public final String XMLTAG_CAdminInit                                  = "CAdminInit";
	public final String XMLTAG_CAdminDBConfig                                  = "CAdminDBConfig";



	//===================================CAdminDataBaseConfig ======================================================
	public final int CAdminDBConfig_DBTypeId                      = 0;
	/**
	 * Field positions in the DATA_SEPERATOR-split config entry. ServiceName is used only for type
	 * 3, and ConfigPassword at index 6 is read before any driver setup, so a shorter entry fails
	 * into the catch block.
	 */
	public final int CAdminDBConfig_HostAddress                  = 1;
	public final int CAdminDBConfig_Port                 = 2;
	public final int CAdminDBConfig_UserName                  = 3;
	public final int CAdminDBConfig_Password                 = 4;
	public final int CAdminDBConfig_ServiceName                 = 5;
	public final int CAdminDBConfig_ConfigPassword                 = 6;
	//============================================================================================================
	
	private boolean m_bValidDBConfig = false;
	private String m_strConfigPassword = "";

	/**
	 * Starts false and is only set to true by ProcessDBConfiguration, once the test connection
	 * shows a Users table.
	 */
	public boolean GetValidDBConfig() {
		return m_bValidDBConfig;
	}
	
	private Properties m_oDBProperties = new Properties();
	/**
	 * Returns the live Properties object rather than a snapshot, holding DB_CONNECT plus the four
	 * keys of each database type.
	 */
	public Properties GetDBProperties(){
		return m_oDBProperties;
	}
	
	/**
	 * Holds field 6 of the last config entry; it is set before the connection test, whether or not
	 * that test succeeds.
	 */
	public String GetConfigPassword(){
				return m_strConfigPassword;
			}
	
	@Override
	public void ProcessRequest() throws Exception {
		
		if (GetMenuProcessId() == ModuleDBProcessIds.MFI_ADMINUI_DCBConfiguration) {
			ProcessDBConfiguration();
		} 
		
	}
	
	public void ProcessDBConfiguration () throws JSONException
	{
		
		GetDbHelper();
		EsslErrorObj oErrorObj=new EsslErrorObj();
 
		List<Object> oList = GetListByTagName(XMLTAG_CAdminDBConfig);
		if (oList != null && oList.size() > 0) 
		{
			
			Connection oConnection  = null;
			PreparedStatement oPreparedStatement = null;
			String strTableName = "Users";
			try {
				
				String[] arrProcessData = ((String) oList.get(0))
						.split(EsslConstants.DATA_SEPERATOR);
				
				int nDBTypeId = EsslDataFormat.GetInteger(arrProcessData[CAdminDBConfig_DBTypeId]);
				// DB_CONNECT stores the chosen type id: 1 SQL Server, 2 MySQL, 3 Oracle, 5
				// PostgreSQL.
				SetDBProperties("DB_CONNECT", nDBTypeId + "");
				m_strConfigPassword = arrProcessData[CAdminDBConfig_ConfigPassword];
				// All four setters run. The selected type gets the entered host, port and
				// credentials, and the others get a blank URL and credentials, overwriting any
				// earlier values. An id outside 1, 2, 3 and 5, such as 4, blanks all four and no
				// connection is attempted.
				SetDBPropertied_MSSQL(nDBTypeId, arrProcessData);
				SetDBPropertied_MYSQL(nDBTypeId, arrProcessData);
				SetDBPropertied_ORASQL(nDBTypeId, arrProcessData);
				SetDBPropertied_POSTSQL(nDBTypeId, arrProcessData);
				oConnection = GetConfigDBConnection(nDBTypeId);
				if(oConnection != null) {
					DatabaseMetaData oDatabaseMetaData = oConnection.getMetaData();
			        String types[] = {"TABLE"};
			        // Asks every catalog and schema for tables matching "Users"; the upper-case
			        // comparison below then accepts any returned name containing USERS.
			        ResultSet oResultSet = oDatabaseMetaData.getTables(null, null, strTableName, types);
			        // The early return still passes through the finally block, so the test
			        // connection is closed.
			        if(oResultSet == null) {
			            return;
			        }
			        else {
				        while (oResultSet.next()) {
				            String strTableName_Local = oResultSet.getString("TABLE_NAME").toUpperCase();
				            if(strTableName_Local.contains(strTableName.toUpperCase()))
				            {
				            	m_bValidDBConfig = true;
								break;
				            }
				            
				        }
			        }
				}
						
				
			}
			catch (Exception oException)
			{
					// Any failure, from a short entry to a refused login, is only logged and
					// leaves m_bValidDBConfig unchanged.
					EsslLogger.WriteLog("Essl.Logics.Main.Admin>>AdminBL>>ProcessDBConfiguration>>", oException);
			}
			finally
			{
					// Closing the test connection closes its metadata result set too.
					CloseConnection(oConnection, oErrorObj);
			}

			
		}
		
		
	}
	/**
	 * Type 1 builds a SQL Server URL from host and port with a fixed database name.
	 */
	private void SetDBPropertied_MSSQL(int nDBTypeId, String[] arrProcessData){
											
		if(nDBTypeId == 1)
		{
			SetDBProperties("DB_DRIVER_MSSQL", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
			SetDBProperties("DB_URL_MSSQL", "jdbc:sqlserver://"+ arrProcessData[CAdminDBConfig_HostAddress] +":"+arrProcessData[CAdminDBConfig_Port]  +";database=EPushServer");
			SetDBProperties("DB_USERNAME_MSSQL", arrProcessData[CAdminDBConfig_UserName]);
			SetDBProperties("DB_PASSWORD_MSSQL", arrProcessData[CAdminDBConfig_Password]);
		}
		else
		{
			SetDBProperties("DB_DRIVER_MSSQL", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
			SetDBProperties("DB_URL_MSSQL", "");
			SetDBProperties("DB_USERNAME_MSSQL", "");
			SetDBProperties("DB_PASSWORD_MSSQL", "");		
		}
	}										
	/**
	 * Type 2 builds a MySQL URL from host and port with a fixed database path.
	 */
	private void SetDBPropertied_MYSQL(int nDBTypeId, String[] arrProcessData){
										
				if(nDBTypeId == 2)
				{										
					SetDBProperties("DB_DRIVER_MYSQL", "com.mysql.jdbc.Driver");
					SetDBProperties("DB_URL_MYSQL", "jdbc:mysql://"+ arrProcessData[CAdminDBConfig_HostAddress] +":"+arrProcessData[CAdminDBConfig_Port]  + "/EPushServer");	
					SetDBProperties("DB_USERNAME_MYSQL", arrProcessData[CAdminDBConfig_UserName]);
					SetDBProperties("DB_PASSWORD_MYSQL", arrProcessData[CAdminDBConfig_Password]);		
				}
				else
				{
					SetDBProperties("DB_DRIVER_MYSQL", "com.mysql.jdbc.Driver");
					SetDBProperties("DB_URL_MYSQL", "");
					SetDBProperties("DB_USERNAME_MYSQL", "");
					SetDBProperties("DB_PASSWORD_MYSQL", "");		
				}										
	}										
	private void SetDBPropertied_ORASQL(int nDBTypeId, String[] arrProcessData){
												
				if(nDBTypeId == 3)
				{										
					SetDBProperties("DB_DRIVER_ORASQL", "oracle.jdbc.driver.OracleDriver");
					SetDBProperties("DB_URL_ORASQL", "jdbc:oracle:thin:@"+arrProcessData[CAdminDBConfig_HostAddress]+":" + arrProcessData[CAdminDBConfig_Port] +"/" + arrProcessData[CAdminDBConfig_ServiceName] +"");
					SetDBProperties("DB_USERNAME_ORASQL", arrProcessData[CAdminDBConfig_UserName]);
					SetDBProperties("DB_PASSWORD_ORASQL", arrProcessData[CAdminDBConfig_Password]);		
				}
				else
				{								
					SetDBProperties("DB_DRIVER_ORASQL", "oracle.jdbc.driver.OracleDriver");
					SetDBProperties("DB_URL_ORASQL", "");
					SetDBProperties("DB_USERNAME_ORASQL", "");
					SetDBProperties("DB_PASSWORD_ORASQL", "");		
				}										
	}
	/**
	 * Type 5 builds a PostgreSQL URL from host and port with a fixed database path.
	 */
	private void SetDBPropertied_POSTSQL(int nDBTypeId, String[] arrProcessData){
			
		if(nDBTypeId == 5)
		{										
			SetDBProperties("DB_DRIVER_POSTGRESQL", "org.postgresql.Driver");
			SetDBProperties("DB_URL_POSTGRESQL", "jdbc:postgresql://"+ arrProcessData[CAdminDBConfig_HostAddress] +":"+arrProcessData[CAdminDBConfig_Port]  + "/EPushServer");	
			SetDBProperties("DB_USERNAME_POSTGRESQL", arrProcessData[CAdminDBConfig_UserName]);
			SetDBProperties("DB_PASSWORD_POSTGRESQL", arrProcessData[CAdminDBConfig_Password]);		
		}
		else
		{
			SetDBProperties("DB_DRIVER_POSTGRESQL", "org.postgresql.Driver");
			SetDBProperties("DB_URL_POSTGRESQL", "");
			SetDBProperties("DB_USERNAME_POSTGRESQL", "");
			SetDBProperties("DB_PASSWORD_POSTGRESQL", "");		
		}	
		
	}			
												
	private void SetDBProperties(String strKey, String strValue){
				m_oDBProperties.setProperty(strKey, strValue);
			}
	/**
	 * Looks up a single key; an absent key gives null.
	 */
	private String GetDBProperties(String strKey){
				return m_oDBProperties.getProperty(strKey);
			}
	
	/**
	 * Class.forName loads the driver class so DriverManager can use it; a missing class is only
	 * logged, leaving the following getConnection to report the problem.
	 */
	private void RegisterDBDrivers(String strDriverName){
															
		try{
			Class.forName(strDriverName);
		}
		catch(ClassNotFoundException e){
				EsslLogger.WriteLog("Essl.Logics.Main.Admin>>AdminBL>>RegisterDBDrivers>>"+e.toString());
			}
	}
	
	/**
	 * Maps the type id to the key suffix used by the setters and connects with those four
	 * properties. Unknown ids return null, which ProcessDBConfiguration treats as invalid, and any
	 * SQLException from the connect reaches that method's catch.
	 */
	private Connection GetConfigDBConnection(int nDBTypeId) throws SQLException{
			
			String strDBType = "";
			
			if(nDBTypeId == 1){
					strDBType = "_MSSQL";
				}
			else if(nDBTypeId == 2){
					strDBType = "_MYSQL";	
				}
			else if(nDBTypeId == 3){
					strDBType = "_ORASQL";
				}
			else if(nDBTypeId == 5){
					strDBType = "_POSTGRESQL";
				}
			
			if (!strDBType.trim().equals(""))
			{
					String strDriverName = GetDBProperties("DB_DRIVER"+strDBType);
					String strJDBCURL = GetDBProperties("DB_URL"+strDBType);
					String strUserName = GetDBProperties("DB_USERNAME"+strDBType);
					String strPassword = GetDBProperties("DB_PASSWORD"+strDBType);
					
					RegisterDBDrivers(strDriverName);
					return DriverManager.getConnection(strJDBCURL, strUserName, strPassword);
				}
			else
			{
				return null;
			}
			
		}
	
	

}
