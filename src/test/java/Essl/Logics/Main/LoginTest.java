/*
 * Checks that a screen call answers "LOGOUT" before any login and that the login module's init
 * call works without a session. It then checks that a wrong password gives 11002 and leaves no
 * session, and that the right password gives a session in which the dashboard shows admin.
 */
package Essl.Logics.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBIds;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W1 login, through the servlet as web.xml maps it.
 */
public class LoginTest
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

    @Test
    public void LoginSetsTheSessionAndAWrongPasswordDoesNot() throws Exception
    {
        assertEquals("LOGOUT", m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1"));

        // This call needs no session and returns the login screen's data.
        String strLanguages = m_oServer.Call(ModuleDBIds.MI_LOGINUI, ModuleDBProcessIds.MFI_LOGINUI_InitModule, "CLoginInfo", "");
        assertTrue(strLanguages, strLanguages.contains("SProcessDBData"));

        String strWrong = m_oServer.Login("admin", "wrong");
        assertTrue(strWrong, strWrong.contains("11002"));
        // A failed login must not open a session.
        assertEquals("LOGOUT", m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1"));

        String strLogin = m_oServer.Login("admin", "admin");
        assertTrue(strLogin, !strLogin.contains("11002"));
        String strDashboard = m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1");
        assertTrue(strDashboard, strDashboard.contains("admin"));
    }
}
