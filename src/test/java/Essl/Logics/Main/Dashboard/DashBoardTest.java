/*
 * Logs in and reads the dashboard user info, then registers a terminal and posts two attendance
 * rows for today so the statistics have data. It waits for today's month table, the two rows and
 * the new employee before reading the statistics. It then changes the password, which ends the
 * session, and checks that only the new password logs in. Last, it logs out and checks that the
 * next call answers "LOGOUT".
 */
package Essl.Logics.Main.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W2 Dashboard (menu 12): user info, statistics after D2 stored logs, change password, logout.
 */
public class DashBoardTest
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
    public void UserInfoStatisticsChangePasswordAndLogout() throws Exception
    {
        m_oServer.Login("admin", "admin");
        String strUser = m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1");
        assertTrue(strUser, strUser.contains("\"SUserInfo\" : [{\"data\" : \"1##IDS##admin##IDS##1##IDS##"));

        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", "1##IDS##0##IDS##Gate##IDS##G##IDS##DEV6D##IDS##10.0.0.5##IDS##Hall##IDS##330##IDS##30##IDS##in");
        Date oNow = new Date();
        String strToday = new SimpleDateFormat("yyyy-MM-dd").format(oNow);
        // The quoted parts are literal text and M gives the month without padding, so March 2024
        // gives DeviceLogs_3_2024.
        String strTable = new SimpleDateFormat("'DeviceLogs_'M'_'yyyy").format(oNow);
        // Both punches are dated today, so they land in today's month table.
        m_oServer.Post("/iclock/cdata?SN=DEV6D&table=ATTLOG&Stamp=1", "5\t" + strToday + " 08:00:00\t0\t1\t0\n5\t" + strToday + " 17:00:00\t0\t1\t0\n");
        // The table is created after the post returns, so the test waits for it, up to 60 here.
        TestServer.WaitForValue("1", 60, "Select Count(*) From information_schema.tables Where table_schema = Database() And table_name = ?", strTable);
        assertEquals("2", TestServer.WaitForValue("2", 30, "Select Count(*) From " + strTable));
        // Employee 5 is created from the logs; the statistics read before it exists would differ.
        TestServer.WaitForValue("1", 30, "Select Count(*) From Employees");

        String strStatistics = m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_Statistics_Info, "CDashboardInit", "1");
        // With this data the statistics row starts with 1, 1, 2, 2.
        assertTrue(strStatistics, strStatistics.contains("\"SStatisticsInfo\" : [{\"data\" : \"1##IDS##1##IDS##2##IDS##2##IDS##"));

        // The old password is checked first; a wrong one gives 12001 and changes nothing.
        String strWrong = m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_Change_Password, "CChangePassword", "1##IDS##wrong##IDS##secret");
        assertTrue(strWrong, strWrong.contains("12001"));
        String strChanged = m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_Change_Password, "CChangePassword", "1##IDS##admin##IDS##secret");
        assertTrue(strChanged, strChanged.contains("12002"));
        // A successful change ends the session, so the next screen call answers "LOGOUT".
        assertEquals("LOGOUT", m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1"));
        // The old password is now refused with 11002, the same code LoginTest gets for a wrong
        // password.
        assertTrue(m_oServer.Login("admin", "admin").contains("11002"));
        assertTrue(!m_oServer.Login("admin", "secret").contains("11002"));

        assertTrue(m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1").contains("SUserInfo"));
        m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_Logout, "CDashboardInit", "1");
        assertEquals("LOGOUT", m_oServer.Call(12, ModuleDBProcessIds.MFI_DASHBOARDUI_InitModule, "CDashboardInit", "1"));
    }
}
