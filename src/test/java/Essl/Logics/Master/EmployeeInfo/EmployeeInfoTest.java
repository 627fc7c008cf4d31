/*
 * Inserts two employees through the servlet and reads their columns back with SQL. It checks that
 * a repeated employee code gives 101001 and a repeated device code gives 101002, with no row
 * added. It then updates one employee's fields, deletes it, and checks that it leaves the list but
 * stays in the table with RecordStatus 0.
 */
package Essl.Logics.Master.EmployeeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W3 Employee Info (menu 101): insert, duplicate codes, list, update, delete.
 */
public class EmployeeInfoTest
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

    private static String Insert(String strRow) throws Exception
    {
        // Every insert goes to menu 101; the returned answer carries the error code, if any.
        return m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Insert, "CEmployeeInfoInsert", strRow);
    }

    @Test
    public void InsertListUpdateAndDelete() throws Exception
    {
        // Fields: id 0 for a new row, name, code, device code, device password, RFID, status.
        Insert("0##IDS##Asha##IDS##E10##IDS##10##IDS##1234##IDS##555##IDS##1");
        Insert("0##IDS##Ravi##IDS##E11##IDS##11##IDS##4321##IDS##556##IDS##1");
        // The code E10 is stored split as StringCode E and NumericCode 10.
        assertEquals("Asha,E,10,10,1234,555,1", TestServer.QueryValue("Select Concat_Ws(',', EmployeeName, StringCode, NumericCode, EmployeeCodeInDevice, EmployeeDevicePassword, EmployeeRFIDNumber, RecordStatus) From Employees Where EmployeeCode = 'E10'"));

        // E10 is repeated here, so the answer carries 101001.
        assertTrue(Insert("0##IDS##Other##IDS##E10##IDS##12##IDS####IDS####IDS##1").contains("101001"));
        // Device code 11 is repeated here, so the answer carries 101002.
        assertTrue(Insert("0##IDS##Other##IDS##E12##IDS##11##IDS####IDS####IDS##1").contains("101002"));
        // Neither duplicate was inserted.
        assertEquals("2", TestServer.QueryValue("Select Count(*) From Employees"));

        String strList = m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Search, "CEmployeeInfoSearch", "1##IDS##1");
        assertTrue(strList, strList.contains("Asha##IDS##E10") && strList.contains("Ravi##IDS##E11"));

        String strId = TestServer.QueryValue("Select EmployeeId From Employees Where EmployeeCode = 'E10'");
        // The row starts with the existing id, and every field is sent again.
        m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Update, "CEmployeeInfoUpdate", strId + "##IDS##Asha K##IDS##E10##IDS##10##IDS##9999##IDS##777##IDS##1");
        assertEquals("Asha K,9999,777", TestServer.QueryValue("Select Concat_Ws(',', EmployeeName, EmployeeDevicePassword, EmployeeRFIDNumber) From Employees Where EmployeeId = ?", strId));

        m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Delete, "CEmployeeInfoDelete", strId);
        strList = m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Search, "CEmployeeInfoSearch", "0##IDS##1");
        assertTrue(strList, !strList.contains("Asha") && strList.contains("Ravi"));
        // The delete only sets RecordStatus to 0; the row stays in the table.
        assertEquals("0", TestServer.QueryValue("Select RecordStatus From Employees Where EmployeeId = ?", strId));
    }
}
