package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The Users rows of the User Info list (UserInfoBL); its rows only go out as the list data.
 */
public class DS_UserInfoList extends DeviceRowData
{
}
