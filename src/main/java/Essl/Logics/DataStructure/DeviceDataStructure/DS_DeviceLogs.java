package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The log rows of the Device Logs search (DeviceLogsBL); its rows only go out as the list data.
 */
public class DS_DeviceLogs extends DeviceRowData
{
}
