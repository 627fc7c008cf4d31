package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The Commands rows that ProcessCommands.GetCommandList reads, with the device serial: CommandId,
 * CommandTypeId, DeviceId, EmployeeId, BioId, Status, DeviceCommandId, CreatedBy, CreatedOn,
 * ModifiedOn, SerialNumber. Getters take the row index; an empty or absent field reads as "" or 0.
 */
public class DS_Command extends DeviceRowData
{
    /**
     * The indexes follow the row order in the class comment, counting from CommandId at 0. Status
     * (5), CreatedBy (7), CreatedOn (8) and ModifiedOn (9) have no getter. A change to the query's
     * column order must be repeated here.
     */
    private static final int COLUMN_COMMANDID = 0;
    private static final int COLUMN_COMMANDTYPEID = 1;
    private static final int COLUMN_DEVICEID = 2;
    private static final int COLUMN_EMPLOYEEID = 3;
    private static final int COLUMN_BIOID = 4;
    private static final int COLUMN_DEVICECOMMANDID = 6;
    private static final int COLUMN_SERIALNUMBER = 10;

    public long GetCommandId(int nRowIndex)
    {
        return GetLongValue(nRowIndex, COLUMN_COMMANDID);
    }

    public int GetCommandTypeId(int nRowIndex)
    {
        return GetIntegerValue(nRowIndex, COLUMN_COMMANDTYPEID);
    }

    public long GetDeviceId(int nRowIndex)
    {
        return GetLongValue(nRowIndex, COLUMN_DEVICEID);
    }

    public long GetEmployeeId(int nRowIndex)
    {
        return GetLongValue(nRowIndex, COLUMN_EMPLOYEEID);
    }

    public int GetBioId(int nRowIndex)
    {
        return GetIntegerValue(nRowIndex, COLUMN_BIOID);
    }

    /**
     * 0 when the column is NULL, until SetDeviceCommandId stores an id for the row.
     */
    public long GetDeviceCommandId(int nRowIndex)
    {
        return GetLongValue(nRowIndex, COLUMN_DEVICECOMMANDID);
    }

    /**
     * Stores the DeviceCommands id queued for the row, which UpdateCommandList writes back to
     * Commands; an index past the end is ignored.
     */
    public void SetDeviceCommandId(int nRowIndex, long lDeviceCommandId)
    {
        SetColumn(GetRow(nRowIndex), COLUMN_DEVICECOMMANDID, lDeviceCommandId);
    }

    public String GetDeviceSerialNumber(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_SERIALNUMBER);
    }
}
