/*
 * Drives the employee upload end to end through one embedded server that both tests share: the
 * class starts it and logs in once, each test posts menu requests over HTTP, and then reads the
 * Employees table directly to check the outcome. In the upload payload, rows are joined by
 * ##IDSL01## and the fields within a row by ##IDSL02##.
 */
package Essl.Logics.Master.UploadEmployeeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W4 Upload Employee Info (menu 102): file rows (name, code, device code, password, card) create
 * new employees and update the existing one.
 */
public class UploadEmployeeInfoTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        m_oServer = new TestServer(new HashMap<String, String>());
        // The login's session cookie is kept by the default cookie handler, so every later Call
        // runs as this user.
        m_oServer.Login("admin", "admin");
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    @Test
    public void RowsCreateAndUpdateEmployees() throws Exception
    {
        // Seeds an employee whose code E20 and device code 20 match the first upload row.
        m_oServer.Call(101, ModuleDBProcessIds.MFI_EMPLOYEEINFOUI_Insert, "CEmployeeInfoInsert", "0##IDS##Old##IDS##E20##IDS##20##IDS####IDS####IDS##1");
        String strFile = "Mira##IDSL02##E20##IDSL02##20##IDSL02##1111##IDSL02##901"
                + "##IDSL01##Noor##IDSL02##E21##IDSL02##21##IDSL02##2222##IDSL02##902"
                + "##IDSL01##Omar##IDSL02##E22##IDSL02##22##IDSL02##3333##IDSL02##903";
        m_oServer.Call(102, ModuleDBProcessIds.MFI_UPLOADEMPLOYEEINFOUI_Upload, "CUploadEmployeeInfoUpload", "1##IDS##" + strFile);
        // Three rows, not four, means the seeded employee was updated in place rather than
        // duplicated.
        assertEquals("3", TestServer.QueryValue("Select Count(*) From Employees"));
        // Ordering by device code makes the joined text stable; the first entry shows the seeded
        // "Old" now named Mira with password 1111 and card 901.
        assertEquals("Mira,E20,20,1111,901;Noor,E21,21,2222,902;Omar,E22,22,3333,903", TestServer.QueryValue(
                "Select Group_Concat(Concat_Ws(',', EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword, EmployeeRFIDNumber) Order By EmployeeCodeInDevice Separator ';') From Employees"));
    }

    @Test
    public void ARowWithoutDeviceCodeFailsTheUploadWithError102001() throws Exception
    {
        // The second row's third field, the device code, is empty.
        String strAnswer = m_oServer.Call(102, ModuleDBProcessIds.MFI_UPLOADEMPLOYEEINFOUI_Upload, "CUploadEmployeeInfoUpload",
                "1##IDS##Pia##IDSL02##E30##IDSL02##30##IDSL02##1##IDSL02##2##IDSL01##Uma##IDSL02##E31##IDSL02####IDSL02##3##IDSL02##4");
        assertTrue(strAnswer, strAnswer.contains("102001"));
        // Neither row is stored, so the valid first row is rejected along with the bad one; this
        // also leaves the first test's count of three unaffected by test order.
        assertEquals("0", TestServer.QueryValue("Select Count(*) From Employees Where EmployeeCode In ('E30', 'E31')"));
    }
}
