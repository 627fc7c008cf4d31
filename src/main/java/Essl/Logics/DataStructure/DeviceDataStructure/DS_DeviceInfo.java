package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The Devices rows read in the order DeviceId, DeviceFName, DeviceSName, DeviceDirection,
 * SerialNumber, ConnectionType, IpAddress, BaudRate, CommKey, ComPort, LastLogDownloadDate,
 * C1 to C7, TransactionStamp, LastPing, DeviceType, OpStamp, DownLoadType, Timezone,
 * DeviceLocation, TimeOut. DeviceInfoBL's search, whose rows only go out as list data, adds a
 * Status column after LastPing, which moves only the columns after it.
 */
public class DS_DeviceInfo extends DeviceRowData
{
    /**
     * Index 4 lies before LastPing, so the extra Status column in DeviceInfoBL's search does not
     * move it.
     */
    private static final int COLUMN_SERIALNUMBER = 4;

    public String GetSerialNumber(int nRowIndex)
    {
        return GetValue(nRowIndex, COLUMN_SERIALNUMBER);
    }
}
