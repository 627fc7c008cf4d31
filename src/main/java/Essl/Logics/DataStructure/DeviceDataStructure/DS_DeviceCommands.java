package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The device command rows of the Device Commands search (DeviceCommandsBL); its rows only go out as
 * the list data.
 */
public class DS_DeviceCommands extends DeviceRowData
{
}
