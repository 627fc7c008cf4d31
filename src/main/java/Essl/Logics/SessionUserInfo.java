package Essl.Logics;

import Essl.Logics.DataStructure.DeviceDataStructure.DS_UserInfo;

import java.io.Serializable;

/**
 * The logged-in web user, made by LoginBL from the first row of its DS_UserInfo and kept by the
 * servlet in the HTTP session under "SessionUserInfo". Only plain values are kept, so the object
 * stays serializable with the session.
 */
public class SessionUserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The value is -1 only until the constructor runs; the constructor always overwrites it.
     */
    private int m_nUserId = -1;
    
    public SessionUserInfo(DS_UserInfo oInfo)
    {
        // Only row 0 is read, whatever other rows the set holds.
        m_nUserId = oInfo.GetUserId(0);
    }
    
    public int GetUserId()
    {
        return m_nUserId;
    }
}
