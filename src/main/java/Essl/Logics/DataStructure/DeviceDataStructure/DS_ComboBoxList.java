package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The Id, Name, OrderId rows of the combo lists that EPushServerBL fills (devices, employees,
 * languages, log types); its rows only go out as the list data.
 */
public class DS_ComboBoxList extends DeviceRowData
{
}
