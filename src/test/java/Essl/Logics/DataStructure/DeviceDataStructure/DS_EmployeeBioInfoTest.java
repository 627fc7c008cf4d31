/*
 * Builds a two-row result set in MySQL from literal values, gives it to DS_EmployeeBioInfo and
 * checks the typed getters by row index. The second row, joined with Union All, takes its column
 * names and order from the first, so both rows share the layout the getters expect.
 */
package Essl.Logics.DataStructure.DeviceDataStructure;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The typed getters read the columns where the callers' SELECT puts them, from a real result set.
 */
public class DS_EmployeeBioInfoTest
{
    @Test
    public void GettersReadTheirColumnsAndSplitTheVersion() throws Exception
    {
        // The statement is scrollable and read-only, so a reader of the result set may move to any
        // row rather than only forward; a reachable MySQL server is needed, or the test fails on
        // connect.
        try (Connection oConnection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
                Statement oStatement = oConnection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
        {
            // The column order of ServiceManagement's and UploadEmployeesBL's EmployeesBio SELECT.
            ResultSet oResultSet = oStatement.executeQuery("Select 1 As EmployeeBioId, 2 As EmployeeId, '1001' As EmployeeCodeInDevice, 'Fingerprint' As BioType, "
                    + "'12_0' As BioVersion, 6 As BioIndex, NULL As BioId, 'T&Q' As Bio, 0 As BioFormatId "
                    + "Union All Select 3, 4, '1002', 'Face', '9', 0, 1, 'F', 1");
            DS_EmployeeBioInfo oInfo = new DS_EmployeeBioInfo();
            oInfo.SetResultSet(oResultSet);

            assertEquals("1001", oInfo.GetEmployeeCodeInDevice(0));
            // The version '12_0' splits at the underscore into major '12' and minor '0'; row 1's
            // '9' has no underscore and comes back whole as the major.
            assertEquals("12", oInfo.GetMajorVersion(0));
            assertEquals("0", oInfo.GetMinorVersion(0));
            assertEquals(6, oInfo.GetBioIndex(0));
            // The NULL BioId of row 0 reads as 0, as JDBC getInt gives for a SQL NULL.
            assertEquals(0, oInfo.GetBioId(0));
            assertEquals("T&Q", oInfo.GetBio(0));
            assertEquals("Face", oInfo.GetBioType(1));
            assertEquals("9", oInfo.GetMajorVersion(1));
            assertEquals(1, oInfo.GetBioFormatId(1));
        }
    }
}
