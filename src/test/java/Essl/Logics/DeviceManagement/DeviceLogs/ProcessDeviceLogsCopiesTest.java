/*
 * Starts the server with both single-table options, processed stamp logs and the push to the
 * client table for the MWS client id, and registers device LC0001. One ATTLOG post must reach
 * MWSDeviceLogs, DeviceLogsInfo and DeviceLogs_Processed while DeviceLogs ends empty, and the logs
 * search of menu 302 must list it. A second post repeats that log with one new one, and
 * DeviceLogsInfo must end with two rows, not three.
 */
package Essl.Logics.DeviceManagement.DeviceLogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;
import Essl.Logics.DeviceManagement.ClientInfo.ClientInfoBL;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B1's copies of each saved log: DeviceLogsInfo (single table, which W6 then reads), the
 * processed copy in DeviceLogs_Processed and the MWS client table.
 */
public class ProcessDeviceLogsCopiesTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        // With both single-table options set, the saved log stays in DeviceLogsInfo and DeviceLogs
        // is expected to drain to zero.
        Map<String, String> mapParameters = new HashMap<String, String>();
        mapParameters.put("STORE_DEVICELOGS_IN_SINGLE_TABLE_VALUE", "1");
        mapParameters.put("STORE_DEVICELOGS_IN_SINGLE_TABLE_ONLY_VALUE", "1");
        mapParameters.put("STORE_PROCESSED_STAMP_LOGS", "1");
        mapParameters.put("STORE_PROCESSED_STAMP_LOGS_TYPE", "1");
        mapParameters.put("PUSH_TO_CLIENT_TABLE", "1");
        mapParameters.put("CLIENT_ID", String.valueOf(ClientInfoBL.ClientId_MWS));
        m_oServer = new TestServer(mapParameters);
        m_oServer.Login("admin", "admin");
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", "48##IDS##0##IDS##Gate##IDS##G##IDS##LC0001##IDS##10.0.0.1##IDS##Hall##IDS##0530##IDS##30##IDS##in");
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    @Test
    public void ASavedLogIsCopiedToTheSingleTheProcessedAndTheClientTable() throws Exception
    {
        assertEquals("OK", m_oServer.Post("/iclock/cdata?SN=LC0001&table=ATTLOG&Stamp=1", "21\t2026-03-04 09:15:00\t0\t0\t0\n").trim());

        // The client table is awaited first; DeviceLogs_Processed is then read without waiting, so
        // it must be written by the time DeviceLogsInfo holds the row.
        assertEquals("1", TestServer.WaitForValue("1", 20, "Select Count(*) From MWSDeviceLogs Where UserId = '21' And LogDate = '2026-03-04 09:15:00'"));
        assertEquals("1", TestServer.WaitForValue("1", 10, "Select Count(*) From DeviceLogsInfo Where UserId = '21' And LogDate = '2026-03-04 09:15:00'"));
        assertEquals("1", TestServer.QueryValue("Select Count(*) From DeviceLogs_Processed Where UserId = '21' And LogDate = '2026-03-04 09:15:00'"));
        assertEquals("0", TestServer.WaitForValue("0", 10, "Select Count(*) From DeviceLogs"));

        // The search names device 48 and a date range that holds the log's date; the row must come
        // back in its answer.
        String strLogs = m_oServer.Call(302, ModuleDBProcessIds.MFI_DEVICELOGSUI_Search, "CDeviceLogsSearch", "48##IDS##0##IDS##2026-03-01##IDS##2026-03-31##IDS##0##IDS##0##IDS##1900-01-01 00:00:00");
        assertTrue(strLogs, strLogs.contains("2026-03-04 09:15:00"));

        // The same log sent again is not copied to the single table a second time.
        assertEquals("OK", m_oServer.Post("/iclock/cdata?SN=LC0001&table=ATTLOG&Stamp=2", "21\t2026-03-04 09:15:00\t0\t0\t0\n22\t2026-03-04 09:16:00\t0\t0\t0\n").trim());
        // Two rows: the repeated log is not copied again, only the new one.
        assertEquals("2", TestServer.WaitForValue("2", 20, "Select Count(*) From DeviceLogsInfo"));
        assertEquals("0", TestServer.WaitForValue("0", 10, "Select Count(*) From DeviceLogs"));
        // Read again after DeviceLogs has drained, so a copy of the repeat written late would show
        // as three.
        assertEquals("2", TestServer.QueryValue("Select Count(*) From DeviceLogsInfo"));
    }
}
