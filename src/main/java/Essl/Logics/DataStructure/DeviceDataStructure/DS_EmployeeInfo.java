package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The Employees rows read in the order EmployeeId, EmployeeName, EmployeeCode, StringCode,
 * NumericCode, Gender, CompanyId, DepartmentId, Designation, CategoryId, DOJ, DOR, DOC,
 * EmployeeCodeInDevice, EmployeeRFIDNumber, EmployementType, Status, EmployeeDevicePassword, ...
 * LastModifiedBy. Getters take the row index; an empty or absent field reads as "" or 0.
 */
public class DS_EmployeeInfo extends DeviceRowData
{
    /**
     * The indexes count from EmployeeId at 0 in the class comment's order. A column added before
     * EmployeeDevicePassword moves index 17, or 13 and 14 if it comes before them.
     */
    private static final int COLUMN_EMPLOYEEID = 0;
    private static final int COLUMN_EMPLOYEENAME = 1;
    private static final int COLUMN_EMPLOYEECODEINDEVICE = 13;
    private static final int COLUMN_EMPLOYEERFIDNUMBER = 14;
    private static final int COLUMN_EMPLOYEEDEVICEPASSWORD = 17;

    public long GetEmployeeId(int nRowIndex)
    {
        return GetLongValue(nRowIndex, COLUMN_EMPLOYEEID);
    }

    public String GetEmployeeName(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_EMPLOYEENAME);
    }

    public String GetEmployeeCodeInDevice(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_EMPLOYEECODEINDEVICE);
    }

    public String GetEmployeeRFIDNumber(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_EMPLOYEERFIDNUMBER);
    }

    public String GetEmployeeDevicePassword(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_EMPLOYEEDEVICEPASSWORD);
    }
}
