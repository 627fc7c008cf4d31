package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The rows of the Device Logs Blacklist search (DeviceLogsBLBL); its rows only go out as the list
 * data.
 */
public class DS_DeviceLogsBL extends DeviceRowData
{
}
