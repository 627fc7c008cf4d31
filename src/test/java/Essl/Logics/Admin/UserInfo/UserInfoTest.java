/*
 * An end-to-end test of the User Info menu (99), run against a TestServer started once for the
 * class and stopped after it. As admin, it adds a user through Insert and checks the stored row
 * and that a duplicate login name is rejected. It logs in as the new user, then updates the user
 * with an empty password and with a new one. Finally it deletes the user and checks that the row
 * and the login are both gone. Steps depend on each other in order, so the user id read after the
 * insert is reused by every later call.
 */
package Essl.Logics.Admin.UserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Essl.TestServer;
import Essl.Logics.ModuleDBProcessIds;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * W16 User Info (menu 99): a user it adds logs in (W1); list, update, delete.
 */
public class UserInfoTest
{
    private static TestServer m_oServer = null;

    @BeforeClass
    public static void Start() throws Exception
    {
        m_oServer = new TestServer(new HashMap<String, String>());
    }

    @AfterClass
    public static void Stop() throws Exception
    {
        m_oServer.Stop();
    }

    @Test
    public void AddedUserLogsInAndIsUpdatedAndDeleted() throws Exception
    {
        m_oServer.Login("admin", "admin");

        // The first field is the user id: 0 for a new user, the existing id for an update. The
        // third field is the password.
        String strList = m_oServer.Call(99, ModuleDBProcessIds.MFI_USERINFOUI_Insert, "CUserInfoInsert", "0##IDS##clerk##IDS##secret##IDS##0##IDS##1");
        assertTrue(strList, strList.contains("SUserInfoList") && strList.contains("clerk") && strList.contains("admin"));
        String strUserId = TestServer.QueryValue("Select UserId From Users Where LoginName = ?", "clerk");
        // The stored password must equal a fixed expected value rather than the text sent.
        assertEquals("5EF50BDFAEBA5BE9DABDC9804099A663", TestServer.QueryValue("Select LoginPassword From Users Where UserId = ?", strUserId));

        String strDuplicate = m_oServer.Call(99, ModuleDBProcessIds.MFI_USERINFOUI_Insert, "CUserInfoInsert", "0##IDS##clerk##IDS##other##IDS##0##IDS##1");
        // A second insert with the same login name is answered with text holding 99001, the User
        // Info InitModule id.
        assertTrue(strDuplicate, strDuplicate.contains("99001"));

        String strLogin = m_oServer.Login("clerk", "secret");
        // A response holding 11002, the Login process id, is read throughout this test as a
        // refused login.
        assertTrue(strLogin, strLogin.contains("clerk") && !strLogin.contains("11002"));

        // An empty password keeps the stored one.
        String strUpdate = m_oServer.Call(99, ModuleDBProcessIds.MFI_USERINFOUI_Update, "CUserInfoUpdate", strUserId + "##IDS##cashier##IDS####IDS##1##IDS##1");
        assertTrue(strUpdate, strUpdate.contains("cashier") && !strUpdate.contains("clerk"));
        assertTrue(!m_oServer.Login("cashier", "secret").contains("11002"));

        m_oServer.Call(99, ModuleDBProcessIds.MFI_USERINFOUI_Update, "CUserInfoUpdate", strUserId + "##IDS##cashier##IDS##changed##IDS##1##IDS##1");
        // After the password change the old password is refused and the new one accepted.
        assertTrue(m_oServer.Login("cashier", "secret").contains("11002"));
        assertTrue(!m_oServer.Login("cashier", "changed").contains("11002"));

        String strDelete = m_oServer.Call(99, ModuleDBProcessIds.MFI_USERINFOUI_Delete, "CUserInfoDelete", strUserId);
        assertTrue(strDelete, !strDelete.contains("cashier"));
        // Deletion removes the row itself, so the lookup returns null.
        assertNull(TestServer.QueryValue("Select UserId From Users Where UserId = ?", strUserId));
        assertTrue(m_oServer.Login("cashier", "changed").contains("11002"));
    }
}
