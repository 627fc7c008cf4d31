package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The rows of the Device Employees search (DeviceEmployeesBL); its rows only go out as the list
 * data.
 */
public class DS_DeviceEmployees extends DeviceRowData
{
}
