package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The one row of dashboard counts (employees, devices, logs of the month and the day) that
 * DashBoardBL reads; it only goes out as the list data.
 */
public class DS_StatisticsInfo extends DeviceRowData
{
}
