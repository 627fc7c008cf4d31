/*
 * Starts the server with the automatic command worker on and a sleep of 250, then registers device
 * AC0001 and an employee with device code 11. The tests insert Commands rows straight into the
 * database, as another program would, and Queue waits until the worker sets a row's Status to 2,
 * then returns the title of the DeviceCommands row the row now points to. Each assertion so pairs
 * one command type id with the title queued for the device. A devicecmd reply from the terminal
 * then moves Status to 1. The second test builds a worker on a closed connection and checks that
 * it ends when interrupted.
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
 * B5 ProcessCommands, started by the servlet with AUTO_COMMAND_ENABLED=1: Commands rows that
 * another program inserts become DeviceCommands, and D7's result reaches Commands.Status.
 */
public class ProcessCommandsTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        // AUTO_COMMAND_ENABLED=1 makes the servlet start the worker; without it no Commands row
        // would ever reach Status 2 and every Queue call would time out.
        Map<String, String> mapParameters = new HashMap<String, String>();
        mapParameters.put("AUTO_COMMAND_ENABLED", "1");
        mapParameters.put("AUTO_COMMAND_SLEEP_TIME", "250");
        m_oServer = new TestServer(mapParameters);
        m_oServer.Login("admin", "admin");
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", "48##IDS##0##IDS##Gate##IDS##G##IDS##AC0001##IDS##10.0.0.1##IDS##Hall##IDS##0530##IDS##30##IDS##in");
        m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Insert, "CEmployeeInfoInsert", "0##IDS##Asha##IDS##E1##IDS##11##IDS##1234##IDS##77##IDS##1");
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    /**
     * The two parameters are the command type and the BioId. Status 0 and DeviceCommandId 0 are
     * the values of a row not yet handled, and device and employee are found by serial and
     * employee code, so the rows made in Start must exist first.
     */
    private static final String INSERT_COMMAND = "Insert Into Commands (CommandTypeId, DeviceId, EmployeeId, BioId, Status, DeviceCommandId, CreatedBy, CreatedOn) "
            + "Select ?, DeviceId, (Select EmployeeId From Employees Where EmployeeCode = 'E1'), ?, 0, 0, 1, Now() From Devices Where SerialNumber = 'AC0001'";

    /**
     * Inserts a Commands row as the other program does, waits until the worker marks it as in
     * processing, and returns the title of the DeviceCommands row it points to.
     */
    private static String Queue(int nCommandTypeId, int nBioId) throws Exception
    {
        TestServer.Execute(INSERT_COMMAND, nCommandTypeId, nBioId);
        // Max(CommandId) picks the row just inserted, as nothing else inserts into Commands during
        // the test.
        String strCommandId = TestServer.QueryValue("Select Max(CommandId) From Commands");
        // Blocks until the worker has taken the row; the worker sets DeviceCommandId at the same
        // time, which the join below needs.
        TestServer.WaitForValue("2", 20, "Select Status From Commands Where CommandId = ?", strCommandId);
        return TestServer.QueryValue("Select Title From Commands, DeviceCommands Where CommandId = ? "
                + "And DeviceCommands.DeviceCommandId = Commands.DeviceCommandId And DeviceCommands.SerialNumber = 'AC0001'", strCommandId);
    }

    @Test
    public void EveryCommandTypeBecomesADeviceCommandAndTheResultReachesCommands() throws Exception
    {
        // A fingerprint upload with no stored template queues nothing: the row stays unsent.
        TestServer.Execute(INSERT_COMMAND, 502, 4);
        // Each Queue call adds a row and waits for it before the next, so the titles come back in
        // call order: type 2 gives RESET TRANSACTION STAMP, 5 CLEAR LOG, 99999 REBOOT, 501 ADD
        // USER with device code 11, 1501 DELETE USER.
        assertEquals("RESET TRANSACTION STAMP", Queue(2, 0));
        assertEquals("CLEAR LOG", Queue(5, 0));
        assertEquals("REBOOT", Queue(99999, 0));
        assertEquals("ADD USER 11", Queue(501, 0));
        assertEquals("DELETE USER 11", Queue(1501, 0));
        // For type 602 the BioId, 3, becomes the finger index in the title's [BioIndex=3] suffix.
        assertEquals("ENROLL FINGER 11[BioIndex=3]", Queue(602, 3));

        // Two templates of finger 3 (two algorithm versions): both are queued.
        String strEmployeeId = TestServer.QueryValue("Select EmployeeId From Employees Where EmployeeCode = 'E1'");
        // Two templates of the same finger, BioId 3, differ only in version ('10.0' and '12.0');
        // no template has BioId 4, so the 502 row with BioId 4 inserted earlier still finds
        // nothing.
        TestServer.Execute("Insert Into EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex) Values (?, 'Fingerprint', '10.0', 3, 'AAAA', 0, 0), (?, 'Fingerprint', '12.0', 3, 'BBBB', 0, 0)", strEmployeeId, strEmployeeId);
        // One Commands row of type 502 becomes two DeviceCommands rows, one per stored template,
        // counted next by their TMP values; the title returned is that of the row Commands points
        // to.
        assertEquals("ADD USER 11 FINGERPRINT 3", Queue(502, 3));
        assertEquals("2", TestServer.QueryValue("Select Count(*) From DeviceCommands Where DeviceCommand Like '%TMP=AAAA%' Or DeviceCommand Like '%TMP=BBBB%'"));

        // The DeviceCommandId behind the REBOOT row is what the terminal must name in its
        // devicecmd reply.
        String strDeviceCommandId = TestServer.QueryValue("Select DeviceCommandId From Commands Where CommandTypeId = 99999");
        // Return=0 is the terminal's success code; the worker copies the result into
        // Commands.Status, awaited as 1 on the next line.
        assertEquals("OK", m_oServer.Post("/iclock/devicecmd?SN=AC0001", "ID=" + strDeviceCommandId + "&Return=0&CMD=REBOOT").trim());
        assertEquals("1", TestServer.WaitForValue("1", 10, "Select Status From Commands Where CommandTypeId = 99999"));
        // The template-less 502 row still has DeviceCommandId 0 and Status 0: no device command
        // was made for it.
        assertEquals("0 0", TestServer.QueryValue("Select Concat(DeviceCommandId, ' ', Status) From Commands Where BioId = 4"));
    }

    @Test
    public void AStoppedWorkerStops() throws Exception
    {
        // A worker on a closed connection gets no data, so the check is only that its thread ends
        // when interrupted.
        assertTrue(TestServer.StopsWhenInterrupted(new ProcessCommands(TestServer.ClosedConnection(), 250)));
    }
}
