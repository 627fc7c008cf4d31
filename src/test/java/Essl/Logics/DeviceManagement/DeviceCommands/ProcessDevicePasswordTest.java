/*
 * Starts the server with the device password worker enabled (GP_ENABLED=1), a GP_TIME of 5000 and
 * a sleep of 250, then registers device GP0001 and an employee whose device password starts as
 * 1234. The worker replaces that password with an eight-digit number and queues one ADD USER
 * command carrying it for each device. The test checks the new password's form, that the queued
 * command and the terminal's getrequest answer carry it, and, separately, that a worker on a
 * closed connection ends when interrupted.
 */
package Essl.Logics.DeviceManagement.DeviceCommands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * B4 ProcessDevicePassword, started by the servlet with GP_ENABLED=1 and a short GP_TIME.
 */
public class ProcessDevicePasswordTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        // GP_TIME of 5000 is kept short, so the worker runs within the 20-step wait below instead
        // of at its usual interval.
        Map<String, String> mapParameters = new HashMap<String, String>();
        mapParameters.put("GP_ENABLED", "1");
        mapParameters.put("GP_TIME", "5000");
        mapParameters.put("GP_SLEEP_TIME", "250");
        m_oServer = new TestServer(mapParameters);
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    @Test
    public void EveryEmployeeGetsANewPasswordQueuedForEveryDevice() throws Exception
    {
        m_oServer.Login("admin", "admin");
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", "48##IDS##0##IDS##Gate##IDS##G##IDS##GP0001##IDS##10.0.0.1##IDS##Hall##IDS##0530##IDS##30##IDS##in");
        // The fifth field is the device password, 1234, read back on the next line to show the
        // value before the worker runs.
        m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Insert, "CEmployeeInfoInsert", "0##IDS##Asha##IDS##E1##IDS##11##IDS##1234##IDS####IDS##1");
        assertEquals("1234", TestServer.QueryValue("Select EmployeeDevicePassword From Employees Where EmployeeCodeInDevice = '11'"));

        // Exactly one ADD USER row for GP0001 is expected: one device and one employee.
        String strCommand = TestServer.WaitForValue("1", 20, "Select Count(*) From DeviceCommands Where SerialNumber = 'GP0001' And Type = 'ADD USER'");
        assertEquals("1", strCommand);
        String strPassword = TestServer.QueryValue("Select EmployeeDevicePassword From Employees Where EmployeeCodeInDevice = '11'");
        // The new password must be exactly eight digits, which also shows it replaced 1234.
        assertTrue(strPassword, strPassword.matches("[0-9]{8}"));
        String strQueued = TestServer.QueryValue("Select DeviceCommand From DeviceCommands Where Type = 'ADD USER'");
        assertTrue(strQueued, strQueued.contains("Passwd=" + strPassword));

        // The terminal fetches the queued commands (D6) and gets the new password.
        String strRequest = "";
        // getrequest is asked up to ten times until an answer holds Passwd=, since earlier answers
        // may carry other pending commands of the device.
        for (int nIndex = 0; nIndex < 10 && !strRequest.contains("Passwd="); nIndex++)
        {
            strRequest = m_oServer.Get("/iclock/getrequest?SN=GP0001");
        }
        // The ADD USER line names the employee by device code 11 with Pri=0 and the new password.
        assertTrue(strRequest, strRequest.contains("PIN=11\tName=Asha\tPri=0\tPasswd=" + strPassword));
    }

    @Test
    public void AStoppedWorkerStops() throws Exception
    {
        assertTrue(TestServer.StopsWhenInterrupted(new ProcessDevicePassword(TestServer.ClosedConnection(), 5000, 250)));
    }
}
