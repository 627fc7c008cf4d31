package Essl;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import beltaBex.DbAccess.EsslDBConnection;

import Essl.Logics.ModuleDBIds;
import Essl.Logics.ModuleDBProcessIds;

/**
 * The real web app (a copy of src/main/webapp under target/, with its web.xml) in embedded Jetty,
 * against a fresh MariaDB database made from the shipped schema. Context parameters may be set
 * anew for one server; the requests go over HTTP as a terminal's or a browser's would.
 */
public class TestServer
{
    /**
     * -Dtest.database names another database, so that two checkouts can run their tests at once.
     */
    public static final String DATABASE = System.getProperty("test.database", "EPushServerTest");
    /**
     * This URL is used only by the test's own queries, as root with an empty password.
     */
    public static final String JDBC_URL = "jdbc:mysql://127.0.0.1:3306/" + DATABASE;

    private Server m_oServer = null;
    private String m_strBaseUrl = "";
    private File m_oWebAppDirectory = null;

    /**
     * Loads the schema into a new test database, copies the web app and starts it; each given
     * context parameter replaces the web.xml value of that name.
     */
    public TestServer(Map<String, String> oContextParameters) throws Exception
    {
        CreateDatabase();

        // Deleting the copy first keeps files from an earlier run out of this one.
        m_oWebAppDirectory = new File("target/test-webapp-" + DATABASE);
        FileUtils.deleteDirectory(m_oWebAppDirectory);
        FileUtils.copyDirectory(new File("src/main/webapp"), m_oWebAppDirectory);

        File oWebXml = new File(m_oWebAppDirectory, "WEB-INF/web.xml");
        String strWebXml = FileUtils.readFileToString(oWebXml, StandardCharsets.UTF_8);
        for (Map.Entry<String, String> oEntry : oContextParameters.entrySet())
        {
            // The key goes into a regex and the value into a replacement, so $ and \ in a value
            // are read as group references and escapes. A name absent from web.xml changes
            // nothing.
            strWebXml = strWebXml.replaceAll("(<param-name>" + oEntry.getKey() + "</param-name>\\s*<param-value>)[^<]*(</param-value>)", "$1" + oEntry.getValue() + "$2");
        }
        FileUtils.writeStringToFile(oWebXml, strWebXml, StandardCharsets.UTF_8);

        // With (?s), .* crosses lines, so the whole file collapses to the captured value. Without
        // a DB_CONFIG_FILE parameter nothing matches and the whole web.xml text comes back.
        String strConfigFile = strWebXml.replaceAll("(?s).*<param-name>DB_CONFIG_FILE</param-name>\\s*<param-value>([^<]*)</param-value>.*", "$1");
        File oConfigFile = new File(m_oWebAppDirectory, strConfigFile);
        // ISO-8859-1 maps each byte to one char and back, so bytes that are not UTF-8 survive the
        // rewrite unchanged.
        String strConfig = FileUtils.readFileToString(oConfigFile, StandardCharsets.ISO_8859_1);
        // Every "/EPushServer" in the file is replaced, which points the app at the test database.
        FileUtils.writeStringToFile(oConfigFile, strConfig.replace("/EPushServer", "/" + DATABASE), StandardCharsets.ISO_8859_1);

        m_oServer = new Server();
        ServerConnector oConnector = new ServerConnector(m_oServer);
        oConnector.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; it is read back after start.
        oConnector.setPort(0);
        m_oServer.addConnector(oConnector);

        WebAppContext oContext = new WebAppContext(m_oWebAppDirectory.getAbsolutePath(), "/");
        // Classes on the test's class path are loaded before those in the web app's WEB-INF.
        oContext.setParentLoaderPriority(true);
        m_oServer.setHandler(oContext);
        m_oServer.start();

        m_strBaseUrl = "http://127.0.0.1:" + oConnector.getLocalPort();
        // The cookie handler is JVM-wide, so HttpURLConnection keeps the session cookie from
        // Login. Each new server replaces it, dropping sessions held for earlier ones.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public void Stop() throws Exception
    {
        m_oServer.stop();
    }

    public File GetWebAppDirectory()
    {
        return m_oWebAppDirectory;
    }

    private static void CreateDatabase() throws Exception
    {
        String strSchema = new String(Files.readAllBytes(new File("src/main/sql/EPushServer.sql").toPath()), StandardCharsets.UTF_8);
        // Only the whole word is replaced, so longer identifiers that contain it are left as they
        // are.
        strSchema = strSchema.replaceAll("\\bEPushServer\\b", DATABASE);

        // allowMultiQueries lets the whole schema file run in one execute. The URL names no
        // database because it is dropped and made anew.
        try (Connection oConnection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?allowMultiQueries=true", "root", "");
                Statement oStatement = oConnection.createStatement())
        {
            // DATABASE is pasted into the SQL, so -Dtest.database must be a plain identifier.
            oStatement.execute("DROP DATABASE IF EXISTS " + DATABASE);
            oStatement.execute(strSchema);
        }
    }

    /**
     * A connection pool of the running app's database that is closed, so a worker given it finds
     * no valid connection and only sleeps.
     */
    public static EsslDBConnection ClosedConnection()
    {
        EsslDBConnection oConnection = new EsslDBConnection();
        oConnection.CloseConnectionPool();
        return oConnection;
    }

    /**
     * Runs the worker on an executor's thread, stops the executor as a shutdownNow does (which
     * interrupts the thread) and tells whether the worker then ended.
     */
    public static boolean StopsWhenInterrupted(Callable<?> oWorker) throws Exception
    {
        ExecutorService oExecutor = Executors.newSingleThreadExecutor();
        oExecutor.submit(oWorker);
        // If the worker has not started within 500 ms, shutdownNow drops it from the queue and the
        // result is true without it having run.
        Thread.sleep(500);
        oExecutor.shutdownNow();
        // False when the worker is still running after 5 seconds; its thread is then left alive.
        return oExecutor.awaitTermination(5, TimeUnit.SECONDS);
    }

    /**
     * The first column of the first row, as text; null when there is no row.
     */
    public static String QueryValue(String strSql, Object... arrValues) throws Exception
    {
        try (Connection oConnection = DriverManager.getConnection(JDBC_URL, "root", "");
                java.sql.PreparedStatement oStatement = oConnection.prepareStatement(strSql))
        {
            for (int nIndex = 0; nIndex < arrValues.length; nIndex++)
            {
                oStatement.setObject(nIndex + 1, arrValues[nIndex]);
            }
            try (ResultSet oResultSet = oStatement.executeQuery())
            {
                // A NULL in the first column also gives null.
                return oResultSet.next() ? oResultSet.getString(1) : null;
            }
        }
    }

    public static void Execute(String strSql, Object... arrValues) throws Exception
    {
        try (Connection oConnection = DriverManager.getConnection(JDBC_URL, "root", "");
                java.sql.PreparedStatement oStatement = oConnection.prepareStatement(strSql))
        {
            for (int nIndex = 0; nIndex < arrValues.length; nIndex++)
            {
                oStatement.setObject(nIndex + 1, arrValues[nIndex]);
            }
            oStatement.execute();
        }
    }

    /**
     * Polls the query until it gives the expected value or the seconds run out; returns its last
     * value.
     */
    public static String WaitForValue(String strExpected, int nSeconds, String strSql, Object... arrValues) throws Exception
    {
        String strValue = QueryValue(strSql, arrValues);
        // The query runs up to nSeconds * 4 more times, 250 ms apart; 5 seconds means at most 20
        // more queries. strExpected must not be null.
        for (int nIndex = 0; nIndex < nSeconds * 4 && !strExpected.equals(strValue); nIndex++)
        {
            Thread.sleep(250);
            strValue = QueryValue(strSql, arrValues);
        }
        return strValue;
    }

    /**
     * Posts a web API request ("?EPS") as the front end builds it: the user info, the menu and
     * process ids, and the rows ("##IDS##"-joined fields) under the tag that the BL class reads.
     */
    public String Call(double dMenuId, double dProcessId, String strTagName, String... arrRows) throws Exception
    {
        JSONArray oRows = new JSONArray();
        for (String strRow : arrRows)
        {
            oRows.put(new JSONObject().put("data", strRow));
        }
        // The ids are cast to long so that 102.0 is sent as "102".
        JSONObject oRequest = new JSONObject()
                .put("CUserInfo", new JSONArray().put(new JSONObject().put("data", "48##IDS##en##IDS##1")))
                .put("CProcessDBInfo", new JSONArray().put(new JSONObject().put("data", (long) dMenuId + "##IDS##" + (long) dProcessId)))
                .put("CProcessDBData", new JSONArray().put(new JSONObject().put("data", new JSONArray().put(new JSONObject().put(strTagName, oRows)))));
        return Post("/EPushServer?EPS", oRequest.toString());
    }

    /**
     * Logs in with the user that the schema seeds; the session cookie is kept for later calls.
     */
    public String Login(String strLoginName, String strPassword) throws Exception
    {
        return Call(ModuleDBIds.MI_LOGINUI, ModuleDBProcessIds.MFI_LOGINUI_Login, "CLoginInfo", "48##IDS##" + strLoginName + "##IDS##" + strPassword);
    }

    public String Get(String strPath) throws Exception
    {
        return Send("GET", strPath, null);
    }

    public String Post(String strPath, String strBody) throws Exception
    {
        return Send("POST", strPath, strBody.getBytes(StandardCharsets.UTF_8));
    }

    public String Send(String strMethod, String strPath, byte[] arrBody) throws Exception
    {
        HttpURLConnection oConnection = (HttpURLConnection) new URL(m_strBaseUrl + strPath).openConnection();
        oConnection.setRequestMethod(strMethod);
        // Redirects are returned, not followed, so tests can check where the app sends them.
        oConnection.setInstanceFollowRedirects(false);
        if (arrBody != null)
        {
            // The servlet reads the body itself: a form-encoded body would be taken as parameters.
            oConnection.setRequestProperty("Content-Type", "text/plain");
            oConnection.setDoOutput(true);
            try (OutputStream oOutput = oConnection.getOutputStream())
            {
                oOutput.write(arrBody);
            }
        }
        if (oConnection.getResponseCode() / 100 == 3)
        {
            return "REDIRECT " + oConnection.getHeaderField("Location");
        }
        // getInputStream throws on 4xx and 5xx, so the body is read from the error stream, which
        // is null when there is no body.
        InputStream oInput = oConnection.getResponseCode() < 400 ? oConnection.getInputStream() : oConnection.getErrorStream();
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        if (oInput != null)
        {
            byte[] arrBuffer = new byte[8192];
            for (int nRead; (nRead = oInput.read(arrBuffer)) > 0;)
            {
                oBuffer.write(arrBuffer, 0, nRead);
            }
            oInput.close();
        }
        return new String(oBuffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
