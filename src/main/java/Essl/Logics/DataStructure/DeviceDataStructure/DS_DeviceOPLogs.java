package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The rows of the Device Operation Logs search (DeviceOPLogsBL); its rows only go out as the list
 * data.
 */
public class DS_DeviceOPLogs extends DeviceRowData
{
}
