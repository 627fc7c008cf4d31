package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * The Users row of the login and the dashboard, read in the order UserId, LoginName, IsAdmin,
 * UserTypeName, LastLogin, LanguageId, LanguageCode, then (not in the change-password check)
 * AccessTypeId, AccessTypeName and, for the login only, AutoLogin. SessionUserInfo is built
 * from the login's one.
 */
public class DS_UserInfo extends DeviceRowData
{
    /**
     * UserId is first in the login, dashboard and change-password queries alike, so index 0 holds
     * for all three.
     */
    private static final int COLUMN_USERID = 0;

    /**
     * 0 when there is no such row, so a failed login or a wrong old password reads as no user.
     */
    public int GetUserId(int nRowIndex)
    {
        return GetIntegerValue(nRowIndex, COLUMN_USERID);
    }
}
