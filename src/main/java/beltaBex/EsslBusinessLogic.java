/*
 * Serves as the abstract base for request handlers. It holds the request's user-info, process-info
 * and process-data JSON arrays and reads language, user, menu and process ids from them by fixed
 * position after splitting on EsslConstants.DATA_SEPERATOR. Query helpers run statements through
 * an EsslDbHelper and hand each result set to an EsslDataStructure. Non-empty results are
 * serialized into the SProcessData list; empty results can add an error id to the SErrorMessage
 * list instead, and GetSProcessData and GetSErrorMessage later render those lists as JSON
 * fragments. A large group of methods builds database-specific SQL text or JDBC calls, choosing by
 * the integer type code from EsslDbConfiguration.GetDBConnect(). A helper must be supplied through
 * a constructor, SetDBConnection or SetDbHelper before any database method runs, because they all
 * dereference it.
 */
package beltaBex;

import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.EsslDbHelper;
import beltaBex.DbAccess.EsslDbParameterCollection;
import beltaBex.Utilities.CommonFunctions;
import beltaBex.Utilities.TimeUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EsslBusinessLogic extends EsslObject implements Cloneable
{
    // xml tags
    public static String XMLTAG_CUserInfo = "CUserInfo";
    /**
     * These tag names become JSON keys in the response fragments: SProcessDBData heads
     * GetSProcessData's output and SErrorMessage heads GetSErrorMessage's. They are public static
     * and not final, so a reassignment anywhere changes every later response from every instance.
     */
    public static String XMLTAG_CProcessDBInfo = "CProcessDBInfo";
    public static String XMLTAG_CProcessDBData = "CProcessDBData";
    public static String XMLTAG_SProcessDBData = "SProcessDBData";
    public static String XMLTAG_SErrorMessage = "SErrorMessage";
    public static String XMLTAG_SErrorId = "SErrorId";
    
    /**
     * The request object is only stored and returned by its accessors; no other code in this class
     * reads it.
     */
    private JSONObject m_oRequestJSONObject = null;
    
    /**
     * The id getters expect CUserInfo and CProcessInfo to hold exactly one object whose
     * EsslConstants.DATA value is a separator-joined string. GetListByTagName expects the first
     * CProcessData object to hold a DATA array of tag objects.
     */
    private JSONArray m_oCUserInfo = null;
    private JSONArray m_oCProcessInfo = null;
    private JSONArray m_oCProcessData = null;
    
    /**
     * Holds the row count of the last non-empty result serialized by
     * SetSProcessDataFromDataStructure and bounds that method's loop. An empty result does not
     * reset it.
     */
    private long m_lDataCount = 0;
    
    
    
    /**
     * Both response lists are created lazily on the first add. A list that is null and a list that
     * is empty render the same empty JSON array.
     */
    private List<String> m_oSProcessData = null;
    private List<String> m_oSErrorMessage = null;
    
    
    // CProcessInfo
    public static int CProcessInfo_MenuId = 0;
    /**
     * These are field positions inside the split CProcessInfo string: index 0 is the menu id and
     * index 1 the process id. For example, split parts ["12","7"] give menu id 12 and process id
     * 7.0.
     */
    public static int CProcessInfo_ProcessId = 1;
    
    
    // CUserInfo
    public static int CUserInfo_LanguageId = 0;
    /**
     * These are field positions inside the split CUserInfo string: 0 holds the language id, 1 the
     * language code and 2 the user id. A data string with fewer fields makes the matching getter
     * throw ArrayIndexOutOfBoundsException.
     */
    public static int CUserInfo_LanguageCode = 1;
    public static int CUserInfo_UserId = 2;
    
    /**
     * Every database method goes through this helper. The no-argument constructor leaves it null,
     * so GetDBConnection, IsValidConnection and the Execute methods throw NullPointerException
     * until SetDBConnection or SetDbHelper has run.
     */
    private EsslDbHelper m_oDbHelper = null;
    
    /// <summary>
    /// Processes the request
    /// </summary>
    public abstract void ProcessRequest() throws Exception;
    
    /// <summary>
    /// Sets the dbHelper
    /// </summary>    
    protected void SetDbHelper(EsslDbHelper oEsslDbHelper)
    {    	
        // Stores the given helper by reference, so several business objects can work on one helper
        // and its connection.
        m_oDbHelper = oEsslDbHelper;
    }
    
    /// <summary>
    /// Returns the EsslDbHelper
    /// </summary>
    /// <returns></returns>
    protected EsslDbHelper GetDbHelper()
    {
        return m_oDbHelper; 
    }
    
    
    /// <summary>
    /// Constructor.
    /// </summary>
    public EsslBusinessLogic() 
    { }

    /// <summary>
    /// Constructor.
    /// </summary>
    /// <param name="oEsslDBConnection"></param>
    public EsslBusinessLogic(EsslDBConnection oEsslDBConnection)
    {
        // Has the same effect as constructing with no arguments and then calling SetDBConnection.
        this.SetDBConnection(oEsslDBConnection);
    }
    
    /// <summary>
    /// Sets the dBConnection
    /// </summary>    
    public void SetDBConnection(EsslDBConnection oEsslDBConnection)
    {    
    	// Each call builds a new helper around the connection and replaces any helper set before,
    	// including one passed to SetDbHelper.
    	m_oDbHelper = new EsslDbHelper(oEsslDBConnection);
    }

    /// <summary>
    /// Returns the DB connection
    /// </summary>
    /// <returns></returns>
    public EsslDBConnection GetDBConnection()
    {
        // Goes through GetDbHelper, so it fails with NullPointerException when no helper has been
        // set.
        return GetDbHelper().GetDBConnection();
    }

    public JSONObject GetRequestJSONObject()
    {
    	return m_oRequestJSONObject;
    }
    
    public void SetRequestJSONObject(JSONObject oJSONObject)
    {
    	m_oRequestJSONObject = oJSONObject;
    }
    
    // <summary>
    /// Get CUserInfo
    /// </summary>
    /// <returns></returns>
    public JSONArray GetCUserInfo()
    {
        return m_oCUserInfo;
    }

    // <summary>
    /// Set CUserInfo
    /// </summary>
    public void SetCUserInfo(JSONArray oJSONArray)
    {
        // The array is kept by reference, and the user-id and language getters re-read it on every
        // call, so replacing it changes their later results.
        m_oCUserInfo = oJSONArray;
    }
    
    // <summary>
    /// Get CProcessInfo
    /// </summary>
    /// <returns></returns>
    public JSONArray GetCProcessInfo()
    {
        return m_oCProcessInfo;
    }
    
    // <summary>
    /// Set CProcessInfo
    /// </summary>
    public void SetCProcessInfo(JSONArray oJSONArray)
    {
        m_oCProcessInfo = oJSONArray;
    }
    
    // <summary>
    /// Get CProcessData
    /// </summary>
    /// <returns></returns>
    public JSONArray GetCProcessData()
    {
        return m_oCProcessData;
    }
    
    // <summary>
    /// Set CProcessData
    /// </summary>
    public void SetCProcessData(JSONArray oJSONArray)
    {
        m_oCProcessData = oJSONArray;
    }
    
    
    /// <summary>
    /// Get LanguageId
    /// </summary>
    /// <returns></returns>
    protected int GetLanguageId() throws JSONException
    {
        // Starts from the English id. That id is returned when user info is null, has zero or
        // several entries, or has blank data.
        int nLanguageId = EsslLanguageInfo.DB_LANGUAGEID_ENGLISH;

        if (GetCUserInfo() != null && GetCUserInfo().length() == 1)
        {
            // JSONObject.get throws JSONException when the DATA key is absent. toString turns a
            // non-string value, such as a number, into its text before the split.
            String strUserInfo = GetCUserInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

            if (strUserInfo != null && !strUserInfo.trim().equals(""))
            {
            	// String.split treats the separator as a regular expression and drops trailing
            	// empty fields. Data holding only the language id still works here, because only
            	// index 0 is read.
            	String[] arrProcessData = strUserInfo.split(EsslConstants.DATA_SEPERATOR);
            	String strLanguageId = arrProcessData[CUserInfo_LanguageId];
                nLanguageId = EsslDataFormat.GetInteger(strLanguageId);
            }
        }

        return nLanguageId;
    }

    /// <summary>
    /// Get LanguageCode
    /// </summary>
    /// <returns></returns>
    protected String GetLanguageCode() throws JSONException
    {
        // An empty result stands for the default language. Otherwise the result is the language
        // code prefixed with EsslConstants.CON_UNDERSCORE, ready to append to a name.
        String strLanguageCode = "";

        if (GetCUserInfo() != null && GetCUserInfo().length() == 1)
        {
            String strUserInfo = GetCUserInfo().getJSONObject(0).get(EsslConstants.DATA).toString();

            if (strUserInfo != null && !strUserInfo.trim().equals(""))
            {
                String[] arrProcessData = strUserInfo.split(EsslConstants.DATA_SEPERATOR);
                // A suffix is built only when the language id differs from both CON_DEFAULT and
                // the English id. GetLanguageId re-parses the same user info on each of these
                // calls.
                if (GetLanguageId() != EsslConstants.CON_DEFAULT && GetLanguageId() != EsslLanguageInfo.DB_LANGUAGEID_ENGLISH)
                {
                    // This line needs at least two fields in the data. If only the language id is
                    // present and it is non-English, the index access throws
                    // ArrayIndexOutOfBoundsException, which is not caught here.
                    strLanguageCode = EsslConstants.CON_UNDERSCORE + arrProcessData[CUserInfo_LanguageCode];
                }
                else
                {
                    strLanguageCode = "";
                }
            }
        }

        return strLanguageCode;
    }

    /// <summary>
    /// Get UserId
    /// </summary>
    /// <returns></returns>
    protected int GetUserId()  throws JSONException
    {
        // A result of -1 means no user. It comes back when user info is null, does not have
        // exactly one entry, or carries blank data.
        int nUserId = -1;

        if (GetCUserInfo() != null && GetCUserInfo().length() == 1)
        {
            String strUserInfo = GetCUserInfo().getJSONObject(0).get(EsslConstants.DATA).toString();
            if (strUserInfo != null && !strUserInfo.trim().equals(""))
            {
                String[] arrProcessData = strUserInfo.split(EsslConstants.DATA_SEPERATOR);
                // The data must have at least three fields. Fewer raise
                // ArrayIndexOutOfBoundsException to the caller, while a blank string never reaches
                // this line.
                String strUserId = arrProcessData[CUserInfo_UserId];
                nUserId = EsslDataFormat.GetInteger(strUserId);
            }
        }

        return nUserId;
    }
    

	/// <summary>
    /// Get MenuId
    /// </summary>
    /// <returns></returns>
	protected int GetMenuId() throws JSONException
	{
		// Returns -1 under the same conditions as GetUserId, here checked against CProcessInfo.
		int nMenuId = -1;
    	
    	if (GetCProcessInfo() != null && GetCProcessInfo().length() == 1)
        {
    		String strInfo = GetCProcessInfo().getJSONObject(0).get(EsslConstants.DATA).toString();
            
    		if (strInfo != null && !strInfo.trim().equals(""))
            {
    			String[] arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
    			String strMenuId = arrProcessData[CProcessInfo_MenuId];
    			nMenuId = EsslDataFormat.GetInteger(strMenuId);
            }
        }
		
		return nMenuId;
	}

    /// <summary>
    /// Get MenuProcessId
    /// </summary>
    /// <returns></returns>
    protected double GetMenuProcessId() throws JSONException
    {
        // Returns -1 as a double when process info is absent, has a count other than one, or is
        // blank.
        double dMenuProcessId = -1;

        if (GetCProcessInfo() != null && GetCProcessInfo().length() == 1)
        {
        	String strInfo = GetCProcessInfo().getJSONObject(0).get(EsslConstants.DATA).toString();
            
    		if (strInfo != null && !strInfo.trim().equals(""))
            {
    			String[] arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
    			String strProcessId = arrProcessData[CProcessInfo_ProcessId];
    			// GetDouble keeps fractional ids, so a process field of "4.5" yields 4.5 and "7"
    			// yields 7.0.
    			dMenuProcessId = EsslDataFormat.GetDouble(strProcessId);
            }
        }

        return dMenuProcessId;
    }
    
    /// <summary>
    /// Get List on the basis of TagName
    /// </summary>
    /// <param name="strTagName"></param>
    /// <returns></returns>    
    protected List<Object> GetListByTagName(String strTagName) throws JSONException
    {
    	// Searches only the DATA array of the first CProcessData object and returns the DATA
    	// values from the first row whose strTagName array is non-empty. For example, with rows
    	// [{A:[...]}, {B:[{data:x},{data:y}]}], a search for B skips row 0 and returns [x, y].
    	// When no row matches, the list comes back empty, never null.
    	boolean bFound = false;    	    	
    	JSONArray arrCProcessData = GetCProcessData();
    	List<Object> oList = new ArrayList<Object>();
        
        if(arrCProcessData != null && arrCProcessData.length() > 0)
        {
        	// This lookup sits outside the try block, so a first object without a DATA array
        	// throws JSONException to the caller instead of giving an empty list.
        	JSONArray arrProcessObject = arrCProcessData.getJSONObject(0).getJSONArray(EsslConstants.DATA);
        	if(arrProcessObject != null && arrProcessObject.length() > 0)
            {
                for (int nRowIndex = 0; nRowIndex < arrProcessObject.length(); nRowIndex++)
                {
                	JSONObject oTagObject = arrProcessObject.getJSONObject(nRowIndex);
                	if(oTagObject != null)
                	{
                		try
                		{
	                		// getJSONArray throws JSONException when a row lacks the tag or holds
	                		// a non-array value there. The empty catch below swallows it, and the
	                		// scan moves on to the next row.
	                		JSONArray arrTagList = oTagObject.getJSONArray(strTagName);
	                		if(arrTagList != null && arrTagList.length() > 0)
	                		{
	                			// bFound is set only for a non-empty tag array. A row whose tag
	                			// array is empty is therefore passed over like a row without the
	                			// tag.
	                			bFound = true;
	                			
	                			for (int nTagIndex = 0; nTagIndex < arrTagList.length(); nTagIndex++)
	                            {
	                				JSONObject oListObject = arrTagList.getJSONObject(nTagIndex);
	                				if(oListObject != null)
	            		        	{
	                					oList.add(oListObject.get(EsslConstants.DATA));
	            		        	}
	                            }
	                		}
	                		// Returns as soon as the first matching row is collected, so later
	                		// rows carrying the same tag are never read.
	                		if (bFound) {
	                			return oList;
	                		}
                		} 
                		catch(Exception e) {}
                	}
                }
            }
        }
        
        return oList;
    }

    /// <summary>
    /// Sets SErrorMessage
    /// </summary>
    /// <param name="oErrorMessage"></param>
    public void SetSErrorMessage(Object oErrorMessage)
    {
    	// The list is created on the first error, so GetSErrorMessage sees null until something is
    	// recorded.
    	if(m_oSErrorMessage == null)
		{
    		m_oSErrorMessage = new ArrayList<String>();
		}
    	// The "#" pattern with zero fraction digits prints whole numbers without grouping.
    	// DecimalFormat rounds half-even, so 1001.0 becomes "1001", 2.5 becomes "2" and 3.5
    	// becomes "4".
    	DecimalFormat df = new DecimalFormat("#"); 
    	df.setMaximumFractionDigits(0);
    	m_oSErrorMessage.add(df.format(EsslDataFormat.GetDouble(oErrorMessage)));
    }

    /// <summary>
    /// Returns JSON of SErrorMessage
    /// </summary>
    /// <returns></returns>
    public String GetSErrorMessage()
    {
        // Builds the fragment "SErrorMessage" : [{"<DATA key>" : [ "1001", "1002" ]}] as a
        // key-value pair, not a whole object, so the caller must place it inside braces. Entries
        // are quoted without escaping, which works because SetSErrorMessage stores only formatted
        // numbers.
        StringBuilder oErrorRest = new StringBuilder("\"" + XMLTAG_SErrorMessage + "\" : [{\"" + EsslConstants.DATA + "\" : [");       
        if (m_oSErrorMessage != null)
        {
            int nErrorId = 0;
            for (int nIndex = 0; nIndex < m_oSErrorMessage.size(); nIndex++)
            {
            	// Adds a comma after every entry except the last, so no trailing comma appears. A
            	// single entry gives [ "1001" ].
            	String strLastRow = (nIndex == m_oSErrorMessage.size() - 1 ? "" : ",");
            	
                oErrorRest.append(" ");
                oErrorRest.append("\"");
                oErrorRest.append(m_oSErrorMessage.get(nIndex).toString());
                oErrorRest.append("\"" + strLastRow);
                nErrorId++;
            }
        }
        oErrorRest.append(" ]}] ");
        
        return oErrorRest.toString();
    }

    /// <summary>
    /// Sets the Ids  from database
    /// </summary>
    /// <param name="strProcessData"></param>
    public void SetSProcessData(String strProcessData)
    {
    	// Each entry is later joined raw into a JSON array, so it must already be valid JSON text.
    	// SetSProcessDataFromDataStructure supplies one object per query.
    	if(m_oSProcessData == null)
    	{
    		m_oSProcessData = new ArrayList<String>();
    	}
        m_oSProcessData.add(strProcessData);
    }

    /// <summary>
    /// Returns the process data
    /// </summary>
    /// <returns></returns>
    public String GetSProcessData()
    {
        // Produces "SProcessDBData" : [{"<DATA key>" : [e1,e2 ] }] as a key-value fragment. A null
        // list and an empty list both give " [] " as the inner value.
        StringBuilder oProcessRest = new StringBuilder("\"" + XMLTAG_SProcessDBData + "\" : [{\"" + EsslConstants.DATA + "\" : ");
        if (m_oSProcessData != null)
        {
            if(m_oSProcessData.size() == 0)
    		{
            	oProcessRest.append(" [] ");
    		}
            else
            {
	            StringBuilder oResult = new StringBuilder();
	            for(String strData: m_oSProcessData)
	            {
	            	oResult.append(strData);
	            	oResult.append(",");
	            }
	            
	            // The loop appends at least one comma for a non-empty list, so this removes
	            // exactly the trailing one. For example, entries {a} and {b} give "{a},{b}".
	            String strResult = oResult.length() > 0 ? oResult.substring(0, oResult.length() - 1) : "";
	            
	            oProcessRest.append(" [" + strResult + " ] ");
            }
        }
        else
        {
        	oProcessRest.append(" [] ");
        }
        oProcessRest.append(" }] ");
        
        return oProcessRest.toString();
    }

    /// <summary>
    /// Creates a shallow copy of this instance. 
    /// </summary>
    /// <returns></returns>
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    /// <summary>
    /// Executes the insert statement and returns the inserted id
    /// </summary>
    /// <param name="oPreparedStatement"></param>
    /// <param name="paramCollection"> </param>
    /// <returns></returns>
    protected long ExecutePreparedInsert(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection) throws Exception
    {
        // Hands the statement and parameters to the helper and returns its result unchanged.
        return GetDbHelper().ExecutePreparedInsert(oPreparedStatement, paramCollection);
    }
    
    protected void ExecutePreparedUpdate(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection) throws Exception
    {
    	GetDbHelper().ExecutePreparedUpdate(oPreparedStatement, paramCollection);
    }
    
    /// <summary>
    /// Executes an Update Command which returns the result set.
    /// </summary>
    /// <param name="oPreparedStatement"></param>
    /// <param name="paramCollection"></param>
    /// <returns></returns>
    protected ResultSet ExecutePreparedUpdateWithResultSet(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection) throws SQLException
    {
    	// Unlike ExecuteDataTable, this method does not close the returned result set, so the
    	// caller must close it, for example with CloseResultSet.
    	return GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
    }
    
    /// <summary>
    /// Executes the prepared and returns datatable
    /// </summary>
    /// <param name="oPreparedStatement"></param>
    /// <param name="paramCollection"></param>
    /// <param name="oDataStructure"></param>
    protected void ExecuteDataTable(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection, EsslDataStructure oDataStructure, EsslErrorObj oError) throws Exception
    {
    	// The result set is closed in the finally block right after SetResultSet returns. The data
    	// structure must therefore take all it needs from the set during that call.
    	ResultSet oResultSet = null;
    	
    	try
    	{
    		oResultSet = GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);
    		// Rows are handed straight to the structure; this overload adds nothing to the
    		// response lists.
    		oDataStructure.SetResultSet(oResultSet);
	    } 
    	catch (Exception oException)
    	{
    		throw oException;
    	}
    	finally
    	{
    		// Close failures go into oError and are not thrown, so a rethrown query exception
    		// reaches the caller unchanged.
    		CloseResultSet(oResultSet, oError);
    	}
    }
    
    protected void ExecuteDataTable(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection, EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError) throws Exception
    {
    	ResultSet oResultSet = null;
    	
    	try
    	{
    		// Runs like the four-argument overload. A query that throws skips the serialization
    		// below, so nothing is added to either response list.
    		oResultSet = GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);	    	
	    	oDataStructure.SetResultSet(oResultSet); 
	    } 
    	catch (Exception oException)
    	{
    		throw oException;
       	}
    	finally
    	{
    		CloseResultSet(oResultSet, oError);
       	}
    	// Runs after the result set is closed, working only on what the data structure captured. A
    	// dErrorId of -1 makes an empty result add nothing.
    	SetSProcessDataFromDataStructure(oDataStructure, oXmlTagName, dErrorId, oError);
    }
    
    
    protected void ExecuteDataTable(PreparedStatement oPreparedStatement, EsslDbParameterCollection paramCollection, EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError, boolean bAutoTransactionIsolation) throws Exception
    {
    	ResultSet oResultSet = null;
    	
    	try
    	{
    		oResultSet = GetDbHelper().ExecutePreparedUpdateWithResultSet(oPreparedStatement, paramCollection);	    	
	    	oDataStructure.SetResultSet(oResultSet); 
	    } 
    	catch (Exception oException)
    	{
    		throw oException;
       	}
    	finally
    	{
    		CloseResultSet(oResultSet, oError);
       	}
    	SetSProcessDataFromDataStructure(oDataStructure, oXmlTagName, dErrorId, oError);
    }
    
    /**
     * Runs plain SQL text with no parameter binding, so any values must already be inside
     * strSqlText. The result set is closed here, but oStatement is not, so the caller still owns
     * it and can close it with CloseStatement.
     */
    protected void ExecuteQueryDataTable(Statement oStatement, String strSqlText, EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError) throws Exception
    {
    	ResultSet oResultSet = null;
    	
    	try
    	{
    		// The result set is passed through the same SetResultSet, close and serialize steps as
    		// the prepared overloads.
    		oResultSet = GetDbHelper().ExecuteQuery(oStatement, strSqlText);	    	
	    	oDataStructure.SetResultSet(oResultSet); 
	    } 
    	catch (Exception oException)
    	{
    		throw oException;
       	}
    	finally
    	{
    		CloseResultSet(oResultSet, oError);
       	}
    	SetSProcessDataFromDataStructure(oDataStructure, oXmlTagName, dErrorId, oError);
    }
        
    
    /**
     * Executes the prepared and returns datatable
     * 
     * @param oDataStructure
     * @param sqlCommand
     * @param paramCollection
     * @param strTagName
     * @param dErrorId
     * @param oError
     * @param bAutoCommit
     * @throws Exception 
     */
    public void ExecuteDataTable(EsslDataStructure oDataStructure, String sqlCommand, EsslDbParameterCollection paramCollection, String strTagName, double dErrorId, EsslErrorObj oError, boolean bAutoCommit) throws Exception
    {  
        // Covers one full statement life cycle. It takes a connection, sets auto-commit, prepares
        // the SQL, runs the six-argument ExecuteDataTable, commits when auto-commit is off and
        // then turns auto-commit back on. The finally block closes the statement first and then
        // the connection, whether the run succeeded or failed.
        EsslDbHelper oDbHelper = GetDbHelper();
    	Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
    	
        try
        {    
            oConnection = GetDbHelper().GetSQLConnection();
            // With false, the query and the commit below form one transaction that
            // ConnectionRollBack can undo on failure.
            oConnection.setAutoCommit(bAutoCommit);
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            ExecuteDataTable(oPreparedStatement, paramCollection, oDataStructure, strTagName, dErrorId, oError);
			// An explicit commit is needed only in manual mode. With auto-commit on, each
			// statement has already committed.
			if(!bAutoCommit)
			{
				oConnection.commit();
			}
	        // Leaves the connection in auto-commit mode before it is closed, whichever mode the
	        // caller asked for.
	        oConnection.setAutoCommit(true);	        
        }
        catch (Exception oException)
        {
            // Rolls back only when the connection is still open with auto-commit off. It also
            // checks for a shut-down pool before the exception is rethrown unchanged.
            ConnectionRollBack(oException, oConnection, oError);
            throw oException;
        }
        finally
        {
        	// Closes the statement before its connection. Close errors are recorded in oError
        	// without hiding the original exception.
        	ClosePreparedStatement(oPreparedStatement, oError);
        	CloseConnection(oConnection, oError);
          	oDbHelper = null;
        }
    }

    public void ExecuteDataTable(EsslDataStructure oDataStructure, String sqlCommand, EsslDbParameterCollection paramCollection, String strTagName, double dErrorId, EsslErrorObj oError, boolean bAutoCommit, boolean bAutoTransactionIsolation) throws Exception
    {  
        // Behaves like the seven-argument version. When bAutoTransactionIsolation is true, it also
        // lowers isolation before preparing the statement and raises it again after the commit.
        EsslDbHelper oDbHelper = GetDbHelper();
    	Connection oConnection = null;
        PreparedStatement oPreparedStatement = null;
    	
        try
        {    
            oConnection = GetDbHelper().GetSQLConnection();
            oConnection.setAutoCommit(bAutoCommit);
            if(bAutoTransactionIsolation)
            {
            	// SetTransactionIsolation applies this level directly for types 1, 2 and 5, and
            	// maps it to READ_COMMITTED for type 3.
            	SetTransactionIsolation(oConnection, Connection.TRANSACTION_READ_UNCOMMITTED);
            }
            oPreparedStatement = oDbHelper.GetPreparedStatement(oConnection, sqlCommand);
            ExecuteDataTable(oPreparedStatement, paramCollection, oDataStructure, strTagName, dErrorId, oError);
			if(!bAutoCommit)
			{
				oConnection.commit();
			}
	        oConnection.setAutoCommit(true);
	        if(bAutoTransactionIsolation)
            {
	        	// Sets REPEATABLE_READ, which type 3 maps to SERIALIZABLE, whatever level the
	        	// connection had before the lowering.
	        	SetTransactionIsolation(oConnection, Connection.TRANSACTION_REPEATABLE_READ);
            }           
        }
        catch (Exception oException)
        {
            ConnectionRollBack(oException, oConnection, oError);
            throw oException;
        }
        finally
        {
        	ClosePreparedStatement(oPreparedStatement, oError);
        	CloseConnection(oConnection, oError);
          	oDbHelper = null;
        }
    }     
    
    /**
     * Sets the Datastructure in process data
     * @param oDataStructure
     * @param oXmlTagName
     * @param dErrorId
     * @param oError
     */
    private void SetSProcessDataFromDataStructure(EsslDataStructure oDataStructure, String oXmlTagName, double dErrorId, EsslErrorObj oError )
    {
        // A non-empty result becomes one process-data entry. An empty result either records
        // dErrorId as an error or, when the id is -1, is ignored.
        if (oDataStructure.HasRows())
        {
            m_lDataCount = oDataStructure.GetRows().size();
            
            // Builds {"<tag>" : [{"data" : "<row1>"},{"data" : "<row2>"}]}. The inner key is the
            // literal "data", not EsslConstants.DATA. For three rows the loop runs with indexes 0
            // to 2 and leaves the comma off after index 2.
            StringBuilder oRest = new StringBuilder("{\"" + oXmlTagName + "\" : [");
            
            for (int nRowIndex = 0; nRowIndex < m_lDataCount; nRowIndex++)
            {
            	String strLastRow = (nRowIndex == m_lDataCount - 1 ? "" : ",");
            	
            	oRest.append("{\"data\" : \"");
            	
            	// The row text from XmlString is placed between quotes exactly as returned. Any
            	// escaping of quotes inside it must happen in XmlString.
            	oRest.append(oDataStructure.XmlString(oDataStructure.GetRow(nRowIndex)));
            	
            	oRest.append("\"}" + strLastRow);
            }
            
            oRest.append("]}");
            
            // Each call adds one tagged object, so several queries in one request produce several
            // objects in the SProcessDBData array, in call order.
            SetSProcessData(oRest.toString());
        }
        else
        {
            // An id of -1 marks an empty result as acceptable, so neither list changes.
            if (dErrorId == -1)
            	return;
            
            // Otherwise the id is stored as a whole number, so 2001.0 becomes "2001" in
            // SErrorMessage.
            SetSErrorMessage(dErrorId);
        }
    }
   
    
    /**
     * The functions sets a particular transaction isolation level on the Connection object.
     * @param oConnection
     * @param nTransactionIsolation
     * @throws SQLException
     */
    public void SetTransactionIsolation(Connection oConnection, int nTransactionIsolation) throws SQLException
    {
    	// DB connect types: 1 SQL Server, 2 MySQL, 3 Oracle, 5 PostgreSQL
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1 || EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2 || EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
        {
			// For types 1, 2 and 5, only READ_UNCOMMITTED and REPEATABLE_READ are applied. Any
			// other requested level leaves the connection unchanged, and so does any unlisted type
			// code.
			if(nTransactionIsolation == Connection.TRANSACTION_READ_UNCOMMITTED || nTransactionIsolation == Connection.TRANSACTION_REPEATABLE_READ)
			{
				oConnection.setTransactionIsolation(nTransactionIsolation);
			}
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			// For type 3, the two accepted levels are translated: READ_UNCOMMITTED becomes
			// READ_COMMITTED and REPEATABLE_READ becomes SERIALIZABLE. The database type is read
			// from configuration again on every call.
			if(nTransactionIsolation == Connection.TRANSACTION_READ_UNCOMMITTED)
			{
				oConnection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}
			else if(nTransactionIsolation == Connection.TRANSACTION_REPEATABLE_READ)
			{
				oConnection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}
		}
    }
    
    /**
     * To Parse Datetime as Sql date/time
     * @param strDate
     * @return
     */
    public String GetSqlTimeStamp(String strDate)
    {
    	// For every type except 3, the input is returned untouched.
    	String strValue = strDate;
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
        {
    		SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL_ORACLE);
    		Date oDate = EsslDataFormat.GetDateTime(strDate, EsslConstants.DATE_FORMAT_FULL);
    		// For type 3, the string is parsed with DATE_FORMAT_FULL and reformatted with
    		// DATE_FORMAT_FULL_ORACLE. Uppercasing then affects any letters that format produces.
    		strValue = oSimpleDateFormat.format(oDate).toUpperCase(); 
        }
    			
    	return strValue;
    }
    
    /**
     * To Parse Datetime as Sql date/time
     * @param strDate
     * @return
     * @throws Exception 
     */
    public String GetSqlTimeStamp(String strDate, String strFromTimeZone, String strToTimeZone) throws Exception
    {
    	// Returns a ready SQL literal for direct concatenation. Type 3 gets a TO_DATE call after a
    	// time-zone shift, and every other type gets the raw string in single quotes, so a value v
    	// becomes 'v'.
    	String strValue = strDate;
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
        {
    		SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(EsslConstants.DATE_FORMAT_FULL_ORACLE);
    		Date oDate = TimeUtility.GetDateTime(strDate, EsslConstants.DATE_FORMAT_FULL, strFromTimeZone, strToTimeZone);
    		// Only this branch uses the time-zone arguments. The other types ignore
    		// strFromTimeZone and strToTimeZone and quote strDate as given.
    		strValue = " TO_DATE ('"+oSimpleDateFormat.format(oDate).toUpperCase()+"', '"+EsslConstants.DATE_FORMAT_FULL_ORACLE_TO_TIMESTAMP+"')";
        }
    	else
    	{
    		// The value is wrapped in quotes without escaping, so a quote inside strDate ends the
    		// literal early.
    		strValue = "'"+strValue+"'";
    	}
    			
    	return strValue;
    }
    
    /**
     * Get column value as N String
     * @param oResultSet
     * @param strColumnName
     * @return
     * @throws SQLException 
     */
    public String GetSqlNString(ResultSet oResultSet, String strColumnName) throws SQLException
    {
    	// Returns "" without reading the column when the type code is unlisted. JDBC getString and
    	// getNString return null for SQL NULL, so the result can be null.
    	String strValue = "";
    	
    	// Types 1 and 3 read through getNString, while types 2 and 5 use plain getString.
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{
    		strValue = oResultSet.getNString(strColumnName);
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2 || (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5))
		{
			strValue = oResultSet.getString(strColumnName);
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
        {
			strValue = oResultSet.getNString(strColumnName);
        }
		
    	return strValue;
    }

    /**
     * Get Date, Month, Year Part
     * @param strParyType
     * @return
     * @throws SQLException
     */
    public String GetSqlDatePart(String strParyType, String strColumnName) throws SQLException
    {    	
    	// Builds an expression that extracts the day, month or year of strColumnName as a number,
    	// matching the part case-insensitively against "DD", "MM" and "YYYY". An unmatched part or
    	// type code gives "". For example, type 2 with "mm" and "created" gives MONTH(created).
    	String strValue = "";
    	
    	// The column name is concatenated raw, so it may be a column or any SQL expression.
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{
    		if(strParyType.equalsIgnoreCase("DD"))
        	{
    			strValue = "DATEPART (dd, "+strColumnName+")";
        	}
        	else if(strParyType.equalsIgnoreCase("mm"))
        	{
        		strValue = "DATEPART (mm, "+strColumnName+")";
        	}
        	else if(strParyType.equalsIgnoreCase("yyyy"))
        	{
        		strValue = "DATEPART (yyyy, "+strColumnName+")";
        	}
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{
			if(strParyType.equalsIgnoreCase("DD"))
        	{
    			strValue = "DAY("+strColumnName+")";
        	}
        	else if(strParyType.equalsIgnoreCase("MM"))
        	{
        		strValue = "MONTH("+strColumnName+")";
        	}
        	else if(strParyType.equalsIgnoreCase("YYYY"))
        	{
        		strValue = "YEAR("+strColumnName+")";
        	}
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
        {
			if(strParyType.equalsIgnoreCase("DD"))
        	{
    			strValue = "to_number(to_char("+strColumnName+", 'DD'))";
        	}
        	else if(strParyType.equalsIgnoreCase("MM"))
        	{
        		strValue = "to_number(to_char("+strColumnName+", 'MM'))";
        	}
        	else if(strParyType.equalsIgnoreCase("YYYY"))
        	{
        		strValue = "to_number(to_char("+strColumnName+", 'YYYY'))";
        	}
        }
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			if(strParyType.equalsIgnoreCase("DD"))
        	{
    			// Type 5 wraps EXTRACT in a CAST to Integer so the result is a whole number, as it
    			// is on the other types.
    			strValue = " CAST(EXTRACT(DAY FROM "+strColumnName+") As Integer)";
        	}
        	else if(strParyType.equalsIgnoreCase("mm"))
        	{
        		strValue = " CAST(EXTRACT(MONTH FROM "+strColumnName+") As Integer)";
        	}
        	else if(strParyType.equalsIgnoreCase("yyyy"))
        	{
        		strValue = " CAST(EXTRACT(YEAR FROM "+strColumnName+") As Integer)";
        	}
		}
    	
    			
    	return strValue;
    }
    
    /**
     * Set column value as N String
     * @param oPreparedStatement
     * @param nColumnIndex
     * @param strColumnValue
     * @throws SQLException 
     */
    public void SetSqlNString(PreparedStatement oPreparedStatement, int nColumnIndex, String strColumnValue) throws SQLException
    {
    	// Types 1 and 3 bind with setNString and types 2 and 5 with setString. An unlisted type
    	// code binds nothing and leaves the parameter unset.
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
        {
    		oPreparedStatement.setNString(nColumnIndex, strColumnValue);
        }
        else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2 || EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			oPreparedStatement.setString(nColumnIndex, strColumnValue);
		}
        else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
        	oPreparedStatement.setNString(nColumnIndex, strColumnValue);
		}
    }
    
    /**
     * Maps N string column types to plain string types where the database needs it
     * @param nColumnType
     * @return
     * @throws SQLException 
     */
    public int GetSqlNStringParamCollection(int nColumnType) throws SQLException
    {
    	// Only types 2 and 5 change the code: NVARCHAR becomes VARCHAR and LONGNVARCHAR becomes
    	// LONGVARCHAR. For example, Types.NVARCHAR with type 5 returns Types.VARCHAR, while types
    	// 1 and 3 and all other column types pass through unchanged.
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2 || EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			// Rewriting the type here keeps parameter collections in step with SetSqlNString,
			// which binds plain strings on the same two types.
			if(nColumnType == Types.NVARCHAR)
			{
				nColumnType = Types.VARCHAR;
			}
			else if(nColumnType == Types.LONGNVARCHAR)
			{
				nColumnType = Types.LONGVARCHAR;
			}
			
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
		}
    	
    	return nColumnType;
    }
    
    /**
     * Returns the concat expression for the configured database
     * 
     */
    public String GetSqlReplacementNamesForFunctionForConcat(String strColumn1, String strColumn2, String strSeparatorStart, String strSeparatorEnd)
    {
    	// Builds the concatenation col1 + separatorStart + col2 + separatorEnd. Every argument is
    	// a SQL expression, so literal separators must carry their own quotes. An unlisted type
    	// gives "".
    	String strColumn = "";
    	
    	if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// Type 1 joins with +, and casting each operand to VARCHAR(MAX) makes numbers join as
			// text instead of being added.
			strColumn = " CAST("+strColumn1+" As VARCHAR(MAX)) + CAST("+strSeparatorStart+" As VARCHAR(MAX)) + CAST("+strColumn2+" As VARCHAR(MAX)) + CAST("+strSeparatorEnd+" As VARCHAR(MAX)) ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{    		
			// Types 2, 3 and 5 nest two-argument CONCAT calls. For example, (name, '(', code, ')')
			// becomes CONCAT(CONCAT(name, CONCAT('(', code)), ')').
			strColumn = " CONCAT(CONCAT("+strColumn1+", CONCAT("+strSeparatorStart+", "+strColumn2+")), "+strSeparatorEnd+")";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			strColumn = " CONCAT(CONCAT("+strColumn1+", CONCAT("+strSeparatorStart+", "+strColumn2+")), "+strSeparatorEnd+")";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strColumn = " CONCAT(CONCAT("+strColumn1+", CONCAT("+strSeparatorStart+", "+strColumn2+")), "+strSeparatorEnd+")";
		}    	
    	
    			
    	return strColumn;
    }
    
    /**
     * 
     *  Set Datetime Value as CASE
     */
    public String GetSqlReplacementNamesForFunctionForDateTime(String strColumnName)
    {
    	// Returns an expression that shows the column as dash-separated date-time text. A NULL is
    	// first replaced by the 1900 sentinel timestamp, and a value equal to that sentinel is
    	// then shown as '-'. An unlisted type gives "".
    	String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// CONVERT style 21 cut to ten characters gives the yyyy-mm-dd date, and style 108
			// gives hh:mi:ss. The two are joined with a space before being compared with the
			// sentinel.
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 108)) = '1900-01-01 00:00:00' THEN '-' Else (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 108)) End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{			
			strColumn = " CASE WHEN CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900-01-01 00:00:00' THEN '-' Else CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) End  ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			strColumn = " CASE WHEN COALESCE(TO_CHAR("+strColumnName+", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') = '1900-01-01 00:00:00' Then '-' Else COALESCE(TO_CHAR("+strColumnName+", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strColumn = " CASE WHEN CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD'),CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS')))= '1900-01-01 00:00:00' THEN '-' Else CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD'),CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS'))) End";
		}
    	
    			
    	return strColumn;
    }
    
    /**
     * 
     *  Set Datetime Value as CASE
     */
    public String GetSqlReplacementNamesForFunctionForDateTimeDisplay(String strColumnName)
    {
    	// A display variant of the same rule. Types 1, 2 and 3 use slashes in the date part and
    	// compare against a slashed sentinel; NULL and sentinel values still show as '-'.
    	String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// Style 111 gives the yyyy/mm/dd date, which is why the sentinel literal here uses
			// slashes.
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900/01/01 00:00:00')), 111) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900/01/01 00:00:00')), 108)) = '1900/01/01 00:00:00' THEN '-' Else (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900/01/01 00:00:00')), 111) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900/01/01 00:00:00')), 108)) End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{
			strColumn = " CASE WHEN CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y/%m/%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900/01/01 00:00:00' THEN '-' Else CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y/%m/%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) End  ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			strColumn = " CASE WHEN COALESCE(TO_CHAR("+strColumnName+", 'YYYY/MM/DD HH24:MI:SS'), '1900/01/01 00:00:00') = '1900/01/01 00:00:00' Then '-' Else COALESCE(TO_CHAR("+strColumnName+", 'YYYY/MM/DD HH24:MI:SS'), '1900/01/01 00:00:00') End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			// Type 5 keeps dashes both in the output and in the sentinel comparison, unlike the
			// other three types in this method.
			strColumn = " CASE WHEN CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD'),CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS')))= '1900-01-01 00:00:00' THEN '-' Else CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD'),CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'),'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS'))) End";
		}
    	
    			
    	return strColumn;
    }
    
    /**
     * Returns OnLine/Offline column based on the datediff
     * @param strColumnName
     * @return
     */
    public String GetSqlReplacementNamesForFunctionForDateTimeDiffDisplay(String strColumnName)
    {
    	// Returns 'ONLINE' when the timestamp is no more than two minutes before the database's
    	// current time, and 'OFFLINE' when it is older, NULL or the 1900 sentinel. A timestamp in
    	// the future gives a negative difference and so counts as ONLINE.
    	String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// DATEDIFF with mi counts minute boundaries crossed. For example, a gap from 10:00:59
			// to 10:03:00 counts as 3 and shows OFFLINE, even though it is just over two minutes.
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900/01/01 00:00:00')), 111) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900/01/01 00:00:00')), 108)) = '1900/01/01 00:00:00' THEN 'OFFLINE' Else Case When DATEDIFF(mi, "+strColumnName+", GETDATE()) <= 2 THEN 'ONLINE' ELSE 'OFFLINE' End End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{			
			strColumn = " CASE WHEN CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y/%m/%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900/01/01 00:00:00' THEN 'OFFLINE' Else Case When TIMESTAMPDIFF(MINUTE, "+strColumnName+", NOW()) <= 2 THEN 'ONLINE' Else 'OFFLINE' End End  ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			// Date subtraction yields days, so multiplying by 1440 gives minutes. For example,
			// 0.001 days × 1440 = 1.44 minutes, which is at most 2 and shows ONLINE.
			strColumn = " CASE WHEN COALESCE(TO_CHAR("+strColumnName+", 'YYYY/MM/DD HH24:MI:SS'), '1900/01/01 00:00:00') = '1900/01/01 00:00:00' Then 'OFFLINE' Else Case When ((SYSDATE - to_date(TO_CHAR("+strColumnName+", 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS')) * 1440 <= 2) Then 'ONLINE' Else 'OFFLINE' End End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			// The epoch difference is in seconds and dividing by 60 gives minutes. For example,
			// 150 seconds / 60 = 2.5, which shows OFFLINE.
			strColumn = " CASE WHEN CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD'), CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS'))) = '1900-01-01 00:00:00' THEN 'OFFLINE' Else Case When  EXTRACT(epoch FROM (now () - "+strColumnName+"))/60 <= 2 THEN 'ONLINE' Else 'OFFLINE' End End ";
		}
    	
    	
    			
    	return strColumn;
    }
    
    /**
     *  Method returns the Sql expression for the datetime column, defaulting to 1900-01-01 00:00:00
     * @param strColumnName
     * @return
     */
    public String GetSqlReplacementNamesForFunctionToDateTime(String strColumnName)
    {
    	// Works like GetSqlReplacementNamesForFunctionForDateTime, except that NULL and sentinel
    	// values come back as the sentinel timestamp text instead of '-'. The result therefore
    	// always holds date-time text.
    	String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			strColumn = " CASE WHEN (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 108)) = '1900-01-01 00:00:00' THEN '1900-01-01 00:00:00' Else (CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 21) + ' ' + CONVERT(varchar(10), CONVERT(datetime, ISNULL("+strColumnName+", '1900-01-01 00:00:00')), 108)) End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{			
			strColumn = " CASE WHEN CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) = '1900-01-01 00:00:00' THEN '1900-01-01 00:00:00' Else CONCAT(DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%Y-%m-%d'), CONCAT(' ', DATE_FORMAT(STR_TO_DATE(IFNULL("+strColumnName+", '1900-01-01 00:00:00'), '%Y-%m-%d %H:%i:%s'), '%H:%i:%s'))) End  ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			strColumn = " CASE WHEN COALESCE(TO_CHAR("+strColumnName+", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') = '1900-01-01 00:00:00' Then '1900-01-01 00:00:00' Else COALESCE(TO_CHAR("+strColumnName+", 'YYYY-MM-DD HH24:MI:SS'), '1900-01-01 00:00:00') End ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strColumn = " CASE WHEN CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS'), 'YY-MM-DD'), CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS'))) = '1900-01-01 00:00:00' THEN '1900-01-01 00:00:00' Else CONCAT(to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD'), CONCAT(' ', to_char(to_timestamp(to_char(COALESCE("+strColumnName+", '1900-01-01 00:00:00'), 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS'), 'HH24:MI:SS'))) End ";
		}    	
    	
    			
    	return strColumn;
    }
    
    /**
	 * Method to get MD5 Hex equivalent
	 * 
	 * @param strColumnName
	 * @param strValidation
	 * @return
	 */
	public String GetSqlReplacementNamesForFunctionForMD5(String strColumnName, String strValidation)
	{
		// Builds an MD5 hex digest of the column text with strValidation appended. strValidation
		// is put inside single quotes without escaping, and an unlisted type gives "".
		String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// Converting the hash bytes with style 2 gives 32 hex characters with no 0x prefix, in
			// uppercase.
			strColumn = " CONVERT(VARCHAR(32), HashBytes('MD5', CONVERT(VARCHAR(255), "+strColumnName+") + '"+strValidation+"'), 2) ";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{			
			strColumn = "MD5(CONCAT("+strColumnName+", '"+strValidation+"'))";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			// Type 3 calls a database function named custom_hash and lowercases its output;
			// nothing else in this class defines that function.
			strColumn = " LOWER(custom_hash ('', CONCAT("+strColumnName+", '"+strValidation+"'))) ";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strColumn = "MD5(CONCAT("+strColumnName+", '"+strValidation+"'))";
		}
    	
    	return strColumn;
	}
	
	/**
	 * 
	 * To get the Datetime Column as YYYYMMDDHH24MISS
	 * @param strDateColumn
	 * @param strSeperator
	 * @return
	 */
	public String GetSqlReplacementNamesForFunctionForLogImageNoUserId(String strDateColumn, String strSeperator)
	{
		// Produces a compact 14-digit year-to-second stamp from strDateColumn. Types 2, 3 and 5
		// format it directly and ignore strSeperator; an unlisted type gives "".
		String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// Style 126 gives ISO text such as yyyy-mm-ddThh:mi:ss. Removing strSeperator, 'T' and
			// ':' leaves 14 digits only when strSeperator is the date dash.
			strColumn = " (REPLACE(REPLACE(REPLACE(CONVERT(VARCHAR(19), CONVERT(DATETIME, "+strDateColumn+", 112), 126), '"+strSeperator+"', ''), 'T', ''), ':', ''))";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{			
			strColumn = " DATE_FORMAT("+strDateColumn+", '%Y%m%d%H%i%s')";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			strColumn = " TO_CHAR("+strDateColumn+", 'YYYYMMDDHH24MISS') ";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strColumn = " to_char("+strDateColumn+", 'YYYYMMDDHH24MISS')";
		}
    	
    	return strColumn;
	}
	
	/**
	 * 
	 * To get the Datetime Column as YYYYMMDDHH24MISS and concat with UserId
	 * @param strDateColumn
	 * @param strSeperator
	 * @param strUserId
	 * @return
	 */
	public String GetSqlReplacementNamesForFunctionForLogImage(String strDateColumn, String strSeperator, String strUserId)
	{
		// Appends strSeperator and then strUserId to the compact stamp. strUserId is inserted as a
		// SQL expression, such as a column, not as a quoted literal.
		String strColumn = "";
    	
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// Type 1 joins with +, so the user-id expression must be character data for the joined
			// result to be text.
			strColumn = " (REPLACE(REPLACE(REPLACE(CONVERT(VARCHAR(19), CONVERT(DATETIME, "+strDateColumn+", 112), 126), '"+strSeperator+"', ''), 'T', ''), ':', '') + '"+strSeperator+"' + "+strUserId+" )";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{			
			strColumn = " CONCAT(DATE_FORMAT("+strDateColumn+", '%Y%m%d%H%i%s') , '"+strSeperator+"', "+strUserId+")";
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{
			strColumn = " CONCAT(CONCAT(TO_CHAR("+strDateColumn+", 'YYYYMMDDHH24MISS') , '"+strSeperator+"'), "+strUserId+") ";
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strColumn = " CONCAT(to_char("+strDateColumn+", 'YYYYMMDDHH24MISS') , '"+strSeperator+"', "+strUserId+")";
		}
    	
    	return strColumn;
	}
	
	/**
	 * 
	 * To get the default name of sql function
	 * @param strFunctionName
	 * @return
	 */
	public String GetSqlReplacementNamesForFunction(String strFunctionName)
	{		
    	// Translates one SQL Server-style token for the configured type. It returns a replacement,
    	// "" to drop the token, or the input unchanged when nothing matches. For example, type 2
    	// turns "ISNULL" into "IFNULL" and "TOP 10" into "", because TOP is matched with
    	// case-sensitive contains.
    	if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 1)
		{    		
			// Type 1 drops only tokens containing LIMIT or ROWNUM and keeps its own tokens such as
			// TOP and ISNULL.
			if(strFunctionName.contains("LIMIT"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.contains("ROWNUM"))
			{
				strFunctionName = "";
			}
		}
    	else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 2)
		{
    		// Keywords like ISNULL are matched case-insensitively, while TOP and ROWNUM use
    		// case-sensitive contains, so "top 5" passes through unchanged.
    		if(strFunctionName.equalsIgnoreCase("N"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.equalsIgnoreCase("ISNULL"))
			{
				strFunctionName = "IFNULL";
			}
			else if(strFunctionName.equalsIgnoreCase("GETDATE()"))
			{
				strFunctionName = "NOW()";
			}
			else if(strFunctionName.contains("TOP"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.equalsIgnoreCase("WITH (NOLOCK)"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.contains("ROWNUM"))
			{
				strFunctionName = "";
			}
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 3)
		{

			// For type 3, GETDATE() becomes timestamp text rather than a date value. TOP, LIMIT,
			// the NOLOCK hint and a bare AS are dropped, while ROWNUM is kept.
			if(strFunctionName.equalsIgnoreCase("ISNULL"))
			{
				strFunctionName = "COALESCE";
			}
			else if(strFunctionName.equalsIgnoreCase("GETDATE()"))
			{
				strFunctionName = "TO_CHAR(CURRENT_TIMESTAMP, 'YYYY-MM-DD HH24:MI:SS')";
			}
			else if(strFunctionName.contains("TOP"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.contains("LIMIT"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.equalsIgnoreCase("WITH (NOLOCK)"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.equalsIgnoreCase("AS"))
			{
				strFunctionName = "";
			}
		}
		else if (EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{			
			// For type 5, ISNULL becomes COALESCE and GETDATE() becomes NOW(); TOP, NOLOCK and
			// ROWNUM tokens are dropped.
			if(strFunctionName.equalsIgnoreCase("ISNULL"))
			{
				strFunctionName = "COALESCE";
			}
			else if(strFunctionName.contains("TOP"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.equalsIgnoreCase("WITH (NOLOCK)"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.contains("ROWNUM"))
			{
				strFunctionName = "";
			}
			else if(strFunctionName.equalsIgnoreCase("GETDATE()"))
			{
				strFunctionName = "NOW()";
			}
		}
    	
    	return strFunctionName;
	}
	
	/**
	 * Postgres casting for nvarchar
	 * @param strFunctionName
	 * @return
	 */
	public String GetSqlCastFunction(String strFunctionName)
	{
		// Only type 5 changes the input, so "col" becomes " CAST(col AS Integer)"; every other
		// type returns it unchanged.
		if(EsslDataFormat.GetInteger(EsslDbConfiguration.GetDBConnect()) == 5)
		{
			strFunctionName = " CAST("+strFunctionName+" AS Integer)";
		}
		
		return strFunctionName;
	}
    
    
    /// <summary>
    /// Closes the ResultSet
    /// </summary>
    protected void CloseResultSet(ResultSet oResultSet, EsslErrorObj oError)
    {
    	// A close failure is written to oError, when one is given, and is never thrown. These
    	// close helpers can therefore run in finally blocks without replacing an exception already
    	// in flight.
    	if (oResultSet != null)
        {
    		try 
    		{
    			oResultSet.close();
    			oResultSet = null;
            } catch (SQLException oSQLException) {
            	if(oError != null)
	            {
            		oError.SetMessage(oSQLException.toString());
	            }
            }         
        }
    }
    
    /// <summary>
    /// Rollback the transactions whenever we have an error
    /// </summary>
    /// <param name="oException"></param>
    /// <param name="oConnection"></param>
    /// <param name="oError"></param>
    protected void ConnectionRollBack(Exception oException, Connection oConnection, EsslErrorObj oError)
    {   
        // The pool check runs first, even when oConnection is null, so a shut-down pool is flagged
        // before any rollback attempt.
        CheckDBConnectionValid(oException);
        
        if ((oConnection != null))
        {
            try
            {
            	// Rollback is skipped in auto-commit mode, because each statement has already
            	// committed. It is also skipped on a closed connection.
            	if(!oConnection.getAutoCommit() && (!oConnection.isClosed()))
            	{
            		oConnection.rollback();
            	}
            	            	
			} 
            catch (SQLException oSQLException)
            {
            	if(oError != null)
	            {
            		oError.SetMessage(oSQLException.toString());
	            }
            }
            
        }
    }
    
    
    /// <summary>
    /// Closes the PreparedStatement
    /// </summary>
    /// <param name="oPreparedStatement"></param>
    /// <param name="oError"></param>
    protected void ClosePreparedStatement(PreparedStatement oPreparedStatement, EsslErrorObj oError)
    {
    	if (oPreparedStatement != null)
        {
    		try 
    		{
    			oPreparedStatement.close();
    			oPreparedStatement = null;
            } 
    		catch (SQLException oSQLException) {
    			if(oError != null)
	            {
            		oError.SetMessage(oSQLException.toString());
	            }
            }         
        }
    }
   
    /// <summary>
    /// Closes the Statement
    /// </summary>
    /// <param name="oStatement"></param>
    /// <param name="oError"></param>
    protected void CloseStatement(Statement oStatement, EsslErrorObj oError)
    {
    	if (oStatement != null)
        {
    		try 
    		{
    			oStatement.close();
    			oStatement = null;
            } 
    		catch (SQLException oSQLException) {
    			if(oError != null)
	            {
            		oError.SetMessage(oSQLException.toString());
	            }
            }         
        }
    }
    
    /// <summary>
    /// Closes the Connection
    /// </summary>
    /// <param name="oConnection"></param>
    /// <param name="oError"></param>
    protected void CloseConnection(Connection oConnection, EsslErrorObj oError)
    {
    	if (oConnection != null)
        {
    		try 
    		{
    			oConnection.close();
    			oConnection = null;
            } catch (SQLException oSQLException) {
            	if(oError != null)
	            {
            		oError.SetMessage(oSQLException.toString());
	            }
            }         
        }
    }
    
    // Check if Database connection is working
    public void CheckDBConnectionValid(Exception oException)
    {
    	// Detection is a substring match on the full stack trace text. A failure with different
    	// message wording is not recognized.
    	if(CommonFunctions.GetStackTrace(oException).contains("java.sql.SQLException: Pool has been shutdown"))
    	{
    		// Marks the shared connection object invalid, so IsValidConnection returns false
    		// afterwards; nothing in this class sets the flag back to true.
    		GetDbHelper().GetDBConnection().SetIsValidConnection(false);
    	}
    }
    
    
    public boolean IsValidConnection()
    {
    	// Reads the flag through the current helper, so it throws NullPointerException when no
    	// helper has been set.
    	return GetDbHelper().GetDBConnection().IsValidConnection();
    }
    
    @Override
    public void finalize() throws Throwable
    {
        try
        {
        	// Drops the helper reference during finalization; the finally block runs the
        	// superclass finalize even if this step throws.
        	m_oDbHelper = null;
        }
        catch (Throwable t)
        {
            throw t;
        }
        finally
        {
        	super.finalize();
        }
    }    
}
