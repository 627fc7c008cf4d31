package Essl.Logics.DataStructure.DeviceDataStructure;

/**
 * One entry of EsslServlet.GetMenuList: the servlet finds the entry whose menu id the request
 * names and loads its logic class by name. It holds no table rows, so it is never sent as list
 * data.
 */
public class DS_MenuInfo extends DeviceRowData
{
    /**
     * Both are fixed at construction. They are the only parts of the entry the servlet reads: the
     * id to match and the class to load.
     */
    private final double m_dMenuId;
    private final String m_strMenuClass;

    /**
     * The module id and name, the menu name and the last flag (false only for Admin, Login and
     * Dashboard) describe the entry for the list; nothing reads them, so they are not kept.
     */
    public DS_MenuInfo(double dModuleId, String strModuleName, double dMenuId, String strMenuName, String strMenuClass, boolean bRightsRequired)
    {
        m_dMenuId = dMenuId;
        m_strMenuClass = strMenuClass;
    }

    public double GetMenuId()
    {
        return m_dMenuId;
    }

    /**
     * The fully qualified name of the EPushServerBL class that serves the menu.
     */
    public String GetMenuClass()
    {
        return m_strMenuClass;
    }
}
