/*
 * Starts a server with default parameters, logs in once and drives the device module through its
 * web calls. The first test inserts a device, is refused a second device with the same serial,
 * reads the row back from the search list, updates location and time zone, queues three device
 * commands and deletes the device. The second test stores an attendance log for a device, after
 * which both delete and a change of serial are refused with 301008, and the device keeps its
 * serial and id.
 */
package Essl.Logics.DeviceManagement.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W5 Device Info (menu 301): insert, duplicate serial, list, update, device commands, delete.
 */
public class DeviceInfoTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        m_oServer = new TestServer(new HashMap<String, String>());
        m_oServer.Login("admin", "admin");
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    /**
     * Body of insert and update: a leading 1, the device id (0 on insert), name, short name,
     * serial, a fixed IP, location, time zone, time out 30 and direction in, joined by ##IDS##.
     */
    private static String Device(int nDeviceId, String strSerial, String strLocation, String strTimezone)
    {
        return "1##IDS##" + nDeviceId + "##IDS##Gate##IDS##G##IDS##" + strSerial + "##IDS##10.0.0.5##IDS##" + strLocation + "##IDS##" + strTimezone + "##IDS##30##IDS##in";
    }

    @Test
    public void InsertUpdateCommandsAndDelete() throws Exception
    {
        // The serial is sent as dev6a but found as DEV6A on the next line, so the insert stores
        // serials in upper case.
        String strInsert = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", Device(0, "dev6a", "Hall", "330"));
        String strId = TestServer.QueryValue("Select DeviceId From Devices Where SerialNumber = 'DEV6A' And DeviceLocation = 'Hall' And Timezone = '330'");
        assertTrue(strInsert, strId != null);
        // A new device gets three pending commands, the INFO and two CHECK lines that
        // TerminalTest's D6 shows.
        assertEquals("3", TestServer.QueryValue("Select Count(*) From DeviceCommands Where SerialNumber = 'DEV6A' And Status = 'PENDING'"));

        // DEV6A matches the stored upper-case serial, so this insert is the duplicate and its
        // answer carries 301003.
        String strDuplicate = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", Device(0, "DEV6A", "Hall", "330"));
        assertTrue(strDuplicate, strDuplicate.contains("301003"));

        String strList = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Search, "CDeviceInfoSearch", "1##IDS##" + strId + "##IDS##1");
        // The regex keeps the first data string of the SDeviceInfoList JSON and splits it on
        // ##IDS##; index 4 holds the serial and index 16 the C6 column.
        String[] arrRow = strList.replaceAll("(?s).*SDeviceInfoList\" : \\[\\{\"data\" : \"([^\"]*)\".*", "$1").split("##IDS##");
        assertEquals(strList, "DEV6A", arrRow[4]);
        // C6 as the list shows it: '0' when the device holds the valid marker that the insert set.
        assertEquals(strList, "0", arrRow[16]);

        // The time zone stays 330, so no RESET TIMEZONE is queued; the update two lines below
        // changes it to 60 and queues CHECK TIMEZONE=60.
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Update_DeviceInfo, "CDeviceInfoUpdate", Device(Integer.parseInt(strId), "DEV6A", "Gate 2", "330"));
        assertEquals("Gate 2", TestServer.QueryValue("Select DeviceLocation From Devices Where DeviceId = ?", strId));
        assertEquals("0", TestServer.QueryValue("Select Count(*) From DeviceCommands Where Type = 'RESET TIMEZONE'"));
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Update_DeviceInfo, "CDeviceInfoUpdate", Device(Integer.parseInt(strId), "DEV6A", "Gate 2", "60"));
        assertEquals("C:UniqueId:CHECK TIMEZONE=60", TestServer.QueryValue("Select DeviceCommand From DeviceCommands Where Type = 'RESET TIMEZONE'"));

        // Each entry is a command type and a value; the replace puts the device id and serial
        // between them, so "5##IDS##1234" becomes "5##IDS##<id>##IDS##DEV6A##IDS##1234", and each
        // call must answer 301007.
        for (String strCommand : new String[] {"4##IDS##0", "99999##IDS##0", "5##IDS##1234"})
        {
            String strQueued = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceCommands, "CDeviceInfoInsertDeviceCommands", "1##IDS##" + strCommand.replace("##IDS##", "##IDS##" + strId + "##IDS##DEV6A##IDS##"));
            assertTrue(strQueued, strQueued.contains("301007"));
        }
        // In id order the insert's three commands and the RESET TIMEZONE come first, so only the
        // three queued here lie above 4: type 4 gives CLEAR LOG, 99999 REBOOT and 5 SET OPTION
        // CardKey with the value.
        assertEquals("C:UniqueId:CLEAR LOG,C:UniqueId:REBOOT,C:UniqueId:SET OPTION CardKey=1234", TestServer.QueryValue("Select Group_Concat(DeviceCommand Order By DeviceCommandId) From DeviceCommands Where DeviceCommandId > 4"));

        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Delete_DeviceInfo, "CDeviceInfoDelete", strId);
        // The count is over all devices, so this test's device must be the only one when it is
        // deleted.
        assertEquals("0", TestServer.QueryValue("Select Count(*) From Devices"));
    }

    @Test
    public void ADeviceWithLogsIsNotDeletedNorGivenAnotherSerial() throws Exception
    {
        m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert", Device(0, "DEV6B", "Hall", "330"));
        String strId = TestServer.QueryValue("Select DeviceId From Devices Where SerialNumber = 'DEV6B'");
        // The log worker writes the line into the table named for the log's month and year; the
        // wait below first lets it create that table, then find the row.
        m_oServer.Post("/iclock/cdata?SN=DEV6B&table=ATTLOG&Stamp=1", "7\t2026-01-05 08:00:00\t0\t1\t0\n");
        TestServer.WaitForValue("1", 60, "Select Count(*) From information_schema.tables Where table_schema = Database() And table_name = 'DeviceLogs_1_2026'");
        assertEquals("1", TestServer.WaitForValue("1", 30, "Select Count(*) From DeviceLogs_1_2026 Where DeviceId = ?", strId));
        // Once the device has a stored log, delete answers 301008, and so does an update giving it
        // serial DEV6C.
        String strDelete = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Delete_DeviceInfo, "CDeviceInfoDelete", strId);
        assertTrue(strDelete, strDelete.contains("301008"));
        String strUpdate = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Update_DeviceInfo, "CDeviceInfoUpdate", Device(Integer.parseInt(strId), "DEV6C", "Hall", "330"));
        assertTrue(strUpdate, strUpdate.contains("301008"));
        // Same id under DEV6B shows the refused update changed nothing.
        assertEquals(strId, TestServer.QueryValue("Select DeviceId From Devices Where SerialNumber = 'DEV6B'"));
    }
}
