/*
 * Serves two kinds of HTTP traffic over one shared database connection pool: device pushes marked
 * by an SN parameter, and web UI calls marked by EPS. Startup copies context init parameters into
 * static configuration holders and creates the working directories. It then reads a database
 * properties file, builds and checks a pool, loads the known devices into a shared queue and
 * submits background workers that get that queue. Each request rechecks the pool and retries setup
 * if it is not done; until setup succeeds, requests are redirected to databaseconfig.jsp, whose
 * DBConfig posts can rewrite the properties file. Web UI calls are sent by menu id to a business
 * class loaded by name, and the HTTP session holds the logged-in user.
 */
package Essl;

import Essl.Logics.Data.Master.Device;
import Essl.Logics.Data.Master.DeviceCommand;
import Essl.Logics.DataStructure.DeviceDataStructure.DS_MenuInfo;
import Essl.Logics.DeviceManagement.DeviceCommands.ProcessCommands;
import Essl.Logics.DeviceManagement.DeviceCommands.ProcessDevicePassword;
import Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles;
import Essl.Logics.DeviceManagement.DeviceInfo.ProcessDeviceInfo;
import Essl.Logics.DeviceManagement.DeviceLogs.ProcessDeviceLogs;
import Essl.Logics.DeviceManagement.DeviceRequest.ProcessDeviceMessage;
import Essl.Logics.DeviceManagement.ServiceManagement;
import Essl.Logics.Main.Admin.AdminBL;
import Essl.Logics.Main.Dashboard.DashBoardBL;
import Essl.Logics.Main.Login.LoginBL;
import Essl.Logics.ModuleDBIds;
import Essl.Logics.ModuleDBProcessIds;
import Essl.Logics.SessionUserInfo;

import beltaBex.DbAccess.BoneCPConfiguration;
import beltaBex.DbAccess.EsslDBConnection;
import beltaBex.DbAccess.EsslDbConfiguration;
import beltaBex.DbAccess.HikariCPConfiguration;
import beltaBex.EsslBusinessLogic;
import beltaBex.EsslConstants;
import beltaBex.EsslDataFormat;
import beltaBex.EsslDataSecurity;
import beltaBex.EsslErrorObj;
import beltaBex.EsslLogger;
import beltaBex.Utilities.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unchecked","rawtypes","unused"})
public class EsslServlet extends HttpServlet {

    // Guards SetConfigInfo so the init parameters are copied only once per init cycle; destroy
    // clears it so a later init copies them again.
    private boolean m_bIsConfigDone=false;      
    // Volatile because ProcessRequest reads and clears it outside the lock that
    // InitializeDBProperty holds while setting it. It turns true only after the pool was checked,
    // the device queue loaded and the workers submitted. It is cleared when the pool is missing or
    // invalid, or after a new properties file has been stored.
    private volatile boolean m_bIsDBConfigDone=false;      
    // Set when ProcessDeviceFiles or ProcessCommands submits a worker, and reset in destroy.
    private boolean m_bProcessDeviceFiles=false;
    // While true, ProcessDeviceInfo submits no further worker. DestroyDBConnection resets it after
    // a successful pool close, and destroy resets it, so the next setup submits a new worker.
    private boolean m_bProcessDeviceInfo=false;
    // Pool wrapper handed to every worker and business object. IsValidDBConnection replaces it on
    // each call, and it is null before the first successful build and after a close.
    private EsslDBConnection m_oEsslDBConnection=null;
    
    // Exposed through getRunServices. init(ServletConfig) and destroy assign a new AtomicBoolean
    // instead of changing this one, so a caller that kept the earlier object does not see the
    // change.
    private AtomicBoolean bRunServices = new AtomicBoolean(false);
    
    // Device records the servlet knows of, shared with the device message handler and the
    // background workers. A concurrent queue is used because request threads and workers read and
    // change it at the same time. It is null until InitializeDBProperty succeeds, and null again
    // after destroy.
    Queue<Device> m_oDeviceLinkedList = null;
    // Commands shared with the device message handler; ProcessDeviceCommandsInfo appends commands
    // whose text contains CHECK. Created together with the device queue, with the same null
    // periods.
    Queue<DeviceCommand> m_oDeviceCommandLinkedList = null;
    
    @Override
    public void init() throws ServletException {
        super.init();

        // Both flags start false, so each step below does its work even if this instance was
        // destroyed and initialised again.
        m_bIsConfigDone=false;
        m_bIsDBConfigDone=false;
        
        //Initialze Config Properties
        this.SetConfigInfo();   
        // Pool sizing values are stored before InitializeDBProperty builds any pool.
        this.SetBoneCPConfigInfo();
        this.SetHikariCPConfigInfo();
        // The directory names come from the configuration that SetConfigInfo just stored, so this
        // call must follow it.
        this.SetFileDirectory();
        // A failure here is only logged and leaves m_bIsDBConfigDone false. Init does not throw,
        // so the servlet still starts and each later request retries the setup.
        this.InitializeDBProperty();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        this.setRunServices(new AtomicBoolean(true));
    }

    @Override
    public void destroy() {
        this.setRunServices(new AtomicBoolean(false));
        this.UnRegisterDriver();
        this.DestroyDBConnection();
        
        m_bProcessDeviceFiles=false;
        m_bProcessDeviceInfo=false;
        m_bIsConfigDone=false;      
        m_bIsDBConfigDone=false;  
        
        if(m_oDeviceLinkedList!=null)
        {
            m_oDeviceLinkedList.clear();            
        }
        
        m_oDeviceLinkedList=null;
        
        if(m_oDeviceCommandLinkedList!=null)
        {
            m_oDeviceCommandLinkedList.clear();            
        }
        
        m_oDeviceCommandLinkedList=null;
    }
    
    private void DestroyDBConnection()
    {
        if(m_oEsslDBConnection!=null)
        {
            try
            {
                this.m_oEsslDBConnection.CloseConnectionPool();
                this.m_oEsslDBConnection=null;
                // The device info service stops once its pool is closed, so the next pool starts it again
                m_bProcessDeviceInfo=false;
            }
            catch(Exception oException)
            {                
            }
        }
    }
    
    private void UnRegisterDriver()
    {
        if(m_oEsslDBConnection!=null)
        {
            try
            {
                this.m_oEsslDBConnection.UnRegisterDriver();
            }
            catch(Exception oException)
            {                
            }
        }
    }
    
    private synchronized void InitializeDBProperty()
    {
        if(!m_bIsDBConfigDone)
        {
            try
            {
                // Closes any previous pool and builds a new one from the properties file; the
                // queues are made only when that pool passes the check.
                if(IsValidDBConnection()==true)
                {
                    // Each successful setup makes new queues. Workers submitted earlier keep the
                    // queue objects they were given when they were created.
                    m_oDeviceLinkedList=new ConcurrentLinkedQueue<Device>();
                    m_oDeviceCommandLinkedList=new ConcurrentLinkedQueue<DeviceCommand>();            

                    // The device queue is filled before the workers start, so they begin with the
                    // stored devices.
                    this.SetAllDeviceInfo();
                    this.ProcessDeviceFiles();

                    // Set only after every step has returned. An exception in any step is logged
                    // below and leaves the flag false for the next request to retry.
                    m_bIsDBConfigDone=true;     
                }
            }
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>InitializeDBProperty>>Exception>>", oException);
               
                m_bIsDBConfigDone=false;     
            }
        }
        
    }
    
    private boolean IsValidDBConnection() throws Exception
    {
        Properties oDBProperties = new Properties();
        boolean bValid=false;
        Connection oConnection=null;
        
        String strPath=getServletContext().getInitParameter("DB_CONFIG_FILE");
        InputStream oInputStream = new FileInputStream(this.getServletContext().getRealPath(strPath));
        
        try
        {
            // A load error is logged and processing goes on with whatever keys were read.
            oDBProperties.load(oInputStream); 
        }
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>IsValidDBConnection>>Exception>>", oException);
        }
        finally
        {
            // The stream is closed in finally, so the file handle is released even when the load
            // fails.
            oInputStream.close();   
        }

        // Each call replaces the pool: the old one is closed before the new settings are stored
        // and the new wrapper is created.
        this.DestroyDBConnection();
     
        if(oDBProperties!=null)
        {
            // Writes the static database settings before the new wrapper is created on the next
            // line.
            this.SetDBConfigInfo(oDBProperties);  
            this.SetDBConnectionPool();
        }
         
        try
        {
            // Borrows one pooled connection to test it. A failure to connect, or a null
            // connection, ends up in the catch and returns false.
            oConnection=this.GetDBConnection().GetConnectionFromPool();
            oConnection.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);

            DatabaseMetaData oDatabaseMetaData=oConnection.getMetaData();
            String[] arrTypes={"TABLE"};
            String strTableName="Users";

            // Asks the catalog for tables named Users of type TABLE. The match below upper-cases
            // both names and uses contains, so a returned TABLE_NAME of tblUsers becomes TBLUSERS,
            // which contains USERS and counts.
            ResultSet oResultSet=oDatabaseMetaData.getTables(null, null, strTableName, arrTypes);
            if(oResultSet!=null)
            {
                while (oResultSet.next()) 
                {
                    String strTableName_Local=oResultSet.getString("TABLE_NAME");
                    strTableName_Local=strTableName_Local.toUpperCase();

                    if(strTableName_Local.contains(strTableName.toUpperCase()))
                    {
                        bValid=true;
                        break;
                    }
                }
                
                oResultSet.close();
                bValid=true;
            }
        }
        catch (Exception oException) 
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>IsValidDBConnection>>Exception>>", oException);
            bValid=false;
        }
        finally
        {
            // Back to the pool; the check keeps no connection of its own
            if(oConnection!=null)
            {
                oConnection.close();
            }
        }

        return bValid;
    }
    
    private void SetDBConnectionPool()
    {
        m_oEsslDBConnection=new EsslDBConnection();
    }
    
    private EsslDBConnection GetDBConnection()
    {
        return m_oEsslDBConnection;
    }
    
    private void SetFileDirectory()
    {
        if(!FileUtility.DirectoryExists(this.GetLogTempImageFilePath(), false))
        {
            FileUtility.CreateDirectory(this.GetLogTempImageFilePath(), false);
        }
        
        if(!FileUtility.DirectoryExists(this.GetLogImageFilePath(), false))
        {
            FileUtility.CreateDirectory(this.GetLogImageFilePath(), false);
        }

        if(!FileUtility.DirectoryExists(this.GetDeviceFilePath(), false))
        {
            FileUtility.CreateDirectory(this.GetDeviceFilePath(), false);
        }

        if(!FileUtility.DirectoryExists(this.GetDeviceFileProcessedPath(), false))
        {
            FileUtility.CreateDirectory(this.GetDeviceFileProcessedPath(), false);
        }

        if(!FileUtility.DirectoryExists(this.GetErrorInfoFilePath(), false))
        {
            FileUtility.CreateDirectory(this.GetErrorInfoFilePath(), false);
        }
    }
    
    private String GetLogTempImageFilePath()
    {
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetLogTempImageDirectory()+File.separator);
    }
    
    private String GetLogImageFilePath()
    {
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetLogImageDirectory()+File.separator);
    }
    
    private String GetDeviceFilePath()
    {
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory()+File.separator);
    }
    
    private String GetDeviceFileProcessedPath()
    {
        // Nests the processed directory inside the device file directory. For example, file
        // directory files and processed name done give files/done/ under the root.
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory()+File.separator+EsslApplicationConfiguration.GetDeviceProcessedDirectory()+File.separator);
    }
    
    private String GetErrorInfoFilePath()
    {
        // Same nesting as the processed path, but with the error directory name.
        return this.getServletContext().getRealPath(EsslApplicationConfiguration.GetFileDirectory()+File.separator+EsslApplicationConfiguration.GetFileErrorDirectory()+File.separator);
    }
    
    private void SetConfigInfo()
    {
        if(!m_bIsConfigDone)
        {
            // Only the error log setting is resolved to a real path here; the directory settings
            // are resolved by the path getters above.
            EsslApplicationConfiguration.SetErrorLogFile(this.getServletContext().getRealPath(this.getServletContext().getInitParameter("ERROR_LOG_FILE")));
            EsslApplicationConfiguration.SetStoreErrorLogs(this.getServletContext().getInitParameter("STORE_ERROR_LOGS"));
            EsslApplicationConfiguration.SetStoreProcessedStampLogs(this.getServletContext().getInitParameter("STORE_PROCESSED_STAMP_LOGS"));
            EsslApplicationConfiguration.SetStoreProcessedStampLogsType(this.getServletContext().getInitParameter("STORE_PROCESSED_STAMP_LOGS_TYPE"));
            EsslApplicationConfiguration.SetResponseSleepTime(this.getServletContext().getInitParameter("RESPONSE_SLEEP_TIME"));
            EsslApplicationConfiguration.SetProcessDeviceCommandsSleepTime(this.getServletContext().getInitParameter("PROCESS_DEVICE_COMMANDS_SLEEP_TIME"));
            EsslApplicationConfiguration.SetProcessDeviceInfoSleepTime(this.getServletContext().getInitParameter("PROCESS_DEVICE_INFO_SLEEP_TIME"));
            EsslApplicationConfiguration.SetCTAspx(this.getServletContext().getInitParameter("CT_ASPX"));
            EsslApplicationConfiguration.SetTPThreadPool(this.getServletContext().getInitParameter("TP_THREAD_POOL"));
            EsslApplicationConfiguration.SetShowLogTempImage(this.getServletContext().getInitParameter("SHOWLOGTEMPIMAGE"));
            EsslApplicationConfiguration.SetLogTempImageDirectory(this.getServletContext().getInitParameter("LOGTEMPIMAGEDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetLogImageDirectory(this.getServletContext().getInitParameter("LOGIMAGEDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetLogImageBLDirectory(this.getServletContext().getInitParameter("LOGIMAGEBLDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetFileDirectory(this.getServletContext().getInitParameter("FILEDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetDeviceProcessedDirectory(this.getServletContext().getInitParameter("DEVICEDIRECTORY_PROCOSSED_TXT"));
            EsslApplicationConfiguration.SetFileErrorDirectory(this.getServletContext().getInitParameter("FILEERRORDIRECTORY_TXT"));
            EsslApplicationConfiguration.SetFileType01(this.getServletContext().getInitParameter("FILETYPE01"));
            EsslApplicationConfiguration.SetFileType02(this.getServletContext().getInitParameter("FILETYPE02"));
            EsslApplicationConfiguration.SetFileType03(this.getServletContext().getInitParameter("FILETYPE03"));
            EsslApplicationConfiguration.SetFileType01_Count(this.getServletContext().getInitParameter("FILETYPE01_COUNT"));
            EsslApplicationConfiguration.SetFileType02_Count(this.getServletContext().getInitParameter("FILETYPE02_COUNT"));
            EsslApplicationConfiguration.SetFileType03_Count(this.getServletContext().getInitParameter("FILETYPE03_COUNT"));
            EsslApplicationConfiguration.SetDeviceCommandSize(this.getServletContext().getInitParameter("DEVICE_COMMAND_SIZE"));
            EsslApplicationConfiguration.SetProcessLogThreadPool(this.getServletContext().getInitParameter("PROCESSLOG_THREAD_POOL"));
            EsslApplicationConfiguration.SetProcessLogRecordsForProcessing(this.getServletContext().getInitParameter("PROCESSLOG_RECORDS_FOR_PROCESSING"));
            EsslApplicationConfiguration.SetProcessLogSleepTime(this.getServletContext().getInitParameter("PROCESSLOG_SLEEP_TIME"));
            EsslApplicationConfiguration.SetGPEnabled(this.getServletContext().getInitParameter("GP_ENABLED"));
            EsslApplicationConfiguration.SetGPTime(this.getServletContext().getInitParameter("GP_TIME"));
            EsslApplicationConfiguration.SetGPSleepTime(this.getServletContext().getInitParameter("GP_SLEEP_TIME"));
            EsslApplicationConfiguration.SetMysqlTableLogDateDefaultValue(this.getServletContext().getInitParameter("MYSQL_TABLE_LOGDATE_DEFAULT_VALUE"));
            EsslApplicationConfiguration.SetStoreDeviceIdDateTimeDefaultValue(this.getServletContext().getInitParameter("STORE_DEVICEID_DATETIME_IN_EMPLOYEESBIO_VALUE"));
            EsslApplicationConfiguration.SetStoreDeviceLogsInSingleTableValue(this.getServletContext().getInitParameter("STORE_DEVICELOGS_IN_SINGLE_TABLE_VALUE"));
            EsslApplicationConfiguration.SetStoreDeviceLogsInSingleTableOnlyValue(this.getServletContext().getInitParameter("STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_VALUE"));
            EsslApplicationConfiguration.SetAutoLoginEnabledValue(this.getServletContext().getInitParameter("AUTO_LOGIN_ENABLED"));
            EsslApplicationConfiguration.SetAutoCommandEnabledValue(this.getServletContext().getInitParameter("AUTO_COMMAND_ENABLED"));
            EsslApplicationConfiguration.SetAutoCommandSleepTimeValue(this.getServletContext().getInitParameter("AUTO_COMMAND_SLEEP_TIME"));
            EsslApplicationConfiguration.SetAutoCommandCountValue(this.getServletContext().getInitParameter("AUTO_COMMAND_COUNT"));
            EsslApplicationConfiguration.SetPushToClientTableValue(this.getServletContext().getInitParameter("PUSH_TO_CLIENT_TABLE"));
            EsslApplicationConfiguration.SetClientId(this.getServletContext().getInitParameter("CLIENT_ID"));
            
            // Set only after all values are copied, so a repeated call in the same cycle does
            // nothing.
            m_bIsConfigDone=true;
        }
    }
    
    private void SetDBConfigInfo(Properties oDBProperties)
    {
        int nDbConnectionType = EsslDataFormat.GetInteger(oDBProperties.getProperty("DB_CONNECT"));
        if(nDbConnectionType==1)
        {
            // The type is stored back as text, so 1 becomes "1".
            EsslDbConfiguration.SetDBConnect(nDbConnectionType+"");//MSSQL
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_MSSQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_MSSQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_MSSQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_MSSQL"));
        }
        else if(nDbConnectionType==2)
        {
            EsslDbConfiguration.SetDBConnect(nDbConnectionType+"");//Mysql
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_MYSQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_MYSQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_MYSQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_MYSQL"));            
        }
        else if(nDbConnectionType==3)
        {
            EsslDbConfiguration.SetDBConnect(nDbConnectionType+"");//Oracle
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_ORASQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_ORASQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_ORASQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_ORASQL"));            
        }
        else if(nDbConnectionType==5)
        {
            EsslDbConfiguration.SetDBConnect(nDbConnectionType+"");//PostgreSQL
            EsslDbConfiguration.SetDBDriver(oDBProperties.getProperty("DB_DRIVER_POSTGRESQL"));
            EsslDbConfiguration.SetDBUrl(oDBProperties.getProperty("DB_URL_POSTGRESQL"));
            EsslDbConfiguration.SetDBUserName(oDBProperties.getProperty("DB_USERNAME_POSTGRESQL"));
            EsslDbConfiguration.SetDBPassword(oDBProperties.getProperty("DB_PASSWORD_POSTGRESQL"));   
        }
        
    }
    
    private void SetBoneCPConfigInfo()
    {
        BoneCPConfiguration.SetBoneCP_PartionCount(this.getServletContext().getInitParameter("BONECP_PARTIONCOUNT"));
        BoneCPConfiguration.SetBoneCP_MinConnPerPartionCount(this.getServletContext().getInitParameter("BONECP_MINCONNPERPARTIONCOUNT"));
        BoneCPConfiguration.SetBoneCP_MaxConnPerPartionCount(this.getServletContext().getInitParameter("BONECP_MAXCONNPERPARTIONCOUNT"));
    }
    
    private void SetHikariCPConfigInfo()
    {
        HikariCPConfiguration.SetHikariCP_MaxPoolSize(this.getServletContext().getInitParameter("HIKARICP_MAXPOOLSIZE"));
        HikariCPConfiguration.SetHikariCP_ConnectionTimeout(this.getServletContext().getInitParameter("HIKARICP_CONNECTIONTIMEOUT"));
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        ProcessRequest(request, response, this.getServletContext());
    }
    
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        ProcessRequest(request, response, this.getServletContext());
    }
    
    private void ProcessRequest(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext)
            throws IOException 
    {
       String strRequestURI="";

       if(request!=null)
       {
           // The URI is trimmed; a null request leaves it empty, and then none of the routes below
           // match.
           strRequestURI=request.getRequestURI().trim();   
       }
       
       // No pool yet when the database config file could not be read; checked under the lock of
       // InitializeDBProperty, so a pool that another request is making is not taken for a lost one
       synchronized(this)
       {
           if(this.GetDBConnection()==null || !this.GetDBConnection().IsValidConnection())
           {
               // Clearing the flag makes the step below rebuild the pool on this same request.
               m_bIsDBConfigDone=false;
           }
       }
       
       // Checked before the database state, so the configuration page works even when no pool
       // exists.
       if(strRequestURI!=null && !strRequestURI.equals("")&&request.getParameter("DBConfig")!=null && request.getParameter("EPS")!=null)
       {
           this.ProcessDatabaseConfiguration(request, response, oServletContext);
           // Answered; the request also carries EPS, and the next request sets up the database
           return;
       }
       
       if(!m_bIsDBConfigDone)
       {
            // Called on each request while setup is not done. The method is synchronized, so
            // concurrent requests wait here for one setup attempt.
            this.InitializeDBProperty();
       }
       
       if(m_bIsDBConfigDone)
       {
            // SN is tested before EPS, so a request that carries both is treated as a device
            // request.
            if(strRequestURI!=null && !strRequestURI.equals("")&&request.getParameter("SN")!=null)
            {
                this.ProcessDeviceRequest(request, response, oServletContext);
            }
            else if(strRequestURI!=null && !strRequestURI.equals("") && request.getParameter("EPS")!=null)
            {
                this.ProcessWebSiteRequest(request, response, oServletContext);
            }
            else if(strRequestURI!=null && !strRequestURI.equals("") && strRequestURI.contains(".html"))
            {
                response.sendRedirect(strRequestURI);
            }

       }
       else
       {
            // While setup is not done, device, web and .html requests are all sent to the
            // configuration page.
            if(strRequestURI!=null && !strRequestURI.equals("")&&request.getParameter("SN")!=null)
            {
                response.sendRedirect("databaseconfig.jsp");
            }
            else if(strRequestURI!=null && !strRequestURI.equals("") && request.getParameter("EPS")!=null)
            {
                response.sendRedirect("databaseconfig.jsp");
            }   
            else if(strRequestURI!=null && !strRequestURI.equals("") && strRequestURI.contains(".html"))
            {
                response.sendRedirect("databaseconfig.jsp");
            }
       }
    }
    
    //Device Database Configuration
    private void ProcessDatabaseConfiguration(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException 
    {
        response.setContentType("text/plain");
        // Allows any origin, so the configuration page can post from another host.
        response.setHeader("Access-Control-Allow-Origin", "*");

        try 
        {
            PrintWriter out = response.getWriter();
            // Reads the whole request body as one string before it is parsed.
            String strData=FileUtility.CopyFromInputStream(request.getInputStream());
            
            if(strData!=null && !strData.trim().equals(""))
            {                   
                JSONObject oJSONObject=new JSONObject(strData);
                JSONArray oUserInfo=oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CUserInfo);
                
                JSONArray oProcessInfo=oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBInfo);
                
                JSONArray oProcessData=oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBData);

                if(oUserInfo!=null && oUserInfo.length()==1 && oProcessInfo!=null && oProcessInfo.length()==1)
                {
                    String strInfo=oUserInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                    
                    if(strInfo!=null && !strInfo.trim().equals(""))
                    {
                        // String.split takes DATA_SEPERATOR as a regular expression. If it gives
                        // fewer fields than the user id index needs, the array access throws and
                        // the catch redirects.
                        String[] arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                        String strUserId=arrProcessData[EsslBusinessLogic.CUserInfo_UserId];
                        int nUserId=EsslDataFormat.GetInteger(strUserId);
                        
                        
                        strInfo=oProcessInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                        
                        if(strInfo!=null && !strInfo.trim().equals(""))
                        {
                            arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                            // The process info string is split the same way, and the menu and
                            // process ids are read from their fixed positions.
                            String strMenuId=arrProcessData[EsslBusinessLogic.CProcessInfo_MenuId];
                            String strProcessId=arrProcessData[EsslBusinessLogic.CProcessInfo_ProcessId];
                            double dMenuId=EsslDataFormat.GetDouble(strMenuId);
                            double dProcessId=EsslDataFormat.GetDouble(strProcessId);
                            
                            // An unknown menu id gives an empty class name, and then nothing is
                            // written except the final flush.
                            String strLogicClass=this.GetMenuLogicClass(nUserId, dMenuId);
                            
                            if(strLogicClass!=null && !strLogicClass.equals(""))
                            {
                                File classesDir = new File("/classes/");
                                ClassLoader oClassLoader = this.getClass().getClassLoader();
                                // The loader looks in /classes/ and delegates to the servlet's own
                                // class loader first. So a class already on the application class
                                // path is loaded from there.
                                URLClassLoader oUrlClassLoader = new URLClassLoader(new URL[] { classesDir.toURI().toURL() }, oClassLoader);                     
                                
                                // Loads the class named in the menu table and creates it with its
                                // no-argument constructor. A class that is not an EPushServerBL
                                // causes a ClassCastException, which the catch handles.
                                Class oClass = oUrlClassLoader.loadClass(strLogicClass);
                                EPushServerBL oLogic=(EPushServerBL)oClass.newInstance();
                                
                                // All inputs are set before ProcessRequest runs, because the
                                // business object reads them during processing.
                                oLogic.SetDBConnection(this.GetDBConnection());
                                oLogic.SetSessionUserInfo(this.GetSessionUserInfo(request));
                                oLogic.SetRequestJSONObject(oJSONObject);
                                oLogic.SetCUserInfo(oUserInfo);
                                oLogic.SetCProcessInfo(oProcessInfo);
                                oLogic.SetCProcessData(oProcessData);
                                       
                                response.setContentType("text/plain");
                                response.setStatus(HttpServletResponse.SC_OK);
                                
                                // The ids are compared as exact doubles; the menu table uses whole
                                // numbers such as 10.0.
                                if(dMenuId==ModuleDBIds.MI_ADMINUI)
                                {
                                    oLogic.ProcessRequest();

                                    // The cast works only because the admin menu row names AdminBL
                                    // as its class.
                                    AdminBL oAdminBL=(AdminBL)oLogic;
                                    String strPassword = oAdminBL.GetConfigPassword();
                                    // The submitted password is hashed with ToMd5 and compared,
                                    // ignoring case, with the DB_CONFIG_PASSWORD init parameter,
                                    // so that parameter holds the hashed form.
                                    strPassword=EsslDataSecurity.ToMd5(strPassword);

                                    String strResponse="";
                                    if(strPassword.equalsIgnoreCase(this.getServletContext().getInitParameter("DB_CONFIG_PASSWORD")))
                                    {
                                        if(oAdminBL.GetValidDBConfig())
                                        {
                                            // AdminBL supplies the properties it checked. They are
                                            // written to the same DB_CONFIG_FILE path that
                                            // IsValidDBConnection reads.
                                            Properties oDBProperties = oAdminBL.GetDBProperties();
                                            String strPath=this.getServletContext().getInitParameter("DB_CONFIG_FILE");

                                            try
                                            {
                                                // Overwrites the properties file, with an empty
                                                // header comment.
                                                oDBProperties.store(new FileOutputStream(this.getServletContext().getRealPath(strPath)), "");
                                                // Clearing the flag makes the next request close the
                                                // old pool and build one from the file just written.
                                                m_bIsDBConfigDone=false;  

                                                out.print("DBCONFIGSUCCESS");
                                                out.flush();
                                            }
                                            catch(Exception oException)
                                            {
                                                // When the store fails, the error is only logged and
                                                // the body stays empty.
                                                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDatabaseConfiguration>>Exception>>", oException);
                                            }
                                        }
                                        else
                                        {
                                            // Error code 10002 is returned when AdminBL reports
                                            // the submitted database settings as not valid.
                                            oAdminBL.SetSErrorMessage(10002);    
                                            
                                            // The process data and error message strings are
                                            // wrapped in braces, with a comma between them, to
                                            // form the body.
                                            strResponse="{"+oAdminBL.GetSProcessData()+","+oAdminBL.GetSErrorMessage()+"}";                                  
                                            response.setContentLength(strResponse.length());

                                            out.print(strResponse);
                                            out.flush();
                                        }
                                    }
                                    else
                                    {
                                        // Error code 10001 is returned when the hashed password
                                        // does not match.
                                        oAdminBL.SetSErrorMessage(10001);

                                        strResponse="{"+oAdminBL.GetSProcessData()+","+oAdminBL.GetSErrorMessage()+"}";
                                        response.setContentLength(strResponse.length());

                                        out.print(strResponse);
                                        out.flush();
                                    }
                                }
                                else
                                {
                                    // Menus other than admin are not allowed on this route and get
                                    // LOGOUT.
                                    out.print("LOGOUT");
                                }
                            }
                            
                        }
                    }
                }
                
                out.flush();
            }
            else
            {
                // An empty or blank body gets LOGOUT.
                out.print("LOGOUT");
            }
            
            out.close();
       } 
        catch (Exception oException) 
        {
            // Any exception, from bad JSON to a failed class load, redirects to the root path and
            // is logged.
            response.sendRedirect("/");
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDatabaseConfiguration>>Exception>>", oException);
        }
    }
    
    //Device Requests
    private void ProcessDeviceRequest(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException 
    {
        String strDeviceSerialNumber=request.getParameter("SN");

        if(this.AddDevice(strDeviceSerialNumber))
        {
            // A new pool is made for each device request, and shutdown stops it taking more tasks
            // once this single task is submitted.
            ExecutorService oMainExecutorService = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessDeviceMessage(this.GetDBConnection(), request, response, oServletContext, this.GetDeviceList(), this.GetDeviceCommandsList());
            Future<String> oFuture = oMainExecutorService.submit(oCallable);

            try
            {
                oMainExecutorService.shutdown(); 

                // The message uses the request and the response, so it must end before they are given back
                oMainExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            }
            catch (Exception oException) 
            {
               EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceRequest>>Exception>>"+oException.toString());
            }
            finally
            {
                if(oFuture!=null)
                    oFuture=null;

                if(oCallable!=null)
                    oCallable=null;
            }
        }
    }
    
    //Web Site Requests
    private void ProcessWebSiteRequest(HttpServletRequest request, HttpServletResponse response, ServletContext oServletContext) throws IOException 
    {
        String paramValue = request.getParameter("EPS");

        response.setContentType("text/plain");
        response.setHeader("Access-Control-Allow-Origin", "*");

        try 
        {
            PrintWriter out = response.getWriter();
            String strData=FileUtility.CopyFromInputStream(request.getInputStream());
            
            if(strData!=null && !strData.trim().equals(""))
            {                   
                JSONObject oJSONObject=new JSONObject(strData);
                
                JSONArray oUserInfo=oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CUserInfo);
                
                JSONArray oProcessInfo=oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBInfo);
                
                JSONArray oProcessData=oJSONObject.getJSONArray(EsslBusinessLogic.XMLTAG_CProcessDBData);

                if(oUserInfo!=null && oUserInfo.length()==1 && oProcessInfo!=null && oProcessInfo.length()==1)
                {
                    String strInfo=oUserInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                    
                    if(strInfo!=null && !strInfo.trim().equals(""))
                    {
                        String[] arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                        String strUserId=arrProcessData[EsslBusinessLogic.CUserInfo_UserId];
                        
                        SessionUserInfo userInfo = GetSessionUserInfo(request);
                        // -1 means no user is logged in; the value comes from the session, not
                        // from the user id sent in the body.
                        int nUserId=-1;
                        if(userInfo!=null)
                            nUserId=userInfo.GetUserId();
                        
                        
                        strInfo=oProcessInfo.getJSONObject(0).get(EsslConstants.DATA).toString();
                        
                        if(strInfo!=null && !strInfo.trim().equals(""))
                        {
                            arrProcessData = strInfo.split(EsslConstants.DATA_SEPERATOR);
                            String strMenuId=arrProcessData[EsslBusinessLogic.CProcessInfo_MenuId];
                            String strProcessId=arrProcessData[EsslBusinessLogic.CProcessInfo_ProcessId];
                            double dMenuId=EsslDataFormat.GetDouble(strMenuId);
                            double dProcessId=EsslDataFormat.GetDouble(strProcessId);

                            if(dMenuId==ModuleDBIds.MI_LOGINUI)
                            {
                                // Every login request first ends the current session. The
                                // getSession call on the next use then starts a new one with no
                                // user stored.
                                this.RemoveSession(request);
                            }
                            
                            String strLogicClass=this.GetMenuLogicClass(nUserId, dMenuId);
                            
                            if(strLogicClass!=null && !strLogicClass.equals(""))
                            {
                                File classesDir = new File("/classes/");
                                ClassLoader oClassLoader = this.getClass().getClassLoader();
                                URLClassLoader oUrlClassLoader = new URLClassLoader(new URL[] { classesDir.toURI().toURL() }, oClassLoader);                     
                                
                                Class oClass = oUrlClassLoader.loadClass(strLogicClass);
                                EPushServerBL oLogic=(EPushServerBL)oClass.newInstance();

                                oLogic.SetSessionUserInfo(this.GetSessionUserInfo(request));
                                oLogic.SetDBConnection(this.GetDBConnection());
                                oLogic.SetRequestJSONObject(oJSONObject);
                                oLogic.SetCUserInfo(oUserInfo);
                                oLogic.SetCProcessInfo(oProcessInfo);
                                oLogic.SetCProcessData(oProcessData);
                                
                                if(dMenuId==ModuleDBIds.MI_LOGINUI)
                                {
                                    // Login is processed without any session check, since no
                                    // session user exists yet.
                                    oLogic.ProcessRequest();
                                    LoginBL oLoginBL=(LoginBL)oLogic;
                                    
                                    if(oLoginBL.IsLoginSuccess())
                                    {
                                        // On success the session is ended again and the user is
                                        // stored in a new one, so the logged-in user gets a new
                                        // session id.
                                        RemoveSession(request);
                                        AddSession(request,oLoginBL.GetSessionUserInfo());
                                    }
                                    
                                    response.setContentType("text/plain");
                                    response.setStatus(HttpServletResponse.SC_OK);

                                    // The body is the process data and the error message joined
                                    // inside braces, whether or not the login succeeded.
                                    String strResponse="{"+oLogic.GetSProcessData()+","+oLogic.GetSErrorMessage()+"}";
                                    response.setContentLength(strResponse.length());

                                    out.print(strResponse);
                                    out.flush();
                                }
                                else if(dMenuId==ModuleDBIds.MI_DASHBOARDUI && dProcessId==ModuleDBProcessIds.MFI_DASHBOARDUI_Logout)
                                {
                                    // Logout only ends the session. The body stays empty, because
                                    // the flush and close below write nothing.
                                    RemoveSession(request);
                                }    
                                else if(IsSessionPresent(request))
                                {
                                    // Runs only when a SessionUserInfo attribute exists. Without
                                    // one the call gets LOGOUT and the logic object does not run.
                                    oLogic.ProcessRequest();

                                    response.setContentType("text/plain");
                                    response.setStatus(HttpServletResponse.SC_OK);
                                    
                                    if(dMenuId==ModuleDBIds.MI_DASHBOARDUI && dProcessId==ModuleDBProcessIds.MFI_DASHBOARDUI_Change_Password)
                                    {
                                        DashBoardBL oDashBoardBL=(DashBoardBL)oLogic;
                                        // After a successful password change the session is ended,
                                        // so the user must log in again. The result is still
                                        // written below.
                                        if(oDashBoardBL.ChangePasswordSuccess())
                                        {
                                            RemoveSession(request);
                                        }
                                    }

                                    String strResponse="{"+oLogic.GetSProcessData()+","+oLogic.GetSErrorMessage()+"}";
                                    response.setContentLength(strResponse.length());

                                    out.print(strResponse);
                                    out.flush();
                                }
                                else
                                {
                                   out.print("LOGOUT"); 
                                }
                            }
                            
                        }
                    }
                }
                
                out.flush();
            }
            else
            {
                out.print("LOGOUT"); 
            }
            
            out.close();
       } 
        catch (Exception oException) 
        {
            response.sendRedirect("/");
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessWebSiteRequest>>Exception>>", oException);
        }
    }
    
    private String GetMenuLogicClass(int nUserId, double dMenuId)
    {
        String strLogicClass="";
        
        List<DS_MenuInfo> oList=this.GetMenuList();
        
        for(int nIndex=0; nIndex<oList.size();nIndex++)
        {
            DS_MenuInfo oMenu=oList.get(nIndex);
            
            if(oMenu!=null)
            {
                if(oMenu.GetMenuId()==dMenuId)
                {
                    strLogicClass=oMenu.GetMenuClass();
                    break;
                }
            }
        }
        
        return strLogicClass;        
    }
    
    private List<DS_MenuInfo> GetMenuList()
    {
                
        List<DS_MenuInfo> oList=new ArrayList<DS_MenuInfo>();  
        
        oList.add(new DS_MenuInfo(1.0, "Main", 10.0, "Admin", "Essl.Logics.Main.Admin.AdminBL", false));  
        oList.add(new DS_MenuInfo(1.0, "Main", 11.0, "Login", "Essl.Logics.Main.Login.LoginBL", false));  
        oList.add(new DS_MenuInfo(1.0, "Main", 12.0, "Dashboard", "Essl.Logics.Main.Dashboard.DashBoardBL", false));
        
        oList.add(new DS_MenuInfo(1.0, "Main", 99.0, "User Info", "Essl.Logics.Admin.UserInfo.UserInfoBL", true));
        oList.add(new DS_MenuInfo(2.0, "Master", 101.0, "Employee Info", "Essl.Logics.Master.EmployeeInfo.EmployeeInfoBL", true));
        oList.add(new DS_MenuInfo(2.0, "Master", 102.0, "Upload Employee Info", "Essl.Logics.Master.UploadEmployeeInfo.UploadEmployeeInfoBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 301.0, "Device Info", "Essl.Logics.DeviceManagement.DeviceInfo.DeviceInfoBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 302.0, "Device Logs", "Essl.Logics.DeviceManagement.DeviceLogs.DeviceLogsBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 303.0, "Device Commands", "Essl.Logics.DeviceManagement.DeviceCommands.DeviceCommandsBL", true));
        
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 304.0, "Device Operation Logs", "Essl.Logics.DeviceManagement.DeviceOPLogs.DeviceOPLogsBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 305.0, "Device Employees", "Essl.Logics.DeviceManagement.DeviceEmployees.DeviceEmployeesBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 306.0, "Device Employees Privilege", "Essl.Logics.DeviceManagement.DeviceEmployeePrivilege.DeviceEmployeePrivilegeBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 307.0, "Device Employees Privilege", "Essl.Logics.DeviceManagement.RemoteEmployeeEnrollment.RemoteEmployeeEnrollmentBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 308.0, "Device Logs Blacklist", "Essl.Logics.DeviceManagement.DeviceLogsBL.DeviceLogsBLBL", true));

        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 351.0, "Upload Employees", "Essl.Logics.DeviceManagement.UploadEmployees.UploadEmployeesBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 352.0, "Delete Employees", "Essl.Logics.DeviceManagement.DeleteEmployees.DeleteEmployeesBL", true));
        oList.add(new DS_MenuInfo(3.0, "DeviceManagement", 353.0, "Upload Employees Attendance", "Essl.Logics.DeviceManagement.UploadEmployeesAttendance.UploadEmployeesAttendanceBL", true));
        
                
        return oList;
    }
    
    private void ProcessDeviceFiles()
    {
        int nStoreLogs=EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreProcessedStampLogs());
        int nStoreLogType=EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetStoreProcessedStampLogsType());
        

        this.ProcessDeviceLogs(nStoreLogs, nStoreLogType);
        
        // The filter is the configured file type with an underscore added; for example, type ATT
        // becomes ATT_. The count sets how many files the worker takes per pass.
        this.ProcessDeviceFiles(nStoreLogs, nStoreLogType, EsslApplicationConfiguration.GetFileType01()+"_", EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetFileType01_Count()), EPushServerConstants.CON_FILE_ENCODING_UTF8);
                
        this.ProcessDeviceFiles(nStoreLogs, nStoreLogType, EsslApplicationConfiguration.GetFileType02()+"_", EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetFileType02_Count()), EPushServerConstants.CON_FILE_ENCODING_UTF8);
        
        // The third file type is read with the ISO 8859-1 constant; the first two use UTF-8.
        this.ProcessDeviceFiles(nStoreLogs, nStoreLogType, EsslApplicationConfiguration.GetFileType03()+"_", EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetFileType03_Count()), EPushServerConstants.CON_FILE_ENCODING_ISO88591);
        
        this.ProcessDeviceInfo();   
        
        this.ProcessDevicePassword();
        this.ProcessCommands();
    }
    
    private void ProcessCommands()
    {     
        if(EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetAutoCommandEnabledValue())==EsslApplicationConfiguration.AUTO_COMMAND_ENABLED_YES)
        {
            ExecutorService executorService_Main = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessCommands(this.GetDBConnection(), EsslDataFormat.GetLong(EsslApplicationConfiguration.GetAutoCommandSleepTimeValue()));
            Future<String> oFuture = executorService_Main.submit(oCallable);

            try
            {
                this.m_bProcessDeviceFiles=true;
                // shutdown lets the submitted task run to its end but accepts no new tasks, so the
                // pool's thread ends when the task returns.
                executorService_Main.shutdown();
            }   
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessCommands>>Exception>>"+oException.toString());
            }
            finally
            {
                if(oFuture!=null)
                    oFuture=null;

                if(oCallable!=null)
                    oCallable=null;
            }
        }              
    }
    
    private void ProcessDeviceFiles(int nStoreLogs, int nStoreLogType, String strFileNameFilter, int nFileCountForProcess, String strCharset)
    {
        ExecutorService executorService_Main = Executors.newCachedThreadPool();
       
        Callable<String> oCallable = new ProcessDeviceFiles(this.GetDBConnection(), nStoreLogs, nStoreLogType, this.GetDeviceList(), this.getServletContext(), strFileNameFilter, nFileCountForProcess, strCharset, EsslDataFormat.GetLong(EsslApplicationConfiguration.GetProcessLogSleepTime()));
        Future<String> oFuture = executorService_Main.submit(oCallable);

        try
        {
            this.m_bProcessDeviceFiles=true;
            executorService_Main.shutdown();
        }   
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceFiles>>["+strFileNameFilter+"]"+"Exception>>"+oException.toString());
        }
        finally
        {
            if(oFuture!=null)
                oFuture=null;

            if(oCallable!=null)
                oCallable=null;
        }        
    }
    
    private void ProcessDeviceLogs(int nStoreLogs, int nStoreLogType)
    {
        ExecutorService executorService_Main = Executors.newCachedThreadPool();
        // Besides the shared objects, the log worker gets its own thread pool size, the number of
        // records per pass and the sleep time, all read from configuration.
        Callable<String> oCallable = new ProcessDeviceLogs(this.GetDBConnection(), this.getServletContext(), nStoreLogs, nStoreLogType, this.GetDeviceList(), EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetProcessLogThreadPool()), EsslDataFormat.GetInteger(EsslApplicationConfiguration.GetProcessLogRecordsForProcessing()), EsslDataFormat.GetLong(EsslApplicationConfiguration.GetProcessLogSleepTime()));
        Future<String> oFuture = executorService_Main.submit(oCallable);

        try
        {
            executorService_Main.shutdown();
        }   
        catch(Exception oException)
        {
            EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceLogs>>Exception>>", oException);
        }
        finally
        {
            if(oFuture!=null)
                oFuture=null;

            if(oCallable!=null)
                oCallable=null;
        }        
    }
    
    private boolean IsDevicePresent(String strDeviceSerialNumber)
    { 
        return this.GetDeviceList().contains(new Device(strDeviceSerialNumber));        
    }
    
    private boolean SetAllDeviceInfo()
    {
        ServiceManagement oServiceManagement=new ServiceManagement(this.GetDBConnection());
        EsslErrorObj oError=new EsslErrorObj();

        boolean bValid=false;
        
        if(oServiceManagement.IsValidConnection())
        {
            bValid = oServiceManagement.SetAllDeviceInfo(this.GetDeviceList(), oError);
        }
        
        return true;
    }

    private synchronized boolean AddDevice(String strDeviceSerialNumber)
    {
        {
            Device oDevice_FromList=this.GetDeviceFromList(strDeviceSerialNumber);
            
            ServiceManagement oServiceManagement=new ServiceManagement(this.GetDBConnection());
            EsslErrorObj oError=new EsslErrorObj();
    
            Device oDevice=null;
    
            if(oServiceManagement.IsValidConnection())
            {
                oDevice=oServiceManagement.GetDeviceInfoBySerialNumber(strDeviceSerialNumber,oError);
            }
    
            if(oDevice==null)
            {
                return false;
            }
            
            if(oDevice_FromList==null)
            {
                this.RemoveDevice(strDeviceSerialNumber);
                this.GetDeviceList().add(oDevice);  
            }
            else if(oDevice_FromList!=null && oDevice_FromList.GetDeviceId()!=oDevice.GetDeviceId())
            {
                this.RemoveDevice(strDeviceSerialNumber);
                this.GetDeviceList().add(oDevice);  
            }
            else
            {
                this.RemoveDevice(strDeviceSerialNumber);
                this.GetDeviceList().add(oDevice);  
            }
        }
        
        return true;
    }

    private boolean RemoveDevice(String strDeviceSerialNumber)
    {
        boolean bValid=false;
        Queue<Device> oDeviceLinkedList=this.GetDeviceList();

        for (Iterator<Device> iterator = oDeviceLinkedList.iterator(); iterator.hasNext();) 
        {
            Device oDevice =  iterator.next();

            if(oDevice!=null) 
            {

                if(oDevice.GetSerialNumber().equalsIgnoreCase(strDeviceSerialNumber)) 
                { 
                    oDeviceLinkedList.remove(oDevice); 
                    bValid=true;
                    break; 
                }

            }
        }

        this.SetDeviceList(oDeviceLinkedList); 
        
        return bValid;
    }
    
    private Device GetDeviceFromList(String strDeviceSerialNumber)
    {
        Device device = null;
        Queue<Device> oDeviceLinkedList=this.GetDeviceList();
        Device oDevice;
        
        for (Iterator<Device> iterator = oDeviceLinkedList.iterator(); iterator.hasNext();) 
        {
            oDevice = iterator.next();
            
            if(oDevice!=null) 
            {
                if(oDevice.GetSerialNumber().equalsIgnoreCase(strDeviceSerialNumber)) 
                { 
                    device=oDevice;
                    break; 
                }
            }
        }
        
        return device;
    }
      
    private Queue<Device> GetDeviceList()
    {
        return this.m_oDeviceLinkedList;
    }
    
    private void SetDeviceList(Queue<Device> oDeviceLinkedList)
    {
        this.m_oDeviceLinkedList=oDeviceLinkedList;
    }
    
    private Queue<DeviceCommand> GetDeviceCommandsList()
    {
        return m_oDeviceCommandLinkedList;
    }
    
    private void ProcessDeviceInfo()
    {
        if(!m_bProcessDeviceInfo)
        {
            ExecutorService executorService_Main = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessDeviceInfo(this.GetDBConnection(), this.GetDeviceList(), EsslDataFormat.GetLong(EsslApplicationConfiguration.GetProcessDeviceInfoSleepTime()));
            Future<String> oFuture = executorService_Main.submit(oCallable);

            try
            {
                // The flag is set right after submitting, so a later setup skips this block even
                // while the first worker is running.
                m_bProcessDeviceInfo=true;
                executorService_Main.shutdown();
            }   
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDeviceInfo>>Exception>>", oException);
            }
            finally
            {
                if(oFuture!=null)
                    oFuture=null;

                if(oCallable!=null)
                    oCallable=null;
            }            
        }        
    }
    
    private void ProcessDevicePassword()
    {
        long nGPEnabled=EsslDataFormat.GetLong(EsslApplicationConfiguration.GetGPEnabled());

        if(nGPEnabled==EsslApplicationConfiguration.GP_ENABLED_YES)
        {
            ExecutorService executorService_Main = Executors.newCachedThreadPool();
            Callable<String> oCallable = new ProcessDevicePassword(this.GetDBConnection(), EsslDataFormat.GetLong(EsslApplicationConfiguration.GetGPTime()), EsslDataFormat.GetLong(EsslApplicationConfiguration.GetGPSleepTime()));
            Future<String> oFuture = executorService_Main.submit(oCallable);

            try
            {
                executorService_Main.shutdown();
            }   
            catch(Exception oException)
            {
                EsslLogger.WriteLog("Essl.EsslServlet>>ProcessDevicePassword>>Exception>>", oException);
            }
            finally
            {
                if(oFuture!=null)
                    oFuture=null;

                if(oCallable!=null)
                    oCallable=null;
            }            
        }        
    }
    
    private void ProcessDeviceCommandsInfo()
    {
        ServiceManagement oServiceManagement=new ServiceManagement(this.GetDBConnection());
        EsslErrorObj oError=new EsslErrorObj();
        ArrayList arrDeviceCommands=new ArrayList();

        if(oServiceManagement.IsValidConnection())
        {
            oServiceManagement.SetDeviceCommandsForAllDevices(arrDeviceCommands, oError);            
        }

        for (Iterator<DeviceCommand> iterator = arrDeviceCommands.iterator(); iterator.hasNext();) 
        {
            DeviceCommand oDeviceCommand =  iterator.next();

            if(oDeviceCommand.GetDeviceCommand().toUpperCase().contains("CHECK") && !this.m_oDeviceCommandLinkedList.contains(oDeviceCommand))
            {
                this.m_oDeviceCommandLinkedList.add(oDeviceCommand);
            }

        }  
    }

    //Security Management
    
    private HttpSession GetHttpSession(HttpServletRequest request)
    {
        return request.getSession();
    }
    
    private void RemoveSession(HttpServletRequest request)
    {
        HttpSession session = this.GetHttpSession(request);
        session.invalidate();
    }
    
    private void AddSession(HttpServletRequest request, Object oUserInfo)
    {
        HttpSession session =this.GetHttpSession(request);
        session.setAttribute("SessionUserInfo", oUserInfo);
    }
    
    
    private void RemoveSession(HttpServletRequest request, String strUserInfo)
    {
        HttpSession session = this.GetHttpSession(request);
        session.invalidate();
    }
    
    private void AddSession(HttpServletRequest request, String strUserInfo)
    {
        HttpSession session =this.GetHttpSession(request);
        session.setAttribute("UserInfo", strUserInfo);
    }
    
    private boolean IsSessionPresent(HttpServletRequest request, String strUserInfo)
    {
        boolean bValid=false;
        HttpSession session = this.GetHttpSession(request);

        if(session.getAttribute("UserInfo")!=null)
        {
            if(session.getAttribute("UserInfo").equals(strUserInfo))
            {
                bValid=true;
            }            
        }

        return bValid;
    }
    
    private boolean IsSessionPresent(HttpServletRequest request)
    {
        boolean bValid=false;
        HttpSession session = this.GetHttpSession(request);

        if(session.getAttribute("SessionUserInfo")!=null)
        {
            bValid=true;
        }

        return bValid;
    }
    
    private SessionUserInfo GetSessionUserInfo(HttpServletRequest request)
    {        
        SessionUserInfo UserInfo=null;
        HttpSession session = this.GetHttpSession(request);

        if(session.getAttribute("SessionUserInfo")!=null)
        {
            UserInfo=(SessionUserInfo)session.getAttribute("SessionUserInfo");
            
        }

        return UserInfo;
    }

    // Returns the current flag object; init(ServletConfig) and destroy replace it rather than
    // changing its value.
    public AtomicBoolean getRunServices() {
        return bRunServices;
    }

    public void setRunServices(AtomicBoolean bRunServices) {
        this.bRunServices = bRunServices;
    }
}
