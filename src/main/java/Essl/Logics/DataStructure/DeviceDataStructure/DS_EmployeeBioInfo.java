package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The EmployeesBio rows read in the order EmployeeBioId, EmployeeId, EmployeeCodeInDevice,
 * BioType, BioVersion, BioIndex, BioId, Bio, BioFormatId. Getters take the row index; an empty or
 * absent field reads as "" or 0.
 */
public class DS_EmployeeBioInfo extends DeviceRowData
{
    /**
     * EmployeeBioId (0) and EmployeeId (1) have no getter. The rest follow the order in the class
     * comment.
     */
    private static final int COLUMN_EMPLOYEECODEINDEVICE = 2;
    private static final int COLUMN_BIOTYPE = 3;
    private static final int COLUMN_BIOVERSION = 4;
    private static final int COLUMN_BIOINDEX = 5;
    private static final int COLUMN_BIOID = 6;
    private static final int COLUMN_BIO = 7;
    private static final int COLUMN_BIOFORMATID = 8;

    /**
     * BIODATA templates store their version as MajorVer + "_" + MinorVer, for example "12_0".
     */
    private static final String VERSION_SEPERATOR = "_";

    public String GetEmployeeCodeInDevice(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_EMPLOYEECODEINDEVICE);
    }

    /**
     * The type name, such as "Fingerprint", "Face" or "Palm".
     */
    public String GetBioType(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_BIOTYPE);
    }

    /**
     * The part of BioVersion before "_": "12" for "12_0", and the whole value, such as "9", when
     * it has no "_".
     */
    public String GetMajorVersion(int nRowIndex)
    {
        String strVersion = GetValue(nRowIndex, COLUMN_BIOVERSION);
        // The split is at the first "_". "12_0_1" gives major "12" and minor "0_1", and an empty
        // version gives major "" and minor "0".
        int nIndex = strVersion.indexOf(VERSION_SEPERATOR);
        return (nIndex < 0) ? strVersion : strVersion.substring(0, nIndex);
    }

    /**
     * The part of BioVersion after "_": "0" for "12_0", and "0" when it has no "_".
     */
    public String GetMinorVersion(int nRowIndex)
    {
        String strVersion = GetValue(nRowIndex, COLUMN_BIOVERSION);
        int nIndex = strVersion.indexOf(VERSION_SEPERATOR);
        return (nIndex < 0) ? "0" : strVersion.substring(nIndex + VERSION_SEPERATOR.length());
    }

    public int GetBioIndex(int nRowIndex)
    {
        return GetIntegerValue(nRowIndex, COLUMN_BIOINDEX);
    }

    public int GetBioId(int nRowIndex)
    {
        return GetIntegerValue(nRowIndex, COLUMN_BIOID);
    }

    /**
     * The template text as stored.
     */
    public String GetBio(int nRowIndex)
    {
        // Read through GetValue, so any "&amp;" in the template comes back as "&".
        return GetValue(nRowIndex, COLUMN_BIO);
    }

    public int GetBioFormatId(int nRowIndex)
    {
        return GetIntegerValue(nRowIndex, COLUMN_BIOFORMATID);
    }
}
