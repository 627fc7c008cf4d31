/*
 * Starts a server with no extra parameters and registers one device and one employee through the
 * web calls. It then drives the delete-employees module: the init call must list both the employee
 * and the serial, and the delete call must leave a pending DELETE USER row in DeviceCommands for
 * that serial. Last, it fetches the terminal's getrequest and checks that the command goes out
 * with its real DeviceCommandId where the stored text holds UniqueId.
 */
package Essl.Logics.DeviceManagement.DeleteEmployees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W14 Delete Employees (menu 352): the queued DELETE USER command reaches the terminal (D6).
 */
public class DeleteEmployeesTest
{
    /**
     * Shared by the tests: created once in Start and stopped once in Stop.
     */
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
    public void QueuedDeleteReachesTheTerminal() throws Exception
    {
        m_oServer.Login("admin", "admin");
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", "1##IDS##0##IDS##Gate##IDS##G##IDS##DELSN9##IDS##127.0.0.1##IDS##Hall##IDS##330##IDS##10##IDS##In");
        m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Insert, "CEmployeeInfoInsert", "0##IDS##Asha##IDS##E42##IDS##42##IDS####IDS####IDS##1");
        // The ids are read back from the database by serial and device code, since the insert
        // answers are not parsed.
        String strDeviceId = TestServer.QueryValue("Select DeviceId From Devices Where SerialNumber = ?", "DELSN9");
        String strEmployeeId = TestServer.QueryValue("Select EmployeeId From Employees Where EmployeeCodeInDevice = ?", "42");

        String strInit = m_oServer.Call(352, ModuleDBProcessIds.MFI_DELETEEMPLOYEESUI_InitModule, "CDeleteEmployeesInit", "1");
        assertTrue(strInit, strInit.contains("Asha") && strInit.contains("DELSN9"));

        // The delete body is a leading 1, the employee id and the device id, joined by ##IDS##.
        m_oServer.Call(352, ModuleDBProcessIds.MFI_DELETEEMPLOYEESUI_Delete, "CDeleteEmployeesDelete", "1##IDS##" + strEmployeeId + "##IDS##" + strDeviceId);
        // The row is found by serial, title, type and PENDING status; its id is what the terminal
        // must receive in place of UniqueId.
        String strCommandId = TestServer.QueryValue("Select DeviceCommandId From DeviceCommands Where SerialNumber = ? And Title = ? And Type = ? And Status = ?", "DELSN9", "DELETE USER 42", "DELETE USER", "PENDING");
        assertEquals("C:UniqueId:DATA DELETE USERINFO PIN=42", TestServer.QueryValue("Select DeviceCommand From DeviceCommands Where DeviceCommandId = ?", strCommandId));

        // The stored command text has UniqueId, while the terminal's answer must carry the numeric
        // id read above.
        String strCommands = m_oServer.Get("/iclock/getrequest?SN=DELSN9");
        assertTrue(strCommands, strCommands.contains("C:" + strCommandId + ":DATA DELETE USERINFO PIN=42"));
    }
}
