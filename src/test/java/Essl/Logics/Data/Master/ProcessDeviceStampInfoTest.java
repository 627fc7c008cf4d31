package Essl.Logics.Data.Master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * A device file's name, as ProcessDeviceRequest.GetFileName writes it
 * (type_stamp_deviceId_serial_direction_date.txt, "_0" added when the name is taken), gives back
 * the device id, serial and direction; the record lines are the file's non-empty lines.
 */
public class ProcessDeviceStampInfoTest
{
    @Test
    public void NameGivesDeviceSerialAndDirection() throws Exception
    {
        // The serial AB_12 holds an underscore, and the name ends in the "_0" added when a name is
        // taken. The parse must still give device 7, serial AB_12 and direction out.
        File oFile = new File("target/stamp/ATTLOG_15_7_AB_12_out_2026_12_01_10_20_30_0000123_0.txt");
        // Mixed \r\n and \n endings with a blank line between the two records: only the two
        // non-empty lines count.
        FileUtils.writeStringToFile(oFile, "1001\t2026-12-01 10:00:00\r\n\r\n1002\t2026-12-01 10:05:00\n", StandardCharsets.UTF_8);

        ProcessDeviceStampInfo oInfo = new ProcessDeviceStampInfo(oFile, "UTF-8");
        assertEquals(7, oInfo.GetDeviceId());
        assertEquals("AB_12", oInfo.GetDeviceSerialNumber());
        assertEquals("out", oInfo.GetDirection());
        StringTokenizer oLines = oInfo.GetLogData();
        assertEquals(2, oLines.countTokens());

        // The empty field between the two underscores after CD34 is the empty direction.
        File oNoDirection = new File("target/stamp/OPERLOG_2_3_CD34__2026_12_01_10_20_30_0000123.txt");
        FileUtils.writeStringToFile(oNoDirection, "", StandardCharsets.UTF_8);
        oInfo = new ProcessDeviceStampInfo(oNoDirection, "UTF-8");
        assertEquals("CD34", oInfo.GetDeviceSerialNumber());
        assertEquals("", oInfo.GetDirection());
        assertFalse(oInfo.GetLogData().hasMoreTokens());
    }
}
