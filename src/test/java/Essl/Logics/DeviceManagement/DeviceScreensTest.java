/*
 * Runs one test server that logs in as admin, registers two terminals, and posts terminal traffic
 * over HTTP: an operation log with a user and a fingerprint, attendance rows for each terminal,
 * and a photo upload. Setup waits until the database shows each upload as stored. Each test then
 * calls a screen through Call with "##IDS##"-joined fields, pulls rows out of the JSON answer with
 * Rows, and checks counts, contents and what a terminal receives from getrequest. All tests share
 * this server and its data, and several add to it (queued commands, a deleted command, March
 * logs). JUnit 4 does not fix the order of tests, so a new assertion must hold whichever tests ran
 * before it.
 */
package Essl.Logics.DeviceManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W6-W13 and W15 through the servlet, on logs, operation logs, users and a blacklist photo that
 * two terminals (SNA device 1, SNB device 2, added with W5) sent over HTTP.
 */
public class DeviceScreensTest
{
    /**
     * A separator followed by a fixed early timestamp, used as the last search field; because it
     * starts with the separator, callers append it straight after the previous field.
     */
    private static final String NO_LAST_DATE = "##IDS##1900-01-01 00:00:00";
    /**
     * Created once in Start and stopped in Stop, so all tests share one session and one database.
     */
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        m_oServer = new TestServer(new HashMap<String, String>());
        // Screen calls answer "LOGOUT" without a session (see LoginTest), so the login must come
        // before any Call.
        m_oServer.Login("admin", "admin");
        // SNA is inserted before SNB, and the tests use device ids 1 and 2 for SNA and SNB, so
        // these two inserts must stay in this order.
        m_oServer.Call(301, 301002, "CDeviceInfoInsert", "1##IDS##0##IDS##Gate A##IDS##GA##IDS##SNA##IDS##10.0.0.1##IDS##Hall##IDS##330##IDS##30##IDS##in");
        m_oServer.Call(301, 301002, "CDeviceInfoInsert", "1##IDS##0##IDS##Gate B##IDS##GB##IDS##SNB##IDS##10.0.0.2##IDS##Hall##IDS##330##IDS##30##IDS##out");
        // OPLOG type 9 is the "Delete User" entry W8 finds; the USER and FP lines create employee
        // 101 "Ann" with fingerprint 1, which W10, W11 and W13 use.
        assertEquals("OK", m_oServer.Post("/iclock/cdata?SN=SNA&table=OPERLOG&OpStamp=1", "OPLOG 9\t0\t2024-02-01 10:00:00\t0\t0\t0\t0\n"
                + "USER PIN=101\tName=Ann\tPri=0\tPasswd=\tCard=\tGrp=1\tTZ=0000000000000000\nFP PIN=101\tFID=1\tSize=8\tValid=1\tTMP=QUJDREVGR0g=\n").trim());
        // The fingerprint row appears only after the post returns, so setup waits for the count
        // instead of reading it once.
        assertEquals("1", TestServer.WaitForValue("1", 30, "Select count(*) From EmployeesBio"));
        // One January row (101) and one February row (102) go into separate month tables,
        // DeviceLogs_1_2024 and DeviceLogs_2_2024.
        m_oServer.Post("/iclock/cdata?SN=SNA&table=ATTLOG&Stamp=1", "101\t2024-01-31 09:00:00\t0\t1\t0\n102\t2024-02-01 09:00:00\t0\t1\t0\n");
        // This SNB row is the second February row, so DeviceLogs_2_2024 ends up with 2 rows: 102
        // from SNA and 103 from SNB.
        m_oServer.Post("/iclock/cdata?SN=SNB&table=ATTLOG&Stamp=1", "103\t2024-02-02 09:00:00\t1\t1\t0\n");
        // Header lines, then a NUL byte, then the image bytes; the PIN timestamp becomes the log
        // time 2024-02-03 09:00:00 that W12 checks.
        m_oServer.Post("/iclock/fdata?SN=SNA&PhotoStamp=1", "PIN=20240203090000.jpg\nSN=SNA\nsize=4\nCMD=uploadphoto\0JPEG");
        // Table names take the month without zero padding, e.g. January 2024 gives
        // DeviceLogs_1_2024.
        assertEquals("2", TestServer.WaitForValue("2", 30, "Select count(*) From information_schema.tables Where table_schema = database() And table_name In ('DeviceLogs_1_2024', 'DeviceLogs_2_2024')"));
        assertEquals("2", TestServer.WaitForValue("2", 30, "Select count(*) From DeviceLogs_2_2024"));
        assertEquals("1", TestServer.WaitForValue("1", 30, "Select count(*) From DeviceLogsInfoBL"));
        assertEquals("1", TestServer.WaitForValue("1", 30, "Select count(*) From DeviceOperationLogs"));
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    /**
     * The "data" rows under the tag of a SProcessDBData answer.
     */
    private static List<String> Rows(String strAnswer, String strTag)
    {
        List<String> oRows = new ArrayList<String>();
        // Only the first element of SProcessDBData is read, and its "data" entries may each carry
        // different tags.
        JSONArray oData = new JSONObject(strAnswer).getJSONArray("SProcessDBData").getJSONObject(0).getJSONArray("data");
        for (int nIndex = 0; nIndex < oData.length(); nIndex++)
        {
            // optJSONArray gives null for an entry without the tag, and the loop condition below
            // skips it, so a missing tag yields an empty list rather than an exception.
            JSONArray oList = oData.getJSONObject(nIndex).optJSONArray(strTag);
            for (int nRow = 0; oList != null && nRow < oList.length(); nRow++)
            {
                // Each row is the "data" string itself; getString throws if a row lacks it.
                oRows.add(oList.getJSONObject(nRow).getString("data"));
            }
        }
        return oRows;
    }

    private static String Id(String strSql) throws Exception
    {
        // Returns the single value of the query; the tests use it for ids and counts.
        return TestServer.QueryValue(strSql);
    }

    @Test
    public void DeviceLogsW6SearchWithinAndAcrossMonthsByDeviceAndAutoRefresh() throws Exception
    {
        // Device -1 spans both terminals and both month tables: 101 on Jan 31 and 102 on Feb 1
        // from SNA, plus 103 on Feb 2 from SNB, for 3 rows.
        List<String> oAll = Rows(m_oServer.Call(302, 302002, "CDeviceLogsSearch", "1##IDS##-1##IDS##2024-01-01##IDS##2024-02-29##IDS##1##IDS##0" + NO_LAST_DATE), "SDeviceLogsList");
        assertEquals(oAll.toString(), 3, oAll.size());
        // A row carries the name from the USER record, and its last id joins the timestamp and the
        // code: 2024-01-31 09:00:00 and 101 give 20240131090000-101.
        assertTrue(oAll.toString(), oAll.toString().contains("##IDS##101##IDS##Ann##IDS##2024-01-31 09:00:00##IDS##") && oAll.toString().contains("##IDS##Finger##IDS##0##IDS##0##IDS##20240131090000-101"));

        // Device 1 still spans January and February, giving 101 and 102.
        List<String> oDevice1 = Rows(m_oServer.Call(302, 302002, "CDeviceLogsSearch", "1##IDS##1##IDS##2024-01-01##IDS##2024-02-29##IDS##1##IDS##0" + NO_LAST_DATE), "SDeviceLogsList");
        assertEquals(oDevice1.toString(), 2, oDevice1.size());
        assertTrue(oDevice1.toString(), !oDevice1.toString().contains("SNB"));

        List<String> oDevice2 = Rows(m_oServer.Call(302, 302002, "CDeviceLogsSearch", "1##IDS##2##IDS##2024-02-01##IDS##2024-02-29##IDS##1##IDS##0" + NO_LAST_DATE), "SDeviceLogsList");
        assertEquals(1, oDevice2.size());
        assertTrue(oDevice2.get(0), oDevice2.get(0).contains("##IDS##SNB##IDS##Hall##IDS##103##IDS##"));

        String strFirstId = Id("Select Min(DeviceLogId) From DeviceLogs_2_2024");
        // Given the smallest February id, auto refresh returns only newer rows; the table holds 2,
        // so exactly 1 comes back, the one with the largest id.
        List<String> oNewer = Rows(m_oServer.Call(302, 302003, "CDeviceLogsAutoRefresh", "1##IDS##-1##IDS##2024-02-01##IDS##2024-02-29##IDS##0##IDS##" + strFirstId + NO_LAST_DATE), "SDeviceLogsList");
        assertEquals(1, oNewer.size());
        assertTrue(oNewer.get(0), oNewer.get(0).startsWith(Id("Select Max(DeviceLogId) From DeviceLogs_2_2024") + "##IDS##"));

        // A month with no log table gives an empty list, not an error.
        assertEquals(0, Rows(m_oServer.Call(302, 302002, "CDeviceLogsSearch", "1##IDS##-1##IDS##2023-05-01##IDS##2023-05-31##IDS##1##IDS##0" + NO_LAST_DATE), "SDeviceLogsList").size());
    }

    @Test
    public void DeviceCommandsW7SearchAndDelete() throws Exception
    {
        String strSearch = "1##IDS##1##IDS##2000-01-01##IDS##2099-12-31##IDS##1##IDS##0##IDS##0";
        List<String> oDevice1 = Rows(m_oServer.Call(303, 303003, "CDeviceCommandsSearch", strSearch), "SDeviceCommandsList");
        // A RESET OPSTAMP command is queued for SNA by this point, and filtering by device 1 keeps
        // out every SNB command.
        assertTrue(oDevice1.toString(), oDevice1.toString().contains("##IDS##RESET OPSTAMP##IDS##") && !oDevice1.toString().contains("SNB"));
        assertEquals(0, Rows(m_oServer.Call(303, 303003, "CDeviceCommandsSearch", "1##IDS##1##IDS##2000-01-01##IDS##2099-12-31##IDS##1##IDS##3##IDS##0"), "SDeviceCommandsList").size());

        // Min picks one id if several matching commands exist.
        String strId = Id("Select Min(DeviceCommandId) From DeviceCommands Where SerialNumber = 'SNA' And Title = 'RESET OPSTAMP'");
        m_oServer.Call(303, 303002, "CDeviceCommandsDelete", strId);
        // Compared with the count before the delete, so commands queued by other tests do not
        // change the result.
        assertEquals(oDevice1.size() - 1, Rows(m_oServer.Call(303, 303003, "CDeviceCommandsSearch", strSearch), "SDeviceCommandsList").size());
        assertEquals("0", Id("Select count(*) From DeviceCommands Where DeviceCommandId = " + strId));

        // A non-numeric id makes the answer carry code 301005.
        assertTrue(m_oServer.Call(303, 303002, "CDeviceCommandsDelete", "x").contains("301005"));
    }

    @Test
    public void DeviceOperationLogsW8TypeListAndSearch() throws Exception
    {
        // The init list names type 9 "Delete User", the type posted in setup.
        assertTrue(Rows(m_oServer.Call(304, 304001, "CDeviceOPLogsInit", "1"), "SOPLogTypeList").contains("9##IDS##Delete User##IDS##2##IDS##"));
        List<String> oLogs = Rows(m_oServer.Call(304, 304002, "CDeviceOPLogsSearch", "1##IDS##9##IDS##1##IDS##2024-02-01##IDS##2024-02-29##IDS##1##IDS##0"), "SDeviceOPLogsList");
        assertEquals(1, oLogs.size());
        assertTrue(oLogs.get(0), oLogs.get(0).contains("##IDS##Delete User##IDS##") && oLogs.get(0).contains("##IDS##SNA##IDS##"));
        // The only operation log came from SNA, so device 2 finds nothing.
        assertEquals(0, Rows(m_oServer.Call(304, 304002, "CDeviceOPLogsSearch", "1##IDS##9##IDS##2##IDS##2024-02-01##IDS##2024-02-29##IDS##1##IDS##0"), "SDeviceOPLogsList").size());
        assertEquals(0, Rows(m_oServer.Call(304, 304002, "CDeviceOPLogsSearch", "1##IDS##13##IDS##-1##IDS##2024-02-01##IDS##2024-02-29##IDS##1##IDS##0"), "SDeviceOPLogsList").size());
    }

    @Test
    public void DeviceEmployeesW9InAMonthByDevice() throws Exception
    {
        List<String> oDevice1 = Rows(m_oServer.Call(305, 305002, "CDeviceEmployeesSearch", "1##IDS##1##IDS##2024-02-01##IDS##1"), "SDeviceEmployeesList");
        assertEquals(1, oDevice1.size());
        // In February only 102 logged on SNA (101 logged on Jan 31), so there is one row and it
        // ends in 102.
        assertTrue(oDevice1.get(0), oDevice1.get(0).startsWith("1##IDS##GA##IDS##SNA##IDS##") && oDevice1.get(0).endsWith("##IDS##102##IDS##"));
        // Across both devices February has 102 on SNA and 103 on SNB.
        assertEquals(2, Rows(m_oServer.Call(305, 305002, "CDeviceEmployeesSearch", "1##IDS##-1##IDS##2024-02-01##IDS##1"), "SDeviceEmployeesList").size());
    }

    @Test
    public void DeviceEmployeePrivilegeW10QueuesAddUserWithPrivilege() throws Exception
    {
        String strAnn = Id("Select EmployeeId From Employees Where EmployeeCodeInDevice = '101'");
        assertTrue(Rows(m_oServer.Call(306, 306001, "CDeviceEmployeePrivilegeInit", "1"), "SEmployeeList").contains(strAnn + "##IDS##Ann [ 101 ]##IDS##2##IDS##"));
        // The command is queued for SNB, and its title names the device code 101.
        m_oServer.Call(306, 306002, "CDeviceEmployeePrivilegeUpload", "1##IDS##1##IDS##" + strAnn + "##IDS##2");
        assertEquals("SNB", Id("Select SerialNumber From DeviceCommands Where Title = 'ADD USER PRIVILEGE 101'"));
        // Fetching commands as SNB returns the queued line with Pri=14 for the privilege value 2
        // sent here.
        assertTrue(m_oServer.Get("/iclock/getrequest?SN=SNB").contains("DATA UPDATE USERINFO PIN=101\tName=Ann\tPri=14\t"));
    }

    @Test
    public void RemoteEmployeeEnrollmentW11QueuesEnrollFp() throws Exception
    {
        String strAnn = Id("Select EmployeeId From Employees Where EmployeeCodeInDevice = '101'");
        m_oServer.Call(307, 307002, "CRemoteEmployeeEnrollmentUpload", "1##IDS##1##IDS##3##IDS##1##IDS##" + strAnn + "##IDS##1##IDS##0##IDSL01##0##IDSL01##1");
        // An employee or device given by name, not id: the lookup fails and the answer says so.
        assertTrue(m_oServer.Call(307, 307002, "CRemoteEmployeeEnrollmentUpload", "1##IDS##1##IDS##3##IDS##1##IDS##Ann##IDS##1##IDS##0##IDSL01##1").contains("307001"));
        // The device field holds a name here, and this also fails with 307001.
        assertTrue(m_oServer.Call(307, 307002, "CRemoteEmployeeEnrollmentUpload", "1##IDS##1##IDS##3##IDS##1##IDS##" + strAnn + "##IDS##Gate A##IDS##0##IDSL01##1").contains("307001"));
        // The command for the one accepted upload goes to SNA with BioIndex=2, which reaches the
        // terminal as FID=2.
        assertEquals("SNA", Id("Select SerialNumber From DeviceCommands Where Title = 'ENROLL FINGER 101[BioIndex=2]'"));
        // Only one ENROLL FINGER command exists, so neither failed upload queued anything.
        assertEquals("1", Id("Select count(*) From DeviceCommands Where Type = 'ENROLL FINGER'"));
        assertTrue(m_oServer.Get("/iclock/getrequest?SN=SNA").contains("ENROLL_FP PIN=101\tFID=2\tRETRY=3\tOVERWRITE=1"));
    }

    @Test
    public void DeviceLogsBlacklistW12PhotoLogsByDevice() throws Exception
    {
        String strSearch = "##IDS##2024-02-01##IDS##2024-02-29##IDS##1##IDS##0" + NO_LAST_DATE;
        List<String> oAll = Rows(m_oServer.Call(308, 308002, "CDeviceLogsBLSearch", "1##IDS##-1" + strSearch), "SDeviceLogsBLList");
        assertEquals(1, oAll.size());
        // The row ends with the photo's PIN timestamp without ".jpg".
        assertTrue(oAll.get(0), oAll.get(0).contains("##IDS##SNA##IDS##Hall##IDS##2024-02-03 09:00:00##IDS##") && oAll.get(0).endsWith("##IDS##20240203090000##IDS##"));
        // The photo came from SNA, so device 1 returns the same list as all devices.
        assertEquals(oAll, Rows(m_oServer.Call(308, 308002, "CDeviceLogsBLSearch", "1##IDS##1" + strSearch), "SDeviceLogsBLList"));
        assertEquals(0, Rows(m_oServer.Call(308, 308002, "CDeviceLogsBLSearch", "1##IDS##2" + strSearch), "SDeviceLogsBLList").size());
    }

    @Test
    public void UploadEmployeesW13QueuesUserFingerprintAndFace() throws Exception
    {
        String strAnn = Id("Select EmployeeId From Employees Where EmployeeCodeInDevice = '101'");
        // Employee 103 exists although no USER record was posted for it; W13 sees it with its code
        // as its name.
        String strOther = Id("Select EmployeeId From Employees Where EmployeeCodeInDevice = '103'");
        // The two employee ids are separated by ##IDSL01##.
        m_oServer.Call(351, 351002, "CUploadEmployeesUpload", "1##IDS##1##IDS##1##IDS##1##IDS##" + strAnn + "##IDSL01##" + strOther + "##IDS##1");
        // Privilege commands (from W10) are excluded, so only the commands this upload queued for
        // SNA are counted.
        assertEquals("3", Id("Select count(*) From DeviceCommands Where SerialNumber = 'SNA' And Type Like 'ADD USER%' And Type <> 'ADD USER PRIVILEGE'"));
        String strCommands = m_oServer.Get("/iclock/getrequest?SN=SNA");
        // Employee 103 is sent with its code as the name, and the fingerprint from setup is sent
        // with the same template string.
        assertTrue(strCommands, strCommands.contains("DATA UPDATE USERINFO PIN=103\tName=103\t") && strCommands.contains("DATA UPDATE FINGERTMP PIN=101\tFID=1\tSize=12\tValid=1\tTMP=QUJDREVGR0g="));
    }

    @Test
    public void UploadEmployeesAttendanceW15RowsBecomeLogsShortRowsAreLeftOut() throws Exception
    {
        // Rows are split by ##IDSL01## and fields by ##IDSL02##; row 104 has seven fields, but row
        // 105 has only three and is left out.
        m_oServer.Call(353, 353002, "CUploadEmployeesAttendanceUpload", "1##IDS##2##IDS##"
                + "104##IDSL02##2024-03-10 08:00:00##IDSL02##0##IDSL02##1##IDSL02##0##IDSL02##0##IDSL02##0##IDSL01##105##IDSL02##2024-03-10 08:00:00##IDSL02##0");
        assertEquals("1", TestServer.WaitForValue("1", 30, "Select count(*) From information_schema.tables Where table_schema = database() And table_name = 'DeviceLogs_3_2024'"));
        assertEquals("1", TestServer.WaitForValue("1", 30, "Select count(*) From DeviceLogs_3_2024"));
        List<String> oLogs = Rows(m_oServer.Call(302, 302002, "CDeviceLogsSearch", "1##IDS##2##IDS##2024-03-01##IDS##2024-03-31##IDS##1##IDS##0" + NO_LAST_DATE), "SDeviceLogsList");
        assertEquals(1, oLogs.size());
        // The log is stored for device 2 (SNB), with code 104 in two columns.
        assertTrue(oLogs.get(0), oLogs.get(0).contains("##IDS##SNB##IDS##Hall##IDS##104##IDS##104##IDS##2024-03-10 08:00:00##IDS##"));
        // The short row created no employee either.
        assertEquals("0", Id("Select count(*) From Employees Where EmployeeCodeInDevice = '105'"));
        String strOtherDateForm = m_oServer.Call(353, 353002, "CUploadEmployeesAttendanceUpload", "1##IDS##2##IDS##"
                + "106##IDSL02##10/03/2024 08:00##IDSL02##0##IDSL02##1##IDSL02##0##IDSL02##0##IDSL02##0");
        // A date in another form makes the answer carry 353001.
        assertTrue(strOtherDateForm, strOtherDateForm.contains("353001"));
    }
}
