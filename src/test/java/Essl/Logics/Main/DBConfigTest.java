/*
 * Posts a raw JSON database-configuration body to the DBConfig endpoint and checks three cases: a
 * wrong configuration password gives 10001, the right password with an unreachable port gives
 * 10002, and both right give DBCONFIGSUCCESS. After the success it reads the settings file written
 * under WEB-INF and checks the JDBC URL in it.
 */
package Essl.Logics.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W0 database configuration, through the servlet as web.xml maps it. A right configuration
 * points the app at the database EPushServer, so this class has a server of its own.
 */
public class DBConfigTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        m_oServer = new TestServer(new HashMap<String, String>());
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    private static String DBConfig(String strPort, String strConfigPassword) throws Exception
    {
        // The config password is the last field; the port sits in the middle, after the host and
        // before the user root and two empty fields.
        String strBody = "{\"CUserInfo\":[{\"data\":\"48##IDS##en##IDS##0\"}],\"CProcessDBInfo\":[{\"data\":\"10##IDS##10002\"}],"
                + "\"CProcessDBData\":[{\"data\":[{\"CAdminDBConfig\":[{\"data\":\"2##IDS##127.0.0.1##IDS##" + strPort
                + "##IDS##root##IDS####IDS####IDS##" + strConfigPassword + "\"}]}]}]}";
        return m_oServer.Post("/EPushServer?DBConfig&EPS", strBody);
    }

    @Test
    public void DBConfigChecksThePasswordAndTheDatabaseAndWritesTheSettings() throws Exception
    {
        assertTrue(DBConfig("3306", "wrong").contains("10001"));
        // Port 1 on localhost has no database, so the password passes but the connection check
        // fails.
        assertTrue(DBConfig("1", "dbconfig").contains("10002"));

        assertTrue(DBConfig("3306", "dbconfig").startsWith("DBCONFIGSUCCESS"));
        // Properties files are ISO-8859-1, and when written they escape colons with backslashes,
        // as the expected URL shows.
        String strSettings = FileUtils.readFileToString(new File(m_oServer.GetWebAppDirectory(), "WEB-INF/DBConfig.properties"), StandardCharsets.ISO_8859_1);
        assertTrue(strSettings, strSettings.contains("DB_URL_MYSQL=jdbc\\:mysql\\://127.0.0.1\\:3306/EPushServer"));
    }
}
