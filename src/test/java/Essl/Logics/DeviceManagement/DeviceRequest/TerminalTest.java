/*
 * Runs one server for all tests with the log and device-info workers at sleep times of 200, and
 * speaks to the /iclock endpoints as a terminal would: cdata for options, ATTLOG, OPERLOG,
 * BIODATA, ATTPHOTO and RemoteAtt, fdata for photos, getrequest for queued commands and devicecmd
 * for their results. Each test first registers its own serial through AddDevice, then checks the
 * HTTP answer, the Devices stamp columns, the rows the workers write and, with DeviceFiles and
 * WaitForFile, the files under the web app's WEB-INF folders. Worker output is read through
 * WaitForValue, while what the request itself writes, such as the stamps, is read at once.
 */
package Essl.Logics.DeviceManagement.DeviceRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import Essl.EsslApplicationConfiguration;
import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;
import Essl.Logics.DeviceManagement.DeviceFiles.ProcessDeviceFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The terminal protocol (D1-D7) over HTTP as a terminal speaks it, with the workers that finish
 * each job (B1 log worker, B2 file workers, B3 device info). Each test registers its own device
 * through W5 and uses its own employee codes, so the tests share one server.
 */
public class TerminalTest
{
    /**
     * One server for the whole class, so the serials and employee codes of the tests must not
     * overlap.
     */
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        // Short worker sleep times, so the rows and files the workers make appear well within the
        // waits below.
        HashMap<String, String> oParameters = new HashMap<String, String>();
        oParameters.put("PROCESSLOG_SLEEP_TIME", "200");
        oParameters.put("PROCESS_DEVICE_INFO_SLEEP_TIME", "200");
        m_oServer = new TestServer(oParameters);
        m_oServer.Login("admin", "admin");
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    /**
     * W5 insert, as the web page sends it: name, short name, serial, IP, location, time zone,
     * time out, direction.
     */
    private static void AddDevice(String strSerial, String strDirection) throws Exception
    {
        // The time zone 330 set here is what D1 expects to see as TimeZone=330 in the options
        // answer.
        String strAnswer = m_oServer.Call(301, ModuleDBProcessIds.MFI_DEVICEINFOUI_Insert_DeviceInfo, "CDeviceInfoInsert",
                "1##IDS##0##IDS##Gate " + strSerial + "##IDS##G##IDS##" + strSerial + "##IDS##127.0.0.1##IDS##Hall##IDS##330##IDS##60##IDS##" + strDirection);
        // The server's answer is the assertion message, so a failed insert shows what the server
        // replied.
        assertEquals(strAnswer, "1", TestServer.QueryValue("SELECT COUNT(*) FROM Devices WHERE SerialNumber = ?", strSerial));
    }

    private static String Device(String strColumn, String strSerial) throws Exception
    {
        // The column name is joined into the SQL text; each caller passes a fixed column name.
        return TestServer.QueryValue("SELECT " + strColumn + " FROM Devices WHERE SerialNumber = ?", strSerial);
    }

    /**
     * The device files the terminal requests left for this serial in the folder (the file name
     * carries the serial).
     */
    private static int DeviceFiles(String strFolder, String strSerial)
    {
        // The folder must exist, or listFiles gives null and the loop throws.
        File[] arrFiles = new File(m_oServer.GetWebAppDirectory(), "WEB-INF/DeviceFiles/" + strFolder).listFiles();
        int nCount = 0;
        for (File oFile : arrFiles)
        {
            // The serial is matched between underscores, so counting "TD4" does not take in files
            // of "TD4S": "_TD4_" is not part of "_TD4S_".
            nCount += oFile.getName().contains("_" + strSerial + "_") ? 1 : 0;
        }
        return nCount;
    }

    private static File WaitForFile(String strPath) throws Exception
    {
        File oFile = new File(m_oServer.GetWebAppDirectory(), strPath);
        // At most 80 waits of 250 ms, about 20 seconds; the file is returned even if it never
        // appears, and the caller's read then fails.
        for (int nIndex = 0; nIndex < 80 && !oFile.exists(); nIndex++)
        {
            Thread.sleep(250);
        }
        return oFile;
    }

    /**
     * An 8x8 jpeg, as a terminal's camera would send it.
     */
    private static byte[] Jpeg() throws Exception
    {
        BufferedImage oImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        oImage.setRGB(3, 3, 0xFF0000);
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        ImageIO.write(oImage, "jpg", oBuffer);
        return oBuffer.toByteArray();
    }

    /**
     * An ATTPHOTO body: the header lines, then the jpeg bytes after "CMD=uploadphoto\0".
     */
    private static byte[] Photo(String strName, byte[] arrJpeg) throws Exception
    {
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        // ISO-8859-1 makes each header character one byte, so the jpeg starts right after the \0
        // and size equals its byte length.
        oBuffer.write(("PIN=" + strName + "\nSN=x\nsize=" + arrJpeg.length + "\nCMD=uploadphoto\0").getBytes(StandardCharsets.ISO_8859_1));
        oBuffer.write(arrJpeg);
        return oBuffer.toByteArray();
    }

    @Test
    public void D1OptionsComeFromTheDeviceRowAndThePingIsWritten() throws Exception
    {
        AddDevice("TD1", "in");

        // Options lines end in \r: the first names the serial, a new device's three stamps are 0
        // and the answer ends in ok.
        String strOptions = m_oServer.Get("/iclock/cdata?SN=TD1&options=all&pushver=2.4.1");
        assertTrue(strOptions, strOptions.startsWith("GET OPTION FROM: TD1\r"));
        assertTrue(strOptions, strOptions.contains("\rStamp=0\r") && strOptions.contains("\rOpStamp=0\r") && strOptions.contains("\rPhotoStamp=0\r"));
        assertTrue(strOptions, strOptions.contains("\rTimeZone=330\r") && strOptions.endsWith("ok"));

        // B3 writes the ping the cdata request recorded
        assertEquals("1", TestServer.WaitForValue("1", 20, "SELECT LastPing >= NOW() - INTERVAL 1 DAY FROM Devices WHERE SerialNumber = 'TD1'"));

        // Setting 42, 43 and 44 shows which column gives each stamp: TransactionStamp gives Stamp,
        // OpStamp gives OpStamp and C7 gives PhotoStamp.
        TestServer.Execute("UPDATE Devices SET TransactionStamp = '42', OpStamp = '43', C7 = '44' WHERE SerialNumber = 'TD1'");
        strOptions = m_oServer.Get("/iclock/cdata?SN=TD1&options=all");
        assertTrue(strOptions, strOptions.contains("\rStamp=42\r") && strOptions.contains("\rOpStamp=43\r") && strOptions.contains("\rPhotoStamp=44\r"));
    }

    @Test
    public void D2AttLogReachesTheMonthlyTableAndCreatesTheEmployees() throws Exception
    {
        AddDevice("TD2", "inout");

        // An accepted post answers "OK\r" and writes its Stamp, 100, to TransactionStamp before
        // answering, so the next line reads it without waiting.
        assertEquals("OK\r", m_oServer.Post("/iclock/cdata?SN=TD2&table=ATTLOG&Stamp=100",
                "2001\t2023-04-03 09:00:00\t0\t1\t0\t0\t0\n2002\t2023-04-03 18:00:00\t1\t15\t0\t0\t0\n"));
        assertEquals("100", Device("TransactionStamp", "TD2"));

        String strDeviceId = Device("DeviceId", "TD2");
        // The month table for the logs' dates is made by the log worker, so its existence is
        // awaited before counting rows.
        assertEquals("1", TestServer.WaitForValue("1", 20, "SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'DeviceLogs_4_2023'"));
        assertEquals("2", TestServer.WaitForValue("2", 20, "SELECT COUNT(*) FROM DeviceLogs_4_2023 WHERE DeviceId = ?", strDeviceId));
        // With device direction inout the third field picks the direction, 0 giving in and 1
        // giving out, and the fourth field, 15 for PIN 2002, lands in C5.
        assertEquals("in", TestServer.QueryValue("SELECT Direction FROM DeviceLogs_4_2023 WHERE UserId = '2001' AND LogDate = '2023-04-03 09:00:00'"));
        assertEquals("out|15", TestServer.QueryValue("SELECT CONCAT(Direction, '|', C5) FROM DeviceLogs_4_2023 WHERE UserId = '2002' AND LogDate = '2023-04-03 18:00:00'"));
        // Once the rows are in the month table, none of this device remains in DeviceLogs and no
        // file of it remains in the DeviceFiles folder.
        assertEquals("0", TestServer.QueryValue("SELECT COUNT(*) FROM DeviceLogs WHERE DeviceId = ?", strDeviceId));
        assertEquals(0, DeviceFiles("", "TD2"));

        // PINs 2001 and 2002 had no employees; processing the log made both, with RecordStatus 1.
        assertEquals("2", TestServer.QueryValue("SELECT COUNT(*) FROM Employees WHERE EmployeeCodeInDevice IN ('2001', '2002') AND RecordStatus = 1"));
        // B3 writes the time of the last log post
        assertEquals("1", TestServer.WaitForValue("1", 20, "SELECT LastLogDownloadDate >= NOW() - INTERVAL 1 DAY FROM Devices WHERE SerialNumber = 'TD2'"));
    }

    @Test
    public void D3OperLogAndBioDataWriteOperationLogsEmployeesAndTemplates() throws Exception
    {
        AddDevice("TD3", "in");

        // One body mixes an OPLOG line, a USER line, FP lines for the known 3001 and an unknown
        // 3002, and a FACE line for an unknown 3003.
        assertEquals("OK\r", m_oServer.Post("/iclock/cdata?SN=TD3&table=OPERLOG&Stamp=200",
                "OPLOG 4\t0\t2023-05-02 10:00:00\t0\t0\t0\t0\n"
                + "USER PIN=3001\tName=Alice\tPri=0\tPasswd=123\tCard=[0000000000]\tGrp=2\tTZ=0000000000000000\tVerify=0\n"
                + "FP PIN=3001\tFID=6\tSize=8\tValid=1\tTMP=QUxJQ0VGUDY=\n"
                + "FP PIN=3002\tFID=1\tSize=8\tValid=1\tTMP=TkVXVVNFUkZQ\n"
                + "FACE PIN=3003\tFID=0\tSIZE=8\tVALID=1\tTMP=TkVXVVNFUkZB\n"));
        // The count joins templates to employees over the three codes, so 3 means one template
        // each from the first body.
        String strTemplates = "SELECT COUNT(*) FROM EmployeesBio, Employees WHERE EmployeesBio.EmployeeId = Employees.EmployeeId AND EmployeeCodeInDevice IN ('3001', '3002', '3003')";
        // A terminal sends its next batch after this one was taken in: two files of one device in
        // the same worker pass are processed side by side, and could each create user 3001.
        assertEquals("3", TestServer.WaitForValue("3", 20, strTemplates));
        // BIODATA with Type=8 is stored as Palm with version MajorVer_MinorVer, here 5_8, and its
        // Stamp, 201, goes to OpStamp as OPERLOG's did.
        assertEquals("OK\r", m_oServer.Post("/iclock/cdata?SN=TD3&table=BIODATA&Stamp=201",
                "BIODATA Pin=3001\tNo=0\tIndex=0\tValid=1\tDuress=0\tType=8\tMajorVer=5\tMinorVer=8\tFormat=0\tTmp=UEFMTQ==\n"));
        assertEquals("201", Device("OpStamp", "TD3"));
        assertEquals("4", TestServer.WaitForValue("4", 20, strTemplates));
        assertEquals("1", TestServer.WaitForValue("1", 20, "SELECT COUNT(*) FROM DeviceOperationLogs WHERE SerialNumber = 'TD3' AND DeviceOperationLogCode = 4 AND DeviceOperationLogExecutedOn = '2023-05-02 10:00:00'"));

        // The USER line's Name, Passwd and Grp become the employee's name, device password and
        // device group.
        assertEquals("Alice|123|2", TestServer.QueryValue("SELECT CONCAT_WS('|', EmployeeName, EmployeeDevicePassword, EmployeeDeviceGroup) FROM Employees WHERE EmployeeCodeInDevice = '3001'"));
        String strTemplate = "SELECT CONCAT_WS('|', BioVersion, BioId, Bio) FROM EmployeesBio, Employees WHERE EmployeesBio.EmployeeId = Employees.EmployeeId AND EmployeeCodeInDevice = ? AND BioType = ?";
        // FP and FACE lines are stored with version 9, their FID as BioId and TMP unchanged.
        assertEquals("9|6|QUxJQ0VGUDY=", TestServer.QueryValue(strTemplate, "3001", "Fingerprint"));
        assertEquals("5_8|0|UEFMTQ==", TestServer.QueryValue(strTemplate, "3001", "Palm"));
        // A first template of a user the server does not know creates the employee and lands on
        // the new employee's id
        assertEquals("9|1|TkVXVVNFUkZQ", TestServer.QueryValue(strTemplate, "3002", "Fingerprint"));
        assertEquals("9|0|TkVXVVNFUkZB", TestServer.QueryValue(strTemplate, "3003", "Face"));
        // No file of TD3 is left once both bodies are processed.
        assertEquals(0, DeviceFiles("", "TD3"));
    }

    @Test
    public void D4PhotosGoToTheLogImageFolderOrTheBlacklist() throws Exception
    {
        AddDevice("TD4", "in");
        byte[] arrJpeg = Jpeg();

        // Photos come two ways, cdata with table=ATTPHOTO and Stamp, and fdata with PhotoStamp; C7
        // ends as 301, the stamp of the later post.
        assertEquals("OK\r", m_oServer.Send("POST", "/iclock/cdata?SN=TD4&table=ATTPHOTO&Stamp=300", Photo("20230603080000-4001.jpg", arrJpeg)));
        assertEquals("OK\r", m_oServer.Send("POST", "/iclock/fdata?SN=TD4&PhotoStamp=301", Photo("20230603090000.jpg", arrJpeg)));
        assertEquals("301", Device("C7", "TD4"));

        // A name with a PIN after the time, "-4001", goes to LogImages; the bytes must equal the
        // jpeg, so the body was cut right after the header's \0.
        assertArrayEquals(arrJpeg, Files.readAllBytes(WaitForFile("LogImages/20230603080000-4001.jpg").toPath()));
        // No user: the blacklist folder, and a DeviceLogsInfoBL row at the photo's time
        assertArrayEquals(arrJpeg, Files.readAllBytes(WaitForFile("LogImagesBL/20230603090000.jpg").toPath()));
        // The blacklist row's LogDate is the yyyyMMddHHmmss digits of the photo's name.
        assertEquals("2023-06-03 09:00:00", TestServer.WaitForValue("2023-06-03 09:00:00", 20, "SELECT LogDate FROM DeviceLogsInfoBL WHERE DeviceId = ?", Device("DeviceId", "TD4")));
    }

    @Test
    public void D4APhotoWithoutAStampIsRefused() throws Exception
    {
        // Both routes below omit the stamp; each must answer "Error Occured\r", leave C7 at 0 and
        // keep no file.
        AddDevice("TD4S", "in");

        // As ATTLOG lines without a stamp: refused, nothing kept, stamp unchanged
        assertEquals("Error Occured\r", m_oServer.Send("POST", "/iclock/fdata?SN=TD4S", Photo("20230604080000-4101.jpg", Jpeg())));
        assertEquals("Error Occured\r", m_oServer.Send("POST", "/iclock/cdata?SN=TD4S&table=ATTPHOTO", Photo("20230604090000-4102.jpg", Jpeg())));
        assertEquals("0", Device("C7", "TD4S"));
        assertEquals(0, DeviceFiles("", "TD4S"));
    }

    @Test
    public void D5RemoteAttendanceSendsTheUserAndTheTemplates() throws Exception
    {
        AddDevice("TD5", "in");
        // Employee 5001 is inserted straight into the table with password 77 and card 123456, then
        // given a fingerprint at BioId 3 and a face.
        TestServer.Execute("INSERT INTO Employees (EmployeeName, EmployeeCode, EmployeeCodeInDevice, EmployeeDevicePassword, EmployeeRFIDNumber, RecordStatus) VALUES ('Bob', '5001', '5001', '77', '123456', 1)");
        String strEmployeeId = TestServer.QueryValue("SELECT EmployeeId FROM Employees WHERE EmployeeCodeInDevice = '5001'");
        TestServer.Execute("INSERT INTO EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex) VALUES (?, 'Fingerprint', '10', 3, 'RlA1MDAx', 0, 0)", strEmployeeId);
        TestServer.Execute("INSERT INTO EmployeesBio (EmployeeId, BioType, BioVersion, BioId, Bio, BioFormatId, BioIndex) VALUES (?, 'Face', '9', 0, 'RkFDRTUwMDE=', 0, 0)", strEmployeeId);

        String strLines = m_oServer.Get("/iclock/cdata?SN=TD5&table=RemoteAtt&PIN=5001");
        // Each line ends in \r\n and USERINFO comes first; Passwd and Card come from the inserted
        // row.
        assertTrue(strLines, strLines.startsWith("DATA UPDATE USERINFO PIN=5001\tName=Bob\tPasswd=77\tCard=123456\tGrp=1\tPri=0\r\n"));
        assertTrue(strLines, strLines.contains("DATA UPDATE FINGERTMP PIN=5001\tFID=3\tSize=8\tValid=1\tTMP=RlA1MDAx\r\n"));
        // Size and SIZE are the character lengths of the stored text: 'RlA1MDAx' has 8 and
        // 'RkFDRTUwMDE=' has 12.
        assertTrue(strLines, strLines.contains("DATA UPDATE FACE PIN=5001\tFID=0\tSIZE=12\tVALID=1\tTMP=RkFDRTUwMDE=\r\n"));

        // An unknown PIN gets nothing, and no employee is made for it
        assertEquals("", m_oServer.Get("/iclock/cdata?SN=TD5&table=RemoteAtt&PIN=5999"));
        // The unknown PIN got an empty answer and made no employee.
        assertEquals("0", TestServer.QueryValue("SELECT COUNT(*) FROM Employees WHERE EmployeeCodeInDevice = '5999'"));
    }

    @Test
    public void D6GetRequestSendsThePendingCommandsOfThatSerial() throws Exception
    {
        AddDevice("TD6", "in");
        // The insert's three commands have consecutive ids from lFirst: INFO, then two CHECK.
        long lFirst = Long.parseLong(TestServer.QueryValue("SELECT MIN(DeviceCommandId) FROM DeviceCommands WHERE SerialNumber = 'TD6'"));

        // W5 queued the device check and the two stamp resets
        assertEquals("C:" + lFirst + ":INFO\n\nC:" + (lFirst + 1) + ":CHECK\n\nC:" + (lFirst + 2) + ":CHECK\n\nOK\n\n", m_oServer.Get("/iclock/getrequest?SN=TD6"));
        // Each command is sent as "C:id:command" and a blank line, with OK last; sending them did
        // not change their status, as the same three were listed again, and only after one is set
        // to SUCCESS does it drop out.
        TestServer.Execute("UPDATE DeviceCommands SET Status = 'SUCCESS' WHERE DeviceCommandId = ?", lFirst + 1);
        assertEquals("C:" + lFirst + ":INFO\n\nC:" + (lFirst + 2) + ":CHECK\n\nOK\n\n", m_oServer.Get("/iclock/getrequest?SN=TD6"));
    }

    @Test
    public void D7DeviceCmdSetsTheStatusAndInfoRunsTheDeviceCheck() throws Exception
    {
        AddDevice("TD7", "in");
        long lFirst = Long.parseLong(TestServer.QueryValue("SELECT MIN(DeviceCommandId) FROM DeviceCommands WHERE SerialNumber = 'TD7'"));
        String strStatus = "SELECT CONCAT_WS('|', Status, ExecutionDate IS NOT NULL) FROM DeviceCommands WHERE DeviceCommandId = ?";

        // One body can report several results, one per line: Return=0 gives SUCCESS, -1002 gives
        // FAILURE, and both set ExecutionDate.
        assertEquals("OK\n\n", m_oServer.Post("/iclock/devicecmd?SN=TD7", "ID=" + (lFirst + 1) + "&Return=0&CMD=CHECK\nID=" + (lFirst + 2) + "&Return=-1002&CMD=CHECK\n"));
        assertEquals("SUCCESS|1", TestServer.QueryValue(strStatus, lFirst + 1));
        assertEquals("FAILURE|1", TestServer.QueryValue(strStatus, lFirst + 2));
        // Only the INFO command is still pending.
        assertEquals("C:" + lFirst + ":INFO\n\nOK\n\n", m_oServer.Get("/iclock/getrequest?SN=TD7"));

        // An INFO answer that does not pass the device check changes the device's marker ...
        String strMarker = Device("C6", "TD7");
        // The INFO reply carries the device's info lines after its first line; this one fails the
        // device check, so INFO ends as FAILURE and C6 changes.
        assertEquals("OK\n\n", m_oServer.Post("/iclock/devicecmd?SN=TD7", "ID=" + lFirst + "&Return=0&CMD=INFO\n~DeviceName=X\nFWVersion=Ver 6.60\n"));
        assertEquals("FAILURE|1", TestServer.QueryValue(strStatus, lFirst));
        assertNotEquals(strMarker, Device("C6", "TD7"));

        // ... and such a device is sent away
        assertTrue(m_oServer.Get("/iclock/getrequest?SN=TD7").startsWith("REDIRECT "));
        // After the marker changed, both getrequest and the options request answer REDIRECT.
        assertTrue(m_oServer.Get("/iclock/cdata?SN=TD7&options=all").startsWith("REDIRECT "));
    }

    @Test
    public void D2AnswersOkWhenItTakesLongerThanEightSeconds() throws Exception
    {
        AddDevice("TDL", "in");

        // The answer waits RESPONSE_SLEEP_TIME after the body is stored; the request waits for it
        EsslApplicationConfiguration.SetResponseSleepTime("9000");
        // The response sleep is a static setting of the shared server, so the finally puts it back
        // to 0, or later tests would each wait nine seconds.
        try
        {
            // 9000 ms is over eight seconds, and the post must still answer "OK\r".
            assertEquals("OK\r", m_oServer.Post("/iclock/cdata?SN=TDL&table=ATTLOG&Stamp=7", "9101\t2023-10-02 09:00:00\t0\t1\t0\t0\t0\n"));
        }
        finally
        {
            EsslApplicationConfiguration.SetResponseSleepTime("0");
        }
    }

    @Test
    public void MalformedAttLogIsRefused() throws Exception
    {
        AddDevice("TDM", "in");

        // Lines of different field counts, or no lines: refused, nothing kept, stamp unchanged
        assertEquals("Error Occured\r", m_oServer.Post("/iclock/cdata?SN=TDM&table=ATTLOG&Stamp=10", "8001\t2023-08-01 09:00:00\t0\t1\n8002\t2023-08-01\n"));
        assertEquals("Error Occured\r", m_oServer.Post("/iclock/cdata?SN=TDM&table=ATTLOG&Stamp=10", ""));
        assertEquals("0", Device("TransactionStamp", "TDM"));
        assertEquals(0, DeviceFiles("", "TDM"));
    }

    @Test
    public void AStoppedFileWorkerStops() throws Exception
    {
        // A file worker for ATTPHOTO_ files on a closed connection; only the end of its thread on
        // interrupt is checked.
        assertTrue(TestServer.StopsWhenInterrupted(new ProcessDeviceFiles(TestServer.ClosedConnection(), 0, 0, null, null, "ATTPHOTO_", 100, "UTF-8", 200)));
    }

    @Test
    public void AnUnknownSerialIsNotServed() throws Exception
    {
        // An unregistered serial gets an empty answer on every endpoint, including a post that
        // carries data.
        assertEquals("", m_oServer.Get("/iclock/cdata?SN=TDX&options=all"));
        assertEquals("", m_oServer.Post("/iclock/cdata?SN=TDX&table=ATTLOG&Stamp=1", "9001\t2023-09-01 09:00:00\t0\t1\t0\t0\t0\n"));
        assertEquals("", m_oServer.Send("POST", "/iclock/fdata?SN=TDX&PhotoStamp=1", Photo("20230901090000-9001.jpg", Jpeg())));
        assertEquals("", m_oServer.Get("/iclock/getrequest?SN=TDX"));
        assertEquals("", m_oServer.Post("/iclock/devicecmd?SN=TDX", "ID=1&Return=0&CMD=CHECK\n"));
        assertEquals("", m_oServer.Get("/iclock/cdata?SN=TDX&table=RemoteAtt&PIN=9001"));

        // Nothing is kept for it: no file, no Devices row and no DeviceErrorMessages row.
        assertEquals(0, DeviceFiles("", "TDX"));
        assertEquals("0", TestServer.QueryValue("SELECT COUNT(*) FROM Devices WHERE SerialNumber = 'TDX'"));
        assertEquals("0", TestServer.QueryValue("SELECT COUNT(*) FROM DeviceErrorMessages WHERE SerialNumber = 'TDX'"));
    }
}
